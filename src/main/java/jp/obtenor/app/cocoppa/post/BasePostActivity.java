/*
 * Base screen for composing a post, which sets up title, memo, color and tag inputs and the image
 * slots. initViews finds the views and attaches listeners, so it must run after the layout is set
 * and after type is assigned. The color and tag pickers each fetch their list over the network and
 * disable their trigger until a callback arrives. Picked values then go to addImageView and
 * refreshTags. Image slots open menu dialogs built with MenuBuilder, and a close button's non-null
 * tag marks a slot that holds an image. The state and count fields together decide whether delete
 * buttons on color and tag rows respond.
 */
package jp.obtenor.app.cocoppa.post;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.list.Color;
import jp.obtenor.app.cocoppa.list.ColorDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.search.request.ColorListRequest;
import jp.obtenor.app.cocoppa.search.request.TagListRequest;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.PhotoPicker;
import jp.obtenor.app.cocoppa.util.ViewHelpers.MenuBuilder;
import jp.obtenor.app.cocoppa.webview.WebViewActivity;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;
import jp.obtenor.app.cocoppa.widget.ListSelectDialog;
import jp.obtenor.app.customviews.ScaleImageView;

public class BasePostActivity extends BaseActivity implements OnClickListener, ApiCallback {
	/**
	 * Delete buttons on color and tag rows stay visible and act while this equals 2, or while
	 * count is 0.
	 */
	protected int state = 2;
	protected int count = 0;
	protected LayoutInflater inflater;
	protected TextView headerText;
	protected ClearableEditText titleEdit;
	protected EditText memoEdit;
	protected LinearLayout colorLayout;
	protected LinearLayout tagLayout;
	protected ImageView iconImage;
	private ImageView coverImage;
	protected LinearLayout wallpaperContainer;
	protected LinearLayout tagContainer;
	protected CheckBox cameraCheck;
	protected TextView reviewText;
	protected Button actionButton;
	protected List<String> tags;
	/**
	 * Id of the chosen color, as a string; empty while no color row exists.
	 */
	protected String selectedImage = "";
	protected final int maxSize = 256;
	protected final String iconDir = "CocoPPa/.post/icon";
	protected final String iconFileName = "icon.png";
	protected final String iphone4Dir = "CocoPPa/.post/wp/iphone4";
	protected final String iphone5Dir = "CocoPPa/.post/wp/iphone5";
	protected final String androidDir = "CocoPPa/.post/wp/android";
	protected final String iphone4FileName = "wp_iphone4.jpg";
	protected final String iphone5FileName = "wp_iphone5.jpg";
	protected final String androidFileName = "wp_android.jpg";	
	protected String type;
	/**
	 * Appended to the directory name in openCamera so camera captures get their own directory key.
	 */
	protected final String cameraSuffix = "/camera";
	protected boolean busy = false;


