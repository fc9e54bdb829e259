/*
 * Shows one home screen post: it loads its details from the "Hs/Detail" API, renders them through
 * the base page setters, and turns user actions into API calls or screens. The parsed result is
 * kept in hsDetail, and almost every handler reads or changes it. Likes are mirrored into a static
 * cache in MyApplication, which showDetail reads back, so counts stay in step across screens.
 * Setting the home screen runs through onSetSelected, then confirmSetHomeScreen, then
 * applyToHomeScreen. Results from the screens it opens come back to onActivityResult by request
 * code.
 */
package jp.obtenor.app.cocoppa.page.homescreen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.LikeState;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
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
import jp.obtenor.app.cocoppa.network.gsonmodel.CopyHs;
import jp.obtenor.app.cocoppa.network.gsonmodel.HsDetail;
import jp.obtenor.app.cocoppa.network.gsonmodel.HsIcons;
import jp.obtenor.app.cocoppa.network.gsonmodel.UnpurchaseList;
import jp.obtenor.app.cocoppa.network.params.NameValue;
import jp.obtenor.app.cocoppa.page.BasePageFragment;
import jp.obtenor.app.cocoppa.page.expand.ImageExpansionActivity;
import jp.obtenor.app.cocoppa.page.homescreen.gsonmodel.HomeScreen;
import jp.obtenor.app.cocoppa.page.list.UnpurchaseFragment;
import jp.obtenor.app.cocoppa.page.list.UnpurchaseLoader;
import jp.obtenor.app.cocoppa.page.user.UserDetailFragment;
import jp.obtenor.app.cocoppa.post.hotsearch.PostHsActivity;
import jp.obtenor.app.cocoppa.shortcut.AppEntry;
import jp.obtenor.app.cocoppa.shortcut.AppListLoader;
import jp.obtenor.app.cocoppa.shortcut.SetHsActivity;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.webview.WebViewFragment;
import jp.obtenor.app.cocoppa.widget.CustomToast;

/**
 * Receives "Hs/Detail" results through postSuccessExecute and reload requests through
 * onReloadBtnClick, both from the page base class.
 */
public class HsDetailFragment extends BasePageFragment implements BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback {

    /**
     * Last parsed detail for the shown item; null until the first load succeeds. It is also set
     * back to null before the forced reload after a home screen is set.
     */
    private HsDetail hsDetail;

    /**
     * Creates the page for one item id; onActivityCreated reads the id back from the arguments
     * under the same key.
     */
    public static HsDetailFragment openItemPage(long hsId) {
        Bundle args = new Bundle();
        args.putLong("_target_hs_id_", hsId);
        HsDetailFragment fragment = new HsDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The item key the base class sends with like, dislike, delete and share calls, so each of
        // them targets a home screen and not another content type.
        itemKey = "hs";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Load Data
        setUpActionBar(getString(R.string.title_hs_detail), true);
        Bundle args = getArguments();
        if (args != null) {
            // A missing argument gives the default of -1, which skips loading entirely.
            itemNumber = args.getLong("_target_hs_id_", -1L);
            if (-1L != itemNumber) {
                // A detail kept in the field (for example, when the view is rebuilt while the
                // instance lives on) is redrawn without animation instead of being fetched again.
                if (hsDetail == null) {
                    loadDetail(true);
                } else {
                    showDetail(hsDetail, false);
                }
            }
        }
        // The try block covers a detail whose user is null; any exception here is ignored, so the
        // page shows without the attention text.
        if (hsDetail != null) {
            try {
                if ("tieup".equals(hsDetail.user.userStatus)) {
                    setAttentionAndHideData("");
                }
            } catch (Exception e) {
                //Empty
            }
        }
    }

    /**
     * Starts the detail request; the result arrives in postSuccessExecute with the url
     * "Hs/Detail". The flag decides whether a progress indicator is shown, so pull-to-refresh
     * passes false.
     */
    private void loadDetail(Boolean showProgress) {
        PageLoadTask loadTask = new PageLoadTask(getActivity(), this, "Hs/Detail", itemNumber, 0, 4, showProgress);
        loadTask.excute();
    }

