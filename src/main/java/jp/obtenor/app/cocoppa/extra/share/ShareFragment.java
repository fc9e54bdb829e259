/*
 * Base screen for sharing one item. onCreate reads the target from the fragment arguments, and the
 * later steps read those fields. setupViews fills the preview from rootView, so a subclass must
 * inflate rootView before calling it. buildShareText and generateImage produce the text and the
 * bitmap that a subclass hands to other apps. When a date argument is present and the type is icon
 * or wp, setupMyboard adds a button to the item's detail page and an inline form that creates a
 * board through MyboardCreateTask. showShareDialog reports the outcome and, after a success,
 * leaves the screen once the dialog is dismissed.
 */
package jp.obtenor.app.cocoppa.extra.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.myboard.task.MyboardCreateTask;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.customviews.ScaleImageView;

public class ShareFragment extends BaseNavigationFragment {

    protected View rootView;

    protected String targetType;

    protected long targetId;
    protected String targetName;
    protected String targetUrl;
    protected String targetFullUrl;
    protected String shareMessage;
    /**
     * nameEmpty is derived from targetName in onCreate, and skippable defaults to true when the
     * argument is absent. isStore switches the kisekae share text to shareMessage.
     */
    protected boolean hasKisekaeWp, isStore, nameEmpty, skippable;
    protected String shareLinkUrl; // only use for event
    /**
     * Holds the image Uri passed to the most recent share launched by the subclass, or null for a
     * text-only share.
     */
    protected Uri savedUri;
    protected String linkUrl;
    protected long userId;
    /**
     * Becomes true only after a board is created successfully, and from then on setupMyboard
     * returns before it shows the creation form.
     */
    private boolean boardPosted;
    /**
     * buildShareText writes previewUrl for icon, wp, hs and kisekae, so it is null until that
     * method has run. A non-empty date turns on the board section.
     */
    protected String previewUrl, date;
    /**
     * Stored by showShareDialog after a successful event share.
     */
    protected long eventTime = 0;
    protected ScaleImageView imageView;
    protected TextView titleView;
    protected TextView subtitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            targetType = args.getString("_args_target_type_");
            // A missing id reads as -1, which the check below treats as invalid.
            targetId = args.getLong("_args_target_id_", -1);

