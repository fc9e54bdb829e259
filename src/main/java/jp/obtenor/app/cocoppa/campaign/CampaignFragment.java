/*
 * Shows one campaign event: it fetches the event's contents, shows the banner and description, and
 * lays the items out in a two-column grid of get or locked buttons. Unlocked items are tracked per
 * event as StringUtil.md5 values of item images, serialized to a private file named
 * campaign_get_items plus the event id. getEventData reloads that list and then sends the request.
 * The response goes through setEventStatus, which locks or frees the share button by the time
 * since the last grant, and then setEventItems. When the stored share time is later than the
 * stored get time, presentItem grants an item and fetches again; otherwise the grid is built.
 */
package jp.obtenor.app.cocoppa.campaign;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.dialog.UrgeSigninDialogFragment;
import jp.obtenor.app.cocoppa.extra.share.ShareOptionsFragment;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.EventContents;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.customviews.ScaleImageView;

public class CampaignFragment extends BaseNavigationFragment implements View.OnClickListener, BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback {

	/**
	 * Number of item cells per grid row, and also the divisor for each cell's width.
	 */
	private static final int ITEM_COL_NUM = 2;
	private static final String KEY_EVENT_ID = "key_event_id";
	private static final String CAMPAIGN_GET_ITEM_FILE_NAME = "campaign_get_items";
	/**
	 * 3600 * 24 = 86400. setEventStatus compares this with the event time minus the last get time,
	 * and getCountDown turns the remainder into hours and minutes, so the values are in seconds.
	 */
	private static final long CAMPAIGN_GET_LIMIT = 3600 * 24;

	private View mView;
	private LayoutInflater mInflater;
	private ScrollView mScrollView;;
	private ScaleImageView mTitleImageView;
	private ImageView mLockImageView;
	private Button mShareButton;
	private TextView mShareButtonTextView;
	private TextView mLockTimeTextView;
	private TextView mDiscriptionTextView;
	private LinearLayout mItemLayout;
	/**
	 * Stays 0 when no arguments are given. The value -1 makes onCreateView reuse the
	 * mEventContents already held and makes reloads do nothing.
	 */
	private int mEventId;
	private EventContents mEventContents;
	/**
	 * setEventStatus sets this to false while the waiting period since the last grant is still
	 * running; only then does the newest item get the new badge.
	 */
	private boolean is24Passed;
	/**
	 * Hashes in the order they were granted, so the last entry is the newest item; presentItem
	 * appends to it and saveDataList persists it.
	 */
	private List<String> mGetItemsList;