    @Override
    public void postSuccessExecute(String result, String url) {
        Logger.logError(result);
        // isAdded guards against a response that arrives after the fragment has been detached,
        // when getString and the views would not be usable.
        if (isAdded() && result != null && url != null) {
            if (TextUtils.equals(url, "Hs/Detail")) {
                String json = JsonUtil.getResult(result);
                // A result of "[]" is taken as no item and leaves the page as it was, with no
                // parse.
                if (!TextUtils.equals(json, "[]")) {
                    hsDetail = new Gson().fromJson(json, HsDetail.class);
                    if (hsDetail != null) {
                        showDetail(hsDetail, true);
                    }
                }
            }
        }
    }

    /**
     * Fills every view from the hsDetail field and reveals the scroll view. It runs after each
     * load, after a comment is deleted, and when a kept detail is reused.
     */
    private void showDetail(HsDetail hs, boolean isAnimate) {
        // The modify control is only hidden here and never shown again, so it stays hidden for any
        // post that is not the viewer's own.
        if (hsDetail.userId != UserPrefs.getUserId()) {
            rootView.findViewById(R.id.hs_modify).setVisibility(View.GONE);
        }

        // good管理
        if (MyApplication.getHsLike(hsDetail.id) != null) {
            // Cached like state overrides the server values, so a like made elsewhere in this
            // session shows at once. For example, if the server says goods 10 but the cache holds
            // 11, the page shows 11.
            LikeState countStamp = MyApplication.getHsLike(hsDetail.id);
            hsDetail.isGood = countStamp.isGood;
            hsDetail.goods = countStamp.goodCount;
        }

        // リネーム
        mSetButton.setText(getString(R.string.button_apply));

        setItemName(hsDetail.title);
        setDownloadCount(hsDetail.dlCount);
        setLikeInfo(hsDetail.goods, hsDetail.likedBy);
        setDescription(hsDetail.description);
        setUserInfo(hsDetail.user.name, hsDetail.user.image, hsDetail.user.country, hsDetail.user.avatarImage);
        setItemImage(hsDetail.image, 2);
        setComments(hsDetail.commentCount, hsDetail.comments);
        setLikeIcon(hsDetail.isGood == 1);
        setTags(hsDetail.tag);

        mLayoutAttributes.setVisibility(hsDetail.userId == UserPrefs.getUserId() ? View.VISIBLE : View.GONE);

        // A LinkedHashMap keyed by icon id drops duplicate icons and keeps first-seen order. For
        // ids 5, 7, 5 the grid gets two icons, with the item stored for the later 5 placed where
        // the first 5 was.
        clearRecommendList();
        LinkedHashMap<Long, HsDetail.Item> itemsMap = new LinkedHashMap<>();
        for (HsDetail.Item item : hsDetail.usedIcons) {
            itemsMap.put(item.id, item);
        }
        addIconGrid(new ArrayList<>(itemsMap.values()), hsDetail.usedWp);

        setAttentionText(getString(R.string.explanation_hs_detail));
        // isOpen 0 means the post is not public and turns on secret mode.
        setSecretMode(hsDetail.isOpen == 0 ? true : false);

        if ("tieup".equals(hsDetail.user.userStatus)) {
            setAttentionAndHideData("");
        }

        // Like and download listeners are attached only when the poster is the current user.
        if (hsDetail.user.id == UserPrefs.getUserId()) {
            setLikeListeners();
            setDownloadListener();
        }
        updateCautionView(hsDetail);
        // setHasOptionsMenu only rebuilds the menu when its value changes, so turning it off and
        // on forces onCreateOptionsMenu to run again now that hsDetail is known.
        setHasOptionsMenu(false);
        setHasOptionsMenu(true);
        mScrollView.setVisibility(View.VISIBLE);
        // Animation is used only for fresh network loads.
        if (isAnimate) {
            setInAnimation(mScrollView);
        }
    }

