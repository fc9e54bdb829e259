/*
 * Lets the user compose a request for an icon or wallpaper addressed to another user. onCreate
 * reads the launch extras and hides the content. loadInitialData then fetches colours, apps,
 * comment templates and, when needed, the user's details in parallel, and onDataLoaded stores them
 * and calls updateViews to reveal the screen. The user can attach an app, a colour and an existing
 * material (returned by RequestMaterialListActivity through onActivityResult), and typing a
 * comment enables the button. The button follows the user first when isFollow is false, then posts
 * the request, and postSuccessExecute shows the sent dialog.
 */
package jp.obtenor.app.cocoppa.page.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MainTopActivity;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.list.App;
import jp.obtenor.app.cocoppa.list.AppDialogFragment;
import jp.obtenor.app.cocoppa.list.Color;
import jp.obtenor.app.cocoppa.list.ColorDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.DetailUser;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;
import jp.obtenor.app.cocoppa.widget.DownloadedConfirmDialogFragment;
import jp.obtenor.app.cocoppa.widget.ListSelectDialog;
import jp.obtenor.app.customviews.ScaleImageView;

import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

/**
 * Implementing ApiCallback lets this activity receive the result of submitRequest, which it tells
 * apart by the "Request/Create" tag.
 */
public class RequestMaterialActivity extends BaseActivity implements ApiCallback {
	// view
	@InjectView(R.id.icon) ScaleImageView mIcon;
	@InjectView(R.id.layout_icon) View mLayoutIcon;
	@InjectView(R.id.layout_wp) View mLayoutWp;
	@InjectView(R.id.wp) ScaleImageView mWp;
	@InjectView(R.id.user_image) CCUserImageView mUserImage;
	@InjectView(R.id.description) TextView mDescription;
	@InjectView(R.id.tab_icon) TextView mTabIcon;
	@InjectView(R.id.tab_wp) TextView mTabWp;
	@InjectView(R.id.app_arrow) ImageView mAppArrow;
	@InjectView(R.id.color_arrow) ImageView mColorArrow;
	@InjectView(R.id.add_app_layout) LinearLayout mAddAppLayout;
	@InjectView(R.id.add_color_layout) LinearLayout mAddColorLayout;
	@InjectView(R.id.app_layout) View mAppLayout;
	@InjectView(R.id.color_layout) View mColorLayout;
	@InjectView(R.id.comment) EditText mComment;
	@InjectView(R.id.request_btn) Button mRequestButton;

	/**
	 * When isFollow is true, the request button skips the follow call.
	 */
	private boolean isFollow;
	/**
	 * requestIcon and requestWp say whether the user accepts each kind of request; updateViews
	 * uses them to enable or disable the matching tab.
	 */
	private boolean requestIcon;
	private boolean requestWp;

	// Param
	private long userId;
	/**
	 * An empty userName makes fetchUserDetail load the user from the API; a name supplied in the
	 * intent skips that call.
	 */
	private String userName;
	private String userImageUrl;
	private String userCountry;
	/**
	 * These JSON strings come from the initial load and are handed unchanged to the app, colour
	 * and short-comment dialogs.
	 */
	private String colorJson;
	private String appJson;
	private String shortCommentJson;

	/**
	 * The tab selection; its value string is sent as the request type.
	 */
	private MaterialType requestType = MaterialType.ICON;

	/**
	 * materialId -1 means no material is attached. updateViews shows a preview only for values of
	 * 0 or more, and deleteMaterial sets it back to -1.
	 */
	private long materialId = -1;
	private MaterialType materialType = null;
	private String materialImage = null;

	/**
	 * -1 means nothing is chosen. showSelectedApp and showSelectedColor set these, and removeApp
	 * and removeColor put them back.
	 */
	private long appId = -1;
	private long colorId = -1;

	/**
	 * Set only when the follow call made by the request button succeeds, and used to choose the
	 * success dialog's message.
	 */
	private boolean requestCompleted = false;

