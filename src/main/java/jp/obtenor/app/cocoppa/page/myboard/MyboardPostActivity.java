/*
 * Lets the user write a comment, optionally attach one item shown as an icon-style or
 * wallpaper-style preview, and post both through the "Myboard/Create" API. onCreate fills the user
 * header, reads any share extras, and requests "User/Info". Both API replies come back to
 * postSuccessExecute, which tells them apart by API name: the user counts decide which item-type
 * buttons are enabled, and a successful post either finishes or fetches a board list for
 * MyboardPostConfirmDialogFragment. Item choices start in ItemSelectActivity, and onActivityResult
 * reads results with request code 12 into itemType, itemId and itemUrl, the same fields the send
 * menu item posts. The send item is enabled only while the comment has text, and onGlobalLayout
 * closes the item panel when the root layout shrinks.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.UserInfo;
import jp.obtenor.app.cocoppa.network.request.CurrentUserInfoTask;
import jp.obtenor.app.cocoppa.page.TranslateHelper;
import jp.obtenor.app.cocoppa.page.myboard.task.MyboardListSearchTask;
import jp.obtenor.app.cocoppa.page.myboard.task.MyboardCreateTask;
import jp.obtenor.app.cocoppa.page.user.FlagImageCache;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.customviews.ScaleImageView;

/**
 * Myboard投稿画面
 */
