/*
 * Empty class with no fields or methods, holding no state.
 */
package com.pellezo.card.util;

public class IndexCardList {
}
