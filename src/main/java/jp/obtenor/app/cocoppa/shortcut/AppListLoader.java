/*
 * Builds the list of apps offered for shortcuts on a background thread and caches it in
 * MyApplication, so later runs reuse it. When no cache exists, it queries the launcher activities
 * and sorts them by label. It then asks the server for the saved package names and moves those
 * apps to the front in the saved order. Callers start it with startLoading, and the list comes
 * back on the UI thread through LoadListener.onLoaded, or through onEmpty for a null or empty
 * result.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.gsonmodel.ApplyAndroid;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;

public class AppListLoader extends AsyncTask<Void, String, List<AppEntry>> {
    private Context context;
    private LoadListener listener;

    public AppListLoader(Context context, LoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected List<AppEntry> doInBackground(Void... params) {
        return loadApps(params);
    }

    // アプリの一覧を生成する
    //  ①未保存の場合は、ランチャーアプリのみを表示する
    //  ②保存済みの場合は、保存済みのものを先頭に配置して表示
    protected List<AppEntry> loadApps(Void... params) {
        List<AppEntry> entries = new ArrayList<AppEntry>();

        // 取得済みの場合はそのままリストを渡す
        if(MyApplication.getShortcutItems() != null && MyApplication.getShortcutItems().size() != 0) {
            entries.clear();
            entries.addAll(MyApplication.getShortcutItems());

        } else {

            try {
                final Intent mainIntent = new Intent();
                mainIntent.setAction(Intent.ACTION_MAIN);
                // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities a home launcher lists.
                // An app with several such activities yields several entries with the same package
                // name.
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                final PackageManager packageManager = context.getPackageManager();
                final List<ResolveInfo> avialbleActivities = packageManager.queryIntentActivities(mainIntent, 0);
                entries.clear();

                for (ResolveInfo ri : avialbleActivities) {
                    if (ri != null) {
                        final String label = ri.loadLabel(packageManager).toString();
                        final String packageName = ri.activityInfo.packageName;
                        final String className = ri.activityInfo.name;
                        final int resourceId = ri.getIconResource();
                        // Entries missing a label, package or class are dropped, which also keeps
                        // every label non-null for the sort below.
                        if (label != null && packageName != null && className != null) {
                            final AppEntry app = new AppEntry();
                            app.setLabel(label);
                            app.setPackageName(packageName);
                            app.setClassName(className);
                            app.setIconResource(resourceId);
                            entries.add(app);
                            Logger.logError("----[" + label +"]class name:"+ className);
                            Logger.logError("----[" + label +"]package name:"+ packageName);
                        }
                    }
                }
                // String.compareTo compares UTF-16 code units and is case-sensitive, so "Zoo"
                // sorts before "apple".
                Collections.sort(entries, new Comparator<AppEntry>() {
                    @Override
                    public int compare(AppEntry lhs, AppEntry rhs) {
                        return compareEntries(lhs, rhs);
                    }

                    public int compareEntries(AppEntry lhs, AppEntry rhs) {
                        return lhs.getLabel().compareTo(rhs.getLabel());
                    }
                });

                // アプリホーム画面リストを保存済みの場合は、それを先頭に配置する
                String result = ApiClient2.getApplyAndroid();
                // The request runs blocking on this background thread. Only a response that
                // JsonUtil reports as OK is parsed; otherwise the alphabetical order stands.
                if(JsonUtil.isStatusOk(result)) {
                    Gson gson = new Gson();
                    ApplyAndroid apply = gson.fromJson(result, ApplyAndroid.class);

                    if(apply != null && apply.packageNameList != null) {
                        // Saved package names with no matching app on this device are skipped,
                        // since moveSavedToFront only moves entries it finds.
                        entries = moveSavedToFront(entries, apply.packageNameList);
                    }
                } else {
                    // 取得失敗時は既存のエントリーリストを返す
                    Logger.logError("----パッケージ名一覧取得失敗してるよ　result:"+ result);
                }
                // 取得したリストを保持
                MyApplication.setShortcutItems(entries);

            } catch (Exception e) {
                // Do nothing
            }
        }

        // If anything in the try block throws, the exception is swallowed and the entries built so
        // far are returned without being cached, so the next run queries again.
        return entries;
    }

    @Override
    protected void onPostExecute(List<AppEntry> entries) {
        deliverResult(entries);
    }

    /**
     * Null and empty lists both go to onEmpty; with no listener the result is dropped.
     */
    protected void deliverResult(List<AppEntry> entries) {
        super.onPostExecute(entries);
        if (listener != null) {
            if (entries != null && entries.size() > 0) {
                listener.onLoaded(entries);
            } else {
                listener.onEmpty();
            }
        }
    }

    // リストから、保存済みのパッケージ名のものを先頭に設定する
    private List<AppEntry> moveSavedToFront(List<AppEntry> entries, List<String> savedPackageNameList) {
        // Builds the result in saved-list order: entries A(a), B(b), C(c) with saved [c, a] give
        // C, then A, then the remaining B. Matched entries are removed from the caller's list, and
        // j-- re-checks the index the next element slid into, so every entry sharing a saved
        // package moves. A saved name that repeats finds nothing the second time.
        List<AppEntry> sortedEntries = new ArrayList<AppEntry>();

        for (int i=0;i<savedPackageNameList.size();i++) {
            for (int j=0;j<entries.size();j++) {
                if (savedPackageNameList.get(i).equals(entries.get(j).getPackageName())) {
                    Logger.logError("-----よく設定されているアプリランキングから抜粋："+ entries.get(j).getLabel() +"("+ entries.get(j).getPackageName() +")");
                    sortedEntries.add(entries.get(j));
                    entries.remove(j);
                    j--;
                }
            }
        }
        sortedEntries.addAll(entries);
        return sortedEntries;
    }

    // ローダー部分のメソッド
    public void startLoading(Void... params) {
        // On these versions, plain execute() runs tasks one at a time on a shared serial executor.
        // The thread pool lets this load run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            super.execute(params);
        }
    }

    public interface LoadListener {
        void onLoaded(List<AppEntry> entries);
        void onEmpty();
    }
}
