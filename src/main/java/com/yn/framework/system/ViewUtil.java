package com.yn.framework.system;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewParent;

/**
 * View helpers: a bitmap of a view, and a view's position inside one of its ancestors.
 */
public class ViewUtil {

    /**
     * Draws the view, on white, into a bitmap of its size.
     */
    public static Bitmap printScreen(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The position of view inside parent (an ancestor of it), in px.
     */
    public static ScreenInfo getScreenInfo(View view, View parent) {
        ScreenInfo info = new ScreenInfo();
        View current = view;
        while (current != parent) {
            info.x += current.getLeft();
            info.y += current.getTop();
            ViewParent viewParent = current.getParent();
            if (!(viewParent instanceof View)) {
                break;
            }
            current = (View) viewParent;
            info.x -= current.getScrollX();
            info.y -= current.getScrollY();
        }
        return info;
    }

    public static class ScreenInfo {
        public int x;
        public int y;
    }
}
