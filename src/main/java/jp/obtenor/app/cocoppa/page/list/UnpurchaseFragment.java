/*
 * Shows the unpurchased kisekae for the home-screen id passed in the fragment arguments. The JSON
 * passed to newInstance is used if it is not empty; otherwise an "Hs/Unpurchase" request fetches
 * it, and in both cases loadUnpurchases parses it into the list that backs UnpurchaseAdapter. A
 * purchase tap may first show a confirm dialog, then queries "Point/Amount" and shows either a
 * purchase confirmation or a shortage dialog. A successful result whose type contains
 * "Store/Purchase" opens the purchase-complete screen.
 */
package jp.obtenor.app.cocoppa.page.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.network.gsonmodel.Unpurchase;
import jp.obtenor.app.cocoppa.network.gsonmodel.UnpurchaseList;
import jp.obtenor.app.cocoppa.page.folder.adapter.BaseSelectAdapter;
import jp.obtenor.app.cocoppa.page.homescreen.HsDetailFragment;
import jp.obtenor.app.cocoppa.page.icon.IconDetailFragment;
import jp.obtenor.app.cocoppa.page.wallpaper.WallpaperDetailFragment;
import jp.obtenor.app.cocoppa.store.KisekaeDetailFragment;
import jp.obtenor.app.cocoppa.store.KisekaePurchaseCompleteFragment;
import jp.obtenor.app.cocoppa.store.StoreBaseFragment;
import jp.obtenor.app.cocoppa.store.info.tasks.NewInfoTask;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * きせかえ未購入一覧
 * 
 */
