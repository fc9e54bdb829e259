/*
 * Static helpers over PackageManager, the contacts provider, SharedPreferences and the app's
 * network tasks. The package queries answer whether a URL or activity resolves, which app is the
 * home launcher, and the app's install age and system flag. Failures there mostly become false,
 * null or Long.MAX_VALUE rather than thrown exceptions. getTimeSinceInstall feeds
 * openMaterialLink's choice of the WebView type parameter. saveAnnotatedFields and
 * restoreAnnotatedFields round-trip FieldLabel fields through a preferences file named after the
 * object's class, and AdInjector interleaves generated objects into a list on per-slot schedules.
 */
package jp.obtenor.app.cocoppa.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obtenor.app.cocoppa.FieldLabel;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.IntentUtil;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.network.request.LikeDeleteTask;
import jp.obtenor.app.cocoppa.network.request.LikeCreateTask;
import jp.obtenor.app.cocoppa.shortcut.AppEntry;
import jp.obtenor.app.cocoppa.shortcut.AppListLoader;
import jp.obtenor.app.cocoppa.webview.WebViewActivity;
import jp.obtenor.app.cocoppa.widget.CustomToast;
import jp.obtenor.library.ccphlibrary.model.Material;

public class AppUtils {

    /**
     * Returns true when at least one activity handles ACTION_VIEW for the URL with
     * CATEGORY_BROWSABLE under MATCH_DEFAULT_ONLY. A null or empty URL returns false without
     * querying.
     */
    public static boolean canOpenUrl(Context context, String url) {
        //可能か確認
        boolean ret = false;
        if (TextUtils.isEmpty(url)) {
            return ret;
        }

        PackageManager pm = context.getPackageManager();
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse(url));
        List<ResolveInfo> list = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size()>0) {
            ret =true;
        }
        return ret;
    }

    /**
     * className must be the fully qualified activity name, because it is compared exactly with
     * ActivityInfo.name. An unknown package logs a warning and returns false.
     */
    public static boolean isActivityInPackage(Context context, String packageName, String className) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) return false;
        PackageManager pm = context.getPackageManager();

        try {
            // activities is null for a package that declares none, and the loop guard turns that
            // into false.
            ActivityInfo[] activities = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities;
            for (int i=0; activities != null && i<activities.length; i++) {
                // Every scanned activity name is logged until a match is found.
                Logger.logError("[isAppAvailable]name:" + activities[i].name);
                if (className.equals(activities[i].name)) return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logWarning(e);
        }

        return false;

    }

    /**
     * デフォルトのlauncherのpackage nameを返す
     */
    public static String getDefaultLauncherPackage(Context context) {
        // Resolves the HOME intent to its default handler, then confirms the package through
        // getPackageInfo. Any exception, including one from a null resolve result, is printed and
        // leaves the result null.
        final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo res = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        String packageName = null;

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(res.activityInfo.packageName, 0);
            packageName = pi.packageName;
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return packageName;
    }

    /**
     * 指定したpackageがインストールされているかを調べる
     */
    public static boolean isPackageInstalled(String packageName){
        // Any exception from getApplicationInfo, such as NameNotFoundException, counts as not
        // installed.
        boolean installed = false;
        try {
            MyApplication.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            installed = true;
        } catch (Exception e) {
        }

        return installed;
    }

    /**
     * アプリのインストールからの経過時間(ミリ秒)を返す。取得できなければLong.MAX_VALUE。
     */
    public static long getTimeSinceInstall() {
        // Long.MAX_VALUE on failure makes threshold checks treat the app as installed long ago, as
        // openMaterialLink does.
        long diff = Long.MAX_VALUE;
        try {
            String packageName = MyApplication.getContext().getPackageName();

            PackageInfo packageInfo = MyApplication.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            long firstInstallTime = packageInfo.firstInstallTime;
            diff = System.currentTimeMillis() - firstInstallTime;
        } catch (Exception e) {

        }

        return diff;
    }

    /**
     * 端末がファーウェイ製かを判定する
     *
     * @return ファーウェイ製ならばtrue、でなければfalse
     */
    public static boolean isHuaweiDevice(){
        // contains is case-sensitive, so only a brand string holding exactly "Huawei" returns
        // true.
        return Build.BRAND.contains("Huawei");
    }

    /**
     * アプリのアイコンを取得
     */
    public static Bitmap getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Bitmap bm = null;
        try {
            // An unknown package logs a warning and returns null.
            Drawable iconDrawable = pm.getApplicationIcon(packageName);
            bm = IntentUtil.drawableToBitmap(iconDrawable);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logWarning(e);
        }
        return bm;
    }

    /**
     * 文字列からショートカットを取得する
     *
     * @param name ショートカットの名前
     * @return AppEntry
     */
    public static AppEntry findShortcutByName(Context context, String name) {
        // When the cached shortcut list is null or empty, a loader is started and this call
        // returns null at once. The lookup repeated in onLoaded hands its result back to the
        // listener, which does not use it.
        if (MyApplication.getShortcutItems() == null || MyApplication.getShortcutItems().size() == 0 ) {
            new AppListLoader(context, new AppListLoader.LoadListener() {
                @Override
                public void onLoaded(List<AppEntry> items) {
                    findShortcutByName(context, name);
                }
                @Override
                public void onEmpty() {
                }
            }).startLoading();
        }
        else {
            List<AppEntry> shortcuts = MyApplication.getShortcutItems();
            for (int i=0; i<shortcuts.size(); i++) {
                // Labels are compared case-insensitively, and the first match in list order wins.
                if (shortcuts.get(i).getLabel().toLowerCase().equals(name.toLowerCase()))
                    return shortcuts.get(i);
            }
        }
        return null;
    }

    /**
     * 連絡先のユーザーと電話番号をセットにして返します。
     */
    public static Pair<String, String> getContactNameAndPhone(ContentResolver resolver, Uri contactUri) {
        // Only the first row is read, and the indices follow the projection order. The result is
        // null when the URI is null, the query gives no cursor, or the cursor is empty.
        if (contactUri == null) return null;

        final String[] CONTACT_PROJECTION = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // 0
                ContactsContract.CommonDataKinds.Phone.NUMBER        // 1
        };

        Pair<String, String> result = null;
        Cursor cursor = resolver.query(contactUri, CONTACT_PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                result = Pair.create(name, number);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Follows the same first-row rule as getContactNameAndPhone, reading only the display name.
     */
    public static String getContactName(ContentResolver resolver, Uri contactUri) {
        if (contactUri == null) return null;

        final String[] CONTACT_PROJECTION = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // 0
        };

        String result = null;
        Cursor cursor = resolver.query(contactUri, CONTACT_PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * 表示名に一致する連絡先のメールアドレスを返します。複数ある場合は最後のもの。
     */
    public static String getContactEmail(ContentResolver resolver, String name, boolean primaryOnly) {
        String email = null;
        if (TextUtils.isEmpty(name)) return email;
        Cursor emailCursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + "=?", new String[] { name }, null);
        // With no rows, moveToFirst is false but the do-while body still runs once; getString then
        // throws, the exception is caught, and null is returned. Each row overwrites email, so the
        // last row's address is returned.
        emailCursor.moveToFirst();
        do {
            try {
                email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
            }
            catch (Exception e) {
            }
        } while (emailCursor.moveToNext());
        emailCursor.close();
        return email;
    }

    public static void openMaterialLink(Context context, Material material) {
        // When something can view subClickUrl it is opened directly in a new task. Otherwise
        // clickUrl is opened in WebViewActivity with a "type" query parameter.
        if (canOpenUrl(context, material.subClickUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(material.subClickUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(intent);
        } else {
            String t = "2";
            // Three days is 3*24*60*60*1000 = 259,200,000 ms, which fits in an int. Installed 2
            // days ago gives 172,800,000, which is within the limit, so type=1. A failed lookup
            // gives Long.MAX_VALUE, so type=2.
            if (AppUtils.getTimeSinceInstall() <= 3 * 24 * 60 * 60 * 1000) {
                t = "1";
            }
            String detailUrl = UrlUtil.appendQueryParam(material.clickUrl, "type", t);
            Intent intent =  WebViewActivity.newIntent(context, detailUrl, "", "");
            context.startActivity(intent);
        }
    }

    /**
     * Sends Like/Create when isLike is true, otherwise Like/Delete. On success the optional
     * listener gets the new state and a toast shows; on failure nothing happens.
     */
    public static void setLiked(Context context, String materialSetId, boolean isLike, long itemId, LikeListener listener) {

        if (isLike) {
            LikeCreateTask task = new LikeCreateTask(context, "Like/Create", materialSetId, itemId, new ApiCallback() {

                @Override
                public void postSuccessExecute(String response, String errorMessage) {
                    if (listener != null)
                        listener.onLikeChanged(true);
                    CustomToast.show(CustomToast.ToastType.LIKE_ON);
                }

                @Override
                public void postFailedExcute(String response, String errorMessage, int code) {
                }
            });
            task.excute();
        } else {
            ArrayList<NameValue> params = new ArrayList<>();
            // Like/Delete takes a single parameter pairing materialSetId with itemId.
            params.add(new NameValue(materialSetId, itemId));
            LikeDeleteTask task = new LikeDeleteTask(context, "Like/Delete", params, new ApiCallback() {
                @Override
                public void postSuccessExecute(String response, String errorMessage) {
                    if (listener != null)
                        listener.onLikeChanged(false);
                    CustomToast.show(CustomToast.ToastType.LIKE_OFF);
                }

                @Override
                public void postFailedExcute(String response, String errorMessage, int code) {
                }
            });
            task.excute();
        }
    }

    public interface LikeListener {
        void onLikeChanged(boolean isLike);
    }

    /**
     * アプリがシステムアプリかを判定する
     *
     * @return システムアプリならtrue、違うならfalse
     */
    public static boolean isSystemApp() {
        // The initial true is overwritten on every path. A lookup failure gives false; otherwise
        // only the FLAG_SYSTEM bit of the app's flags decides.
        boolean result = true;
        try {
            String packageName = MyApplication.getContext().getPackageName();

            PackageManager pm = MyApplication.getContext().getPackageManager();

            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            int flags = packageInfo.applicationInfo.flags;

            if ((flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                result = true;
            } else {
                result = false;
            }

        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * ccplの壁紙変更ダイアログが利用可能かどうか
     */
    public static boolean isCcplWallpaperSettingAvailable(Context context) {
        // True only when the home activity is jp.obtenor.app.ccpl's Launcher and its
        // DirectWallpaperSettingActivity resolves.
        boolean result = false;
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resInfo = pm.resolveActivity(intent, 0);
        if (resInfo.activityInfo != null) {
            // ccpl かも
            if (resInfo.activityInfo.packageName.equals("jp.obtenor.app.ccpl")
                    && resInfo.activityInfo.name.equals("jp.obtenor.app.ccpl.Launcher")) {
                // インストール確認 対応してる端末ならオーケー
                Intent wallpaperIntent = new Intent();
                wallpaperIntent.setClassName("jp.obtenor.app.ccpl",
                        "jp.obtenor.app.ccpl.DirectWallpaperSettingActivity");
                // Because the intent names an explicit component, the query lists it only if that
                // activity exists on the device.
                List<ResolveInfo> list = pm.queryIntentActivities(wallpaperIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * cocoppaの壁紙変更ダイアログが利用可能かどうか
     */
    public static boolean isCocoppaWallpaperSettingAvailable(Context context) {
        // The same check for jp.obtenor.app.cocoppa's home.Launcher and its
        // DirectWallpaperSettingActivity.
        boolean result = false;

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resInfo = pm.resolveActivity(intent, 0);
        if (resInfo.activityInfo != null) {
            // cocoppa かも
            if (resInfo.activityInfo.packageName.equals("jp.obtenor.app.cocoppa")
                    && resInfo.activityInfo.name.equals("jp.obtenor.app.cocoppa.home.Launcher")) {
                // インストール確認 対応してる端末ならオーケー
                Intent wallpaperIntent = new Intent();
                wallpaperIntent.setClassName("jp.obtenor.app.cocoppa", "jp.obtenor.app.cocoppa.home.DirectWallpaperSettingActivity");
                // The same explicit-component check as in isCcplWallpaperSettingAvailable, for
                // cocoppa's own activity.
                List<ResolveInfo> list = pm.queryIntentActivities(wallpaperIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * アノテーション適用したフィールドを SharedPrefence へ保存します。
     */
    public static void saveAnnotatedFields(Context context, Object o){
        // The preferences file name is clazz.toString(), e.g. "class com.foo.Bar".
        // restoreAnnotatedFields opens the same name, so both must see the same runtime class.
        Class<?> clazz = o.getClass();
        String className = clazz.toString();
        // getDeclaredFields covers only fields declared on the runtime class itself, not inherited
        // ones. setAccessible lets private fields be read.
        Field[] fields = o.getClass().getDeclaredFields();
        Map<String,Object> tmp = new HashMap<>();
        for (Field f : fields) {
            f.setAccessible(true);
            FieldLabel suchprefs = f.getAnnotation(FieldLabel.class);
            if (suchprefs != null) {
                try {
                    FieldLabel fieldlabel = f.getAnnotation(FieldLabel.class);
                    System.out.println(fieldlabel.value());
                    Object obj = f.get(o);
                    Class<?> cl = obj.getClass();
                    System.out.println(cl.toString());
                    // Values are gathered in a map keyed by label, so two fields with the same
                    // label leave only one value.
                    tmp.put(fieldlabel.value(),obj);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

        }
        if(! tmp.isEmpty()){
            SharedPreferences prefs = context.getSharedPreferences(className,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            for(Map.Entry<String,Object> onetmp : tmp.entrySet()){
                Object obj = onetmp.getValue();
                Class<?> cl = obj.getClass();
                // Only Boolean, Integer, String, Long and Float values are written; other types
                // are skipped. Primitive fields arrive boxed from Field.get, so an int field is
                // stored as an Integer.
                if(cl.equals(Boolean.class)){
                    editor.putBoolean(onetmp.getKey(),(Boolean)obj);
                }else if(cl.equals(Integer.class)){
                    editor.putInt(onetmp.getKey(),(Integer) obj);
                }else if(cl.equals(String.class)){
                    editor.putString(onetmp.getKey(),(String) obj);
                }else if(cl.equals(Long.class)){
                    editor.putLong(onetmp.getKey(),(Long) obj);
                }else if(cl.equals(Float.class)){
                    editor.putFloat(onetmp.getKey(),(Float) obj);
                }
            }
            // apply writes asynchronously. When no annotated field exists, no preferences file is
            // opened or written.
            editor.apply();
        }
    }

    /**
     * アノテーションされたフィールドを SharedPreference から取り出します。
     */
    public static void restoreAnnotatedFields(Context context, Object o){
        Class<?> clazz = o.getClass();
        String className = clazz.toString();
        Field[] fields = o.getClass().getDeclaredFields();

        // Each field's current value serves as the default for its key, so a missing key leaves
        // the field unchanged.
        SharedPreferences prefs = context.getSharedPreferences(className,Context.MODE_PRIVATE);
        for (Field f : fields) {
            f.setAccessible(true);
            FieldLabel suchprefs = f.getAnnotation(FieldLabel.class);
            if (suchprefs != null) {
                try {
                    FieldLabel fieldlabel = f.getAnnotation(FieldLabel.class);
                    Object obj = f.get(o);
                    // The type branch is chosen from the field's current value, so the stored
                    // value must have that same type.
                    Class<?> cl = obj.getClass();
                    if(cl.equals(Boolean.class)){
                        f.set(o,prefs.getBoolean(fieldlabel.value(),(Boolean) f.get(o)));
                    }else if(cl.equals(Integer.class)){
                        f.set(o,prefs.getInt(fieldlabel.value(), (Integer) f.get(o)));
                    }else if(cl.equals(String.class)){
                        f.set(o,prefs.getString(fieldlabel.value(), (String) f.get(o)));
                    }else if(cl.equals(Long.class)){
                        f.set(o,prefs.getLong(fieldlabel.value(), (Long) f.get(o)));
                    }else if(cl.equals(Float.class)){
                        f.set(o,prefs.getFloat(fieldlabel.value(), (Float) f.get(o)));
                    }

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Copies origin into result, inserting generated objects before items on each Slot's schedule.
     * Slot counters persist between calls, so repeated interleave calls continue the same pattern.
     */
    public static class AdInjector<T> {
        /**
         * The caller fills this list before calling interleave; with no slots, result receives
         * origin unchanged.
         */
        public List<Slot> slots = new ArrayList<>();

        public void interleave(List<T> result, List<T> origin) {
            for(T t : origin) {
                for (Slot slot : slots) {
                    // When a slot's countdown reaches zero, it resets to interval and inserts
                    // count generated objects before the current item. For example, offset 2,
                    // interval 3 and count 1 give i0, i1, g0, i2, i3, i4, g1, i5. Offset 0 inserts
                    // before the first item.
                    if (slot.remaining <= 0) {
                        slot.remaining = slot.interval;
                        if(null != slot.generator) {
                            for(int i = 0; i < slot.count; i++) {
                                // generated grows on every call, including calls that return null;
                                // null results are skipped. The cast to T is unchecked.
                                Object o = slot.generator.generate(slot.generated++);
                                if (null != o)
                                    result.add((T) o);
                            }
                        }
                    }
                    // The countdown drops by one per item for each slot, after any insertion.
                    // Slots are visited in list order, so an earlier slot's objects come first.
                    slot.remaining--;
                }
                result.add(t);
            }
        }

        /**
         * remaining holds the number of items left before the next insertion and starts at offset.
         */
        public static class Slot {
            int offset = 0;
            int interval = Integer.MAX_VALUE;
            int count = 1;
            int remaining = Integer.MAX_VALUE;
            int generated = 0;
            Generator generator;

            public Slot(int offset, int interval, int count, Generator generator) {
                this.offset = offset;
                this.interval = interval;
                this.count = count;
                this.generator = generator;
                this.remaining = this.offset;
            }
        }

        /**
         * Receives the running per-slot index and may return null to insert nothing.
         */
        public interface Generator {
            Object generate(int i);
        }
    }
}
