/*
 * Exposes the "favorites" table of the bundled launcher database through the ContentProvider
 * interface. onCreate builds a DatabaseHelper and has it copy the prepackaged database into place
 * when needed; insert, query, delete and update then act on that one table and ignore the Uri. The
 * opened database sits in one shared field that each call reassigns, except update, which opens
 * one only if none is open yet.
 */
package jp.obtenor.app.cocoppa.tahiti.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import jp.obtenor.app.cocoppa.util.Logger;

/**
 * ContentProvider SAMPLE
 */
public class ContentProviderSample extends ContentProvider {
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase db;

	/*
	 * 初回呼び出し ContentProviderを初期化
	 */
	@Override
	public boolean onCreate() {
		// DB操作するHelper
		databaseHelper = new DatabaseHelper(getContext());
		try {
			databaseHelper.createEmptyDataBase();
		} catch (Exception e) {
			// Only Exceptions are logged here; the Error that createEmptyDataBase raises on a
			// failed copy is not caught and propagates out of onCreate.
			Logger.logWarning(e);
		}
		return true;
	}

	/*
	 * DBのレコード追加メソッド
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// データベースOpen
		db = databaseHelper.getWritableDatabase();

		/*
		 * データの登録
		 */
		db.insert("favorites", null, values);

		// The row ID from db.insert is dropped, so callers always receive null.
		return null;
	}

	/*
	 * DBの情報取得メソッド
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// データベースOpen
		db = databaseHelper.getReadableDatabase();

		// SQLクエリービルダーを構築
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("favorites"); // テーブル指定

		// クエリーの実行
		Cursor cursor = db.query("favorites", projection, selection,
				selectionArgs, null, null, sortOrder);

		// The cursor is returned open, and the caller must close it.
		return cursor;
	}

	/*
	 * データ削除
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// データベースOpen
		db = databaseHelper.getReadableDatabase();

		/*
		 * 指定条件のデータを削除
		 */
		int count = db.delete("favorites", selection, selectionArgs);

		// Returns the number of rows deleted.
		return count;
	}

	/*
	 * MIME TYPEの取得
	 */
	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any Uri.
		return null;
	}

	/*
	 * データ更新
	 */
	@Override
	public int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		if (db == null) {
			db = databaseHelper.getWritableDatabase();
		}
		return db.update("favorites", values,
				selection, selectionArgs);
	}
}
