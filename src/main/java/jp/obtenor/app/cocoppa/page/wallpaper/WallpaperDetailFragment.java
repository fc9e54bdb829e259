/*
 * Shows one wallpaper's detail page. It loads the detail from the "Wp/Detail" API, parses it into
 * wpDetail, keeps the raw JSON in wpJson, and fills the base page's views, recommendation lists
 * and share menu from that object. Liking, comment deletion and activity results change wpDetail
 * in place and refresh the views. Like changes are also written to MyApplication's cache, which
 * showDetail reapplies. The set button opens a two-item menu of this package's Runnable wrappers;
 * the activities they start report back under request code 1990, which bumps the shown download
 * count, records the download and shows a confirmation dialog.
 */
package jp.obtenor.app.cocoppa.page.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.LikeState;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.TrialCounter;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.extra.alert.Alert;
import jp.obtenor.app.cocoppa.extra.share.ShareOptionsFragment;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.list.SearchContent;
import jp.obtenor.app.cocoppa.BaseNavigationFragment.ReloadListener;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.Comment;
import jp.obtenor.app.cocoppa.network.gsonmodel.RequestSearchList;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser2;
import jp.obtenor.app.cocoppa.network.gsonmodel.WpDetail;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.network.request.WallpaperDownloadTask;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.page.BasePageFragment;
import jp.obtenor.app.cocoppa.page.expand.ImageExpansionActivity;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.post.PostWpActivity;
import jp.obtenor.app.cocoppa.post.hotsearch.HsGuidePopUpHelper;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.widget.CustomToast;
import jp.obtenor.app.cocoppa.widget.DownloadedConfirmDialogFragment;
import jp.obtenor.app.cocoppa.widget.ListSelectDialog;

public class WallpaperDetailFragment extends BasePageFragment implements ReloadListener, ApiCallback {

    /**
     * Parsed detail for itemNumber; null until the first successful load, and the one object every
     * handler below reads and mutates.
     */
    private WpDetail wpDetail;
    /**
     * Raw result JSON of the last load, handed unchanged to PostWpActivity when the owner edits
     * the wallpaper.
     */
    private String wpJson;

    /**
     * Passes the wallpaper id through arguments; onActivityCreated reads the same key back,
     * treating a missing value as -1 and then loading nothing.
     */
    public static WallpaperDetailFragment openItemPage(long itemNumber) {
        Bundle args = new Bundle();
        args.putLong("_target_wp_id_", itemNumber);
        WallpaperDetailFragment fragment = new WallpaperDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This key is passed with itemNumber to the like, dislike, comment deletion, Alert,
        // expansion and share calls below.
        itemKey = "wp";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String title = getString(R.string.base_bar_wallpaper_detail);
        setUpActionBar(title, true);

        Bundle args = getArguments();
        if (args != null) {
            itemNumber = args.getLong("_target_wp_id_", -1);
            // With a valid id, an instance that already holds wpDetail redraws it without a
            // request or animation; otherwise it fetches with the entry animation.
            if (-1 != itemNumber) {
                if (wpDetail == null) {
                    loadDetail(true);
                } else {
                    showDetail(wpDetail, false);
                }
            }
        }

        // wpDetail is still null when no detail has been stored yet, so reading userStatus throws
        // and the catch swallows it; showDetail repeats the same tie-up check once data is set.
        try {
            if ("tieup".equals(wpDetail.userStatus)) {
                setAttentionAndHideData("");
            }
        } catch (Exception e) { /* ignore */ }
    }

    private void loadDetail(Boolean animation) {
        // The "Wp/Detail" tag given here is what postSuccessExecute checks before parsing a
        // result.
        WallpaperLoadTask task = new WallpaperLoadTask(getActivity(), this, "Wp/Detail", itemNumber, 4, animation);
        task.excute();
    }

    /*
    * API リクエスト成功
    */
    @Override
    public void postSuccessExecute(String result, String requestTag) {
        // Results can arrive after the fragment is detached, when getString and the views can no
        // longer be used, so they are dropped.
        if (!isAdded()) {
            return;
        }

        Logger.logError(result);
        // Only the detail request is handled; a null result or any other tag leaves wpDetail as it
        // was.
        if (result != null && requestTag != null && TextUtils.equals(requestTag, "Wp/Detail")) {
            wpDetail = new Gson().fromJson(JsonUtil.getResult(result), WpDetail.class);
            wpJson = JsonUtil.getResult(result);

            if (wpDetail != null) {
                // Keeps the server download count so onActivityResult can show count + 1 after a
                // set without refetching; e.g. 40 here shows 41 after each successful set until
                // the next load.
                pendingId = wpDetail.downloads;
                showDetail(wpDetail, true);
            }
        }
    }

