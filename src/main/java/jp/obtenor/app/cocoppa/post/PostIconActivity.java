/*
 * Screen for posting a new icon, or for editing and deleting an existing one, built on fields
 * shared with BasePostActivity such as titleEdit, memoEdit, tags, selectedImage, cameraCheck,
 * busy, state and count. onCreate wires the views. When a key_json extra is present, it fills them
 * from an IconDetail and sets busy, which sends the action button down the Icon/Edit path instead
 * of Icon/Create. A new post passes a chain of checks in onClick, then emptyCallback either
 * creates the icon at once or first asks for a color. Each API task reports to postSuccessExecute
 * or postFailedExcute, which switch on the API name and re-enable the buttons disabled before the
 * request.
 */
package jp.obtenor.app.cocoppa.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment.ButtonListener;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.list.App;
import jp.obtenor.app.cocoppa.list.AppDialogFragment;
import jp.obtenor.app.cocoppa.list.AppDialogFragment.DecideCallback;
import jp.obtenor.app.cocoppa.list.Color;
import jp.obtenor.app.cocoppa.list.ColorDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.request.UserStatusCheckTask;
import jp.obtenor.app.cocoppa.network.request.ToggleTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.IconDetail;
import jp.obtenor.app.cocoppa.network.gsonmodel.IconWpCreate;
import jp.obtenor.app.cocoppa.search.request.ColorListRequest;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.PhotoPicker;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.widget.DownloadedConfirmDialogFragment;

