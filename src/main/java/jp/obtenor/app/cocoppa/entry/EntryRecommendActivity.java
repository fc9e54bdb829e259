/*
 * Shows recommended users in a list during entry, lets each be marked followed or not, and on skip
 * follows the marked users before opening PlayEventActivity. A request named "Pickup/Search" is
 * sent in onCreate, and its success arrives in postSuccessExecute, which appends to recommends,
 * the same list the adapter reads. Follow-button clicks flip the isFollow flag on those Recommend
 * objects. getFollowedUserIds reads the flags only when skip is chosen, so nothing is sent to the
 * server before then. Back also leads to PlayEventActivity.
 */
package jp.obtenor.app.cocoppa.entry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MultiButtonListView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.campaign.PlayEventActivity;
import jp.obtenor.app.cocoppa.extra.RecommendAdapter;
import jp.obtenor.app.cocoppa.listener.FragmentEventListener;
import jp.obtenor.app.cocoppa.network.ApiCallback.ApiCallbackListener;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.Recommend;
import jp.obtenor.app.cocoppa.network.gsonmodel.RecommendList;
import jp.obtenor.app.cocoppa.network.task.FollowUsersRequest;
import jp.obtenor.app.cocoppa.network.task.PickupSearchRequest;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.library.ccphlibrary.CcpUtils;

public class EntryRecommendActivity extends BaseActivity implements
		OnItemClickListener, FragmentEventListener, ApiCallbackListener {

	private MultiButtonListView listView;
	private List<Recommend> recommends;
	private RecommendAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_search_content_list);

		getActionBar().setTitle(this.getString(R.string.entry_recommend_title));

		// ヘッダ・フッタ設定
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout head = (LinearLayout) inflater.inflate(R.layout.header_recommend, null);
		LinearLayout foot = (LinearLayout) inflater.inflate(R.layout.footer_blank, null);

		// リスト設定
		listView = (MultiButtonListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.addHeaderView(head);
		listView.addFooterView(foot);

		// アダプタにセット
		recommends = new ArrayList<Recommend>();
		adapter = new RecommendAdapter(MyApplication.getAppContext(), recommends);
		listView.setAdapter(adapter);

		// get list
		new PickupSearchRequest(this, this, true, "Pickup/Search", "all", 1, 20, 0L).excute();
		// The single-button dialog is shown only when CcpUtils reports the app name as exactly
		// "cocoppa".
		if (TextUtils.equals("cocoppa", CcpUtils.getAppName())) {
			showSingleButtonDialog(getString(R.string.common_nega), getString(R.string.top_ask_judge), getString(R.string.top_ask_apply), new MessageDialogFragment(null));
		}
	}

	/**
	 * リストクリック時の処理
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		try {
			Recommend recommend = (Recommend) listView.getAdapter().getItem(position + 1);

			// Only a click whose view id is the follow button does anything: it flips the flag in
			// memory and redraws. Any exception from the lookup or cast is swallowed, so such a
			// click is simply dropped.
			switch (view.getId()) {
			default:
				break;
			case R.id.follow_button:
				if (!recommend.getIsFollow()) {
					recommend.setIsFollow(true);
				} else {
					recommend.setIsFollow(false);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		} catch (Exception e) {
			// ignored
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is the skip action that onOptionsItemSelected matches, and it is kept in the
		// action bar at all times.
		menu.add(0, 1, 0, this.getString(R.string.common_skip)).setEnabled(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// With nothing marked, the ids string is empty and the screen moves on at once. Otherwise
		// it stays until the follow request succeeds; on failure it stays and shows a dialog only
		// for ApiTask.ERROR_CONNECT_API.
		case 1:

			// フォロー登録がなければそのまま遷移
			if (TextUtils.isEmpty(getFollowedUserIds())) {
				startActivity(PlayEventActivity.createIntent(this, true, false));
				finish();
				break;
			}

			// フォロー登録
			FollowUsersRequest request = new FollowUsersRequest(this, true, "", getFollowedUserIds(), new ApiCallbackListener() {

				@Override
				public void postSuccessExecute(String response, String name) {					
					// 遷移
					startActivity(PlayEventActivity.createIntent(EntryRecommendActivity.this, true, false));
					finish();
				}

				@Override
				public void postFailedExcute(String response, String name, int statusCode) {
					switch (statusCode) {
					case ApiTask.ERROR_CONNECT_API:
						showConnectErrorDialog();
						break;
					}
				}
			});
			request.excute();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// 戻らない
		startActivity(PlayEventActivity.createIntent(this, true, false));
		// PlayEventActivity is started before super finishes this screen, so back leads forward
		// instead of to the previous screen.
		super.onBackPressed();
	}

	@Override
	public void postSuccessExecute(String json, String name) {
		if (name.contains("Pickup/Search")) {
			RecommendList list = new Gson().fromJson(JsonUtil.getResult(json), RecommendList.class);
			if (list != null) {
				recommends.addAll(list.list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Joins the user ids of followed entries in list order, with commas and no spaces. For
	 * example, ids 5 (followed), 8 (not) and 12 (followed) give "5,12". An empty list or no
	 * followed entry gives the empty string that onOptionsItemSelected checks.
	 */
	private String getFollowedUserIds() {
		String userIds = "";
		for (int i = 0; i < recommends.size(); i++) {
			if (recommends.get(i).getIsFollow()) {
				if (!userIds.isEmpty()) {
					userIds += ",";
				}
				userIds += Long.toString(recommends.get(i).getUserId());
			}
		}
		return userIds;
	}

	@Override
	public void onReloadBtnClick(String name) {
		// Sends the same first request as onCreate again when the reload is for "Pickup/Search";
		// other names are ignored.
		if (name.equals("Pickup/Search")) {
			new PickupSearchRequest(this, this, true, "Pickup/Search", "all", 1, 20, 0L).excute();
		}
	}
}
