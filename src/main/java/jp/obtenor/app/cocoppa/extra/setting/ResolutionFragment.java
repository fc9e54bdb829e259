/*
 * Lets the user choose one of three resolutions through a hand-built radio group of ImageViews.
 * Each ImageView's tag, "on" or "off", holds the selection; the image only mirrors it.
 * onCreateView selects the option matching UserPrefs.getUserResolution, and option clicks call
 * selectResolution. The submit button and the reload callback call submitResolution, which reads
 * the tags and sends Terminal/Edit. On success, postSuccessExecute reads the tags again, stores
 * the chosen value in UserPrefs and shows a confirmation dialog.
 */
package jp.obtenor.app.cocoppa.extra.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.request.ListTask;
import jp.obtenor.app.cocoppa.util.Logger;

public class ResolutionFragment extends BaseNavigationFragment implements
        View.OnClickListener, BaseNavigationFragment.ReloadListener, ApiCallback {
    private Button submitButton;
    private View rootView;
    private ImageView icon960, icon1136, icon2000;
    private RelativeLayout option960Layout, option1136Layout,
            option2000Layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleDialogApis.add("User/Search");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setUpActionBar(getString(R.string.resolution_heading), true);
        rootView = inflater.inflate(R.layout.fragment_resolution, container,
                false);

        submitButton = (Button) rootView.findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);

        icon960 = (ImageView) rootView.findViewById(R.id.icon_960);
        icon1136 = (ImageView) rootView.findViewById(R.id.icon_1136);
        icon2000 = (ImageView) rootView.findViewById(R.id.icon_2000);

        option960Layout = (RelativeLayout) rootView.findViewById(R.id.option_960);
        option960Layout.setOnClickListener(this);
        option1136Layout = (RelativeLayout) rootView
                .findViewById(R.id.option_1136);
        option1136Layout.setOnClickListener(this);
        option2000Layout = (RelativeLayout) rootView
                .findViewById(R.id.option_2000);
        option2000Layout.setOnClickListener(this);

        // disable onTouch touch event
        rootView.findViewById(R.id.option_text_960).setOnTouchListener(null);
        rootView.findViewById(R.id.option_text_1136).setOnTouchListener(null);
        rootView.findViewById(R.id.option_text_2000).setOnTouchListener(null);

        // The stored value is compared to exact strings. "640x960" selects the 960 option and
        // "640x1136" the 1136 option; anything else, including null or "2000x2000", falls through
        // to the 2000 option.
        if ("640x960".equals(UserPrefs.getUserResolution())) {
            selectResolution(444);
        } else if ("640x1136".equals(UserPrefs.getUserResolution())) {
            selectResolution(555);
        } else {
            selectResolution(111);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each view is matched by identity against the fields set in onCreateView, so a view those
        // fields don't hold does nothing.
        if (v == submitButton) {
            submitResolution();
        } else if (v == option960Layout) {
            selectResolution(444);
        } else if (v == option1136Layout) {
            selectResolution(555);
        } else if (v == option2000Layout) {
            selectResolution(111);
        }
    }

    @Override
    public void postSuccessExecute(String json, String url) {
        Logger.logError(json);
        if (isAdded()) {
            // Only Terminal/Edit responses are handled, and only while the fragment is attached,
            // since getString needs the activity.
            if (url.contains("Terminal/Edit")) {
                String resolutionStr = "";
                // The choice is read from the tags when the response arrives, not carried over
                // from the request. The value saved is whichever option is marked "on" at that
                // moment.
                if ("on".equals(icon960.getTag())) {
                    resolutionStr = getString(R.string.resolution_960);
                    UserPrefs.setUserResolution("640x960");
                } else if ("on".equals(icon1136.getTag())) {
                    resolutionStr = getString(R.string.resolution_1136);
                    UserPrefs.setUserResolution("640x1136");
                } else if ("on".equals(icon2000.getTag())) {
                    resolutionStr = getString(R.string.resolution_2000);
                    UserPrefs.setUserResolution("2000x2000");
                }
                // The button listener has an empty body, so pressing it causes no action of its
                // own, unlike the password and nickname screens, which call finish.
                showSingleButtonDialog(
                        getString(R.string.app_name),
                        getString(R.string.resolution_setting_success,
                                resolutionStr),
                        getString(R.string.ok),
                        new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {

                            @Override
                            public void onClickButton() {
                            }
                        }));
            }
        }
    }

    @Override
    public void onReloadBtnClick(String url) {
        submitResolution();
    }

    /**
     * The values 444, 555 and 111 each mark exactly one icon "on" and the other two "off", for the
     * 960, 1136 and 2000 options in that order. Any other value leaves the images and tags
     * unchanged.
     */
    private void selectResolution(int type) {
        switch (type) {
            case 444:
                icon960.setImageResource(R.drawable.radio_button_on);
                icon1136.setImageResource(R.drawable.radio_button_off);
                icon2000.setImageResource(R.drawable.radio_button_off);
                icon960.setTag("on");
                icon1136.setTag("off");
                icon2000.setTag("off");
                break;
            case 555:
                icon960.setImageResource(R.drawable.radio_button_off);
                icon1136.setImageResource(R.drawable.radio_button_on);
                icon2000.setImageResource(R.drawable.radio_button_off);
                icon960.setTag("off");
                icon1136.setTag("on");
                icon2000.setTag("off");
                break;
            case 111:
                icon960.setImageResource(R.drawable.radio_button_off);
                icon1136.setImageResource(R.drawable.radio_button_off);
                icon2000.setImageResource(R.drawable.radio_button_on);
                icon960.setTag("off");
                icon1136.setTag("off");
                icon2000.setTag("on");
                break;

            default:
                break;
        }
    }

    private void submitResolution() {
        // Every branch in onCreateView calls selectResolution with one of its three handled
        // values, so after that one tag is "on". The empty default is sent only if no tag reads
        // "on".
        String resolution = "";
        if ("on".equals(icon960.getTag())) {
            resolution = "640x960";
        } else if ("on".equals(icon1136.getTag())) {
            resolution = "640x1136";
        } else if ("on".equals(icon2000.getTag())) {
            resolution = "2000x2000";
        }
        // Unlike the other requests in this package, this ListTask call passes no dialog flag, and
        // the response comes back to postSuccessExecute with "Terminal/Edit" in its url.
        new ListTask(getActivity(), this, "Terminal/Edit", resolution).excute();
    }
}
