/*
 * Shows the store's top screen: a paged list of kisekae items filtered by a type and sorted by
 * rank or newest, with a large banner that previews the currently selected item. Pages come from
 * ItemListTask "Store/Search": the first load starts in setUserVisibleHint, postSuccessExecute
 * appends each page, and onLastItemVisible asks for the next one until the server's count is
 * reached. The selected item is kept in three places: the banner image's tag, each item's
 * selectedFlg, and selectedPosition. onItemClick, scroll snapping in onScrollStateChanged and
 * showKisekae keep these in step. The adapter and item list live in fields, so they outlive the
 * view; onDestroyView saves the banner tag so that a rebuilt view can restore the adapter, footer
 * and selection.
 */
package jp.obtenor.app.cocoppa.store;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.MultiButtonListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.MainTopActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.ReloadListener;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.Kisekae;
import jp.obtenor.app.cocoppa.network.gsonmodel.KisekaeList;
import jp.obtenor.app.cocoppa.store.task.ItemListTask;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.customviews.NetworkProgressImageView;
import jp.obtenor.app.customviews.ScaleImageView;

public class StoreTopFragment extends StoreBaseFragment implements OnClickListener, OnScrollListener, OnItemClickListener, OnCheckedChangeListener,
        OnLastItemVisibleListener, ReloadListener, ApiTask.ApiCallback {

    private LinearLayout contentLayout;
    private PullToRefreshListView listView;
    private TextView emptyText;
    private View footerView;

    private RadioGroup sortGroup;
    private RadioGroup typeGroup;
    private RadioButton rankRadio;
    private RadioButton newRadio;
    /**
     * Index of the next page to request; it starts at 1 and is incremented only after a non-empty
     * response is applied.
     */
    private int page;
    private List<Kisekae> items;
    private KisekaeGridAdapter adapter;
    private String type;
    private String sort;

    private Button bannerButton;
    private ScaleImageView bannerImage;

    private RelativeLayout progressLayout;
    private View bottomBar;

    private Kisekae selectedKisekae;
    /**
     * Blocks onLastItemVisible from requesting the same page twice while its response is still
     * pending.
     */
    private int lastRequestedPage;
    /**
     * The total number of items reported by the server; it is compared with items.size() to decide
     * whether another page exists.
     */
    private int totalCount;

    private NetworkProgressImageView.ImageStateListener progressListener;

    /**
     * -1 means nothing has been chosen yet; otherwise it is an index into items.
     */
    private int selectedPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The "character"/"rank" defaults apply only when there are no arguments at all; a Bundle
        // that lacks a key yields null for it.
        Bundle argument = getArguments();
        if (argument != null) {
            type = argument.getString("key_type");
            sort = argument.getString("key_sort");
        } else {
            type = "character";
            sort = "rank";
        }
        super.onCreate(savedInstanceState);
        // When a badge is available, its kisekae time is stored, and a MainTopActivity host is
        // asked to refresh its top settings.
        if (MyApplication.getBadge() != null) {
            AppPrefs.setKisekaeTime(MyApplication.getBadge().kisekaeTime);
            if(getActivity() instanceof MainTopActivity)
            {
                ((MainTopActivity)getActivity()).fetchSettingTop();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_top, container, false);

        contentLayout = (LinearLayout) view.findViewById(R.id.layout_main);
        progressLayout = (RelativeLayout) view.findViewById(R.id.layout_progress);
        bannerImage = (ScaleImageView) view.findViewById(R.id.image_banner);
        bannerImage.setOnClickListener(this);
        bannerImage.setImageResource(R.drawable.bnr_coppa2);
        // Shows the progress overlay when an image load starts and hides it on success or error.
        progressListener = new NetworkProgressImageView.ImageStateListener() {

            @Override
            public void onStart() {
                if (progressLayout.getVisibility() == View.GONE) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess() {
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progressLayout.setVisibility(View.GONE);
            }
        };
        bannerButton = (Button) view.findViewById(R.id.button_banner);
        bannerButton.setOnClickListener(this);
        // selectedKisekae is filled in onDestroyView, so a rebuilt view gets its old selection
        // back as the banner tag and keeps the detail button usable.
        if (selectedKisekae != null) {
            bannerImage.setTag(selectedKisekae);
            bannerButton.setEnabled(true);
        } else {
            bannerButton.setEnabled(false);
        }

        typeGroup = (RadioGroup) view.findViewById(R.id.tabhost);
        // Switches the banner between the selected item's home thumbnail (btn1) and lock thumbnail
        // (btn2); with no tag it does nothing.
        typeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if(bannerImage.getTag() != null){
                    switch (checkedId) {
                    case R.id.btn1:
                        BitmapUtil.loadImage(getActivity(), R.drawable.bnr_coppa2, ((Kisekae)bannerImage.getTag()).imageHome.thumbnail, bannerImage);
                        break;
                    case R.id.btn2:
                        BitmapUtil.loadImage(getActivity(), R.drawable.bnr_coppa2, ((Kisekae)bannerImage.getTag()).imageLock.thumbnail, bannerImage);
                        break;
                    default:
                        break;
                    }
                }
            }
        });
        // Checking the first tab resets the preview to the home image whenever the view is built.
        RadioButton firstTab = (RadioButton) typeGroup.getChildAt(0);
        firstTab.setChecked(true);

        // find views
        View inflateView = inflater.inflate(R.layout.empty_cocopub, null);
        LinearLayout emptyLayout = (LinearLayout) inflateView;
        emptyText = (TextView) emptyLayout.findViewById(R.id.text_empty);
        emptyText.setText(getString(R.string.store_load_empty));
        listView = (PullToRefreshListView) view.findViewById(R.id.list_cocolabo);
        listView.setEmptyView(emptyLayout);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnLastItemVisibleListener(this);
        // Pull gestures are disabled; more data arrives only through the last-item callback.
        listView.setMode(Mode.DISABLED);

        footerView = inflater.inflate(R.layout.list_cocopub_footer, null);

        sortGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
        // The "like" type hides the sort controls, so it is always loaded with its initial sort.
        if("like".equals(type)){
            sortGroup.setVisibility(View.GONE);
        }
        sortGroup.setClickable(false);
        rankRadio = (RadioButton) view.findViewById(R.id.btn_rank);
        newRadio = (RadioButton) view.findViewById(R.id.btn_new);
        // Any sort other than "new", including null, checks the rank button. The listener is
        // attached only afterwards, so this initial check does not send a request.
        if ("new".equals(sort)) {
            newRadio.setChecked(true);
        } else {
            rankRadio.setChecked(true);
        }
        sortGroup.setOnCheckedChangeListener(this);
        bottomBar = view.findViewById(R.id.layout_bottom);
        bottomBar.setVisibility(View.GONE);

        // The adapter exists only after a first successful load; it is reattached to the new list
        // view, and the footer is added only if more items remain.
        if (adapter != null) {

            contentLayout.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Example: with totalCount 40 and 40 items held, there is no footer; with 20 held it
            // is added so the next page can load.
            if (items.size() >= totalCount) {
                listView.getRefreshableView().removeFooterView(footerView);
            } else {
                listView.getRefreshableView().addFooterView(footerView);
            }

            setSelectedPosition(selectedPosition);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
            AppPrefs.trackPageView("pv_store_top");
        }

        // Only the first time the tab becomes visible, while no adapter exists yet, is page 1
        // requested. The items list created here is the one the adapter is later built on.
        if (isVisibleToUser && adapter == null) {
            page = 1;
            items = new ArrayList<Kisekae>();

            new ItemListTask(getActivity(), this, "Store/Search", true, type, sort, page).excute();

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Kept because the banner view is destroyed with the view but the fragment and its fields
        // survive.
        selectedKisekae = (Kisekae) bannerImage.getTag();
    }

    /**
     * 表示に関する処理を行います。
     */
    @Override
    public void postSuccessExecute(String json, String url) {

        if (!isAdded())
            return;

        if (url.contains("Store/Search")) {
            final Gson gson = new Gson();
            if (TextUtils.isEmpty(JsonUtil.getResult(json))) {
                // 正しく読み込まれなかった時
                Logger.logError("return");
            } else {
                try {
                    final KisekaeList kisekaeList = gson.fromJson(JsonUtil.getResult(json), KisekaeList.class);
                    // The adapter is created once, on the first successful response, around the
                    // same items list; the footer is added at the same time.
                    if (adapter == null) {
                        adapter = new KisekaeGridAdapter(getActivity(), items, sort);
                        listView.setAdapter(adapter);
                        listView.getRefreshableView().addFooterView(footerView);
                    }

                    // Animates the content into view only the first time; later responses leave it
                    // as it is.
                    if (contentLayout.getVisibility() != View.VISIBLE) {
                        setInAnimation(contentLayout);
                        contentLayout.setVisibility(View.VISIBLE);
                    }

                    if (kisekaeList == null) {
                        Logger.logError("kisekaeList == null");

                        // 最初のページならemptyTextを表示
                        if (page == 1) {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    } else if (kisekaeList.list.size() == 0 && page <= 1) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {

                        emptyText.setVisibility(View.GONE);

                        // 最初のページならadapterのデータをクリア
                        if (page == 1) {
                            items.clear();
                            adapter.clear();
                        }

                        totalCount = kisekaeList.count;

                        items.addAll(kisekaeList.list);

                        Logger.logError("-----mPAge:" + page);

                        // items is non-empty here, because an empty first page took the branch
                        // above. The banner is set to the first item, then the restored selection
                        // is reapplied if it still fits.
                        if (page == 1) {
                            Kisekae kItem = items.get(0);
                            if (bannerImage.getTag() == null || ((Kisekae) bannerImage.getTag()).id != kItem.id) {
                                bannerImage.setTag(kItem);
                                BitmapUtil.loadImage(getActivity(), R.drawable.bnr_coppa2, kItem.imageHome.thumbnail, bannerImage);
                            }
                            bannerButton.setEnabled(true);

                            RadioButton firstTab = (RadioButton) typeGroup.getChildAt(0);
                            firstTab.setChecked(true);

                            for (int i = 0; i < items.size(); i++) {
                                items.get(i).selectedFlg = 0;
                            }
                            items.get(0).selectedFlg = 1;

                            // Example: a selectedPosition of 5 with only 3 items loaded falls back
                            // to item 0; with 10 items loaded, item 5 is shown.
                            if(selectedPosition == -1 || selectedPosition >= items.size()){
                                showKisekae(items.get(0), 0);
                                setSelectedPosition(0);
                            }else{
                                showKisekae(items.get(selectedPosition), selectedPosition);
                                setSelectedPosition(selectedPosition);
                            }
                        }
                        adapter.notifyDataSetChanged();

                        // page now names the next page for onLastItemVisible or a reload.
                        page++;

                        // 最後まで読み込んだかどうか
                        if (items.size() >= totalCount) {

                            listView.getRefreshableView().removeFooterView(footerView);
                        }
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
    public void onLastItemVisible() {
        // Example: page is 3, so the request goes out and lastRequestedPage becomes 3. Further
        // callbacks do nothing until a successful response moves page to 4.
        if (items.size() < totalCount && lastRequestedPage != page) {
            lastRequestedPage = page;
            new ItemListTask(getActivity(), this, "Store/Search", false, type, sort, page).excute();
        }
    }

    @Override
    public void onReloadBtnClick(String url) {

        // Repeats the request for the current page, the one that had not yet loaded.
        if (url.contains("Store/Search")) {
            new ItemListTask(getActivity(), this, "Store/Search", true, type, sort, page).excute();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        Logger.logError("onItemClick position:" + position);
        try {
            Kisekae kisekae = null;
            kisekae = adapter.getItem(position);
            // The first tap on an item only selects it into the banner; a second tap on the
            // already-selected item opens its detail screen when one of these view ids was
            // clicked.
            if (bannerImage.getTag() != null && ((Kisekae) bannerImage.getTag()).id == kisekae.id) {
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
            } else {
                showKisekae(kisekae, position);
                setSelectedPosition(position);
            }
        } catch (final Exception e) {
            Logger.logWarning(e);
        }
    }

    /**
     * Acts only when kItem differs by id from the item in the banner tag, so repeated calls for
     * the same item cost nothing. position must be a valid index into items, since its selectedFlg
     * is set.
     */
    private void showKisekae(Kisekae kItem, int position){
        if (bannerImage.getTag() == null || ((Kisekae) bannerImage.getTag()).id != kItem.id) {
            bannerImage.setTag(kItem);
            BitmapUtil.loadImage(getActivity(), R.drawable.bnr_coppa2, kItem.imageHome.thumbnail, bannerImage);
            bannerButton.setEnabled(true);

            RadioButton firstTab = (RadioButton) typeGroup.getChildAt(0);
            firstTab.setChecked(true);

            // Exactly one item is left with selectedFlg 1, which the adapter uses to draw the
            // highlight.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).selectedFlg = 0;
            }
            items.get(position).selectedFlg = 1;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int btnId) {
        // Sort changes before the first load are ignored; the initial request already uses the
        // checked sort.
        if (adapter != null) {

            switch (btnId) {
                case R.id.btn_rank:
                    sort = "rank";
                    break;

                case R.id.btn_new:
                    sort = "new";
                    break;

                default:
                    break;
            }

            // Paging restarts from page 1. The old items stay on screen until the page-1 response
            // clears them.
            lastRequestedPage = 1;

            page = 1;
            adapter.setSortType(sort);
            // The remove-then-add leaves exactly one footer whether or not it was attached,
            // because it may have been removed after a full load.
            try {
                listView.getRefreshableView().removeFooterView(footerView);
                listView.getRefreshableView().addFooterView(footerView);
            } catch (Exception e) {
                listView.getRefreshableView().addFooterView(footerView);
            }

            new ItemListTask(getActivity(), this, "Store/Search", true, type, sort, page).excute();
        }
    }

    @Override
    public void onClick(final View view) {
        // Both the banner image and its button open the detail of the item in the banner tag;
        // nothing happens before an item is set.
        if (view == bannerImage || view == bannerButton) {
            if (bannerImage.getTag() != null) {
                nextFragment(KisekaeDetailFragment.newInstance("kisekae", ((Kisekae) bannerImage.getTag()).id, UserPrefs.getUserId()));
            }
            return;
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            Logger.logError(listView.getRefreshableView().getChildAt(0).getTop());
            Logger.logError(listView.getRefreshableView().getChildAt(1).getTop());
            // Subtracting one turns the inner list's first visible position into the index used
            // for items, so at the very top it is -1.
            final int firstVisible = listView.getRefreshableView().getFirstVisiblePosition() - 1;
            final int firstItemY = listView.getRefreshableView().getChildAt(0).getTop();
            final int secondItemY = listView.getRefreshableView().getChildAt(1).getTop();

            // When scrolled fully to the top, the first item is selected without any snapping.
            if(firstVisible == -1 && firstItemY == 0){
                showKisekae(items.get(0), 0);
                setSelectedPosition(0);
            }else if(firstItemY != 0 && secondItemY != 0){
                // toY is the distance between the tops of the first two rows, that is, one row's
                // height.
                final int toY = secondItemY - firstItemY;
                Animation fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_up);
                bottomBar.startAnimation(fadeInAnim);
                int tmpVisible = firstVisible;
                // snap to the next item once the first one is scrolled more than halfway out
                if(firstItemY < (toY/2) * -1){
                    tmpVisible ++;
                }
                if(tmpVisible < 0){
                    tmpVisible = 0;
                }
                // Snaps and reselects only when the target differs from the banner item, so an
                // idle state on the current item leaves things unchanged.
                if (bannerImage.getTag() == null || ((Kisekae) bannerImage.getTag()).id != items.get(tmpVisible).id) {
                    listView.getRefreshableView().post(new Runnable() {
                        public void run() {
                            ((MultiButtonListView) listView.getRefreshableView()).smoothScrollBy(Math.abs(firstItemY) < (toY/2) ? firstItemY : secondItemY, 700);
                        }
                    });

                    showKisekae(items.get(tmpVisible), tmpVisible);
                    setSelectedPosition(tmpVisible);
                }
            }
        } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            // During a fling the bottom bar fades out and stays faded (fill-after) until the idle
            // branch plays the fade-in.
            Animation fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_down);
            fadeInAnim.setFillAfter(true);
            bottomBar.startAnimation(fadeInAnim);
        }
    }

    /**
     * Only records the index; postSuccessExecute reads it to restore the selection after a reload.
     */
    private void setSelectedPosition(int index){
        selectedPosition = index;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // "character" shows the up button only when the back stack has entries; "talent" reuses
        // the character title; any other type leaves the action bar unchanged.
        if ("character".equals(type)) {
            setUpActionBar(getString(R.string.page_title_character), getFragmentManager().getBackStackEntryCount() > 0);
        } else if ("talent".equals(type)) {
            setUpActionBar(getString(R.string.page_title_character), true);
        } else if("like".equals(type)){
            setUpActionBar(getString(R.string.title_like_status), true);
        }
    }
}
