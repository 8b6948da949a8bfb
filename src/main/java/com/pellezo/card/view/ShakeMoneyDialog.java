/*
 * Holds a static flag, isNeedShowYaoqianshu, that is shared across the process and starts as true.
 */
package com.pellezo.card.view;

public class ShakeMoneyDialog {
    public static boolean isNeedShowYaoqianshu = true;
}
