/*
 * Service that syncs image sets from a remote list. It fetches the list JSON; then, for each
 * entry, it fetches that entry's JSON, creates a folder named by the entry id and downloads the
 * wallpaper and icon images through ISAIUtil. When no entry's createFolder returns true, it sets
 * the next alarm with the short interval turned off. Finally it deletes numeric folders under
 * ISAI_DIR_PATH whose id is not in the list. Any exception from the network, JSON or Gson steps
 * lands in the last catch, which skips the rescheduling and cleanup that come after it.
 */
package jp.obtenor.app.cocoppa.tahiti;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.tahiti.model.IsaiHs;
import jp.obtenor.app.cocoppa.network.NetworkBase;
import jp.obtenor.app.cocoppa.tahiti.util.ISAIUtil;
import jp.obtenor.app.cocoppa.tahiti.util.Scheduler;
import jp.obtenor.app.cocoppa.util.Logger;

import org.json.JSONArray;

public class GetImageService extends IntentService {

    public GetImageService(final String name) {
        super(name);
    }

    public GetImageService() {
        super("GetImageService");
    }

    @Override
    protected void onHandleIntent(final Intent arg0) {

        Logger.logError("IntentService : onHandleIntent Start");

        try {

            // ISAIファイル群を取得
            String urlToList = NetworkBase.apiUrl("http://images.iconstore.example/isai/list.json");
            String listJson = ISAIUtil.getJson(urlToList);
            JSONArray listArray = new JSONArray(listJson);

            Logger.logError(listArray.toString());
            boolean isISIZON = false;

            // Collects every id in the list, including those after an early stop, so the cleanup
            // below never deletes their folders.
            List<Long> listIdList = new ArrayList<Long>();

            for (int i = 0; i < listArray.length(); i++) {

                long listId = listArray.getJSONObject(i).getLong("id");

                listIdList.add(listId);

                String hsJson = ISAIUtil.getJson(listArray.getJSONObject(i).getString("url"));

                // ISIZONディレクトリ作成
                isISIZON = ISAIUtil.createFolder(Long.toString(listId));

                Gson hsGson = new Gson();
                IsaiHs isaiHs = hsGson.fromJson(hsJson, IsaiHs.class);

                Logger.logError(isaiHs.useWp.image);
                // Files are stored under the id from the entry's own JSON, and the wallpaper is
                // given its own fixed name.
                ISAIUtil.downloadImage(isaiHs.useWp.image, isaiHs.id, "cocoppawp");

                // Counts only icons without a usable package name, giving icon0, icon1 and so on;
                // e.g. packages a.b, empty, ../x, c.d are saved as a.b, icon0, icon1, c.d.
                int unNameImageCount = 0;
                for (int j = 0; j < isaiHs.useIcons.size(); j++) {

                    // パッケージネームがある場合パッケージ名をつけて保存する
                    if (!TextUtils.isEmpty(isaiHs.useIcons.get(j).packageName)
                            && isSingleFileName(isaiHs.useIcons.get(j).packageName.trim())) {
                        ISAIUtil.downloadImage(isaiHs.useIcons.get(j).image, isaiHs.id, isaiHs.useIcons.get(j).packageName
                                .trim());

                    } else {
                        ISAIUtil.downloadImage(isaiHs.useIcons.get(j).image, isaiHs.id, "icon" + unNameImageCount);
                        unNameImageCount++;
                    }
                }

                // Processing stops at the first set whose folder createFolder reports as true.
                // Later entries are not downloaded, but their ids are still added to listIdList.
                if (isISIZON) {
                    for (int k = i + 1; k < listArray.length(); k++) {
                        listIdList.add(listArray.getJSONObject(k).getLong("id"));
                    }
                    break;
                }

            }

            // createFolder が true を返さなかったら、次のアラームセット
            if (!isISIZON) {
                // Turns the short interval off before the alarm is set again.
                Scheduler.setIsShortInterval(false);

                Scheduler.setSchedule(this);
            }

            // リストにないディレクトリを削除
            File rootFile = new File(ISAIUtil.ISAI_DIR_PATH);
            File[] files = rootFile.listFiles();

            // An empty list leaves listIdList empty, so every numeric folder is removed here.
            for (int i = 0; i < files.length; i++) {

                long id = 0;
                boolean difference = false;

                try {
                    // Non-numeric names keep difference true and are never deleted; numeric names
                    // survive only when they match an id in listIdList.
                    id = Long.parseLong(files[i].getName());

                } catch (NumberFormatException nfe) {
                    Logger.logWarning(nfe);
                    id = -1;

                    // 数字以外の場合、削除しない
                    difference = true;

                }

                for (int j = 0; j < listIdList.size(); j++) {

                    if (id == listIdList.get(j)) {
                        difference = true;
                    }

                }

                if (!difference) {
                    ISAIUtil.deleteRecursive(files[i]);
                }

            }

        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    private static boolean isSingleFileName(final String name) {
        // Accepts a name only if it is not . or .., has no slash or backslash, and File.getName
        // leaves it unchanged; e.g. com.example.app passes, a/b fails.
        return !".".equals(name) && !"..".equals(name) && name.indexOf('\\') < 0
                && name.indexOf('/') < 0 && new File(name).getName().equals(name);
    }

}
