/*
 * Keeps home-screen theme data for a launcher: PNG files in a folder on external storage, icon and
 * wallpaper changes written to the launcher's settings content provider, and flags in the app's
 * preferences. downloadImage fetches each image and saves it under ISAI_DIR_PATH/<hsId>/, rounding
 * the corners of icons. getAllIconList then reads home, folder and dock rows from the provider.
 * getPreviewList attaches those saved bitmaps to the default screen's items, and createPreview
 * draws them over a wallpaper. changeHs writes the icons and sets the wallpaper, and clearAllIson
 * resets every row that carries an applied icon. getRandomHsId and getHsIdList choose among the
 * numeric folders and remember the previous choice in preferences.
 */
package jp.obtenor.app.cocoppa.tahiti.util;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.tahiti.model.ShortCutInfo;

/**
 * Holds only static members. All lasting state lives in files under ISAI_DIR_PATH, in provider
 * rows, or in preferences under the PFKEY_ keys.
 */
public class ISAIUtil {
    public static final String TABLE_FAVORITES = "favorites";
    public static final String TABLE_WORKSPACE = "workspaceinfo";

    /**
     * Size of the preview canvas. createPreview stretches the whole wallpaper onto it whatever its
     * aspect ratio.
     */
    public static final int DISPLAY_WIDTH = 1080;
    public static final int DISPLAY_HEIGHT = 1920;
    /**
     * Gap added before each preview column. For cellX = 2 the icon starts at x = 3 * 55 + 2 * 150
     * = 465.
     */
    private static final int HS_MARGIN = 55;
    /**
     * Side length, in pixels, that each icon is scaled to before createPreview draws it.
     */
    private static final int ICON_WIDTH_PREVIEW = 150;

    /**
     * Preference keys. Their getters below supply the defaults: false, 0, true, false and false.
     */
    private static final String PFKEY_IS_TAHITI = "pfkey_is_tahiti";
    private static final String PFKEY_TAHITI_LAST_HS_ID = "pfkey_tahiti_last_hs_id";
    private static final String PFKEY_TAHITI_PREVIEW_ON = "pfkey_tahiti_preview_on";
    private static final String PFKEY_TAHITI_PREVIEW_SETTING = "pfkey_tahiti_preview_setting";
    private static final String PFKEY_TAHITI_CANCEL = "pfkey_tahiti_cancel";

    private static final int NORMAL_ICON_SIZE = 30;
    /**
     * Corner radius in pixels for the rounded icons that downloadImage and updateOneIcon draw at
     * ICON_WIDTH size.
     */
    public static final float ICON_RADIUS = NORMAL_ICON_SIZE;

    private static final int WP_WIDTH = 1280;

    public static String DUMMY_IMAGE = "dummy_image";

    /**
     * Every downloaded or replaced icon is scaled to this square size before its corners are
     * rounded.
     */
    public static final int ICON_WIDTH = 192;
    public static final String ISAI_DIR = "/CocoPPa/.ISAI/";
    public static final String ISAI_RECOMMEND = "recommend/";
    /**
     * Resolved once, when the class loads. Under it, images for each theme go in numbered <hsId>/
     * folders, shared icons in icon/, and recommendation images in recommend/.
     */
    public static final String ISAI_DIR_PATH =
            Environment.getExternalStorageDirectory().getPath()
            + ISAI_DIR;
    /**
     * AUTHORITY and PARAMETER_NOTIFY are compile-time constant strings, so they are inlined here
     * even though they are declared further down. notify=false is passed with every icon write
     * made through this URI.
     */
    public static final Uri CONTENT_URI_FAVORITES_NONOTIFY = Uri.parse("content://" + ISAIUtil.AUTHORITY + "/" + TABLE_FAVORITES + "?" + ISAIUtil.PARAMETER_NOTIFY + "=false");
    /**
     * Values of the provider's container column for items placed straight on the home screen or in
     * the dock. Items inside a folder instead carry that folder's _id, which getAllIconList
     * matches on.
     */
    private static final int LAUNCHER_CONTAINER_HOME = -100;
    private static final int LAUNCHER_CONTAINER_DOCK = -101;
    /**
     * getDefaultScreen reads this table to find the launcher's default screen.
     */
    public static final Uri CONTENT_URI_WORKSPACE = Uri.parse("content://" + ISAIUtil.AUTHORITY + "/" + TABLE_WORKSPACE + "?" + ISAIUtil.PARAMETER_NOTIFY + "=true");
    public static final String AUTHORITY = "com.lge.launcher2.settings";
    public static final String CONTENT = "content://jp.obtenor.app.cocoppa.testprovider";
    public static final String PARAMETER_NOTIFY = "notify";