	public static BaseNavigationFragment init(int eventId) {
		BaseNavigationFragment fragment = new CampaignFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(KEY_EVENT_ID, eventId);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		if (arguments != null) {
			mEventId = arguments.getInt(KEY_EVENT_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setUpActionBar(getString(R.string.action_title_campaign), false);

		mView = inflater.inflate(R.layout.fragment_campaign, container, false);
		mInflater = inflater;
		mScrollView = (ScrollView) mView.findViewById(R.id.campaign_scrollView);
		mTitleImageView = (ScaleImageView) mView.findViewById(R.id.title_image);
		mLockImageView = (ImageView) mView.findViewById(R.id.lock_imgView);

		mTitleImageView.setOnTouchListener(null);

		mShareButton = (Button) mView.findViewById(R.id.share_button);
		mShareButton.setOnClickListener(this);
		mLockTimeTextView = (TextView) mView.findViewById(R.id.lock_time_textView);

		mDiscriptionTextView = (TextView) mView.findViewById(R.id.campaign_discription_textView);

		mShareButtonTextView = (TextView) mView.findViewById(R.id.share_button_textView);

		mItemLayout = (LinearLayout) mView.findViewById(R.id.item_layout);

		// With id -1 and contents already held, the grid is redrawn from memory; every other case
		// requests the contents again.
		if (mEventId == -1 && mEventContents != null) {
			setEventItems();
		} else {
			getEventData();
		}

		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
	public void onClick(View v) {
		if (v == mShareButton) {
			// Sharing needs a signed-in user and relies on mEventContents having been filled by a
			// response.
			if (isLogined(UrgeSigninDialogFragment.Reason.COMMENT)) {
				nextFragment(ShareOptionsFragment.newEventShareFragment(mEventId, getString(R.string.campaign_share_msg), mEventContents.shareImage, mEventContents.shareText,
						mEventContents.shareLink, mEventContents.time));
			}
		}
	}

	@Override
	public void onReloadBtnClick(String key) {
		if (mEventId != -1) {
			getEventData();
		}
	}

	private void getEventData() {
		// The unlock list is read before the request so the response handlers compare against what
		// is on disk; the file name matches the one saveDataList writes.
		mGetItemsList = loadDataList(CAMPAIGN_GET_ITEM_FILE_NAME + String.valueOf(mEventId));

		// ApiTask runs the callable and reports back through postSuccessExecute with the name
		// "Event/Contents", which is how that method recognises this response.
		new ApiTask(getActivity(), new Callable<String>() {
			@Override
			public String call() throws Exception {
				return ApiClient2.getEventContents(mEventId);
			}
		}, this, "Event/Contents", true).excute();
	}

	@Override
	public void postSuccessExecute(String response, String apiName) {
		// Responses that arrive after the fragment is detached are dropped, since getActivity and
		// the views would no longer be usable.
		if (!isAdded())
			return;

		Logger.logError(apiName);
		Logger.logError(response);
		if (apiName.contains("Event/Contents")) {
			// Only the "result" part of the response is parsed into EventContents. It replaces any
			// earlier contents, including an order shuffled by presentItem.
			mEventContents = JsonUtil.parseJson(JsonUtil.getResult(response), EventContents.class);
			BitmapUtil.loadImage(getActivity(), R.drawable.novideo_bg, mEventContents.bannerImage, mTitleImageView);
			Logger.logError("mEventContents.discription:" + mEventContents.description);
			mDiscriptionTextView.setText(mEventContents.description);

			// setEventStatus must run first because it sets is24Passed, which setEventItems reads
			// for the new badge.
			setEventStatus();

			setEventItems();
		}
	}

	private void setEventItems() {
		Logger.logError("---[setEventItems()]lastShareTime:" + AppPrefs.getLongByKey("campaign_share_time" + Integer.toString(mEventId)));
		Logger.logError("---[setEventItems()]lastGetTime:" + AppPrefs.getLongByKey("campaign_get_time" + Integer.toString(mEventId)));

		// A share newer than the last grant earns an item: a share time of 1000 and a get time of
		// 900 give 100 > 0, so presentItem runs instead of drawing; equal times build the grid.
		if (AppPrefs.getLongByKey("campaign_share_time" + Integer.toString(mEventId))
				- AppPrefs.getLongByKey("campaign_get_time" + Integer.toString(mEventId)) > 0) {
			presentItem();
		} else {
			// Old rows are removed so that a refetch does not stack a second grid under the first.
			mItemLayout.removeAllViews();

			int layoutCount = 0, imageItemCount = 0;

			// Each pass builds one row, and the inner loop fills up to ITEM_COL_NUM cells; five
			// items give rows of 2, 2 and 1, with the last cell centred on its own.
			while (imageItemCount < mEventContents.contents.size()) {
				LinearLayout rowLayout = new LinearLayout(getActivity());
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setGravity(Gravity.CENTER);
				rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				Logger.logError("mEventContents.contents.size():" + mEventContents.contents.size());

				for (int i = 0; i < ITEM_COL_NUM; i++) {
					if (imageItemCount < mEventContents.contents.size()) {
						final EventContents.Item item = mEventContents.contents.get(imageItemCount);

						// An item is unlocked only when its image hash is in the saved list.
						if (mGetItemsList != null) {
							if (mGetItemsList.indexOf(StringUtil.md5(item.image)) == -1) {
								item.isLocked = true;
							} else {
								item.isLocked = false;
							}
						} else {
							item.isLocked = true;
						}

						LinearLayout itemLayout = (LinearLayout) mInflater.inflate(R.layout.campaign_item_layout, null);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// The screen width less 48 times the scaled density, split between the
						// columns; a 1080-pixel screen at density 3 gives (1080 - 144) / 2 = 468
						// pixels per cell.
						params.width = (MyApplication.getScreenWidth(getActivity()) - (int) (48 * MyApplication.getScaledDensity(getActivity()))) / ITEM_COL_NUM;
						itemLayout.setLayoutParams(params);

						// Items of type "icon" use nomal_item_layout and item_imageView; any other
						// type uses icon_layout and item_icon_imageView. The hidden layout is
						// INVISIBLE, so it still takes up space.
						if ("icon".equals(item.type)) {
							itemLayout.findViewById(R.id.icon_layout).setVisibility(View.INVISIBLE);
							itemLayout.findViewById(R.id.nomal_item_layout).setVisibility(View.VISIBLE);
							ScaleImageView scaleImageView = (ScaleImageView) itemLayout.findViewById(R.id.item_imageView);
							BitmapUtil.loadImage(getActivity(), R.drawable.img_nodata, item.thumbnail, scaleImageView);
							scaleImageView.setOnTouchListener(null);
						} else {
							itemLayout.findViewById(R.id.nomal_item_layout).setVisibility(View.INVISIBLE);
							itemLayout.findViewById(R.id.icon_layout).setVisibility(View.VISIBLE);
							ScaleImageView scaleImageView = (ScaleImageView) itemLayout.findViewById(R.id.item_icon_imageView);
							BitmapUtil.loadImage(getActivity(), R.drawable.img_nodata, item.thumbnail, scaleImageView);
							scaleImageView.setOnTouchListener(null);
						}

						ImageView newImgView = (ImageView) itemLayout.findViewById(R.id.new_item_imgView);

						// The new badge shows only for a signed-in user with at least one grant,
						// only while the waiting period is running, and only on the item whose
						// hash is the last list entry.
						if (mGetItemsList.size() > 0 && UserPrefs.isLoggedIn()) {
							if (!is24Passed && StringUtil.md5(item.image).equals(mGetItemsList.get(mGetItemsList.size() - 1))) {
								newImgView.setVisibility(View.VISIBLE);
							} else {
								newImgView.setVisibility(View.GONE);
							}
						} else {
							newImgView.setVisibility(View.GONE);
						}

						Button button = (Button) itemLayout.findViewById(R.id.item_button);
						// The get button works only for an unlocked item and a signed-in user; it
						// starts the download of the item's full image, passing its height.
						if (!mEventContents.contents.get(imageItemCount).isLocked && UserPrefs.isLoggedIn()) {//有効
							button.setEnabled(true);
							button.setText(getString(R.string.campaign_item_get_btn));

							button.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									downloadCampaignWp(item.image, item.imageHeight, false);
								}
							});

						} else {//無効
							// Locked items, and any item for a signed-out user, get a disabled
							// button labelled as locked.
							button.setEnabled(false);
							button.setText(getString(R.string.campaign_item_locked_btn));
							button.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									showSingleButtonDialog(getString(R.string.campaign_info_dialog_title), mEventContents.description, getString(R.string.dialog_btn_close),
											new MessageDialogFragment(null));
								}
							});
						}

						rowLayout.addView(itemLayout);
						imageItemCount++;
					}
				}

