/*
 * Stand-in for the Baidu map SDK (not served): what is laid over the map.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
