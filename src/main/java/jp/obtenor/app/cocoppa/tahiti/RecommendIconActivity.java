/*
 * Screen that lists recommended icons in rows of six and lets the user replace one launcher icon,
 * whose id arrives in the launcher_icon_id extra. On start it loads the ranking JSON on a worker
 * thread, builds rows in setList and starts DownloadImageTask. When offline, or when parsing
 * fails, it builds rows from the files in recommend/ instead. Picking an icon saves its bitmap,
 * passes the icon id, saved path and bitmap to updateOneIcon, broadcasts the home reload action
 * and closes the screen. Both loading paths pad the last row with blank items, so IconAdapter
 * always gets six per row.
 */
package jp.obtenor.app.cocoppa.tahiti;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiClient;
import jp.obtenor.app.cocoppa.network.NetworkBase;
import jp.obtenor.app.cocoppa.tahiti.model.IsaiIconList;
import jp.obtenor.app.cocoppa.tahiti.model.SearchItem;
import jp.obtenor.app.cocoppa.tahiti.util.ISAIUtil;
import jp.obtenor.app.cocoppa.tahiti.util.Scheduler;
import jp.obtenor.app.cocoppa.util.Logger;

public class RecommendIconActivity extends Activity implements View.OnClickListener, IconAdapter.EventListener {

    private static final String LAUNCHER_ICON_ID = "launcher_icon_id";

    private ListView mListView;
    private View mHeaderView, mFooterView;
    private Button mCcButton;

    private long mId;

