package jp.obtenor.app.cocoppa.home;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An installed app as the app drawer and the pickers show it: its launch intent, title and icon.
 * A placeholder or a header item fills a cell of the drawer's grid without an app.
 */
public class AppInfo extends ItemInfo {

    /** ApplicationInfo flags of the app (FLAG_SYSTEM is bit 1). */
    public int flags;
    public CharSequence title;
    public Intent intent;
    public ComponentName componentName;
    public ComponentName component;
    public Bitmap icon;
    public Bitmap iconBitmap;
    public long installTime;
    public String label;
    public boolean isHeader;
    public boolean isPlaceholder;

    public AppInfo() {
        itemType = LauncherContract.Favorites.ITEM_TYPE_APPLICATION;
    }

    /** Sets the launch intent for the activity and the component the item stands for. */
    public void setActivity(ComponentName className, int launchFlags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        intent.setFlags(launchFlags);
        componentName = className;
        component = className;
        itemType = LauncherContract.Favorites.ITEM_TYPE_APPLICATION;
    }

    public ComponentName getComponent() {
        if (component != null) {
            return component;
        }
        if (componentName != null) {
            return componentName;
        }
        return intent != null ? intent.getComponent() : null;
    }

    public ComponentName getComponentName() {
        return getComponent();
    }

    /** The intent that opens the app: the stored one, or a launcher intent for the component. */
    public Intent buildIntent() {
        if (intent != null) {
            return intent;
        }
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setComponent(getComponent());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return i;
    }

    public Intent getIntent() {
        return intent;
    }

    /** The title, or for a caption or filler cell of the drawer (which has none) its label. */
    public CharSequence getTitle() {
        return title != null ? title : label;
    }

    public String getLabel() {
        return label != null ? label : (title != null ? title.toString() : null);
    }

    public Bitmap getIcon() {
        return icon != null ? icon : iconBitmap;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap != null ? iconBitmap : icon;
    }

    public String getPackageName() {
        ComponentName cn = getComponent();
        return cn != null ? cn.getPackageName() : null;
    }

    /** The id by which the app's use is recorded: its package name. */
    public String getId() {
        return getPackageName();
    }

    /** The tag by which the store names the app: its title. */
    public String getAppTag() {
        return title != null ? title.toString() : "";
    }

    @Override
    public String toString() {
        return "AppInfo(title=" + title + " component=" + getComponent() + ")";
    }
}
