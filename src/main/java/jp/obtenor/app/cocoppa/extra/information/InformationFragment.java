/*
 * Shows one of two paged lists, chosen by the "type" argument: news items or Cocomaga items. Each
 * kind has its own list, adapter, total count and page counters, but both share one list view and
 * one loading footer. For a logged-in user with no list yet, onCreateView first posts the stored
 * read ids as "Content/Read" and follows any returned url to replace them; setContent runs only
 * after that. setContent starts the first page fetch or reattaches a kept adapter, and
 * postSuccessExecute appends each page and drops the footer once the server's total is reached.
 * Scrolling to the end requests the next page, a click records the item as read and opens its
 * link, and the menu item marks every loaded item read.
 */
package jp.obtenor.app.cocoppa.extra.information;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.FeedStore;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.extra.list.CocomagaAdapter;
import jp.obtenor.app.cocoppa.extra.list.CocomagaTask;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.Cocomaga;
import jp.obtenor.app.cocoppa.network.gsonmodel.CocomagaList;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentRead;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentReadIds;
import jp.obtenor.app.cocoppa.network.gsonmodel.Information;
import jp.obtenor.app.cocoppa.network.request.ContentReadIdsTask;
import jp.obtenor.app.cocoppa.network.request.StringListTask;
import jp.obtenor.app.cocoppa.network.request.StringTask;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.webview.WebViewFragment;
import jp.obtenor.app.cocoppa.widget.LoadingDialog;

