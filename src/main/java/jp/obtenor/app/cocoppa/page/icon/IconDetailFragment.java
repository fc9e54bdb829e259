/*
 * Shows one icon's detail page and handles its actions: setting the icon, liking, comments,
 * sharing, editing and reporting. The icon id arrives in the fragment arguments; onActivityCreated
 * starts an IconDetailRequest, postSuccessExecute parses the JSON into the detail field, and
 * showDetail pushes that field into the base-class views. The detail field is shared state:
 * like/unlike callbacks, activity results and comment deletion change it in place and then
 * re-render it through showDetail. The set flow runs from onSetSelected through an optional login
 * dialog, a tie-up app check and an image load, then starts SetIconActivity. Its OK result adds
 * one to the download count and shows a confirmation dialog. Like states cached in MyApplication
 * override the server's values on every render.
 */
package jp.obtenor.app.cocoppa.page.icon;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Map;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.LikeState;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.extra.alert.Alert;
import jp.obtenor.app.cocoppa.extra.share.ShareOptionsFragment;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.list.SearchContent;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.Comment;
import jp.obtenor.app.cocoppa.network.gsonmodel.IconDetail;
import jp.obtenor.app.cocoppa.network.gsonmodel.RequestSearchList;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser2;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.page.BasePageFragment;
import jp.obtenor.app.cocoppa.page.expand.ImageExpansionActivity;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.post.PostIconActivity;
import jp.obtenor.app.cocoppa.post.hotsearch.HsGuidePopUpHelper;
import jp.obtenor.app.cocoppa.shortcut.SetIconActivity;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.CustomToast;
import jp.obtenor.app.cocoppa.widget.DownloadedConfirmDialogFragment;

public class IconDetailFragment extends BasePageFragment implements BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback {

    /**
     * Request code for PostIconActivity (the edit screen): an OK result with null data reloads the
     * detail, and any returned data pops this page off the back stack.
     */
    private static final int REQ_CODE_DEFAULT = 101;
    /**
     * Request code for SetIconActivity; an OK result adds one to the shown download count.
     */
    private static final int REQ_CODE_DOWNLOAD = 912;
    /**
     * Request code for ImageExpansionActivity; its result is checked for a like toggle and for a
     * request to run the set flow.
     */
    private static final int REQ_CODE_SELECT = 88;
    /**
     * The API name given to IconDetailRequest; postSuccessExecute matches it to tell detail
     * responses apart from other callbacks.
     */
    private static final String API_NAME = "Icon/Detail";


    /**
     * Stores the id under "_target_icon_id_", the same key onActivityCreated reads back with a
     * default of -1.
     */
    public static IconDetailFragment openItemPage(long id) {
        Bundle data = new Bundle();
        data.putLong("_target_icon_id_", id);
        IconDetailFragment fragment = new IconDetailFragment();
        fragment.setArguments(data);

        return fragment;
    }


    /**
     * Null until the first detail response is parsed; handlers such as onUserSelected,
     * onTabSelected and onOptionsItemSelected dereference it without a null check.
     */
    private IconDetail detail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu would never be called and the share item could not
        // appear.
        super.setHasOptionsMenu(true);

