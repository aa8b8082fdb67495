// Replacement for SwipeMenuListView's SwipeMenuItem: one button of a row's swipe menu, with a
// background, a width in pixels and an icon.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private int width;
    private Drawable icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int resId) {
        this.icon = context.getResources().getDrawable(resId, context.getTheme());
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    Drawable getIcon() {
        return icon;
    }
}
