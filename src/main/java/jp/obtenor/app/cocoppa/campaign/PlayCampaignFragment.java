/*
 * Shows one campaign event. It fetches the event by its id from the API, parses the reply into an
 * EventCocoppaPlay, and fills a banner section plus a wallpaper reward section and a kisekae
 * reward section. The root view stays hidden until data arrives; onResume loads once and
 * afterwards only redraws from the cached model, while onReloadBtnClick fetches again. Each reward
 * button is enabled only when its quest is clear, and then opens WallpaperDownloadFragment or
 * KisekaeDetailFragment. The banner button runs the sign-in and connection checks, then opens the
 * event's sub click URL, or its plain click URL when that cannot be opened.
 */
package jp.obtenor.app.cocoppa.campaign;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.concurrent.Callable;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.EventCocoppaPlay;
import jp.obtenor.app.cocoppa.store.KisekaeDetailFragment;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.customviews.ScaleImageView;

public class PlayCampaignFragment extends BaseNavigationFragment implements
        BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback {

    public static final String KEY_EVENT_ID = "key_event_id";

    /**
     * Quest states as read from firstQuest and secondQuest: -1 sends the page down the maintenance
     * path, 1 unlocks the matching reward button, and any other value, 0 included, leaves that
     * button locked.
     */
    private static final int QUEST_STATE_MENTAINANCE = -1;
    private static final int QUEST_STATE_NOT_YET = 0;
    private static final int QUEST_STATE_CLEAR = 1;

    /**
     * Stores the event id in the arguments bundle rather than in a field, so onCreate can read it
     * back after the system recreates the fragment.
     */
    public static PlayCampaignFragment init(int eventId) {
        PlayCampaignFragment pcf = new PlayCampaignFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_EVENT_ID, eventId);
        pcf.setArguments(args);
        return pcf;
    }

    private int mEventId;
    /**
     * The parsed server reply; it is null until the first successful load, and every view update
     * reads it, so updateViews must not run before it is set.
     */
    private EventCocoppaPlay mEventCocoppaPlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventId = getArguments().getInt(KEY_EVENT_ID);
    }

    private View mView;
    private ScaleImageView mBanner;
    private TextView mDescription;
    private Button mCcplayButton;

    private ScaleImageView mWp;
    private TextView mWpDescription1;
    private TextView mWpDescription2;
    private Button mWpButton;

    private ScaleImageView mKisekae;
    private TextView mKisekaeDescription1;
    private TextView mKisekaeDescription2;
    private Button mKisekaeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setUpActionBar(getString(R.string.ccplay_title), false);

        mView = inflater.inflate(R.layout.fragment_play_campaign, null);

        // Hidden until updateViews has data to show; if updateViews takes the maintenance path,
        // the view stays hidden.
        mView.setVisibility(View.GONE);

        mBanner = (ScaleImageView) mView.findViewById(R.id.banner);

        mDescription = (TextView) mView.findViewById(R.id.description);

        mCcplayButton = (Button) mView.findViewById(R.id.ccplay_button);

        mWp = (ScaleImageView) mView.findViewById(R.id.wp);
        mWpDescription1 = (TextView) mView.findViewById(R.id.wp_description1);
        mWpDescription2 = (TextView) mView.findViewById(R.id.wp_description2);
        mWpButton = (Button) mView.findViewById(R.id.wp_button);

        mKisekae = (ScaleImageView) mView.findViewById(R.id.kisekae);
        mKisekaeDescription1 = (TextView) mView
                .findViewById(R.id.kisekae_description1);
        mKisekaeDescription2 = (TextView) mView
                .findViewById(R.id.kisekae_description2);
        mKisekaeButton = (Button) mView.findViewById(R.id.kisekae_button);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume fetches the event; later resumes, such as after returning from a reward
        // screen, reuse the cached model instead of fetching again.
        if (mEventCocoppaPlay == null) {
            loadEventCocoppaPlay();
        } else {
            updateViews();
        }
    }

    @Override
    public void postSuccessExecute(String responses, String url) {

        // The reply can arrive after the fragment has been detached, when getResources and
        // getActivity inside updateViews would fail, so the result is dropped in that case.
        if (isAdded()) {
            mEventCocoppaPlay = new Gson().fromJson(
                    JsonUtil.getResult(responses), EventCocoppaPlay.class);
            updateViews();
        }
    }

    private void updateViews() {

        // Maintenance means either quest is -1. The dialog below is shown only when the user is
        // also logged in and connectionFlg is 1; in every other case the page is drawn as usual.
        // For example, firstQuest -1 with connectionFlg 0 shows the page with the wallpaper button
        // locked.
        boolean mentainance = (mEventCocoppaPlay.firstQuest == QUEST_STATE_MENTAINANCE || mEventCocoppaPlay.secondQuest == QUEST_STATE_MENTAINANCE);
        if (mentainance && UserPrefs.isLoggedIn()
                && mEventCocoppaPlay.connectionFlg == 1) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.txt_alert))
                    .setMessage(
                            getResources().getString(
                                    R.string.campaign_mentainace))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            backFragment();
                        }
                    })
                    .setPositiveButton(
                            getResources().getString(R.string.txt_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    backFragment();
                                }
                            }).show();
            // Returns before the view is made visible, so only the dialog is seen; both OK and
            // cancel leave through backFragment.
            return;
        }

        mView.setVisibility(View.VISIBLE);
        Context context = getActivity();
        // One dp of padding over a gray background leaves a thin gray frame around each reward
        // image.
        int padding = NumberUtil.dpToPx(1.0F);

        // banner
        BitmapUtil.loadImage(context, 0, mEventCocoppaPlay.bannerImage,
                mBanner);
        mBanner.setOnTouchListener(null);
        mDescription.setText(mEventCocoppaPlay.description);
        // Two-line label: a large action line above a small note that starts with an asterisk.
        mCcplayButton
                .setText(Html.fromHtml("<BIG>" + getString(R.string.ccplay_acquire) + "</BIG>"
                        + "<BR><SMALL>*" + getString(R.string.ccplay_connect) + "</SMALL>"));
        mCcplayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUserState();
            }
        });

        // wp
        BitmapUtil.loadImage(context, R.drawable.thumnail_wp_error,
                mEventCocoppaPlay.wp.image, mWp);
        mWp.setBackgroundColor(getResources().getColor(R.color.gray_alpha_low));
        mWp.setPadding(padding, padding, padding, padding);
        mWp.setOnTouchListener(null);
        mWpDescription1.setText(mEventCocoppaPlay.wp.description1);
        mWpDescription2.setText(mEventCocoppaPlay.wp.description2);

        // Both reward buttons follow the same rule: enabled only for QUEST_STATE_CLEAR.
        // setDownloadButtonText must run after setEnabled, because it reads the enabled state to
        // pick its label.
        boolean wpReady = (mEventCocoppaPlay.firstQuest == QUEST_STATE_CLEAR);
        mWpButton.setEnabled(wpReady);
        setDownloadButtonText(mWpButton);
        mWpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the wallpaper fields into a Serializable holder so they can travel in the
                // next fragment's arguments.
                WallpaperDownloadFragment.Wallpaper wallpaper = new WallpaperDownloadFragment.Wallpaper();
                wallpaper.mName = mEventCocoppaPlay.wp.name;
                wallpaper.mOriginal = mEventCocoppaPlay.wp.original;
                wallpaper.mThumbnail = mEventCocoppaPlay.wp.image;
                wallpaper.mImageHeight = mEventCocoppaPlay.wp.imgHeight;
                nextFragment(WallpaperDownloadFragment.init(wallpaper));
            }
        });

        // Kisekae
        BitmapUtil.loadImage(context, R.drawable.thumnail_wp_error,
                mEventCocoppaPlay.kisekae.image, mKisekae);
        mKisekae.setBackgroundColor(getResources().getColor(
                R.color.gray_alpha_low));
        mKisekae.setPadding(padding, padding, padding, padding);
        mKisekae.setOnTouchListener(null);
        mKisekaeDescription1.setText(mEventCocoppaPlay.kisekae.description1);
        mKisekaeDescription2.setText(mEventCocoppaPlay.kisekae.description2);

        boolean kisekaeReady = (mEventCocoppaPlay.secondQuest == QUEST_STATE_CLEAR);
        mKisekaeButton.setEnabled(kisekaeReady);
        setDownloadButtonText(mKisekaeButton);

        mKisekaeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextFragment(KisekaeDetailFragment
                        .newInstance("kisekae",
                                mEventCocoppaPlay.kisekae.id,
                                UserPrefs.getUserId()));
            }
        });
    }

    /**
     * Enabled buttons get the plain download label; disabled ones get a two-line locked label with
     * a small caption below it.
     */
    private void setDownloadButtonText(Button button) {
        if (button.isEnabled()) {
            button.setText(getString(R.string.ccplay_download));
        } else {
            button.setText(Html.fromHtml("<BIG>" + getString(R.string.ccplay_lock)
                    + "</BIG>" + "<BR><SMALL>"
                    + getString(R.string.ccplay_lock_caption) + "</SMALL>"));
        }
    }

    /**
     * Continues only when isLogined reports a signed-in user. With connectionFlg 1 it launches
     * straight away; otherwise it warns with a three-line message and launches only if the user
     * taps the connect button, while cancel does nothing.
     */
    private void checkUserState() {

        AppUtils.canOpenUrl(getActivity(), mEventCocoppaPlay.subClickUrl);

        if (!isLogined(UrgeSigninDialogFragment.Reason.OTHER)) {
            return;
        }
        if (mEventCocoppaPlay.connectionFlg == 1) {
            tryLaunchCcPlay();
        } else {
            String message = getResources().getString(
                    R.string.dialog_message_ccplay_connect_failed1)
                    + "\n"
                    + getResources().getString(
                            R.string.dialog_message_ccplay_connect_failed2)
                    + "\n"
                    + getResources().getString(
                            R.string.dialog_message_ccplay_connect_failed3);
            new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.txt_alert))
                    .setMessage(message)
                    .setPositiveButton(
                            getResources().getString(R.string.ccplay_connect),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    tryLaunchCcPlay();
                                }
                            })
                    .setNegativeButton(
                            getResources().getString(R.string.txt_cancel), null)
                    .show();
        }
    }

    @Override
    public void onReloadBtnClick(String url) {
        loadEventCocoppaPlay();
    }

    /**
     * Fetches the event for mEventId in an ApiTask, with this fragment as the callback, so a
     * successful reply lands in postSuccessExecute.
     */
    private void loadEventCocoppaPlay() {
        new ApiTask(getActivity(), new Callable<String>() {
            @Override
            public String call() throws Exception {
                return ApiClient2.getCocoppaPlay(mEventId);
            }
        }, this, "Event/CocoppaPlay", true).excute();
    }

    /**
     * Prefers subClickUrl: when it can be opened, the launch is tracked and the URL is started in
     * a new task with CLEAR_TOP. Otherwise clickUrl is opened with a plain ACTION_VIEW intent and
     * no tracking.
     */
    private void tryLaunchCcPlay() {

        if (AppUtils.canOpenUrl(getActivity(), mEventCocoppaPlay.subClickUrl)) {
            AppPrefs.trackEvent("launch_ccplay", "ip-tiup");

            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mEventCocoppaPlay.subClickUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(mEventCocoppaPlay.clickUrl)));
        }

    }

}
