/*
 * Lets a caller pick an item and get it back as an activity result. The static start helpers put a
 * type string under "__args_type__" and launch this screen with request code 12, from either a
 * fragment or an activity. onCreate reads that type and places one of three fragments into
 * R.id.root under the tag "container". A fragment shown there ends the screen through
 * setResultAndFinish or finishWithResult with RESULT_OK, while the up button returns
 * RESULT_CANCELED.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.page.folder.FolderSearchFragment;
import jp.obtenor.app.cocoppa.util.Logger;

/**
 * アイテム選択画面
 */
public class ItemSelectActivity extends BaseActivity {

    /**
     * The start helpers differ only in the type string they pass. "icon", "wp" and "hs" open the
     * item list, "kisekae" opens the type list, and "FOLDER" opens folder search in select mode.
     */
    public static final void startIconSelectFromFragment(Fragment f) {
        launchFromFragment(f, "icon");
    }

    public static final void startWpSelectFromFragment(Fragment f) {
        launchFromFragment(f, "wp");
    }

    public static final void startHsSelectFromFragment(Fragment f) {
        launchFromFragment(f, "hs");
    }

    public static final void startKisekaeSelectFromFragment(Fragment f) {
        launchFromFragment(f, "kisekae");
    }

    public static final void startFolderSelectFromFragment(Fragment f) {
        launchFromFragment(f, "FOLDER");
    }

    /**
     * Starting through the fragment rather than its activity delivers the result, with request
     * code 12, to that fragment's own onActivityResult.
     */
    private static final void launchFromFragment(Fragment f, String type) {
        Intent intent = new Intent(MyApplication.getContext(), ItemSelectActivity.class);
        intent.putExtra("__args_type__", type);
        f.startActivityForResult(intent, 12);
    }

    public static final void startIconSelectFromActivity(Activity activity) {
        launchFromActivity(activity, "icon");
    }

    public static final void startWpSelectFromActivity(Activity activity) {
        launchFromActivity(activity, "wp");
    }

    public static final void startHsSelectFromActivity(Activity activity) {
        launchFromActivity(activity, "hs");
    }

    public static final void startKisekaeSelectFromActivity(Activity activity) {
        launchFromActivity(activity, "kisekae");
    }

    public static final void startFolderSelectFromActivity(Activity activity) {
        launchFromActivity(activity, "FOLDER");
    }

    /**
     * This is the activity form of the same launch, so the result arrives in the activity's
     * onActivityResult under request code 12.
     */
    private static final void launchFromActivity(Activity activity, String type) {
        Intent intent = new Intent(MyApplication.getContext(), ItemSelectActivity.class);
        intent.putExtra("__args_type__", type);
        activity.startActivityForResult(intent, 12);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fManager = getSupportFragmentManager();
        // Pops every back-stack entry, so only the fragment chosen below is left in the container.
        fManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Intent intent = getIntent();
        String type = intent.getStringExtra("__args_type__");
        // key_from is used only for folder selection, where it is handed to the folder search
        // fragment.
        String from = intent.getStringExtra("key_from");
        // type must be present, because a missing extra makes it null here; every start helper
        // sets it. A type that matches no branch leaves the container empty.
        if (type.equals("icon") || type.equals("wp") || type.equals("hs")) {
            fManager.beginTransaction()
                    .replace(R.id.root, MyBoardItemFragment.newInstance(type, false, null, false, false), "container")
                    .commit();

        } else if(type.equals("kisekae")) {
            fManager.beginTransaction()
                    .replace(R.id.root, new MyBoardTypeFragment(), "container")
                    .commit();

        } else if(type.equals("FOLDER")){
            fManager.beginTransaction()
                    .replace(R.id.root,FolderSearchFragment.initSelectMode(from), "container")
                    .commit();
        }
    }

    /**
     * Returns the choice under the same type key used at launch, plus id and url keys, then
     * closes. The caller reads these keys in onActivityResult.
     */
    public void setResultAndFinish(String type, long id, String url) {
        Intent intent = new Intent();
        intent.putExtra("__args_type__", type);
        intent.putExtra("__args_id__", id);
        intent.putExtra("__args_url__", url);
        Logger.logError("type:"+type+"      id:" +id+"      url:" +url);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Used by fragments that build their own result intent; the intent goes back as given, with
     * RESULT_OK.
     */
    public void finishWithResult(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The up button counts as a cancel, so the caller gets RESULT_CANCELED and no data.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