public class UnpurchaseFragment extends StoreBaseFragment implements
		View.OnClickListener, BaseNavigationFragment.ReloadListener,
		ApiTask.ApiCallback, BaseSelectAdapter.EventListener {

	private ListView listView;
	private View headerView;

	private UnpurchaseAdapter adapter;
	private List<Unpurchase> unpurchases;

	private long hsId;
	/**
	 * Holds the latest list response and is overwritten by each successful "Hs/Unpurchase" load.
	 */
	private String json;

	/**
	 * Holds the point balance last returned by "Point/Amount" for a purchase attempt.
	 */
	private int point;

	/**
	 * Values go into the argument bundle so they survive fragment recreation. A null or empty
	 * unpurchase string makes the screen load the list over the network.
	 */
	public static final UnpurchaseFragment newInstance(long id, String unpurchase) {
		final Bundle bundle = new Bundle();
		bundle.putLong("key_hs_id", id);
		bundle.putString("key_json", unpurchase);
		final UnpurchaseFragment f = new UnpurchaseFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		singleDialogApis.add("Icon/DownloadDelete");
		Bundle b = getArguments();
		// Without arguments, hsId stays 0 and json stays null, so the list request is made with id
		// 0.
		if (b != null) {
			hsId = b.getLong("key_hs_id");
			json = b.getString("key_json");
		}
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setUpActionBar(getString(R.string.unpurchase), true);

		View root = inflater.inflate(R.layout.unpurchase_fragment, null);

		listView = (ListView) root.findViewById(R.id.list);

		headerView = inflater.inflate(R.layout.probe_point_notation, null);

		LinearLayout footerView = (LinearLayout) inflater.inflate(
				R.layout.fab_space, null);

		// Header and footer are added before setAdapter, which older Android versions require for
		// header views.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);

		// When the view is rebuilt while the fragment instance keeps its adapter, the existing
		// data is reattached without reloading.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
		} else {
			unpurchases = new ArrayList<Unpurchase>();

			adapter = new UnpurchaseAdapter(getActivity(), unpurchases,
					new UnpurchaseAdapter.OnKisekaeActionListener() {

						@Override
						public void onPurchaseClick(final long kisekaeId, final int price,
								final String name) {
							// Huawei devices must confirm first; the left button does nothing, so
							// cancelling drops the purchase.
							if (AppUtils.isHuaweiDevice()) {
								showDoubleButtonDialog(
										getString(R.string.dialog_confirm_purchase_fawei_message),
										getString(R.string.dialog_patial_credit_message),
										getString(R.string.cancel),
										getString(R.string.purchase),
										new ConfirmDialogFragment(
												new ConfirmDialogFragment.ButtonListener() {
													@Override
													public void onClickRightButton() {
														purchaseKisekae(
																kisekaeId,
																price, name);
													}

													@Override
													public void onClickLeftButton() {

													}
												}));
							} else {
								purchaseKisekae(kisekaeId, price, name);
							}
						}

						@Override
						public void onItemClick(long kisekaeId) {
							nextFragment(KisekaeDetailFragment.newInstance(
									"kisekae", kisekaeId,
									UserPrefs.getUserId(), true));
						}
					});

			listView.setAdapter(adapter);

			adapter.notifyDataSetChanged();

			// JSON from the arguments takes precedence over a network request.
			if (!TextUtils.isEmpty(json))
				loadUnpurchases(json);
			else
				new UnpurchaseLoader(getActivity(), this, true,
						"Hs/Unpurchase", hsId).excute(); // 未購入一覧

		}

		return root;
	}

	@Override
	public void onClickItem(String type, long id, String cpId, int mode) {
		// Opens the detail page that matches the type string; any other type is ignored.
		if (type.equals("icon")) {
			nextFragment(IconDetailFragment.openItemPage(id));
		} else if (type.equals("wp")) {
			nextFragment(WallpaperDetailFragment.openItemPage(id));
		} else if (type.equals("hs")) {
			nextFragment(HsDetailFragment.openItemPage(id));
		}
	}

	/**
	 * This and the other BaseSelectAdapter callbacks below, apart from onClickItem, are left empty
	 * here.
	 */
	@Override
	public void onChangeArray(Boolean isSingle, String iconType, long size) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onReloadBtnClick(String type) {
		// A reload always refetches from the network, even when JSON was passed in the arguments.
		new UnpurchaseLoader(getActivity(), this, true, "Hs/Unpurchase",
				hsId).excute(); // 未購入一覧
	}

	@Override
	public void postSuccessExecute(final String json, String type) {
		// Results that arrive after the fragment is detached are dropped.
		if (isAdded()) {
			Logger.logError(json);
			if (type.equals("Hs/Unpurchase")) {
				this.json = json;
				loadUnpurchases(this.json);
			} else if (type.contains("Store/Purchase")) {
				Logger.logError("------purchase result:" + json);

				long kisekaeId = 0;
				int amount = 0;

				String shareText = "";
				String shareImageUrl = "";
				String kisekaeTitle = "";
				// If a key is missing, fields read before it keep their values and the rest stay 0
				// or empty, and the complete screen still opens.
				try {
					JSONObject result = new JSONObject(json)
							.getJSONObject("result");
					kisekaeId = result.getLong("kisekae_id");
					amount = result.getInt("amount");
					shareText = result.getString("share_message");
					shareImageUrl = result.getString("share_image");
					kisekaeTitle = result.getString("title");

					Logger.logError("------purchased id:" + kisekaeId);
					Logger.logError("------purchased point:" + amount);
					Logger.logError("------purchased shareText:" + shareText);
					Logger.logError("------purchased shareImageUrl:"
							+ shareImageUrl);
					Logger.logError("------purchased kisekaeTitle:"
							+ kisekaeTitle);
				} catch (JSONException e) {
					Logger.logWarning(e);
				}

				nextFragment(KisekaePurchaseCompleteFragment.newInstance(
						kisekaeId, amount, shareText, shareImageUrl,
						kisekaeTitle));
			}
		}
	}

	/**
	 * Refills the same list instance the adapter holds, so notifyDataSetChanged is enough to
	 * redraw. A null list in the response keeps the current rows. The method must run after
	 * onCreateView has created unpurchases and adapter.
	 */
	private void loadUnpurchases(String json) {
		Gson gson = new Gson();
		UnpurchaseList list = gson.fromJson(JsonUtil.getResult(json),
				UnpurchaseList.class);

		if (list.list != null) {
			unpurchases.clear();
			unpurchases.addAll(list.list);

			for (int i = 0; i < unpurchases.size(); i++) {
				Logger.logError("[" + i + "]なまえ:" + unpurchases.get(i).kisekae.name);
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does not buy anything itself: it fetches the current balance first. With a price of 300, a
	 * balance of 500 leads to the confirm dialog and a balance of 200 to the shortage dialog; an
	 * equal balance counts as enough.
	 */
	private void purchaseKisekae(final long kisekaeId, final int price,
			final String name) {
		new NewInfoTask(getActivity(), new ApiTask.ApiCallback() {

			@Override
			public void postSuccessExecute(String json, String type) {
				if (isAdded()) {
					point = StoreBaseFragment.parsePointAmount(json);
					Logger.logError("現在ポイント：" + point + "   価格：" + price);
					if (point >= price) {
						showPurchaseConfirmDialog(kisekaeId, name, point);
					} else
						showPointShortageDialog(point);
				}
			}

			@Override
			public void postFailedExcute(String json, String type, int errorCode) {
				if (!isAdded()) {
					return;
				}
			}
		}, true, "Point/Amount").excute();
	}

	@Override
	public void onSelectOver() {

	}

	@Override
	public void onShowLastItem() {

	}

	@Override
	public void onSelect(int eventType) {

	}
}
