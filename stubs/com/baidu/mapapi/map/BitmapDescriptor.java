/*
 * Stand-in for the Baidu map SDK (not served): the image of a marker, by resource id.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
