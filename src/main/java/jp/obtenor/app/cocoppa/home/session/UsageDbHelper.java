/*
 * Creates and versions the SQLite database that stores per-activity launch counts and times in one
 * table, and lists the installed home-screen packages. Upgrading from an older version drops the
 * table and recreates it, so all recorded usage is lost.
 */
package jp.obtenor.app.cocoppa.home.session;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.List;

public class UsageDbHelper extends SQLiteOpenHelper {

	private static final String TAG = UsageDbHelper.class.getSimpleName();
	private Context context;

	UsageDbHelper(Context context) {
		// Raising this version number triggers onUpgrade, which discards all stored rows.
		super(context, "app_usage.db", null, 4);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
            sb.append("create table ");
            sb.append("mostused");
            sb.append("(");
            sb.append(BaseColumns._ID);
            sb.append(" integer primary key autoincrement, ");
            sb.append("title");
            sb.append(" text not null, ");
            sb.append("intent");
            sb.append(" text not null unique,");
            sb.append("package_name");
            sb.append(" text not null,");
            sb.append("count");
            sb.append(" integer not null,");
            sb.append("timestamp");
            sb.append(" integer not null");

            // The intent column is unique, and so is the pair of title and package name. An insert
            // that repeats either is rejected, and UsageStore relies on this through
            // CONFLICT_IGNORE.
            sb.append(",UNIQUE (");
            sb.append("title");
            sb.append(",");
            sb.append("package_name");
            sb.append(")");

            sb.append(");");

        db.execSQL(sb.toString());
	}
	/**
	 * Returns a fixed first package name followed by every package that handles the home intent,
	 * joined with "@@". Callers test membership with String.contains, so a match on any substring
	 * counts.
	 */
	public String getLauncherPackages()
	{
		PackageManager pm = this.getContext().getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> launchers = pm.queryIntentActivities(intent, 0);
		String packages = new String("com.google.android.launcher");
		for (ResolveInfo launcher : launchers) {
			packages+="@@"+launcher.activityInfo.packageName;
		}
		return packages;
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
			+ newVersion + ". Dropping the database and recreating it.");
		db.execSQL("DROP TABLE IF EXISTS " + "mostused");
		onCreate(db);
	}

    public Context getContext() {
        return context;
    }
 }
