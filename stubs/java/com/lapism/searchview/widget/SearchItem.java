// Stand-in for com.lapism.searchview.widget.SearchItem (lapism SearchView, not served here):
// one suggestion row (two icons, title, subtitle) as the project's SearchAdapter shows it.
package com.lapism.searchview.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SearchItem {
    private Drawable icon1Drawable;
    private Drawable icon2Drawable;
    private int icon1Resource;
    private int icon2Resource;
    private CharSequence title;
    private CharSequence subtitle;

    public SearchItem(Context context) {
    }

    public Drawable getIcon1Drawable() { return icon1Drawable; }
    public void setIcon1Drawable(Drawable drawable) { icon1Drawable = drawable; }
    public Drawable getIcon2Drawable() { return icon2Drawable; }
    public void setIcon2Drawable(Drawable drawable) { icon2Drawable = drawable; }
    public int getIcon1Resource() { return icon1Resource; }
    public void setIcon1Resource(int resource) { icon1Resource = resource; }
    public int getIcon2Resource() { return icon2Resource; }
    public void setIcon2Resource(int resource) { icon2Resource = resource; }
    public CharSequence getTitle() { return title; }
    public void setTitle(CharSequence text) { title = text; }
    public CharSequence getSubtitle() { return subtitle; }
    public void setSubtitle(CharSequence text) { subtitle = text; }
}