    /**
     * Renders from the field this.wpDetail rather than the parameter; every caller in this class
     * passes that same field. The flag only decides whether the scroll view slides in at the end.
     */
    private void showDetail(WpDetail wpDetail, boolean animation) {

        // A cached like state for this wallpaper overrides the server values: its isGood and
        // goodCount become isGood and goods.
        if (MyApplication.getWpLike(this.wpDetail.wpId)  != null) {
            LikeState cs = MyApplication.getWpLike(this.wpDetail.wpId);
            this.wpDetail.isGood = cs.isGood;
            this.wpDetail.goods = cs.goodCount;
        }

        mSetButton.setText(getString(R.string.item_set_button_text));
        setItemName(this.wpDetail.wpName);
        setDownloadCount(this.wpDetail.downloads);
        setLikeInfo(this.wpDetail.goods, this.wpDetail.likedBy);
        setDescription(this.wpDetail.description);
        setUserInfo(this.wpDetail.userName, this.wpDetail.userImageUrl,
                this.wpDetail.userCountry, this.wpDetail.avatarImage);
        setItemImage(this.wpDetail.thumbnail, 3);
        setComments(this.wpDetail.commentCount, this.wpDetail.comments);
        setLikeIcon(this.wpDetail.isGood == 1);
        setTags(this.wpDetail.tag);
        // The attributes block is visible only when the wallpaper's author id equals the signed-in
        // user's id.
        mLayoutAttributes.setVisibility(this.wpDetail.userId == UserPrefs.getUserId() ? View.VISIBLE : View.GONE);

        // Clearing first keeps repeated redraws (reload, comment deletion, activity results) from
        // stacking duplicate sections. The last arguments 1 and 12 are the ids onTabSelected
        // reacts to.
        this.clearRecommendList();
        this.addRecommendList(getString(R.string.comment_recommend_title_wp_used), 2, this.wpDetail.usedByHome, 1);
        this.addRecommendList(getString(R.string.comment_recommend_title_wp_another), 3, this.wpDetail.another, 12);
        this.addRecommendList(getString(R.string.comment_recommend_title_wp_recommend), 3, this.wpDetail.recommend, 4);

        String text = getString(R.string.alert_item_attention_text);
        // The wallpaper-specific attention text applies only to status 1 with isOpen 1; any other
        // combination keeps the generic text.
        text = this.wpDetail.status == 1 && this.wpDetail.isOpen == 1 ? getString(R.string.alert_wp_item_attention_text) : text;
        setAttentionText(text);
        // Secret mode is on when isOpen is 0 or status is not 2; e.g. isOpen 1 with status 1 is
        // secret, and then neither image expansion nor the share menu is offered.
        setSecretMode((this.wpDetail.isOpen == 0 || this.wpDetail.status != 2) ? true : false);

        if ("tieup".equals(this.wpDetail.userStatus)) {
            setAttentionAndHideData("");
        }

        if (this.wpDetail.isMine == 1) {
            setLikeListeners();
            setDownloadListener();
        }

        // setHasOptionsMenu invalidates the menu only when the flag changes, so toggling false
        // then true forces onCreateOptionsMenu to rerun against the new wpDetail.
        setHasOptionsMenu(false);
        setHasOptionsMenu(true);
        mScrollView.setVisibility(View.VISIBLE);

        if (animation) {
            setInAnimation(mScrollView);
        }
    }

    @Override
    protected void onUserSelected(long userNumber) {
        // The value -912 opens the page of this wallpaper's author, taken from wpDetail; any other
        // value is opened as a user id directly.
        if (userNumber == -912L) {
            nextFragment(UserDetailFragment.newInstance(this.wpDetail.userId));
        } else {
            nextFragment(UserDetailFragment.newInstance(userNumber));
        }
    }

