/*
 * Holds one launcher shortcut: its title, launch intent and icon, plus pinned-shortcut and
 * theme-action details read back out of that intent. An instance is built empty or copied from an
 * AppInfo, and that copy constructor calls readPinnedShortcut once the intent is set; later intent
 * changes through setIntent or setLauncherComponent do not refresh the pinned fields by
 * themselves. Icons are fetched lazily from an IconCache. fillContentValues writes the title, the
 * intent URI and icon data for storage, choosing which icon data to write from useCustomIcon and
 * iconIsDefault.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import jp.obtenor.app.cocoppa.home.backup.ThemeConfigMeta;

/**
 * Represents a launchable application. An application is made of a name (or title), an intent
 * and an icon.
 */
public class ShortcutInfo2 extends ItemInfo {

	public boolean isDeletable;
	/** A custom action with its own link: not relinked from the setup grid. */
	public boolean isEditable;
    /**
     * The application name.
     */
    public CharSequence title;

    /**
     * The intent used to start the application.
     */
    public Intent intent;

    /**
     * Indicates whether the icon comes from an application's resource (if false)
     * or from a custom Bitmap (if true.)
     */
    boolean useCustomIcon;

    /**
     * The application icon.
     */
    private Bitmap icon;

    /**
     * アイコンがデフォルトアイコンか
     */
    boolean iconIsDefault;

    /**
     * Icon resource stored with the shortcut when no custom icon is used.
     */
    Intent.ShortcutIconResource iconResource;

    public ThemeConfigMeta.AppIcon appIcon;

    /**
     * Copied from the source AppInfo in the copy constructor.
     */
    int flags;
    public boolean isHidden;
    public boolean isMarked;
    /**
     * Held apart from icon: getIcon, loadIcon and fillContentValues use only icon, so setting a
     * bitmap here does not change what is stored.
     */
    private Bitmap customIconBitmap;
    
    /**
     * This shortcut is a pinned shortcut or not.
     */
    public boolean isPinnedShortcut = false;
    /**
     * Both stay null unless readPinnedShortcut finds the pinned-shortcut category, and they are
     * not cleared when a later call finds the category missing.
     */
    public String pinnedShortcutId = null;
    public String pinnedShortcutPackage = null;

    public Bitmap getIcon() {
        return icon;
    }
    public Bitmap getCustomIcon() {
        return customIconBitmap;
    }
    public void setCustomIcon(Bitmap bmp) {
    	customIconBitmap = bmp;
    }

	public ShortcutInfo2() {
        itemType = LauncherContract.Favorites.ITEM_TYPE_SHORTCUT;
    }

    /**
     * Copies the superclass fields, then the title as a String snapshot, the intent, the flags and
     * the already loaded icon; item.title and item.intent must be non-null.
     */
    public ShortcutInfo2(AppInfo item) {
        super(item);
        title = item.title.toString();
        // Copied, so later edits to this shortcut's intent leave the AppInfo's intent untouched.
        intent = new Intent(item.intent);
        useCustomIcon = false;
        flags = item.flags;
        icon = item.getIcon();
        // Must come after intent is set, since it reads the intent's categories.
        readPinnedShortcut();
    }
    
    /**
     * Read the pinned shortcut data from Intent object.
     */
    public void readPinnedShortcut() {

        // When the intent has no categories at all, the pinned fields keep their previous values.
        if (intent.getCategories() != null) {
            if (intent.getCategories().contains("jp.obtenor.app.cocoppa.home.intent.category.PINNED_SHORTCUT")) {
                isPinnedShortcut = true;
                pinnedShortcutId = intent.getStringExtra("jp.obtenor.app.cocoppa.home.intent.extra.PINNED_SHORTCUT_ID");
                pinnedShortcutPackage = intent.getStringExtra("jp.obtenor.app.cocoppa.home.intent.extra.PINNED_SHORTCUT_PACKAGENAME");
            } else {
                isPinnedShortcut = false;
            }
        }
    }
    
    public void setIcon(Bitmap b) {
        icon = b;
    }

