package net.drarivel.pochi;

import android.graphics.drawable.Drawable;

/**
 * One launcher app in the app list: its label, its "package:" URI and its icon. The list shows
 * toString, so it returns the label.
 */
public class AppInfoItem {
    public final String text;
    public final String value;
    public final Drawable icon;

    public AppInfoItem(String text, String value, Drawable icon) {
        this.text = text;
        this.value = value;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return text;
    }
}
