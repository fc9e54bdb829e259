/*
 * Shows one campaign wallpaper by name and thumbnail, with a button that downloads its full-size
 * image. The caller builds a Wallpaper holder and passes it to init, which stores it in the
 * arguments. onCreate reads it back, and onCreateView, which runs after onCreate, fills the views
 * from it, so the holder must be present before any view is built.
 */
package jp.obtenor.app.cocoppa.campaign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.customviews.ScaleImageView;

public class WallpaperDownloadFragment extends BaseNavigationFragment {

    /**
     * Serializable so it can be stored with putSerializable in a Bundle; the fixed
     * serialVersionUID keeps a stored copy readable by this class.
     */
    public static class Wallpaper implements Serializable {
        private static final long serialVersionUID = 1L;
        public String mName;
        public String mOriginal;
        public String mThumbnail;
        public int mImageHeight;
    }

    public static final String KEY_WALLPAPER = "key_wallpaper";

    public static WallpaperDownloadFragment init(Wallpaper wallpaper) {
        WallpaperDownloadFragment fragment = new WallpaperDownloadFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_WALLPAPER, wallpaper);
        fragment.setArguments(args);
        return fragment;
    }

    private Wallpaper mWallpaper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWallpaper = (Wallpaper) getArguments().getSerializable(KEY_WALLPAPER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setUpActionBar(getString(R.string.ccplay_title), false);

        View view = inflater.inflate(R.layout.fragment_wallpaper_download,
                null);

        TextView wpName = (TextView) view.findViewById(R.id.wp_name);
        wpName.setText(mWallpaper.mName);

        ScaleImageView wp = (ScaleImageView) view.findViewById(R.id.wp);
        BitmapUtil.loadImage(getActivity(), 0, mWallpaper.mThumbnail, wp);

        Button downloadButton = (Button) view.findViewById(R.id.download_button);
        downloadButton.setEnabled(true);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the original image and its height, with false as the last flag;
                // WallpaperPresentFragment passes true for its bundled asset paths.
                downloadCampaignWp(mWallpaper.mOriginal, mWallpaper.mImageHeight, false);
            }
        });

        return view;
    }

}