            targetName = args.getString("_args_target_name_");
            targetUrl = args.getString("_args_target_url_");
            targetFullUrl = args.getString("_args_target_url_full_");
            shareMessage = args.getString("_args_share_message_");
            isStore = args.getBoolean("_args_is_store_", false);
            hasKisekaeWp = args.getBoolean("_args_has_kisekae_wp_", false);
            shareLinkUrl = args.getString("_args_share_link_url_");
            linkUrl = shareLinkUrl;
            eventTime = args.getLong("_args_event_time_", 0);
            date = args.getString("_args_date_");
            // A missing user id reads as 0. buildShareText compares this value with the signed-in
            // user's id to choose between the "my" message and the general one.
            userId = args.getLong("_args_userid_", 0);
            nameEmpty = TextUtils.isEmpty(targetName);
            skippable = args.getBoolean("_args_is_skip_", true);
            // The screen needs a type, a preview url and an id. If any of them is missing, or
            // there are no arguments at all, backFragment is called to return to the previous
            // fragment.
            if (TextUtils.isEmpty(targetType) || TextUtils.isEmpty(targetUrl)
                    || targetId == -1) {
                backFragment();
            }
        } else {
            backFragment();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpActionBar(getString(R.string.toolbar_title_share), true);
    }

    /**
     * Precondition: rootView must already be inflated and targetType must be non-null, because
     * both are read without a check.
     */
    protected void setupViews() {
        imageView = (ScaleImageView) rootView
                .findViewById(R.id.image);

        titleView = (TextView) rootView.findViewById(R.id.text);
        subtitleView = (TextView) rootView
                .findViewById(R.id.description);
        subtitleView.setText(getString(R.string.msg_share_confirm));

        titleView.setText(targetName);
        // The board section appears only when a date argument was given, and setupMyboard narrows
        // it further to icon and wp.
        if (!TextUtils.isEmpty(date)) {
            setupMyboard();
        }
        // The value stays 0 for any type other than the five handled below, and that 0 is passed
        // to loadImage.
        int placeholderImage = 0;
        // The image's parent is cast to RelativeLayout, so the layout must nest it that way. Its
        // child at index 1 is shown for icons and hidden, still keeping its space, for the other
        // types.
        RelativeLayout myboardContent = (RelativeLayout) imageView
                .getParent();

        if (targetType.equals("icon")) {
            myboardContent.getChildAt(1).setVisibility(View.VISIBLE);
            // Icons get a square frame. For example, a dimension of 120 px gives a 120 by 120
            // image with the icon background.
            int size = MyApplication.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.my_board_icon_size);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(size,
                    size));
            imageView.setBackgroundResource(R.drawable.bg_myboard_icon);
            placeholderImage = R.drawable.prevew_icon_rectangle;
        } else if (targetType.equals("wp") || targetType.equals("hs")
                || targetType.equals("kisekae") || targetType.equals("event")) {
            myboardContent.getChildAt(1).setVisibility(View.INVISIBLE);
            myboardContent.setBackgroundColor(getResources().getColor(
                    R.color.white));
            placeholderImage = R.drawable.preview_wp_rectange;
            // The wallpaper-like types get a fixed width and a height of -1, which is
            // MATCH_PARENT, so the image fills the container's height.
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                    MyApplication.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.my_board_wp_width),
                    -1));
        }
        imageView.setOnTouchListener(null);
        BitmapUtil.loadImage(getActivity(), placeholderImage, targetUrl,
                imageView);
    }

    /**
     * Only icon and wp get past the first check, and other types return before any view is
     * touched. The edit button is wired on every call, but the creation form is set up only while
     * boardPosted is false.
     */
    private void setupMyboard() {
        if (targetType.equals("icon")) {
        } else if (targetType.equals("wp")) {
        } else {
            return;
        }
        Button buttonIcon = (Button) rootView
                .findViewById(R.id.button_edit_icon);
        buttonIcon.setVisibility(View.VISIBLE);
        // Opens the detail page for the same targetId, choosing the icon page or the wallpaper
        // page by type.
        buttonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (targetType.equals("icon")) {
                    nextFragment(IconDetailFragment
                            .openItemPage(targetId));
                } else {
                    nextFragment(WallpaperDetailFragment
                            .openItemPage(targetId));
                }
            }
        });
        if (boardPosted) {
            return;
        }
        boardPosted = false;
        final View createBoard = rootView
                .findViewById(R.id.create_board);
        createBoard.setVisibility(View.VISIBLE);
        final Button sendButton = (Button) rootView
                .findViewById(R.id.button_send);
        final EditText text = (EditText) rootView
                .findViewById(R.id.edittext);
        // The watcher is attached before the default name is set below, so setting that text
        // already enables the send button. Clearing the field disables the button again.
        text.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(s.length() > 0);
            }
        });
        if (targetType.equals("icon")) {
            text.setText(R.string.icon_detail_default_board_name);
        } else {
            text.setText(R.string.wallpaper_detail_default_board_name);
        }
        // Enter on key-down hides the keyboard and consumes the event, so the field never receives
        // it. Every other key is passed on.
        text.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            MyApplication.hideKeyboard(v);
                            return true;
                    }
                }
                return false;
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String boardName = text.getText().toString();
                // An empty name gets a toast instead of a request.
                if (TextUtils.isEmpty(boardName)) {
                    Toast.makeText(getActivity(),
                            getString(R.string.msg_myboard_empty_title),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Creates a board with the typed name that holds this target, through the
                    // "Myboard/Create" call. excute starts the request.
                    new MyboardCreateTask(getActivity(), boardName, targetType,
                            targetId, "Myboard/Create", true,
                            new ApiTask.ApiCallback() {
                                @Override
                                public void postSuccessExecute(String url,
                                        String resultString) {
                                    // The reply can arrive after the fragment has left its
                                    // activity. The isAdded check keeps getActivity and getString
                                    // from being used in that case, and the form is then left as
                                    // it was.
                                    if (isAdded()) {
                                        Toast.makeText(
                                                getActivity(),
                                                getString(R.string.webview_share_success),
                                                Toast.LENGTH_SHORT).show();
                                        createBoard.setVisibility(View.GONE);
                                        // From now on, a later setupMyboard call skips the form.
                                        boardPosted = true;
                                    }
                                }

                                @Override
                                public void postFailedExcute(String url,
                                        String resultStatus, int statusCode) {
                                }
                            }).excute();
                }
            }
        });
    }

    /**
     * Builds a message, a space, a preview address ending in targetId, and the tag. For example, a
     * wp with id 42 shared by its own uploader gets msg_share_MyWP and a previewUrl ending in
     * "/wp/preview/42". Callers read previewUrl after this method returns. For a type not listed
     * here, the result is the tag alone.
     */
    protected StringBuffer buildShareText() {
        StringBuffer share = new StringBuffer();
        if (targetType.equals("icon")) {
            // When the item's userId equals the signed-in id, the "my" wording is used, and
            // otherwise the general wording.
            if (userId != UserPrefs.getUserId()) {
                share.append(getString(R.string.msg_share_icon));
            } else {
                share.append(getString(R.string.msg_share_MyIcon));
            }
            share.append(" ");
            share.append("http://app.example/icon/preview/");
            share.append(targetId);
            previewUrl = "http://app.example/icon/preview/" + targetId;
        } else if (targetType.equals("wp")) {
            if (userId != UserPrefs.getUserId()) {
                share.append(getString(R.string.msg_share_wp));
            } else {
                share.append(getString(R.string.msg_share_MyWP));
            }
            share.append(" ");
            share.append("http://app.example/wp/preview/");
            share.append(targetId);
            previewUrl = "http://app.example/wp/preview/" + targetId;
        } else if (targetType.equals("hs")) {
            if (userId != UserPrefs.getUserId()) {
                share.append(getString(R.string.msg_share_hs));
            } else {
                share.append(getString(R.string.msg_share_MyHS));
            }
            share.append(" ");
            share.append("http://app.example/hs/preview/");
            share.append(targetId);
            previewUrl = "http://app.example/hs/preview/" + targetId;
        } else if (targetType.equals("kisekae")) {
            // Kisekae ignores userId. A store item uses the message passed in the arguments.
            share.append(isStore ? shareMessage
                    : getString(R.string.msg_share_myKisekae));
            share.append(" ");
            share.append("http://app.example/kisekae/preview/");
            share.append(targetId);
            previewUrl = "http://app.example/kisekae/preview/" + targetId;
        } else if (targetType.equals("event")) {
            // An event has no preview address, so previewUrl is not set for it.
            share.append(shareMessage);
            share.append(" ");
            share.append(shareLinkUrl);
        }
        share.append(" #CocoPPa");
        return share;
    }

    /**
     * Passes the full-size url, the type and the kisekae flag to ShareUtils.shareImage, and the
     * bitmap comes back through the callback instead of as a return value.
     */
    protected void generateImage(final ImageCallback callback) {
        ShareUtils.shareImage(getActivity(), targetFullUrl, targetType,
                hasKisekaeWp, callback);
    }

    protected void showShareDialog(final Boolean success, String where) {
        // Only successful event shares record eventTime. The key is built from the id, so id 7
        // gives "campaign_share_time7".
        if (success && "event".equals(targetType)) {
            AppPrefs.setLongByKey(
                    "campaign_share_time"
                            + Long.toString(targetId), eventTime);
        }
        final Dialog dialog = new Dialog(getActivity());
        // The no-title feature is requested before setContentView, because Android accepts window
        // features only before the content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog_single_text_with_button);
        // Both buttons share one dismiss listener. Closing the dialog by any route triggers the
        // dismiss listener set below.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.button_top_right)
                .setOnClickListener(close);
        dialog.findViewById(R.id.button_action).setOnClickListener(close);

        TextView message = (TextView) dialog
                .findViewById(R.id.description);

        message.setText(success ? getString(R.string.msg_share_success)
                : getString(R.string.msg_share_failed));
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // The dialog is 95 percent of the screen width. For example, a 1080 px screen gives (int)
        // 1026.0, which is 1026 px.
        params.width = (int) ((getResources().getDisplayMetrics().widthPixels) * 0.95);
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        // This listener is attached after show and still runs on dismissal. A success returns to
        // the previous fragment, and a failure leaves the user on this screen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (success)
                    backFragment();
            }
        });
    }

    /**
     * Receives the bitmap that generateImage produces asynchronously.
     */
    public interface ImageCallback {
        void onResult(Bitmap bitmap);
    }
}
