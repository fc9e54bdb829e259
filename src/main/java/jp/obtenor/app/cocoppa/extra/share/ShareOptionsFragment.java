/*
 * Concrete share screen. Static factories pack a target into the argument keys that
 * ShareFragment.onCreate reads, and onCreateView inflates the layout before calling setupViews.
 * onActivityCreated then binds one click handler per ShareTarget. Each click builds the share text
 * and then does one of four things: launches a share intent directly, asks whether to send an
 * image, renders and saves an image first, or opens MyboardPostActivity. Launches use request
 * codes 999 and 5, and a RESULT_OK for either one brings up showShareDialog.
 */
package jp.obtenor.app.cocoppa.extra.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.ImageSaver;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.page.myboard.MyboardPostActivity;

public class ShareOptionsFragment extends ShareFragment {

    /** The screen for one target, made with the arguments that ShareFragment reads. */
    private static ShareOptionsFragment newOptions(String type, long id, String name, String url,
            String fullUrl, long userId, Bundle extra) {
        Bundle args = new Bundle();
        args.putString("_args_target_type_", type);
        args.putLong("_args_target_id_", id);
        args.putString("_args_target_name_", name);
        args.putString("_args_target_url_", url);
        args.putString("_args_target_url_full_", fullUrl);
        args.putLong("_args_userid_", userId);
        // The extra keys are added after the base ones, so an extra carrying a base key would
        // replace it. No factory here passes one.
        if (extra != null) {
            args.putAll(extra);
        }
        ShareOptionsFragment fragment = new ShareOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ShareOptionsFragment newTargetOptions(String type, long id, String name,
            String url, long userId) {
        // The same url serves as both the preview and the full-size source. No flags are set, so
        // isStore and hasKisekaeWp read false and skippable reads true.
        return newOptions(type, id, name, url, url, userId, null);
    }

    public static ShareOptionsFragment newWallpaperOptions(String type, long id, String name,
            String url, String fullUrl, long userId, boolean hasKisekaeWp, boolean isStore) {
        Bundle extra = new Bundle();
        extra.putBoolean("_args_has_kisekae_wp_", hasKisekaeWp);
        extra.putBoolean("_args_is_store_", isStore);
        return newOptions(type, id, name, url, fullUrl, userId, extra);
    }

    public static ShareOptionsFragment newHsOptions(long id, String name, String url,
            boolean skippable) {
        Bundle extra = new Bundle();
        extra.putBoolean("_args_is_skip_", skippable);
        // The hs, kisekae and event factories pass userId 0, so buildShareText picks the general
        // hs wording unless the signed-in id is also 0.
        return newOptions("hs", id, name, url, url, 0, extra);
    }

    public static ShareOptionsFragment newKisekaeOptions(long id, String name, String url,
            String message) {
        Bundle extra = new Bundle();
        // With isStore set to true, buildShareText and the board post use this message instead of
        // the my-kisekae string. onCreateView also hides the board item.
        extra.putBoolean("_args_is_store_", true);
        extra.putString("_args_share_message_", message);
        return newOptions("kisekae", id, name, url, url, 0, extra);
    }

    /**
     * buildShareText joins the message and linkUrl. The time is stored after a successful share.
     */
    public static ShareOptionsFragment newEventShareFragment(long id, String name, String url,
            String message, String linkUrl, long time) {
        Bundle extra = new Bundle();
        extra.putString("_args_share_message_", message);
        extra.putString("_args_share_link_url_", linkUrl);
        extra.putLong("_args_event_time_", time);
        return newOptions("event", id, name, url, url, 0, extra);
    }

    /**
     * A non-empty date makes setupViews show the board section for icon and wp.
     */
    public static ShareOptionsFragment newDatedOptions(String type, long id, String name,
            String url, String date, long userId) {
        Bundle extra = new Bundle();
        extra.putString("_args_date_", date);
        return newOptions(type, id, name, url, url, userId, extra);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // rootView must be assigned here, before setupViews, which reads it.
        rootView = inflater.inflate(R.layout.fragment_share_option, null);
        setupViews();
        // Store items get card backgrounds and no board item, while other items have the padding
        // removed from the root and the main layout.
        if (isStore) {
            rootView.setBackgroundResource(R.drawable.bg_container_top_bottom);
            rootView.findViewById(jp.obtenor.app.ccplcommon.R.id.layout_main).setBackgroundResource(
                    R.drawable.bg_card_border);
            rootView.findViewById(R.id.item_my_board).setVisibility(View.GONE);
        } else {
            rootView.setPadding(0, 0, 0, 0);
            rootView.findViewById(jp.obtenor.app.ccplcommon.R.id.layout_main).setPadding(0, 0, 0, 0);
        }
        // The confirm button appears only when a caller passed false, which only newHsOptions can
        // do.
        if (!skippable) {
            rootView.findViewById(R.id.button_confirm_share).setVisibility(
                    View.VISIBLE);
        }
        // With no name, the board item is hidden but keeps its space, and the name row is removed.
        // The description set by setupViews is replaced with the empty-name message.
        if(nameEmpty){
            rootView.findViewById(R.id.item_my_board).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.name_container).setVisibility(
                    View.GONE);
            ((TextView) rootView
                .findViewById(R.id.description)).setText(getString(R.string.msg_share_icon_empty_name));
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super so the action bar is already set. Temp images are cleared each time the
        // activity is created, before any click here can save a new one.
        setupShareTargets();
        ShareUtils.clearTempImages();
    }

    private void setupShareTargets() {
        final PackageManager pm = getActivity().getPackageManager();
        for (final ShareTarget target : ShareTarget.values()) {
            // Each target gets rootView, the PackageManager and this listener, and the switch
            // below decides what a click does.
            target.bind(rootView, pm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String packageName = target.packageName;
                    // The text is built on every click and before the switch, because
                    // buildShareText also sets previewUrl, which the first case reads.
                    final String text = buildShareText().toString();
                    switch (target) {
                    // 优先使用宏缩图分享的：
                    case FACEBOOK:
                        // This case sends the preview address as the text, with no image.
                        startShare(packageName, previewUrl, null);
                        break;

                    // 优先使用带请求的：
                    case WHATSAPP:
                    case LINE:
                    case KIK:
                        // Icons always go as text alone to these three targets.
                        if (targetType.equals("icon")) {
                            startShare(packageName, text, null);
                        } else {
                            // For other types a confirm dialog appears. The right button renders
                            // and saves the image and shares it without text, and the left button
                            // shares only the text.
                            showDoubleButtonDialog(
                                    getString(R.string.webStore_share_no_image),
                                    "",
                                    getString(R.string.duel_button_cancel),
                                    getString(R.string.duel_button_ok),
                                    new ConfirmDialogFragment(
                                            R.layout.dialog_double_text_with_button,
                                            "",
                                            new ConfirmDialogFragment.ButtonListener() {

                                                @Override
                                                public void onClickRightButton() {
                                                    saveImageThen(new Callback<Uri>() {

                                                        @Override
                                                        public void accept(
                                                                Uri arg) {
                                                            startShare(
                                                                    packageName,
                                                                    null, arg);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onClickLeftButton() {
                                                    startShare(packageName,
                                                            text, null);
                                                }
                                            }, true, null));
                        }
                        break;

                    // 优先使用图片分享的：
                    case TWITTER:
                    case GOOGLE:
                    case TENCENT:
                    case OTHER:
                        // Icons are shared as text only. Other types wait for the saved image and
                        // then send the text and the image together. If no bitmap comes back,
                        // nothing is launched.
                        if (targetType.equals("icon")) {
                            startShare(packageName, text, null);
                        } else {
                            saveImageThen(new Callback<Uri>() {

                                @Override
                                public void accept(Uri arg) {
                                    startShare(packageName, text, arg);
                                }
                            });
                        }
                        break;

                    case MYBOARD:
                        // Posting to a board goes ahead only when isLogined returns true.
                        if (isLogined(UrgeSigninDialogFragment.Reason.OTHER)) {
                            Intent intent = new Intent(getActivity(),
                                    MyboardPostActivity.class);
                            intent.putExtra("_args_share_flg_",
                                    true);
                            intent.putExtra(
                                    "_args_share_item_id_",
                                    targetId);
                            intent.putExtra(
                                    "_args_share_item_type_",
                                    targetType);
                            intent.putExtra(
                                    "_args_share_item_url_",
                                    targetUrl);
                            // The text is chosen by type: icon, wp and hs each have their own post
                            // string. Any other type gets shareMessage when isStore is set, or the
                            // my-kisekae string otherwise.
                            intent.putExtra("_args_share_text_",
                                    targetType.equals("icon") ? getString(R.string.msg_share_icon_post) : targetType.equals("wp") ? getString(R.string.msg_share_wp_post): targetType.equals("hs") ? getString(R.string.msg_share_hs_post) : isStore ? shareMessage
                                            : getString(R.string.msg_share_myKisekae));
                            // onActivityResult matches request code 5 to report a board post.
                            startActivityForResult(intent,
                                    5);
                        }
                        break;
                    }
                }
            });
        }
    }

    /**
     * Records the image in savedUri and launches the intent built by ShareUtils.createShareIntent
     * with request code 999. Either the text or the image may be null, depending on the caller.
     */
    private void startShare(String packageName, String text, Uri image) {
        savedUri = image;
        startActivityForResult(
                ShareUtils.createShareIntent(getActivity(), packageName, text,
                        image), 999);
    }

    /**
     * Chains the steps: generateImage gives a bitmap, the bitmap is saved to a new temp path, and
     * after the media scan the callback receives the scanner's Uri. A null bitmap ends the chain
     * silently.
     */
    private void saveImageThen(final Callback<Uri> callback) {
        generateImage(new ImageCallback() {
            @Override
            public void onResult(Bitmap result) {
                if (result != null) {
                    ImageSaver.saveBitmapToFile(result,
                            ShareUtils.createTempImagePath(),
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    if (callback != null)
                                        callback.accept(uri);
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts. A cancel or any other request code shows no dialog and leaves the
        // screen open.
        if (requestCode == 5
                && resultCode == Activity.RESULT_OK) {
            showShareDialog(true, "myboard");
        } else if (requestCode == 999
                && resultCode == Activity.RESULT_OK) {
            showShareDialog(true, "others");
        }
    }
}
