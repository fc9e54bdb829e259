/*
 * Shows the item list for one special store event, identified by an event id passed in through the
 * fragment arguments. newInstance packs the id and a to-top flag (always false from newInstance);
 * onCreate reads both back and records a page view for that event. onCreateView builds a list with
 * two header views (the to-top button row, and a header holding the empty text and banner) plus a
 * footer. Each onResume starts with an empty adapter and sends an ItemDetailTask for
 * "Store/Special". The response comes back through postSuccessExecute, which fills the list, sets
 * the banner and scrolls to the items.
 */
package jp.obtenor.app.cocoppa.store;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.ReloadListener;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.Kisekae;
import jp.obtenor.app.cocoppa.network.gsonmodel.StoreSpecial;
import jp.obtenor.app.cocoppa.store.task.ItemDetailTask;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.customviews.ScaleImageView;

public class StoreSpecialFragment extends StoreBaseFragment implements OnClickListener, OnItemClickListener, ReloadListener, ApiTask.ApiCallback {

    private View contentView;
    private PullToRefreshListView listView;
    private TextView emptyText;

    /**
     * Set to 1 before each request and incremented after each parsed response, so here it only
     * decides the first-page branches in postSuccessExecute.
     */
    private int page;
    private List<Kisekae> items;
    private KisekaeListAdapter adapter;
    private long eventId;

    private ScaleImageView bannerImage;
    private View moreButton;
    private boolean showToTopButton = false;

    public static StoreSpecialFragment newInstance(long eventId) {
        Bundle argument = new Bundle();
        argument.putLong("key_event_id", eventId);
        StoreSpecialFragment instance = new StoreSpecialFragment();
        // newInstance always stores false here, so the to-top row stays hidden unless the
        // arguments are replaced.
        argument.putBoolean("key_totop_btn_flg", false);
        instance.setArguments(argument);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argument = getArguments();
        // Without arguments, eventId stays 0 and the flag stays false, and the page view is
        // tracked with key 0.
        if (argument != null) {
            eventId = argument.getLong("key_event_id");
            showToTopButton = argument.getBoolean("key_totop_btn_flg");
        }
        AppPrefs.trackPageView("pv_store_special?key=" + eventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setUpActionBar(getString(R.string.title_kisekae_pack), true);

        contentView = inflater.inflate(R.layout.fragment_store_special, container, false);

        // Both header layouts are inflated with no parent because addHeaderView attaches them to
        // the list later.
        LinearLayout headerLayout = (LinearLayout) inflater.inflate(R.layout.list_coco_item_header, null);
        View moreView = inflater.inflate(R.layout.list_more_item, null);
        moreButton = (Button) moreView.findViewById(R.id.button_more);
        moreButton.setOnClickListener(this);
        LinearLayout footerLayout = (LinearLayout) inflater.inflate(R.layout.list_cocopub_footer_white, null);

        // find views
        emptyText = (TextView) headerLayout.findViewById(R.id.text_empty);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.list_cocolabo);
        listView.setOnItemClickListener(this);
        // Pull-to-refresh is turned off; the list is reloaded only in onResume and through
        // onReloadBtnClick.
        listView.setPullToRefreshEnabled(false);
        bannerImage = (ScaleImageView) headerLayout.findViewById(R.id.banner_image);
        // ヘッダー部分を追加
        listView.getRefreshableView().addHeaderView(moreView);
        listView.getRefreshableView().addHeaderView(headerLayout);
        listView.getRefreshableView().addFooterView(footerLayout);

        setUpActionBar(getString(R.string.title_kisekae_pack), true);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 毎回新しくする
        items = new ArrayList<Kisekae>();
        adapter = new KisekaeListAdapter(getActivity(), items, "new");
        listView.setAdapter(adapter);

        page = 1;
        new ItemDetailTask(getActivity(), this, "Store/Special", true, eventId).excute();
    }

    @Override
    public void onClick(View v) {
        if (v == moreButton) {
            nextFragment(new StoreTopFragment());
        }
    }

    /**
     * 表示に関する処理を行います。
     */
    @Override
    public void postSuccessExecute(String json, String url) {

        // The response can arrive after the fragment has been detached; touching its views or
        // getActivity() then could fail, so the result is dropped.
        if(!isAdded()) return;

        if (url.contains("Store/Special")) {
            final Gson gson = new Gson();
            // An empty result is only logged, and whatever the list already shows stays unchanged.
            if (TextUtils.isEmpty(JsonUtil.getResult(json))) {
                // 正しく読み込まれなかった時
                Logger.logError("return");
            } else {
                try {
                    if (showToTopButton) {
                        moreButton.setVisibility(View.VISIBLE);
                    } else {
                        moreButton.setVisibility(View.GONE);
                    }
                    final StoreSpecial storeSpecial = gson.fromJson(JsonUtil.getResult(json), StoreSpecial.class);

                    if (storeSpecial == null) {

                        // 最初のページならemptyTextを表示
                        if (page == 1) {
                            emptyText.setVisibility(View.VISIBLE);
                        }

                        // そうでなければスルー
                    } else {
                        // The empty message appears only for an empty first page; any non-empty
                        // response hides it.
                        if (storeSpecial.list.size() == 0 && page == 1) {
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(R.string.store_load_empty);
                        } else {
                            // 読み込み成功
                            emptyText.setVisibility(View.GONE);
                        }

                        // 最初のページならadapterのデータをクリア
                        if (page == 1) {
                            items.clear();
                            adapter.clear();
                        }

                        items.addAll(storeSpecial.list);
                        adapter.notifyDataSetChanged();

                        page++;


                        // An empty banner URL hides the banner; otherwise the image is loaded into
                        // it, with R.drawable.kisekae_detail_fragment passed alongside.
                        if (TextUtils.isEmpty(storeSpecial.bannerImage)) {
                            bannerImage.setVisibility(View.GONE);
                        } else {
                            bannerImage.setOnTouchListener(null);
                            BitmapUtil.loadImage(getActivity(), R.drawable.kisekae_detail_fragment, storeSpecial.bannerImage, bannerImage);
                        }
                        // The position is counted in the inner ListView, where header views also
                        // take positions.
                        listView.getRefreshableView().setSelection(2);
                    }
                } catch (final JsonSyntaxException e) {
                    Logger.logWarning(e);
                } catch (final Exception e) {
                    Logger.logWarning(e);
                }
            }
        }
    }

    @Override
    public void onReloadBtnClick(String url) {

        // Resets paging and sends the same request as onResume, without recreating the adapter.
        page = 1;
        new ItemDetailTask(getActivity(), this, "Store/Special", true, eventId).excute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.logError("onItemClick position:" + position);
        try {
            Kisekae kisekae = null;
            // The list position is passed directly to the adapter; a header position or any
            // failure lands in the catch below and is only logged.
            kisekae = adapter.getItem(position);
            // Only clicks whose view id is one of these four open the detail screen; any other id
            // is ignored.
            switch (view.getId()) {
                case R.id.layout_main:
                case R.id.item_image0:
                case R.id.item_image1:
                case R.id.item_image:
                    nextFragment(KisekaeDetailFragment.newInstance("kisekae", kisekae.id, UserPrefs.getUserId()));
                    break;

                default:
                    break;
            }
        } catch (final Exception e) {
            Logger.logWarning(e);
        }
    }

}
