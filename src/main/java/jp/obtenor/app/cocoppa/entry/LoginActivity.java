/*
 * Hosts LoginFragment, reusing the entry layout and the same action bar setup under the login
 * title. An optional args_mailaddress extra is copied into the fragment's arguments so the login
 * form can start with that address. Activity results are routed like EntryActivity's, without the
 * 525 case. The back key can be blocked through the static disableBack flag.
 */
package jp.obtenor.app.cocoppa.entry;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.facebook.Session;

import jp.obtenor.app.ccplcommon.R;
import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.util.Logger;

public class LoginActivity extends BaseActivity {
    /**
     * Static, so the flag is shared by every LoginActivity and keeps its value until code resets
     * it.
     */
    public static boolean disableBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(jp.obtenor.app.cocoppa.R.layout.entry_activity);

        ActionBar ab = getActionBar();
        ab.setTitle(getString(jp.obtenor.app.cocoppa.R.string.login_activity));
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        String mailAddress = "";
        if (getIntent() != null) {
            // getStringExtra returns null when the extra is absent, and TextUtils.isEmpty below
            // treats null and "" alike, so no arguments are set.
            mailAddress = getIntent().getStringExtra("args_mailaddress");
        }
        FragmentManager fm = getSupportFragmentManager();
        LoginFragment loginF = new LoginFragment();
        if (!TextUtils.isEmpty(mailAddress)) {
            Bundle b = new Bundle();
            b.putString("args_mailaddress", mailAddress);
            loginF.setArguments(b);
        }
        fm.beginTransaction().add(R.id.root, loginF, "container").commit();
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
            default:
                // Codes other than 123, 456 and 654 go to the active Facebook session, and nothing
                // happens when there is none.
                if (Session.getActiveSession() != null) {
                    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, intent);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (disableBack) {
                    // Returning false without calling super leaves the back key unhandled, so the
                    // default back action, which would close the activity, does not run.
                    return false;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
