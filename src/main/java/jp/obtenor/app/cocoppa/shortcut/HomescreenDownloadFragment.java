/*
 * Lets the user map each icon of one home-screen set to an app, then downloads those icons as
 * shortcuts along with the set's wallpaper. The set's detail comes from the fragment arguments, or
 * else from an Hs/Detail request. buildIconList turns it into iconItems for ShortcutListAdapter,
 * and loadWallpaper offers the wallpaper options. On apply, startPaidDownload loads paid icon
 * images directly and hands free icons to queueDownload, whose stack advances one icon per
 * ShortcutAdded event from the EventBus. Failed images are retried through the shared retryCount,
 * and finishDownloads reports to the server and closes the activity with a result.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MultiButtonListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.CoachTipPrefs;
import jp.obtenor.app.cocoppa.analytics.MyListDb;
import jp.obtenor.app.cocoppa.broadcast.PinnedShortcutReciever;
import jp.obtenor.app.cocoppa.extra.mylist.MyListItem;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.HsDetail;
import jp.obtenor.app.cocoppa.network.gsonmodel.PurchasedIconList;
import jp.obtenor.app.cocoppa.network.request.HsDownloadTask;
import jp.obtenor.app.cocoppa.network.request.WallpaperDownloadTask;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.network.request.PathTask;
import jp.obtenor.app.cocoppa.network.request.StringParamRequest;
import jp.obtenor.app.cocoppa.network.request.IconDownloadTask;
import jp.obtenor.app.cocoppa.page.homescreen.PageLoadTask;
import jp.obtenor.app.cocoppa.page.wallpaper.CropWallpaperActivity;
import jp.obtenor.app.cocoppa.post.MessageDialog;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.CoachDialog;
import jp.obtenor.app.cocoppa.widget.DownloadedConfirmDialogFragment;
import jp.obtenor.app.cocoppa.widget.DownloadedConfirmForCCPHDialogFragment;
import jp.obtenor.app.cocoppa.widget.LoadingDialog;
import jp.obtenor.app.customviews.ScaleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the ApiCallback only for the Hs/Detail request; every other request in this
 * class uses an anonymous callback.
 */
public class HomescreenDownloadFragment extends BaseNavigationFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener, ApiTask.ApiCallback {

	private MultiButtonListView listView;
	/**
	 * One entry per non-deleted icon of the set, in server order. buildIconList rebuilds the whole
	 * list, while onActivityResult and the fill button edit rows in place and then call
	 * notifyDataSetChanged.
	 */
	List<ShortcutItem> iconItems;
	private ShortcutListAdapter adapter;
	private View rootView;
	private Button applyButton;
	private Button fillButton;
	private LinearLayout headerView;
	/**
	 * The row clicked in onItemClick. onActivityResult for request 11 writes the chosen app into
	 * iconItems at this index.
	 */
	private int selectedPosition;
	private HsDetail hsDetail;

	/**
	 * Counts usedIcons entries with id <= 0 that buildIconList skipped; the count is only logged.
	 */
	private int deletedCount = 0;
	/**
	 * Counts every image callback of the current paid batch, failed or not, so the batch is
	 * finished once it reaches paidIconList.size().
	 */
	private int downloadedCount = 0;
	/**
	 * startPaidDownload and queueDownload replace this with a new list, so failures from one round
	 * do not carry into the next.
	 */
	private List<ShortcutItem> pendingIcons; // 取りこぼし分（次回ループでリトライ）
	private long hsId;
	private MessageDialog progressDialog;