    private static final String MODEL = "TAH";
    private static final String BRAND = "KDDI";


    /**
     * Writes the .nomedia marker only when the base folder has to be created. The icon subfolder
     * is checked and created on every call. Failures of mkdirs are not reported.
     */
    public static void createIsaiFolder() {
        final File dir = new File(ISAIUtil.ISAI_DIR_PATH);
        // ディレクトリが存在しない場合は新規作成。
        if (!dir.exists()) {
            dir.mkdirs();
            // An empty .nomedia file tells Android's media scanner not to index the images stored
            // here.
            final File file = new File(dir.getPath() + File.separator + ".nomedia");
            try {
                file.createNewFile();
            } catch (Exception e) {
                Logger.logWarning(e);
            }
        }

        final File iconDir = new File(ISAIUtil.ISAI_DIR_PATH + "icon" + File.separator);
        if (!iconDir.exists()) {
            iconDir.mkdirs();
        }
    }

    /**
     * Ensures the base folder exists first. Returns true when the named subfolder was missing and
     * mkdirs was attempted, and false when it already existed.
     */
    public static boolean createFolder(String dname) {
        ISAIUtil.createIsaiFolder();
        boolean result = false;
        final File dir = new File(ISAIUtil.ISAI_DIR_PATH + dname);
        if (!dir.exists()) {
            dir.mkdirs();
            result = true;
        }
        return result;
    }

    private static boolean isFileExist(String path) {
        final File file = new File(path);
        return file.exists();
    }

    /**
     * The answer comes only from the stored preference, which stays false until setIsISAI runs.
     * The Build values are only logged.
     */
    public static boolean isISAI() {
        Logger.logError(Build.MODEL);
        Logger.logError(Build.BRAND);
		if (MyApplication.getPreferences().getBoolean(PFKEY_IS_TAHITI, false)) {
			return true;
		}

        return false;
    }

    public static void setIsISAI() {
    	MyApplication.getPreferences().edit().putBoolean(PFKEY_IS_TAHITI, true).commit();
    }

