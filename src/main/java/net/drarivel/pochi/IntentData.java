/*
 * Plain holder for one app entry: its icon, its display name, its package name and its class name.
 */
package net.drarivel.pochi;

import android.graphics.drawable.Drawable;

public class IntentData {
    public Drawable appIcon;
    public String name;
    public String packageName;
    public String className;

    public IntentData(Drawable appIcon, String name, String packageName, String className) {
        this.appIcon = appIcon;
        this.name = name;
        this.packageName = packageName;
        this.className = className;
    }
}