        // itemKey "icon" is the item type passed to like, dislike, delete, report, share and
        // image-expansion calls.
        itemKey = "icon";
    }

    /**
     * The raw result JSON, kept so onOthersSelected can hand it to PostIconActivity; while it is
     * empty the edit path does nothing.
     */
    private String detailJson;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setUpActionBar(getString(R.string.icon_detail_fragment_5), true);

        Bundle data = getArguments();
        if (data != null) {
            // A missing id yields -1, and then no request is made and nothing is rendered.
            itemNumber = data.getLong("_target_icon_id_", -1);
            if (-1 != itemNumber) {
                // If this instance already holds a detail, it is re-rendered without animation and
                // no new request is sent.
                if (detail == null) {
                    loadDetail(true);
                } else {
                    showDetail(detail, false);
                }
            }
        }
        // Tie-up authors get the forced description applied again after rendering; any exception
        // in this step is swallowed.
        try {
            if (detail != null && "tieup".equals(detail.userStatus)) {
                setAttentionAndHideData(detail.forceDescription);
            }

        } catch (Exception e) {
        }
    }

    private void loadDetail(final Boolean dataChange) {
        // Following the IconDetailRequest parameter order, this asks for 5 recommended icons, 5
        // other icons by the author and 4 home screens using the icon.
        IconDetailRequest iconDetailRequest = new IconDetailRequest(getActivity(), IconDetailFragment.this, API_NAME, itemNumber, 5, 5, 4, dataChange);
        iconDetailRequest.excute();
    }

    @Override
    public void postSuccessExecute(String result, String apiName) {
        Logger.logError(result);
        // The response can arrive after the fragment has been detached, and views must not be
        // touched then.
        if (!isAdded() || result == null || apiName == null) {
            return;
        }

        if (TextUtils.equals(apiName, API_NAME)) {
            // The same extracted result string is both parsed into detail and stored verbatim in
            // detailJson.
            detail = new Gson().fromJson(JsonUtil.getResult(result), IconDetail.class);
            
            detailJson = JsonUtil.getResult(result);
            if (detail != null) {
                // pendingId keeps the server's download count, so a completed set can show that
                // count plus one without reloading.
                pendingId = detail.downloads;
                showDetail(detail, true);
            }

        } else if (TextUtils.equals(apiName, "Like/Create")) {
        }
    }

    /**
     * Renders this.detail, the field, into the page views; it is also called again after every
     * local change to the field.
     */
    private void showDetail(IconDetail detail, boolean anim) {
        // A locally stored entry overrides the server's like state: its isGood is the like flag
        // (0/1) and its goodCount is the like total, as written by putIconLike.
        if (MyApplication.getIconLike(this.detail.iconId) != null) {
            LikeState countstamp = MyApplication.getIconLike(this.detail.iconId);
            this.detail.isGood = countstamp.isGood;
            this.detail.goods = countstamp.goodCount;
        }
        mSetButton.setText(getString(R.string.icon_detail_fragment_set_button));
        setItemName(this.detail.iconName);
        setDownloadCount(this.detail.downloads);
        setLikeInfo(this.detail.goods, this.detail.likedBy);
        setDescription(this.detail.description);
        setUserInfo(this.detail.userName, this.detail.userImageUrl, this.detail.userCountry, this.detail.avatarImage);
        setItemImage(this.detail.iconImageUrl, 1);
        setComments(this.detail.commentCount, this.detail.comments);
        setLikeIcon(this.detail.isGood == 1);
        setTags(this.detail.tag);

        /*  マイページ用属性表示のon/offを設定  */
        if (this.detail.userId == UserPrefs.getUserId()) {
            // The attribute block is shown only when the icon's author id equals the logged-in
            // user's id.
            mLayoutAttributes.setVisibility(View.VISIBLE);
        } else {
            mLayoutAttributes.setVisibility(View.GONE);
        }

        // The lists are cleared first so that repeated renders do not stack duplicate
        // recommendation sections.
        clearRecommendList();

        // The trailing keys 10 and 11 are the same values onTabSelected branches on: 10 lists home
        // screens using the icon and 11 lists the author's icons.
        addRecommendList(getString(R.string.icon_detail_fragment_6), 2,
                this.detail.usedByHome, 10);
        addRecommendList(getString(R.string.icon_detail_fragment_11), 1,
                this.detail.another, 11);
        addRecommendList(getString(R.string.icon_detail_fragment_3), 1,
                this.detail.recommend, 4);



        String attentionText = getString(R.string.icon_detail_fragment_attention_text);
        // The alternate attention text is used only when status is 1 and isOpen is 1.
        if (this.detail.status == 1 && this.detail.isOpen == 1) {
            attentionText = getString(R.string.icon_detail_fragment_attention_text_2);
        }

        setAttentionText(attentionText);
        // The page is secret unless isOpen is non-zero and status is exactly 2; for example,
        // isOpen 1 with status 1 is still secret.
        boolean isSecret = (this.detail.isOpen == 0 || 2 != this.detail.status);
        setSecretMode(isSecret);
        if ("tieup".equals(this.detail.userStatus)) {
            setAttentionAndHideData(this.detail.forceDescription);
        }

        // The like and download listeners are attached here only when isMine is 1.
        if (this.detail.isMine == 1) {
            setLikeListeners();
            setDownloadListener();
        }

        /*  オプションメニューの表示をリセット  */
        setHasOptionsMenu(false);
        // Turning the flag off and on again makes the host rebuild the menu, so
        // onCreateOptionsMenu sees the newly loaded isOpen and status.
        setHasOptionsMenu(true);

        // The scroll view is revealed only once data is rendered; the entry animation runs only
        // for fresh network loads.
        mScrollView.setVisibility(View.VISIBLE);
        if (anim) {
            setInAnimation(mScrollView);
        }
    }

    @Override
    protected void onUserSelected(long selectedId) {
        // -912 stands for the icon's own author
        if (selectedId == -912) {
            nextFragment(UserDetailFragment.newInstance(detail.userId));
        } else {
            nextFragment(UserDetailFragment.newInstance(selectedId));
        }
    }

    @Override
    protected void onItemImageSelected() {
        // アイテム画像選択時
        if (detail != null && detail.isOpen == 1 && detail.status == 2) {
            // Only public icons with status 2 open the enlarged view; its result comes back
            // through REQ_CODE_SELECT.
            startActivityForResult(ImageExpansionActivity.init(getActivity(),
                ImageExpansionActivity.ImageExpansionActivityParams
                    .create(itemKey, itemNumber, detail.userId, detail.iconImageUrl, detail.isGood == 1, false, "")), REQ_CODE_SELECT);
        }
    }

    @Override
    protected void onSetSelected() {
        // Logged-out users get the sign-in dialog, with openComments (which calls
        // updateAttributesVisibility) passed as its callback.
        if (UserPrefs.isLoggedIn()) {
            updateAttributesVisibility();
        } else {
            showUrgeSigninDialog(UrgeSigninDialogFragment.Reason.DOWNLOAD_ICON,
                    this::openComments);
        }
    }

    final void openComments(){
        updateAttributesVisibility();
    }

    /**
     * Runs the set flow: for tie-up icons whose scheme type is "app" it first checks that the
     * named activity is installed, then loads the icon bitmap and passes it to launchSetIcon.
     */
    private void updateAttributesVisibility() {

        if (detail != null) {
            if (!TextUtils.isEmpty(detail.forceSchemeType) && "app".equals(detail.forceSchemeType)) {
                Logger.logError("-----[" + detail.forceTitle + "] packagename:" + detail.forcePackageName + "    class_name:" + detail.forceClassName + "(" + AppUtils.isActivityInPackage(getActivity(), detail.forcePackageName, detail.forceClassName) + ")");
                // When the target activity is missing, a dialog offers to open forceAppUrl and the
                // flow stops; the user must tap set again afterwards.
                if (!AppUtils.isActivityInPackage(getActivity(), detail.forcePackageName, detail.forceClassName)) {
                    showDoubleButtonDialog(detail.forceTitle,
                            getString(R.string.icon_detail_fragment_8) + "\n" + getString(R.string.icon_detail_fragment_9) + getString(R.string.icon_detail_fragment_2),
                            getString(R.string.base_page_fragment), getString(R.string.common_cancel_right),
                            new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
                                @Override
                                public void onClickLeftButton() {

                                }

                                @Override
                                public void onClickRightButton() {
                                    Uri uri = Uri.parse(detail.forceAppUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            }));
                    return;
                }
            }
            // The image loads asynchronously, so the callback checks isAdded, the bitmap and
            // detail before using any of them.
            new ImageLoadTask(getActivity(), detail.iconImageUrl, 1, false, new ImageLoadTask.ImageResultListener() {
                @Override
                public void getImageExcute(final Bitmap bitmap) {

                    if (isAdded() && bitmap != null && detail != null) {
                        // On Huawei devices the user must confirm in a dialog first; only its
                        // right "OK" button continues to launchSetIcon.
                        if (AppUtils.isHuaweiDevice()) {
                            showDoubleButtonDialog(getString(R.string.delete_account_activity_3), getString(R.string.icon_detail_fragment),
                                        getString(R.string.base_page_fragment), "OK",
                                         new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
                                        @Override
                                        public void onClickLeftButton() {
                                        }
                                        @Override
                                        public void onClickRightButton() {
                                            launchSetIcon(bitmap);
                                        }
                                    }));
                        } else {
                            launchSetIcon(bitmap);
                        }
                    }
                }
            }).execute();
        }
    }

    /**
     * Copies the tag map's values in its iteration order into a String array (null when there are
     * no tags), then starts SetIconActivity with the bitmap and the tie-up fields as extras. For
     * example, tags {a:"cat", b:"dog"} give ["cat","dog"] when the map iterates in that order. Any
     * exception is logged and no activity is started.
     */
    private void launchSetIcon(final Bitmap bitmap) {
        try {
            String[] array = null;
            if (detail.tag != null && detail.tag.size() != 0) {
                array = new String[detail.tag.size()];
                int index = 0;
                for (Map.Entry<String, String> tagKey : detail.tag.entrySet()) {
                    array[index] = tagKey.getValue();
                    index++;
                }
            }
            Intent intent = new Intent(getActivity(), SetIconActivity.class);
            intent.putExtra("key_icon_bmp", bitmap);
            intent.putExtra("key_icon_id", detail.iconId);
            intent.putExtra("key_tieup_scheme", detail.forceScheme);
            intent.putExtra("key_tieup_name", detail.forceTitle);
            // Both the tie-up name extra and the original extra carry forceTitle.
            intent.putExtra("key_tieup_original", detail.forceTitle);
            intent.putExtra("key_tieup_package_name", detail.forcePackageName);
            intent.putExtra("key_tieup_class_name", detail.forceClassName);
            intent.putExtra("key_tieup_app_image", detail.forceAppImage);
            intent.putExtra("key_tieup_type", detail.forceSchemeType);
            intent.putExtra("key_tag_array", array);
            intent.putExtra("key_related_apps", detail.relatedApps);
            startActivityForResult(intent, REQ_CODE_DOWNLOAD);
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_DOWNLOAD) {

                // Without a detail there is nothing to update locally, so the detail is reloaded
                // instead.
                if (detail == null) {
                    loadDetail(false);
                } else {
                    DownloadedConfirmDialogFragment downloadedConfirmDialog = new DownloadedConfirmDialogFragment(new DownloadedConfirmDialogFragment.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            loadDetail(true);
                        }
                    });

                    Bundle args = new Bundle();

                    // The author and the icon are packed as serializable args for the
                    // downloaded-confirmation dialog.
                    SimpleUser2 user = new SimpleUser2();
                    user.id = detail.userId;
                    user.image = detail.userImageUrl;
                    user.name = detail.userName;
                    user.country = detail.userCountry;
                    user.isFollow = detail.isFollow;
                    RequestSearchList.Material material = new RequestSearchList.Material();
                    material.id = detail.iconId;
                    material.type = "icon";
                    args.putSerializable("key_user", user);
                    args.putSerializable("key_material", material);
                    showDownloadedConfirmDialog(getString(R.string.icon_detail_fragment_4),
                            getString(R.string.icon_detail_fragment_10),
                            getString(R.string.item_select_folder_fragment_5), downloadedConfirmDialog, args);

                    // With pendingId 7, downloads becomes 8 and pendingId 8, so a second set in
                    // the same session shows 9.
                    detail.downloads = pendingId + 1;
                    pendingId = detail.downloads;
                    showDetail(detail, false);
                }
            } else if (requestCode == REQ_CODE_DEFAULT) {
                // Null data from the edit screen reloads the page; any returned data leaves the
                // page through popBackStack.
                if (data == null) {
                    loadDetail(true);
                } else {
                    getFragmentManager().popBackStack();
                }
            } else if (ImageExpansionActivity.isLikeStatusChanged(requestCode, data)) {
                // 詳細画面での「いいね」結果を反映
                boolean isLike = detail.isGood == 0;
                // The stored like state is toggled: with goods 5 and isGood 0 it becomes isGood 1
                // and goods 6, cached as (1, 6) so that later renders keep it.
                if (isLike) {
                    MyApplication.putIconLike(detail.iconId, 1, detail.goods+1);
                    detail.isGood = 1;
                    detail.goods = detail.goods+1;
                } else {
                    MyApplication.putIconLike(detail.iconId, 0, detail.goods-1);
                    detail.isGood = 0;
                    detail.goods = detail.goods-1;
                }
                updateLikeState(isLike, detail.goods, detail.likedBy, detail.userStatus);
            }


            // This check sits outside the else-if chain, so one enlarged-view result can both
            // toggle the like and start the set flow.
            if (ImageExpansionActivity.toSetItem(requestCode, data)) {
                // Set処理
                onSetSelected();
            }
        }
    }

    @Override
    protected void onLikeSelected() {


        // The like button is disabled until the request's callback re-enables it, which blocks
        // duplicate requests.
        if (detail != null && isLogined(UrgeSigninDialogFragment.Reason.LIKE)) {
            mLikeButton.setEnabled(false);
            if (detail.isGood == 0) {
                AppPrefs.trackEventWithLabel("like_push_icon", "contents_detail", Long.toString(itemNumber));
                like(itemKey, itemNumber, new ApiTask.ApiCallback() {
                    @Override
                    public void postSuccessExecute(String result, String apiName) {
                        // The like is cached before the isAdded check, so it survives even if the
                        // fragment was detached, and the next showDetail picks it up.
                        MyApplication.putIconLike(detail.iconId, 1, detail.goods+1);
                        if (isAdded()) {
                            mLikeButton.setEnabled(true);
                            detail.isGood = 1;
                            detail.goods = detail.goods+1;
                            updateLikeState(true, detail.goods, detail.likedBy, detail.userStatus);
                            CustomToast.show(CustomToast.ToastType.LIKE_ON);
                            // After a successful like, the HsGuidePopUpHelper popup is shown for
                            // this icon.
                            HsGuidePopUpHelper.show(getFragmentManager(), itemKey, itemNumber,
                                    detail.iconImageUrl, "");
                        }
                    }

                    @Override
                    public void postFailedExcute(String result, String apiName, int httpCode) {
                        if (isAdded()) {
                            mLikeButton.setEnabled(true);
                        }
                    }
                });
            } else if (detail.isGood == 1) {
                // dislike takes a list of item-type/id pairs; here the list holds just this icon.
                ArrayList<NameValue> list = new ArrayList<NameValue>();
                list.add(new NameValue(itemKey, itemNumber));
                dislike(list, new ApiTask.ApiCallback() {
                    @Override
                    public void postSuccessExecute(String result, String apiName) {
                        MyApplication.putIconLike(detail.iconId, 0, detail.goods-1);
                        if (isAdded()) {
                            mLikeButton.setEnabled(true);
                            detail.isGood = 0;
                            detail.goods = detail.goods-1;
                            updateLikeState(false, detail.goods, detail.likedBy, detail.userStatus);
                            CustomToast.show(CustomToast.ToastType.LIKE_OFF);
                        }
                    }

                    @Override
                    public void postFailedExcute(String result, String apiName, int httpCode) {
                        if (isAdded()) {
                            mLikeButton.setEnabled(true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // A pull-to-refresh reloads the page with dataChange set to false.
        loadDetail(false);
    }

    @Override
    protected void onTagSelected(String tag, int index) {
        // A tapped tag opens an icon list searched by that single tag.
        ArrayList<String> aList = new ArrayList<String>();
        aList.add(tag);
        SearchContent searchContent = new SearchContent();
        searchContent.tags = aList;
        BaseListFragment fragment = BaseListFragment.initIcon(searchContent, -1, -1, -1, -1, -1, "all",
        -1, "", 0, tag, true, true, false);

        nextFragment(fragment);
    }

    @Override
    protected void onTabSelected(int tabKey) {
        // Tab 11 lists icons by this icon's author, and tab 10 lists home screens that use this
        // icon.
        if (tabKey == 11) {
            BaseListFragment fragment = BaseListFragment.initIcon(
                    new SearchContent(), detail.userId, -1, -1, -1, -1,
                    "all", -1, "",
                    1, getString(R.string.icon_detail_fragment_7), true, false, false);
            nextFragment(fragment);

        } else if (tabKey == 10) {
            BaseListFragment fragment = BaseListFragment.initHs(
                    new SearchContent(), "used", -1, detail.iconId, -1, "",
                    "", 0, getString(R.string.item_select_folder_fragment_text_title),
                    false, true, false, "");
            nextFragment(fragment);
        }
    }

    @Override
    protected void onItemSelected(final long id) {
        // After the server deletes the comment, the first matching comment is removed from the
        // local list and the page is re-rendered without a reload.
        showDeleteDialog(itemKey, itemNumber, id, new DeleteCallback() {

            @Override
            public void onDone() {
                for (Comment comment : detail.comments) {
                    if (comment.id == id) {
                        detail.comments.remove(comment);
                        // Breaking right after remove() ends the for-each loop before its iterator
                        // would detect the change to the list.
                        break;
                    }
                }
                showDetail(detail, false);
            }
        });
    }

    @Override
    protected void onOthersSelected() {
        // Owners open the edit screen with the currently shown image and the raw JSON; other users
        // must be logged in to open the report alert.
        if (detail.isMine == 1) {
            if (!TextUtils.isEmpty(detailJson)) {
                // This assumes the image view currently holds a BitmapDrawable.
                Bitmap bitmap = ((BitmapDrawable) mItemImageView.getDrawable()).getBitmap();

                Intent intent = new Intent(getActivity(), PostIconActivity.class);
                intent.putExtra("key_bitmap", bitmap);
                intent.putExtra("key_json",  detailJson);
                startActivityForResult(intent, REQ_CODE_DEFAULT);
            }
        } else if (isLogined(UrgeSigninDialogFragment.Reason.OTHER)) {
            new Alert(getActivity(), itemKey, itemNumber, false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.logError("onCreateOptionsMenu");
        // The menu is cleared first, because the toggle in showDetail makes this method run again
        // for every render.
        menu.clear();
        if (detail != null && detail.isOpen == 1 && detail.status == 2) {
            // Item id 1 is the case handled in onOptionsItemSelected; it is added only for public
            // icons with status 2.
            MenuItem share = menu.add(0, 1, 0, getString(R.string.icon_detail_fragment_share));
            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            share.setIcon(R.drawable.icon_detail_fragment);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logError("onOptionsItemSelected");
        switch (item.getItemId()) {
            case 1:
                nextFragment(ShareOptionsFragment.newTargetOptions(itemKey, itemNumber, detail.iconName, detail.iconImageUrl, detail.userId));
                break;
            default:
                break;
        }
        // The result from super is returned even when the share item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReloadBtnClick(String tag) {
        // The reload button loads the page again with dataChange set to true.
        loadDetail(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
