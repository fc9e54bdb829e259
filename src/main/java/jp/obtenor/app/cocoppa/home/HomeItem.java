package jp.obtenor.app.cocoppa.home;

import android.content.ComponentName;
import android.content.Context;

/**
 * One of the home screen's own widgets (those that themes bring, kept by WidgetManager rather
 * than by the system's widget host): what it is called, its images, and the calls it gets when
 * an instance is updated or removed.
 */
public abstract class HomeItem {

    public abstract ComponentName getComponentName();

    public abstract String getLabel();

    /** The drawable resource of its icon. */
    public abstract int getIconResId();

    /** The drawable resource of its preview image. */
    public abstract int getPreviewImage();

    /** Redraws the instance with this host id. */
    public abstract void onUpdate(Context context, int hostId);

    /** The instance with this host id was removed from the home screen. */
    public abstract void onDeleted(Context context, int hostId);
}
