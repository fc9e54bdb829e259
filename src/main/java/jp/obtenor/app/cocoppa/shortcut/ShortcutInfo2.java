/*
 * Plain holder for a shortcut's display name, package name and icon bitmap. Each getter returns
 * exactly what its setter stored.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.graphics.Bitmap;

public class ShortcutInfo2 {
    private String name;

    private String packageName;

    private Bitmap icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
