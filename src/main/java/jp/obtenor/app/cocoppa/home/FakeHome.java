package jp.obtenor.app.cocoppa.home;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second HOME activity, kept disabled. Enabling it for a moment makes the system forget the
 * preferred home app and offer the chooser; when started it just closes.
 */
public class FakeHome extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
