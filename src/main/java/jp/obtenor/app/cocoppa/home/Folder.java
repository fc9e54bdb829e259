/*
 * Shows a folder's title and one tappable row per shortcut on a dimmed vertical panel, which
 * Launcher lays over the drag layer. A tap closes the panel and starts the shortcut's intent
 * through Launcher. As a DragSource it refuses drops back onto itself and ignores the results of
 * drags.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An open folder: its title and its shortcuts, each of which opens its app.
 */
public class Folder extends LinearLayout implements DragSource, View.OnClickListener {

    private final Launcher launcher;
    private FolderInfo info;

    public Folder(Launcher launcher) {
        super(launcher);
        this.launcher = launcher;
        setOrientation(VERTICAL);
        setBackgroundColor(0xcc000000);
    }

    public FolderInfo getInfo() {
        return info;
    }

    /**
     * Rebinding first clears the old rows. Each row keeps its shortcut as its tag for onClick,
     * with the icon on its left when one exists.
     */
    public void bind(FolderInfo folder) {
        info = folder;
        removeAllViews();
        TextView title = new TextView(getContext());
        title.setText(folder.title);
        title.setGravity(Gravity.CENTER);
        addView(title);
        for (ShortcutInfo2 shortcut : folder.contents) {
            TextView item = new TextView(getContext());
            item.setText(shortcut.getTitle());
            Bitmap icon = shortcut.getIcon();
            if (icon != null) {
                Drawable d = new BitmapDrawable(getResources(), icon);
                item.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            }
            item.setTag(shortcut);
            item.setOnClickListener(this);
            addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        ShortcutInfo2 shortcut = (ShortcutInfo2) v.getTag();
        // The panel is removed from the drag layer before the app starts, so it does not stay open
        // behind it.
        launcher.closeFolder();
        launcher.startActivitySafely(v, shortcut.getIntent(), shortcut);
    }

    @Override
    public boolean canDrop() {
        return false;
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    @Override
    public void onDropCompleted(View target, DragController.DragObject d, boolean success, boolean flingToDelete) {
    }
}
