/*
 * Pairs a text label with an int drawable value for one navigation entry. Both are set in the
 * constructor and can be replaced through setters.
 */
package com.tormerex.mp3musicplayer.model;

public class NavigationItem {

    private String mText;
    private int mDrawable;

    public NavigationItem(String text, int drawable) {
        this.mText = text;
        this.mDrawable = drawable;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public int getDrawable() {
        return mDrawable;
    }

    public void setDrawable(int drawable) {
        this.mDrawable = drawable;
    }
}
