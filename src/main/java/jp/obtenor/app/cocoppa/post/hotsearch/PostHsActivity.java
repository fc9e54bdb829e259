/*
 * Lets the user pick a wallpaper and a set of icons, draws the icons as rounded tiles over the
 * wallpaper, and sends the resulting JPEG with the form fields to the Hs/Create, Hs/Edit or
 * Hs/Delete APIs. onCreate fills the shared searchItems list either from createIntent extras (new
 * post) or from a CopyHs (edit mode), and loadWpImage then downloads the wallpaper and either
 * hands it to a crop activity or resizes it into previewImage. A save or submit click takes
 * requestLock. It loads every icon in order through loadIconBitmap, composes on a worker thread in
 * emptyCallback, and lets emptyAction build the request. Replies come back through
 * postSuccessExecute or postFailedExcute, which release the lock. allOpen and openFlag together
 * decide whether a private save is sent or replaced by a guide dialog.
 */
package jp.obtenor.app.cocoppa.post.hotsearch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.list.ColorDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.CopyHs;
import jp.obtenor.app.cocoppa.network.gsonmodel.HsCreate;
import jp.obtenor.app.cocoppa.network.gsonmodel.HsSelected;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchItem;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.network.request.SelectedHsTask;
import jp.obtenor.app.cocoppa.network.request.CurrentUserInfoTask;
import jp.obtenor.app.cocoppa.post.BasePostActivity;
import jp.obtenor.app.cocoppa.post.hs.hsrequest.HsCreateTask;
import jp.obtenor.app.cocoppa.post.hs.hsrequest.HsEditTask;
import jp.obtenor.app.cocoppa.post.hs.hsrequest.HsDeleteTask;
import jp.obtenor.app.cocoppa.search.request.ColorListRequest;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.cocoppa.util.PhotoPicker;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.widget.LoadingDialog;
import jp.obtenor.app.customviews.ScaleImageView;
import jp.obtenor.app.customviews.SlidingLayer;

import org.json.JSONObject;

/**
 * 壁紙とアイコンを合成したHSの投稿・編集画面
 */
public class PostHsActivity extends BasePostActivity implements View.OnClickListener, ApiCallback {

    /**
     * Icons on the composite in grid order, shared through a public static field. It is rebuilt by
     * onCreate, applySelected, applyCopy and onBackPressed, and the grid adapters hold this same
     * list object. confirmExit sets it to null after finish(), and the next onCreate replaces it
     * with a fresh list.
     */
    public static List<SearchItem> searchItems;

    /**
     * Ids of searchItems in the same order, refilled from searchItems by refreshIcons and by the
     * REQUEST_EXPAND result.
     */
    public static List<Integer> iconIds;

    /**
     * Stays true only while every icon has isOpen 1 and the wallpaper was set with open 1. When it
     * is false and openFlag is false, emptyAction shows a guide dialog instead of sending the
     * request.
     */
    private boolean allOpen = true; // 全部OPENフラグ
    /** SlideLayer */
    protected SlidingLayer slidingLayer;
    /**
     * Made visible when the sliding layer opens for wallpaper or icon choice, and hidden again by
     * onBackPressed.
     */
    protected LinearLayout panelLayout;
    /**
     * Raw result of the User/Info call. While it is empty, the wallpaper and icon buttons fetch it
     * before opening the panel.
     */
    protected String userInfo;

    private ScrollView scrollView;
    private ScaleImageView previewImage;
    private ImageView emptyImage;
    private Button iconButton, wpButton, submitButton, expandButton;
    private Button saveButton, pickButton, pickCopyButton;
    private TextView hintText;
    private TextView emptyText;
    private PagedDragDropGrid iconGrid;
    private LoadingDialog loadingDialog;
    private PagedDragDropGrid editGrid;

    /**
     * Relative to the public DCIM directory. hs.jpg, the image uploaded with a public post, is
     * written here after every file already in the folder is deleted.
     */
    private final String hsDir = "CocoPPa/.post/hs";
    private final String hsFileName = "/hs.jpg";
    /**
     * Working folder for the wallpaper. wp.jpg holds the resized or cropped wallpaper, and
     * wptmp.jpg is the uncropped source handed to PhotoPicker.saveBitmapToGallery before cropping.
     */
    private final String wpDir = "CocoPPa/.post/hs/wp";
    private final String wpFileName = "/wp.jpg";
    private final String wpTmpFileName = "/wptmp.jpg";
    /**
     * Target of both the crop intent's output and the resized wallpaper save; the REQUEST_CROP
     * result decodes it back from here.
     */
    private File wpFile;

    /**
     * hsPath, when non-empty, is the file attached to the request. wpUrl only changes once a
     * wallpaper is actually shown, so a failed download leaves the previous one in place.
     */
    private String wpPath, hsPath, wpUrl;
    /**
     * Server id of the chosen wallpaper. A value above 0 makes expandButton open ExpandActivity
     * instead of SelectCopyActivity, and lets confirmExit treat the form as not empty.
     */
    private int wpId;
    /**
     * Parallel lists filled at submit time. iconBitmaps.get(i) matches iconImageUrls.get(i)
     * because loadIconBitmap adds one bitmap per URL strictly in order.
     */
    private ArrayList<String> iconImageUrls;
    private List<Bitmap> iconBitmaps;

    private PagedHsGridAdapter gridAdapter;
    /**
     * True for submitButton (public post) and false for saveButton. It is sent as the 1/0 open
     * value and picks which success path postSuccessExecute takes.
     */
    private boolean openFlag;
    /**
     * True when the shown wallpaper came back from the crop activity. After a successful public
     * post, that preview is then cached as wp/copy/<id>.jpg for applyCopy to reuse.
     */
    private boolean wpFromCamera;
    /**
     * Request codes told apart in onActivityResult.
     */
    private final int REQUEST_CROP = 201, REQUEST_EXPAND = 202,
            REQUEST_SELECT_COPY = 203;

    /**
     * Pixel layout of the composite on a 640-wide wallpaper. Four columns take 34 + 4*114 + 3*38 =
     * 604 px, leaving 36 px on the right.
     */
    private final int iconSize = 114;
    private final int leftMargin = 34;
    private final int iconSpacing = 38;

    /**
     * Set by applyCopy. Together with editMode, it sends emptyAction down the Hs/Edit path instead
     * of Hs/Create.
     */
    private boolean copyLoaded = false;
    private boolean editMode = false;
    /**
     * Id of the copied or edited item as a string, sent by Hs/Edit and Hs/Delete.
     */
    private String hsId = "";
    /**
     * Wallpaper asked for by setWpImage but not yet shown. It is copied into wpUrl/wpId only after
     * loadWpImage resizes the image or the crop result arrives; pendingWpId is copied only when
     * above 0.
     */
    private String pendingWpUrl = "";
    private int pendingWpId;

