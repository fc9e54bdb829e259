/*
 * Shows the point balance and a paged list that switches between a use-history tab and a
 * purchase-history tab. Both tabs share one ListView, one header holding the tab buttons, the
 * footers, and the paging fields page and totalCount. isPurchase picks the adapter in use and the
 * endpoint that loadMore requests. postSuccessExecute parses each response by its server action
 * and replaces the list on page 1 or appends to it on later pages. It removes the progress footer
 * once every item is loaded and then advances page. The adapters' last-row callback starts the
 * next request.
 */
package jp.obtenor.app.cocoppa.store.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.PurchaseHistory;
import jp.obtenor.app.cocoppa.network.gsonmodel.PurchaseHistoryList;
import jp.obtenor.app.cocoppa.network.gsonmodel.UseHistory;
import jp.obtenor.app.cocoppa.network.gsonmodel.UseHistoryList;
import jp.obtenor.app.cocoppa.store.StoreBaseFragment;
import jp.obtenor.app.cocoppa.store.info.PurchaseHistoryAdapter.OnLoadMoreListener;
import jp.obtenor.app.cocoppa.store.info.tasks.DetailInfoTask;
import jp.obtenor.app.cocoppa.store.info.tasks.PagedInfoTask;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.ViewHelpers;

/**
 * Purchase history and use history display screen.
 */
public class PurchaseHistoryFragment extends StoreBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback, OnLoadMoreListener {

	private View rootView;
	private ListView listView;
	private View headerView;
	private View footerView;
	private TextView pointsView;
	private ArrayList<PurchaseHistoryList> purchaseHistory;
	private ArrayList<UseHistoryList> useHistory;
	private PurchaseHistoryAdapter purchaseAdapter;
	private UseHistoryAdapter useAdapter;
	private RadioButton purchaseTab;
	private RadioButton useTab;
	/**
	 * false means the use-history tab is active, true the purchase tab.
	 */
	private boolean isPurchase = false;
	/**
	 * Keeps the last balance from the server so that a rebuilt view can show it without a new
	 * request.
	 */
	private String pointAmount;
	private int pageSize = 20;
	/**
	 * 1-based number of the next page to request. It is incremented after each successful
	 * response.
	 */
	private int page;
	/**
	 * Total item count that the server reports for the active tab.
	 */
	private int totalCount = 0;

	public PurchaseHistoryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setUpActionBar(getString(R.string.purchase_history_fragment), true);
		rootView = inflater.inflate(R.layout.purchase_history_fragment_root_view, container, false);
		listView = (ListView) rootView.findViewById(R.id.listview);

		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		headerView = inflater.inflate(R.layout.purchase_history_fragment_header_view, null);
		LinearLayout bottomView = (LinearLayout) inflater.inflate(R.layout.kisekae_list_fragment_footer, null);
		listView.setOnItemClickListener(this);

		useTab = (RadioButton) headerView.findViewById(R.id.use_tab);
		purchaseTab = (RadioButton) headerView.findViewById(R.id.purchase_tab);
		useTab.setOnClickListener(this);
		purchaseTab.setOnClickListener(this);

		footerView = inflater.inflate(R.layout.item_select_folder_fragment_footer_progress, null);

