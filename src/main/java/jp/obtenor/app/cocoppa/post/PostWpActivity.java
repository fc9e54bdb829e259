/*
 * Drives the screen for posting a new wallpaper or editing an existing one, with three image slots
 * for 640x960, 640x1136 and 2000x2000 images plus title, memo, color, tags and the cameraCheck box
 * (sent as 1 or 0). onCreate builds the views and, when a key_json extra holds a WpDetail, fills
 * the form, locks parts of it by status and starts downloadAndConvertImages. Each slot's delete
 * button tag carries that slot's state: null for empty or cleared, an empty string for an
 * unchanged server image, or a local file path for a new one. The action button routes to
 * emptyCallback for a new post or emptyAction for an edit, and server replies come back through
 * postSuccessExecute and postFailedExcute.
 */
package jp.obtenor.app.cocoppa.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.list.Color;
import jp.obtenor.app.cocoppa.list.ColorDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.IconWpCreate;
import jp.obtenor.app.cocoppa.network.gsonmodel.WpDetail;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.network.request.UserStatusCheckTask;
import jp.obtenor.app.cocoppa.search.request.ColorListRequest;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.PhotoPicker;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.widget.DownloadedConfirmDialogFragment;
import jp.obtenor.app.customviews.ScaleImageView;

/**
 * Wp投稿Activity
 */
public class PostWpActivity extends BasePostActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, ApiCallback {
    /**
     * Tappable previews for the three slots; each click opens the picker or image dialog sized for
     * its own resolution.
     */
    private ScaleImageView iphone4Image;
    private ScaleImageView iphone5Image;
    private ScaleImageView androidImage;
    /**
     * Per-slot delete buttons: visible while the slot holds an image, and their tag records what
     * that image is, as emptyAction reads it.
     */
    private Button iphone4DeleteButton;
    private Button iphone5DeleteButton;
    private Button androidDeleteButton;
    /**
     * Deletes the whole wallpaper; made visible only in edit mode.
     */
    private Button deleteButton;
    /**
     * Shown while a slot is empty and hidden once it holds an image.
     */
    private LinearLayout iphone4Layout;
    private LinearLayout iphone5Layout;
    private LinearLayout androidLayout;
    private TextView titleLabel;
    private TextView noticeText;
    /**
     * Slot (1, 2 or 3) that last opened the picker, so onActivityResult knows which preview
     * receives the chosen file.
     */
    private int selectedSlot;
    /**
     * Status rows per slot, shown in edit mode for alternates with status 1 or 3 and hidden when
     * the slot's image is replaced or deleted.
     */
    private LinearLayout iphone4StatusLayout;
    private TextView iphone4StatusText;
    private ImageView iphone4StatusImage;
    private LinearLayout iphone5StatusLayout;
    private TextView iphone5StatusText;
    private ImageView iphone5StatusImage;
    private LinearLayout androidStatusLayout;
    private TextView androidStatusText;
    private ImageView androidStatusImage;
    /**
     * Set only in edit mode, for a slot whose server image stayed editable; emptyAction lists that
     * slot's resolution for removal if its tag is later cleared.
     */
    private boolean hasIphone4Image = false;
    private boolean hasIphone5Image = false;
    private boolean hasAndroidImage = false;

    /**
     * Values stored in selectedSlot.
     */
    private final int iphone4Slot = 1;
    private final int iphone5Slot = 2;
    private final int androidSlot = 3;

    /**
     * Id of the wallpaper being edited, taken from WpDetail; null in post mode, and sent with the
     * edit and delete requests.
     */
    private String wpId;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // type and the two API id lists belong to BasePostActivity and are filled here before any
        // request starts.
        type = "wp";
        singleDialogApis.add("Wp/Create");
        singleDialogApis.add("Wp/Delete");
        singleDialogApis.add("Wp/Edit");
        noDialogApis.add("User/StatusCheck");

        // Keeps the keyboard closed when the screen opens; onResume also moves focus to
        // headerText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.wp_post_view);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        iphone4Image = (ScaleImageView) findViewById(R.id.iphone4Image);
        iphone4Image.setOnClickListener(this);
        iphone5Image = (ScaleImageView) findViewById(R.id.iphone5Image);
        iphone5Image.setOnClickListener(this);
        androidImage = (ScaleImageView) findViewById(R.id.androidImage);
        androidImage.setOnClickListener(this);
        iphone4DeleteButton = (Button) findViewById(R.id.iphone4DeleteButton);
        iphone4DeleteButton.setOnClickListener(this);
        // Delete buttons start hidden and appear only once a slot gets an image, which the submit
        // checks read as the slot being filled.
        iphone4DeleteButton.setVisibility(View.GONE);
        iphone5DeleteButton = (Button) findViewById(R.id.iphone5DeleteButton);
        iphone5DeleteButton.setOnClickListener(this);
        iphone5DeleteButton.setVisibility(View.GONE);
        androidDeleteButton = (Button) findViewById(R.id.androidDeleteButton);
        androidDeleteButton.setOnClickListener(this);
        androidDeleteButton.setVisibility(View.GONE);
        deleteButton = (Button) findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(this);