    /**
     * Packs the chosen icons and wallpaper as extras for onCreate's new-post branch. onCreate
     * reads both lists by the same index, so iconImages must hold at least as many entries as
     * iconIdList. Each long id is narrowed to int by a cast, so ids above Integer.MAX_VALUE wrap.
     */
    public static Intent createIntent(Activity activity,
                                      ArrayList<String> iconImages, ArrayList<Long> iconIdList,
                                      String wpImage, long wpId) {
        Intent iconIntent = new Intent(activity, PostHsActivity.class);
        iconIntent.putStringArrayListExtra("key_icon_images", iconImages);
        ArrayList<Integer> intIds = new ArrayList<Integer>();
        for (int i = 0; i < iconIdList.size(); i++) {
            intIds.add((int) (long) iconIdList.get(i));
        }
        iconIntent.putIntegerArrayListExtra("key_icon_ids", intIds);
        iconIntent.putExtra("key_wp_id", wpId);
        iconIntent.putExtra("key_wp_image", wpImage);
        return iconIntent;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // type is set before super.onCreate so it is already in place while the base class runs.
        // It is also passed to the Content/Color request in emptyAction.
        type = "hs";
        super.onCreate(bundle);

        // Registers the three HS write APIs in the base class's singleDialogApis list.
        singleDialogApis.add("Hs/Create");
        singleDialogApis.add("Hs/Delete");
        singleDialogApis.add("Hs/Edit");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.post_hs_activity);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        scrollView = (ScrollView) findViewById(R.id.scroll_main);
        previewImage = (ScaleImageView) findViewById(R.id.previewImage);
        // Clears any touch listener on the scalable preview. Taps are handled only by the click
        // listener set on the next line.
        previewImage.setOnTouchListener(null);
        previewImage.setOnClickListener(this);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        emptyImage.setOnClickListener(this);
        iconButton = (Button) findViewById(R.id.iconButton);
        iconButton.setOnClickListener(this);
        wpButton = (Button) findViewById(R.id.wpButton);
        wpButton.setOnClickListener(this);
        expandButton = (Button) findViewById(R.id.expandButton);
        expandButton.setOnClickListener(this);
        hintText = (TextView) findViewById(R.id.hintText);
        emptyText = (TextView) findViewById(R.id.empty_text);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
        // editGrid and iconGrid are looked up by the same id, so both fields refer to one grid
        // view.
        editGrid = (PagedDragDropGrid) findViewById(R.id.iconGrid);
        slidingLayer = (SlidingLayer) findViewById(R.id.rootContainer);
        pickButton = (Button) findViewById(R.id.pickButton);
        pickButton.setOnClickListener(this);
        pickCopyButton = (Button) findViewById(R.id.pickCopyButton);
        pickCopyButton.setOnClickListener(this);
        iconGrid = (PagedDragDropGrid) findViewById(R.id.iconGrid);
        panelLayout = (LinearLayout) findViewById(R.id.panelLayout);
        panelLayout.setOnClickListener(this);

        initViews();