    /**
     * Fetches only while icon is null; after that the cached bitmap is returned until fetchIcon or
     * setIcon replaces it.
     */
    public Bitmap loadIcon(IconCache iconCache) {
        if (icon == null) {
            fetchIcon(iconCache);
        }
        return icon;
    }

    public CharSequence getTitle() {
        return title;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent2) {
    	intent = intent2;
    }
    
    /**
     * The key is derived by ItemInfo from the current intent, so it changes whenever the intent is
     * replaced.
     */
    public String getIntentKey() {
    	return ItemInfo.keyForIntent(intent);
    }

    /**
     * Always queries the cache, and also records whether the result is the cache's default icon,
     * which fillContentValues uses to decide whether to write a bitmap.
     */
    public void fetchIcon(IconCache iconCache) {
        icon = iconCache.getIconForIntent(intent);
        iconIsDefault = iconCache.isDefaultIcon(icon);
    }

    /**
     * Replaces the whole intent, dropping any extras or categories it had, and turns this item
     * into an application entry; setFlags overwrites the launch flags rather than adding to them.
     */
    final void setLauncherComponent(ComponentName className, int launchFlags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        intent.setFlags(launchFlags);
        itemType = LauncherContract.Favorites.ITEM_TYPE_APPLICATION;
    }

    @Override
	public void fillContentValues(ContentValues values) {
        super.fillContentValues(values);
        values.put("title", title != null ? title.toString() : null);
        values.put("intent", intent != null ? intent.toUri(0) : null);
        // Custom icons are stored as iconType 1 with the bitmap. Otherwise iconType is 0, the
        // bitmap is written only when it is not the default icon, and the resource names are added
        // when set; for example, a resource icon that resolved to the default gives iconType 0
        // with iconPackage and iconResource but no bitmap.
        if (useCustomIcon) {
            values.put("iconType", 1);
            writeBitmap(values, icon);
        } else {
            if (!iconIsDefault) {
                writeBitmap(values, icon);
            }
            values.put("iconType", 0);
            if (iconResource != null) {
                values.put("iconPackage", iconResource.packageName);
                values.put("iconResource", iconResource.resourceName);
            }
        }
    }

    @Override
    public String toString() {
        return "ShortcutInfo(title=" + (title == null ? "" : title.toString())
                + "intent=" + intent
                + "id=" + this.id
                + " type=" + this.itemType
                + " container=" + this.container
                + " screen=" + this.screen
                + " cellX=" + this.cellX
                + " cellY=" + this.cellY
                + " spanX=" + this.spanX
                + " spanY=" + this.spanY
                + " isGesture=" + this.isGesture
                + " dropPos=" + this.dropPos
                + ")";
    }
    
    /**
     * アライアンスアプリのアクションか
     */
    public boolean isAllianceAction() {
    	if(intent!=null && intent.hasExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME")) {
    		final String actionAppName = intent.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME");
    		// Prefix test; any name accepted by isAllianceAppAction, which checks a longer form of
    		// the same prefix, is accepted here too.
    		if(actionAppName.startsWith("ccpl_action_alliance")) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * アライアンスの特定アプリを開くショートカットか
     */
    public boolean isAllianceAppAction() {
    	if(intent!=null && intent.hasExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME")) {
    		final String actionAppName = intent.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME");
    		if(actionAppName.startsWith("ccpl_action_alliance_app")) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * アライアンスアプリのアクション名を取得する
     */
    public String getActionAppName() {
    	// Returns an empty string rather than null for non-alliance shortcuts, so
    	// getActionAppLabel can test it with isEmpty.
    	if(!isAllianceAction()) {return "";}
    	return intent.getStringExtra("jp.obtenor.app.cocoppa.home.EXTRA_THEMER_ACTION_TYPE_APP_OPEN_NAME");
    }
    
    /**
     * アライアンス特定アプリのリソースラベル(appname)から表示名を取得する
     */
    public String getActionAppLabel() {
		// 表示名を取得
		final String label = getActionAppName();
		if(TextUtils.isEmpty(label)) {
			return "";
		}
		// The action name is used directly as the preference key for the display label.
		return ThemerPrefs.getStringPref(label);
    }
}
