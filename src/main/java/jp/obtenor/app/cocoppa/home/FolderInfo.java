package jp.obtenor.app.cocoppa.home;

import java.util.ArrayList;

/**
 * A folder on the home screen: its title and the shortcuts stored with the folder's id as their
 * container.
 */
public class FolderInfo extends ItemInfo {

    public final ArrayList<ShortcutInfo2> contents = new ArrayList<ShortcutInfo2>();

    public FolderInfo() {
        itemType = LauncherContract.Favorites.ITEM_TYPE_FOLDER;
    }

    public FolderInfo(ItemInfo row) {
        super(row);
        itemType = LauncherContract.Favorites.ITEM_TYPE_FOLDER;
    }
}
