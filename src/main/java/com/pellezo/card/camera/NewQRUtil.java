/*
 * Declares an empty class in the camera package, with no members.
 */
package com.pellezo.card.camera;

public class NewQRUtil {
}