	/**
	 * Only the user id is required; every setter returns the builder so calls can be chained.
	 */
	public static class IntentBuilder {
		private long userId;
		private String country;
		private String name;
		private String imageUrl;
		/**
		 * Written under REQUEST_MATERIAL_TYPE, which becomes the initially selected tab.
		 * selectedType is what goes under MATERIAL_TYPE.
		 */
		private MaterialType materialType = MaterialType.ICON;
		private MaterialType selectedType = null;
		private long materialId = -1;
		private String materialImage = null;
		private boolean iconRequest;
		private boolean wpRequest;
		private boolean follow;

		public IntentBuilder(long userId) {
			this.userId = userId;
		}

		public IntentBuilder setCountry(String country) {
			this.country = country;
			return this;
		}

		public IntentBuilder setName(String name) {
			this.name = name;
			return this;
		}

		public IntentBuilder setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public IntentBuilder setMaterialType(MaterialType type) {
			materialType = type;
			return this;
		}

		public IntentBuilder setFollow(boolean follow) {
			this.follow = follow;
			return this;
		}

		public IntentBuilder setIconRequest(boolean request) {
			iconRequest = request;
			return this;
		}

		public IntentBuilder setWpRequest(boolean request) {
			wpRequest = request;
			return this;
		}

		/**
		 * Every field is written under its ExtraKey name, so onCreate can read each one back with
		 * the same key. The enum values travel as Serializable extras.
		 */
		public Intent toIntent(Context context) {
			Intent intent = new Intent(context, RequestMaterialActivity.class);
			intent.putExtra(ExtraKey.USER_ID.toString(), userId);
			intent.putExtra(ExtraKey.USER_COUNTRY.toString(), country);
			intent.putExtra(ExtraKey.USER_NAME.toString(), name);
			intent.putExtra(ExtraKey.USER_IMAGE_URL.toString(), imageUrl);
			intent.putExtra(ExtraKey.REQUEST_MATERIAL_TYPE.toString(), materialType);
			intent.putExtra(ExtraKey.MATERIAL_TYPE.toString(), selectedType);
			intent.putExtra(ExtraKey.MATERIAL_ID.toString(), materialId);
			intent.putExtra(ExtraKey.MATERIAL_IMAGE.toString(), materialImage);
			intent.putExtra(ExtraKey.IS_FOLLOW.toString(), follow);
			intent.putExtra(ExtraKey.REQUEST_ICON.toString(), iconRequest);
			intent.putExtra(ExtraKey.REQUEST_WP.toString(), wpRequest);
			return intent;
		}
	}

	/**
	 * value is the string the API receives, and it matches the "icon" and "wp" types returned by
	 * the material list.
	 */
	public static enum MaterialType {
		ICON("icon"),
		WP("wp");

		public String value;

		MaterialType(String value) {
			this.value = value;
		}
	}

	/**
	 * Extra keys are the constants' names, taken from toString.
	 */
	public static enum ExtraKey {
		USER_ID,
		USER_COUNTRY,
		USER_NAME,
		USER_IMAGE_URL,
		REQUEST_MATERIAL_TYPE,
		MATERIAL_TYPE,
		MATERIAL_ID,
		MATERIAL_IMAGE,
		IS_FOLLOW,
		REQUEST_ICON,
		REQUEST_WP
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getResources().getString(R.string.request_material_activity_2));

		// Keeps the keyboard closed when the screen opens, even though the comment box is
		// focusable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		userId = getIntent().getLongExtra(ExtraKey.USER_ID.toString(), -1);
		// A missing extra reads as null, so the tab falls back to ICON.
		requestType = (MaterialType)getIntent().getSerializableExtra(ExtraKey.REQUEST_MATERIAL_TYPE.toString());
		if (requestType == null) {
			requestType = MaterialType.ICON;
		}
		materialType = (MaterialType)getIntent().getSerializableExtra(ExtraKey.MATERIAL_TYPE.toString());
		materialId = getIntent().getLongExtra(ExtraKey.MATERIAL_ID.toString(), -1);
		materialImage = getIntent().getStringExtra(ExtraKey.MATERIAL_IMAGE.toString());
		isFollow = getIntent().getBooleanExtra(ExtraKey.IS_FOLLOW.toString(), false);
		// Missing flags default to true, so both tabs stay enabled unless the intent or the loaded
		// user data says otherwise.
		requestIcon = getIntent().getBooleanExtra(ExtraKey.REQUEST_ICON.toString(), true);
		requestWp = getIntent().getBooleanExtra(ExtraKey.REQUEST_WP.toString(), true);
		userName = getIntent().getStringExtra(ExtraKey.USER_NAME.toString());
		userImageUrl = getIntent().getStringExtra(ExtraKey.USER_IMAGE_URL.toString());
		userCountry = getIntent().getStringExtra(ExtraKey.USER_COUNTRY.toString());