        iphone4Layout = (LinearLayout) findViewById(R.id.iphone4Layout);
        iphone5Layout = (LinearLayout) findViewById(R.id.iphone5Layout);
        androidLayout = (LinearLayout) findViewById(R.id.androidLayout);
        noticeText = (TextView) findViewById(R.id.noticeText);

        noticeText.setText(getString(R.string.wp_post_notice, getString(R.string.required)));

        reviewText = (TextView) findViewById(R.id.reviewText);
        reviewText.setOnClickListener(this);

        titleLabel = (TextView) findViewById(R.id.title_text_view);

        iphone4StatusLayout = (LinearLayout) findViewById(R.id.iphone4StatusLayout);
        iphone4StatusText = (TextView) findViewById(R.id.iphone4StatusText);
        iphone4StatusImage = (ImageView) findViewById(R.id.iphone4StatusImage);

        iphone5StatusLayout = (LinearLayout) findViewById(R.id.iphone5StatusLayout);
        iphone5StatusText = (TextView) findViewById(R.id.iphone5StatusText);
        iphone5StatusImage = (ImageView) findViewById(R.id.iphone5StatusImage);

        androidStatusLayout = (LinearLayout) findViewById(R.id.androidStatusLayout);
        androidStatusText = (TextView) findViewById(R.id.androidStatusText);
        androidStatusImage = (ImageView) findViewById(R.id.androidStatusImage);
        
        initViews();

