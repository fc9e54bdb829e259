/*
 * Base for store screens: it builds the store options menu and holds the purchase helpers its
 * subclasses share. Resuming invalidates the menu so it is rebuilt. Inside StoreInfoActivity the
 * menu stays empty, and the info item is removed for logged-out users. Subclasses use the helpers
 * in order: parsePointAmount reads a point check, showPurchaseConfirmDialog leads to purchase, and
 * showPointShortageDialog leads to buying points. For owned items, loadKisekaeDetail asks for
 * details and, depending on the download limit, opens SetKisekaeActivity.
 */
package jp.obtenor.app.cocoppa.store;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.gson.Gson;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.KisekaeDetail;
import jp.obtenor.app.cocoppa.store.download.SetKisekaeActivity;
import jp.obtenor.app.cocoppa.store.info.PurchasePointActivity;
import jp.obtenor.app.cocoppa.store.info.StoreInfoActivity;
import jp.obtenor.app.cocoppa.store.task.ItemCountTask;
import jp.obtenor.app.cocoppa.store.task.ItemRangeTask;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.webview.WebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StoreBaseFragment extends BaseNavigationFragment {

	@Override
	public void onResume() {
		super.onResume();
		// Forces onCreateOptionsMenu to run again, so a change in login state shows when the
		// screen comes back.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Clears items left by the superclass or an earlier screen before the store menu is
		// inflated.
		menu.clear();
		// Matches on the activity's class name, so inside StoreInfoActivity the menu stays empty.
		if (!getActivity().getClass().getName().contains("StoreInfoActivity")) {
			inflater.inflate(R.menu.menu_store, menu);
			if (!UserPrefs.isLoggedIn()) {
				menu.removeItem(R.id.menu_store_info);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_help:
			nextFragmentWithTag(
					WebViewFragment.newInstance("https://help.example//v2/pages/Help/index#store", getString(R.string.about_store), false, ""),
					"tag_webview_fragment");
			result = true;
			break;
		case R.id.menu_store_info:
			if (UserPrefs.isLoggedIn()) {
				Intent infoIntent = new Intent(getActivity(), StoreInfoActivity.class);
				// Opened for a result with request code 888.
				startActivityForResult(infoIntent, 888);
			}
			result = true;
			break;
		case android.R.id.home:
			// Goes back and then falls through, so the returned result comes from the superclass.
			backFragment();
			// falls through to the default handling
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public void purchase(long kisekaeId) {
		// The request goes to "Store/Purchase" with the item id, and its answer goes to this
		// fragment as the callback.
		ItemCountTask task = new ItemCountTask(getActivity(), this, "Store/Purchase", true, kisekaeId);
		task.excute();
	}

	/**
	 * 現在のポイント取得
	 */
	public static int parsePointAmount(String response) {
		// Stays 0 if parsing fails: {"result":{"amount":120}} gives 120, while an answer without
		// "result" throws JSONException and gives 0.
		int pointAmount = 0;
		try {
			JSONObject jsonObj = new JSONObject(response);
			pointAmount = jsonObj.getJSONObject("result").getInt("amount");
		} catch (JSONException e) {
			Logger.logWarning(e);
		}
		return pointAmount;
	}

	/**
	 * キセカエ詳細読込み
	 */
	protected void loadKisekaeDetail(long kiseakeId) {
		ItemRangeTask task = new ItemRangeTask(getActivity(), new ApiCallback() {

			@Override
			public void postSuccessExecute(String response, String tag) {
				// 詳細から画面選択画面へ
				Gson gson = new Gson();
				// The detail is parsed from the result part of the answer; its download limit
				// chooses the next step.
				final KisekaeDetail kisekaeDetail = gson.fromJson(JsonUtil.getResult(response), KisekaeDetail.class);
				Logger.logError("kisekaeDetail.dlLimit:" + kisekaeDetail.dlLimit);
				// "ok" opens the setup screen at once, "last" asks first, and any other value,
				// including null, shows only a message.
				if ("ok".equals(kisekaeDetail.dlLimit)) {
					startSetKisekaeActivity(kisekaeDetail);
				} else if ("last".equals(kisekaeDetail.dlLimit)) {
					showDoubleButtonDialog(getString(R.string.label_purschase),
							getString(R.string.can_download_more_message) + "\n" + getString(R.string.can_not_download_more_message2),
							getString(R.string.btn_no), getString(R.string.btn_ok), new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
								@Override
								public void onClickRightButton() {
									startSetKisekaeActivity(kisekaeDetail);
								}
								@Override
								public void onClickLeftButton() {
								}
							}));
				} else {
					showSingleButtonDialog(getString(R.string.label_purschase), getString(R.string.can_not_download_more_message),
							getString(R.string.btn_ok), new MessageDialogFragment(null));
				}
			}

			@Override
			public void postFailedExcute(String errorString, String tag, int errorStatus) {
			}
		} , "Store/Detail", true, "kisekae", kiseakeId, UserPrefs.getUserId(), 1);
		task.excute();
	}

	protected void showPurchaseConfirmDialog(final long kisekaeId, String title, int pointAmount) {
		// The message shows the item title and the current points with a "pt" suffix; only the
		// right button calls purchase.
		showDoubleButtonDialog(getString(R.string.label_purcheck), getString(R.string.purchase_confirm_msg, title) + "\n" + getString(R.string.current_point) + " : "
				+ Integer.toString(pointAmount) + "pt", getString(R.string.btn_cancel), getString(R.string.btn_purchase), new ConfirmDialogFragment(
						new ConfirmDialogFragment.ButtonListener() {
					@Override
					public void onClickRightButton() {
						purchase(kisekaeId);
					}
					@Override
					public void onClickLeftButton() {
					}
				}));
	}

	/**
	 * ポイント不足ダイアログ
	 */
	protected void showPointShortageDialog(int pointAmount) {
		// Shows the current points; the right button opens PurchasePointActivity, and cancel does
		// nothing.
		showDoubleButtonDialog(getString(R.string.label_ptinsfficient), getString(R.string.can_not_purchase_msg) + "\n" + getString(R.string.current_point) + " : "
				+ Integer.toString(pointAmount) + "pt", getString(R.string.btn_cancel), getString(R.string.btn_buy_points), new ConfirmDialogFragment(
						new ConfirmDialogFragment.ButtonListener() {
					@Override
					public void onClickRightButton() {
						Intent intent = new Intent(getActivity(), PurchasePointActivity.class);
						startActivity(intent);
					}
					@Override
					public void onClickLeftButton() {
					}
				}));
	}

	/**
	 * キセカエ設定画面を開く
	 */
	private void startSetKisekaeActivity(KisekaeDetail kisekaeDetail) {
		 // Hands the parsed detail to SetKisekaeActivity through the intent that activity builds.
		 startActivity(SetKisekaeActivity.newIntent(getActivity(), kisekaeDetail));
	}
}