        loadingDialog = new LoadingDialog(this);
        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);
        // The lists are created before the extras are read, because applySelected and applyCopy
        // below fill searchItems and iconIds.
        iconImageUrls = new ArrayList<String>();
        iconBitmaps = new ArrayList<Bitmap>();
        searchItems = new ArrayList<SearchItem>();
        iconIds = new ArrayList<Integer>();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without key_hs this is a new post built from createIntent extras. For example, ids
            // [5, 9] with two URLs become two open SearchItems, and the wallpaper is wrapped in a
            // one-item list, so applySelected gets the same shape as an Hs/Selected reply.
            if (getIntent().getExtras().getSerializable("key_hs") == null) {
                HsSelected hs = new HsSelected();
                ArrayList<SearchItem> icons = new ArrayList<SearchItem>();
                ArrayList<Integer> intIds = extras.getIntegerArrayList("key_icon_ids");
                ArrayList<String> stringIds = extras.getStringArrayList("key_icon_images");

                for (int i = 0; i < intIds.size(); i++) {
                    SearchItem item = new SearchItem();
                    // Every icon from the extras starts as open, so refreshIcons computes allOpen
                    // as true for them.
                    item.isOpen = 1;
                    item.setImgUrl(stringIds.get(i));
                    item.setId(intIds.get(i));
                    icons.add(item);
                }

                ArrayList<SearchItem> wp = new ArrayList<SearchItem>();
                SearchItem wpItem = new SearchItem();
                wpItem.isOpen = 1;
                wpItem.setId((int) extras.getLong("key_wp_id"));
                wpItem.setImgFullUrl(extras.getString("key_wp_image"));
                wp.add(wpItem);

                hs.icon = icons;
                hs.wp = wp;

                applySelected(hs);
                AppPrefs.trackPageView("pv_post_hs");

            } else {
                // Edit mode hides every picker, turns submitButton into a delete action (see
                // onClick), and loads the stored composite through applyCopy with isFirst true.
                editMode = true;
                submitButton.setText(getString(R.string.post_hs_activity_submit_button));
                wpButton.setVisibility(View.GONE);
                iconButton.setVisibility(View.GONE);
                pickCopyButton.setVisibility(View.GONE);
                expandButton.setVisibility(View.GONE);
                saveButton.setText(getString(R.string.item_select_folder_fragment_3));
                findViewById(R.id.choose_image_layout).setVisibility(View.GONE);
                setTitle(getString(R.string.item_select_folder_fragment_3));
                applyCopy((CopyHs) getIntent().getExtras()
                        .getSerializable("key_hs"), true);
                AppPrefs.trackPageView("pv_hs_detail_edit");
            }
        } else {
            AppPrefs.trackPageView("pv_post_hs");
        }

        scrollView.scrollTo(0, 0);

        // Created after the extras so it wraps the already filled searchItems. Later clears and
        // adds on that same list object, followed by notifyDataSetChanged, update this grid.
        gridAdapter = new PagedHsGridAdapter(PostHsActivity.this, iconGrid,
                searchItems);
        iconGrid.setAdapter(gridAdapter);
    }

    @Override
    public void onClick(final View v) {
        // While the sliding panel is open, every click on this screen is ignored, including the
        // base-class handling below.
        if (slidingLayer.isOpened()) {
            return;
        }
        super.onClick(v);

        if (v == expandButton) { // 壁紙を拡大表示
            // With a wallpaper chosen, this shows ExpandActivity with the wallpaper URL and every
            // icon URL. Otherwise the button opens SelectCopyActivity, whose result arrives as
            // REQUEST_SELECT_COPY.
            if (wpId > 0) {
                Intent intent = new Intent(PostHsActivity.this,
                        ExpandActivity.class);
                intent.putExtra("key_wp_image", wpUrl);
                ArrayList<String> icons = new ArrayList<String>();
                for (int i = 0; i < searchItems.size(); i++) {
                    icons.add(searchItems.get(i).getImgUrl());
                }
                intent.putExtra("key_icon_images", icons);
                startActivity(intent);

            } else {
                Intent copyIntent = new Intent(this,
                        SelectCopyActivity.class);
                startActivityForResult(copyIntent, REQUEST_SELECT_COPY);
            }

        } else if (v == wpButton || v == iconButton) {
            // User/Info is fetched once per screen. Both branches then open PostHsFragment in "wp"
            // or "icon" mode, scroll down 80 dp, set the layer offset to 0 and slide the panel
            // open.
            if (TextUtils.isEmpty(userInfo)) {
                new CurrentUserInfoTask(PostHsActivity.this,
                        "User/Info",
                        new ApiCallback() {
                            @Override
                            public void postSuccessExecute(String result, String apiName) {
                                userInfo = result;
                                nextFragmentNoHistory(
                                        PostHsFragment.newInstance
                                                (v == wpButton ? "wp" : "icon"
                                                ));
                                scrollView.smoothScrollTo(0, NumberUtil.dpToPx(80.0F));
                                slidingLayer.setOffsetWidth(0);
                                panelLayout.setVisibility(View.VISIBLE);
                                slidingLayer.openLayer(true);
                            }

                            @Override
                            public void postFailedExcute(String message, String apiName, int errorCode) {
                                // If User/Info fails, the panel is not opened and userInfo stays
                                // empty, so the next tap tries again.
                                showConnectErrorDialog();
                            }
                        }
                ).excute();
            } else {
                nextFragmentNoHistory(PostHsFragment.newInstance(v == wpButton ? "wp" : "icon"));
                scrollView.smoothScrollTo(0, NumberUtil.dpToPx(80.0F));
                slidingLayer.setOffsetWidth(0);
                panelLayout.setVisibility(View.VISIBLE);
                slidingLayer.openLayer(true);
            }
        } else {
            if (v == submitButton && editMode) {
                // In edit mode submitButton deletes the item. The confirm button's right action
                // takes the lock before sending Hs/Delete, and a failure reply releases it in
                // postFailedExcute.
                showDoubleButtonDialog(getString(R.string.delete_account_activity_3),
                        getString(R.string.base_page_fragment_2),
                        getString(R.string.common_log_in), getString(R.string.common_cancel_right),
                        new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
                            public void onClickLeftButton() {
                            }

                            public void onClickRightButton() {
                                if(tryLock()) {
                                    new HsDeleteTask(PostHsActivity.this,
                                            "Hs/Delete", hsId, PostHsActivity.this).excute();
                                }
                            }
                        }));
            } else if ((v == saveButton || v == submitButton)
                    && (TextUtils.isEmpty(titleEdit.getText()) && v == saveButton
                    || previewImage.getTag() == null && !editMode || searchItems
                    .size() == 0 && !editMode)) {
                showSingleButtonDialog(getString(R.string.delete_account_activity_3), getString(R.string.post_hs_activity_3), "OK",
                        new MessageDialogFragment(R.layout.post_hs_activity_2, null));
            } else if (v == saveButton || v == submitButton) {
                if (TextUtils.isEmpty(titleEdit.getText())) {
                    // NO_TITLE is a placeholder title; applyCopy leaves the title field empty when
                    // it reads this value back.
                    titleEdit.setText("NO_TITLE");
                }
                Logger.logError("post hs");
                // A second tap while a request is running only logs and does nothing else.
                if(!tryLock()) {
                    Logger.logError("post locked");
                } else {

                    // Both lists are emptied and the URLs rebuilt from searchItems, so the icon
                    // bitmaps loaded next line up with the URLs by index.
                    iconBitmaps.clear();
                    iconImageUrls.clear();
                    for (int i = 0; i < searchItems.size(); i++) {
                        iconImageUrls.add(searchItems.get(i).getImgUrl());
                    }

                    if (v == saveButton) {
                        openFlag = false;
                    } else {
                        openFlag = true;
                    }

                    if (!editMode) {
                        // The validation above guarantees at least one icon outside edit mode, so
                        // index 0 exists. The chain then runs loadIconBitmap, emptyCallback and
                        // emptyAction.
                        loadIconBitmap(0);
                    } else {

                        // Edit mode does not recompose. The preview already holds the stored
                        // composite from applyCopy, so it is written out as hs.jpg directly, and a
                        // missing drawable just releases the lock.
                        BitmapDrawable drawable = (BitmapDrawable) previewImage.getDrawable();

                        if (drawable == null) {
                            unlock();
                        } else {

                            Bitmap sourceBitmap = drawable.getBitmap();

                            File dir = new File(
                                    Environment
                                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                                    hsDir);

                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            File[] delteTargetFiles = dir.listFiles();
                            for (File delTarget : delteTargetFiles) {
                                delTarget.delete();
                            }
                            File hsFile = new File(dir, hsFileName);
                            try {
                                FileOutputStream fos = new FileOutputStream(hsFile);
                                sourceBitmap.compress(Bitmap.CompressFormat.JPEG,
                                        100, fos);
                                fos.close();
                            } catch (Exception e) {
                                Logger.logWarning(e);
                            }
                            // Only a public submit points hsPath at the new file; a private save
                            // keeps whatever hsPath held before.
                            if (openFlag) {
                                hsPath = hsFile.getPath();
                            }
                            emptyAction();
                        }
                    }
                }
            } else if (v == pickCopyButton || v == pickButton) {

                // Both pick buttons ask Hs/Selected for the current selection. postSuccessExecute
                // applies the reply through applySelected.
                new SelectedHsTask(this, this, "Hs/Selected").excute();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Rebuilds iconIds from searchItems and puts a new adapter over editGrid after the
            // icons were changed.
            if (requestCode == REQUEST_EXPAND) { // アイコン変更
                scrollView.smoothScrollTo(0, 0);
                iconIds.clear();
                for (int i = 0; i < searchItems.size(); i++) {
                    iconIds.add(searchItems.get(i).getId());
                }
                gridAdapter = new PagedHsGridAdapter(PostHsActivity.this,
                        editGrid, searchItems);
                editGrid.setAdapter(gridAdapter);

            } else if (requestCode == REQUEST_CROP) { // 壁紙選択後
                // The crop activity wrote its output into wpFile. The file is decoded, scaled
                // unfiltered to 640x1136 and shown, and only then are the pending wallpaper URL
                // and id committed.
                wpFromCamera = true;
                wpPath = wpFile.getPath();
                Bitmap bm = BitmapFactory.decodeFile(wpPath);
                bm = Bitmap.createScaledBitmap(bm, 640, 1136, false);
                previewImage.setImageBitmap(bm);

                if (!StringUtil.isBlank(pendingWpUrl)) {
                    wpUrl = pendingWpUrl;
                }

                Logger.logError("--------[mPreviewImageView.setTag(mWpUrl);] url:" + wpUrl);
                Logger.logError("--------[mPreviewImageView.setTag(mWpUrl);] mWpId:" + wpId);
                Logger.logError("--------[mPreviewImageView.setTag(mWpUrl);] mWpIdBuffer:" + pendingWpId);

                // The tag is what the submit check in onClick tests to know that a wallpaper is
                // set.
                previewImage.setTag(wpUrl);// 投稿チェック用
                if (pendingWpId > 0) {
                    wpId = pendingWpId;
                }

                expandButton.setText(getString(R.string.post_hs_activity_expand_button));
                expandButton.setVisibility(View.VISIBLE);
            } else if (requestCode == REQUEST_SELECT_COPY) {
                // The form is emptied before a selected copy is loaded, so applyCopy's tag and
                // icon appends start from empty lists.
                clearForm();
                Bundle bundle = data.getExtras();
                CopyHs copy = (CopyHs) bundle.getSerializable("key_copy_hs");
                Logger.logError("--------[CopyHs]categoryName:" + copy.categoryName);
                Logger.logError("--------[CopyHs]colorName:" + copy.colorName);
                Logger.logError("--------[CopyHs]tags:" + copy.tags);

                applyCopy(copy, false);
            }
        } else if (resultCode == RESULT_CANCELED && data != null && data.getBooleanExtra("key_finish_flg", false)) {
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }

    /**
     * Replaces the icons, recomputes allOpen through refreshIcons, and only then sets the
     * wallpaper, so setWpImage sees the icons' state. selected.wp must hold at least one item.
     */
    private void applySelected(HsSelected selected) {
        searchItems.clear();
        ArrayList<SearchItem> icons = selected.icon;
        for(int i = 0; i < icons.size() ; i++) {
            searchItems.add(icons.get(i));
        }
        refreshIcons(true);
        setWpImage(1, selected.wp.get(0).getImgFullUrl(), selected.wp.get(0).getId());

    }

    /**
     * Recomputes iconIds and allOpen from searchItems. For example, isOpen values 1, 1, 0, 1 give
     * openCount 3 < 4, so allOpen becomes false; an empty list gives 0 < 0, so allOpen becomes
     * true.
     */
    protected void refreshIcons(boolean showHelp) {

        iconGrid.setEnabled(true);
        iconIds.clear();

        int openCount = 0;

        for (int i = 0; i < searchItems.size(); i++) {
            iconIds.add(searchItems.get(i).getId());

            if(searchItems.get(i).isOpen == 1) {
                openCount++;
            }
        }

        if(openCount < searchItems.size()) {
            allOpen = false;
        } else {
            allOpen = true;
        }

        // During onCreate's new-post branch gridAdapter is still null here, so an adapter is made
        // on editGrid; onCreate replaces it once the extras are read.
        if (gridAdapter == null) {
            gridAdapter = new PagedHsGridAdapter(PostHsActivity.this,
                    editGrid, searchItems);
            editGrid.setAdapter(gridAdapter);
        }
        iconGrid.notifyDataSetChanged();

        emptyImage.setVisibility(searchItems.size() == 0 ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(searchItems.size() == 0 ? View.VISIBLE : View.GONE);

        // The help dialog appears only when asked for and only while AppPrefs reports it has not
        // been shown.
        if(showHelp && !AppPrefs.isSetHsHelpShown()) {
            new HsGuideCheckDialog().show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * The wallpaper can only keep allOpen false, never turn it back to true. For example, all
     * icons open with open 0 gives false, while any closed icon gives false even with open 1. The
     * loading dialog shown here is dismissed in loadWpImage's callback.
     */
    protected void setWpImage(int open, String url, int id) {
        scrollView.smoothScrollTo(0, 0);
        loadingDialog.show();
        if (open == 0
                || !allOpen)// OPENじゃないものがある
        {
            allOpen = false;
        } else {
            allOpen = true;
        }
        pendingWpUrl = url;
        pendingWpId = id;
        loadWpImage(pendingWpUrl);

    }

    /**
     * Restores the form from a CopyHs. isFirst true is the edit screen, which shows the stored
     * composite; false is a copy picked through SelectCopyActivity, which reloads the wallpaper
     * for recomposing.
     */
    private void applyCopy(CopyHs copy, boolean isFirst) {
        hsId = Integer.toString(copy.id);
        copyLoaded = true;
        // The NO_TITLE placeholder written by onClick is not shown back as a title.
        if (!copy.name.equals("NO_TITLE")) {
            titleEdit.setText(copy.name);
        }
        if (!TextUtils.isEmpty(copy.desc)) {
            memoEdit.setText(copy.desc);
        }
        Logger.logError(copy.isOpen);

        wpId = copy.wpId;
        Logger.logError("---------------[したがきからデータをとってくる]mWpId:" + wpId);

        wpUrl = copy.wpImage;
        loadingDialog.show();
        hintText.setVisibility(View.GONE);
        if (copy.colorId > 0) {
            addImageView(Integer.toString(copy.colorId), copy.colorCode);
        }
        if (!TextUtils.isEmpty(copy.tags)) {
            // Tags are split on single spaces and appended to the existing list. For example,
            // "cute pink" adds two tags.
            String[] tagsBuffer = new String(copy.tags).split(" ");
            for (int i = 0; i < tagsBuffer.length; i++) {
                tags.add(tagsBuffer[i]);
            }
            refreshTags();
        }

        for (int i = 0; i < copy.iconList.size(); i++) {
            SearchItem item = new SearchItem();
            item.isOpen = copy.iconList.get(i).isOpen;
            item.setId(copy.iconList.get(i).id);
            item.setImgUrl(copy.iconList.get(i).url);

            // In edit mode, any icon whose status is not 2 is marked closed, which makes allOpen
            // false below.
            if(editMode && copy.iconList.get(i).status != 2) {
                item.isOpen = 0;
            }
            searchItems.add(item);
            iconIds.add(copy.iconList.get(i).id);
        }

        int openCount = 0;

        for (int i = 0; i < searchItems.size(); i++) {
            iconIds.add(searchItems.get(i).getId());

            if(searchItems.get(i).isOpen == 1) {
                openCount++;
            }
        }

        if(openCount < searchItems.size()) {
            allOpen = false;
        } else {
            allOpen = true;
        }
        Logger.logError(allOpen);

        gridAdapter = new PagedHsGridAdapter(
                PostHsActivity.this, editGrid, searchItems);
        // On the edit screen the grid is built but kept invisible.
        if (isFirst) {
            editGrid.setVisibility(View.INVISIBLE);
        }
        editGrid.setAdapter(gridAdapter);
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        if (!isFirst) {
            // Looks for a wallpaper cached by postSuccessExecute as <id>.jpg. For example, copy.id
            // 42 matches the file 42.jpg, whose bitmap is shown and rewritten as wp.jpg.
            File dir = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    "CocoPPa/.post/hs/wp/copy");
            if (dir.exists()) {
                File[] targetFiles = dir.listFiles();
                for (int i = 0; i < targetFiles.length; i++) {
                    Logger.logError(targetFiles[i].getName());
                    String targetId = targetFiles[i].getName().replaceAll(
                            ".jpg", "");

                    if (targetId.equals(Integer.toString(copy.id))) { // 壁紙保存してるぞ
                        String path = dir.getPath() + "/" + targetFiles[i].getName();
                        Logger.logError(path);
                        Bitmap bm = BitmapFactory.decodeFile(path);
                        previewImage.setImageBitmap(bm);
                        previewImage.setTag(path);
                        File wpDir2 = new File(
                                Environment
                                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                                wpDir);
                        if (!wpDir2.exists()) {
                            wpDir2.mkdirs();
                        }
                        File[] delteTargetFiles = wpDir2.listFiles();
                        for (File delTarget : delteTargetFiles) {
                            delTarget.delete();
                        }
                        wpFile = new File(wpDir2, wpFileName);
                        try {
                            FileOutputStream fos = new FileOutputStream(wpFile);
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                            wpPath = wpFile.getPath();
                        } catch (Exception e) {
                            Logger.logWarning(e);
                        }
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            Logger.logWarning(e);
                        }
                    }


                    else if(copy.imageHeight > 1500 && i == targetFiles.length - 1
                            && previewImage.getTag() == null){
                        loadingDialog.show();
                        MessageDialogFragment.ButtonListener listener = new MessageDialogFragment.ButtonListener() {
                            @Override
                            public void onClickButton() {
                                loadWpImage(wpUrl);
                            }
                        };
                        MessageDialogFragment fragment = new MessageDialogFragment(listener);
                        showSingleButtonDialog(getString(R.string.delete_account_activity_3), getString(R.string.post_hs_activity), "OK", fragment);
                        return;
                    }
                }
            }

            // Downloads the wallpaper when nothing was restored from the cache, including when the
            // cache folder does not exist.
            if (previewImage.getTag() == null) {
                loadWpImage(wpUrl);
            }
        } else {

            // The edit screen loads copy.image, the stored composite, into the preview as it is,
            // without the wallpaper resizing in loadWpImage.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            new ImageLoadTask(PostHsActivity.this, copy.image, options, false,
                    new ImageLoadTask.ImageResultListener() {

                        @Override
                        public void getImageExcute(Bitmap bitmap) {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                            }
                            if (bitmap != null) {
                                previewImage.setImageBitmap(bitmap);
                            }
                        }
                    }).execute();
        }
    }

    /**
     * Downloads the wallpaper at full size in ARGB_8888. An inSampleSize of 1 means no
     * downsampling, so the width checks below see the real pixel size.
     */
    private void loadWpImage(final String url) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        new ImageLoadTask(PostHsActivity.this, url, options, false,
                new ImageLoadTask.ImageResultListener() {

                    @Override
                    public void getImageExcute(Bitmap bitmap) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                        }
                        // A null bitmap still dismisses the dialog, but it leaves wpUrl, wpId and
                        // the preview unchanged.
                        if (bitmap != null) {

                            File wpDir2 = new File(
                                    Environment
                                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                                    wpDir);
                            if (!wpDir2.exists()) {
                                wpDir2.mkdirs();
                            }
                            if (wpDir2 != null) {
                                // Every file in the wallpaper folder is removed first, so wp.jpg
                                // and wptmp.jpg from an earlier pick never linger.
                                File[] delteTargetFiles = wpDir2.listFiles();
                                for (File delTarget : delteTargetFiles) {
                                    delTarget.delete();
                                }

                                wpFile = new File(wpDir2, wpFileName);
                                // A wallpaper wider than 744 px goes to the system crop activity
                                // at a 640:1136 ratio, which writes its result to wpFile. If
                                // saving the source gives no content URI, nothing further happens.
                                if (bitmap.getWidth() > 744) {
                                    Uri contentUri = PhotoPicker
                                            .saveBitmapToGallery(wpDir, wpTmpFileName, bitmap,
                                                    PostHsActivity.this);
                                    if (contentUri != null) {

                                        Logger.logError("----------[切り取りアプリ起動直前]mWpId:" + wpId);
                                        final Intent cropIntent = new Intent();
                                        cropIntent
                                                .setAction("com.android.camera.action.CROP");
                                        cropIntent.setData(contentUri);
                                        cropIntent.putExtra("outputX", 640);
                                        cropIntent.putExtra("outputY", 1136);
                                        cropIntent
                                                .putExtra("aspectX", 640);
                                        cropIntent.putExtra("aspectY", 1136);
                                        cropIntent.putExtra("scale", true);
                                        // 顔認識機能無効化
                                        cropIntent.putExtra("noFaceDetection", true);
                                        cropIntent.putExtra("output", Uri.fromFile(wpFile));
                                        cropIntent.putExtra("outputFormat",
                                                Bitmap.CompressFormat.JPEG.name());

                                        startActivityForResult(cropIntent,
                                                REQUEST_CROP);
                                    }
                                } else {
                                    // Sizes other than exactly 640x1136 or 640x960 are stretched
                                    // without keeping the aspect ratio. For example, 720x1280
                                    // becomes 640x1136, and 600x900 becomes 640x960.
                                    if((bitmap.getWidth() != 640 || bitmap.getHeight() != 1136) && (bitmap.getWidth() != 640 || bitmap.getHeight() != 960)) {
                                        Logger.logError(bitmap.getWidth());
                                        Logger.logError(bitmap.getHeight());
                                        if(bitmap.getHeight() >= 1136) {
                                            bitmap = Bitmap.createScaledBitmap(bitmap, 640, 1136, false);
                                        } else {
                                            bitmap = Bitmap.createScaledBitmap(bitmap, 640, 960, false);
                                        }
                                    }

                                    try {
                                        FileOutputStream fos = new FileOutputStream(wpFile);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        fos.close();
                                        wpPath = wpFile.getPath();
                                    } catch (Exception e) {
                                        Logger.logWarning(e);
                                    }

                                    // The pending wallpaper is committed here: the URL always, and
                                    // the id only when above 0.
                                    wpUrl = url;
                                    Logger.logError(" -------------[WPしたがきからセットするよ]mWpIdBuffer:" + pendingWpId);
                                    if (pendingWpId > 0) {
                                        wpId = pendingWpId;
                                    }
                                    previewImage.setTag(url);
                                    previewImage.setImageBitmap(bitmap);
                                    wpFromCamera = false;

                                    expandButton.setText(getString(R.string.post_hs_activity_expand_button));
                                    expandButton.setVisibility(View.VISIBLE);

                                }
                            }
                        }
                    }
                }).execute();

        // Runs right after the download starts, not when it finishes.
        hintText.setVisibility(View.GONE);
    }

    /**
     * アイコン画像を順に読み込み、全て揃ったら合成する
     */

    private void loadIconBitmap(final int index) {
        // Loads one icon and chains to the next from its callback, so the loads run one at a time.
        // For example, with three URLs, index 2 equals size - 1 and starts composing. The overload
        // used takes 1 in place of an Options object.
        new ImageLoadTask(PostHsActivity.this, iconImageUrls.get(index), 1,
                false, new ImageLoadTask.ImageResultListener() {

            @Override
            public void getImageExcute(Bitmap bitmap) {

                if (bitmap != null) {
                    iconBitmaps.add(bitmap);
                    if (index < iconImageUrls.size() - 1) { // 次の画像
                        loadIconBitmap(index + 1);
                    } else {
                        emptyCallback();
                    }
                } else {
                    // One failed icon stops the whole submit. The bitmaps loaded so far stay in
                    // iconBitmaps until the next submit clears them.
                    unlock();
                    showConnectErrorDialog();
                }
            }
        }).execute();
    }

    /**
     * The Handler is created on the calling UI thread, so handler.post runs emptyAction back on
     * that thread after the worker thread finishes composing.
     */
    private void emptyCallback() {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {

                BitmapDrawable drawable = (BitmapDrawable) previewImage
                        .getDrawable();
                // With no wallpaper drawable the submit is dropped and the lock released;
                // emptyAction is not reached.
                if (drawable == null) {
                    unlock();
                    return;
                }
                Bitmap wallPaperBitmap = drawable.getBitmap();
                // Uses the same size rules as loadWpImage, so the result is 640x1136 or 640x960
                // and the icon layout constants line up.
                if((wallPaperBitmap.getWidth() != 640 || wallPaperBitmap.getHeight() != 1136) && (wallPaperBitmap.getWidth() != 640 || wallPaperBitmap.getHeight() != 960)) {
                    if(wallPaperBitmap.getHeight() >= 1136) {
                        wallPaperBitmap = Bitmap.createScaledBitmap(wallPaperBitmap, 640, 1136, false);
                    } else {
                        wallPaperBitmap = Bitmap.createScaledBitmap(wallPaperBitmap, 640, 960, false);
                    }
                }
                // 結合ベースとなるビットマップ
                Bitmap resultBitmap = Bitmap.createBitmap(
                        wallPaperBitmap.getWidth(), wallPaperBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                // 画像合成用キャンバス作成
                Canvas canvas = new Canvas(resultBitmap);
                // キャンバス全体にビットマップ描画
                canvas.drawBitmap(wallPaperBitmap, 0, 0, null);

                // Each icon is scaled to 114 px. A white rounded rectangle with radius 23 is drawn
                // first, and the icon is then drawn with SRC_IN, which keeps icon pixels only
                // where the rectangle has alpha, giving rounded corners.
                final List<Bitmap> roundedBitmaps = new ArrayList<Bitmap>();
                // Indexes iconBitmaps by the URL count, which relies on loadIconBitmap having
                // added one bitmap per URL.
                for (int i = 0; i < iconImageUrls.size(); i++) {
                    Bitmap resized = Bitmap.createScaledBitmap(iconBitmaps.get(i), iconSize, iconSize, false);

                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);

                    // フチ付きアイコン用のビットマップ
                    Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize,
                            Bitmap.Config.ARGB_8888);
                    Canvas roundedCanvas = new Canvas(bitmap);
                    roundedCanvas.drawARGB(0, 0, 0, 0);

                    // フチ付き四角を描画するための準備
                    roundedCanvas.drawColor(Color.parseColor("#00000000"));
                    final Rect rect = new Rect(0, 0, iconSize, iconSize);
                    final RectF rectF = new RectF(rect);
                    paint.setColor(0xffffffff);
                    roundedCanvas.drawRoundRect(rectF, 23, 23, paint);

                    // 重ね合わせるモードを設定
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    roundedCanvas.drawBitmap(resized, rect, rectF, paint);

                    // 重ね合わせるモードを解除
                    paint.setXfermode(null);

                    roundedBitmaps.add(bitmap);
                }

                // 4列で配置
                for (int i = 0; i < roundedBitmaps.size(); i++) {
                    // Positions run four per row, x = 34 + 152 * column and y = 66 + 176 * row.
                    // For example, icon 5 is column 1, row 1, placed at (186, 242).
                    final int x = i % 4;
                    final int y = i / 4;

                    canvas.drawBitmap(roundedBitmaps.get(i), leftMargin
                                    + (iconSize * x + iconSpacing * x),
                            66 + y * 176, null);
                }

                File dir = new File(
                        Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        hsDir);

                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The composite folder is emptied before writing. flush plus getFD().sync() push
                // the JPEG to storage before the path is handed to the upload.
                File[] delteTargetFiles = dir.listFiles();
                for (File delTarget : delteTargetFiles) {
                    delTarget.delete();
                }
                File hsFile = new File(dir, hsFileName);
                try {
                    FileOutputStream fos = new FileOutputStream(hsFile);
                    resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.getFD().sync();
                    fos.close();
                } catch (Exception e) {
                    Logger.logWarning(e);
                }

                hsPath = hsFile.getPath();

                handler.post(new Runnable() { // UIスレッド
                    @Override
                    public void run() {
                        emptyAction();
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the request on the UI thread. photos holds hsPath when set, and hsList joins ids
     * above 0 with commas; for example, ids 12, 0, 7 give "12,7".
     */
    private void emptyAction() {
        final List<String> photos = new ArrayList<String>();
        if (!TextUtils.isEmpty(hsPath)) {
            photos.add(hsPath);
        }

        String hsList = "";
        for (int i = 0; i < searchItems.size(); i++) {
            if (searchItems.get(i).getId() > 0) {
                hsList += Integer.toString(searchItems.get(i).getId());
                if (i < searchItems.size() - 1) {
                    hsList += ",";
                }
            }
        }

        // A restored copy or the edit screen updates hsId through Hs/Edit instead of creating a
        // new item.
        if (copyLoaded || editMode) {

            Logger.logError(allOpen);

            // The guard applies only in edit mode here. A private save of closed items shows a
            // guide dialog, whose confirm retries as a public post.
            if(editMode && !allOpen && !openFlag) {
                unlock();
                showHsGuideDialog(getString(R.string.post_hs_activity_4),
                        getString(R.string.post_hs_activity_5));
            } else {
                loadingDialog.show();
                new HsEditTask(PostHsActivity.this,
                        "Hs/Edit", hsId,
                        titleEdit.getText(), 1, openFlag ? 1 : 0,
                        memoEdit.getText().toString(), hsList,
                        Integer.toString(wpId), "", selectedImage, joinTags(tags),
                        photos, PostHsActivity.this).excute();
            }

        } else {

            // A new post with any closed icon or wallpaper can only go out as public. A private
            // save stops here after releasing the lock.
            if(!allOpen && !openFlag) {
                unlock();
                showHsGuideDialog(getString(R.string.post_hs_activity_4),
                        getString(R.string.post_hs_activity_5));
            } else {
                loadingDialog.show();

                // With a color already chosen, the post is created directly. Otherwise the color
                // list is fetched and the create is sent from the dialog's callback.
                if (!TextUtils.isEmpty(selectedImage)) {
                    new HsCreateTask(PostHsActivity.this,
                            "Hs/Create", titleEdit.getText(),
                            1, openFlag ? 1 : 0, memoEdit.getText().toString(),
                            hsList, Integer.toString(wpId), "", selectedImage,
                            joinTags(tags), photos, PostHsActivity.this).excute();
                } else {
                    // Captured in a final local so the anonymous callbacks below can use it.
                    final String iconIdList = hsList;
                    new ColorListRequest(PostHsActivity.this,
                            new ApiCallback() {
                                @Override
                                public void postSuccessExecute(String result,
                                                               String apiName) {
                                    colorLayout.setEnabled(true);
                                    ColorDialogFragment fragment = new ColorDialogFragment(
                                            "select",
                                            new ColorDialogFragment.DecideCallback() {

                                                @Override
                                                public void onClickButton(
                                                        jp.obtenor.app.cocoppa.list.Color selectedColor) {
                                                    // Choosing a color passes it to addImageView, as
                                                    // applyCopy does. Choosing none still creates the
                                                    // post, with an empty color id.
                                                    if (selectedColor != null) {
                                                        addImageView(
                                                                Integer.toString(selectedColor.id),
                                                                selectedColor.color);
                                                    }
                                                    new HsCreateTask(
                                                            PostHsActivity.this,
                                                            "Hs/Create",
                                                            titleEdit.getText(),
                                                            1,
                                                            openFlag ? 1
                                                                    : 0,
                                                            memoEdit.getText()
                                                                    .toString(),
                                                            iconIdList,
                                                            Integer.toString(wpId),
                                                            "",
                                                            selectedColor == null ? ""
                                                                    : Integer.toString(selectedColor.id),
                                                            joinTags(tags), photos,
                                                            PostHsActivity.this)
                                                            .excute();
                                                }
                                            }, result);
                                    fragment.show(getSupportFragmentManager(),
                                            "dialog");
                                }

                                @Override
                                public void postFailedExcute(String massage,
                                                             String apiName, int errorCode) {
                                    colorLayout.setEnabled(true);
                                }
                            }, true, "Content/Color", type)
                            .excute();
                }
            }
        }
    }

    /**
     * Handles replies to every API this screen starts with itself as callback; the Hs/Create and
     * Hs/Edit branch also releases the lock.
     */
    @Override
    public void postSuccessExecute(String result, String apiName) {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            Logger.logWarning(e);
        }
        // 登録終了
        if (apiName.equals("Hs/Create") || apiName.equals("Hs/Edit")) {
            Logger.logError(result);
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            }
            unlock();
            // A private save on the edit screen only confirms and finishes. A new private post
            // bumps the post count, sets the posted flag, and opens PostCompleteActivity with the
            // id parsed from the reply.
            if (!openFlag) {
                if (editMode) {
                    // 編集完了
                    showSingleButtonDialog(getString(R.string.delete_account_activity_3), getString(R.string.post_icon_activity_3), "OK", new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
                        @Override
                        public void onClickButton() {
                            finish();
                        }
                    }));
                } else {
                    AppPrefs.setMaterialPostCount(AppPrefs.getMaterialPostCount() + 1L);
                    UserPrefs.setPfkeyIsPosths(true);

                    Gson gson = new Gson();
                    HsCreate item = gson.fromJson(JsonUtil.getResult(result), HsCreate.class);

                    Intent hsIntent = new Intent(this, PostCompleteActivity.class);
                    hsIntent.putExtra("key_id", item.id);
                    startActivity(hsIntent);
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            } else {
                // After a public post whose wallpaper came through cropping, the preview wallpaper
                // is cached as wp/copy/<id>.jpg. This is the file applyCopy looks for when that
                // item is copied later.
                if (wpFromCamera) {
                    try {
                        JSONObject json = new JSONObject(JsonUtil.getResult(result));
                        int id = json.getInt("id");
                        Bitmap bm = ((BitmapDrawable) previewImage.getDrawable()).getBitmap();
                        File dir = new File(
                                Environment
                                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                                "CocoPPa/.post/hs/wp/copy");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        Logger.logError(id);
                        File wallPaperFile = new File(dir, "/" + id + ".jpg");
                        FileOutputStream fos = new FileOutputStream(wallPaperFile);
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                    } catch (Exception e) {
                        Logger.logWarning(e);
                    }
                }
                showSingleButtonDialog(getString(R.string.delete_account_activity_3),
                        getString(R.string.post_hs_activity_8), "OK",
                        new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
                            @Override
                            public void onClickButton() {
                                finish();
                            }

                        }));
            }
        } else if (apiName.equals("Hs/Delete")) {
            showSingleButtonDialog(getString(R.string.delete_account_activity_3),
                    getString(R.string.post_hs_activity_2), "OK",
                    new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
                        @Override
                        public void onClickButton() {
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }
                    }));
        } else if(apiName.equals("Hs/Selected")) {
            Logger.logError(result);

            Gson gson = new Gson();
            // The Hs/Selected reply has the same shape onCreate builds from extras, so it is
            // applied the same way.
            HsSelected item = gson.fromJson(JsonUtil.getResult(result), HsSelected.class);
            applySelected(item);
        }
    }

    @Override
    public void postFailedExcute(String message, String apiName, int errorCode) {
        try {
            loadingDialog.dismiss();
            unlock();
        } catch (Exception e) {
            Logger.logWarning(e);
        }
        // A duplicate error shows the guide dialog, whose confirm retries as a public post; every
        // other error is left to the base class.
        if (errorCode == ApiTask.ERROR_HS_DUP) {
            showHsGuideDialog(getString(R.string.post_hs_activity_6), getString(R.string.post_hs_activity_7));
        } else {
            super.postFailedExcute(message, apiName, errorCode);
        }
    }

    @Override
    public void onBackPressed() {
        // While the panel is open or partly offset, back first pops the panel's own fragments.
        // Once two or fewer entries remain, the icons chosen in PostHsFragment are copied in and
        // the panel closes.
        if (slidingLayer.isOpened() || slidingLayer.getOffsetWidth() > 0) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 2) {
                getSupportFragmentManager().popBackStack();
            } else {
                searchItems.clear();
                searchItems.addAll(PostHsFragment.searchItems);
                refreshIcons(false);
                panelLayout.setVisibility(View.GONE);
                // A partly offset layer is hidden while it is opened and closed without animation,
                // then shown again; a fully open layer closes with animation.
                if (slidingLayer.getOffsetWidth() > 0) {
                    slidingLayer.setOffsetWidth(0);
                    slidingLayer.setVisibility(View.INVISIBLE);
                    slidingLayer.openLayer(false);

                    slidingLayer.closeLayer(false);
                    slidingLayer.setVisibility(View.VISIBLE);

                } else {
                    slidingLayer.closeLayer(true);
                }
            }
        } else {
            confirmExit();
        }
    }

    /**
     * Edit mode always asks before leaving. A new post leaves without asking only when title,
     * memo, wallpaper id, color, tags and icons are all empty.
     */
    private void confirmExit() {
        if (editMode) {
            showDoubleButtonDialog(getString(R.string.delete_account_activity_3),
                    getString(R.string.post_icon_activity_2),
                    getString(R.string.base_page_fragment), "OK",
                    new ConfirmDialogFragment(
                            new ConfirmDialogFragment.ButtonListener() {
                                public void onClickLeftButton() {
                                }

                                public void onClickRightButton() {
                                    finish();
                                }
                            }));
        } else {
            if (TextUtils.isEmpty(titleEdit.getText())
                    && TextUtils.isEmpty(memoEdit.getText().toString()) && wpId <= 0
                    && TextUtils.isEmpty(selectedImage) && tags.size() <= 0
                    && (searchItems == null || searchItems.size() <= 0)) {
                finish();
                // finish() does not stop this method, so the shared list is still cleared to null
                // here; onCreate makes a new one.
                searchItems = null;
            } else {
                showDoubleButtonDialog(getString(R.string.delete_account_activity_3),
                        getString(R.string.post_icon_activity_11),
                        getString(R.string.base_page_fragment), "OK",
                        new ConfirmDialogFragment(
                                new ConfirmDialogFragment.ButtonListener() {
                                    public void onClickLeftButton() {
                                    }

                                    public void onClickRightButton() {
                                        finish();
                                        searchItems = null;
                                    }
                                }));
            }
        }
    }

    /**
     * Resets the form before a selected copy is loaded. wpId and the pending values are left as
     * they are, and applyCopy sets wpId from the copy next.
     */
    private void clearForm() {
        titleEdit.setText("");
        memoEdit.setText("");
        wallpaperContainer.removeAllViews();
        tagContainer.removeAllViews();
        tags.clear();
        selectedImage = "";
        wpUrl = "";
        iconImageUrls.clear();
        iconBitmaps.clear();
        iconIds.clear();
        searchItems.clear();
        gridAdapter = new PagedHsGridAdapter(
                PostHsActivity.this, editGrid, searchItems);
        editGrid.setAdapter(gridAdapter);
        previewImage.setImageResource(R.drawable.post_hs_activity_preview_image);
        // With the tag cleared, the submit check treats the form as having no wallpaper.
        previewImage.setTag(null);
        wpPath = hsPath = "";
    }

    private void showHsGuideDialog(String title, String message) {
        try {
            HsGuideDialog.ConfirmListener listener = new HsGuideDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming retries the same post as public under a new lock; a request still
                    // running makes the tap do nothing.
                    if (tryLock()) {
                        openFlag = true;
                        emptyAction();
                    }
                }
            };

            HsGuideDialog dialog = new HsGuideDialog(listener);
            Bundle bundle = new Bundle();
            bundle.putString("key_title", title);
            bundle.putString("key_message", message);
            dialog.setArguments(bundle);

            dialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            // The home button asks the same exit question as back, but skips the panel handling in
            // onBackPressed.
            case android.R.id.home:
                // 終了ですか？
                confirmExit();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /**
     * Replaces what is in root_layout and adds it to the back stack, so back pops it;
     * onBackPressed counts these entries.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.root_layout, fragment,
                "container_list");

        ft.addToBackStack(null);
        ft.commit();

    }


    /**
     * Keeps one write request running at a time. It is taken before delete, submit and guide
     * retries, and released on failure, on an aborted composition, and on create or edit success.
     */
    private AtomicBoolean requestLock = new AtomicBoolean();

    /**
     * Returns true and takes the lock only when it was free; otherwise it returns false and leaves
     * it set.
     */
    private boolean tryLock() {
        if(requestLock.get()) {
            return false;
        } else {
            requestLock.set(true);
        }
        return true;
    }

    /**
     * Frees the lock so the next tryLock succeeds.
     */
    private void unlock() {
        requestLock.set(false);
    }
}