	/**
	 * Retry rounds used so far, shared by the paid and free paths. Each path retries only while
	 * this is below 3. It is reset to 0 only when the user confirms the partial-selection dialog.
	 */
	private int retryCount = 0;
	/**
	 * Set after a wallpaper is applied (request 22) or saved to the gallery. finishDownloads then
	 * reports icons and wallpaper in one HsDownloadTask instead of one request per icon.
	 */
	private boolean wallpaperDownloaded = false;
	/**
	 * Free icons waiting to load. processNextIcon pops one per call, so the icon added last is
	 * loaded first.
	 */
	private Stack<ShortcutItem> pendingStack = new Stack<>();
	/**
	 * Shown from onCreateView until the icon list is ready. When some icon needs an app search,
	 * the AppListLoader callback dismisses it instead of buildIconList.
	 */
	private LoadingDialog loadingDialog;
	private LinearLayout myListLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppPrefs.trackEvent("hs_download", "enter");
		if (getArguments() != null) {
			hsId = getArguments().getLong("key_hs_id");
			hsDetail = (HsDetail) getArguments().getSerializable("key_hs_data");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setUpActionBar(getString(R.string.title_homescreen_download), true);

		rootView = inflater.inflate(R.layout.fg_homescreen_apply, container, false);
		headerView = (LinearLayout) inflater.inflate(R.layout.view_header_download, null);
		listView = (MultiButtonListView) rootView.findViewById(R.id.list);
		listView.setOnItemClickListener(this);

		listView.addHeaderView(headerView);

		// An empty LinearLayout of actionbar_height_mini height is added as a footer, leaving
		// blank space below the last row.
		LinearLayout v = new LinearLayout(getActivity());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.actionbar_height_mini));
		v.setLayoutParams(lp);

		listView.addFooterView(v);

		applyButton = (Button) rootView.findViewById(R.id.btn_homescreen_apply);
		applyButton.setOnClickListener(this);

		myListLayout = (LinearLayout)headerView.findViewById(R.id.mylist);
		myListLayout.setOnClickListener(this);

		fillButton = (Button)headerView.findViewById(R.id.btn_fill_mylist);
		fillButton.setOnClickListener(this);

		Logger.logError("MyListData.getRecordCount():" + MyListDb.countItems());
		// The my-list row and its fill button show only when MyListDb holds at least one item;
		// request 33 in onActivityResult repeats this check.
		myListLayout.setVisibility(MyListDb.countItems() > 0 ? View.VISIBLE : View.GONE);


		// If creating or showing the dialog throws, the error is ignored and loading goes on. The
		// dismiss calls elsewhere check loadingDialog for null.
		try {
			loadingDialog = new LoadingDialog(getActivity());
			loadingDialog.show();
		} catch (Exception ignored){}

		// Without detail data, postSuccessExecute builds the list and the wallpaper options once
		// the Hs/Detail response arrives; with it, both happen now.
		if(hsDetail == null) {
			new PageLoadTask(getActivity(), this, "Hs/Detail", hsId, 1, 0, false).execute();
		} else {
			buildIconList();
			loadWallpaper();
		}

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered only while started, so ShortcutAdded events sent while the fragment is
		// stopped are not delivered here and do not advance the icon queue.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logError("SetIconFragment onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// key_set_radius becomes the state, where 1 later makes the bitmap round through
			// BitmapUtil.roundIcon. key_set_grossed becomes the flag passed to createShortCutIcon.
			// setChecked(true) makes the row count as selected once its title is non-empty.
			if( requestCode == 11 && resultCode == getActivity().RESULT_OK ){
				iconItems.get(selectedPosition).setPackageName(data.getStringExtra("key_set_address"));
				iconItems.get(selectedPosition).setDescription(data.getStringExtra("key_set_class_name"));
				iconItems.get(selectedPosition).setTitle(data.getStringExtra("key_set_name"));
				iconItems.get(selectedPosition).setSubtitle(data.getStringExtra("key_set_package_name"));
				iconItems.get(selectedPosition).setType(data.getIntExtra("key_set_type", 0));
				iconItems.get(selectedPosition).setState(data.getIntExtra("key_set_radius", 1));
				iconItems.get(selectedPosition).setFlag(data.getIntExtra("key_set_grossed", 0));
				iconItems.get(selectedPosition).setIcon((Bitmap)data.getParcelableExtra("key_set_app_icon_bmp"));
				iconItems.get(selectedPosition).setChecked(true);

				adapter.notifyDataSetChanged();

			} else if( resultCode == getActivity().RESULT_OK && requestCode == 22 ){
				//壁紙適用完了
				new WallpaperDownloadTask(getActivity(), hsDetail.usedWp.id, new ApiTask.ApiCallback() {
					@Override
					public void postSuccessExecute(String result, String requestName) {
					}

					@Override
					public void postFailedExcute(String result, String requestName, int errorCode) {
					}
				}).excute();

				// Marks the wallpaper as applied so finishDownloads sends the combined
				// HsDownloadTask. The WallpaperDownloadTask above ignores its own result.
				wallpaperDownloaded = true;
			} else if (requestCode == 33){
				Logger.logError("MyListData.getRecordCount():" + MyListDb.countItems());
				myListLayout.setVisibility(MyListDb.countItems() > 0 ? View.VISIBLE : View.GONE);

				// hsDetail is normally set by this point, so this usually rebuilds iconItems from
				// it. That replaces every row, including apps the user already picked.
				if(hsDetail == null) {
					new PageLoadTask(getActivity(), this, "Hs/Detail", hsId, 1, 0, true).excute();
				} else {
					buildIconList();
				}
			}
			allSelected(iconItems);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void postSuccessExecute(String result, String requestName) {
		Logger.logError(result);

		// If the fragment was detached while the request ran, only the loading dialog is
		// dismissed, because building the list needs the activity and views.
		if(!isAdded()){
			if(loadingDialog != null && loadingDialog.isShowing()) {
				try {
					loadingDialog.dismiss();
				} catch (Exception ignored) {
				}
			}
			return;
		}

		if(TextUtils.equals(result, "[]")) {
			if(loadingDialog != null) {
				try {
					loadingDialog.dismiss();
				} catch (Exception ignored) {
				}
			}
			return;
		}

		if(result != null && requestName != null) {
			if (TextUtils.equals(requestName, "Hs/Detail")) {
					// The loading dialog is not dismissed here. buildIconList dismisses it, or
					// leaves that to the AppListLoader callback when an app search runs.
					hsDetail = new Gson().fromJson(JsonUtil.getResult(result), HsDetail.class);
					buildIconList();
					loadWallpaper();
			}
		} else {

			if(loadingDialog != null) {
				try {
					loadingDialog.dismiss();
				} catch (Exception ignored) {
				}
			}
		}
	}


	@Override
	public void postFailedExcute(String result, String requestName, int errorCode) {

		if(isAdded()) {
			if(loadingDialog != null) {
				try {
					loadingDialog.dismiss();
				} catch (Exception ignored) {
				}
			}
		} else {
			return;
		}

		super.postFailedExcute(result, requestName, errorCode);
	}

	@Override
	public void onClick(View v) {
		if ( v == applyButton) {
			if(countSelected(iconItems) == 0) {
				showSingleButtonDialog(getString(R.string.app_name),
						getString(R.string.alert_message_select_apps),
						getString(R.string.confirm),
						new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
							@Override
							public void onClickButton() {
							}
						}));
			} else 	if(!allAppsInstalled(iconItems)) {
				showSingleButtonDialog(getString(R.string.app_name),
						getString(R.string.message_uninstalled),
						getString(R.string.confirm),
						new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
							@Override
							public void onClickButton() {
							}
						}));
			} else if (!allSelected(iconItems)) {
				showDoubleButtonDialog(getString(R.string.app_name),
						getString(R.string.alert_message) + "\n" + getString(R.string.alert_message_unselected),
						getString(R.string.yes),
						getString(R.string.no),
						new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
							@Override
							public void onClickRightButton() {
								// Uses the same rule as countSelected: a row counts only with a
								// non-empty title and a checked box, so rows without an app are
								// left out.
								List<ShortcutItem> selectedIcons = new ArrayList<>();
								for (int i = 0; i < iconItems.size(); i++) {
									if (!TextUtils.isEmpty(iconItems.get(i).getTitle()) && iconItems.get(i).isChecked()) {
										selectedIcons.add(iconItems.get(i));
									}
								}


								if (selectedIcons.size() > 0) {
									// The retry budget starts fresh for this download.
									retryCount = 0;
									startPaidDownload(selectedIcons);
								}
							}

							@Override
							public void onClickLeftButton() {
							}
						}));
			} else {
				startPaidDownload(iconItems);
			}
		}
		else if( v == fillButton) {
				// Items are assigned in My List order to rows that are not hidden, so forced app
				// or web rows are skipped. With rows [visible, hidden, visible, visible] and two
				// items, row 0 gets item 0, row 2 gets item 1 and row 3 stays unchanged.
				List<MyListItem> myItems = MyListDb.loadItems();
				int myListTotal = myItems.size();
				// With an empty My List nothing is copied and the adapter is not refreshed.
				if (myListTotal == 0) return;
				int mapIndex = 0;
				for (int i = 0; i < iconItems.size(); i++) {
					if (!iconItems.get(i).hidden) {
						if (mapIndex < myListTotal) {
							MyListItem item = myItems.get(mapIndex);
							iconItems.get(i).setPackageName(item.getAddress());
							iconItems.get(i).setDescription(item.getClassName());
							iconItems.get(i).setTitle(item.getName());
							iconItems.get(i).setSubtitle(item.getPackageName());
							iconItems.get(i).setType(item.getShortcutType());

							iconItems.get(i).setIcon(AppUtils.getAppIcon(getActivity(), item.getPackageName()));

							mapIndex++;
						} else {
							break;
						}
					}
				}

				adapter.notifyDataSetChanged();
			}
	}

	/**
	 * Tries a normal show first. If that throws, for example once the activity state is saved, the
	 * dialog is added in a transaction committed with commitAllowingStateLoss. Both attempts
	 * require the fragment to be attached.
	 */
	public void showDialog(String timestamp, ShortcutOptionsDialog customDialog){
		try {
			if(isAdded()) {
				customDialog.show(getActivity().getSupportFragmentManager(), "dialog");
			}
		} catch (Exception e1) {
			Logger.logWarning(e1);
			try {
				if(isAdded()) {
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.add(customDialog, null);
					ft.commitAllowingStateLoss();
				}
			} catch (Exception e2) {
				Logger.logWarning(e2);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.logError("----onItemClick(" + parent + ", " + view + ", " + position + ", " + id + ")");
		try {
			if (position >= 0) {

				switch (view.getId()) {
					case R.id.check_box:
						adapter.getItem(position).setChecked(!adapter.getItem(position).isChecked());
						Logger.logError("-----position:" + position + ", isChecked:" + adapter.getItem(position).isChecked());
						break;
					default:
						selectedPosition = position;
						ScaleImageView imageView = (ScaleImageView)view.findViewById(R.id.item_imagefront);

						Intent intent = new Intent(getActivity(), SetIconActivity.class);
						intent.putExtra("key_icon_bmp", ((BitmapDrawable) imageView.getDrawable()).getBitmap());
						intent.putExtra("key_set_hs_flg", 1);
						intent.putExtra("key_tag_array", iconItems.get(selectedPosition).getLabels());
						intent.putExtra("key_related_apps", iconItems.get(selectedPosition).getTags());

						// A forced row with both package (subtitle) and class (description) opens
						// the picker as type app when that activity is installed, and otherwise
						// offers to open its url. A row missing either field is sent as type web.
						if (iconItems.get(selectedPosition) != null && iconItems.get(selectedPosition).hidden) {
							if (!TextUtils.isEmpty(iconItems.get(selectedPosition).getSubtitle())
									&& !TextUtils.isEmpty(iconItems.get(selectedPosition).getDescription())) {
								if (AppUtils.isActivityInPackage(getActivity(), iconItems.get(selectedPosition).getSubtitle(), iconItems.get(selectedPosition).getDescription())) {
									intent.putExtra("key_tieup_scheme", iconItems.get(selectedPosition).getPackageName());
									intent.putExtra("key_tieup_name", iconItems.get(selectedPosition).getTitle());
									intent.putExtra("key_tieup_original", iconItems.get(selectedPosition).name);
									intent.putExtra("key_content_code", iconItems.get(selectedPosition).getType());
									intent.putExtra("key_tieup_class_name", iconItems.get(selectedPosition).getDescription());
									intent.putExtra("key_tieup_package_name", iconItems.get(selectedPosition).getSubtitle());
									intent.putExtra("key_tieup_app_image", iconItems.get(selectedPosition).path);
									intent.putExtra("key_tieup_type", "app");

									startActivityForResult(intent, 11);
									break;
								} else {
									showDoubleButtonDialog(iconItems.get(selectedPosition).name,
											getString(R.string.msg_tieup_app_search_google_play_store_alert) + "\n" + getString(R.string.alert_download_message),
											getString(R.string.yes),
											getString(R.string.download),
											new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
												@Override
												public void onClickRightButton() {
													// The url is the forceAppUrl copied from the server
													// data in buildIconList, opened with ACTION_VIEW.
													Uri uri = Uri.parse(iconItems.get(selectedPosition).url);
													Intent in = new Intent(Intent.ACTION_VIEW, uri);
													startActivity(in);
												}

												@Override
												public void onClickLeftButton() {
												}
											}));
									break;
								}
							} else {
								intent.putExtra("key_tieup_scheme", iconItems.get(selectedPosition).getPackageName());
								intent.putExtra("key_tieup_name", iconItems.get(selectedPosition).getTitle());
								intent.putExtra("key_tieup_original", iconItems.get(selectedPosition).name);
								intent.putExtra("key_content_code", iconItems.get(selectedPosition).getType());
								intent.putExtra("key_tieup_class_name", iconItems.get(selectedPosition).getDescription());
								intent.putExtra("key_tieup_package_name", iconItems.get(selectedPosition).getSubtitle());
								intent.putExtra("key_tieup_app_image", iconItems.get(selectedPosition).path);
								intent.putExtra("key_tieup_type", "web");

								startActivityForResult(intent, 11);
								break;
							}
						} else {
							startActivityForResult(intent, 11);
						}
						break;
				}

			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears the menu so this screen shows no options items.
		menu.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation finishes the host activity with RESULT_CANCELED and no result
				// intent, so the caller gets no key_set_hs_complete extra.
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
				break;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Splits the icons into paid ones (order 1, copied from kisekaeFlg) and free ones. Paid icons
	 * get their image links from Store/PurchasedIconImages and all load at once. When the last
	 * callback arrives, failures plus the whole free list come back here, or the free list moves
	 * on to queueDownload. With no paid icons, everything goes straight to queueDownload.
	 */
	private void startPaidDownload(final List<ShortcutItem> selectedIcons) {
		// Percentage sent for analytics. Selecting 3 of 8 rows gives 3 / 8 * 100 = 37.5, cast to
		// 37. With no rows it stays 100.
		int percentage = 100;
		if(iconItems.size() >= 1) {
			float percentageSelected = ((float) selectedIcons.size() / (float) iconItems.size()) * 100;
			percentage = (int) percentageSelected;
		}
		AppPrefs.trackEventWithValue("hs_download", "decide", "", percentage);
		// Each call opens a new progress dialog, retries included, which is why the retry path
		// dismisses the old one before calling back in.
		progressDialog = MessageDialog.newInstance(getString(R.string.downloading) + "\nDownloading...");
		progressDialog.show(getActivity().getSupportFragmentManager(), "dialog");
		final List<ShortcutItem> paidIconList = new ArrayList<>();
		final List<ShortcutItem> freeIconList = new ArrayList<>();
		for(int index = 0; index < selectedIcons.size(); index++) {
			if(selectedIcons.get(index).getOrder() == 1) {
				paidIconList.add(selectedIcons.get(index));
			} else {
				freeIconList.add(selectedIcons.get(index));
			}
		}
		//A.すべての有料アイコンをDL
		if(paidIconList.size() > 0) {
			//取得した有料アイコンのIDの文字列を作成
			String paidIconIds = "";
			// Builds a comma list with no trailing comma: ids 12, 40 and 7 give "12,40,7".
			for(int index = 0; index < paidIconList.size(); index++) {
				if(index == paidIconList.size() - 1) {
					paidIconIds += Long.toString(paidIconList.get(index).getId());
				} else {
					paidIconIds += Long.toString(paidIconList.get(index).getId()) + ",";
				}
			}
			Logger.logError("------[有料アイコンDL]paidIconIds:" + paidIconIds);
			//icoidからFullImageURLを決定
			if (progressDialog != null && !progressDialog.confirmed) {
				// The counters are reset before the request and again when it answers, since a
				// retry round re-enters holding the previous round's values.
				downloadedCount = 0;
				pendingIcons = new ArrayList<>();
				pendingIcons.clear();

				new StringParamRequest(getActivity(),false, "Store/PurchasedIconImages", paidIconIds, new ApiTask.ApiCallback() {

					@Override
					public void postSuccessExecute(String url, String result) {
						Logger.logError("[postSuccessExecute]\n" + url);

						if (progressDialog != null && !progressDialog.confirmed){
							// Each paid icon takes the image link whose id matches. An icon with
							// no match keeps the link it already had.
							PurchasedIconList paidIconListJson = new Gson().fromJson(JsonUtil.getResult(url), PurchasedIconList.class);

							for(int index = 0; index < paidIconList.size(); index++) {
								for(int listCount = 0; listCount < paidIconListJson.list.size(); listCount++) {
									if(paidIconList.get(index).getId() == paidIconListJson.list.get(listCount).id) {
										paidIconList.get(index).setLink(paidIconListJson.list.get(listCount).image);
									}
								}
							}

							downloadedCount = 0;
							pendingIcons = new ArrayList<>();
							pendingIcons.clear();
							for(int index = 0; index < paidIconList.size(); index++) {
								Logger.logError("--------------paidIconList.get(index).getIconPaidUrl():" + paidIconList.get(index).getLink());
								final int iconIndex = index;
								// The loads start together, so callbacks can arrive in any order;
								// iconIndex ties each one back to its icon.
								new ImageLoadTask(getActivity(), paidIconList.get(index).getLink(), 1, false, new ImageLoadTask.ImageResultListener() {

									@Override
									public void getImageExcute(Bitmap bitmap) {
										// Once the fragment is detached or the progress dialog is
										// confirmed, later callbacks return here without counting
										// or creating shortcuts.
										if(!isAdded() || progressDialog == null || progressDialog.confirmed) return;
											if (bitmap == null) {
												Logger.logWarning("----------------bitmap null");
												pendingIcons.add(paidIconList.get(iconIndex));
											} else {
												// State 1 asks for a round icon. It is the default
												// set by buildIconList, and onActivityResult
												// replaces it from key_set_radius.
												if (paidIconList.get(iconIndex).getState() == 1) {
													createShortCutIcon(
															paidIconList.get(iconIndex).getType(),
															paidIconList.get(iconIndex).getSubtitle(),
															paidIconList.get(iconIndex).getDescription(),
															paidIconList.get(iconIndex).getPackageName(),
															paidIconList.get(iconIndex).getTitle(),
															BitmapUtil.roundIcon(bitmap),
															paidIconList.get(iconIndex).getFlag());
												} else {
													createShortCutIcon(
															paidIconList.get(iconIndex).getType(),
															paidIconList.get(iconIndex).getSubtitle(),
															paidIconList.get(iconIndex).getDescription(),
															paidIconList.get(iconIndex).getPackageName(),
															paidIconList.get(iconIndex).getTitle(),
															bitmap,
															paidIconList.get(iconIndex).getFlag());
												}
											}

											// Failures are counted too, so with 3 paid icons the
											// third callback, success or not, ends the batch.
											downloadedCount++;
											Logger.logError("--------------mDownloadedCount:" + downloadedCount);
											if (downloadedCount == paidIconList.size()) {
												// A retry resubmits the failed paid icons with every
												// free icon, since none of the free ones has started
												// yet; startPaidDownload splits them again. The old
												// dialog is dismissed because the new round opens
												// its own.
												if (pendingIcons.size() > 0 && retryCount < 3) {
													Logger.logError("[有料　アイコン画像の取りこぼしがあったので再度取得]");
													retryCount++;
													for (int i = 0; i < freeIconList.size(); i++) {
														pendingIcons.add(freeIconList.get(i));
													}
													if (progressDialog != null) {
														progressDialog.dismiss();
													}
													startPaidDownload(pendingIcons);
												} else {
													Logger.logError("[有料アイコンすべてDL完了] freeIconList.size():" + freeIconList.size());
													if (freeIconList.size() > 0) {
														queueDownload(freeIconList);
													} else {
														finishDownloads();
														if (progressDialog != null) {
															try {
																progressDialog.dismiss();
															} catch (Exception ignored) {
															}
														}
													}
												}
											}

									}
								}).execute();
							}
						}
					}

					@Override
					public void postFailedExcute(String url, String result, int errorCode) {
						// If the image-link request fails, the whole download stops with an error
						// dialog and the free icons are not loaded.
						Logger.logError("[postFailedExcute]\n" + url);

						if (progressDialog != null) {
							progressDialog.dismiss();
							applyButton.setEnabled(true);
						}
						showSingleButtonDialog(getString(R.string.download_error_title),
								getString(R.string.error_message_set_hs),
								getString(R.string.confirm),
								new MessageDialogFragment(null));



					}
				}).excute();

			}
		} else {
			queueDownload(selectedIcons);
		}
	}

	/**
	 * The wallpaper source is originalPath when kisekaeFlg is 1, otherwise imageFull. With no
	 * wallpaper id or an empty source, an error dialog shows, the apply button is enabled and no
	 * option dialog appears. Otherwise ShortcutOptionsDialog calls downloadWallpaper from onEdit
	 * and prepareWallpaperDownload from onDelete.
	 */
	private void loadWallpaper(){
		if(hsDetail.usedWp.id == 0
				|| TextUtils.isEmpty((hsDetail.usedWp.kisekaeFlg == 1) ? hsDetail.usedWp.originalPath : hsDetail.usedWp.imageFull))  {
			showSingleButtonDialog(getString(R.string.app_name),
				getString(R.string.msg_hs_wallpaper_error),
				getString(R.string.confirm),
				new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
					@Override
					public void onClickButton() {
					}
				}));

			applyButton.setEnabled(true);

			return;

		}


		showDialog(hsDetail.usedWp.image,
				new ShortcutOptionsDialog(hsDetail.usedWp.image, new ShortcutOptionsDialog.OptionListener() {

					@Override
					public void onRemove() {
					}

					@Override
					public void onEdit() {
						downloadWallpaper();

					}

					@Override
					public void onDelete() {
						prepareWallpaperDownload();

					}
				}));

	}

	/**
	 * Each ShortcutAdded event pops the next queued free icon. A successful load in downloadIcon
	 * does not advance the queue itself, so the queue waits for this event.
	 */
	public void onEventMainThread(PinnedShortcutReciever.ShortcutAdded event) {
		// Continue with the next queued icon once the previous shortcut was added
		processNextIcon();
	}

	/**
	 * Pushes the icons onto pendingStack and starts the first load. pendingIcons gets a new list,
	 * so a list passed in on a retry is not changed while new failures collect. Nothing happens
	 * once the progress dialog is confirmed.
	 */
	private void queueDownload(List<ShortcutItem> icons) {
		if (progressDialog == null) {
			progressDialog = MessageDialog.newInstance(getString(R.string.downloading) + "\nDownloading...");
			progressDialog.show(getActivity().getSupportFragmentManager(), "dialog");
		}
		if (progressDialog != null && !progressDialog.confirmed) {
			pendingStack.addAll(icons);
			pendingIcons = new ArrayList<>();
			pendingIcons.clear();
			processNextIcon();
		}
	}

	/**
	 * An empty stack ends the round. Failures start another queueDownload round while retryCount
	 * is below 3; otherwise the dialog closes and finishDownloads runs. A non-empty stack pops the
	 * last pushed icon, so [A, B, C] loads C first.
	 */
	private void processNextIcon() {
		if(pendingStack.isEmpty()){
			if (pendingIcons.size() > 0 && retryCount < 3) {
				Logger.logError("[アイコン画像の取りこぼしがあったので再度取得]");
				retryCount++;
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception ignored) {
					}
				}
				queueDownload(pendingIcons);
			} else {
				Logger.logError("[アイコンすべてDL完了]");
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception ignored) {
					}
				}
				if (isAdded()) {
					finishDownloads();
				}
			}
		} else {
			downloadIcon(pendingStack.pop());
		}
	}

	/**
	 * Loads the icon image and creates the shortcut, rounded when state is 1. A null bitmap
	 * records the icon for retry and moves straight on to the next icon, because no shortcut was
	 * created for it.
	 */
	private void downloadIcon(final ShortcutItem item) {
		if(item.getOrder() != 1) {

			Logger.logError("--------------iconList.get(index).getIconFullUrl():" + item.getIconUrl());
			Logger.logError("--------------iconList.get(index).getType():" + item.getType());
			new ImageLoadTask(getActivity(), item.getIconUrl(), 1, false, new ImageLoadTask.ImageResultListener() {

				@Override
				public void getImageExcute(Bitmap bitmap) {
					if(!isAdded() || progressDialog == null || progressDialog.confirmed) return;
					if (bitmap == null) {
						Logger.logWarning("----------------bitmap null");
						pendingIcons.add(item);
						processNextIcon();
					} else {
						Logger.logError("-------------packagename:" + item.getSubtitle());
						Logger.logError("-------------classname:" + item.getDescription());
						if (item.getState() == 1) {
							createShortCutIcon(
									item.getType(),
									item.getSubtitle(),
									item.getDescription(),
									item.getPackageName(),
									item.getTitle(),
									BitmapUtil.roundIcon(bitmap),
									item.getFlag());
						} else {
							createShortCutIcon(
									item.getType(),
									item.getSubtitle(),
									item.getDescription(),
									item.getPackageName(),
									item.getTitle(),
									bitmap,
									item.getFlag());
						}
					}
				}
			}).execute();

		}

	}

	/**
	 * Rebuilds iconItems from hsDetail.usedIcons and attaches a new adapter. Null entries are
	 * skipped and ids <= 0 are counted as deleted. Forced app rows become type 101 and forced web
	 * rows type 102, both hidden and checked. Rows with appTag get an installed app filled in
	 * later by AppListLoader. All others start with an empty title and count as unselected until
	 * an app is picked.
	 */
	private void buildIconList(){

		if(hsDetail.usedIcons == null){
			hsDetail.usedIcons = new ArrayList();
		}

		int count = 0;
		for(int i = 0; i < hsDetail.usedIcons.size(); i++){
			if(hsDetail.usedIcons.get(i) != null) {
				count++;
			}
		}
		Logger.logError("-----count:" + count);
		Logger.logError("-----usedWp.id:" + hsDetail.usedWp.id);
		Logger.logError("-----usedWp.imageFull:" + hsDetail.usedWp.imageFull);
		Logger.logError("-----usedWp.originalPath:" + hsDetail.usedWp.originalPath);

        // hsId follows the loaded detail, so buildResultIntent returns the id of the set actually
        // shown.
        hsId = hsDetail.id;

		iconItems = new ArrayList<>();
		if (iconItems.size() > 0) {
			iconItems.clear();
		}
		deletedCount = 0;
		boolean appSearched = false;

		final List<Integer> uninstalledIds = new ArrayList<Integer>();

		for (int i = 0; i < hsDetail.usedIcons.size(); i++) {

			if(hsDetail.usedIcons.get(i) != null) {

				Logger.logError("-----------mHsDetail.usedIcons.get(i).id:" + hsDetail.usedIcons.get(i).id);

				if (hsDetail.usedIcons.get(i).id <= 0) {
					deletedCount++;
					Logger.logError("[削除データgetIconData]mIconUrls:" + hsDetail.usedIcons.get(i).image);
					continue;
				}

				final HsDetail.Item icon = hsDetail.usedIcons.get(i);
				final ShortcutItem iconItem = new ShortcutItem();
				iconItem.setId(icon.id);
				iconItem.setImageUrl(icon.image);
				iconItem.setIconUrl(icon.imageFull);
				iconItem.setTags(icon.relatedApps);
				iconItem.setTitle("");
				iconItem.setState(1);
				iconItem.setFlag(0);
				// kisekaeFlg becomes the order, which startPaidDownload reads to tell paid icons
				// (1) from free ones.
				iconItem.setOrder(icon.kisekaeFlg);

				Logger.logError("----------["+ i +"]icon.forceSchemeType:" + icon.forceSchemeType);
				Logger.logError("----------["+ i +"]icon.tag:" + icon.tag);
				Logger.logError("----------["+ i +"]icon.appTag:" + icon.appTag);

				if (!TextUtils.isEmpty(icon.forceSchemeType) && "app".equals(icon.forceSchemeType)) {
					iconItem.hidden = true;
					iconItem.name = icon.forceTitle;
					iconItem.url = icon.forceAppUrl;
					iconItem.path = icon.forceAppImage;
					iconItem.setTitle(icon.forceTitle);
					iconItem.setDescription(icon.forceClassName);
					iconItem.setSubtitle(icon.forcePackageName);
					iconItem.setPackageName(icon.forceScheme);
					iconItem.setType(101);

					iconItem.setIcon(AppUtils.getAppIcon(getActivity(), icon.forcePackageName));
					iconItem.setChecked(true);

					if (!TextUtils.isEmpty(iconItem.getSubtitle()) && !TextUtils.isEmpty(iconItem.getDescription())
							&& !AppUtils.isActivityInPackage(getActivity(), iconItem.getSubtitle(), iconItem.getDescription())) {

						// iconItems.size() before the add is the index this row will get, so
						// uninstalledIds holds row positions.
						uninstalledIds.add(iconItems.size());

					}
				} else if (!TextUtils.isEmpty(icon.forceSchemeType) && "web".equals(icon.forceSchemeType)) {
					iconItem.hidden = true;
					iconItem.name = icon.forceTitle;
					iconItem.url = icon.forceAppUrl;
					iconItem.setTitle(icon.forceTitle);
					iconItem.setPackageName(icon.forceScheme);
					iconItem.setType(102);
					iconItem.setChecked(true);
					if (!TextUtils.isEmpty(iconItem.getSubtitle()) && !TextUtils.isEmpty(iconItem.getDescription())
							&& !AppUtils.isActivityInPackage(getActivity(), iconItem.getSubtitle(), iconItem.getDescription())) {

						uninstalledIds.add(iconItems.size());
					}

				} else if(icon.appTag != null && icon.appTag.size() > 0) {
					// Records that the loader callback, not the end of this method, will dismiss
					// the loading dialog.
					appSearched = true;

					new AppListLoader(getActivity(), new AppListLoader.LoadListener() {
						@Override
						public void onLoaded(List<AppEntry> appEntries) {
							try {
								appSearch:
								for (Map.Entry<String, String> entry : icon.appTag.entrySet()) {
									AppEntry appEntry = AppUtils.findShortcutByName(getActivity(), entry.getValue());
									Logger.logError("アプリ名タグ名[" + entry.getValue() + "]を検索します");

									if (appEntry != null) {
										Logger.logError("アプリ名タグがヒットしました。[" + appEntry.getLabel() + "]をレコメンドします。");

										iconItem.setTitle(appEntry.getLabel());
										iconItem.setDescription(appEntry.getClassName());
										iconItem.setSubtitle(appEntry.getPackageName());
										iconItem.setPackageName("");
										iconItem.setType(101);
										iconItem.setIcon(AppUtils.getAppIcon(getActivity(), appEntry.getPackageName()));

										break appSearch;
									}
								}
							} catch (Exception e) {
								Logger.logWarning(e);
							}
							// Runs after the loop even if the search throws, so the list and the
							// loading dialog are updated either way.
							adapter.notifyDataSetChanged();

							if(loadingDialog != null) {
								try {
									loadingDialog.dismiss();
								} catch (Exception ignored) {
								}
							}
						}

						@Override
						public void onEmpty() {
							Logger.logError("アプリ一覧取得失敗");
						}
					}).execute();
				}

				iconItems.add(iconItem);

				Logger.logError("[データをセットgetIconData]mIconIds:" + hsDetail.usedIcons.get(i).id);
				Logger.logError("[データをセットgetIconData]mIconUrls:" + hsDetail.usedIcons.get(i).image);
				Logger.logError("[データをセットgetIconData]mHsDetail.usedIcons.get(i).kisekaeFlg:" + hsDetail.usedIcons.get(i).kisekaeFlg);
				Logger.logError("[データをセットgetIconData]imageFullimageFull:" + hsDetail.usedIcons.get(i).imageFull);

			}
		}
		Logger.logError("deletedCount:" + deletedCount);

		adapter = new ShortcutListAdapter(getActivity(), iconItems);

		listView = (MultiButtonListView)rootView.findViewById(R.id.list);
		listView.setAdapter(adapter);
		allSelected(iconItems);

		if(!appSearched) {
			if(loadingDialog != null) {
				try {
					loadingDialog.dismiss();
				} catch (Exception ignored) {
				}
			}
		}


		// The coach tip shows once ever, and only when no forced app is missing, so it never
		// appears together with the install prompt below.
		if (!CoachTipPrefs.isShown(CoachTipPrefs.CoachTip.SET_HS) && uninstalledIds.size() == 0) {
			new CoachDialog(getActivity(), R.layout.coach_set_hs).show();
			CoachTipPrefs.markShown(CoachTipPrefs.CoachTip.SET_HS);
		}

		// The install prompt appears only when exactly one forced app is missing. With two or more
		// missing, none is shown here.
		if(uninstalledIds.size() == 1) {

			final int position = uninstalledIds.get(0);
			showDoubleButtonDialog(iconItems.get(position).name,
					getString(R.string.msg_tieup_app_search_google_play_store_alert) + "\n" + getString(R.string.alert_download_message),
					getString(R.string.yes),
					getString(R.string.download),
					new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
						@Override
						public void onClickRightButton() {
							Uri uri = Uri.parse(iconItems.get(position).url);
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
						}

						@Override
						public void onClickLeftButton() {
						}
					}));
		}
	}

	/**
	 * Returns true only when every row has a title and is checked; an empty list gives true. With
	 * 4 rows where row 2 has no title, the loop stops at row 2 and returns false.
	 */
	private boolean allSelected(List<ShortcutItem> items) {

		boolean allSelected = true;
		for(int i = 0; i < items.size(); i++) {
			if (!TextUtils.isEmpty(items.get(i).getTitle()) && items.get(i).isChecked()) {
				allSelected = true;
			} else {
				allSelected = false;
				break;
			}
		}

		return allSelected;
	}

	/**
	 * Counts rows with a non-empty title that are checked, the same rule allSelected and
	 * finishDownloads use.
	 */
	private int countSelected(List<ShortcutItem> items) {

		int total = 0;
		for(int i = 0; i < items.size(); i++) {
			if (!TextUtils.isEmpty(items.get(i).getTitle()) && items.get(i).isChecked()) {
				total++;
			}
		}

		return total;
	}

	/**
	 * Applies the wallpaper. For kisekaeFlg 1, PathTask first resolves originalPath to the sec_url
	 * field of its JSON answer; otherwise imageFull is used directly. The target is tried in
	 * order: the ccpl setting activity, the cocoppa one, then CropWallpaperActivity sized by
	 * imgWidth and imgHeight. All three report back with request 22.
	 */
	private void downloadWallpaper(){
		AppUtils.isCcplWallpaperSettingAvailable(getActivity());

		if(hsDetail.usedWp.kisekaeFlg == 1){
			new PathTask(getActivity(), false, hsDetail.usedWp.originalPath, hsDetail.usedWp.originalPath, new ApiTask.ApiCallback() {
				@Override
				public void postSuccessExecute(String url, String result) {
					Logger.logError("[postSuccessExecute]\n" + url);
					try {
						JSONObject secJson = new JSONObject(JsonUtil.getResult(url));
						String body = secJson.getString("sec_url");

						if(AppUtils.isCcplWallpaperSettingAvailable(getActivity())){
							setWallpaperInCcpl(body);
						} else if (AppUtils.isCocoppaWallpaperSettingAvailable(getActivity())) {
							setWallpaperInCocoppa(body);
						} else {
							cropWallpaper(hsDetail.usedWp.id,
									body,
									Integer.parseInt(hsDetail.usedWp.imgWidth),
									Integer.parseInt(hsDetail.usedWp.imgHeight));
						}

					} catch (JSONException e1) {
						// A response without sec_url is only logged and no dialog appears.
						Logger.logWarning(e1);
					}
				}

				@Override
				public void postFailedExcute(String url, String result, int errorCode) {
					Logger.logError("[postFailedExcute]\n" + url);
					showSingleButtonDialog(getString(R.string.download_error_title),
							getString(R.string.error_message_get_wallpaper),
							getString(R.string.confirm),
							new MessageDialogFragment(null));

				}
			}).excute();

		} else {
			if(AppUtils.isCcplWallpaperSettingAvailable(getActivity())){
				setWallpaperInCcpl(hsDetail.usedWp.imageFull);
			} else if (AppUtils.isCocoppaWallpaperSettingAvailable(getActivity())) {
				setWallpaperInCocoppa(hsDetail.usedWp.imageFull);
			} else {
				cropWallpaper(hsDetail.usedWp.id,
						hsDetail.usedWp.imageFull,
						Integer.parseInt(hsDetail.usedWp.imgWidth),
						Integer.parseInt(hsDetail.usedWp.imgHeight));
			}
		}

	}

	/**
	 * Opens CropWallpaperActivity with the image size and URL. Its RESULT_OK under request 22
	 * marks the wallpaper as applied in onActivityResult.
	 */
	private void cropWallpaper(long wpId, String wpPath, int width, int height){
		Intent i = new Intent(getActivity().getApplicationContext(), CropWallpaperActivity.class);
		i.putExtra("_args_width_", width);
		i.putExtra("_args_height_", height);
		i.putExtra("url", wpPath);
		i.putExtra("id", wpId);
		startActivityForResult(i, 22);
	}

	/**
	 * Starts an activity in another package by explicit class name. downloadWallpaper calls this
	 * only after isCcplWallpaperSettingAvailable returns true.
	 */
	private void setWallpaperInCcpl(String url){
		Intent intent = new Intent();
		intent.setClassName("jp.obtenor.app.ccpl", "jp.obtenor.app.ccpl.DirectWallpaperSettingActivity");
		intent.putExtra("key_image_url", url);
		startActivityForResult(intent, 22);
	}

	private void setWallpaperInCocoppa(String url){
		Intent intent = new Intent();
		intent.setClassName("jp.obtenor.app.cocoppa", "jp.obtenor.app.cocoppa.home.DirectWallpaperSettingActivity");
		intent.putExtra("key_image_url", url);
		startActivityForResult(intent, 22);
	}

	/**
	 * Saves the wallpaper instead of applying it, resolving the source the same way
	 * downloadWallpaper does before calling downloadWallpaperFile.
	 */
	private void prepareWallpaperDownload() {
		if(hsDetail.usedWp.kisekaeFlg == 1){
			new PathTask(getActivity(), false,
					hsDetail.usedWp.originalPath,
					hsDetail.usedWp.originalPath,
					new ApiTask.ApiCallback() {

						@Override
						public void postSuccessExecute(String url,
								String result) {
							Logger.logError("[postSuccessExecute]\n" + url);
							try {
								JSONObject secJson = new JSONObject(JsonUtil.getResult(url));
								String body = secJson.getString("sec_url");
								downloadWallpaperFile(body);
							} catch (JSONException e1) {
								Logger.logWarning(e1);
							}
						}

						@Override
						public void postFailedExcute(String url,
								String result, int errorCode) {
							Logger.logError("[postFailedExcute]\n" + url);
							showSingleButtonDialog(getString(R.string.download_error_title),
									getString(R.string.error_message_get_wallpaper),
									getString(R.string.confirm),
									new MessageDialogFragment(null));
							applyButton.setEnabled(true);
						}
					}).excute();

		} else {
			downloadWallpaperFile(hsDetail.usedWp.imageFull);
		}
	}

	/**
	 * Saves the image under wallpaper id usedWp.id. On success it sets wallpaperDownloaded so
	 * finishDownloads sends the combined report. The saved, error and missing-storage outcomes
	 * re-enable the apply button; the follow-up callbacks only log.
	 */
	private void downloadWallpaperFile(String url){
		new ImageLoadTask(getActivity(), url, true, hsDetail.usedWp.id, "Downloading...", new ImageLoadTask.ImageLoadCallback() {

			@Override
			public void onSaved() {
				wallpaperDownloaded = true;

				if(isAdded()) {
					Toast.makeText(getActivity(), getString(R.string.message_wallpaper_download_complete_to_gallery), Toast.LENGTH_SHORT).show();
					applyButton.setEnabled(true);
				}
			}

			@Override
			public void onError() {
				if(isAdded()) {
					showSingleButtonDialog(getString(R.string.download_error_title),
							getString(R.string.error_message_get_wallpaper),
							getString(R.string.confirm),
							new MessageDialogFragment(null));
					applyButton.setEnabled(true);
				}
			}

			@Override
			public void onFollowSuccess() {
				Logger.logError("[かべがみ詳細]かべがみをギャラリーに保存時のDL API  Completed:");
			}

			@Override
			public void onFollowFailed() {
				Logger.logError("[かべがみ詳細]かべがみをギャラリーに保存時のDL API  Error:");
			}

			@Override
			public void onStorageMissing() {
				applyButton.setEnabled(true);
			}
		}).execute();

	}

	/**
	 * Reports every selected row (titled and checked) in three parallel arrays. Then it shows
	 * either the DownloadedConfirmForCCPH prompt or a plain confirmation, and both finish the
	 * activity with RESULT_OK and buildResultIntent. Nothing happens when the fragment is
	 * detached.
	 */
	private void finishDownloads() {
		if(isAdded()) {

				List<ShortcutItem> selectedIconList = new ArrayList<>();
				for (int i = 0; i < iconItems.size(); i++) {
					if (!TextUtils.isEmpty(iconItems.get(i).getTitle()) && iconItems.get(i).isChecked()) {
						selectedIconList.add(iconItems.get(i));
					}
				}

				String[] iconNames = new String[selectedIconList.size()];
				String[] packageNames = new String[selectedIconList.size()];
				long[] iconIds = new long[selectedIconList.size()];
				for (int i = 0; i < selectedIconList.size(); i++) {
					iconNames[i] = selectedIconList.get(i).getTitle();
					// packageNames never holds null, since a missing subtitle becomes an empty
					// string, so the arrays line up with iconIds.
					if (!TextUtils.isEmpty(selectedIconList.get(i).getSubtitle())) {
						packageNames[i] = selectedIconList.get(i).getSubtitle();
					} else {
						packageNames[i] = "";
					}
					iconIds[i] = selectedIconList.get(i).getId();
				}

				Logger.logError("-------------使用壁紙ID：" + hsDetail.usedWp.id + "  WPDLflg：" + wallpaperDownloaded);

				// With a wallpaper applied or saved, one HsDownloadTask reports the icons and the
				// wallpaper together. Otherwise one Icon/Download request is sent per icon.
				if (wallpaperDownloaded) {
					new HsDownloadTask(getActivity(), hsDetail.id, hsDetail.usedWp.id, iconIds, iconNames, packageNames, new ApiTask.ApiCallback() {
						@Override
						public void postSuccessExecute(String url, String result) {
						}

						@Override
						public void postFailedExcute(String url, String result, int errorCode) {
						}
					}).excute();
				} else {
					for (int i = 0; i < iconIds.length; i++) {
						new IconDownloadTask(getActivity(), false, "Icon/Download", iconIds[i], iconNames[i], packageNames[i], new ApiTask.ApiCallback() {
							@Override
							public void postSuccessExecute(String url, String result) {
								Logger.logError(url);
							}

							@Override
							public void postFailedExcute(String url, String result, int errorCode) {
								Logger.logError(url);
							}
						}).excute();
					}
				}


				// The count is read before the increment, so values 0, 4, 8 show the
				// DownloadedConfirmForCCPH dialog while the checked package is missing. That means
				// the first, fifth and ninth downloads get it.
				int downloadCount = AppPrefs.getHsDownloadCount();

				if(!AppUtils.isPackageInstalled("jp.obtenor.app.ccpl") && (downloadCount % 4) == 0) {
					new DownloadedConfirmForCCPHDialogFragment(new DownloadedConfirmForCCPHDialogFragment.ConfirmCancelListener() {
						@Override
						public void onConfirm() {
							if (isAdded()) {
								Intent result = buildResultIntent();
								// key_move_to_ccph carries which button was pressed: true from
								// onConfirm, false from onCancel.
								result.putExtra("key_move_to_ccph", true);
								getActivity().setResult(Activity.RESULT_OK, result);
								getActivity().finish();
							}
						}

						@Override
						public void onCancel() {
							if(isAdded()) {
								Intent result = buildResultIntent();
								result.putExtra("key_move_to_ccph", false);
								getActivity().setResult(Activity.RESULT_OK, result);
								getActivity().finish();
							}
						}
					}).show(getActivity().getSupportFragmentManager(), "dialog");
				} else {

					showDownloadedConfirmDialog(getString(R.string.app_name),
							getString(R.string.alert_downloaded_message),
							getString(R.string.confirm),
							new DownloadedConfirmDialogFragment(new DownloadedConfirmDialogFragment.ConfirmListener() {
								@Override
								public void onConfirm() {
									Intent result = buildResultIntent();
									getActivity().setResult(Activity.RESULT_OK, result);
									getActivity().finish();
								}
							}));
				}

			// Stored after the dialog is shown, so the next finishDownloads reads the next value.
			downloadCount++;
			AppPrefs.setHsDownloadCount(downloadCount);

		}
	}

	/**
	 * The caller reads key_set_hs_complete and the set id from this intent.
	 */
	private Intent buildResultIntent(){
		Intent intent = new Intent();
		intent.putExtra("key_set_hs_complete", true);
		intent.putExtra("_intent_hs_id_", hsId);

		return intent;
	}

	/**
	 * Only type 101 rows with both package and class set are checked, so web rows, rows missing
	 * either field and an empty list all pass. The first missing activity returns false.
	 */
	private boolean allAppsInstalled(List<ShortcutItem> items){
		boolean allInstalled = true;
		for(int i = 0; i < items.size(); i ++){
			if (items.get(i).getType() == 101
					&& !TextUtils.isEmpty(items.get(i).getSubtitle())
					&& !TextUtils.isEmpty(items.get(i).getDescription())
					&& !AppUtils.isActivityInPackage(getActivity(), items.get(i).getSubtitle(), items.get(i).getDescription())) {
				allInstalled = false;
				break;
			}
		}

		return allInstalled;
	}
}