		// Both adapters are null only the first time the view is created. Later calls rebuild the
		// views but keep the lists, the paging fields and the tab.
		if (purchaseAdapter == null && useAdapter == null) {
			page = 1;
			totalCount = 0;

			pointsView = (TextView) rootView.findViewById(R.id.points_view);
			purchaseHistory = new ArrayList<PurchaseHistoryList>();
			useHistory = new ArrayList<UseHistoryList>();
			// ListView on older platform versions requires headers and footers to be added before
			// setAdapter.
			listView.addHeaderView(headerView);
			listView.addFooterView(bottomView);
			listView.addFooterView(footerView);

			purchaseAdapter = new PurchaseHistoryAdapter(getActivity(), purchaseHistory, this);
			useAdapter = new UseHistoryAdapter(getActivity(), useHistory, this);
			listView.setAdapter(purchaseAdapter);

			useTab.setChecked(true);
			// The first request is for use history, which matches the checked use tab and
			// isPurchase being false. On page 1, postSuccessExecute replaces the adapter with a
			// new use adapter.
			DetailInfoTask task = new DetailInfoTask(getActivity(), this, true, "Point/UseHistory", page, pageSize);
			task.excute();

		} else {
			Logger.logError("point:" + pointAmount);
			pointsView = (TextView) rootView.findViewById(R.id.points_view);
			pointsView.setText(pointAmount);
			Logger.logError("----mPurChaseAdapter != null && mUseHistoryAdapter != null");
			listView.addHeaderView(headerView);
			listView.addFooterView(bottomView);
			listView.addFooterView(footerView);

			Logger.logError("---mIsPurchase:" + isPurchase);
			// Restores the tab that was active before the view was rebuilt.
			if (!isPurchase) {
				useTab.setChecked(true);
				useAdapter.notifyDataSetChanged();
				listView.setAdapter(useAdapter);

			} else {
				purchaseTab.setChecked(true);
				purchaseAdapter.notifyDataSetChanged();
				listView.setAdapter(purchaseAdapter);
			}
		}
		return rootView;
	}

	@Override
	public void postSuccessExecute(String response, String serverAction) {
		Logger.logError(response);
		// The response can arrive after the fragment is detached. Reading resources or touching
		// views at that point would fail, so it returns early.
		if (!isAdded()) {
			return;
		}
		if (serverAction.equals("Point/PurchaseHistory")) {
			PurchaseHistory data = new Gson().fromJson(JsonUtil.getResult(response), PurchaseHistory.class);
			totalCount = data.count;
			if (!TextUtils.isEmpty(data.amount)) {
				pointsView.setText(data.amount);
			} else {
				pointsView.setText("0");
			}
			pointAmount = data.amount;

			// An empty first page shows a message in the header instead.
			if (page == 1 && data.history.size() == 0) {
				ViewHelpers.setOptionalText(headerView, getString(R.string.item_select_folder_fragment_4));
			}

			if (page == 1) {
				// Page 1 makes a new adapter around the new list. Later pages append to that same
				// list and call notifyDataSetChanged, which also re-arms the adapter's load-more
				// trigger.
				purchaseHistory = data.history;
				purchaseAdapter = new PurchaseHistoryAdapter(getActivity(), purchaseHistory, this);
				listView.setAdapter(purchaseAdapter);
			} else if (page > 1) {
				purchaseHistory.addAll(data.history);
				purchaseAdapter.notifyDataSetChanged();
			}
			// Example: with totalCount 45 and pageSize 20, after page 2 the check 45 <= 40 is
			// false and the footer stays. After page 3 the check 45 <= 60 is true and the footer
			// is removed.
			if (totalCount <= page * pageSize) {
				try {
					listView.removeFooterView(footerView);
				} catch (Exception e) {
					// Ignore;
				}
			}

			// After this step, page is the next page to fetch, which loadMore relies on.
			page++;
		} else if (serverAction.equals("Point/UseHistory")) {
			UseHistory data1 = new Gson().fromJson(JsonUtil.getResult(response), UseHistory.class);
			totalCount = data1.count;
			if (!TextUtils.isEmpty(data1.amount)) {
				pointsView.setText(data1.amount);
			} else {
				pointsView.setText("0");
			}
			pointAmount = data1.amount;

			if (page == 1) {
				useHistory = data1.list;
				useAdapter = new UseHistoryAdapter(getActivity(), useHistory, this);
				listView.setAdapter(useAdapter);
			} else if (page > 1) {
				useHistory.addAll(data1.list);
				useAdapter.notifyDataSetChanged();
			}

			if (page == 1 && data1.list.size() == 0) {
				ViewHelpers.setOptionalText(headerView, getString(R.string.item_select_folder_fragment_4));
			}

			if (totalCount <= page * pageSize) {
				try {
					listView.removeFooterView(footerView);
				} catch (Exception e) {
					// Ignore.
				}
			}
			page++;
		}

	}

	@Override
	public void postFailedExcute(String message, String serverAction, int errorCode) {
		Logger.logWarning(message);
		if (!isAdded()) {
			return;
		}
	}

	@Override
	public void onReloadBtnClick(String action) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.logError("mIsPurchase:" + isPurchase);
		if (!isPurchase) {
			try {
				// Subtracts 1 because the header view takes list position 0. Failures such as a
				// tap on a footer position are caught and logged. Taps are acted on only in the
				// use-history tab.
				UseHistoryList selectedLog = useAdapter.getItem(position - 1);
				nextFragment(ItemDetailFragment.newInstance(selectedLog.kisekaeId, selectedLog.cpName, selectedLog.title, selectedLog.date, 2,
						selectedLog.terminal, selectedLog.image));
			} catch (Exception e) {
				Logger.logWarning(e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Acts only on a switch to the other tab. It resets paging, clears the list of the tab
		// being left, adds the progress footer back, swaps the adapter, clears the header message,
		// and requests page 1 of the new tab.
		if (v == purchaseTab && !isPurchase) {
			totalCount = 0;
			page = 1;
			isPurchase = true;
			useHistory.clear();
			useAdapter.notifyDataSetChanged();
			listView.addFooterView(footerView);
			listView.setAdapter(purchaseAdapter);
			ViewHelpers.setOptionalText(headerView, null);
			PagedInfoTask task = new PagedInfoTask(getActivity(), this, true, "Point/PurchaseHistory", page, pageSize);
			task.excute();
		} else if (v == useTab && isPurchase) {
			totalCount = 0;
			page = 1;
			isPurchase = false;
			purchaseHistory.clear();
			purchaseAdapter.notifyDataSetChanged();
			listView.addFooterView(footerView);
			listView.setAdapter(useAdapter);
			ViewHelpers.setOptionalText(headerView, null);
			DetailInfoTask task = new DetailInfoTask(getActivity(), this, true, "Point/UseHistory", page, pageSize);
			task.excute();

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
	}

	@Override
	public void loadMore() {

		// (page - 1) * pageSize is the number of items requested so far. For example, when page is
		// 3, 40 items have been requested, and a totalCount of 45 makes it fetch page 3.
		if (totalCount > (page - 1) * pageSize) {
			if (isPurchase) {
				PagedInfoTask task = new PagedInfoTask(getActivity(), this, false, "Point/PurchaseHistory", page,
						pageSize);
				task.excute();
			} else {
				DetailInfoTask task1 = new DetailInfoTask(getActivity(), this, false, "Point/UseHistory", page, pageSize);
				task1.excute();
			}
		} else {
			// Nothing is left to load, so the progress footer is removed if the list still has
			// one.
			if (listView.getFooterViewsCount() > 0) {
				try {
					listView.removeFooterView(footerView);
				} catch (Exception e) {
					// Ignore.
				}
			}
		}
	}
}
