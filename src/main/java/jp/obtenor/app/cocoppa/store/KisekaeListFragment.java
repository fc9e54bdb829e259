/*
 * Shows a paged, sortable list of kisekae items from the "Store/Search" API, with a rotating
 * banner of specials in the list header. onCreateView builds the header, the sort radio buttons
 * and a loading footer, then either reattaches the kept adapter and data or starts the first page
 * request. Responses arrive in postSuccessExecute, which appends items, advances page and shows or
 * hides the banner and the footer. Reaching the list end and changing the sort both request the
 * current page, and the fields items, totalCount, page and specialList carry state between these
 * calls. BannerHandler advances the banner every five seconds while resumed, and a
 * "Store/Purchase" response opens the purchase complete screen.
 */
package jp.obtenor.app.cocoppa.store;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.MainTopActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.ReloadListener;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.Kisekae;
import jp.obtenor.app.cocoppa.network.gsonmodel.KisekaeList;
import jp.obtenor.app.cocoppa.network.gsonmodel.Special;
import jp.obtenor.app.cocoppa.store.task.ItemListTask;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.customviews.BasePagerAdapter;
import jp.obtenor.app.customviews.LoopViewPager;
import jp.obtenor.app.customviews.ScaleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * キセカエ一覧画面
 */
public class KisekaeListFragment extends StoreBaseFragment implements
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
        PullToRefreshBase.OnLastItemVisibleListener, ReloadListener, ApiCallback {
    private View rootView;
    private PullToRefreshListView listView;
    private TextView emptyView;
    private RadioGroup sortGroup;
    private RadioButton rankButton;
    private RadioButton newButton;
    private View loadingFooter;
    private LoopViewPager bannerPager;
    /**
     * Kept across view recreation; a non-null adapter in onCreateView means data was already
     * loaded and no new first request is sent.
     */
    private KisekaeListAdapter adapter;
    // 取得した全件数
    private int totalCount;
    // 取得済みアイテムリスト
    private List<Kisekae> items;

    // 最後にリクエストしたページ
    private int lastRequestedPage;

    // タブの種類
    private String type;

    // ソート順
    private String sort;

    // スペシャル情報
    private List<Special> specialList;

    // 次に読み込むページ
    private int page = 1;

    // フラグメントが表示中か
    private boolean resumed = true;

    /**
     * Created in onCreateView when null and cleared in onDestroyView, which is why
     * postSuccessExecute checks it for null before posting.
     */
    private BannerHandler bannerHandler;

    /**
     * Stores type and sort in the arguments under "key_type" and "key_sort", which onCreate reads
     * back.
     */
    public static KisekaeListFragment newInstance(String type, String sort) {
        Bundle bundle = new Bundle();
        bundle.putString("key_type", type);
        bundle.putString("key_sort", sort);

        KisekaeListFragment f = new KisekaeListFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, type and sort stay null, so every type comparison below is false and
        // the rank button is checked.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("key_type");
            sort = bundle.getString("key_sort");
        }
        super.onCreate(savedInstanceState);

    	// キセカエアップデートの日時保存
        if (MyApplication.getBadge() != null) {
            AppPrefs.setKisekaeTime(MyApplication.getBadge().kisekaeTime);
            if (getActivity() instanceof MainTopActivity) {
            	((MainTopActivity) getActivity()).fetchSettingTop();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Only "character", "talent" and "like" set the action bar; "character" passes whether the
    	// back stack has entries instead of a fixed true.
    	if ("character".equals(type)) {
            setUpActionBar(getString(R.string.kisekae_list_fragment), getFragmentManager().getBackStackEntryCount() > 0);
    	} else if ("talent".equals(type)) {
            setUpActionBar(getString(R.string.kisekae_list_fragment), true);
    	} else if ("like".equals(type)) {
            setUpActionBar(getString(R.string.kisekae_list_fragment_2), true);
    	}
        rootView = inflater.inflate(R.layout.kisekae_list_fragment_root_view, container, false);

        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.kisekae_list_fragment_header, null);
        LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.kisekae_list_fragment_footer, null);
        emptyView = (TextView) header.findViewById(R.id.text1);
        emptyView.setText(getString(R.string.item_select_folder_fragment_4));

        listView = (PullToRefreshListView) rootView
                .findViewById(R.id.listView1);
        listView.setOnItemClickListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);


        loadingFooter = inflater.inflate(R.layout.item_select_folder_fragment_footer_progress, null);

        bannerPager = (LoopViewPager) header
                .findViewById(R.id.bannerPager);

        // The banner height keeps a 610:124 ratio to the screen width, for example 1080 px wide
        // gives 1080 * 124 / 610 = 219 px after integer division.
        int screenWidth = MyApplication.getScreenWidth(getActivity());
        int screenHeight = screenWidth * 124 / 610;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, screenHeight);
        bannerPager.setLayoutParams(lp);
        if (bannerHandler == null) {
        	bannerHandler = new BannerHandler();
        }

        sortGroup = (RadioGroup) header.findViewById(R.id.sortGroup);
        if ("like".equals(type)) {
        	sortGroup.setVisibility(View.GONE);
        }
        rankButton = (RadioButton) header.findViewById(R.id.rankButton);
        newButton = (RadioButton) header.findViewById(R.id.newButton);

        // Any sort other than "new", including null, checks the rank button.
        if ("new".equals(sort)) {
        	newButton.setChecked(true);
        } else {
        	rankButton.setChecked(true);
        }

        // Registered after the initial check, so setting the starting button does not fire
        // onCheckedChanged and start a second request.
        sortGroup.setOnCheckedChangeListener(this);

        // Header and footer are added before setAdapter in both branches below.
        listView.getRefreshableView().addHeaderView(header);
        listView.getRefreshableView().addFooterView(footer);

        // Recreated view: the kept items, totalCount and specialList are shown again, and the
        // loading footer is attached only while fewer items than totalCount are loaded.
        if (adapter != null) {
        	adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            if (items.size() >= totalCount) {
            	listView.getRefreshableView().removeFooterView(loadingFooter);
            } else {
            	listView.getRefreshableView().addFooterView(loadingFooter);
            }
            // バナー表示
            if (bannerPager != null && specialList != null && specialList.size() > 0) {
            	if (!"like".equals(type)) {
            		bannerPager.setVisibility(View.VISIBLE);
                    bannerPager.setAdapter(new BannerAdapter(specialList));
                    if (specialList.size() == 1) {
                    	bannerPager.setEnableSwipe(false);
                    } else {
                        bannerPager.setEnableSwipe(true);
                    }

                    // Schedules the first banner advance five seconds later; BannerHandler then
                    // reposts itself.
                    Message msg = new Message();
                    bannerHandler.sendMessageDelayed(msg, 5000);
            	} else {
            		bannerPager.setVisibility(View.GONE);
            	}
            } else if (specialList != null && specialList.size() == 0) {
            	bannerPager.setVisibility(View.GONE);
            }
        } else {
        	// First creation: the banner stays hidden until a response with specials arrives, and
        	// page 1 is requested with the list empty and the loading footer shown.
        	bannerPager.setVisibility(View.GONE);

            items = new ArrayList<>();
            adapter = new KisekaeListAdapter(getActivity(), items, sort);
            listView.setAdapter(adapter);

            listView.getRefreshableView().addFooterView(loadingFooter);

            new ItemListTask(getActivity(), this, "Store/Search", true, type, sort, page).excute();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // BannerHandler only advances while resumed is true; a message handled while paused is not
        // reposted, so rotation starts again only when another message is posted.
        resumed = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }


    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Messages built with new Message() have what 0, so this cancels the pending banner
    	// advance before the handler is dropped.
    	if (bannerHandler != null) {
    		bannerHandler.removeMessages(0);
    		bannerHandler = null;
    	}
    }

    @Override
    public void postSuccessExecute(String json, String tag) {
    	// Responses arriving after the fragment is detached are ignored, and tags are matched with
    	// contains.
    	if (isAdded()) {
            if (tag.contains("Store/Search")) {
                Gson gson = new Gson();

                // An empty result is only logged; page is not advanced, so the next request asks
                // for the same page.
                if (TextUtils.isEmpty(JsonUtil.getResult(json))) {
                    Logger.logError("return");
                } else {
                    try {
                        KisekaeList kisekaeList = gson.fromJson(JsonUtil.getResult(json), KisekaeList.class);

                        // A null parse shows the empty text only for the first page and returns
                        // without advancing page.
                        if (kisekaeList == null) {
                            Logger.logError("kisekaeList == null");
                            if (page == 1) {
                            	emptyView.setVisibility(View.VISIBLE);
                            }
                            return;
                        } else {
                            // The empty text appears only when the first page has no entries; any
                            // other response hides it.
                            if (kisekaeList.list.size() == 0 && page <= 1) {
                            	emptyView.setVisibility(View.VISIBLE);
                            } else {
                            	emptyView.setVisibility(View.GONE);
                            }

                            // A page 1 response replaces the list, which is how a sort change or
                            // reload at page 1 drops old items.
                            if (page == 1) {
                            	items.clear();
                                adapter.clear();
                            }
                            // Example: count 45 with 20 items in the first response leaves 20 <
                            // 45, so the footer stays and page becomes 2 for the next scroll
                            // request.
                            totalCount = kisekaeList.count;
                            items.addAll(kisekaeList.list);
                            adapter.notifyDataSetChanged();
                            page++;

                            // SPECIAL表示
							if (specialList == null) {
	                            specialList = kisekaeList.specialList;
							}

                            Logger.logError("-------mSpecialList.size():" + (specialList == null ? 0 : specialList.size()));
                            Logger.logError("-------kisekaeList.specialList:" + kisekaeList.specialList);
                            if (specialList == null || specialList.size() == 0) {
                            	bannerPager.setVisibility(View.GONE);
                            } else {
                            	if (!"like".equals(type)) {
                            		bannerPager.setVisibility(View.VISIBLE);
                                    bannerPager.setAdapter(new BannerAdapter(specialList));
                                    if (specialList.size() == 1) {
                                    	bannerPager.setEnableSwipe(false);
                                    } else {
                                        bannerPager.setEnableSwipe(true);
                                    }

                                    // Pending advances are removed before scheduling, so at most
                                    // one rotation chain runs after each response.
                                    Message msg = new Message();
                                    if (bannerHandler != null) {
                                        bannerHandler.removeMessages(0);
                                        bannerHandler.sendMessageDelayed(msg, 5000);
                                    }

                            	}
                            }

                            // The footer is removed once all items are loaded; this method never
                            // adds it back.
                            if (items.size() >= totalCount) {
                            	listView.getRefreshableView().removeFooterView(loadingFooter);
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        Logger.logWarning(e);
                    } catch (Exception e) {
                        Logger.logWarning(e);
                    }
                }
            } else if (tag.contains("Store/Purchase")) {
                Logger.logError("------purchase result:" + json);
                long purchasedId = 0;
                int point = 0;
                String shareText = "";
                String shareImageUrl = "";
                String purchasedKisekaeTitle = "";
                try {
                    JSONObject jsonObject = new JSONObject(json).getJSONObject("result");
                    purchasedId = jsonObject.getLong("kisekae_id");
                    point = jsonObject.getInt("amount");
                    shareText = jsonObject.getString("share_message");
                    shareImageUrl = jsonObject.getString("share_image");
                    purchasedKisekaeTitle = jsonObject.getString("title");

                    Logger.logError("------purchased id:" + purchasedId);
                    Logger.logError("------purchased point:" + point);
                    Logger.logError("------purchased shareText:" + shareText);
                    Logger.logError("------purchased shareImageUrl:" + shareImageUrl);
                    Logger.logError("------purchased kisekaeTitle:" + purchasedKisekaeTitle);
                } catch (JSONException e) {
                    Logger.logWarning(e);
                }
                nextFragment(KisekaePurchaseCompleteFragment.newInstance(purchasedId, point, shareText, shareImageUrl, purchasedKisekaeTitle));
            }
    	}
    }

    @Override
    public void onLastItemVisible() {
        // Requests only while items remain and once per page value: with page 2 and
        // lastRequestedPage 0, page 2 is requested and lastRequestedPage becomes 2, so repeated
        // calls skip until the response advances page to 3.
        if (items.size() < totalCount
                && lastRequestedPage != page) {
            lastRequestedPage = page;
            new ItemListTask(getActivity(), this, "Store/Search", false, type, sort, page).excute();
        }
    }

    @Override
    public void onReloadBtnClick(String apiname) {
    	// Repeats the search for the current page with the same true flag as the first load.
    	if (apiname.contains("Store/Search")) {
    		new ItemListTask(getActivity(), this, "Store/Search", true, type, sort, page).excute();
    	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.logError("onItemClick position:" + position);

        try {
            // Only clicks on these view ids open the detail screen for the item; any exception is
            // logged and ignored.
            Kisekae kisekae = adapter.getItem(position);

            switch (view.getId()) {
                case R.id.layout_main:
                case R.id.imageView2:
                case R.id.imageView7:
                case R.id.kisekaeImage:
                    nextFragment(KisekaeDetailFragment.newInstance("kisekae", kisekae.id, UserPrefs.getUserId()));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.logWarning(e);
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id leaves sort unchanged but still reloads.
        switch(checkedId) {
            case R.id.rankButton:
                sort = "rank";
                break;
            case R.id.newButton:
                sort = "new";
                break;
            default:
            	break;
        }
        // Resetting page to 1 makes the next response replace the list, and lastRequestedPage = 1
        // keeps onLastItemVisible from asking for page 1 again while it loads.
        lastRequestedPage = 1;
        page = 1;
        adapter.setSortType(sort);

        try {
        	// Removing then adding leaves the footer attached whether or not it was already there;
        	// if removal throws, it is only added.
        	listView.getRefreshableView().removeFooterView(loadingFooter);
        	listView.getRefreshableView().addFooterView(loadingFooter);
        } catch (Exception e) {
        	listView.getRefreshableView().addFooterView(loadingFooter);
        }

        new ItemListTask(getActivity(), this, "Store/Search", true, type, sort, page).excute();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // バナーを5秒ごとに自動で送る
    class BannerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	// Wraps after the last special: with 3 specials, item 2 goes to 0 and item 1 goes to
        	// 2; the next advance is posted only while resumed.
        	if (resumed) {
	            Logger.logError("page:" + bannerPager.getCurrentItem());
	            if (bannerPager.getCurrentItem() >= specialList.size() - 1) {
	                bannerPager.setCurrentItem(0);
	            } else {
	                bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
	            }

	            Message msgNew = new Message();
	            this.sendMessageDelayed(msgNew, 5000);
        	}
        }
    }

    class BannerAdapter extends BasePagerAdapter {
    	/**
    	 * Holds the same list that was passed in, here the fragment's specialList.
    	 */
    	private List<Special> specials;

        public BannerAdapter(List<Special> specials) {
        	this.specials = specials;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // Each page is inflated with no parent and added to the pager container below.
            LinearLayout mLayout = (LinearLayout) getActivity()
                    .getLayoutInflater().inflate(R.layout.kisekae_list_fragment,
                            null);
            ScaleImageView mImageView = (ScaleImageView) mLayout
                    .findViewById(R.id.imageView);
            // Loads the special's image with a placeholder drawable; a tap passes that special's
            // click fields to clickUrl with an empty last argument.
            mImageView.setOnTouchListener(null);
            if (specials != null) {
                BitmapUtil.loadImage(getActivity(), R.drawable.kisekae_detail_fragment, specials.get(position).image, mImageView);
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Special special = specials.get(position);
                        clickUrl(special.subClickUrl, special.subClickType, special.clickType, special.clickUrl, "");
                    }
                });
            }
            view.addView(mLayout);

            return mLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned as the key object.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return specials == null ? 0 : specials.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated layout itself as the key, so a page matches
            // when the view and the key are the same object.
            return view == (View) object;
        }
    }

}
