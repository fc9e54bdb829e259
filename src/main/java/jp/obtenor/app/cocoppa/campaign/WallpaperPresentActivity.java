/*
 * Hosts WallpaperPresentFragment as the only content of R.id.root; the fragment checks for this
 * activity type and finishes it when the user taps complete.
 */
package jp.obtenor.app.cocoppa.campaign;

import android.os.Bundle;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseActivity;

public class WallpaperPresentActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_root);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root, new WallpaperPresentFragment(), "").commit();
    }

}