        // A key_json extra switches the screen to edit mode; without it the screen is a fresh
        // post.
        if (getIntent().getStringExtra("key_json") == null) {
            AppPrefs.trackPageView("pv_post_wp");
        } else {
            Gson gson = new Gson();
            titleLabel.setText(getString(R.string.edit));
            actionButton.setText(getString(R.string.change_for_report));
            deleteButton.setVisibility(View.VISIBLE);
            // busy marks edit mode for the rest of the class: onClick sends edits through
            // emptyAction, confirmExit always asks before leaving, and onCheckedChanged checks
            // wait status only then.
            busy = true;
            setTitle(getString(R.string.edit));
            //画面へパラメータ埋め込み
            String json = getIntent().getStringExtra("key_json");
            Logger.logError(json);
            // Gson throws JsonSyntaxException on malformed JSON, which is not caught here.
            WpDetail wpDetail = gson.fromJson(json, WpDetail.class);
            wpId = Long.toString(wpDetail.wpId);
            titleEdit.setText(wpDetail.wpName);
            memoEdit.setText(wpDetail.description);
            // A wallpaper already open keeps the box checked and locked; one that is not open
            // stays editable.
            cameraCheck.setChecked(wpDetail.isOpen == 1);
            cameraCheck.setEnabled(wpDetail.isOpen != 1);
            state = wpDetail.status;
            // Each alternate goes to a slot by image height: 960 to the iphone4 slot, 1136 to
            // iphone5, any other height to android.
            for (int i=0;i< wpDetail.alternates.size();i++) {
                String url = wpDetail.alternates.get(i).image;
                if (wpDetail.alternates.get(i).height == 960) {
                    // With isOpen 1 and status 2 the slot is locked: no delete button,
                    // hasIphone4Image stays false and its tag is left unset here; otherwise the
                    // slot is editable and its tag becomes an empty string, meaning an unchanged
                    // server image.
                    if (wpDetail.isOpen ==1 && wpDetail.alternates.get(i).status == 2) {
                        iphone4Image.setEnabled(false);
                        iphone4DeleteButton.setVisibility(View.GONE);
                        iphone4Image.setOnTouchListener(null);
                    } else {
                        iphone4DeleteButton.setVisibility(View.VISIBLE);
                        hasIphone4Image = true;
                        iphone4DeleteButton.setTag("");
                    }
                    // Status 1 and 3 each show a status line; status 3 also shows the status
                    // image.
                    if (wpDetail.isOpen ==1 && wpDetail.alternates.get(i).status == 1) {
                        iphone4StatusLayout.setVisibility(View.VISIBLE);
                        iphone4StatusText.setText(getString(R.string.request_info));
                    }
                    if (wpDetail.isOpen ==1 && wpDetail.alternates.get(i).status == 3) {
                        iphone4StatusLayout.setVisibility(View.VISIBLE);
                        iphone4StatusText.setText(getString(R.string.approved_info));
                        iphone4StatusImage.setVisibility(View.VISIBLE);
                    }

                    loadImage(iphone4Image, url, iphone4StatusLayout);
                    iphone4Layout.setVisibility(View.GONE);
                } else if (wpDetail.alternates.get(i).height == 1136) {
                    // Same slot rules as the 960 branch, for 1136-high images.
                    if (wpDetail.isOpen ==1 && wpDetail.alternates.get(i).status == 2) {
                        iphone5Image.setEnabled(false);
                        iphone5DeleteButton.setVisibility(View.GONE);
                        iphone5Image.setOnTouchListener(null);
                    } else {
                        iphone5DeleteButton.setVisibility(View.VISIBLE);
                        hasIphone5Image = true;
                        iphone5DeleteButton.setTag("");
                    }
                    if (wpDetail.isOpen ==1 && wpDetail.alternates.get(i).status == 1) {
                        iphone5StatusLayout.setVisibility(View.VISIBLE);
                        iphone5StatusText.setText(getString(R.string.request_info));
                    }
                    if (wpDetail.isOpen ==1 && wpDetail.alternates.get(i).status == 3) {
                        iphone5StatusLayout.setVisibility(View.VISIBLE);
                        iphone5StatusText.setText(getString(R.string.approved_info));
                        iphone5StatusImage.setVisibility(View.VISIBLE);
                    }

                    loadImage(iphone5Image, url, iphone5StatusLayout);
                    iphone5StatusLayout.invalidate();
                    iphone5Layout.setVisibility(View.GONE);
                } else {
                    // Any height other than 960 or 1136 lands here, with the same rules, but the
                    // image load starts before the status checks.
                    loadImage(androidImage, url, androidStatusLayout);
                    if (wpDetail.isOpen ==1 && wpDetail.alternates.get(i).status == 2) {
                        androidImage.setEnabled(false);
                        androidDeleteButton.setVisibility(View.GONE);
                        androidImage.setOnTouchListener(null);
                    } else {
                        androidDeleteButton.setVisibility(View.VISIBLE);
                        hasAndroidImage = true;
                        androidDeleteButton.setTag("");
                    }

                    if (wpDetail.isOpen ==1 && wpDetail.alternates.get(i).status == 1) {
                        androidStatusLayout.setVisibility(View.VISIBLE);
                        androidStatusText.setText(getString(R.string.request_info));
                    }
                    if (wpDetail.isOpen ==1 && wpDetail.alternates.get(i).status == 3) {
                        androidStatusLayout.setVisibility(View.VISIBLE);
                        androidStatusText.setText(getString(R.string.approved_info));
                        androidStatusImage.setVisibility(View.VISIBLE);
                    }
                    androidLayout.setVisibility(View.GONE);
                }
                // Any alternate with status 1 overrides the overall state; for example status 2
                // with one alternate at 1 ends with state 1, which locks the form below when
                // isOpen is 1.
                if (wpDetail.alternates.get(i).status == 1) {
                    state = wpDetail.alternates.get(i).status;
                }
            }

            // An open wallpaper whose state is not 2 becomes read only: every input is disabled
            // and the action button hidden, leaving only delete and back.
            if (state != 2 && wpDetail.isOpen == 1) {
                titleEdit.setEnable(false);
                memoEdit.setEnabled(false);
                memoEdit.setTextColor(android.graphics.Color.BLACK);
                colorLayout.setEnabled(false);
                tagLayout.setEnabled(false);
                iphone4Image.setEnabled(false);
                iphone5Image.setEnabled(false);
                androidImage.setEnabled(false);
                cameraCheck.setEnabled(false);
                iphone4DeleteButton.setVisibility(View.GONE);
                iphone5DeleteButton.setVisibility(View.GONE);
                androidDeleteButton.setVisibility(View.GONE);
                actionButton.setEnabled(false);
                actionButton.setVisibility(View.GONE);
            }
            // count holds isOpen; onClick uses count 1 with state 2 to pick showImageDialog over
            // showImageMenu, and the edit submit needs state 2 or count not 1.
            count = wpDetail.isOpen;
            if (!TextUtils.isEmpty(wpDetail.colorName)) {
                // colorId is cast to int and turned to a string, e.g. 12 gives "12".
                addImageView(Integer.toString((int) wpDetail.colorId), wpDetail.colorCode);
            }
            // Only tag values are kept; the map keys are dropped.
            if (!wpDetail.tag.isEmpty()) {
                for (Map.Entry<String, String> item : wpDetail.tag.entrySet()) {
                    tags.add(item.getValue());
                }
                refreshTags();
            }
            // Runs after the slots are set up because its callbacks read each slot's tag and
            // has-image flag to decide whether to replace them.
            downloadAndConvertImages(wpDetail);
            AppPrefs.trackPageView("pv_wp_detail_edit");
        }
        // The listener is attached only after the edit data set the box, so the setChecked call
        // above does not run onCheckedChanged.
        cameraCheck.setOnCheckedChangeListener(this);
        // Non-creators get a status check; its failure lands in postFailedExcute, which can close
        // the screen.
        if (!UserPrefs.getUserStatus().equals("creator")) {
            new UserStatusCheckTask(this, false, "User/StatusCheck", this).excute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        headerText.requestFocus();
    }
    
