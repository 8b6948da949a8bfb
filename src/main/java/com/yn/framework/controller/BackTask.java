package com.yn.framework.controller;

import android.view.View;

import com.yn.framework.review.manager.OnBackListener;

/**
 * What a request brings back to its sender besides the answer: the kind of request, the sender's
 * own object, the methods of the owner that take the answer, and the view (with its listener and
 * position) that started it.
 */
public class BackTask {

    /**
     * Kind of request, from the request array or the sender; controllers switch on it in
     * visitSuccess. 0 when none is given.
     */
    public int callInterface;

    /**
     * Any object of the sender, handed back untouched.
     */
    public Object obj;

    /**
     * Name of the owner's method that takes the answer text on success, "" for none.
     */
    public String successMethod = "";

    /**
     * Name of the owner's method that takes the answer text on failure, "" for none.
     */
    public String failMethod = "";

    /**
     * View whose click or screen started the request, or null.
     */
    public View view;

    public OnBackListener onBackListener;

    public int position;
}