    @Override
    protected void onUserSelected(long userId) {
        // 特殊IDの場合は投稿者のページへ
        if (userId == -912L) {
            // The value -912 stands in for the poster, so the poster's own user id is opened.
            nextFragment(UserDetailFragment.newInstance(hsDetail.userId));
        } else {
            nextFragment(UserDetailFragment.newInstance(userId));
        }
    }

    @Override
    protected void onItemImageSelected() {

        // The full image opens only for public posts. Request code 88 goes to the expansion
        // screen, whose like change or set request is picked up in onActivityResult.
        if (hsDetail != null && hsDetail.isOpen == 1) {
            startActivityForResult(
                    ImageExpansionActivity.init(getActivity(),
                            ImageExpansionActivity.ImageExpansionActivityParams.create(
                                    itemKey,
                                    itemNumber,
                                    hsDetail.userId,
                                    hsDetail.imageFull,
                                    hsDetail.isGood == 1 ? true : false,
                                    hsDetail.usedWp.kisekaeFlg == 1 ? true : false,
                                    hsDetail.usedWp.imgHeight)
                    ), 88);
        }
    }

    @Override
    protected void onSetSelected() {
        // Needs a loaded detail and a logged-in user; isLogined presumably prompts sign-in with
        // the OTHER reason when not logged in.
        if (hsDetail != null && isLogined(UrgeSigninDialogFragment.Reason.OTHER)) {
            // 未購入のキセカエがある場合に購入を促す
            if (hsDetail.kisekaeFlg == 1) {
                // Flagged items first ask the "Hs/Unpurchase" API for items not yet bought, and
                // the answer decides whether to prompt, refuse or go on to set.
                new UnpurchaseLoader(getActivity(),
                        new ApiTask.ApiCallback() {
                            @Override
                            public void postSuccessExecute(final String result, String api) {
                                if (isAdded()) {
                                    Logger.logError("result:" + result);
                                    // The raw result is kept and passed to UnpurchaseFragment, so
                                    // the purchase screen gets the same list without another
                                    // request.
                                    final UnpurchaseList list = new Gson().fromJson(JsonUtil.getResult(result), UnpurchaseList.class);
                                    // dlLimit "ok": prompt only if unpurchased items exist,
                                    // otherwise set directly. "last": warn first, then prompt or
                                    // set. Any other value shows an error message.
                                    if ("ok".equals(list.dlLimit)) {
                                        if (list.list.size() > 0) {
                                            // allSaleStatus 2 offers purchase through a two-button
                                            // dialog, and 3 or 4 shows a single message. Any other
                                            // status shows nothing, so the set flow stops.
                                            switch (list.allSaleStatus) {
                                                case 2:
                                                    showDoubleButtonDialog(
                                                            getString(R.string.title_get_purchase),
                                                            getString(R.string.dialog_msg_check_purchase1) + "\n" + getString(R.string.dialog_msg_check_purchase2),
                                                            getString(R.string.button_purchase), getString(R.string.button_cancel),
                                                            new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
                                                                @Override
                                                                public void onClickLeftButton() {
                                                                    // empty
                                                                }

                                                                @Override
                                                                public void onClickRightButton() {
                                                                    // Only the right button continues; the left button
                                                                    // just closes the dialog.
                                                                    nextFragment(UnpurchaseFragment.newInstance(hsDetail.id, result));
                                                                }
                                                            })
                                                    );
                                                    break;
                                                case 3:
                                                case 4:
                                                    showSingleButtonDialog(
                                                            getString(R.string.title_get_purchase),
                                                            getString(R.string.dialog_msg_check_purchase3),
                                                            getString(R.string.button_ok),
                                                            new MessageDialogFragment(null)
                                                    );
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            confirmSetHomeScreen(hsDetail);
                                        }
                                    } else if ("last".equals(list.dlLimit)) {
                                        switch (list.allSaleStatus) {
                                            case 2:
                                                showDoubleButtonDialog(
                                                        getString(R.string.title_get_purchase),
                                                        getString(R.string.dialog_msg_check_purchase4) + "\n" + getString(R.string.dialog_msg_check_purchase5),
                                                        getString(R.string.button_check), getString(R.string.button_ok),
                                                        new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
                                                            @Override
                                                            public void onClickLeftButton() {
                                                                // empty
                                                            }

                                                            @Override
                                                            public void onClickRightButton() {
                                                                // After the warning is accepted, the same
                                                                // unpurchased check as in the "ok" branch decides
                                                                // between the purchase prompt and setting right
                                                                // away.
                                                                if (list.list.size() > 0) {
                                                                    showDoubleButtonDialog(
                                                                            getString(R.string.title_get_purchase),
                                                                            getString(R.string.dialog_msg_check_purchase1) + "\n" + getString(R.string.dialog_msg_check_purchase2),
                                                                            getString(R.string.button_purchase), getString(R.string.button_cancel),
                                                                            new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
                                                                                @Override
                                                                                public void onClickLeftButton() {
                                                                                    // empty
                                                                                }

                                                                                @Override
                                                                                public void onClickRightButton() {
                                                                                    nextFragment(UnpurchaseFragment.newInstance(hsDetail.id, result));
                                                                                }
                                                                            })
                                                                    );
                                                                } else {
                                                                    confirmSetHomeScreen(hsDetail);
                                                                }
                                                            }
                                                        })
                                                );
                                                break;
                                            case 3:
                                            case 4:
                                                showSingleButtonDialog(
                                                        getString(R.string.title_get_purchase),
                                                        getString(R.string.dialog_msg_check_purchase3),
                                                        getString(R.string.button_ok),
                                                        new MessageDialogFragment(null)
                                                );
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        showSingleButtonDialog(
                                                getString(R.string.title_get_purchase),
                                                getString(R.string.error_purchase1),
                                                getString(R.string.button_ok),
                                                new MessageDialogFragment(null)
                                        );
                                    }
                                }
                            }

                            @Override
                            public void postFailedExcute(String result, String url, int code) {
                                // A failed lookup shows nothing, and the set flow just stops.
                                if (!isAdded()) {
                                    return;
                                }
                            }
                        }
                        , true, "Hs/Unpurchase", hsDetail.id
                ).excute();

            } else {
                confirmSetHomeScreen(hsDetail);
            }
        }
    }

    @Override
    protected void onLikeSelected() {
        if (hsDetail != null && isLogined(UrgeSigninDialogFragment.Reason.LIKE)) {
            //一度ボタン無効
            mLikeButton.setEnabled(false);
            if (hsDetail.isGood == 0) {
                // Like
                AppPrefs.trackEventWithLabel("like_push_hs", "contents_detail", Long.toString(itemNumber));
                like(itemKey, itemNumber, new ApiTask.ApiCallback() {
                    @Override
                    public void postSuccessExecute(String result, String api) {
                        //static管理に
                        MyApplication.putHsLike(hsDetail.id, 1, hsDetail.goods + 1L);
                        if (isAdded()) {
                            mLikeButton.setEnabled(true);
                            // The local detail changes only while attached, matching the count
                            // already written to the cache.
                            hsDetail.isGood = 1;
                            hsDetail.goods++;
                            updateLikeState(true, hsDetail.goods, hsDetail.likedBy, hsDetail.user.userStatus);
                            CustomToast.show(CustomToast.ToastType.LIKE_ON);
                        }
                    }

                    @Override
                    public void postFailedExcute(String result, String url, int code) {
                        if (isAdded()) {
                            mLikeButton.setEnabled(true);
                            //接続エラー
                            if (code == ApiTask.ERROR_CONNECT_API) {
                                showConnectErrorDialog();
                            }

                        }
                    }
                });
            } else if (hsDetail.isGood == 1) {
                // unlike
                ArrayList<NameValue> params = new ArrayList<>();
                // The dislike call takes an explicit parameter list holding the item key and
                // number, not the key and number as separate arguments.
                params.add(new NameValue(itemKey, itemNumber));
                dislike(params, new ApiTask.ApiCallback() {
                    @Override
                    public void postSuccessExecute(String result, String api) {
                        //static管理に
                        MyApplication.putHsLike(hsDetail.id, 0, hsDetail.goods - 1L);
                        if (isAdded()) {
                            mLikeButton.setEnabled(true);
                            hsDetail.isGood = 0;
                            hsDetail.goods--;
                            updateLikeState(false, hsDetail.goods, hsDetail.likedBy, hsDetail.user.userStatus);
                            CustomToast.show(CustomToast.ToastType.LIKE_OFF);
                        }
                    }

                    @Override
                    public void postFailedExcute(String result, String url, int code) {
                        if (isAdded()) {
                            mLikeButton.setEnabled(true);
                            //接続エラー
                            if (code == ApiTask.ERROR_CONNECT_API) {
                                showConnectErrorDialog();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Refreshes without a progress indicator and redraws through postSuccessExecute.
        loadDetail(false);
    }

    @Override
    protected void onTabSelected(int type) {
    }

    /**
     * Opens a list search for the single tapped tag; the other arguments are fixed defaults.
     */
    @Override
    protected void onTagSelected(String tagName, int position) {
        ArrayList<String> tags = new ArrayList<>();
        tags.add(tagName);
        SearchContent searchContent = new SearchContent();
        searchContent.tags = tags;
        nextFragment(
                BaseListFragment.initHs(
                        searchContent,
                        "custom",
                        -1L,
                        -1L,
                        -1L,
                        "",
                        "",
                        0,
                        tagName,
                        true,
                        true,
                        false,
                        "")
        );
    }

    @Override
    protected void onItemSelected(final long commentId) {
        // After the base class deletes the comment, the matching comment is removed locally and
        // the page is redrawn, with no new request.
        showDeleteDialog(itemKey, itemNumber, commentId, new BasePageFragment.DeleteCallback() {
            @Override
            public void onDone() {
                for (Comment comment : hsDetail.comments) {
                    if (comment.id == commentId) {
                        hsDetail.comments.remove(comment);
                        // The loop breaks right after the remove, so iteration does not go on over
                        // the changed list; only the first comment with that id is removed.
                        break;
                    }
                }
                showDetail(hsDetail, false);
            }
        });
    }

    @Override
    protected void onOthersSelected() {
        //登録者本人である場合
        if (hsDetail == null || hsDetail.userId == UserPrefs.getUserId()) {
            if (hsDetail != null) {
                Intent intent = new Intent(getActivity(), PostHsActivity.class);
                CopyHs item = new CopyHs();
                // Ids are narrowed from long to int because CopyHs holds int fields.
                item.id = (int) hsDetail.id;
                item.wpId = (int) hsDetail.wpId;
                item.categoryId = (int) hsDetail.categoryId;
                item.colorId = (int) hsDetail.colorId;
                item.colorCode = hsDetail.colorCode;
                item.categoryName = hsDetail.category;
                item.colorName = hsDetail.color;
                item.desc = hsDetail.description;
                item.name = hsDetail.title;
                item.image = hsDetail.imageFull;
                item.isOpen = hsDetail.isOpen;
                item.kisekaeFlag = hsDetail.kisekaeFlg;

                // Tag values are joined with spaces and trimmed. For example, values "cat" and
                // "dog" give "cat dog " and then "cat dog".
                String tags = "";
                for (Map.Entry<String, String> entry : hsDetail.tag.entrySet()) {
                    tags += entry.getValue();
                    tags += " ";
                }
                item.tags = tags.trim();
                ArrayList<HsIcons> list = new ArrayList<>();
                for (int i = 0; i < hsDetail.usedIcons.size(); i++) {
                    // Null icon entries are skipped, so the copied list can be shorter than
                    // usedIcons.
                    if (hsDetail.usedIcons.get(i) != null) {
                        HsIcons copy = new HsIcons();
                        Logger.logError((int) hsDetail.usedIcons.get(i).id);
                        copy.id = (int) hsDetail.usedIcons.get(i).id;
                        copy.url = hsDetail.usedIcons.get(i).image;
                        copy.isOpen = hsDetail.usedIcons.get(i).isOpen;
                        copy.status = hsDetail.usedIcons.get(i).status;
                        list.add(copy);
                    }
                }
                item.iconList = list;
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_hs", item);
                intent.putExtras(bundle);
                // Request code 501 brings the edit result back to onActivityResult.
                startActivityForResult(intent, 501);
            }
        } else {
            if (isLogined(UrgeSigninDialogFragment.Reason.OTHER)) {
                // For other users' posts, a logged-in user gets an Alert built for this item.
                new Alert(getActivity(), itemKey, itemNumber, false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // クリア
        menu.clear();
        if (hsDetail != null) {
            // The share item, with id 1, appears only for public posts; onOptionsItemSelected
            // matches that id.
            if (hsDetail.isOpen == 1) {
                MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.share));
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_action_share);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                if (hsDetail != null) {
                    boolean isKisekae = false;
                    // isKisekae stays false when there is no used wallpaper, which avoids reading
                    // a flag from null.
                    if (hsDetail.usedWp != null) {
                        isKisekae = hsDetail.usedWp.kisekaeFlg == 1 ? true : false;
                    }
                    nextFragment(ShareOptionsFragment.newWallpaperOptions(
                            itemKey,
                            itemNumber,
                            hsDetail.title,
                            hsDetail.image,
                            hsDetail.imageFull,
                            hsDetail.userId,
                            isKisekae,
                            false));
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logError("[onActivityResult]" + resultCode + " " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Edit result (501): OK with no data reloads the detail, and OK with data pops this
            // page off the back stack.
            if (requestCode == 501) {
                if (data == null) {
                    loadDetail(true);
                } else {
                    getFragmentManager().popBackStack();
                }
            } else if (requestCode == 502) {
                Logger.logError("[HsDetail]onActivityResult download?:" + (data != null && data.getBooleanExtra("key_set_hs_complete", false)));

                if (data != null && data.getBooleanExtra("key_set_hs_complete", false)) {
                    // キャンペーンページに遷移するかどうか
                    if (data.getBooleanExtra("key_move_to_ccph", false)) {
                        nextFragment(WebViewFragment.newInstance("https://campaign.example/v2/pages/campaign/home_150729?referrer=utm_source%3Dapp%26utm_campaign%3Dhs_complete_dialog"));
                    } else {
                        hsDetail = null;
                        loadDetail(true);
                    }
                }
            } else if (ImageExpansionActivity.isLikeStatusChanged(requestCode, data)) {
                boolean isLiked = (hsDetail.isGood == 0);
                if (isLiked) {
                    //static管理に
                    MyApplication.putHsLike(hsDetail.id, 1, hsDetail.goods + 1L);
                    hsDetail.isGood = 1;
                    hsDetail.goods++;
                } else {
                    MyApplication.putHsLike(hsDetail.id, 0, hsDetail.goods - 1L);
                    hsDetail.isGood = 0;
                    hsDetail.goods--;
                }
                updateLikeState(isLiked, hsDetail.goods, hsDetail.likedBy, hsDetail.user.userStatus);
            }
            // Checked apart from the branches above, so a set request from the image screen can
            // follow a like change in the same result.
            if (ImageExpansionActivity.toSetItem(requestCode, data)) {
                // Goes through the full set flow, including the purchase checks.
                onSetSelected();
            }
        }
    }

    @Override
    public void onReloadBtnClick(String url) {
        loadDetail(true);
    }

    /**
     * When AppUtils reports the device check as true, a confirmation dialog comes first and only
     * its right button goes on to apply. Otherwise the screen is applied at once.
     */
    private void confirmSetHomeScreen(final HsDetail detail) {
        if (AppUtils.isHuaweiDevice()) {
            showDoubleButtonDialog(
                    getString(R.string.title_get_purchase),
                    getString(R.string.dialog_hs_set_huawei),
                    getString(R.string.button_check), "OK",
                    new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
                        @Override
                        public void onClickRightButton() {
                            applyToHomeScreen(detail);
                        }

                        @Override
                        public void onClickLeftButton() {
                            // empty
                        }
                    })
            );
        } else {
            applyToHomeScreen(detail);
        }
    }

    /**
     * Asks the package manager for activities that resolve to an explicit component; one or more
     * results means the target activity is installed and can be started.
     */
    private boolean isCcplInstalled() {
        Intent intent = new Intent();
        intent.setClassName("jp.obtenor.app.ccpl", "jp.obtenor.app.ccpl.themestore.ApplyCocoPPaThemeActivity");
        return getActivity().getPackageManager().queryIntentActivities(
                intent,
                0
        ).size() > 0;
    }

    /**
     * Same check as isCcplInstalled, aimed at the second theme-apply activity.
     */
    private boolean isCocoppaInstalled() {
        Intent intent = new Intent();
        intent.setClassName("jp.obtenor.app.cocoppa", "jp.obtenor.app.cocoppa.home.themestore.ApplyCocoPPaThemeActivity");
        return getActivity().getPackageManager().queryIntentActivities(
                intent,
                0
        ).size() > 0;
    }

    /**
     * Tries the first external theme activity, then the second, and otherwise opens SetHsActivity
     * with request code 502. Each external path needs both the AppUtils availability check and an
     * installed activity.
     */
    private void applyToHomeScreen(final HsDetail detail) {
        final long startTime = System.nanoTime();
        if (AppUtils.isCcplWallpaperSettingAvailable(getActivity()) && isCcplInstalled()) {
            final long loaderStart = System.nanoTime();
            // Elapsed time in milliseconds from nanoseconds; 2,500,000 ns prints as 2.
            System.out.printf("openSetHsPage 1 %d", (loaderStart - startTime) / 1000000L);
            AppListLoader loader = new AppListLoader(
                    getActivity(),
                    new AppListLoader.LoadListener() {
                        @Override
                        public void onLoaded(List<AppEntry> list) {
                            long loadedTime = System.nanoTime();
                            System.out.printf("openSetHsPage 2 %d", (loadedTime - loaderStart) / 1000000L);
                            // Builds the theme payload from hsDetail, not from the detail
                            // parameter.
                            HomeScreen homeScreen = new HomeScreen();
                            homeScreen.hsId = hsDetail.id;
                            homeScreen.wpId = hsDetail.wpId;
                            homeScreen.homeScreenImage = hsDetail.imageFull;
                            homeScreen.wallpaperImage = hsDetail.usedWp.imageFull;
                            homeScreen.icons = new HomeScreen.Icon[hsDetail.usedIcons.size()];
                            for (int i = 0; i < homeScreen.icons.length; i++) {
                                homeScreen.icons[i] = new HomeScreen.Icon();
                                // Icons are laid out four per row in list order. Index 5 gives x =
                                // 1, y = 1, and index 3 gives x = 3, y = 0.
                                homeScreen.icons[i].x = i % 4;
                                homeScreen.icons[i].y = i / 4;
                                homeScreen.icons[i].id = hsDetail.usedIcons.get(i).id;
                                homeScreen.icons[i].iconImage = hsDetail.usedIcons.get(i).imageFull;
                                if (hsDetail.usedIcons.get(i).appTag != null) {
                                    // Each app tag value is looked up as a shortcut name. A later
                                    // match overwrites an earlier one, and with no match the icon
                                    // keeps no package name.
                                    for (Map.Entry<String, String> appEntry : hsDetail.usedIcons.get(i).appTag.entrySet()) {
                                        AppEntry e = AppUtils.findShortcutByName(getActivity(), appEntry.getValue());
                                        if (e != null) {
                                            homeScreen.icons[i].packageName = e.getPackageName();
                                        }
                                    }
                                }
                            }
                            String json = new Gson().toJson(homeScreen);
                            Intent intent = new Intent();
                            intent.setClassName("jp.obtenor.app.ccpl", "jp.obtenor.app.ccpl.themestore.ApplyCocoPPaThemeActivity");
                            // The payload is sent as Gson JSON in a single extra, and the target
                            // activity reads it.
                            intent.putExtra("key_cocoppa_theme_json", json);
                            startActivity(intent);
                        }

                        @Override
                        public void onEmpty() {
                            // empty
                        }
                    }
            );
            loader.execute();
        } else if (AppUtils.isCocoppaWallpaperSettingAvailable(getActivity()) && isCocoppaInstalled()) {
            final long loaderStart = System.nanoTime();
            System.out.printf("openSetHsPage 1 %d", (loaderStart - startTime) / 1000000L);
            AppListLoader loader = new AppListLoader(
                    getActivity(),
                    new AppListLoader.LoadListener() {
                        @Override
                        public void onLoaded(List<AppEntry> list) {
                            long loadedTime = System.nanoTime();
                            System.out.printf("openSetHsPage 2 %d", (loadedTime - loaderStart) / 1000000L);
                            HomeScreen homeScreen = new HomeScreen();
                            // Same payload and four-column layout as the first branch, sent to the
                            // second activity.
                            homeScreen.hsId = hsDetail.id;
                            homeScreen.wpId = hsDetail.wpId;
                            homeScreen.homeScreenImage = hsDetail.imageFull;
                            homeScreen.wallpaperImage = hsDetail.usedWp.imageFull;
                            homeScreen.icons = new HomeScreen.Icon[hsDetail.usedIcons.size()];
                            for (int i = 0; i < homeScreen.icons.length; i++) {
                                homeScreen.icons[i] = new HomeScreen.Icon();
                                homeScreen.icons[i].x = i % 4;
                                homeScreen.icons[i].y = i / 4;
                                homeScreen.icons[i].id = hsDetail.usedIcons.get(i).id;
                                homeScreen.icons[i].iconImage = hsDetail.usedIcons.get(i).imageFull;
                                if (hsDetail.usedIcons.get(i).appTag != null) {
                                    for (Map.Entry<String, String> appEntry : hsDetail.usedIcons.get(i).appTag.entrySet()) {
                                        AppEntry e = AppUtils.findShortcutByName(getActivity(), appEntry.getValue());
                                        if (e != null) {
                                            homeScreen.icons[i].packageName = e.getPackageName();
                                        }
                                    }
                                }
                            }
                            String json = new Gson().toJson(homeScreen);
                            Intent intent = new Intent();
                            intent.setClassName("jp.obtenor.app.cocoppa", "jp.obtenor.app.cocoppa.home.themestore.ApplyCocoPPaThemeActivity");
                            intent.putExtra("key_cocoppa_theme_json", json);
                            startActivity(intent);
                        }

                        @Override
                        public void onEmpty() {
                            // empty
                        }
                    }
            );
            loader.execute();
        } else {
            // Any exception while building or starting the fallback intent is logged as a warning,
            // and the user sees nothing.
            try {
                startActivityForResult(SetHsActivity.createIntent(getActivity(), detail), 502);
            } catch (Exception e) {
                Logger.logWarning(e);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Defers wholly to the base class; the fragment keeps no handling of its own for
        // configuration changes.
        super.onConfigurationChanged(newConfig);
    }
}