				mItemLayout.addView(rowLayout);

				layoutCount++;
			}

			mScrollView.setVisibility(View.VISIBLE);
			setInAnimation(mScrollView);
		}
	}

	private void setEventStatus() {
		// For a signed-in user, diff is the event time minus the last get time, and anything below
		// CAMPAIGN_GET_LIMIT locks the share with a countdown. Example: 100000 - 50000 = 50000 <
		// 86400 leaves 36400, which is 10 hours and 6 minutes.
		if (UserPrefs.isLoggedIn()) {
			is24Passed = true;
			long diff = mEventContents.time - AppPrefs.getLongByName("campaign_get_time" + Integer.toString(mEventId));
			if (diff < CAMPAIGN_GET_LIMIT) {
				setSahreButtonStatus(false);
				mLockTimeTextView.setText(getCountDown(diff));
				mLockTimeTextView.setVisibility(View.VISIBLE);
				is24Passed = false;
			} else {
				setSahreButtonStatus(true);
				mLockTimeTextView.setVisibility(View.GONE);
			}

			// Once the list holds as many hashes as there are items, the share stays locked and
			// the complete message replaces the countdown.
			if (mGetItemsList.size() >= mEventContents.contents.size()) {
				setSahreButtonStatus(false);
				mLockTimeTextView.setText(getString(R.string.campaign_info_complete_get));
				mLockTimeTextView.setVisibility(View.VISIBLE);
			}
		} else {
			// Signed-out users get an enabled share button; is24Passed is left unchanged here.
			setSahreButtonStatus(true);
			mLockTimeTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Overwrites the event's file with the whole list as one serialized object. Returns 0 on
	 * success and 1 when opening or writing fails, after logging the error.
	 */
	private int saveDataList(List<String> list) {
		int result = 0;
		try {
			FileOutputStream fileOutputStream = getActivity().openFileOutput(CAMPAIGN_GET_ITEM_FILE_NAME + String.valueOf(mEventId), Context.MODE_PRIVATE);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);

			objectOutputStream.writeObject(list);
			objectOutputStream.close();
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			result = 1;
			Logger.logError(e);
		} catch (IOException e) {
			result = 1;
			Logger.logError(e);
		}

		return result;
	}

	/**
	 * A missing, corrupted or unreadable file, or an unknown class, yields an empty list, so a
	 * first visit starts with nothing unlocked.
	 */
	private List<String> loadDataList(String fileName) {
		List<String> list = new ArrayList<String>();

		try {
			FileInputStream fileInputStream = getActivity().openFileInput(fileName);
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);

			list = (ArrayList<String>) objectInputStream.readObject();

			objectInputStream.close();
			fileInputStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return list;
	}

	private void presentItem() {
		// The in-place shuffle makes the pick random: the first item whose hash is not in the list
		// wins. When every item is already held, the last item after shuffling is chosen. Example:
		// shuffled hashes a, b, c with a held picks b.
		Collections.shuffle(mEventContents.contents);

		EventContents.Item item = new EventContents.Item();
		int index = 0;
		for (int i = 0; i < mEventContents.contents.size(); i++) {
			item = mEventContents.contents.get(i);

			if (mGetItemsList == null || mGetItemsList.indexOf(StringUtil.md5(item.image)) == -1) {
				index = i;
				break;
			} else {
				index = i;
			}
		}

		mEventContents.contents.get(index).isLocked = false;
		// Appending keeps the newest hash last, which the new badge in setEventItems depends on;
		// the list is saved at once so the grant survives a restart.
		mGetItemsList.add(StringUtil.md5(mEventContents.contents.get(index).image));
		saveDataList(mGetItemsList);

		// Copying the share time into the get-time entry ends the share-newer-than-grant
		// condition, so the same share does not grant a second item.
		AppPrefs.setLongByName("campaign_get_time" + Integer.toString(mEventId), AppPrefs.getLongByKey("campaign_share_time" + Integer.toString(mEventId)));
		Logger.logError("---[presentItem()]lastShareTime:" + AppPrefs.getLongByKey("campaign_share_time" + Integer.toString(mEventId)));
		Logger.logError("---[presentItem()]lastGetTime:" + AppPrefs.getLongByKey("campaign_get_time" + Integer.toString(mEventId)));

		showSingleButtonDialog(getString(R.string.campaign_info_dialog_title), getString(R.string.campaign_info_get_complete), getString(R.string.dialog_btn_close),
				new MessageDialogFragment(null));

		// Fetching again refreshes the status and the grid, and the new response replaces the
		// shuffled contents.
		getEventData();
	}

	private String getCountDown(long diff) {
		// The remaining seconds are CAMPAIGN_GET_LIMIT minus diff, split into whole hours and
		// leftover minutes, and zero minutes is raised to one. Example: a diff of 86390 leaves 10
		// seconds, giving hour 0 and min 0, which is passed on as 0 and 1.
		int hour = (int) (CAMPAIGN_GET_LIMIT - diff) / 60 / 60;
		int min = (int) (CAMPAIGN_GET_LIMIT - diff - hour * 60 * 60) / 60;

		if (min == 0) {
			min = 1;
		}

		if (min == 0 && hour == 0) {
			min = 1;
		}

		return getString(R.string.campaign_info_lock_time, hour, min);
	}

	private void setSahreButtonStatus(boolean flag) {
		// true enables share with its normal label and hides the lock icon; false disables it and
		// shows the locked label and the lock icon.
		mShareButton.setEnabled(flag);

		mShareButtonTextView.setText(flag ? getString(R.string.campaign_info_share_btn) : getString(R.string.campaign_item_locked_btn));

		mLockImageView.setVisibility(flag ? View.GONE : View.VISIBLE);
	}
}
