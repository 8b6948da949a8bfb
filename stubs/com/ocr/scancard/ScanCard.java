/*
 * Stand-in for an on-device card recognition engine (native, not served). It finds no card in any image:
 * scanCard answers false and leaves width, height and data unset, as the engine does when it finds none.
 */
package com.ocr.scancard;

public class ScanCard {
    public int width;
    public int height;
    public int[] data;

    public boolean scanCard(int width, int height, int[] pixels, boolean rotate) {
        return false;
    }
}
