/*
 * Shows the my list screen: it keeps the soft keyboard hidden, sets a frame layout, titles the
 * action bar, and on first creation adds a MyListFragment into R.id.root under the tag
 * "container".
 */
package jp.obtenor.app.cocoppa.extra.mylist;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseActivity;

public class MyListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.frame_layout);

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.my_list));

        FragmentManager fm = getSupportFragmentManager();
        MyListFragment fragment = new MyListFragment();
        // On recreation the fragment manager restores the earlier fragment, so adding here again
        // would stack a second copy.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.root, fragment, "container").commit();
        }
    }
}
