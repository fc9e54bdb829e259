/*
 * Shows the store items tied to one user id in a pull-to-refresh list, and starts their detail or
 * purchase flows. Each onResume, and each reload, sends an ItemInfoTask request for
 * "Store/ContentPartner". The answer comes back through postSuccessExecute. It is parsed into a
 * CPKisekaeList, and its items go into kisekaeList, which is the list behind the
 * KisekaeListAdapter. pageNumber decides whether an answer replaces the rows or is appended to
 * them. Tapping a cart view first checks the user's points through NewInfoTask, then shows the
 * confirm or shortage dialog inherited from StoreBaseFragment.
 */
package jp.obtenor.app.cocoppa.store;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.CPKisekaeList;
import jp.obtenor.app.cocoppa.network.gsonmodel.Kisekae;
import jp.obtenor.app.cocoppa.store.info.tasks.NewInfoTask;
import jp.obtenor.app.cocoppa.store.task.ItemInfoTask;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.customviews.ScaleImageView;

public class ContentPartnerFragment extends StoreBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, BaseNavigationFragment.ReloadListener, ApiCallback {

	/**
	 * Root view returned from onCreateView; the list is looked up inside it.
	 */
	private View contentView;
	private PullToRefreshListView listView;
	private KisekaeListAdapter adapter;
	private List<Kisekae> kisekaeList;
	private TextView emptyText;
	/**
	 * Read from the arguments in onCreate and sent with every list request; stays 0 when no
	 * arguments were set.
	 */
	private long userId;
	private ScaleImageView coverImage;
	/**
	 * 1 means the next answer replaces the list; each parsed answer then adds one to it.
	 */
	private int pageNumber;
	private View footerButton;
	private boolean showToTopButton = false;
	/**
	 * Point amount from the last "Point/Amount" answer, compared against the item price.
	 */
	private int userPoints;

	/**
	 * The two argument keys written here must match the keys read back in onCreate.
	 */
	public static ContentPartnerFragment newInstance(long userId, boolean showToTopButton) {
		Bundle args = new Bundle();
		args.putLong("key_user_id", userId);
		args.putBoolean("key_totop_btn_flg", showToTopButton);

		ContentPartnerFragment fragment = new ContentPartnerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Without arguments, userId stays 0 and showToTopButton stays false.
		if (args != null) {
			userId = args.getLong("key_user_id");
			showToTopButton = args.getBoolean("key_totop_btn_flg");
		}
		// Recorded once per fragment creation, not on every resume.
		AppPrefs.trackPageView("pv_store_cp");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String title = getString(R.string.search_resource);
		setUpActionBar(title, true);
		contentView = inflater.inflate(R.layout.fragment_content_partner, container, false);
		// Inflated with no parent so it can be added as a list header below.
		LinearLayout partnerHeaderView = (LinearLayout) inflater.inflate(R.layout.fragment_content_partner_header, null);

		View view = inflater.inflate(R.layout.fragment_topbutton, null);
		// The button is added to the list as its first header; onClick compares against this
		// reference.
		footerButton = (Button) view.findViewById(R.id.btn_to_top);
		footerButton.setOnClickListener(this);

		LinearLayout fooderView = (LinearLayout) inflater.inflate(R.layout.list_footer_store, null);

		emptyText = (TextView) partnerHeaderView.findViewById(R.id.empty_text);

		listView = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list);
		listView.setOnItemClickListener(this);
		listView.setPullToRefreshEnabled(false);

		coverImage = (ScaleImageView) partnerHeaderView.findViewById(R.id.cover_image);

		// Header order matters: the button view comes first, then the cover and empty-text header,
		// and the list footer follows the rows.
		listView.getRefreshableView().addHeaderView(view);
		listView.getRefreshableView().addHeaderView(partnerHeaderView);
		listView.getRefreshableView().addFooterView(fooderView);
		// Setting the action bar again here means this list title replaces the one set at the top
		// of the method.
		title = getString(R.string.menu_title_content_partner_list);
		setUpActionBar(title, true);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh list and adapter on every resume, with the page back at 1, so returning to the
		// screen reloads from the start.
		kisekaeList = new ArrayList<Kisekae>();