    /**
     * Returns null when the wallpaper bitmap is null. Otherwise shortcutList must not be null.
     * Shortcuts without an iconBitmap are skipped rather than drawn as blanks.
     */
    public static Bitmap createPreview(Bitmap bitmap, ArrayList<ShortCutInfo> shortcutList) {
        Bitmap mergeBitmap = null;
        if (bitmap != null) {
            //プレビュー画像を生成
            //空のbitmap作成
            mergeBitmap = Bitmap.createBitmap(DISPLAY_WIDTH, DISPLAY_HEIGHT, Bitmap.Config.ARGB_8888);
            //bitmapを重ねる
            final Canvas canvas = new Canvas(mergeBitmap);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT), null);
            //空のbitmapにアイコン画像を貼り付け
            for (int i = 0; i < shortcutList.size(); i++) {
                Logger.logError(shortcutList.get(i).title);
                Logger.logError("x:" + shortcutList.get(i).cellX);
                Logger.logError("y:" + shortcutList.get(i).cellY);
                if (shortcutList.get(i).iconBitmap != null) {
                    // The y spacing uses 146 where x uses HS_MARGIN. For cellX = 1 and cellY = 2:
                    // x = 2 * 55 + 150 = 260, and y = 3 * 146 + 2 * 150 = 738.
                    final int x = (shortcutList.get(i).cellX + 1) * HS_MARGIN + shortcutList.get(i).cellX * ICON_WIDTH_PREVIEW;
                    final int y = (shortcutList.get(i).cellY + 1) * 146 + shortcutList.get(i).cellY * ICON_WIDTH_PREVIEW;

                    // filter = false gives nearest-neighbour scaling, so the icons are not
                    // smoothed.
                    Bitmap target = Bitmap.createScaledBitmap(shortcutList.get(i).iconBitmap, ICON_WIDTH_PREVIEW, ICON_WIDTH_PREVIEW, false);
                    canvas.drawBitmap(target, x, y, null);
                }
            }
        }

        return mergeBitmap;
    }

    /**
     * A negative hsId writes into the shared icon folder, which createIsaiFolder creates; this
     * method does not create it. Any other hsId writes into <hsId>/, creating that folder if
     * needed. An existing file with the same name is overwritten, and every failure is logged and
     * swallowed.
     */
    public static void saveBitmapToStorage(Bitmap bitmap, String dname, long hsId) {
        FileOutputStream fos;
        String path;
        try {
            if (hsId < 0) {
                path = ISAIUtil.ISAI_DIR_PATH + "icon";
            } else {
                path = ISAIUtil.ISAI_DIR_PATH + hsId;

            }
            File dir = new File(path);
            if (!dir.exists()) {
                // dir was built before the folder existed, but it names the same path, so the file
                // created below lands in the new folder.
                if (hsId >= 0) {
                    ISAIUtil.createFolder(Long.toString(hsId));
                }
            }
            File file = new File(dir, dname +  ".png");
            fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100,fos);
            } finally {
                // Closing in finally releases the file even when compress throws.
                fos.close();
            }
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    /**
     * getBitmapFromStorage(long) reads recommend/<hsId>.png, so dname must be the hsId text for the
     * image to be found again.
     */
    public static void saveBitmapToStorage(Bitmap bitmap, String dname) {
        FileOutputStream fos;
        String path;
        try {
            path = ISAIUtil.ISAI_DIR_PATH + ISAIUtil.ISAI_RECOMMEND;
            File dir = new File(path);
            if (!dir.exists()) {
                // ISAI_RECOMMEND ends with a slash, so createFolder builds exactly the path held
                // in dir.
                ISAIUtil.createFolder(ISAIUtil.ISAI_RECOMMEND);
            }
            File file = new File(dir, dname +  ".png");
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100,fos);
            fos.close();
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    /**
     * Reads <hsId>/<name>.png. A negative hsId is not mapped to the icon folder here. Returns null
     * when the file is missing, or when BitmapFactory cannot decode it.
     */
    public static Bitmap getBitmapFromStorage(String name, long hsId) {
        File file = new File(ISAIUtil.ISAI_DIR_PATH + hsId + File.separator + name + ".png");
        Bitmap bitmap = null;
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    /**
     * Reads the image that saveBitmapToStorage(Bitmap, String) wrote, when that image was named
     * with the same hsId text. Returns null when the file is missing or cannot be decoded.
     */
    public static Bitmap getBitmapFromStorage(long hsId) {
        File file = new File(ISAIUtil.ISAI_DIR_PATH + ISAIUtil.ISAI_RECOMMEND + hsId + ".png");
        Bitmap bitmap = null;
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    /**
     * The launcher's default screen number is taken from column index 2 of the first row of the
     * workspace table. getAllIconList subtracts it so that screenOrder 0 means the default screen.
     * This assumes the query returns a cursor with at least one row.
     */
    private static int getDefaultScreen() {
    	final ContentResolver cr = MyApplication.getAppContext().getContentResolver();

    	Cursor c = cr.query(CONTENT_URI_WORKSPACE, null, null, null, null);
    	c.moveToFirst();

    	int defaultScreen = c.getInt(2);
    	Logger.logError(defaultScreen);
    	c.close();

    	return defaultScreen;
    }

    /**
     * Deletes children before their parent, because File.delete only removes a directory once it
     * is empty. The results of delete are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
    	if (fileOrDirectory.isDirectory()) {
    		for (File child : fileOrDirectory.listFiles()) {
    			deleteRecursive(child);
    		}
    	}

    	fileOrDirectory.delete();
	}

    /**
     * Runs four queries against the given favorites URI. Home items, then folder contents tagged
     * with their folder's screen and slot, get their ordering fields set and are sorted. Dock
     * items are sorted separately and put in front of the list. Returns an empty list when both
     * the home query and the non-home query return null.
     */
    public static ArrayList<ShortCutInfo> getAllIconList(Uri uri) {
    	ArrayList<ShortCutInfo> shortcutList = new ArrayList<ShortCutInfo>();

    	final int defaultScreen = getDefaultScreen();
		ContentResolver cr = MyApplication.getAppContext().getContentResolver();
		final Cursor cur = cr.query(uri, null, "container = " + LAUNCHER_CONTAINER_HOME + " and (itemType = 0 or itemType = 1)", null, null);
		// This query selects every row not placed straight on the home screen, so it includes dock
		// rows as well as folder contents.
		final Cursor cur2 = cr.query(uri, null, "container != " + LAUNCHER_CONTAINER_HOME, null, null);
		final Cursor folderCursor = cr.query(uri, null, "container = " + LAUNCHER_CONTAINER_HOME + " and itemType = 2", null, null);
        final Cursor dockCursor = cr.query(uri, null, "container = " + LAUNCHER_CONTAINER_DOCK, null, null);

		//アプリをフラダイ情報リストセット
		if (cur != null || cur2 != null) {
			ArrayList<ShortCutInfo> homeList = new ArrayList<ShortCutInfo>();
			ArrayList<ShortCutInfo> folderList = new ArrayList<ShortCutInfo>();

			if (cur != null) {
				homeList = new ShortCutInfo().makeData(cur);
				if (homeList != null) {
					shortcutList.addAll(homeList);
				}
			}

			//フォルダ内アイコンの場合
			if (cur2 != null && folderCursor != null) {
				ArrayList<ShortCutInfo> folderIconList = new ArrayList<ShortCutInfo>();
				if (folderCursor != null) {
					folderList = new ShortCutInfo().makeData(folderCursor);
				}
				folderIconList = new ShortCutInfo().makeData(cur2);

				if (folderList != null && folderIconList != null) {
					if (folderList.size() > 0) {
						for (int i = 0; i < folderIconList.size(); i++) {
							for (int j = 0; j < folderList.size(); j++) {
								// A row inside a folder takes its folder's screen, and folderNo is
								// the folder's slot on a 4-wide grid. A folder at cellX = 2, cellY
								// = 3 gives folderNo 14.
								if (folderIconList.get(i).container == folderList.get(j).id) {
									folderIconList.get(i).screen = folderList.get(j).screen;
									folderIconList.get(i).folderNo = folderList.get(j).cellX + (folderList.get(j).cellY * 4);
								}
							}
						}
						// Every row from the non-home query is added, matched to a folder or not,
						// but only when at least one home folder exists.
						shortcutList.addAll(folderIconList);
					}
				}
			}

			for (int i = 0; i < shortcutList.size(); i++) {
				int rowNum = 4;
				if (shortcutList.get(i).container < 0) {
					rowNum = 5;
				}
				// Rows with a negative container count 5 cells per row, and folder contents count
				// 4. So cell (3, 2) gives no 13 on the home screen and 11 inside a folder. With
				// screen 2 and default screen 1, screenOrder is 1.
				shortcutList.get(i).no = shortcutList.get(i).cellX + (shortcutList.get(i).cellY * rowNum);
				shortcutList.get(i).screenOrder = shortcutList.get(i).screen - defaultScreen;
			}

			if (shortcutList.size() > 1) {
				// getPreviewList stops at the first entry whose screenOrder is not 0, so it
				// depends on this sort putting default-screen entries before the others.
				Collections.sort(shortcutList, new IconListComparator());

			}

			//DOCK情報をリストにセット
			if (dockCursor != null) {
	            // Dock rows go through neither the no nor the screenOrder loop above. addAll(0,
	            // ...) places them ahead of every home and folder entry.
	            ArrayList<ShortCutInfo> dockList = new ShortCutInfo().makeData(dockCursor);
	            if (dockList != null) {
	                if (dockList.size() > 1) {
	                    Collections.sort(dockList, new IconListComparator());
	                }
	                for (int i = 0; i < dockList.size(); i++) {
	              //表示判定の際に１番下のフラダイに配置されているか判定するため、cellY = 5(１番下行)とする
	                	dockList.get(i).cellY = 5;
	                }
	                shortcutList.addAll(0, dockList);
	            }
			}
		}

		// getDefaultScreen has already queried the provider by this point, even when no rows were
		// found.
		return shortcutList;
    }

    /**
     * Walks allIconList in order and stops at the first entry off the default screen. It keeps
     * apps and shortcuts whose container is negative, which means home or dock. Entries whose
     * packageName contains a Const.PACKAGE_LIST item get <hsId>/<item>.png. Each other entry gets
     * the next numbered icon<no>.png, for at most 30 of them. The iconBitmap fields of the passed
     * list are overwritten.
     */
    public static ArrayList<ShortCutInfo> getPreviewList(long hsId, ArrayList<ShortCutInfo> allIconList) {
    	ArrayList<ShortCutInfo> previewList = new ArrayList<ShortCutInfo>();
    	int no = 0;
    	int createCount = 0;
    	for (int i = 0; allIconList.size() > i; i++) {
            if (allIconList.get(i).screenOrder != 0) {
                break;
            }
    		if ((allIconList.get(i).itemType == 0 || allIconList.get(i).itemType == 1) && allIconList.get(i).container < 0) {
    			boolean isTarget = false;
    			String packageName = "";
    			for (int k = 0; k < Const.PACKAGE_LIST.length; k++) {
    				// When several PACKAGE_LIST items occur in the package name, the last one in
    				// the array decides the file name.
    				if (allIconList.get(i).packageName.contains(Const.PACKAGE_LIST[k])) {
    					packageName = Const.PACKAGE_LIST[k];
    					isTarget = true;
    				}
    			}
    			Logger.logError("package:" + packageName);
    			Logger.logError("title:" + allIconList.get(i).title);
    			Logger.logError("bitmap:" + no);

    			if (!isTarget) {
    				createCount++;
    				// The 31st entry without a match, and every one after it, is left out of the
    				// preview and does not advance no. The files used are therefore icon0 to
    				// icon29.
    				if (createCount <= 30) {
    					allIconList.get(i).iconBitmap = getBitmapFromStorage("icon" + no, hsId);
    					previewList.add(allIconList.get(i));
    					no++;
    				}
    			} else {
    				// A matched entry is added even when its file is missing. createPreview then
    				// skips drawing it because iconBitmap is null.
    				allIconList.get(i).iconBitmap = getBitmapFromStorage(packageName, hsId);
    				if (allIconList.get(i).iconBitmap == null) {
    					allIconList.get(i).iconBitmap = getBitmapFromStorage(packageName, hsId);
    				}
    				previewList.add(allIconList.get(i));
    			}
    		}
		}

    	return previewList;
    }

    /**
     * Works like getPreviewList but across the whole list, and it keeps only entries whose image
     * file already exists. A matched packageName is replaced by the PACKAGE_LIST item it contains,
     * so the list passed in is changed.
     */
    public static ArrayList<ShortCutInfo> getRecommendIconList(long hsId, ArrayList<ShortCutInfo> recommendIconList) {
    	ArrayList<ShortCutInfo> downloadList = new ArrayList<ShortCutInfo>();
    	int no = 0;
    	//DL対象配列生成
        for (int i = 0; i < recommendIconList.size(); i++) {
			boolean isTarget = false;
			for (int k = 0; k < Const.PACKAGE_LIST.length; k++) {
				if (recommendIconList.get(i).packageName.contains(Const.PACKAGE_LIST[k])) {
					recommendIconList.get(i).packageName = Const.PACKAGE_LIST[k];
					isTarget = true;
				}
          }
          //Cocoppaリンクでなければそのまま
          if (!isTarget) {
              // no advances for every entry without a match, found or not. The n-th such entry
              // therefore maps to icon<n-1>.png, the same numbering getPreviewList gives its first
              // 30. The 31st entry has no = 30 and is skipped.
              if (no < 30) {

            	  recommendIconList.get(i).lgIconIndex = ISAIUtil.ISAI_DIR_PATH + hsId + File.separator + "icon" + no + ".png";
	              //保存済みの画像のみ対象とする
            	  if (isFileExist(ISAIUtil.ISAI_DIR_PATH + hsId + File.separator + "icon" + no + ".png")) {
                      recommendIconList.get(i).lgIconIndex = ISAIUtil.ISAI_DIR_PATH + hsId + File.separator + "icon" + no + ".png";
	            	  downloadList.add(recommendIconList.get(i));
              	  }
              }
              no++;
          } else {
	          //保存済みの画像のみ対象とする
              if (isFileExist(ISAIUtil.ISAI_DIR_PATH + hsId + File.separator +  recommendIconList.get(i).packageName  + ".png")) {
            	  recommendIconList.get(i).lgIconIndex = ISAIUtil.ISAI_DIR_PATH + hsId + File.separator +  recommendIconList.get(i).packageName  + ".png";
	              downloadList.add(recommendIconList.get(i));
              }
          }
        }
        Logger.logError(System.currentTimeMillis());

    	return downloadList;
    }

	/**
	 * Does nothing when <hsId>/<fileName>.png already exists, so files are never downloaded twice.
	 * Names containing "cocoppawp" are saved as they were decoded. All others are scaled to
	 * ICON_WIDTH and clipped to rounded corners. If an icon fails to decode, createScaledBitmap
	 * throws and the catch logs it; for wallpaper names the null check skips the save. This is
	 * blocking network I/O.
	 */
	public static void downloadImage(String urlString, long hsId, String fileName) {
        Bitmap bitmap;

        if (!isFileExist(ISAIUtil.ISAI_DIR_PATH + hsId + File.separator + fileName + ".png")) {
	        try {
	            URL url = new URL(urlString);
	            InputStream isDownload = url.openStream();
	            try {
	                bitmap = BitmapFactory.decodeStream(isDownload);
	            } finally {
	                isDownload.close();
	            }

	            //icon画像のみ角丸にして再保存
	            if (!fileName.contains("cocoppawp")) {
		            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, ICON_WIDTH, ICON_WIDTH, false);

		            final Paint paint = new Paint();
			        paint.setAntiAlias(true);
			        paint.setFilterBitmap(true);

			        //角丸アイコン生成
			    	final Bitmap iconBitmap = Bitmap.createBitmap(ICON_WIDTH, ICON_WIDTH, Bitmap.Config.ARGB_8888);
			    	final Canvas canvas = new Canvas(iconBitmap);
			        // Both calls leave the new bitmap fully transparent, so pixels outside the
			        // rounded mask stay clear.
			        canvas.drawARGB(0, 0, 0, 0);
			        canvas.drawColor(Color.parseColor("#00000000"));
			        final Rect rect = new Rect(0, 0, ICON_WIDTH, ICON_WIDTH);
			        final RectF rectF = new RectF(rect);
			        paint.setColor(Color.WHITE);
			        // The opaque rounded rectangle has to be drawn first. SRC_IN keeps source
			        // pixels only where the destination already has alpha, which crops the icon to
			        // the mask.
			        canvas.drawRoundRect(rectF, ICON_RADIUS, ICON_RADIUS, paint);
			        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			        canvas.drawBitmap(scaledBitmap, rect, rectF, paint);
			        // Clearing the xfermode leaves the Paint in normal drawing mode; it is a local
			        // that is not reused.
			        paint.setXfermode(null);

			        bitmap = iconBitmap;
			    }

            if (bitmap != null) {
                saveBitmapToStorage(bitmap, fileName, hsId);
            }
                } catch (Exception e) {
                    Logger.logWarning(e);
           }
        }
	}

	/**
	 * Writes the icon as a PNG blob and sets iconType 1 on the row whose _id matches
	 * shortcutInfo.id. clearAllIson later finds these rows by that iconType value. When iconBitmap
	 * is null, the update is sent with empty ContentValues.
	 */
	private static void updateIcon(Uri uri, ShortCutInfo shortcutInfo) {
		ContentResolver cr = MyApplication.getAppContext().getContentResolver();
		ContentValues update = new ContentValues();

		//アイコン変更
		if (shortcutInfo.iconBitmap != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			shortcutInfo.iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			byte[] iconBlob = os.toByteArray();
			update.put("icon", iconBlob);
			update.put("iconType", 1);
		}

		cr.update(uri, update, "_id = ?", new String[] {Integer.toString(shortcutInfo.id)});
	}

	/**
	 * Replaces the system wallpaper, which needs the SET_WALLPAPER permission. An IOException is
	 * logged and the method returns normally.
	 */
	private static void updateWp(Context context, Bitmap bitmap) {
		final WallpaperManager wManager = WallpaperManager.getInstance(context);

		try {
			wManager.setBitmap(bitmap);
		} catch (IOException e) {
			Logger.logWarning(e);
		}
	}

	//アイコン変更してアイコンを適用
	public static void changeHs(Context context, ArrayList<ShortCutInfo> shortcutList, Bitmap bitmap) {
		final Uri uri = CONTENT_URI_FAVORITES_NONOTIFY;

		//アイコン適用
		for (int i = 0; i < shortcutList.size(); i++) {
			Logger.logError(shortcutList.get(i).title);
			updateIcon(uri, shortcutList.get(i));
		}
		Logger.logError(System.currentTimeMillis());

		//壁紙変更
        updateWp(context, bitmap);
	}

	/**
	 * Joins the body's lines with no separators, because readLine drops line endings. The reader
	 * uses the platform default charset. Returns null on a malformed URL or an I/O error. This is
	 * blocking network I/O, which Android rejects on the main thread.
	 */
	public static String getJson(String urlPath){

		URL url = null;
		BufferedReader reader = null;
		StringBuffer buffer = new StringBuffer();
		String jsonString = null;

		// URL生成
		try {
			url = new URL(urlPath);
		} catch (MalformedURLException e) {
			Logger.logWarning(e);
			return jsonString;
		}

		// URL接続
		try {
			URLConnection connection = url.openConnection();
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String line;
			line = reader.readLine();
			while (line != null) {
				buffer.append(line);
				line = reader.readLine();
			}
			jsonString = buffer.toString();
		} catch (IOException e) {
			Logger.logWarning(e);
			return jsonString;
		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
					Logger.logWarning(e);
					// A failed close also discards a body that was read in full, so callers see
					// null.
					jsonString = null;
				}
			}
		}

		return jsonString;
	}

    /**
     * Only subfolder names that parse as a long count. The icon and recommend folders fail the
     * parse and are skipped. Returns -1 when there is no folder or no numeric name;
     * saveBitmapToStorage maps -1 to the icon folder.
     */
    public static long getRandomHsId() {
		long hsId = -1;
    	List<Long> dirList = new ArrayList<Long>();
    	final File dir = new File(ISAIUtil.ISAI_DIR_PATH);
    	if (dir.exists()) {
    		final File[] files = dir.listFiles();
    		for (int i = 0; i < files.length; i++) {
    			try {
    				dirList.add(Long.parseLong(files[i].getName()));
    			} catch (NumberFormatException e) {
    				Logger.logWarning(e);
    			}
    		}

    		//hsIdの配列が空だったらiconの値を返す
    		if (dirList.size() == 0) {
    			return -1;
    		}

    		//tahiti用isai一覧からランダムIdを取得
    		Collections.shuffle(dirList);
    		hsId = dirList.get(0);

    		// A stored value of 0 is the preference default and means no earlier choice is
    		// recorded.
    		if (getLastHsId() != 0) {
        		//直前の取得したHsIdと同じかつhsIdが２個以上の場合はやり直す
        		if (hsId == getLastHsId() && dirList.size() >= 2) {
        			// The recursive call reshuffles, checks again and stores its own result. With
        			// two folders, each attempt repeats the previous id with probability 1/2.
        			hsId = getRandomHsId();
        		//hsIdが一個の場合はやり直さず
        		} else {
        			setLastHsId(hsId);
        		}
    		} else {
    			setLastHsId(hsId);
    		}
    	}

    	return hsId;
    }

    /**
     * Returns every numeric folder id, shuffled, and stores the first as the last-used id. When
     * that first id equals the previous one and there are at least two ids, it reshuffles by
     * recursion. Returns an empty list when no folder exists or no name is numeric.
     */
    public static List<Long> getHsIdList() {
    	List<Long> dirList = new ArrayList<Long>();
    	final File dir = new File(ISAIUtil.ISAI_DIR_PATH);
    	if (dir.exists()) {
    		final File[] files = dir.listFiles();
    		for (int i = 0; i < files.length; i++) {
    			try {
    				dirList.add(Long.parseLong(files[i].getName()));
    			} catch (NumberFormatException e) {
    				Logger.logWarning(e);
    			}
    		}

    		//hsIdの配列が空だったらそのまま返す
    		if (dirList.size() == 0) {
    			return dirList;
    		}

    		//tahiti用isai一覧からランダムIdを取得
    		Collections.shuffle(dirList);
    		long hsId = dirList.get(0);

    		if (getLastHsId() != 0) {
        		//直前の取得したHsIdと同じかつhsIdが２個以上の場合はやり直す
        		if (hsId == getLastHsId() && dirList.size() >= 2) {
        			// The list is rebuilt by the recursive call, which also records the new first
        			// id.
        			dirList = getHsIdList();
        		//hsIdが一個の場合はやり直さず
        		} else {
        			setLastHsId(hsId);
        		}
    		} else {
    			setLastHsId(hsId);
    		}

    	}

    	return dirList;
    }

    /**
     * hsId here is used as a favorites row _id, not as a folder name. The icon is rounded the same
     * way downloadImage rounds icons. The text of column index 15 decides whether iconId and
     * customIcon are reset as well. Assumes the row exists, because the cursor is read without
     * checking.
     */
    public static void updateOneIcon(long hsId, String shortcutName,  Bitmap iconBitmap) {
    	//アイコン変更
		//角丸加工&アイコンサイズ変更
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(iconBitmap, ICON_WIDTH, ICON_WIDTH, false);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        //角丸アイコン生成
    	final Bitmap croppedIconBitmap = Bitmap.createBitmap(ICON_WIDTH, ICON_WIDTH, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(croppedIconBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawColor(Color.parseColor("#00000000"));
        final Rect rect = new Rect(0, 0, ICON_WIDTH, ICON_WIDTH);
        final RectF rectF = new RectF(rect);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(rectF, ICON_RADIUS, ICON_RADIUS, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledBitmap, rect, rectF, paint);
        paint.setXfermode(null);


		ContentResolver cr = MyApplication.getAppContext().getContentResolver();
		ContentValues update = new ContentValues();
		//アイコンタイプ取得
		Cursor cursor = cr.query(CONTENT_URI_FAVORITES_NONOTIFY, null, "_id = " + hsId, null, null);
		cursor.moveToFirst();
		String iconType = cursor.getString(15);
		cursor.close();

		Logger.logError(croppedIconBitmap);

		// createBitmap never returns null, so the blob and iconType 1 are always written.
		if (croppedIconBitmap != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			croppedIconBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			byte[] iconBlob = os.toByteArray();
			update.put("icon", iconBlob);
			update.put("iconType", 1);

			//アイコンタイプが3の場合はoriginalに変更
			if ("3".equals(iconType)) {
				update.put("iconId", "original");
				update.put("customIcon", (byte[]) null);
			}

		}

		cr.update(CONTENT_URI_FAVORITES_NONOTIFY, update, "_id = ?", new String[] {Long.toString(hsId)});

	}

    /**
     * Written with commit, which saves to disk synchronously. getIsPreview returns true until a
     * value is stored.
     */
    public static void setIsPreview(boolean isPreview) {
    	MyApplication.getPreferences().edit().putBoolean(PFKEY_TAHITI_PREVIEW_ON, isPreview).commit();
    }

    public static boolean getIsPreview() {
    	return MyApplication.getPreferences().getBoolean(PFKEY_TAHITI_PREVIEW_ON, true);
    }

    /**
     * getIsPreviewSetting returns false until a value is stored.
     */
    public static void setIsPreviewSetting(boolean isPreviewSetting) {
    	MyApplication.getPreferences().edit().putBoolean(PFKEY_TAHITI_PREVIEW_SETTING, isPreviewSetting).commit();
    }

    public static boolean getIsPreviewSetting() {
    	return MyApplication.getPreferences().getBoolean(PFKEY_TAHITI_PREVIEW_SETTING, false);
    }

    /**
     * getRandomHsId and getHsIdList read this value to avoid repeating the id they chose last
     * time.
     */
    public static void setLastHsId(long hsId) {
    	MyApplication.getPreferences().edit().putLong(PFKEY_TAHITI_LAST_HS_ID, hsId).commit();
    }

    public static long getLastHsId() {
    	return MyApplication.getPreferences().getLong(PFKEY_TAHITI_LAST_HS_ID, 0);
    }

    /**
     * Can only set the flag to true; nothing here clears it.
     */
    public static void setUsedCancel() {
    	MyApplication.getPreferences().edit().putBoolean(PFKEY_TAHITI_CANCEL, true).commit();
    }

    public static boolean getUsedCancel() {
    	return MyApplication.getPreferences().getBoolean(PFKEY_TAHITI_CANCEL, false);
    }

    //適用済みアイコンをDB上でクリア
    public static void clearAllIson() {
    	final ContentResolver cr = MyApplication.getAppContext().getContentResolver();
		final Cursor cur = cr.query(CONTENT_URI_FAVORITES_NONOTIFY, null, null, null, null);
		cur.moveToFirst();

		// With no rows, the loops are skipped and only the cursor is closed.
		final int count = cur.getCount();

		if (count != 0) {
			ArrayList<ShortCutInfo> shortcutList = new ArrayList<ShortCutInfo>();

			for (int i = 0; i < count; i++) {
				ShortCutInfo shortcutInfo = new ShortCutInfo();
				shortcutInfo.setData(cur);
				shortcutList.add(shortcutInfo);
				cur.moveToNext();
			}

			//ID単位でクリア
	        for (int i = 0; i < shortcutList.size(); i++) {
	            if (shortcutList.get(i).iconType != null && shortcutList.get(i).iconType.equals("1")) {
					ContentValues clear = new ContentValues();
					clear.put("icon", (byte[]) null);
					clear.put("iconType",0);
					cr.update(CONTENT_URI_FAVORITES_NONOTIFY, clear, "_id = ?", new String[] {Integer.toString(shortcutList.get(i).id)});
	            }
	        }
		}
		cur.close();

    }

    /**
     * Unpacks the CocoPPa.zip asset into the external storage root. Each entry name is appended to
     * that root as it stands. Directory entries are created, and file entries get their parent
     * folders created before their bytes are copied, overwriting any existing file. An IOException
     * stops extraction at that entry and is logged.
     */
    public static void extractZipFiles(Context context) {
        try {
            AssetManager assets = context.getResources().getAssets();
            InputStream input = assets.open("CocoPPa.zip", AssetManager.ACCESS_BUFFER);
            ZipInputStream zis = new ZipInputStream(input);
            try {
            ZipEntry ze = null;
            File f = new File(getDstAbsolutePath());
            if (!f.exists()) {
                f.mkdir();
            }

            while ((ze = zis.getNextEntry()) != null) {
                //取得したファイル/ディレクトリ名を表示
            	Logger.logError(ze.getName());

                File      zipFile = new File(f.getPath() + "/" + ze.getName());
                if (ze.isDirectory()) {
                    zipFile.mkdirs();
                    continue;
                }
                zipFile.getParentFile().mkdirs();
                FileOutputStream os = new FileOutputStream(zipFile);
                try {
                    if (!ze.getName().endsWith("/")) {
                        byte[] buf = new byte[1024];
                        int size = 0;
                        // read returns -1 at the end of the current entry, so each loop copies
                        // exactly one entry.
                        while ((size = zis.read(buf)) > 0) {
                            os.write(buf, 0, size);
                        }
                    }
                } finally {
                    os.close();
                }
                Logger.logError(ze.getName());
            }
            } finally {
                zis.close();
                input.close();
            }
        } catch (IOException e) {
            Logger.logWarning(e);
        }
    }

    /**
     * Copies in 4 KB chunks until the end of the stream and returns the number of bytes copied. It
     * closes neither stream.
     */
    private static int copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[4096];
        int size;
        int total = 0;

        while(-1 !=  (size = is.read(buf))) {
            os.write(buf, 0, size);
            total += size;
        }

        return total;
    }

    /**
     * Same external storage root that ISAI_DIR_PATH is built on.
     */
    private static String getDstAbsolutePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
