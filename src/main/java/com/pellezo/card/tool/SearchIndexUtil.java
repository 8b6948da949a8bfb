/*
 * Declares an empty class with no members.
 */
package com.pellezo.card.tool;

public class SearchIndexUtil {

}