    private ArrayList<SearchItem[]> mItems;
    private List<SearchItem> mList;
    private IconAdapter mAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recommend);

        final Intent in = getIntent();
        // A missing extra gives 0, which is then passed unchanged to updateOneIcon on a tap.
        mId = in.getLongExtra(LAUNCHER_ICON_ID, 0);

        mListView = (ListView) findViewById(R.id.isai_grid);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mHeaderView = inflater.inflate(R.layout.recommend_activity_header, null);

        // バナー用Viewを生成（リストには追加しない）
        LinearLayout viewpagerLayout = (LinearLayout) inflater.inflate(
                R.layout.adapter_recommend_viewpager, null);

        // This first footer stays until loading finishes; each path in getJson removes it before
        // filling the list.
        mFooterView = inflater.inflate(R.layout.footer_adam_block, null);
        mListView.addFooterView(mFooterView);

        // ここにCOCOPPAボタンViewを追加する
        LinearLayout btnLayout = (LinearLayout) inflater.inflate(
                R.layout.adapter_recommend_coc, null);
        mCcButton = (Button) btnLayout.findViewById(R.id.cc_button);
        mCcButton.setOnClickListener(this);

        mListView.addFooterView(btnLayout);

        mItems = new ArrayList<SearchItem[]>();
        mList = new ArrayList<SearchItem>();
        mAdapter = new IconAdapter(this, mItems, this);
        mListView.setAdapter(mAdapter);

        // Loading starts before the alarm is set; when online, getJson returns at once because the
        // fetch runs on its own thread.
        getJson();

        ISAIUtil.setIsISAI();
        // アラーム設定
        Scheduler.setSchedule(this);
    }

    /**
     * JSONを取得
     * 
     */
    private void getJson() {

        if (!ApiClient.isNetworkAvailable()) {

            mListView.removeFooterView(mFooterView);
            getListFromCache();
        } else {

            // Created on the calling main thread, so the runnable posted to it runs back on that
            // thread, where views may be touched.
            Handler mHandler = new Handler();

            Thread simpleThread = new Thread(new Runnable() {
                // 外部から参照するために、フィールドに置く
                private String json;

                @Override
                public void run() {
                    // 別スレッドで実行したい処理
                    String urlToJson = NetworkBase.apiUrl("http://images.iconstore.example/isai/ranking/icon_ranking.json");
                    json = ISAIUtil.getJson(urlToJson);

                    mHandler.post(new Runnable() {
                        public void run() {
                            // メインスレッドに戻って実行したい処理
                            try {

                                mListView.removeFooterView(mFooterView);
                                Logger.logError(json);
                                // A bad response throws from setList, and the catch falls back to
                                // whatever is cached in recommend/.
                                setList(json);
                            } catch (Exception e) {
                                Logger.logWarning(e);

                                try {
                                    getListFromCache();
                                } catch (Exception ex) {
                                    Logger.logWarning(ex);
                                }
                            }
                        }

                    });
                }
            });
            simpleThread.start(); // 上記で設定した処理を、別スレッドで実行開始します。
        }
    }

    /**
     * JsonをISAIの配列に
     * 
     * @param json
     */
    private void setList(final String json) {

        IsaiIconList iconList = new IsaiIconList();
        Gson iconListGson = new Gson();
        // Gson returns null for a null or empty response, so the list access below throws and the
        // caller's catch takes over.
        iconList = iconListGson.fromJson(json, IsaiIconList.class);
        // ここでアイコンを一挙搾取

        DownloadImageTask ds = new DownloadImageTask(this, iconList.list);
        // Icons are cached to storage in the background while the rows are built on this thread.
        ds.execute();

        // アイテム数
        int itemSize = iconList.list.size();

        // キャッシュ用
        mList.addAll(iconList.list);

        // Row count rounds up: 14 items give 14 / 6 = 2 full rows with 2 left over, so one more
        // row and 4 blank items make 18 slots in 3 rows. mList was filled before the padding, so
        // it holds only real items.
        int lineSize = itemSize / 6;

        int amari = itemSize % 6;

        if (amari != 0) {

            lineSize++;

            for (int i = 0; i < 6 - amari; i++) {

                // These blank items fill the last row's remaining slots; IconAdapter hides a cell
                // whose image is null or empty.
                iconList.list.add(new SearchItem());
            }
        }

        for (int i = 0; i < lineSize; i++) {

            SearchItem[] items = new SearchItem[6];

            int n = i * 6;
            for (int j = 0; j < 6; j++) {

                // iconListからアイコンを取り出す
                items[j] = iconList.list.get(n + j);
            }

            mItems.add(items);

        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickItem(final long id, final Bitmap bitmap) {

        // The bitmap is saved as icon<id> before updateOneIcon gets the matching path; e.g. id 42
        // gives ISAI_DIR_PATH + icon/icon42.png with Android's / separator.
        ISAIUtil.saveBitmapToStorage(bitmap, "icon" + id, -1);

        ISAIUtil.updateOneIcon(mId, ISAIUtil.ISAI_DIR_PATH + "icon" + File.separator + "icon" + id
                + ".png", bitmap);

        // FORCERELOAD
        Intent intent = new Intent("com.lge.launcher2.FORCERELOAD_HOME");
        getBaseContext().sendBroadcast(intent);

        finish();

    }

    @Override
    public void onClick(final View v) {

        if (v == mCcButton) {
            try {

                // Opens the app's top screen through its custom URI; if nothing handles the
                // intent, the error is only logged.
                Intent mIntent = new Intent(Intent.ACTION_VIEW);
                Uri mUri = null;

                mUri = Uri.parse("cocoppa://cocoppa/to_top");
                mIntent.setData(mUri);
                startActivity(mIntent);

            } catch (ActivityNotFoundException ane) {
                Logger.logWarning(ane);
            }

        }

    }

    /**
     * Rebuilds the rows from the files in recommend/ when the network can't be used. The part of
     * each file name before the first dot becomes the id, e.g. 123.png gives 123, and DUMMY_IMAGE
     * makes IconAdapter read the bitmap from storage. Nothing is shown if the folder is missing.
     */
    public void getListFromCache() {

        File folder = new File(ISAIUtil.ISAI_DIR_PATH + "recommend/");
        if (folder.exists()) {

            List<SearchItem> lists = new ArrayList<SearchItem>();
            File[] files = folder.listFiles();
            for (int i = 0; i < files.length; i++) {

                SearchItem search = new SearchItem();
                String filename = files[i].getName();
                // A file name whose part before the first dot isn't a number throws
                // NumberFormatException out of this method.
                search.id = Long.parseLong(filename.split("\\.")[0]);
                search.image = ISAIUtil.DUMMY_IMAGE;
                Logger.logError(filename);
                lists.add(search);
            }

            // キャッシュ用
            int itemSize = lists.size();

            mList.addAll(lists);

            // Same round-up as setList: 7 files give one full row plus one row with 1 item and 5
            // blanks.
            int lineSize = itemSize / 6;

            int amari = itemSize % 6;

            if (amari != 0) {

                lineSize++;

                for (int i = 0; i < 6 - amari; i++) {

                    lists.add(new SearchItem());
                }
            }

            for (int i = 0; i < lineSize; i++) {

                SearchItem[] items = new SearchItem[6];

                int n = i * 6;
                for (int j = 0; j < 6; j++) {

                    // listsからアイコンを取り出す
                    items[j] = lists.get(n + j);
                }

                mItems.add(items);

            }

            mAdapter.notifyDataSetChanged();

        }

    }
}
