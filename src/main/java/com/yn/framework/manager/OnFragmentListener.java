package com.yn.framework.manager;

/**
 * Listener that FragmentParams carries for the fragments it describes.
 */
public interface OnFragmentListener {
}
