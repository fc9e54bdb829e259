/*
 * Holds one launcher item read from a database cursor and builds a filtered list of them. makeData
 * walks every row, fills a new instance per row through setData, and keeps the rows that pass a
 * type check. Columns are read by fixed index, so the query feeding the cursor must keep that
 * column order.
 */
package jp.obtenor.app.cocoppa.tahiti.model;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.util.Logger;

public class ShortCutInfo {
	// アプリID
	public int id;
	// アプリ名
	public String title;
	// パッケージ名
	public String packageName;
	// コンテナID
	public int container;
	// スクリーンID
	public int screen;
	// 画面上のX座標
	public int cellX;
	// 画面上のY座標
	public int cellY;
	// タイプ
	public int itemType;
	// フォルダID
	public int folderNo;
	// LG IconIndex
	public String lgIconIndex;
	/**
	 * These fields are not filled from the cursor; IconListComparator sorts on screenOrder,
	 * folderNo and no.
	 */
	public int no;
	public Bitmap iconBitmap;
	public int screenOrder;
	public String iconType;

	/**
	 * Reads only the cursor's current row, so the caller positions it. Column 3 falls back to
	 * column 2 when empty, then null becomes "": column 3 null with column 2 "a.b" gives "a.b".
	 */
	public void setData(Cursor cursor){
		id = cursor.getInt(0);
		title = cursor.getString(1);
		packageName = cursor.getString(3);
		if(TextUtils.isEmpty(packageName)
				&& !TextUtils.isEmpty(cursor.getString(2))){
			packageName = cursor.getString(2);
		}
		packageName = packageName == null ? "" : packageName;
		container = cursor.getInt(5);
		screen = cursor.getInt(6);
		cellX = cursor.getInt(7);
		cellY = cursor.getInt(8);
		itemType = cursor.getInt(11);
		lgIconIndex = cursor.getString(24);
		iconType = cursor.getString(15);
		folderNo = -1;
    }

    /**
     * Closes the cursor on both paths; returns null when there are no rows, but an empty list when
     * rows exist and none pass the check.
     */
    public ArrayList<ShortCutInfo> makeData(Cursor c){
    	int count;
    	ArrayList<ShortCutInfo> list;
    	c.moveToFirst();
    	count = c.getCount();
    	if(count == 0){
        	c.close();
    		return null;
    	}

    	list = new ArrayList<ShortCutInfo>();
    	for (int i = 0; i < count; i++) {
    		ShortCutInfo shortCutInfo = new ShortCutInfo();
    		shortCutInfo.setData(c);
    		Logger.logError(shortCutInfo.lgIconIndex);
    		// アイコン種別 "0"/"1"、またはコンテナ -100 上のタイプ 2 のみ対象
    		if((shortCutInfo.iconType != null
    				&& (shortCutInfo.iconType.equals("0")
    				|| shortCutInfo.iconType.equals("1")))
    				|| (shortCutInfo.container == -100
    				&& shortCutInfo.itemType == 2)){
    			list.add(shortCutInfo);
    		}
    		c.moveToNext();
    	}
    	c.close();
    	return list;
    }
}