public class InformationFragment extends BaseNavigationFragment implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,
        BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback{
    public static final String KEY_CLICK_TYPE="key_click_type";
    private View mView;
    private PullToRefreshListView mListView;
    private InformationAdapter mAdapter;
    private List<Information> mList;
    private LoadingDialog mDialog;
    private View mFooterView;
    /**
     * Page number last requested. onLastItemVisible fetches only while this differs from mPage, so
     * at most one request per page is in flight. Example: page 1 loads and mPage becomes 2; a
     * scroll sets this to 2 and fetches page 2; further scrolls do nothing until the reply raises
     * mPage to 3.
     */
    private int mLastPage;
    private int mPage;
    /**
     * Total item count from the last reply; the list is complete once mList.size() reaches it. It
     * starts at 0 until the first page arrives.
     */
    private int mCount=0;
    private Drawable mIconN;
    /**
     * Page size sent with every page request.
     */
    private static final int LIMIT=30;

    /**
     * Request type that picks which list is shown. It stays null without arguments and then falls
     * back to "Content/Cocomaga" in onCreateView.
     */
    private String mType;

    /**
     * Cocomaga counterparts of the news fields above, with the same paging rules.
     */
    private CocomagaAdapter mCocomagaAdapter;
    private List<Cocomaga> mCocomagaList;
    private int mCocomagaCount =0;
    private int mCocomagaLastPage;
    private int mCocomagaPage;

    /**
     * Builds the news list fragment and records its page view at creation time rather than when it
     * is shown.
     */
    public static final InformationFragment initInfoList(){
        Bundle bundle=new Bundle();
        bundle.putString("type", "Content/Information");
        InformationFragment f=new InformationFragment();
        f.setArguments(bundle);
        AppPrefs.trackPageView("pv_other_news");
        return f;
    }

    /**
     * Builds the Cocomaga list fragment and records its page view at creation time.
     */
    public static final InformationFragment initCocoMagaList(){
        Bundle bundle=new Bundle();
        bundle.putString("type", "Content/Cocomaga");
        InformationFragment f=new InformationFragment();
        f.setArguments(bundle);
        AppPrefs.trackPageView("pv_cocomaga_list");
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers request types in the noDialogApis and singleDialogApis sets inherited from
        // BaseNavigationFragment.
        noDialogApis.add("Content/Information/AllRead");
        noDialogApis.add("Content/Cocomaga/AllRead");

        singleDialogApis.add("Content/Read");
        singleDialogApis.add("url");

        Bundle bundle=getArguments();
        if(bundle!=null){
            mType=bundle.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView=inflater.inflate(R.layout.fragment_information, container, false);
        // The field outlives the view, so the drawable is loaded and given its bounds only on the
        // first view creation.
        if(mIconN==null){
            mIconN=getResources().getDrawable(R.drawable.cocomaga);
            mIconN.setBounds(0,0, mIconN.getIntrinsicWidth(), mIconN.getIntrinsicHeight());
        }

        inflater.inflate(R.layout.japan_only, null);
        mFooterView=inflater.inflate(R.layout.loading_view, null);
        mListView=(PullToRefreshListView)mView.findViewById(R.id.list);
        // The list stays hidden until data arrives; setContent or postSuccessExecute makes it
        // visible.
        mListView.setVisibility(View.INVISIBLE);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnItemClickListener(this);
        mListView.setOnLastItemVisibleListener(this);

        if(TextUtils.isEmpty(mType)){
            mType="Content/Cocomaga";
        }
        if(mType.equals("Content/Information")){
            setUpActionBar(getString(R.string.title_news), true);
        }else if(mType.equals("Content/Cocomaga")){
            setUpActionBar(getString(R.string.title_cocomaga), true);
        }

        mDialog=new LoadingDialog(getActivity());
        // Lists kept from an earlier view mean content can be shown at once, so the dialog appears
        // only when nothing has been loaded yet.
        if(mList==null && mCocomagaList==null){
            mDialog.show();
        }

        // Read ids are synced with the server only before the first load; setContent then runs
        // from the "Content/Read" or "url" reply instead of here.
        if(UserPrefs.isLoggedIn() && mList==null && mCocomagaList==null){
            new StringListTask(getActivity(), false, "Content/Read", FeedStore.getCocomagaNewsIds(), this).excute();
        }else{
            setContent();
        }
        return mView;
    }

    /**
     * Either starts loading page 1 for the current type or reattaches the list kept from an
     * earlier view. The first page's adapter is attached only when its reply arrives.
     */
    private void setContent(){
        Logger.logError("setContnt");
        if(mType.equals("Content/Information")){
            // The footer is removed before it is added again, so a recreated view does not hold it
            // twice. A failed removal is ignored.
            try{
                mListView.getRefreshableView().removeFooterView(mFooterView);
            }catch(Exception e){
            }
            mListView.getRefreshableView().addFooterView(mFooterView);
            // On first use, the list, adapter and both page counters are set to page 1, and page 1
            // is requested with LIMIT items.
            if(mList==null){
                mList=new ArrayList<Information>();
                mAdapter=new InformationAdapter(MyApplication.getContext(), mList);
                mLastPage=1;
                mPage=1;
                new InformationTask(getActivity(), this,false, "Content/Information", 1, LIMIT).excute();
            }else{
                // On reuse, the footer is dropped if every item is already loaded. For example,
                // with a count of 45 and 45 items held, there is nothing left to page in.
                if(mCount<=mList.size()){
                    try{
                        mListView.getRefreshableView().removeFooterView(mFooterView);
                    }catch(Exception e){
                    }
                }
                mListView.setVisibility(View.VISIBLE);
                mListView.setAdapter(mAdapter);
            }
        }else if(mType.equals("Content/Cocomaga")){
            try{
                mListView.getRefreshableView().removeFooterView(mFooterView);
            }catch(Exception e){
            }
            mListView.getRefreshableView().addFooterView(mFooterView);
            // Same first-use path as news, using the Cocomaga list, adapter and counters.
            if(mCocomagaList==null){
                mCocomagaList=new ArrayList<Cocomaga>();
                mCocomagaAdapter=new CocomagaAdapter(MyApplication.getContext(), mCocomagaList);
                mCocomagaLastPage=1;
                mCocomagaPage=1;
                new CocomagaTask(getActivity(), this,false, "Content/Cocomaga", 1, LIMIT).excute();
            }else{
                if(mCocomagaCount <=mCocomagaList.size()){
                    try{
                        mListView.getRefreshableView().removeFooterView(mFooterView);
                    }catch(Exception e){
                    }
                }
                mListView.setVisibility(View.VISIBLE);
                mListView.setAdapter(mCocomagaAdapter);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only the single "all read" item, with id 1, in the menu.
        menu.clear();
        menu.add(0, 1, 0, getString(R.string.word_allread)).setEnabled(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Id 1 is the "all read" item added in onCreateOptionsMenu.
        case 1:
            String type;
            if(mType.equals("Content/Information")){
                type="news";
                // Each loaded item is stored as read under the key "type,id,segmendIds", the same
                // form doItemClick uses. Pages not yet fetched are not marked.
                for(Information info: mList){
                    FeedStore.addCocomagaNewsId(new StringBuilder().append(info.type).append(",").append(info.id).append(",").append(info.segmendIds).toString());
                }
                mAdapter.notifyDataSetChanged();
            }else{
                type="cocomaga";
                for(Cocomaga cocomaga: mCocomagaList){
                    FeedStore.addCocomagaNewsId(new StringBuilder().append(cocomaga.type).append(",").append(cocomaga.id).append(",").append(cocomaga.segmendIds).toString());
                }
                mCocomagaAdapter.notifyDataSetChanged();
            }
            // A logged-in user sends all stored read ids to "Content/Read_all" with the list kind.
            // Otherwise the server's read ids for that kind are fetched and merged when the
            // "Content/ReadIds" reply arrives.
            if(UserPrefs.isLoggedIn()){
                new StringListTask(getActivity(), false, "Content/Read_all", FeedStore.getCocomagaNewsIds(), type, this).excute();
            }else{
                new ContentReadIdsTask(getActivity(), false, "Content/ReadIds", type, this).excute();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void postSuccessExecute(String json, String type) {
        Logger.logError(json);
        // The reply can arrive after the fragment is detached, when getActivity and the views can
        // no longer be used, so it is dropped then.
        if(isAdded()){
            // contains, not equals, so "Content/Information/AllRead" replies also take this
            // branch.
            if(type.contains("Content/Information")){
                try{
                    if(mDialog!=null && mDialog.isShowing()){
                        mDialog.dismiss();
                    }
                }catch(Exception e){
                    Logger.logWarning(e);
                }
                // A null parse leaves the list unchanged; the dialog is already dismissed by then.
                InformationList infoList=new Gson().fromJson(JsonUtil.getResult(json), InformationList.class);
                if(infoList!=null){
                    mListView.setVisibility(View.VISIBLE);
                    // A page-1 reply, including a reload of page 1, replaces the whole list. This
                    // is also where a fresh adapter is first attached to the view.
                    if(mPage==1){
                        mList.clear();
                        mAdapter.clear();
                        mListView.setAdapter(mAdapter);
                    }
                    // The total is overwritten on every page. Example: with a count of 45 and
                    // LIMIT 30, page 1 leaves 30 items and keeps the footer, and page 2 brings the
                    // list to 45 and removes it.
                    mCount=infoList.count;
                    mList.addAll(infoList.list);
                    mAdapter.notifyDataSetChanged();
                    if(type.equals("Content/Information/AllRead")){
                        mPage++;
                    }else{
                        mPage++;
                    }

                    if(mCount<=mList.size()){
                        try{
                            mListView.getRefreshableView().removeFooterView(mFooterView);
                        }catch(Exception e){ }
                    }
                }
            }else if(type.equals("Content/Cocomaga")){
                try{
                    mDialog.dismiss();
                }catch(Exception e){
                    Logger.logWarning(e);
                }
                // Same page handling as news, applied to the Cocomaga list and counters.
                CocomagaList infoList=new Gson().fromJson(JsonUtil.getResult(json), CocomagaList.class);
                if(infoList!=null){
                    mListView.setVisibility(View.VISIBLE);
                    if(mCocomagaPage==1){
                        mCocomagaList.clear();
                        mCocomagaAdapter.clear();
                        mListView.setAdapter(mCocomagaAdapter);
                    }
                    mCocomagaCount =infoList.count;
                    mCocomagaList.addAll(infoList.list);
                    mCocomagaAdapter.notifyDataSetChanged();
                    if(type.equals("Content/Cocomaga/AllRead")){
                        mCocomagaPage++;
                    }else{
                        mCocomagaPage++;
                    }

                    if(mCocomagaCount <=mCocomagaList.size()){
                        try{
                            mListView.getRefreshableView().removeFooterView(mFooterView);
                        }catch(Exception e){
                            Logger.logWarning(e);
                        }
                    }
                }
            } else if(type.equals("Content/Read")){
                Logger.logError(json);
                ContentRead data=new Gson().fromJson(JsonUtil.getResult(json), ContentRead.class);
                // The read-id content is fetched from the returned url. With no url, the list is
                // built from the local read ids.
                if(data!=null && !TextUtils.isEmpty(data.url)){
                    new StringTask(getActivity(), false, "url", data.url, this).excute();
                }else{
                    setContent();
                }
            } else if(type.equals("url")){
                Logger.logError(json);
                FeedStore.replaceCocomagaNewsIds(json);
                setContent();
            } else if(type.equals("Content/ReadIds")){
                ContentReadIds data=new Gson().fromJson(JsonUtil.getResult(json), ContentReadIds.class);
                FeedStore.mergeCocomagaNewsIds(data.readIds);
            }
        }
    }

    @Override
    public void postFailedExcute(String result, String type, int statusCode) {
        if(isAdded()){
            try{
                mDialog.dismiss();
            }catch(Exception e){
                Logger.logWarning(e);
            }
            super.postFailedExcute(result, type, statusCode);
        }
    }

    /**
     * Records the item as read, then opens either its sub url or its main url. Example: a sub url
     * the device can open goes straight to ACTION_VIEW. An http sub url with subClickType "app"
     * opens in a WebViewFragment. Any other sub url falls back to clickUrl and clickType.
     */
    private void doItemClick(String type, final long id, final String clickUrl, final String clickType,
                                final String subClickUrl, final String subClickType, final long segmendIds){
        // 既読として記録する
        FeedStore.addCocomagaNewsId(new StringBuilder().append(type).append(",").append(id).append(",").append(segmendIds).toString());
        if(!StringUtil.isBlank(subClickUrl)){
            // AppUtils.canOpenUrl decides whether the device can handle the sub url directly.
            if (AppUtils.canOpenUrl(this.getActivity(), subClickUrl)) {
                //サブURL:アプリあり
                Uri uri = Uri.parse(subClickUrl);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }else if (subClickUrl.contains("http://") || subClickUrl.contains("https://")) {
                //URLコード入ってない場合
                if("app".equals(subClickType)){
                    nextFragment(WebViewFragment.newInstance(subClickUrl, "news"));
                }else{
                    Uri uri = Uri.parse(subClickUrl);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                }
            }else{
                //サブURL:アプリなし
                if("app".equals(clickType)){
                    nextFragment(WebViewFragment.newInstance(clickUrl, "news"));
                }else{
                    Uri uri=Uri.parse(clickUrl);
                    Intent intent=new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        }else{
            // With no sub url, "app" opens clickUrl in a WebViewFragment, which is titled "news"
            // for news and uses the Cocomaga title and tag otherwise. Any other click type hands
            // clickUrl to ACTION_VIEW.
            if("app".equals(clickType)){
                if(mType.equals("Content/Information")){
                    nextFragment(WebViewFragment.newInstance(clickUrl, "news"));
                }else if(mType.equals("Content/Cocomaga")){
                    nextFragment(WebViewFragment.newInstance(clickUrl, getString(R.string.title_cocomaga)),false ,false, "tag_webview_fragment");
                }
            }else{
                Uri uri=Uri.parse(clickUrl);
                Intent intent=new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{
            if(mType.equals("Content/Information")){
                Information info = mAdapter.getItem(position);
                doItemClick(info.type, info.id, info.clickUrl, info.clickType,
                        info.subClickUrl, info.subClickType, info.segmendIds);
                // Rows are refreshed after the read ids change.
                mAdapter.notifyDataSetChanged();
            }else if(mType.equals("Content/Cocomaga")){
                Cocomaga cocomaga=mCocomagaAdapter.getItem(position);
                doItemClick(cocomaga.type, cocomaga.id, cocomaga.clickUrl, cocomaga.clickType,
                        cocomaga.subClickUrl, cocomaga.subClickType, cocomaga.segmendIds);
                mCocomagaAdapter.notifyDataSetChanged();
            }
        }catch(Exception e){
            Logger.logWarning(e);
        }
    }

    @Override
    public void onLastItemVisible() {
        Logger.logError("onLastItemVisible:", mType);
        if(mType.equals("Content/Information")){
            if(mLastPage!=mPage){
                if(mCount>mList.size()){
                    mLastPage=mPage;
                    new InformationTask(getActivity(), this, false, "Content/Information", mPage, LIMIT).excute();
                }else{
                    try{
                        mListView.getRefreshableView().removeFooterView(mFooterView);
                    }catch(Exception e){ }
                }
            }
        }else if(mType.equals("Content/Cocomaga")){
            Logger.logError(mCocomagaLastPage, mCocomagaPage);
            if(mCocomagaLastPage!=mCocomagaPage){
                Logger.logError(mCocomagaCount, mCocomagaList.size());
                if(mCocomagaCount >mCocomagaList.size()){
                    mCocomagaLastPage=mCocomagaPage;
                    new CocomagaTask(getActivity(), this, false, "Content/Cocomaga", mCocomagaPage, LIMIT).excute();
                }else{
                    try{
                        mListView.getRefreshableView().removeFooterView(mFooterView);
                    }catch(Exception e){}
                }
            }
        }
    }

    @Override
    public void onReloadBtnClick(String type) {
        if(type.contains("Content/Information")){
            new InformationTask(getActivity(), this, true, "Content/Information", mPage, LIMIT).excute();
        }else if(type.equals("Content/Cocomaga")){
            new CocomagaTask(getActivity(), this, true, "Content/Cocomaga", mCocomagaPage, LIMIT).excute();
        }
    }

    /**
     * Returns the resolved type; it is null before onCreateView only when the arguments carry
     * none.
     */
    public String getType(){
        return mType;
    }

}
