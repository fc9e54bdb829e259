/*
 * Manages the "launcher" database by copying a prebuilt launcher.db asset into the app's database
 * path. createEmptyDataBase first asks checkDataBaseExists, which accepts a stored file only when
 * its version equals DATABASE_VERSION and deletes it otherwise. On a miss the helper opens and
 * closes the database, overwrites the file with the asset and stamps the version. onCreate and
 * onUpgrade do nothing, since the schema comes from the asset.
 */
package jp.obtenor.app.cocoppa.tahiti.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.obtenor.app.cocoppa.util.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes the next createEmptyDataBase delete the stored file and recopy the
	 * asset: a file at 25 is replaced when this is 26.
	 */
	private static final int DATABASE_VERSION = 26;
	private SQLiteDatabase mDatabase;

	private final Context mContext;
	private final File mDatabasePath;

	DatabaseHelper(Context context) {
		super(context, "launcher", null, DATABASE_VERSION);
		this.mContext = context;
		mDatabasePath = this.mContext.getDatabasePath("launcher");
	}

	public void createEmptyDataBase() throws IOException {
		if (checkDataBaseExists()) {
			Logger.logError("already exist");
		} else {
			// Opening and closing through the helper makes sure the database directory and file
			// exist before the asset is written over them.
			this.getReadableDatabase();
			this.close();
			try {
				copyDataBaseFromAsset();
				String myPath = mDatabasePath.getAbsolutePath();
				SQLiteDatabase checkDB = null;
				try {
					checkDB = SQLiteDatabase.openDatabase(myPath, null,
							SQLiteDatabase.OPEN_READWRITE);
				} catch (SQLiteException e) {
				}
				// The copy carries the asset's own version; stamping it here is what lets the next
				// checkDataBaseExists accept the file.
				if (checkDB != null) {
					checkDB.setVersion(DATABASE_VERSION);
					checkDB.close();
				}
			} catch (IOException e) {
				// The IOException becomes an Error, so callers that catch Exception do not
				// intercept a failed copy.
				throw new Error("Error copying database");
			}
		}
	}

	private boolean checkDataBaseExists() {
		SQLiteDatabase checkDB = null;
		boolean ret = false;
		String myPath = mDatabasePath.getAbsolutePath();
		// A missing or unreadable file makes openDatabase throw; checkDB then stays null and the
		// method returns false.
		try {
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}

		if (checkDB != null) {
			if (checkDB.getVersion() == DATABASE_VERSION) {
				checkDB.close();
				ret = true;
			} else {
				checkDB.close();
				File f = new File(myPath);
				f.delete();
			}
		}
		return ret;
	}

	private void copyDataBaseFromAsset() throws IOException {
		InputStream mInput = mContext.getAssets().open("launcher.db");
		try {
			OutputStream mOutput = new FileOutputStream(mDatabasePath);
			try {
				byte[] mBuffer = new byte[1024];
				int mLength;
				// Copies in 1 KB chunks until read returns -1 at the end of the stream.
				while ((mLength = mInput.read(mBuffer)) > 0) {
					mOutput.write(mBuffer, 0, mLength);
				}
				mOutput.flush();
			} finally {
				mOutput.close();
			}
		} finally {
			mInput.close();
		}
	}

	public SQLiteDatabase openDataBase() throws SQLException {
		return this.getReadableDatabase();
	}

	@Override
	public synchronized void close() {
		if (mDatabase != null)
			mDatabase.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
}