public class MyboardPostActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, View.OnKeyListener, ViewTreeObserver.OnGlobalLayoutListener,
        ApiCallback, MyboardPostConfirmDialogFragment.Callback {

    private RelativeLayout rootLayout; // 画面全体
    private LinearLayout inputContainer; // 入力部分コンテナ
    private ImageView previewImage; // ユーザー画像
    private TextView userNameText; // ユーザー名
    private ImageView userAvatar; // ユーザー国アイコン
    private EditText commentEdit; // コメント入力
    private ImageView addButton; // アイテム追加ボタン
    private ImageView helpButton; // 翻訳ボタン
    private LinearLayout itemPanel; // アイテム選択パネル
    private LinearLayout hsPostButton; // HSPostボタン
    private LinearLayout iconPostButton; // IconPostボタン
    private LinearLayout wpPostButton; // WpPostボタン
    private LinearLayout goodButton; // Goodボタン
    private LinearLayout purchaseButton; // 購入したアイテムボタン
    /**
     * Slide distance in pixels for the item panel animations (200dp), so the panel enters from,
     * and leaves to, exactly its own height above.
     */
    private int panelHeight; // アイテム選択パネルの高さ
    /**
     * Pivot for the add-button rotation: half of 28dp in pixels, used for both x and y so the
     * button turns about its centre; at density 1.5, 28dp is 42px and the pivot is 21px.
     */
    private int rotateCenter;
    /**
     * 0 means no layout has been measured yet; onGlobalLayout then only records the first value.
     */
    private int lastBottom = 0; // RootLayoutのbottom (RootLayoutが変化時 キーボード閉じ/開き 検出用)
    private RelativeLayout selectedItemLayout; // 選択したMaterial
    private ImageView clearButton; // CLEARボタン
    /**
     * "" means no item is attached; CLEAR resets it to "", and it is sent as-is with the post.
     */
    private String itemType = "";

    private RelativeLayout iconPreviewLayout; // アイテムPreviewLayout
    private RelativeLayout wpPreviewLayout; // アイテムPreviewLayout

    private Menu optionsMenu;

    /**
     * True when started with the "_args_share_flg_" extra: the shared item is preset, add and
     * clear are hidden, and a successful post finishes at once without the confirm dialog.
     */
    private boolean fromShare = false;

    /**
     * -1 marks "no item" in the extra checks and after CLEAR; the field starts at 0 until
     * something sets it.
     */
    private long itemId;
    private String itemUrl;

    /**
     * Stays null until the "User/Info" reply is parsed; updateItemButtons does nothing while it is
     * null.
     */
    private UserInfo userInfo;

    /**
     * Binds every view and listener before the share branch, because that branch reads views such
     * as selectedItemLayout and the preview layouts; the user-info request is sent last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleDialogApis.add("Myboard/Create");
        setContentView(R.layout.myboard_post_activity);
        ButterKnife.inject(this);
        Intent data = getIntent();
        if (data != null) {
            fromShare = data.getBooleanExtra("_args_share_flg_", false);
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.my_board_fragment_factory_add_item));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 200dp to pixels for the current display; at density 2.0 this gives 400px.
        panelHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 200, dm);
        // Integer division after the cast: at density 2.0, 28dp is 56px, so the pivot is 28px.
        rotateCenter = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 28, dm) / 2;

        previewImage = (ImageView) findViewById(R.id.preview_image);
        BitmapUtil.loadImage(this, 0, UserPrefs.getUserImage(), previewImage);

        userAvatar = (ImageView) findViewById(R.id.user_avatar);
        userAvatar.setImageBitmap(FlagImageCache.loadFlagImage(UserPrefs
                .getCountryCode()));

        userNameText = (TextView) findViewById(R.id.user_name_text);
        userNameText.setText(UserPrefs.getUserName());

        commentEdit = (EditText) findViewById(R.id.text_comment);
        commentEdit.setOnKeyListener(this);
        commentEdit.addTextChangedListener(this);
        Intent intent = getIntent();
        String params = intent.getStringExtra("_args_text_");
        // Prefills the comment from "_args_text_"; the share branch below can overwrite it with
        // the shared text.
        commentEdit.setText(params);

        inputContainer = (LinearLayout) findViewById(R.id.comment_area);
        inputContainer.setOnClickListener(this);

        addButton = (ImageView) findViewById(R.id.post_add);
        helpButton = (ImageView) findViewById(R.id.post_help);
        addButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        rootLayout = (RelativeLayout) findViewById(R.id.post_root_layout);
        // Each layout pass of the root now reaches onGlobalLayout, which is how keyboard open and
        // close are detected.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        itemPanel = (LinearLayout) findViewById(R.id.item_select_panel);
        // Starts hidden; the add button decides between show and hide by checking this visibility.
        itemPanel.setVisibility(View.GONE);

        hsPostButton = (LinearLayout) findViewById(R.id.hs_post_button);
        iconPostButton = (LinearLayout) findViewById(R.id.icon_post_button);
        wpPostButton = (LinearLayout) findViewById(R.id.wp_post_button);
        goodButton = (LinearLayout) findViewById(R.id.good_button);
        purchaseButton = (LinearLayout) findViewById(R.id.purchase_kisekae_button);

        itemPanel.setOnClickListener(this);
        hsPostButton.setOnClickListener(this);
        iconPostButton.setOnClickListener(this);
        wpPostButton.setOnClickListener(this);
        goodButton.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);

        selectedItemLayout = (RelativeLayout) findViewById(R.id.selected_item_layout);
        selectedItemLayout.setVisibility(View.GONE);

        clearButton = (ImageView) findViewById(R.id.clear_button);
        clearButton.setOnClickListener(this);

        iconPreviewLayout = (RelativeLayout) findViewById(R.id.icon_preview_layout);
        wpPreviewLayout = (RelativeLayout) findViewById(R.id.wp_preview_layout);

        // Share
        if (fromShare) {
            // Preset to cancelled so leaving without posting reports a cancel; only a successful
            // post changes the result to OK.
            setResult(RESULT_CANCELED);
            String text = data.getStringExtra("_args_share_text_");

            commentEdit.setText(text);

            itemUrl = data.getStringExtra("_args_share_item_url_");
            itemType = data.getStringExtra("_args_share_item_type_");
            itemId = data.getLongExtra("_args_share_item_id_", -1);

            // The preview is built only when url and type are non-empty and the id is not -1;
            // otherwise only the shared text is prefilled and the add button stays usable.
            if (!TextUtils.isEmpty(itemUrl) && !TextUtils.isEmpty(itemType) && itemId != -1) {
                Logger.logError("ItemUrl:" + itemUrl);
                Logger.logError("ItemType:" + itemType);
                Logger.logError("ItemId:" + itemId);

                selectedItemLayout.setVisibility(View.VISIBLE);

                ScaleImageView scaleImageView = null;
                // "icon" uses the icon preview layout; any other non-empty type goes to the
                // wallpaper layout.
                if (itemType.equals("icon")) {
                    iconPreviewLayout.setVisibility(View.VISIBLE);
                    wpPreviewLayout.setVisibility(View.GONE);
                    scaleImageView = (ScaleImageView) iconPreviewLayout.getChildAt(0);
                    BitmapUtil.loadImage(this, 0, itemUrl, scaleImageView);
                    // Removing the touch listener and clickability leaves the preview
                    // display-only.
                    scaleImageView.setOnTouchListener(null);
                    scaleImageView.setClickable(false);
                    scaleImageView.setBackgroundResource(R.drawable.base_page_fragment_item_image_view);
                } else {
                    wpPreviewLayout.setVisibility(View.VISIBLE);
                    iconPreviewLayout.setVisibility(View.GONE);
                    scaleImageView = (ScaleImageView) wpPreviewLayout.getChildAt(0);
                    BitmapUtil.loadImage(this, 0, itemUrl, scaleImageView);
                    scaleImageView.setOnTouchListener(null);
                    scaleImageView.setClickable(false);
                }

                // Hides clear and add so a shared item can be neither removed nor replaced.
                findViewById(R.id.clear_button).setVisibility(View.GONE);
                addButton.setEnabled(false);
                addButton.setVisibility(View.GONE);
            }
        }

        // Shown in every case; updateItemButtons later enables it only when the user has
        // purchases.
        purchaseButton.setVisibility(View.VISIBLE);

        // The reply arrives in postSuccessExecute as "User/Info"; until then the item buttons keep
        // their layout state.
        CurrentUserInfoTask task = new CurrentUserInfoTask(this, "User/Info", this);
        task.excute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single send item with id Menu.FIRST, always in the action bar and created disabled.
        menu.add(0, android.view.Menu.FIRST + 0, 0, getString(R.string.myboard_post_activity))
                .setEnabled(false)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Kept so afterTextChanged can toggle the item; the initial state is computed here because
        // text may already be prefilled from the extras.
        optionsMenu = menu;
        optionsMenu.findItem(android.view.Menu.FIRST + 0).setEnabled(
                commentEdit.getText().toString().length() > 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up navigation reports a cancel, like the preset result in share mode.
            setResult(RESULT_CANCELED);
            finish();
            break;
        case android.view.Menu.FIRST + 0:
            String text = commentEdit.getText().toString();
            // The item is enabled for any non-empty text, so this check is what stops a comment
            // that StringUtil.isBlank reports as blank; nothing happens in that case.
            if (!StringUtil.isBlank(text)) {
                Logger.logError("-----mSelectedId:" + itemId);
                Logger.logError("-----mSelectedType:" + itemType);
                // Sends the current itemType and itemId, which are "" and -1 after CLEAR; the
                // reply returns to postSuccessExecute as "Myboard/Create".
                MyboardCreateTask task = new MyboardCreateTask(this, text, itemType,
                        itemId, "Myboard/Create", true, this);
                task.excute();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each item-type button closes the panel before opening its selection screen, so the panel
        // is not left open on return.
        if (hsPostButton == v) {
            hideItemPanel();
            ItemSelectActivity.startHsSelectFromActivity(this);
        } else if (iconPostButton == v) {
            hideItemPanel();
            ItemSelectActivity.startIconSelectFromActivity(this);
        } else if (wpPostButton == v) {
            hideItemPanel();
            ItemSelectActivity.startWpSelectFromActivity(this);
        } else if (goodButton == v) {
            hideItemPanel();
            ItemSelectActivity.startFolderSelectFromActivity(this);
        } else if (purchaseButton == v) {
            hideItemPanel();
            ItemSelectActivity.startKisekaeSelectFromActivity(this);
        } else if (addButton == v) {
            // The add button toggles the panel according to its current visibility.
            if (itemPanel.getVisibility() == View.VISIBLE) {
                hideItemPanel();
            } else {
                showItemPanel();
            }
        } else if (helpButton == v) {
            TranslateHelper.translate(this, commentEdit.getText().toString());
        } else if (clearButton == v) {
            selectedItemLayout.setVisibility(View.GONE);
            itemType = "";
            itemId = -1;
            itemUrl = null;
        } else if (inputContainer == v) {
            showKeyboard();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful pick arrives with request code 12, carrying url, id and type; it replaces
        // the previous selection fields.
        if (resultCode == RESULT_OK && requestCode == 12) {
            itemUrl = data.getStringExtra("__args_url__");
            itemId = data.getLongExtra("__args_id__", -1);
            itemType = data.getStringExtra("__args_type__");
            // The preview is updated only when all three values are present, using the same test
            // as the share branch.
            if (!TextUtils.isEmpty(itemUrl) && !TextUtils.isEmpty(itemType) && itemId != -1) {
                selectedItemLayout.setVisibility(View.VISIBLE);
                ScaleImageView imageView;
                if (itemType.equals("icon")) {
                    iconPreviewLayout.setVisibility(View.VISIBLE);
                    wpPreviewLayout.setVisibility(View.GONE);
                    // child 0 = imageView
                    imageView = (ScaleImageView) iconPreviewLayout.getChildAt(0);
                    BitmapUtil.loadImage(this, 0, itemUrl, imageView);
                    imageView.setOnTouchListener(null);
                    imageView.setClickable(false);
                    imageView.setBackgroundResource(R.drawable.base_page_fragment_item_image_view);
                } else {
                    wpPreviewLayout.setVisibility(View.VISIBLE);
                    iconPreviewLayout.setVisibility(View.GONE);
                    // child 0 = imageView
                    imageView = (ScaleImageView) wpPreviewLayout.getChildAt(0);
                    BitmapUtil.loadImage(this, 0, itemUrl, imageView);
                    imageView.setOnTouchListener(null);
                    imageView.setClickable(false);
                }
            }
        } else if (resultCode == RESULT_CANCELED && data != null) {
            if (data.getBooleanExtra("_args_goto_store_flg_", false)) {
                setResult(RESULT_CANCELED, data);
                finish();
            }
        }
    }

    private void showKeyboard() {
        commentEdit.requestFocus();
        // Focus is requested first so the soft input is shown for the comment field.
        InputMethodManager manager = (InputMethodManager) MyApplication
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(commentEdit, 0);
    }

    private void hideKeyboard() {
        commentEdit.requestFocus();
        MyApplication.hideKeyboard(commentEdit);
    }

    private void showItemPanel() {
        // Closes the keyboard first; because onGlobalLayout hides the panel whenever the keyboard
        // opens, the two are never shown together.
        hideKeyboard();

        // Slides from -panelHeight to 0 over 400ms with overshoot; the panel becomes visible only
        // when the animation starts.
        TranslateAnimation ta = new TranslateAnimation(0, 0, -panelHeight, 0);
        ta.setInterpolator(new OvershootInterpolator());
        ta.setDuration(400);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                itemPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        itemPanel.startAnimation(ta);

        // Turns the add button from 0 to 45 degrees about its centre, and setFillAfter keeps it
        // turned after the animation; hideItemPanel turns it back from 45 to 0.
        RotateAnimation ra = new RotateAnimation(0, 45, rotateCenter,
                rotateCenter);
        ra.setDuration(200);
        ra.setFillAfter(true);
        addButton.startAnimation(ra);
    }

    private void hideItemPanel() {
        // Slides up by panelHeight in 200ms; the panel is set GONE only when the animation ends,
        // so it stays visible while it moves.
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -panelHeight);
        ta.setDuration(200);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                itemPanel.setVisibility(View.GONE);
            }
        });
        itemPanel.startAnimation(ta);

        RotateAnimation ra = new RotateAnimation(45, 0, rotateCenter,
                rotateCenter);
        ra.setDuration(200);
        ra.setFillAfter(true);
        addButton.startAnimation(ra);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter on key-down closes the keyboard and consumes the event, so the EditText never
        // handles it; every other key returns false and is handled as usual.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                hideKeyboard();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onGlobalLayout() {
        // Example: the first pass records 1800; the keyboard opens and the bottom drops to 1000,
        // so any open panel is hidden and 1000 is stored; when the keyboard closes, 1800 >= 1000
        // only updates the stored value.
        int bottom = rootLayout.getBottom();
        if (lastBottom == 0) {
            // 初回設定
            lastBottom = bottom;
        } else if (bottom < lastBottom) {
            // キーボードの開く
            if (itemPanel.getVisibility() == View.VISIBLE) {
                // パネルが開いている場合 パネルを閉じる
                hideItemPanel();
            }
            lastBottom = bottom;
        } else if (bottom >= lastBottom) {
            // キーボードの閉める
            lastBottom = bottom;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The menu is null until onCreateOptionsMenu runs, and that method sets the initial state
        // itself; deleting the last character gives length 0 and disables send.
        if (optionsMenu != null) {
            int count = s.length();
            optionsMenu.findItem(android.view.Menu.FIRST + 0).setEnabled(
                    count > 0);
        }
    }

    @Override
    public void postSuccessExecute(final String json, String api) {
        // This callback serves both requests, so the API name picks the branch.
        if ("Myboard/Create".equals(api)) {
            // A reply that arrives after the activity has started finishing is ignored.
            if (isFinishing()) {
                return;
            }
            // Adds one to the stored post count for each successful create.
            AppPrefs.setMaterialPostCount(AppPrefs.getMaterialPostCount() + 1);
            if (!fromShare) { // Share機能のケースでダイアログ不要
                // Requests a board list for the current user ID; its result JSON is handed to the
                // confirm dialog, whose buttons reach onAction, and if the list request fails the
                // activity finishes with OK.
                MyboardListSearchTask task = new MyboardListSearchTask(this, true,
                        UserPrefs.getUserId(), 1, "", false, new ApiCallback() {

                            @Override
                            public void postSuccessExecute(String json, String api) {
                                MyboardPostConfirmDialogFragment.showConfirm(
                                        JsonUtil.getResult(json),
                                        getSupportFragmentManager());
                            }

                            @Override
                            public void postFailedExcute(String json, String api,
                                    int ret) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                task.excute();
            } else {
                // In share mode there is no dialog: the activity finishes with OK right away.
                setResult(RESULT_OK);
                finish();
            }
        } else if ("User/Info".equals(api)) {
            Logger.logError(json);
            Gson gson = new Gson();
            // Only the result part of the reply is parsed into UserInfo.
            userInfo = gson.fromJson(JsonUtil.getResult(json), UserInfo.class);
            updateItemButtons();
        }
    }

    private void updateItemButtons() {
        if (userInfo != null) {
            // Each button is enabled only when the user has at least one item of that kind, and
            // the Good button uses the sum of the three good counts.
            setItemButtonState(hsPostButton, userInfo.hsPostCount > 0);
            setItemButtonState(iconPostButton, userInfo.iconPostCount > 0);
            setItemButtonState(wpPostButton, userInfo.wpPostCount > 0);
            setItemButtonState(goodButton,
                    (userInfo.iconGoodCount + userInfo.wpGoodCount
                            + userInfo.hsGoodCount) > 0);
            setItemButtonState(purchaseButton, userInfo.purchaseCount > 0);

            // 全部持ってない場合、＋ボタン非表示
            if (0 == (userInfo.hsPostCount + userInfo.iconPostCount
                    + userInfo.wpPostCount + userInfo.iconGoodCount
                    + userInfo.wpGoodCount + userInfo.hsGoodCount + userInfo.purchaseCount)) {
                // Reached only when all seven counts are 0; INVISIBLE keeps the button's space in
                // the layout. Example: if every count is 0 except purchaseCount 2, only the
                // purchase button is enabled and add stays visible.
                addButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setItemButtonState(LinearLayout button, boolean isEnabled) {
        // Child 0 of each button is cast to TextView, and its colour switches between the two
        // colours to show the state.
        button.setEnabled(isEnabled);
        ((TextView) button.getChildAt(0)).setTextColor(getResources().getColor(
                isEnabled ? R.color.myboard_post_activity_2 : R.color.myboard_post_activity));
    }

    @Override
    public void onAction(MyboardPostConfirmDialogFragment.ConfirmAction action, long id) {
        // The result always carries the action; a myboard id is added only for COMMENT. The dialog
        // has already dismissed itself before calling this.
        Intent data = new Intent();
        data.putExtra("_intent_event_", action);
        if (action == MyboardPostConfirmDialogFragment.ConfirmAction.COMMENT) {
            data.putExtra("_intent_myboard_id_", id);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