    @Override
    protected void onItemImageSelected() {
        // Expansion is offered only for isOpen 1 and status 2; the like state travels to
        // ImageExpansionActivity, and like changes made there come back through onActivityResult.
        if (null != this.wpDetail && this.wpDetail.isOpen == 1 && this.wpDetail.status == 2) {
            Intent intent = ImageExpansionActivity.init(getActivity(),
                    ImageExpansionActivity.ImageExpansionActivityParams.create(
                        this.itemKey, this.itemNumber, this.wpDetail.userId,
                        this.wpDetail.wpImageUrl, (this.wpDetail.isGood == 1 ? true : false), false, Integer.toString(this.wpDetail.imgHeight)));
            startActivityForResult(intent, ImageExpansionActivity.REQUEST_EXPAND);
        }
    }

    @Override
    protected void onSetSelected() {
        updateAttributesVisibility();
    }

    @Override
    protected void onLikeSelected() {
        // Returns without a request when no detail is loaded or isLogined reports the user as
        // signed out.
        if (wpDetail == null || !isLogined(UrgeSigninDialogFragment.Reason.LIKE)) {
            return;
        }

        // The button stays disabled until a callback below re-enables it, so a second tap cannot
        // send an overlapping like or dislike.
        mLikeButton.setEnabled(false);

        /*
        * いいね
        */
        if (wpDetail.isGood == 0) {
            AppPrefs.trackEventWithLabel("like_push_wp", "contents_detail", Long.toString(itemNumber));
            like(itemKey, itemNumber, new ApiCallback() {

                @Override
                public void postSuccessExecute(String result, String requestTag) {
                    // The cache is written before the isAdded check so the new state outlives a
                    // detached page; showDetail reapplies it on the next render. E.g. goods 5
                    // stores isGood 1 with count 6.
                    MyApplication.putWpLike(wpDetail.wpId, 1, wpDetail.goods + 1);

                    if (!isAdded()) {
                        return;
                    }
                    mLikeButton.setEnabled(true);

                    // The local object follows the cache so the next tap takes the dislike branch.
                    wpDetail.isGood = 1;
                    wpDetail.goods += 1;
                    updateLikeState(true, wpDetail.goods, wpDetail.likedBy, wpDetail.userStatus);

                    CustomToast.show(CustomToast.ToastType.LIKE_ON);

                    HsGuidePopUpHelper.show(getFragmentManager(), itemKey, itemNumber, wpDetail.wpImageUrl, Integer.toString(wpDetail.imgHeight));
                }

                @Override
                public void postFailedExcute(String result, String requestTag, int errorCode) {
                    if (!isAdded()) {
                        return;
                    }

                    // Only a connection error shows a dialog; any other failure just re-enables
                    // the button and leaves the like state unchanged.
                    mLikeButton.setEnabled(true);
                    // エラーダイアログを表示する
                    if (errorCode == ApiTask.ERROR_CONNECT_API) {
                        showConnectErrorDialog();
                    }

                }

            });
        } else if (wpDetail.isGood == 1) {
        /*
        * いいね削除
        */
            ArrayList<NameValue> objs = new ArrayList<NameValue>();
            // The removal request takes a list of key/value pairs, here a single entry for this
            // item.
            objs.add(new NameValue(itemKey, itemNumber));

            dislike(objs, new ApiCallback() {

                @Override
                public void postSuccessExecute(String result, String requestTag) {

                    // Mirrors the like path: the cache first, e.g. goods 6 stores isGood 0 with
                    // count 5, then the field while still attached.
                    MyApplication.putWpLike(wpDetail.wpId, 0, wpDetail.goods - 1);

                    if (!isAdded()) {
                        return;
                    }
                    mLikeButton.setEnabled(true);

                    wpDetail.isGood = 0;
                    wpDetail.goods -= 1;
                    updateLikeState(false, wpDetail.goods, wpDetail.likedBy, wpDetail.userStatus);

                    CustomToast.show(CustomToast.ToastType.LIKE_OFF);
                }

                @Override
                public void postFailedExcute(String result, String requestTag, int errorCode) {
                    if (!isAdded()) {
                        return;
                    }
                    mLikeButton.setEnabled(true);
                    if (errorCode == ApiTask.ERROR_CONNECT_API) {
                        showConnectErrorDialog();
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Pull-to-refresh refetches the detail with the entry animation off.
        boolean animation = false;
        loadDetail(animation);
    }

    @Override
    protected void onTagSelected(String tagName, int interestId) {
        // A one-tag SearchContent opens a wallpaper search for that tag, titled with the tag name.
        ArrayList<String> tags = new ArrayList<String>();
        tags.add(tagName);
        SearchContent sc = new SearchContent();
        sc.tags = tags;
        nextFragment(BaseListFragment.initWp(sc, -1L, -1L, -1L, -1L, -1, "all", -1, "", 0, tagName, true, true, false));
    }

    @Override
    protected void onTabSelected(int tabId) {
        // Only tab 12 (the author's wallpapers via wpDetail.userId) and tab 1 (the "used" Hs list
        // for this wallpaper id) navigate; other ids do nothing.
        if (tabId == 12) {
            nextFragment(BaseListFragment.initWp(new SearchContent(), wpDetail.userId, -1L, -1L, -1L, -1, "all", -1, "", 1, getString(R.string.icon_detail_fragment_7), true, true, false));
        } else if (tabId == 1) {
            nextFragment(BaseListFragment.initHs(new SearchContent(), "used", -1L, -1L, wpDetail.wpId, "", "", 0, getString(R.string.base_bar_hs), false, true, false, ""));
        }
    }

    @Override
    protected void onItemSelected(long commentNumber) {
        showDeleteDialog(itemKey, itemNumber, commentNumber, new DeleteCallback() {

            @Override
            public void onDone() {
                // Removes only the first comment with the deleted id; breaking right after remove
                // stops the for-each iterator from advancing over the changed list, which can
                // throw ConcurrentModificationException.
                for (Comment comment : wpDetail.comments) {
                    if (comment.id == commentNumber) {
                        wpDetail.comments.remove(comment);
                        break;
                    }
                }
                // The list is trimmed even when detached, but the page is redrawn only while
                // attached.
                if (isAdded()) {
                    showDetail(wpDetail, false);
                }
            }
        });
    }

    @Override
    protected void onOthersSelected() {
        // Owners edit through PostWpActivity under request 201, and nothing opens if no JSON was
        // stored; other users get an Alert for this item, but only once signed in.
        if (wpDetail.isMine == 1) {
            if (!TextUtils.isEmpty(wpJson)) {
                Intent intent = new Intent(getActivity(), PostWpActivity.class);
                intent.putExtra("key_json", wpJson);
                startActivityForResult(intent, 201);
            }
        } else {
            if (isLogined(UrgeSigninDialogFragment.Reason.OTHER)) {
                new Alert(getActivity(), itemKey, itemNumber, false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt from scratch each time; the share item uses id 1, which
        // onOptionsItemSelected matches, and appears only for isOpen 1 and status 2.
        menu.clear();

        if (wpDetail != null && wpDetail.isOpen == 1 && wpDetail.status == 2) {
            MenuItem item;
            item = menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.share_to));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(R.drawable.ic_share);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            nextFragment(ShareOptionsFragment.newWallpaperOptions(itemKey,
                    itemNumber, wpDetail.wpName, wpDetail.thumbnail, wpDetail.wpImageUrl, wpDetail.userId, false, false));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logError(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; any other result code leaves the page unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 1990 is the request code of all three set and crop launchers. A success shows
            // pendingId + 1, records the download through WallpaperDownloadTask with callbacks
            // that ignore the outcome, and shows the confirmation dialog.
            if (requestCode == 1990 && wpDetail != null) {
                wpDetail.downloads = pendingId + 1;

                showDetail(wpDetail, false);
                new WallpaperDownloadTask(getActivity(), itemNumber, new ApiCallback() {

                    @Override
                    public void postSuccessExecute(String result, String requestTag) {
                        // NOP
                    }

                    @Override
                    public void postFailedExcute(String result, String requestTag, int errorCode) {
                        // NOP
                    }

                }).excute();

                // ダウンロード部「試着」回数をデクリメント
                if (TrialCounter.getTrialCount("wp") > 0) {
                    // The guard keeps the count from dropping below zero: 1 becomes 0, 0 stays 0.
                    TrialCounter.setTrialCount("wp", TrialCounter.getTrialCount("wp") - 1);
                }

                showDownloadConfirmDialog(R.string.item_match_to_wallpaper);

            } else if (requestCode == 201) {
                // For the edit result, no returned Intent reloads the detail, and any returned
                // Intent pops this page off the back stack.
                if (data == null) {
                    loadDetail(true);
                } else {
                    getFragmentManager().popBackStack();
                }
            } else if (ImageExpansionActivity.isLikeStatusChanged(requestCode, data)) {
                // When isGood is 0, the like is turned on and both the count and the cache rise,
                // e.g. 5 becomes 6, and updateLikeState gets true; otherwise the like is turned
                // off and the count drops.
                boolean wasLiked = wpDetail.isGood == 0 ? true : false;
                if (wasLiked) {
                    MyApplication.putWpLike(wpDetail.wpId,  1, wpDetail.goods + 1);
                    wpDetail.isGood = 1;
                    wpDetail.goods += 1;
                } else {
                    MyApplication.putWpLike(wpDetail.wpId,  0, wpDetail.goods - 1);
                    wpDetail.isGood = 0;
                    wpDetail.goods -= 1;
                }
                updateLikeState(wasLiked, wpDetail.goods, wpDetail.likedBy, wpDetail.userStatus);
            }

            // Checked apart from the branches above, so one result can both change the like state
            // and open the settings menu.
            if (ImageExpansionActivity.toSetItem(requestCode, data)) {
                onSetSelected();
            }

        }
    }

    /**
     * Confirming reloads the detail, which also refreshes pendingId; the author and this wallpaper
     * are passed to the dialog as serializable user and material arguments.
     */
    private void showDownloadConfirmDialog(int messageResId) {
        DownloadedConfirmDialogFragment dialog = new DownloadedConfirmDialogFragment(new DownloadedConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                loadDetail(true);
            }
        });

        Bundle args = new Bundle();
        SimpleUser2 user = new SimpleUser2();
        user.id = wpDetail.userId;
        user.image = wpDetail.userImageUrl;
        user.name = wpDetail.userName;
        user.country = wpDetail.userCountry;
        user.isFollow = wpDetail.isFollow;
        RequestSearchList.Material material = new RequestSearchList.Material();
        material.id = wpDetail.wpId;
        material.type = "wp";
        args.putSerializable("key_user", user);
        args.putSerializable("key_material", material);

        showDownloadedConfirmDialog(getString(R.string.item_download_dialog_title),
                getString(messageResId),
                getString(R.string.ok),
                dialog,
                args);
    }

    @Override
    public void onReloadBtnClick(String action) {
        loadDetail(true);
    }

    /**
     * Builds the two-entry settings menu, set first and save second; the order matters because the
     * click listener runs the entry at the clicked position. For setting, the ccpl app wins over
     * the home setting, and both win over in-app cropping.
     */
    private void updateAttributesVisibility() {
        ViewHelpers.MenuBuilder builder = new ViewHelpers.MenuBuilder();

        Runnable cropTask = CropWallpaperTask.create(this);
        Runnable ccplTask = DirectSettingCcplTask.create(this);
        Runnable cocoppaTask = DirectSettingHomeTask.create(this);
        Runnable storageTask = DownloadWallpaperTask.create(this);

        // Signed in, the plain tasks are stored; signed out, each is wrapped so that tapping first
        // shows the sign-in dialog with the plain task passed along.
        if (UserPrefs.isLoggedIn()) {
            if (AppUtils.isCcplWallpaperSettingAvailable(getActivity())) {
                builder.addItem(getString(R.string.item_set_direct_ccpl), ccplTask);
            } else if (AppUtils.isCocoppaWallpaperSettingAvailable(getActivity())) {
                builder.addItem(getString(R.string.item_set_direct_ccpl), cocoppaTask);
            } else {
                builder.addItem(getString(R.string.item_set_direct_ccpl), cropTask);
            }

            builder.addItem(getString(R.string.item_set_savelist), storageTask);
        } else {
            Runnable cropTaskSignin;

            if (AppUtils.isCcplWallpaperSettingAvailable(getActivity())) {
                cropTaskSignin = SigninDirectSettingCcplTask.create(this, ccplTask);
            } else if (AppUtils.isCocoppaWallpaperSettingAvailable(getActivity())) {
                cropTaskSignin = SigninDirectSettingHomeTask.create(this, cocoppaTask);
            } else {
                cropTaskSignin = SigninCropWallpaperTask.create(this, cropTask);
            }

            Runnable storageTaskSignin  = SigninDownloadWallpaperTask.create(this, storageTask);

            // The labels match the signed-in branch; only the actions behind them differ.
            builder.addItem(getString(R.string.item_set_direct_ccpl), cropTaskSignin);
            builder.addItem(getString(R.string.item_set_savelist), storageTaskSignin);
        }

        // The dialog has an empty title; SettingItemClickListener runs the chosen action and then
        // dismisses the dialog.
        final ListSelectDialog dialog = new ListSelectDialog(getActivity(), "", builder.getNames());
        dialog.setOnItemClickListener(SettingItemClickListener.create(builder, dialog));
        dialog.show();
    }

    /*package*/ final void cropWallpaper() {
        openWriteComment();
    }

    /*package*/ final void setWallpaperWithCcplSetting() {
        // The target is named by package and class, so this depends on the availability check in
        // updateAttributesVisibility; startActivityForResult throws ActivityNotFoundException when
        // no such activity exists.
        Intent intent = new Intent();
        intent.setClassName("jp.obtenor.app.ccpl", "jp.obtenor.app.ccpl.DirectWallpaperSettingActivity");
        intent.putExtra("key_image_url", wpDetail.wpImageUrl);
        startActivityForResult(intent, 1990);
    }

    /*package*/ final void openDownloadList() {
        Intent intent = new Intent();
        // Same pattern as the ccpl setter, offered only when AppUtils reports the home setting as
        // available.
        intent.setClassName("jp.obtenor.app.cocoppa", "jp.obtenor.app.cocoppa.home.DirectWallpaperSettingActivity");
        intent.putExtra("key_image_url", wpDetail.wpImageUrl);
        startActivityForResult(intent, 1990);
    }

    /*package*/ final void openLikeList() {
        openComments();
    }

    /*package*/ final void signinThenCcplSetting(Runnable task) {
        showDownloadSigninDialog(task);
    }

    /*package*/ void signinThenHomeSetting(Runnable task) {
        showDownloadSigninDialog(task);
    }

    /*package*/ void signinThenCrop(Runnable task) {
        showDownloadSigninDialog(task);
    }

    /*package*/ void signinThenDownload(Runnable task) {
        showDownloadSigninDialog(task);
    }

    /*package*/ static void selectSettingItem(ViewHelpers.MenuBuilder builder, ListSelectDialog dialog,
            AdapterView parent, View v, int position, long id) {
        // position indexes the builder's items in addItem order, so 0 runs the set action and 1
        // the save action, before the dialog closes.
        builder.runItem(position);
        dialog.dismiss();
    }

    /**
     * Saves the image through ImageLoadTask for this itemNumber; only onError and onSaved touch
     * the UI, each after an isAdded check, while the follow callbacks only log.
     */
    private void openComments() {
        // ローカル保存を行い、ダウンロードAPIを叩く
        new ImageLoadTask(
                getActivity(),
                wpDetail.wpImageUrl,
                true,
                itemNumber,
                "Downloading...", new ImageLoadTask.ImageLoadCallback() {

            @Override
            public void onError() {
                if (isAdded()) {
                    // エラー含めてエラーダイアログだけ出す
                    showSingleButtonDialog(getString(R.string.item_failed_label),
                            getString(R.string.item_save_savefailed_body_text),
                            getString(R.string.ok),
                            new MessageDialogFragment(null)
                            );
                }
            }

            @Override
            public void onFollowSuccess() {

                Logger.logError("[かべがみ詳細]かべがみをギャラリーに保存時のDL API  Completed:");
            }

            @Override
            public void onSaved() {
                if (isAdded()) {
                    showDownloadConfirmDialog(R.string.item_save_completed);
                }
            }

            @Override
            public void onFollowFailed() {
                Logger.logError("[かべがみ詳細]かべがみをギャラリーに保存時のDL API  Error:");
            }

            @Override
            public void onStorageMissing() {

            }

        }).execute();
    }

    private void openWriteComment() {
        // The result returns to this fragment under 1990, like the external setters, so a
        // completed crop follows the same download-count path; width and height are sent along
        // with the URL and id.
        final Intent intent = new Intent(getActivity().getApplicationContext(), CropWallpaperActivity.class);
        intent.putExtra("_args_width_", wpDetail.imgWidth);
        intent.putExtra("_args_height_", wpDetail.imgHeight);
        intent.putExtra("url", wpDetail.wpImageUrl);
        intent.putExtra("id", wpDetail.wpId);
        startActivityForResult(intent, 1990);
    }

    private void showDownloadSigninDialog(Runnable task) {
        // All four sign-in wrappers end here with the DOWNLOAD_WP reason, and the deferred task is
        // handed to the sign-in dialog.
        showUrgeSigninDialog(UrgeSigninDialogFragment.Reason.DOWNLOAD_WP, task);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

}