    @Override
    public void onClick(View v) {
        // The base class sees every click first, then the branches below react to this screen's
        // own views.
        super.onClick(v);
        if (v == iphone4Image) {
            selectedSlot = iphone4Slot;
            // A wallpaper with count 1 and state 2 gets the image dialog, which also receives the
            // slot's status layout; other cases get the image menu. Both receive the target size,
            // storage folder, file name and placeholder for this slot.
            if(count == 1 && state == 2) {
                showImageDialog(this, 640, 960, "CocoPPa/.post/wp/iphone4",
                        "wp_iphone4.jpg", iphone4Image, iphone4DeleteButton, R.drawable.iphone4_image, iphone4Layout, iphone4StatusLayout);
            } else {
                showImageMenu(this, 640, 960, "CocoPPa/.post/wp/iphone4",
                        "wp_iphone4.jpg", iphone4Image, iphone4DeleteButton, R.drawable.iphone4_image, iphone4Layout);
            }
        } else if (v == iphone5Image) {
            selectedSlot = iphone5Slot;
            if(count == 1 && state == 2) {
                showImageDialog(this, 640, 1136, "CocoPPa/.post/wp/iphone5",
                        "wp_iphone5.jpg", iphone5Image, iphone5DeleteButton, R.drawable.iphone5_image, iphone5Layout, iphone5StatusLayout);
            } else {
                showImageMenu(this, 640, 1136, "CocoPPa/.post/wp/iphone5",
                        "wp_iphone5.jpg", iphone5Image, iphone5DeleteButton, R.drawable.iphone5_image, iphone5Layout);
            }
        } else if (v == androidImage) {
            selectedSlot = androidSlot;
            if(count == 1 && state == 2) {
                // The android slot targets a 2000x2000 image.
                showImageDialog(this, 2000, 2000, "CocoPPa/.post/wp/android",
                        "wp_android.jpg", androidImage, androidDeleteButton, R.drawable.android_image, androidLayout, androidStatusLayout);
            } else {
                showImageMenu(this, 2000, 2000, "CocoPPa/.post/wp/android",
                        "wp_android.jpg", androidImage, androidDeleteButton, R.drawable.android_image, androidLayout);
            }
        } else if (v == actionButton) {
            // busy false means a new post; it needs at least one image (a visible delete button,
            // or a slot locked by edit data), a non-blank title and, when cameraCheck is on, a
            // user status that allows it.
            if (!busy) {
                if (iphone4DeleteButton.getVisibility() == View.VISIBLE
                        || androidDeleteButton.getVisibility() == View.VISIBLE
                        || iphone5DeleteButton.getVisibility() == View.VISIBLE
                        || !iphone4Image.isEnabled() || !iphone5Image.isEnabled() || !androidImage.isEnabled()) {
                    if (!StringUtil.isBlank(titleEdit.getText())) {
                        if (cameraCheck.isChecked()) {
                            String status = UserPrefs.getUserStatus();
                            // Users in wait status only get the message; standard and beginner
                            // users see a dialog whose button still posts; any other status posts
                            // at once.
                            if (status.equals("wait")) {
                                showErrorDialog2(getString(R.string.wait_status_title), getString(R.string.wait_status_message),
                                        new MessageDialogFragment(R.layout.message_dialog_margin_content, null));
                            } else if (status.equals("standard") || status.equals("beginner")) {
                                showErrorDialog2(getString(R.string.wait_status_message), null,
                                        new MessageDialogFragment(R.layout.message_dialog_margin_content, new MessageDialogFragment.ButtonListener() {
                                            @Override
                                            public void onClickButton() {
                                                emptyCallback();
                                            }
                                        }));
                            } else {
                                emptyCallback();
                            }
                        } else {
                            emptyCallback();
                        }
                    } else {
                        showSingleButtonDialog(getString(R.string.word_titukuru), getString(R.string.title_duplicate), "OK", new MessageDialogFragment(null));
                    }
                } else {
                    showSingleButtonDialog(getString(R.string.word_titukuru), getString(R.string.image_null_error), "OK", new MessageDialogFragment(null));
                }
            } else {
                // Edit mode does nothing unless state is 2 or count is not 1, which is exactly the
                // negation of the read only case set in onCreate.
                if(state == 2 || count != 1) {
                    // state 2 counts as having images even when every delete button is hidden.
                    if (iphone4DeleteButton.getVisibility() == View.VISIBLE
                            || androidDeleteButton.getVisibility() == View.VISIBLE
                            || iphone5DeleteButton.getVisibility() == View.VISIBLE
                            || state == 2) {
                        if (!StringUtil.isBlank(titleEdit.getText())) {
                            // With the box on, only creator and beginner users may save an edit;
                            // everyone else gets the wait message.
                            if (cameraCheck.isChecked()
                                    && !UserPrefs.getUserStatus().equals("creator") && !UserPrefs.getUserStatus().equals("beginner")) {
                                showErrorDialog2(getString(R.string.wait_status_title), getString(R.string.wait_status_message),
                                        new MessageDialogFragment(R.layout.message_dialog_margin_content, null));
                            } else {
                                emptyAction();
                            }
                        } else {
                            showSingleButtonDialog(getString(R.string.word_titukuru), getString(R.string.title_duplicate), "OK", new MessageDialogFragment(null));
                        }
                    } else {
                        showSingleButtonDialog(getString(R.string.word_titukuru), getString(R.string.image_null_error), "OK", new MessageDialogFragment(null));
                    }
                }
            }

        } else if (v == iphone4DeleteButton) {
            // Clearing a slot restores its placeholder and sets the tag to null; in edit mode
            // emptyAction turns that null, with hasIphone4Image, into a removal of 640x960.
            iphone4Layout.setVisibility(View.VISIBLE);
            iphone4Image.setImageResource(R.drawable.iphone4_image);
            iphone4DeleteButton.setTag(null);
            iphone4DeleteButton.setVisibility(View.GONE);
            iphone4StatusLayout.setVisibility(View.GONE);
        } else if (v == iphone5DeleteButton) {
            iphone5Layout.setVisibility(View.VISIBLE);
            iphone5Image.setImageResource(R.drawable.iphone5_image);
            iphone5DeleteButton.setTag(null);
            iphone5DeleteButton.setVisibility(View.GONE);
            iphone5StatusLayout.setVisibility(View.GONE);
        } else if (v == androidDeleteButton) {
            androidLayout.setVisibility(View.VISIBLE);
            androidImage.setImageResource(R.drawable.android_image);
            androidDeleteButton.setTag(null);
            androidDeleteButton.setVisibility(View.GONE);

            androidStatusLayout.setVisibility(View.GONE);
        } else if(v == deleteButton) {
            // After the right-hand confirm button the delete button stays disabled until
            // postSuccessExecute or postFailedExcute turns it back on.
            showDoubleButtonDialog(getString(R.string.word_titukuru), getString(R.string.delete),
                    getString(R.string.word_no), getString(R.string.yes), new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
                @Override
                public void onClickRightButton() {
                    deleteButton.setEnabled(false);
                    new WallpaperDeleteTask(PostWpActivity.this, "Wp/Delete", wpId, PostWpActivity.this).excute();
                }

                @Override
                public void onClickLeftButton() {

                }
            }));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with request codes other than 1 and 2 are passed to PhotoPicker.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != 1 && requestCode != 2)
                PhotoPicker.onActivityResult(requestCode, resultCode, data, this, new PhotoPicker.PickCallback() {
                    @Override
                    public void onPath(String path) {
                        try {
                            Logger.logError(path);
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            // Two-pass decode: the first pass reads only the bounds, then
                            // inSampleSize is chosen against a quarter of the screen width in both
                            // directions (a 1080 px wide screen aims at 270 x 270) before the real
                            // decode.
                            opt.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, opt);
                            opt.inSampleSize = PhotoPicker.calculateInSampleSize(opt,
                                    MyApplication.getScreenWidth(PostWpActivity.this) / 4, MyApplication.getScreenWidth(PostWpActivity.this) / 4);
                            opt.inJustDecodeBounds = false;
                            Bitmap bm = BitmapFactory.decodeFile(path, opt);
                            Logger.logError(bm.getWidth());
                            Logger.logError(iphone4Image.getWidth());
                            // The picked path goes into the tag of the slot that opened the picker
                            // so the submit methods upload it; the slot's status row is hidden
                            // since it described the old image.
                            if (selectedSlot == iphone4Slot) {
                                iphone4Layout.setVisibility(View.GONE);
                                iphone4DeleteButton.setVisibility(View.VISIBLE);
                                iphone4DeleteButton.setTag(path);
                                iphone4Image.setImageBitmap(bm);

                                iphone4StatusLayout.setVisibility(View.GONE);
                            } else if (selectedSlot == iphone5Slot) {
                                iphone5Layout.setVisibility(View.GONE);
                                iphone5Image.setImageBitmap(bm);
                                iphone5DeleteButton.setVisibility(View.VISIBLE);
                                iphone5DeleteButton.setTag(path);

                                iphone5StatusLayout.setVisibility(View.GONE);
                            } else if (selectedSlot == androidSlot) {
                                androidLayout.setVisibility(View.GONE);
                                androidImage.setImageBitmap(bm);
                                androidDeleteButton.setVisibility(View.VISIBLE);
                                androidDeleteButton.setTag(path);

                                androidStatusLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Logger.logWarning(e);
                        }
                    }

                    @Override
                    public void onStatus(int status) {
                        Logger.logWarning(status);
                    }
                });
        }
    }

    private void emptyCallback() {
        // Collects every slot tag that is set; in a new post these are the paths of picked files.
        final List<String> paths = new ArrayList<>();
        if (iphone4DeleteButton.getTag() != null)
            paths.add(iphone4DeleteButton.getTag().toString());
        if (iphone5DeleteButton.getTag() != null)
            paths.add(iphone5DeleteButton.getTag().toString());
        if (androidDeleteButton.getTag() != null)
            paths.add(androidDeleteButton.getTag().toString());
        // An empty selectedImage means no color has been chosen.
        if (TextUtils.isEmpty(selectedImage)) {
            // No color chosen yet: load the color list and ask for one before posting
            new ColorListRequest(this, new ApiCallback() {
                @Override
                public void postSuccessExecute(String result, String functionId) {
                    // colorLayout is re-enabled whether the color list loads or fails.
                    colorLayout.setEnabled(true);
                    new ColorDialogFragment("select", new ColorDialogFragment.DecideCallback() {
                        @Override
                        public void onClickButton(Color _color) {
                            // Runs after a choice; a null color posts with selectedImage as it
                            // stands.
                            actionButton.setEnabled(false);
                            if (_color != null) {
                                addImageView(Integer.toString(_color.id), _color.color);
                            }
                            new CreateWallpaperTask(PostWpActivity.this, "Wp/Create", titleEdit.getText(),
                                    cameraCheck.isChecked() ? 1 : 0,
                                    memoEdit.getText().toString(), "",
                                    selectedImage, joinTags(tags), paths, PostWpActivity.this, actionButton).excute();
                        }
                    }, result).show(getSupportFragmentManager(), "dialog");
                }

                @Override
                public void postFailedExcute(String message, String functionId, int errorId) {
                    colorLayout.setEnabled(true);
                }
            }, true, "Content/Color", type).excute();
        } else {
            // Disabling the button blocks a second submit until a reply re-enables it in
            // postSuccessExecute or postFailedExcute.
            actionButton.setEnabled(false);
            new CreateWallpaperTask(this, "Wp/Create", titleEdit.getText(),
                    cameraCheck.isChecked() ? 1 : 0,
                    memoEdit.getText().toString(), "",
                    selectedImage, joinTags(tags), paths, PostWpActivity.this, actionButton).excute();
        }
    }

    private void emptyAction() {
        // Turns each slot into an upload path, a removal, or nothing.
        final List<String> paths = new ArrayList<>();
        // Resolutions whose existing image was removed by the user
        final List<String> resolutionList = new ArrayList<>();
        // Non-empty tag: a new file to upload. Empty tag: the server image is kept and nothing is
        // sent. Null tag with hasIphone4Image: the server image was cleared, so 640x960 is listed
        // for removal.
        if (iphone4DeleteButton.getTag() != null) {
            if (iphone4DeleteButton.getTag().toString().length() > 0) {
                paths.add(iphone4DeleteButton.getTag().toString());
            }
        } else {
            if(hasIphone4Image) {
                resolutionList.add("640x960");
            }
        }
        if (iphone5DeleteButton.getTag() != null) {
            if (iphone5DeleteButton.getTag().toString().length() > 0) {
                paths.add(iphone5DeleteButton.getTag().toString());
            }
        } else {
            if (hasIphone5Image) {
                resolutionList.add("640x1136");
            }
        }
        if (androidDeleteButton.getTag() != null) {
            if (androidDeleteButton.getTag().toString().length() > 0) {
                paths.add(androidDeleteButton.getTag().toString());
            }
        } else {
            if (hasAndroidImage) {
                resolutionList.add("2000x2000");
            }
        }

        actionButton.setEnabled(false);
        // Title, memo, color, tags, new paths and removed resolutions all go out together in one
        // Wp/Edit request.
        new WallpaperEditTask(this, "Wp/Edit", wpId, titleEdit.getText(), cameraCheck.isChecked()?1:0, memoEdit.getText().toString(),
                "", selectedImage, joinTags(tags), paths, resolutionList, PostWpActivity.this).excute();
    }

    @Override
    public void onBackPressed() {
        // Back always goes through confirmExit instead of closing straight away.
        confirmExit();
    }

    private void confirmExit() {
        // In edit mode leaving always asks first, with the cancel_title text.
        if (busy) {
            showDoubleButtonDialog(getString(R.string.word_titukuru), getString(R.string.cancel_title),
                    getString(R.string.continue_edit), "OK", new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
                @Override
                public void onClickRightButton() {
                    finish();
                }

                @Override
                public void onClickLeftButton() {

                }
            }));
        } else {
            // A new post with no title, memo, color, tags or slot image closes at once; anything
            // entered brings up the cancel_message confirmation.
            if (TextUtils.isEmpty(titleEdit.getText()) && TextUtils.isEmpty(memoEdit.getText().toString()) && TextUtils.isEmpty(selectedImage)
                    && tags.size() <= 0
                    && iphone4DeleteButton.getVisibility() != View.VISIBLE
                    && iphone5DeleteButton.getVisibility() != View.VISIBLE
                    && androidDeleteButton.getVisibility() != View.VISIBLE) {
                finish();
            } else {
                showDoubleButtonDialog(getString(R.string.word_titukuru), getString(R.string.cancel_message),
                        getString(R.string.continue_edit), "OK", new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
                    @Override
                    public void onClickRightButton() {
                        finish();
                    }

                    @Override
                    public void onClickLeftButton() {

                    }
                }));
            }
        }
    }

    @Override
    public void postSuccessExecute(String result, String functionId) {
        // Both buttons are re-enabled on any success before the reply is handled by its API id.
        actionButton.setEnabled(true);
        deleteButton.setEnabled(true);
        if (functionId.equals("Wp/Create")) {
            // Each successful create raises the stored post count by one.
            AppPrefs.setMaterialPostCount(AppPrefs.getMaterialPostCount()+1);
            Gson gson = new Gson();
            IconWpCreate wpData = null;
            try {
                // A malformed result is only logged; wpData stays null and no dialog is shown, so
                // the screen stays open.
                wpData = gson.fromJson(JsonUtil.getResult(result), IconWpCreate.class);
            } catch (JsonSyntaxException e) {
                Logger.logError(e.getMessage());
            }

            if (wpData != null) {
                // isApproval is true when the reply's request is 1 or the user is not a creator;
                // only then is the category_rank_c line left off, and the dialog gets "wp" as its
                // type only when isApproval is false.
                boolean isApproval = wpData.request == 1 || !UserPrefs.getUserStatus().equals("creator");
                String message = getString(R.string.request_finished) + (isApproval ? "" : "\n" + getString(R.string.category_rank_c));
                showDownloadedConfirmDialog(getString(R.string.word_titukuru), message,
                        cameraCheck.isChecked() ? getString(R.string.iphone_after) : "",
                        getString(R.string.decorate), new DownloadedConfirmDialogFragment(new DownloadedConfirmDialogFragment.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }, isApproval?"":"wp", isApproval));
            }
        } else if (functionId.equals("Wp/Edit")) {
            // Edit and delete successes each show a message whose button sets RESULT_OK and
            // finishes.
            showSingleButtonDialog(getString(R.string.word_titukuru), getString(R.string.save_finished),
                    "OK", new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
                @Override
                public void onClickButton() {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }));
        } else if (functionId.equals("Wp/Delete")) {
            showSingleButtonDialog(getString(R.string.word_titukuru), getString(R.string.delete_finished),
                    "OK", new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
                @Override
                public void onClickButton() {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
            }));
        }
    }

    @Override
    public void postFailedExcute(String message, String functionId, int errorId) {
        Logger.logWarning(message);
        // Buttons are re-enabled on any failure so the user can retry.
        actionButton.setEnabled(true);
        deleteButton.setEnabled(true);
        // A failed status check closes the screen when the creator_needed dialog closes, but only
        // if the stored status is still not creator.
        if (functionId.equals("User/StatusCheck")) {
            if(!UserPrefs.getUserStatus().equals("creator")) {
                showSingleButtonDialog(getString(R.string.word_kessan), getString(R.string.creator_needed), "OK", new MessageDialogFragment(null, new MessageDialogFragment.CloseListener() {
                    @Override
                    public void onClose() {
                        finish();
                    }
                }));
            }
        }
        // The base class handling runs for every failure, after the check above.
        super.postFailedExcute(message, functionId, errorId);
    }

    // Re-saves non-JPEG originals as JPEG files and attaches their paths to the slots
    private void downloadAndConvertImages(final WpDetail wpDetail) {
        // Only alternates whose originalImage does not end in .jpg are downloaded; each is fetched
        // separately, so replies can arrive in any order.
        if (wpDetail != null) {
            for (int i = 0; i < wpDetail.alternates.size(); i++) {
                Logger.logError("--画像の拡張子をチェックします："
                                + wpDetail.alternates.get(i).originalImage);
                final String url = wpDetail.alternates.get(i).originalImage;
                final String resolutionType = wpDetail.alternates.get(i).resolutionType;
                if (!url.endsWith(".jpg")) {
                    new ImageLoadTask(this, url, 1, false,
                            new ImageLoadTask.ImageResultListener() {
                        @Override
                        public void getImageExcute(Bitmap bmp) {
                            if (bmp != null) {
                                String fileName = "";
                                String directoryName = "";
                                // resolutionType picks the same folder and file name that onClick
                                // passes for that slot.
                                if ("640x960".equals(resolutionType)) {
                                    fileName = "wp_iphone4.jpg";
                                    directoryName = "CocoPPa/.post/wp/iphone4";
                                } else if ("640x1136".equals(resolutionType)) {
                                    fileName = "wp_iphone5.jpg";
                                    directoryName = "CocoPPa/.post/wp/iphone5";
                                } else if ("2000x2000".equals(resolutionType)) {
                                    fileName = "wp_android.jpg";
                                    directoryName = "CocoPPa/.post/wp/android";
                                }

                                Logger.logError("--png画像をjpgに変換して保存するぞ：" + fileName);
                                try {
                                    // slotTag and hadImage describe the slot when the download
                                    // finishes, not when it started, since the user may have
                                    // changed it in between.
                                    Object slotTag = "640x960".equals(resolutionType) ? iphone4DeleteButton.getTag()
                                            : "640x1136".equals(resolutionType) ? iphone5DeleteButton.getTag()
                                            : "2000x2000".equals(resolutionType) ? androidDeleteButton.getTag() : "";
                                    boolean hadImage = "640x960".equals(resolutionType) ? hasIphone4Image
                                            : "640x1136".equals(resolutionType) ? hasIphone5Image : hasAndroidImage;
                                    // A slot the user has already cleared or replaced keeps its current tag and file.
                                    if (slotTag == null ? hadImage : !"".equals(slotTag)) {
                                        return;
                                    }
                                    // The slot folder under the public DCIM directory is emptied
                                    // before the JPEG is written, so it holds one file per slot.
                                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), directoryName);
                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }
                                    File[] files = file.listFiles();
                                    for (File target : files) {
                                        target.delete();
                                    }

                                    String path = new File(file, fileName).getPath();
                                    Logger.logError("path:" + path);
                                    FileOutputStream fileOutputStream = new FileOutputStream(path);
                                    // Written as JPEG at quality 100; the stream is closed before
                                    // the path is stored.
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                    fileOutputStream.close();
                                    // Storing the path makes emptyAction upload the converted JPEG
                                    // for this slot in place of the empty-string tag.
                                    if ("640x960".equals(resolutionType)) {
                                        iphone4DeleteButton.setTag(path);
                                    } else if ("640x1136".equals(resolutionType)) {
                                        iphone5DeleteButton.setTag(path);
                                    } else if ("2000x2000".equals(resolutionType)) {
                                        androidDeleteButton.setTag(path);
                                    }
                                } catch (Exception e) {
                                    Logger.logWarning(e);
                                }
                            }
                        }
                    }).execute();
                }
            }
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only turning the box on is checked; turning it off needs no checks.
        if (isChecked) {
            String url = "";
            // In edit mode a user in wait status cannot turn the box on; it is reset to off and
            // the wait message is shown.
            if (UserPrefs.getUserStatus().equals("wait") && busy) {
                cameraCheck.setChecked(false);
                showErrorDialog2(getString(R.string.wait_status_title), getString(R.string.wait_status_message),
                        new MessageDialogFragment(R.layout.message_dialog_margin_content, null));
            } else {
                // Users other than standard and beginner have the box turned off again when any
                // slot tag contains "/camera"; the tags are joined into one string, so one test
                // covers all three slots.
                if (!(UserPrefs.getUserStatus().equals("standard") || UserPrefs.getUserStatus().equals("beginner"))) {
                    if (iphone4DeleteButton.getTag() != null)
                        url += iphone4DeleteButton.getTag().toString();
                    if (iphone5DeleteButton.getTag() != null)
                        url += iphone5DeleteButton.getTag().toString();
                    if (androidDeleteButton.getTag() != null)
                        url += androidDeleteButton.getTag().toString();
                    if (url.contains("/camera")) {
                        if (cameraCheck.isChecked()) {
                            cameraCheck.setChecked(false);
                            showSingleButtonDialog(getString(R.string.word_titukuru), getString(R.string.camera_check_message), "OK", new MessageDialogFragment(null));
                        }
                    }
                } else if (UserPrefs.getUserStatus().equals("standard") || UserPrefs.getUserStatus().equals("beginner")) {
                    // Standard and beginner users get the generater_message_layout dialog with no
                    // title or text.
                    showErrorDialog2(null, null, new MessageDialogFragment(R.layout.generater_message_layout, null));
                }
            }
        }
    }
}
