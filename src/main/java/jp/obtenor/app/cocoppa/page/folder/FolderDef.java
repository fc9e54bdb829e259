/*
 * Folder names that mark the three default folders in a fetched list, and the negative ids the
 * list screen gives them instead.
 */
package jp.obtenor.app.cocoppa.page.folder;

public class FolderDef {
	public static final String WP_FOLDER = "wp folder";
	public static final String HS_FOLDER = "hs folder";
	public static final String ICON_FOLDER = "icon folder";
	
	public static final int HS_FOLDER_ID = -9;
	public static final int WP_FOLDER_ID = -12;
	public static final int ICON_FOLDER_ID = -1990;
}