		// ArrayAdapter works on the list it is given, so adding to kisekaeList and calling
		// notifyDataSetChanged is enough to show new rows.
		adapter = new KisekaeListAdapter(getActivity(), kisekaeList, "new");
		listView.setAdapter(adapter);
		pageNumber = 1;
		ItemInfoTask task = new ItemInfoTask(getActivity(), this, "Store/ContentPartner", true, userId);
		task.excute();
	}

	@Override
	public void onClick(View v) {
		if (v == footerButton) {
			nextFragment(new StoreTopFragment());
		}
	}

	@Override
	public void postSuccessExecute(String response, String url) {
		// An answer may arrive after the fragment is detached, when getActivity and the views can
		// no longer be used.
		if (!isAdded()) {
			return;
		}
		// Only answers whose url contains this path are handled; any other url is ignored.
		if (url.contains("Store/ContentPartner")) {
			Gson gson = new Gson();

			// An empty result is only logged and leaves the current rows as they are.
			if (TextUtils.isEmpty(JsonUtil.getResult(response))) {
				Logger.logError("return");
			} else {
				try {
					if (showToTopButton) {
						footerButton.setVisibility(View.GONE);
					} else {
						footerButton.setVisibility(View.GONE);
					}
					CPKisekaeList result = gson.fromJson(JsonUtil.getResult(response), CPKisekaeList.class);

					// A null parse shows the empty text only on the first page, and its text is
					// left unchanged.
					if (result == null) {
						Logger.logError("kisekaeList == null");
						if (pageNumber == 1) {
							emptyText.setVisibility(View.VISIBLE);
						}
					} else {
						// The complete message is shown only when the first page is empty; any
						// page with rows hides the empty text.
						if (result.list.size() == 0 && pageNumber == 1) {
							emptyText.setVisibility(View.VISIBLE);
							emptyText.setText(R.string.complete_message);
						} else {
							emptyText.setVisibility(View.GONE);
						}
						// For example, with pageNumber 1 and 20 items, the list is cleared, 20
						// rows are added, and pageNumber becomes 2, so the next answer would
						// append.
						if (pageNumber == 1) {
							kisekaeList.clear();
							adapter.clear();
						}
						kisekaeList.addAll(result.list);
						adapter.notifyDataSetChanged();
						pageNumber++;

						// With no cover URL the cover is hidden; otherwise its touch listener is
						// removed and the image loads over a progress drawable.
						if (TextUtils.isEmpty(result.cp.coverImage)) {
							coverImage.setVisibility(View.GONE);
						} else {
							coverImage.setOnTouchListener(null);
							BitmapUtil.loadImage(getActivity(), R.drawable.bg_progress_04, result.cp.coverImage, coverImage);
						}
						// Scrolls to list position 2, a count that includes the header views added
						// in onCreateView.
						listView.getRefreshableView().setSelection(2);
					}
				} catch (JsonSyntaxException e) {
					Logger.logWarning(e);
				} catch (Exception e) {
					Logger.logWarning(e);
				}
			}

		}
	}

	@Override
	public void onReloadBtnClick(String url) {
		// Resetting the page first makes the answer replace the rows instead of appending to them.
		pageNumber = 1;
		ItemInfoTask task = new ItemInfoTask(getActivity(), this, "Store/ContentPartner", true, userId);
		task.excute();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Logger.logError("onItemClick position:" + position);
		try {
			// Looked up before the switch; a bad position throws and is caught and logged at the
			// end.
			final Kisekae kisekae = adapter.getItem(position);

			// The id of the tapped child picks the action: the body, name, title or thumbnail
			// opens the detail screen, the cart layout starts a purchase, and any other id does
			// nothing.
			switch (view.getId()) {
			case R.id.text_cp_name:
			case R.id.text_title:
			case R.id.image_thumbnail:
			case R.id.layout_main:
				nextFragment(KisekaeDetailFragment.newInstance("kisekae", kisekae.id, UserPrefs.getUserId()));
				break;

			case R.id.layout_cart:
				// Purchase continues only when isLogined returns true for the OTHER reason.
				if (isLogined(UrgeSigninDialogFragment.Reason.OTHER)) {
					// On devices where AppUtils.isHuaweiDevice is true, a guide dialog comes
					// first; only its right button goes on, and the left button does nothing.
					if (AppUtils.isHuaweiDevice()) {
						showDoubleButtonDialog(getString(R.string.label_purschase), getString(R.string.purchase_guide_message_huawei), getString(R.string.btn_no),
								getString(R.string.btn_download_kisekae), new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
									@Override
									public void onClickRightButton() {
										handleKisekaeSelection(kisekae);
									}
									@Override
									public void onClickLeftButton() {
									}
								}));
					} else {

						handleKisekaeSelection(kisekae);
					}
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			Logger.logWarning(e);
		}
	}

	private void handleKisekaeSelection(final Kisekae kisekae) {
		// An item marked 1 is already bought and goes straight to the download detail; any other
		// value triggers a point check first.
		if (kisekae.isPurchase == 1) {
			// 購入済み
			loadKisekaeDetail(kisekae.id);

		} else {
			// 未購入
			// ユーザの所有ポイントを確認
			NewInfoTask task = new NewInfoTask(getActivity(), new ApiCallback() {
				@Override
				public void postSuccessExecute(String response, String tag) {
					if (isAdded()) {
						// parsePointAmount returns 0 for a malformed answer, which leads to the
						// shortage dialog for any price above 0.
						userPoints = parsePointAmount(response);
						Logger.logError("現在ポイント：" + userPoints + "   価格：" + kisekae.price);
						// The points only need to reach the price: with 100 points, a price of 100
						// opens the confirm dialog, and a price of 101 opens the shortage dialog.
						if (userPoints >= kisekae.price) {
							showPurchaseConfirmDialog(kisekae.id, kisekae.title, userPoints);
						} else {
							showPointShortageDialog(userPoints);
						}
					}
				}

				@Override
				public void postFailedExcute(String errorString, String tag, int errorStatus) {
					if (!isAdded()) {

					}
				}
			} , true, "Point/Amount");
			task.excute();
		}
	}
}
