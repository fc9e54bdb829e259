/*
 * Presents four bundled wallpapers, each with its own download button, plus a complete button that
 * closes the screen. onCreateView inflates the layout, binds the views through ButterKnife and
 * logs a page view. onActivityCreated then loads the downsampled asset images and wires each
 * button to download and track its own wallpaper. How the screen closes depends on the host: it
 * finishes WallpaperPresentActivity, or otherwise unwinds the back stack.
 */
package jp.obtenor.app.cocoppa.campaign;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectViews;
import butterknife.OnClick;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.customviews.ScaleImageView;

public class WallpaperPresentFragment extends BaseNavigationFragment {

    /**
     * Tracking labels by wallpaper index, parallel to PlayEventConst.WP_PATHS.
     */
    static final String[] TRACK_PARAMS = {
        "galaxy", "effil", "amecomi", "photo"
    };

    @InjectViews({R.id.wp1, R.id.wp2, R.id.wp3, R.id.wp4})
    ScaleImageView[] mImageWps;

    @InjectViews({
            R.id.download_button1, R.id.download_button2,
            R.id.download_button3, R.id.download_button4})
    Button[] mButtons;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper_present,
                null);

        ButterKnife.inject(this, view);
        AppPrefs.trackEventWithLabel("entry",
                "download_wallpaper", "show_page4");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpActionBar(getString(R.string.view_present_title), false);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes previews at a quarter of each side, which is one sixteenth of the pixels; for
        // example, a 2000-pixel-wide asset is shown from a 500-pixel-wide bitmap.
        options.inSampleSize = 4;

        // The fixed count of 4 matches the lengths of WP_PATHS, TRACK_PARAMS and both view arrays.
        for (int i = 0; i < 4; i++) {
            final int index = i;
            mImageWps[i].setImageBitmap(BitmapUtil.loadAssetBitmap(PlayEventConst.WP_PATHS[i],
                    options));
            mImageWps[i].setOnTouchListener(null);

            mButtons[i].setOnClickListener(v -> {
                AppPrefs.trackEvent("regist_ccplay_wp_download",
                        TRACK_PARAMS[index]);
                // Downloads from the full asset path, not the downsampled preview, passing 2000
                // where WallpaperDownloadFragment passes the image height.
                downloadCampaignWp(PlayEventConst.WP_PATHS[index], 2000, true);
            });
        }
    }

    @OnClick(R.id.complete)
    void onClickComplete() {

        if (getActivity() instanceof WallpaperPresentActivity) {
            getActivity().finish();
        } else {
            FragmentManager fm = getFragmentManager();
            // Pops back to entry 1 inclusive, so only entry 0 stays; for example, four entries
            // leave one. With one entry or none, nothing is popped.
            if (fm.getBackStackEntryCount() > 1) {
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(1);
                fm.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item, including any added by super, so this screen shows no options menu
        // items.
        menu.clear();
    }

}