		setContentView(R.layout.request_material_activity);
		// Injection must follow setContentView, because the views are looked up in the inflated
		// layout.
		ButterKnife.inject(this);

		// The content stays hidden until updateViews makes it visible after loading, so no
		// half-filled form is shown.
		findViewById(android.R.id.content).setVisibility(View.GONE);

		loadInitialData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode 0 is the one used by onSourceSelected. type must be non-null, since a switch
		// on a null String throws NullPointerException. Types other than "icon" and "wp" leave the
		// preview unchanged.
		if (resultCode == RESULT_OK && requestCode == 0) {
			materialId = data.getLongExtra(RequestMaterialListActivity.itemIdExtra, -1);
			String type = data.getStringExtra(RequestMaterialListActivity.itemTypeExtra);
			String url = data.getStringExtra(RequestMaterialListActivity.itemUrlExtra);
			switch (type) {
				case "icon": materialType = MaterialType.ICON; addMaterialShown(MaterialType.ICON, url); break;
				case "wp": materialType = MaterialType.WP; addMaterialShown(MaterialType.WP, url); break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Both preview delete buttons land here. The id is cleared and both previews are hidden and
	 * emptied, whichever one was visible.
	 */
	@OnClick({ R.id.delete_icon, R.id.delete_wp})
	void deleteMaterial() {
		// 素材解除
		materialId = -1;
		mLayoutIcon.setVisibility(View.GONE);
		mLayoutWp.setVisibility(View.GONE);
		mIcon.setImageBitmap(null);
		mWp.setImageBitmap(null);
	}

	@OnClick({R.id.app_layout, R.id.color_layout, R.id.request_material_activity, R.id.short_comment_layout, R.id.request_btn})
	void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_layout:
				// アプリ選択
				new AppDialogFragment((App app) -> addApp(app), appJson, true).show(getSupportFragmentManager(), "dialog");
				break;
			case R.id.color_layout:
				// カラー選択
				ColorDialogFragment colorDialog = new ColorDialogFragment("select", color -> addColor(color), colorJson);
				colorDialog.show(getSupportFragmentManager(), "dialog");
				break;
			// Offers two sources; onSourceSelected maps position 0 to icons and position 1 to
			// wallpapers.
			case R.id.request_material_activity:
				String[] items = {
					getString(R.string.request_material_activity),
					getString(R.string.request_material_activity_8)
				};
				ListSelectDialog listSelectDialog = new ListSelectDialog(this, getString(R.string.request_material_activity_list_select_dialog), items);
				listSelectDialog.setOnItemClickListener(((parent, view, position, id) -> {
					onSourceSelected(listSelectDialog, parent, view, position, id);
				}));
				listSelectDialog.show();
				break;
			case R.id.short_comment_layout:
				// shortCommentJson comes from the template list loaded at start.
				ViewHelpers.showShortCommentDialog(this, shortCommentJson, mComment, "request");
				break;
			case R.id.request_btn:
				// If the user is not followed yet, a "User/Follow" call runs first. The request is
				// submitted on both success and failure; success also sets requestCompleted and
				// records follow status 1 for userId.
				if (isFollow) {
					submitRequest();
				} else {
					new ApiTask(this, () -> fetchUserInfo(), new ApiCallback() {
						@Override
						public void postSuccessExecute(String body, String tag) {
							requestCompleted = true;
							MyApplication.updateFollowStatus(userId, 1);
							submitRequest();
						}

						@Override
						public void postFailedExcute(String body, String tag, int errorCode) {
							submitRequest();
						}
					}, "User/Follow").excute();
				}
				break;
		}
	}