	/**
	 * Requires findViewById to resolve each id and type to be non-null, or the equals call below
	 * throws.
	 */
	protected void initViews() {
		inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerText = (TextView) findViewById(R.id.header_text);
		titleEdit = (ClearableEditText) findViewById(R.id.title);
		memoEdit = (EditText) findViewById(R.id.memo);
		memoEdit.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Logger.logError("---------[onEditorAction]getLineCount():" + v.getLineCount());
				// Consumes Done or Enter only while enterSubmits is true; otherwise it returns
				// false and the default editor handling runs.
				if ((actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						&& enterSubmits) {
					// Past nine lines the keyboard is hidden so no further lines are typed.
					if(v.getLineCount() >= 10){
						MyApplication.hideKeyboard(v);
					}
					return true;
				}
				return false;
			}
		});
		memoEdit.addTextChangedListener(new TextWatcher() {
			
		    public void onTextChanged(CharSequence s,int start,int before,int count) {
		
		    } 
		
		    public void beforeTextChanged(CharSequence s,int start,int count,int after) {		
		
		    } 
		
		    public void afterTextChanged(Editable s) {
		    	try{
			    	// Drops the last typed character once the memo reaches ten line breaks
			    	StringBuilder memo = new StringBuilder(s.toString());
			    	int enterCount = 0;
			    	int memoIndex = 0;
			    	// Searches start at memoIndex + 1, so a line break at index 0 is never
			    	// counted; text "a\nb\nc" counts 2.
			    	while(memo.indexOf("\n", memoIndex + 1) != -1){
			    		enterCount++;
			    		Logger.logError("enterCount:" + enterCount + "    memoIndex:" + memoIndex);
			    		if(enterCount >= 10){
			   				StringBuilder removeMemo = new StringBuilder(s.toString());
		    				// Removes the final character of the whole text, which is not
		    				// necessarily the one just typed.
		    				removeMemo.delete(memoEdit.getText().length() - 1, memoEdit.getText().length());
		    				// setText fires this watcher again with the shorter text, so pasted
		    				// text with twelve breaks keeps losing its last character until fewer
		    				// than ten breaks are counted.
		    				memoEdit.setText(removeMemo.toString());
		    				memoEdit.setSelection(memoEdit.getText().length());
		   					MyApplication.hideKeyboard(memoEdit);
			    			return;
			    		}
			    		memoIndex = memo.indexOf("\n",memoIndex + 1);
			    	}
		    	}catch(Exception e){
		    		Logger.logWarning(e);
		    	}
		    }		
		});
		colorLayout = (LinearLayout) findViewById(R.id.color_select);
		colorLayout.setOnClickListener(this);
		coverImage = (ImageView) findViewById(R.id.image);
		tagLayout = (LinearLayout) findViewById(R.id.tag_select);
		tagLayout.setOnClickListener(this);
		iconImage = (ImageView) findViewById(R.id.icon);
		cameraCheck = (CheckBox) findViewById(R.id.is_camera);
		actionButton = (Button) findViewById(R.id.action_button);
		actionButton.setOnClickListener(this);
		wallpaperContainer = (LinearLayout) findViewById(R.id.wallpaper_container);
		tagContainer = (LinearLayout) findViewById(R.id.tag_container);
		tagContainer.setOnClickListener(this);
		reviewText = (TextView) findViewById(R.id.review);
		// For type "hs" the camera option, review link, action button and work section are hidden.
		if (type.equals("hs")) {
			cameraCheck.setVisibility(View.GONE);
			reviewText.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
			findViewById(R.id.work_container).setVisibility(View.GONE);
		}
		// Starts each init with an empty tag list, discarding any earlier selection.
		tags = new ArrayList<String>();
	}

	protected void showImageMenu(final Context context, final int width, final int height, final String dirName,
			final String fileName, final ImageView imageView, final Button closeButton,
			final int resId, final LinearLayout container) {
		// A non-null close button tag means the slot already shows an image, which enables the
		// remove entry.
		final boolean result = closeButton.getTag() == null ? false : true;
		final MenuBuilder builder = new MenuBuilder();
		// Entries are added in display order, so a dialog position maps to the builder item at the
		// same index.
		builder.addItem(getString(R.string.post_pick_camera), ShowImageRunnable.create(
				this,
				context,
				width,
				height,
				dirName,
				fileName));
		builder.addItem(getString(R.string.post_pick_gallery), ShowImageDialogRunnable.create(
				context,
				width,
				height,
				dirName,
				fileName));
		if (result) {
			builder.addItem(getString(R.string.post_pick_remove),
					ImageViewRunnable.create(container, imageView, resId, closeButton));
		}
		builder.addItem(getString(R.string.base_page_fragment),
				DefaultPostRunnable.getInstance());
		// The dialog receives the labels in builder order, and its click listener runs the item at
		// the clicked position.
		ListSelectDialog dialog = new ListSelectDialog(this, "", builder.getNames());
		dialog.setOnItemClickListener(ItemClickListener.create(builder, dialog));
		dialog.show();

	}

	static void defaultPostAction() {
	}

	/**
	 * Runs the item at the clicked index, then dismisses the list dialog.
	 */
	static void onMenuItemSelected(MenuBuilder builder, ListSelectDialog dialog, AdapterView<?> parent,
			View view, int position, long id) {
		builder.runItem(position);
		dialog.dismiss();
	}

	protected void showImageDialog(final Context context, final int width, final int height,
			final String dirName, final String fileName, final ImageView imageView,
			final Button closeButton, final int resId, final View videoFrame, final View videoBar) {
		// Same rule as in showImageMenu: a remove entry appears only when the close button carries
		// a tag.
		final boolean result = closeButton.getTag() == null ? false : true;
		final MenuBuilder builder = new MenuBuilder();
		builder.addItem(getString(R.string.post_pick_gallery),
						ShowVideoRunnable.create(context,width,height,dirName,fileName));
		if (result) {
			builder.addItem(getString(R.string.post_pick_remove),
						ShowButtonsRunnable.create(imageView, resId, videoFrame, videoBar, closeButton));
		}
		builder.addItem(getString(R.string.base_page_fragment),
						DefaultSecondRunnable.getInstance());
		// Uses a plain AlertDialog list; the click listener passes the chosen index back to the
		// builder.
		new AlertDialog.Builder(this).setItems(builder.getNames(),
				DialogClickListener.create(builder)).show();
	}

	

	static void exportImage(Context context, int width, int height, String dirName,
			String fileName) {
		PhotoPicker.startPickWithDir(context, width, height, dirName, fileName);
	}

	final void openCamera(Context context, int width, int height, String dirName,
			String fileName) {
		// Clears the camera checkbox before starting the capture.
		cameraCheck.setChecked(false);
		// The camera suffix gives captures a separate directory key, e.g. dirName "x" becomes
		// "x/camera".
		PhotoPicker.startCaptureWithDir(context, width, height, dirName + cameraSuffix, fileName);
	}

	static void saveImage(Context context, int width, int height, String dirName,
			String fileName) {
		PhotoPicker.startPickWithDir(context, width, height, dirName, fileName);
	}

	/**
	 * Runs the chosen item and then cancels the dialog, which also triggers any cancel listener.
	 */
	static void onDialogItemClick(MenuBuilder builder,
			DialogInterface dialog, int which) {
		builder.runItem(which);
		dialog.cancel();

	}

	/**
	 * Puts the slot back to its placeholder: the frame is shown, the bar becomes INVISIBLE but
	 * keeps its space, and the cleared tag drops the remove entry from the next menu.
	 */
	static void resetImageViews(ImageView imageView, int resId,
			View videoFrame, View videoBar, Button closeButton) {
		imageView.setImageResource(resId);

		// The null checks let callers pass null for slots without a video frame or bar.
		if (videoFrame != null) {
			videoFrame.setVisibility(View.VISIBLE);
		}
		if (videoBar != null) {
			videoBar.setVisibility(View.INVISIBLE);
		}
		closeButton.setTag(null);
		closeButton.setVisibility(View.GONE);
	}

	/**
	 * Restores the placeholder and shows the container again; clearing the tag makes the next menu
	 * offer no remove entry.
	 */
	static void resetImageView(LinearLayout container, ImageView imageView,
			int resId, Button closeButton) {
		if (container != null) {
			container.setVisibility(View.VISIBLE);
		}
		imageView.setImageResource(resId);
		closeButton.setTag(null);
		closeButton.setVisibility(View.GONE);
	}

	static void defaultSecondAction() {
	}

	@Override
	public void postSuccessExecute(String json, String type) {

	}

	@Override
	public void onClick(View v) {
		if (v == reviewText) {
			startActivity(WebViewActivity.newIntent(this,
					"https://app.example/v2/pages/AboutUs/review",
					getString(R.string.post_review_title), ""));
		}else if (v == colorLayout) {
			// Disabled while the color list loads so repeated taps cannot start duplicate
			// requests; both callbacks re-enable it.
			colorLayout.setEnabled(false);
			new ColorListRequest(this, new ApiCallback() {
				
				@Override
				public void postSuccessExecute(String json, String type) {
					colorLayout.setEnabled(true);
					// The outer type field is passed explicitly because the callback parameter
					// named type shadows it.
					new ColorDialogFragment(BasePostActivity.this.type,new ColorDialogFragment.DecideCallback() {
						
						@Override
						public void onClickButton(Color selectedColor) {
							// The numeric color id is stored as a string through addImageView.
							addImageView(Integer.toString(selectedColor.id), selectedColor.color);						
						}
					}, json).show(getSupportFragmentManager(), "dialog");
				}
				
				@Override
				public void postFailedExcute(String json, String type, int status) {
					colorLayout.setEnabled(true);
				}
			}, true, "Content/Color", type).excute();
		} else if (v == tagLayout || v == tagContainer) {
			// Same guard as for colors: disabled until the tag request succeeds or fails.
			tagLayout.setEnabled(false);
			new TagListRequest(this, new ApiCallback() {

				@Override
				public void postSuccessExecute(String json, String type) {
					tagLayout.setEnabled(true);
					// The dialog receives the current tags, and its result replaces the whole list
					// before the rows are rebuilt.
					new TagSearchDialog(tags,new TagSearchDialog.TagSelectedListener() {						
						@Override
						public void onTagsSelected(List<String> selectTags) {
							tags = selectTags;
				    		refreshTags();
						}
					},json, BasePostActivity.this.type).show(getSupportFragmentManager(), "dialog");

				}

				@Override
				public void postFailedExcute(String json, String type, int status) {
					tagLayout.setEnabled(true);
				}
			}, true,"Content/Tag").excute();
		}
		
	}
	
	public void addImageView(String id, String color){
		// The cover is hidden and the color picker disabled, so only one color row exists at a
		// time.
		coverImage.setVisibility(View.GONE);
		colorLayout.setEnabled(false);
		final View row = inflater.inflate(R.layout.request_material_activity_view, null);
        wallpaperContainer.addView(row);
		final Button deleteButton = (Button) row.findViewById(R.id.delete_button);
		selectedImage = id;
		deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletion only acts under the same condition that leaves the button visible.
				if(state == 2 || count == 0){
					coverImage.setVisibility(View.VISIBLE);
					wallpaperContainer.removeView(row);
					selectedImage = "";
					colorLayout.setEnabled(true);
				}
				
			}
		});
		// state other than 2 hides the button, but count 0 shows it again; state 3 with count 0
		// leaves it visible.
		if(state != 2){
			deleteButton.setVisibility(View.INVISIBLE);
		}
		if(count == 0){
			deleteButton.setVisibility(View.VISIBLE);
		}
        ScaleImageView imageView = (ScaleImageView) row.findViewById(R.id.postimage);
        // "colorful" and "white" use drawables; any other value is read as hex without "#", so
        // "ff0000" becomes "#ff0000", and an invalid string makes parseColor throw
        // IllegalArgumentException.
        if(color.equals("colorful")){
        	imageView.setImageResource(R.drawable.request_material_activity_color);
        }else if(color.equals("white")){
        	imageView.setImageResource(R.drawable.request_material_activity_color_2);
        }else{
	        imageView.setBackgroundColor(android.graphics.Color.parseColor("#"+color));
        }
	}
	
	/**
	 * Rebuilds every tag row from the tags list, so callers only need to change the list and call
	 * this.
	 */
	public void refreshTags(){
		tagContainer.removeAllViews();
		// At 12 tags the container stops taking clicks, since a click on it opens the tag picker.
		if(tags.size() == 12){
			tagContainer.setEnabled(false);
		}else{
			tagContainer.setEnabled(true);
		}
		// Outside state 2 the picker stays closed regardless of how many tags there are.
		if(state != 2){
			tagContainer.setEnabled(false);
		}
		for(int i=0; i<tags.size(); i++){
			final String tag = tags.get(i);
			final View row = inflater.inflate(R.layout.request_material_activity_layout, null);
			tagContainer.addView(row);
			TextView textView = (TextView) row.findViewById(R.id.text);
	        textView.setText(tag);
			final Button deleteButton = (Button) row.findViewById(R.id.delete_button);
			deleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(state == 2 || count == 0){
						tagContainer.removeView(row);
						// Removes by value, so with duplicate tags the first equal entry goes, not
						// necessarily this row's own.
						tags.remove(tag);
						// Re-enabled because the list is now below the cap, but this skips the
						// state check done at the top.
						tagContainer.setEnabled(true);
					}
					
				}
			});
			if(state != 2){
				deleteButton.setVisibility(View.INVISIBLE);
			}
			if(count == 0){
				deleteButton.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Loads asynchronously; the view only changes once the callback delivers a bitmap.
	 */
	public void loadImage(final ImageView imageView,String image,final LinearLayout container){
		new ImageLoadTask(this, image, 1, false, new ImageLoadTask.ImageResultListener() {
			
			@Override
			public void getImageExcute(Bitmap bitmap) {
				// A null bitmap leaves the previous image in place; the container is redrawn in
				// either case.
				if (bitmap == null) {
    				Logger.logError("bitmap not");
    				if(container != null) container.invalidate();
    			}else{
    				imageView.setImageBitmap(bitmap);
    				Logger.logError(image);
    				Logger.logError("bitmap exist");
    				if(container != null) container.invalidate();
    			}
				
			}
		}).execute();
	}
	
	/**
	 * Joins tags with single spaces and no trailing space: ["a","b","c"] gives "a b c", and an
	 * empty list gives "".
	 */
	protected String joinTags(List<String> Tags){
		String json = "";
		if(Tags.size() != 0){
			for(int i=0; i<Tags.size(); i++){
				json += Tags.get(i);
				if(i!=Tags.size()-1){
					json += " ";
				}
			}
			
		}
		return json;
	}
	
	/**
	 * Fills the keys the message dialog reads for title, message, submessage and button label,
	 * then shows it.
	 */
	public void showErrorDialog2(String body,String contact,MessageDialogFragment dialog){
		try {
			Bundle args = new Bundle();
			args.putString("key_title", getString(R.string.delete_account_activity_3));
			args.putString("key_message", body);
			args.putString("key_submessage", contact);
			args.putString("key_button", "OK");
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), "dialog");
		} catch (Exception e) {
		}
	}
	
	/**
	 * While false, onEditorAction never consumes Done or Enter.
	 */
	private boolean enterSubmits = false;

}
