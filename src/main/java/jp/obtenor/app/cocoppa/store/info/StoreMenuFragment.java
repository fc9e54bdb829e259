/*
 * Store menu that shows the user's point balance and links to the other store screens. The balance
 * is requested as "Point/Amount" in every onResume, so it refreshes whenever the user comes back
 * from the purchase activity or a pushed screen. A successful response is parsed as Amount and
 * written to pointsView. Failures are passed on to the base class's handling. The buttons open the
 * point purchase activity, the history fragment, a help web view or the liked-items list.
 */
package jp.obtenor.app.cocoppa.store.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.Amount;
import jp.obtenor.app.cocoppa.store.KisekaeListFragment;
import jp.obtenor.app.cocoppa.store.info.tasks.NewInfoTask;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.webview.WebViewFragment;

/**
 * Display store information fragment.
 */
public class StoreMenuFragment extends BaseNavigationFragment implements View.OnClickListener,
        BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback {
    private TextView pointsView;
    private LinearLayout buyPointButton;
    private RelativeLayout historyButton;
    private RelativeLayout helpButton;
    private View rootView;
    private LinearLayout likedItemsButton;

    public StoreMenuFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds "Point/Amount" to the base class's singleDialogApis list in onCreate, before the
        // first request is made in onResume.
        singleDialogApis.add("Point/Amount");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUpActionBar(getString(R.string.store_menu_fragment), true);
        rootView = inflater.inflate(R.layout.store_menu_fragment_root_view2, container, false);

        pointsView = (TextView) rootView.findViewById(R.id.points_view);
        buyPointButton = (LinearLayout) rootView.findViewById(R.id.buy_point_button);
        buyPointButton.setOnClickListener(this);
        historyButton = (RelativeLayout) rootView.findViewById(R.id.history_button);
        historyButton.setOnClickListener(this);
        helpButton = (RelativeLayout) rootView.findViewById(R.id.help_button2);
        helpButton.setOnClickListener(this);
        likedItemsButton = (LinearLayout) rootView.findViewById(R.id.liked_items_button);
        likedItemsButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just at creation, so the balance on screen reflects purchases
        // made elsewhere.
        NewInfoTask task = new NewInfoTask(getActivity(), this, true, "Point/Amount");
        task.excute();
    }

    @Override
    public void postSuccessExecute(String response, String serverAction) {
        Logger.logError(response);
        if (!isAdded()) {
            return;
        }
        // Uses contains rather than equals, so any server action that includes this string is
        // handled here.
        if (serverAction.contains("Point/Amount")) {
            Amount data = new Gson().fromJson(JsonUtil.getResult(response), Amount.class);
            // amount is an int in this model, so it is converted to text before display.
            pointsView.setText(Integer.toString(data.amount));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public void postFailedExcute(String message, String serverAction, int errorCode) {
        Logger.logWarning(message);
        if (!isAdded()) {
            return;
        }
        // The switch has only a default branch, so every error code reaches the superclass handler
        // once the isAdded check passes.
        switch (errorCode) {
            default:
                super.postFailedExcute(message, serverAction, errorCode);
                break;
        }
    }

    @Override
    public void onReloadBtnClick(String action) {
    }

    @Override
    public void onClick(View v) {
        if (v == buyPointButton) {
            // Buying points opens a separate activity, while the other buttons push fragments
            // inside this one.
            startActivity(new Intent(getActivity(), PurchasePointActivity.class));

        } else if (v == historyButton) {
            nextFragment(new PurchaseHistoryFragment());
        } else if (v == helpButton) {
            // Pushed under the tag "tag_webview_fragment", so the fragment can be looked up by
            // that tag later.
            nextFragmentWithTag(WebViewFragment.newInstance("https://help.example//v2/pages/Help/index#store",
                    getString(R.string.store_menu_fragment_tag_webview_fragment), false, ""), "tag_webview_fragment");
        } else if (v == likedItemsButton) {
            nextFragment(KisekaeListFragment.newInstance("like", "new"));
        }
    }
}