	/**
	 * Both previews are hidden first so that at most one is visible; then the one matching type is
	 * shown and loaded from url.
	 */
	private void addMaterialShown(MaterialType type, String url) {
		mLayoutIcon.setVisibility(View.GONE);
		mLayoutWp.setVisibility(View.GONE);
		ScaleImageView imageView = null;
		switch (type) {
			case ICON:
				mLayoutIcon.setVisibility(View.VISIBLE);
				imageView = mIcon;
				break;
			case WP:
				mLayoutWp.setVisibility(View.VISIBLE);
				imageView = mWp;
				break;
		}
		BitmapUtil.loadImage(this, 0, url, imageView);
	}

	void addApp(App app) {
		showSelectedApp(app.id, app.name);
	}

	/**
	 * A null colour from the dialog is ignored.
	 */
	void addColor(Color color) {
		if (color != null) {
			showSelectedColor(color.id, color.color);
		}
	}

	/**
	 * Disabling the app row and hiding its arrow means only one app chip can be added; removeApp
	 * re-enables the row.
	 */
	private void showSelectedApp(long selectedAppId, String name) {
		appId = selectedAppId;
		mAppArrow.setVisibility(View.GONE);
		mAppLayout.setEnabled(false);
		// The chip is inflated without a parent and then added to mAddAppLayout. Its delete button
		// removes exactly this chip.
		LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.request_material_activity_layout, null);
		mAddAppLayout.addView(layout);
		mAppArrow.setVisibility(View.GONE);
		TextView appName = (TextView) layout.findViewById(R.id.text);
		appName.setText(name);
		Button deleteApp = (Button) layout.findViewById(R.id.delete);
		deleteApp.setOnClickListener(v -> removeApp(layout, v));
	}

	void removeApp(LinearLayout layout, View v) {
		appId = -1;
		mAppLayout.setEnabled(true);
		mAppArrow.setVisibility(View.VISIBLE);
		mAddAppLayout.removeView(layout);
	}

	private void showSelectedColor(long selectedColorId, String selectedColor) {
		colorId = selectedColorId;
		mColorArrow.setVisibility(View.GONE);
		mColorLayout.setEnabled(false);
		View view = getLayoutInflater().inflate(R.layout.request_material_activity_view, null);
		mAddColorLayout.addView(view);
		Button deleteColor = (Button) view.findViewById(R.id.delete);
		deleteColor.setOnClickListener(v -> removeColor(view, v));
		ScaleImageView color = (ScaleImageView) view.findViewById(R.id.color);
		// "colorful" and "white" use their own drawables. Any other value is treated as hex
		// without the '#', e.g. "ff0000" becomes "#ff0000" for parseColor, which throws
		// IllegalArgumentException on strings it cannot parse.
		if (selectedColor.equals("colorful")) {
			color.setImageResource(R.drawable.request_material_activity_color);
		} else if (selectedColor.equals("white")) {
			color.setImageResource(R.drawable.request_material_activity_color_2);
		} else {
			color.setBackgroundColor(android.graphics.Color.parseColor("#" + selectedColor));
		}
	}

	void removeColor(View view, View v) {
		colorId = -1;
		mColorArrow.setVisibility(View.VISIBLE);
		mAddColorLayout.removeView(view);
		mColorLayout.setEnabled(true);
	}

	@OnTextChanged(R.id.comment)
	void onCommentChanged(CharSequence text) {
		// Caps the comment at 10 lines. The button is enabled only for a non-empty comment, so
		// deleting the last character (length 0) disables it again.
		StringUtil.limitLines(mComment, text.toString(), 10);
		mRequestButton.setEnabled(text.length() >= 1);
	}

	@OnClick({R.id.tab_icon, R.id.tab_wp})
	void onTabChanged(View v) {
		switch (v.getId()) {
			case R.id.tab_icon:
				requestType = MaterialType.ICON;
				break;
			case R.id.tab_wp:
				requestType = MaterialType.WP;
				break;
		}

		// The app picker is shown only for icon requests and hidden on the wallpaper tab.
		mAppLayout.setVisibility(requestType == MaterialType.ICON ? View.VISIBLE : View.GONE);
		updateTabColors();
	}

	@Override
	@SuppressLint("ValidFragment")
	public void postSuccessExecute(String body, String tag) {
		// Only the "Request/Create" tag is handled. The message depends on requestCompleted, and
		// confirming the dialog opens the user's detail page through openUserDetail.
		switch (tag) {
			case "Request/Create":
				DownloadedConfirmDialogFragment dialog = new SentDialogFragment(() -> openUserDetail());
				showDownloadedConfirmDialog(
						getResources().getString(R.string.item_select_folder_fragment),
						getResources().getString(requestCompleted ? R.string.request_material_activity_6 : R.string.request_material_activity_3),
						getResources().getString(R.string.request_material_activity_5) + "\n" + getResources().getString(R.string.request_material_activity_7),
						getResources().getString(R.string.request_material_activity_4),
						dialog);
				break;
		}
	}

	/**
	 * The request's confirmation: cancelling it closes this screen. A named public static class,
	 * because the support fragment manager refuses anonymous fragments.
	 */
	public static class SentDialogFragment extends DownloadedConfirmDialogFragment {
		/**
		 * Fragments need a public no-argument constructor so the system can re-create them.
		 */
		public SentDialogFragment() {
		}

		SentDialogFragment(ConfirmListener listener) {
			super(listener);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			getActivity().finish();
		}
	}

	final void openUserDetail() {
		Intent intent = new Intent(this, MainTopActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setData(Uri.parse("cocoppa://cocoppa/user_detail/id=" + String.valueOf(userId)));
		startActivity(intent);
	}

	private void updateViews() {
		mAppLayout.setVisibility(requestType == MaterialType.ICON ? View.VISIBLE : View.GONE);

		mUserImage.setBuilder(new CCUserImageView.Builder(userImageUrl).withCountry(userCountry).withTheme(CCUserImageView.Theme.WHITE));

		// getColor returns ARGB, so an opaque colour gives eight hex digits, e.g. 0xff3399cc gives
		// "ff3399cc", and substring(2) drops the alpha to leave "3399cc" for the font tag.
		String color = Integer.toHexString(getResources().getColor(R.color.base_page_fragment_3)) ;
		String userName = String.format("<font color='#%s'><b>%s</b></font>", color.substring(2, color.length()), this.userName);
		mDescription.setText(Html.fromHtml(getString(R.string.request_material_activity_description, userName)));

		mIcon.setOnClickListener(null);
		mWp.setOnClickListener(null);
		// Shows a material passed in the intent. materialType must then be set, because
		// addMaterialShown switches on it.
		if (materialId >= 0) {
			addMaterialShown(materialType, materialImage);
		}

		// Tabs for kinds the user does not accept are disabled, and updateTabColors then greys
		// them out.
		mTabIcon.setEnabled(requestIcon);
		mTabWp.setEnabled(requestWp);

		updateTabColors();

		findViewById(android.R.id.content).setVisibility(View.VISIBLE);
	}

	private void updateTabColors() {
		// The selected tab gets the "on" colour. Unselected tabs use one colour when enabled and
		// another when disabled.
		mTabIcon.setTextColor(getResources().getColor(requestType == MaterialType.ICON ? R.color.myboard_search_fragment_color_on : (mTabIcon.isEnabled() ? R.color.myboard_post_activity_2 : R.color.request_material_activity)));
		mTabWp.setTextColor(getResources().getColor(requestType == MaterialType.WP ? R.color.myboard_search_fragment_color_on : (mTabWp.isEnabled() ? R.color.myboard_post_activity_2 : R.color.request_material_activity)));
	}

	/**
	 * The "Request/Create" tag routes the success back to postSuccessExecute.
	 */
	private void submitRequest() {
		new ApiTask(this, () -> postRequest(), this, "Request/Create", true).excute();
	}

	/**
	 * Runs inside the ApiTask. A null materialType is sent as an empty string, and the -1 ids mean
	 * nothing is selected.
	 */
	final String postRequest() throws Exception {
		return ApiClient2.createRequest(userId, requestType.value, mComment.getText().toString(), materialId,
				materialType != null ? materialType.value : "", appId, colorId);
	}

	/**
	 * Result indices follow the order of the calls in loadInitialData: 0 fetchColors, 1
	 * fetchApps, 2 fetchShortComments, 3 fetchUserDetail.
	 */
	void onDataLoaded(MultipleResults results) {
		// The casts rely on each fetch returning a String.
		colorJson = (String)results.get(0).getResult();
		appJson = (String)results.get(1).getResult();

		shortCommentJson = (String) results.get(2).getResult();

		// detail is null when fetchUserDetail skipped the call, and then the intent's values stay
		// in force.
		String detail = (String) results.get(3).getResult();
		if (detail != null) {
			DetailUser user = JsonUtil.parseJson(JsonUtil.getResult(detail),
					DetailUser.class);
			// The API sends these flags as integers, and only 1 counts as true.
			isFollow = user.isFollow == 1;
			requestIcon = user.iconRequest == 1;
			requestWp = user.wpRequest == 1;
			userName = user.name;
			userImageUrl = user.image;
			userCountry = user.country;
		}

		// When only wallpapers are accepted, the tab switches to WP, e.g. iconRequest 0 with
		// wpRequest 1.
		if (!requestIcon && requestWp) {
			requestType = MaterialType.WP;
		}

		updateViews();
	}

	void onLoadFailed(OneReject reject) {
		// The retry action repeats the whole four-part load, not just the part that failed.
		processApiException((Throwable) reject.getReject(), () -> {
			retryLoad();
		});
	}

	/**
	 * Runs after both success and failure, so the loading dialog shown by loadInitialData is
	 * always dismissed.
	 */
	final void onLoadFinished(Promise.State state, MultipleResults resolved, OneReject reject) {
		hideLoadingDialog();
	}

	// =================== load task ===================

	final void retryLoad() {
		loadInitialData();
	}

	private void loadInitialData() {
		showLoadingDialog();
		// The four fetches run as one combined promise. fail receives the first rejection, and
		// done runs only if all four resolve. AndroidDeferredManager delivers these callbacks on
		// the UI thread, which lets onDataLoaded update views.
		new AndroidDeferredManager().when(
				() -> fetchColors(),
				() -> fetchApps(),
				() -> fetchShortComments(),
				() -> fetchUserDetail()
			)
			.fail(reject -> onLoadFailed(reject))
			.done(results -> onDataLoaded(results))
			.always((state, resolved, reject) -> onLoadFinished(state, resolved, reject));
	}

	static Object fetchColors() throws Exception {
		return ApiClient2.checkResponse(ApiClient2.getColorContent("icon"));
	}

	static Object fetchApps() throws Exception {
		return ApiClient2.checkResponse(ApiClient2.getApplicationContent());
	}

	static Object fetchShortComments() throws Exception {
		return ApiClient2.checkResponse(ApiClient2.getShortComments("request"));
	}

	final Object fetchUserDetail() throws Exception {
		// Returning null fills result index 3 with null, which onDataLoaded reads as "use the
		// intent's user data".
		return TextUtils.isEmpty(userName) ?
			ApiClient2.checkResponse(ApiClient2.getUserDetail(userId, 0)) : null;
	}

	final String fetchUserInfo() throws Exception {
		// Sends the follow call for userId; the request button uses it before submitting when
		// isFollow is false.
		return ApiClient2.followUser(userId, null);
	}

	final void onSourceSelected(ListSelectDialog dialog, AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(RequestMaterialActivity.this, RequestMaterialListActivity.class);
		intent.putExtra(RequestMaterialListActivity.userIdExtra, userId);
		intent.putExtra(RequestMaterialListActivity.userNameExtra, userName);

		// Positions other than 0 and 1 add no type extra. Request code 0 is what onActivityResult
		// checks for.
		switch (position) {
			case 0:
				intent.putExtra(RequestMaterialListActivity.materialTypeExtra, MaterialType.ICON);
				break;
			case 1:
				intent.putExtra(RequestMaterialListActivity.materialTypeExtra, MaterialType.WP);
				break;
		}

		startActivityForResult(intent, 0);
		dialog.dismiss();
	}
}
