/*
 * Hosts the sign-up flow. It keeps the soft keyboard hidden, shows an action bar with up
 * navigation, and adds EntryTopFragment into R.id.root on first creation. It also routes activity
 * results: codes 123, 456 and 654 are ignored here, 525 finishes the activity on success, and
 * every other code goes to the active Facebook session.
 */
package jp.obtenor.app.cocoppa.entry;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import com.facebook.Session;

import jp.obtenor.app.ccplcommon.R;
import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.util.Logger;

public class EntryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(jp.obtenor.app.cocoppa.R.layout.entry_activity);

        ActionBar ab = getActionBar();
        ab.setTitle(getString(jp.obtenor.app.cocoppa.R.string.entry_activity));
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // The fragment is only added when there is no saved state. After recreation the fragment
        // manager restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            EntryTopFragment entryTopFm = new EntryTopFragment();
            fm.beginTransaction().add(R.id.root, entryTopFm, "container").commit();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.logError("EntryActivity  onActivityResult");
        switch (requestCode) {
            // Twitter, Tencent and Google results are handled by the fragment.
            case 123:
            case 456:
            case 654:
                break;
            // Mail entry info screen
            case 525:
                // 525 is the request code EntryTopFragment uses to start EntryInfoActivity from
                // this activity. A successful mail registration therefore closes the whole entry
                // screen.
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
            default:
                // Any other code is treated as a Facebook login result, and it is skipped when
                // there is no active session.
                if (Session.getActiveSession() != null) {
                    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, intent);
                }
                break;
        }
    }
}