public class PostIconActivity extends BasePostActivity 
	implements OnClickListener,OnCheckedChangeListener, ApiCallback{
	
	private TextView titleTextView;
	private ImageView iconImageView;
	private Button deleteImageButton;
	private Button deleteButton;
	private LinearLayout selectImageLayout;
	private LinearLayout appTagContainer;
	private LinearLayout appSelectLayout;
	/**
	 * Set only from the key_json extra in onCreate and null otherwise; it is the id sent by
	 * IconDeleteTask and IconEditTask.
	 */
	private String iconId;
	/**
	 * Tag of the app picked in the app dialog; an empty string means none, and createIcon adds it
	 * to the request tags only when it is non-empty.
	 */
	private String selectedAppTag = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in the base field type and sent with the Content/Color request in emptyCallback.
		this.type = "icon";

		// These strings match the names given to the tasks created in this class, so both lists
		// and the callbacks key on the same names.
		singleDialogApis.add("Icon/Create");
		singleDialogApis.add("Icon/Delete");
		singleDialogApis.add("Icon/Edit");
		noDialogApis.add("User/StatusCheck");
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.post_icon_activity);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		titleTextView = (TextView) findViewById(R.id.title_text_view);
		iconImageView = (ImageView) findViewById(R.id.icon_image);
		iconImageView.setOnClickListener(this);

		deleteImageButton = (Button) findViewById(R.id.delete_image_button);
		deleteImageButton.setOnClickListener(this);
		// Starts hidden; its visibility is later read as "an image has been picked" by onClick and
		// confirmExit, and its tag holds the picked file path.
		deleteImageButton.setVisibility(View.GONE);
		deleteButton = (Button) findViewById(R.id.hs_guide_popup_dialog_fragment);
		deleteButton.setOnClickListener(this);
		reviewText = (TextView) findViewById(R.id.review_text);
		reviewText.setOnClickListener(this);
		
		appTagContainer = (LinearLayout) findViewById(R.id.app_tag_container);
		appSelectLayout = (LinearLayout) findViewById(R.id.app_select_layout);
		appSelectLayout.setVisibility(View.VISIBLE);
		appSelectLayout.setOnClickListener(this);
		
		// Called before the key_json branch, which goes on to use base-class views such as
		// titleEdit, actionButton, colorLayout and tagLayout.
		initViews();
		
		selectImageLayout = (LinearLayout) findViewById(R.id.select_image_layout);
		// With key_json present the image can't be replaced: the image view is disabled and loses
		// its touch listener, the select prompt is hidden, and the picture comes from the
		// key_bitmap extra.
		if(getIntent().getStringExtra("key_json") != null){
			titleTextView.setText(getString(R.string.post_icon_activity_title_text_view));
			actionButton.setText(getString(R.string.item_select_folder_fragment_3));
			deleteButton.setVisibility(View.VISIBLE);
			
			// A true busy later sends the action button to the edit branch, makes confirmExit
			// always ask before closing, and enables the wait-status check in onCheckedChanged.
			busy = true;
			deleteImageButton.setVisibility(View.GONE);
			iconImageView.setEnabled(false);
			iconImageView.setOnTouchListener(null);
			selectImageLayout.setVisibility(View.GONE);
			
			Bundle extras = getIntent().getExtras();
			iconImageView.setImageBitmap((Bitmap)extras.get("key_bitmap"));
			setTitle(getString(R.string.post_icon_activity_title_text_view));
			String json = getIntent().getStringExtra("key_json");
			Gson gson = new Gson();
			Logger.logError(json);
			IconDetail param = gson.fromJson(json, IconDetail.class);
			// state keeps the icon's status and count its isOpen flag; together they decide the
			// locking below and whether addAppView's delete button removes the row.
			state = param.status;
			count = param.isOpen;
			iconId = Long.toString(param.iconId);
			titleEdit.setText(param.iconName);
			memoEdit.setText(param.description);
			// The box mirrors isOpen: with 1 it is shown checked and disabled so it can't be
			// turned off, with 0 it stays editable.
			cameraCheck.setChecked(param.isOpen == 1);
			cameraCheck.setEnabled(param.isOpen != 1);
			// A color row is added only when the detail carries a color name; colorId is narrowed
			// to int and turned to text for addImageView.
			if(!TextUtils.isEmpty(param.colorName)){
				addImageView(Integer.toString((int)param.colorId), param.colorCode);
			}
			// param.tag must be non-null here; only the map's values become tags and its keys are
			// dropped.
			if(!param.tag.isEmpty()){
				for(Entry<String, String> entry : param.tag.entrySet()){
					tags.add(entry.getValue());
				}
				refreshTags();
			}
			
			// Any status other than 2, with isOpen 1, disables every editable control and hides
			// the action button, leaving delete usable; e.g. status 1 with isOpen 1 locks the
			// form, while status 2 with isOpen 1 does not.
			if(state != 2 && count == 1){
				titleEdit.setEnable(false);
				memoEdit.setEnabled(false);
				memoEdit.setTextColor(android.graphics.Color.BLACK);
				appSelectLayout.setEnabled(false);
				colorLayout.setEnabled(false);
				tagLayout.setEnabled(false);
				cameraCheck.setEnabled(false);
				actionButton.setEnabled(false);
				actionButton.setVisibility(View.GONE);
			}
			
			AppPrefs.trackPageView("pv_detail_edit");
		}else{
			AppPrefs.trackPageView("pv_post_hs");
		}	
		
		// A User/StatusCheck is sent for any status other than creator; if it fails,
		// postFailedExcute closes the screen once the dialog is dismissed.
		if(!UserPrefs.getUserStatus().equals("creator")){
			new UserStatusCheckTask(this, false, "User/StatusCheck", this).excute();
		}
		
		// Registered last, so the setChecked call made while filling from key_json does not reach
		// onCheckedChanged.
		cameraCheck.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles its shared views first; the checks below only match this class's
		// own views.
		super.onClick(v);

		if(v == iconImageView){//画像選択
			// Opens the base image menu with a 256 by 256 target, a folder and file name, and the
			// views it may update or reset.
			showImageMenu(this, 256, 256, "CocoPPa/.post/icon", "icon.png", iconImageView, deleteImageButton, R.drawable.post_icon_activity, selectImageLayout);
		}else if(v == deleteImageButton){
			// Restores the placeholder, shows the prompt, clears the stored path and hides the
			// button; together these mark "no image" for onClick, confirmExit and the /camera test
			// in onCheckedChanged.
			iconImageView.setImageResource(R.drawable.post_icon_activity);
			selectImageLayout.setVisibility(View.VISIBLE);
			deleteImageButton.setTag(null);
			deleteImageButton.setVisibility(View.GONE);
		}else if(v == actionButton){//投稿
			// With busy false the checks run in a fixed order: image picked, app row added, title
			// not blank, and the first failure shows its own dialog. If cameraCheck is set, the
			// user status decides next: wait only shows a dialog, standard or beginner show a
			// dialog whose button continues, and any other status continues at once.
			if(!busy){
				if(deleteImageButton.getVisibility() == View.VISIBLE){
					if(!(appTagContainer.getChildCount() == 0)){
						if(!StringUtil.isBlank(titleEdit.getText())){
							if(cameraCheck.isChecked()){
								String state = UserPrefs.getUserStatus();
								if(state.equals("wait")){
									showErrorDialog2(getString(R.string.post_icon_activity_6), getString(R.string.post_icon_activity_7), new MessageDialogFragment(R.layout.post_icon_activity_3, null));
								}else if(state.equals("standard") || state.equals("beginner")){
									showErrorDialog2(getString(R.string.post_icon_activity_7), null, new MessageDialogFragment(R.layout.post_icon_activity_3, new ButtonListener() {
										@Override
										public void onClickButton() {
											emptyCallback();
										}
									}));
								}else{
									emptyCallback();
								}
							}else{
								emptyCallback();
							}
						}else{
							showSingleButtonDialog(getString(R.string.delete_account_activity_3), getString(R.string.post_no_title), "OK", new MessageDialogFragment(null));
						}
					}else{
						showSingleButtonDialog(getString(R.string.delete_account_activity_3), getString(R.string.post_icon_no_app), "OK", new MessageDialogFragment(null));
					}
				}else{
					showSingleButtonDialog(getString(R.string.delete_account_activity_3), getString(R.string.post_icon_no_image), "OK", new MessageDialogFragment(null));
				}
			}else{//編集
				// For an existing icon, only a non-blank title is required before emptyAction.
				if(!StringUtil.isBlank(titleEdit.getText())){
					emptyAction();
				}else{
					showSingleButtonDialog(getString(R.string.delete_account_activity_3), getString(R.string.post_no_title), "OK", new MessageDialogFragment(null));
				}
			}			
		}else if(v == deleteButton){//削除
			// The right button disables deleteButton and sends Icon/Delete with iconId; both
			// result callbacks enable it again.
			showDoubleButtonDialog(getString(R.string.delete_account_activity_3), 
					getString(R.string.base_page_fragment_2),
					getString(R.string.common_log_in), 
					getString(R.string.common_cancel_right), new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {

						@Override
						public void onClickRightButton() {
							deleteButton.setEnabled(false);
							new IconDeleteTask(PostIconActivity.this, "Icon/Delete", iconId, PostIconActivity.this).excute();
						}
						
						@Override
						public void onClickLeftButton() {
						}
					}));
		}else if(v == appSelectLayout){
			// Disabled while Content/Application is in flight so repeated taps can't start a
			// second request; each callback re-enables it.
			appSelectLayout.setEnabled(false);
			new ToggleTask(PostIconActivity.this, new ApiTask.ApiCallback() {
				
				@Override
				public void postSuccessExecute(String json, String apiName) {
					Logger.logError(json);
					appSelectLayout.setEnabled(true);
					new AppDialogFragment(new DecideCallback(){
						@Override
						public void onClickButton(App app) {
							// Only the chosen app's first tag is used, so app.tag must hold at
							// least one entry.
							addAppView(app.name, app.tag.get(0));
						}
					}, json, true).show(getSupportFragmentManager(), "dialog");
				}
				
				@Override
				public void postFailedExcute(String json, String apiName, int statusCode) {
					appSelectLayout.setEnabled(true);
				}
			}, true, "Content/Application").excute();
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only successful results are handled; request codes 1 and 2 are skipped here, and every
		// other code goes to PhotoPicker.
		if(resultCode == RESULT_OK){
			switch(requestCode){
				case 1:
				case 2:
					break;
				default:
					PhotoPicker.onActivityResult(requestCode, resultCode, data, this, new PhotoPicker.PickCallback(){

						@Override
						public void onPath(String path) {
							// The path and the visible button are set before decoding, so the
							// image counts as picked even if decoding below throws.
							deleteImageButton.setTag(path);
							deleteImageButton.setVisibility(View.VISIBLE);
							try {							
								Logger.logError(path);
								
								// Two-pass decode: the first pass reads only the bounds, then a
								// sample size is chosen for a square a third of the screen width,
								// e.g. 360 by 360 on a 1080 px wide screen, and the second pass
								// decodes the bitmap.
								Options opts = new Options();
								opts.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(path, opts);
								
								opts.inSampleSize = PhotoPicker.calculateInSampleSize(opts, MyApplication.getScreenWidth((Context) PostIconActivity.this)/3, MyApplication.getScreenWidth((Context) PostIconActivity.this)/3);
								opts.inJustDecodeBounds = false;
								Bitmap bmp = BitmapFactory.decodeFile(path, opts);
								
								iconImageView.setImageBitmap(bmp);
								selectImageLayout.setVisibility(View.GONE);
							} catch (Exception e) {
								Logger.logWarning(e);
							}
							
						}

						@Override
						public void onStatus(int status) {
							Logger.logWarning(status);
						}
					});
					 break;
			}
		}
	}

	/**
	 * A non-empty selectedImage means a color is already chosen, so the icon is created at once.
	 * Otherwise colors are fetched and the dialog runs createIcon when the user decides, with or
	 * without a color, since a null value only skips addImageView. A failed fetch re-enables
	 * colorLayout and creates nothing.
	 */
	private void emptyCallback(){
		if(!TextUtils.isEmpty(selectedImage)){
			createIcon();
		}else{
			new ColorListRequest(this, new ApiCallback() {

				@Override
				public void postSuccessExecute(String json, String apiName) {
					colorLayout.setEnabled(true);
					new ColorDialogFragment("select", new ColorDialogFragment.DecideCallback(){
						@Override
						public void onClickButton(Color value) {
							if(value != null){
								addImageView(Integer.toString(value.id), value.color);
							}
							createIcon();
						}
					}, json).show(getSupportFragmentManager(), "dialog");
				}

				@Override
				public void postFailedExcute(String json, String apiName, int statusCode) {
					colorLayout.setEnabled(true);
				}
			}, true, "Content/Color", type).excute();
		}
	}
	
	private void emptyAction(){
		// Stays disabled until the Icon/Edit response, when either callback enables it again.
		// Unlike createIcon, the request sends only the shared tags, without selectedAppTag.
		actionButton.setEnabled(false);
		new IconEditTask(this, "Icon/Edit", iconId, titleEdit.getText(),
				cameraCheck.isChecked() ? 1 : 0,
				memoEdit.getText().toString(),
				"",
				selectedImage,
				joinTags(tags),
				this).excute();
	}
	
	@Override
	public void postSuccessExecute(String json, String apiName) {
		Logger.logError(json);
		deleteButton.setEnabled(true);
		actionButton.setEnabled(true);
		// The local post count is raised before parsing, so a response that fails to parse still
		// counts.
		if(apiName.equals("Icon/Create")){
			AppPrefs.setMaterialPostCount(AppPrefs.getMaterialPostCount() + 1);
			
			Gson gson = new Gson();
			IconWpCreate param = null;
			try {
				// A syntax error leaves param null, and then no dialog is shown, leaving the
				// screen open.
				param = gson.fromJson(JsonUtil.getResult(json), IconWpCreate.class);
			} catch (JsonSyntaxException e) {
				Logger.logError(e.getMessage());
			}
			
			if(param != null){	
				// complete is true when request is 1 or the user is not a creator; e.g. a creator
				// with request 0 gets false, so the extra line is appended and the dialog gets
				// "icon". startActivityAfter holds only for a creator with request 1.
				boolean complete = (param.request == 1 || 
						(!UserPrefs.getUserStatus().equals("creator")));
				
				String msg = getString(R.string.post_icon_posted)
						+ (complete ? "" : "\n" + getString(R.string.post_icon_activity_14));
				final boolean startActivityAfter = UserPrefs.getUserStatus().equals("creator") && param.request == 1;
				
				showDownloadedConfirmDialog(
						getString(R.string.delete_account_activity_3), 
						msg, 
						cameraCheck.isChecked() ? getString(R.string.post_icon_activity_15) : "", 
						getString(startActivityAfter ? R.string.post_icon_activity_5 : R.string.item_select_folder_fragment_5),
						new DownloadedConfirmDialogFragment(new DownloadedConfirmDialogFragment.ConfirmListener(){

							@Override
							public void onConfirm() {
								setResult(RESULT_OK);
								// finish only schedules the close, so the following startActivity
								// still opens a fresh form; it passes no key_json extra.
								finish();
								if(startActivityAfter){
									startActivity(new Intent(PostIconActivity.this, PostIconActivity.class));
								}
							}
							
						} 
						, complete ? "" : "icon"
						, complete));
			}

		}else if(apiName.equals("Icon/Edit")){
			showSingleButtonDialog(getString(R.string.delete_account_activity_3), 
					getString(R.string.post_icon_activity_3),
					"OK",
					new MessageDialogFragment(new ButtonListener(){

						@Override
						public void onClickButton() {
							// Reports success to the caller and closes only after the message
							// dialog's button is pressed.
							setResult(RESULT_OK);
							finish();
						}
				
			}));
		}else if(apiName.equals("Icon/Delete")){
			showSingleButtonDialog(getString(R.string.delete_account_activity_3), 
					getString(R.string.post_icon_activity_12),
					"OK",
					new MessageDialogFragment(new ButtonListener(){

				@Override
				public void onClickButton() {
					// Unlike the edit path, the result carries an empty Intent along with
					// RESULT_OK.
					setResult(RESULT_OK, new Intent());
					finish();
				}
		
			}));
		}
	}
	
	@Override
	public void postFailedExcute(String json, String apiName, int statusCode) {
		// Base handling runs first; then both buttons are re-enabled whichever API failed.
		super.postFailedExcute(json, apiName, statusCode);
		
		Logger.logWarning(json);
		actionButton.setEnabled(true);
		deleteButton.setEnabled(true);
		if(apiName.equals("User/StatusCheck")){
			// The stored status is read again here, so the screen closes only if it is still not
			// creator.
			if(!UserPrefs.getUserStatus().equals("creator")){
				showSingleButtonDialog(getString(R.string.post_icon_activity_4), getString(R.string.post_icon_activity), "OK", new MessageDialogFragment(null, new MessageDialogFragment.CloseListener() {
					@Override
					public void onClose() {
						finish();
					}
				}));
			}
		}
	}
	
	
	@Override
	public void onBackPressed() {
		confirmExit();
	}
	
	private void confirmExit(){
		// With busy true it always asks before closing. Otherwise it closes at once only when
		// title, memo, color, tags and picked image are all empty; e.g. one tag alone brings up
		// the confirm dialog.
		if(this.busy){
			showDoubleButtonDialog(getString(R.string.delete_account_activity_3), 
					getString(R.string.post_icon_activity_2),
					getString(R.string.base_page_fragment), 
					"OK", new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {

						@Override
						public void onClickRightButton() {
							finish();
						}
						
						@Override
						public void onClickLeftButton() {
						}
					}));
		}else{
			if(TextUtils.isEmpty(titleEdit.getText()) && TextUtils.isEmpty(memoEdit.getText().toString()) 
					&& TextUtils.isEmpty(selectedImage) && tags.size() <= 0 && deleteImageButton.getVisibility() != View.VISIBLE){
				finish();
			}else{
				showDoubleButtonDialog(getString(R.string.delete_account_activity_3), 
						getString(R.string.post_icon_activity_11),
						getString(R.string.base_page_fragment), 
						"OK", new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {

							@Override
							public void onClickRightButton() {
								finish();
							}
							
							@Override
							public void onClickLeftButton() {
							}
						}));
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only turning the box on is checked, in order: an image path containing /camera unchecks
		// it with a dialog; a wait user with busy true unchecks it with a dialog; standard or
		// beginner users only see a dialog and the box stays on. The setChecked(false) calls
		// re-enter with false and do nothing.
		if(isChecked){
			if(deleteImageButton.getTag() != null && deleteImageButton.getTag().toString().contains("/camera")){
				cameraCheck.setChecked(false);
				showSingleButtonDialog(getString(R.string.delete_account_activity_3), getString(R.string.post_icon_activity_10), "OK", new MessageDialogFragment(null));
			}else if(UserPrefs.getUserStatus().equals("wait") && busy){
				cameraCheck.setChecked(false);
				showErrorDialog2(getString(R.string.post_icon_activity_6), getString(R.string.post_icon_activity_7), new MessageDialogFragment(R.layout.post_icon_activity_3, null));
			}else if(UserPrefs.getUserStatus().equals("standard") || UserPrefs.getUserStatus().equals("beginner")){
				showErrorDialog2(null, null, new MessageDialogFragment(R.layout.post_icon_activity_2, 
						null));
			}
		}
	}

	/**
	 * Adds one app row, hides iconImage and disables the selector so only one app can be chosen.
	 */
	public void addAppView(String appName, final String tag){
		iconImage.setVisibility(View.GONE);
		appSelectLayout.setEnabled(false);
		final LinearLayout appView = (LinearLayout) inflater.inflate(R.layout.request_material_activity_layout,null);
		appTagContainer.addView(appView);
		this.iconImage.setVisibility(View.GONE);
		this.selectedAppTag = tag;
		((TextView)appView.findViewById(android.support.v4.R.id.text)).setText(appName);
		((Button)appView.findViewById(R.id.delete_image_button)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {	
				// The selector is always re-enabled, but the row is removed and selectedAppTag
				// cleared only when state is 2 or count is 0.
				appSelectLayout.setEnabled(true);
				if(state == 2 || count == 0){
					iconImage.setVisibility(View.VISIBLE);
					appTagContainer.removeView(appView);
					selectedAppTag = "";
				}
			}
		});
	}
	
	private void createIcon(){
		// Disabled until an Icon/Create callback enables it again.
		actionButton.setEnabled(false);
		List<String> images = new ArrayList<String>();
		// The picked path must be non-null; the image check in onClick comes before every route to
		// this call.
		images.add(deleteImageButton.getTag().toString());
		// A copy is used so the app tag goes only into this request, never into the shared tags.
		List<String> tagList = new ArrayList<String>();
		tagList.addAll(tags);
		if(!TextUtils.isEmpty(selectedAppTag)){
			tagList.add(selectedAppTag);
		}
		new IconCreateTask(this,
				"Icon/Create",
				titleEdit.getText(),
				cameraCheck.isChecked() ? 1 : 0,
				memoEdit.getText().toString(),
				"",
				selectedImage,
				joinTags(tagList),
				images,
				this).excute();
	}
}
