/*
 * Lets the user choose a store sort order, "recommended" or "approved", and reports the choice
 * through OnSortListener. The current key, passed in the arguments, is marked with the highlight
 * text color and a check icon. Picking the key that is already selected only dismisses the dialog,
 * while a different key is reported first and then the dialog closes.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.R;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class SortDialog extends DialogFragment {

	private OnSortListener listener;
	private String sortKey;
	
	public static SortDialog newInstance(String sortKey, OnSortListener listener) {
		// The sort key goes into the arguments. The listener is passed only through the
		// constructor, so an instance made with the no-argument constructor reports nothing.
		SortDialog instance = new SortDialog(listener);

		Bundle args = new Bundle();
		args.putString("key_sort", sortKey);
		// With key_design false, the dialog sits at the top of the screen and uses
		// dialog_animation.
		args.putBoolean("key_design", false);
		
		instance.setArguments(args);
		
		return instance;
	}
	
	@SuppressLint("ValidFragment")
	public SortDialog(OnSortListener listener) {
		super();
		this.listener = listener;
	}
	
	public SortDialog() {
		super();
	}
	
	public interface OnSortListener {
		void onSortSelected(String key);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		dialog.setContentView(R.layout.dialog_sort_store);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    	
    	WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    	boolean isDesign = getArguments().getBoolean("key_design");
    	DisplayMetrics dm = getResources().getDisplayMetrics();
  		// The dialog is 95% of the screen width, for example 720px gives 684px.
  		params.width = (int) (dm.widthPixels * 0.95);
    	if (!isDesign) {
	    	params.gravity = Gravity.TOP;
    	}
    	dialog.getWindow().setAttributes(params);
		
		// The key must be non-null, because every comparison below calls equals on it.
		sortKey = getArguments().getString("key_sort");
		
		Resources res = getResources();
		// 順番を決定する
		final TextView recommendedButton = (TextView) dialog.findViewById(R.id.sort_recommended);
		recommendedButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectSort("recommended");
			}
		});
		// The button for the current key gets the highlight color and a right-hand check icon. For
		// example, a key of "approved" marks only newButton.
		recommendedButton.setTextColor(sortKey.equals("recommended") ? res.getColorStateList(R.color.highlight_text_color) : res.getColorStateList(R.color.background_material_light));
		recommendedButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortKey.equals("recommended") ? R.drawable.check : 0, 0);
		final TextView newButton = (TextView) dialog.findViewById(R.id.sort_new);
		newButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectSort("approved");
			}
		});
		newButton.setTextColor(sortKey.equals("approved") ? res.getColorStateList(R.color.highlight_text_color) : res.getColorStateList(R.color.background_material_light));
		newButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortKey.equals("approved") ? R.drawable.check : 0, 0);
		
		
		return dialog;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
		boolean isDesign = getArguments().getBoolean("key_design");
    	if (!isDesign) {
    		// Applies the window animation only when key_design is false.
    		getDialog().getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
    	}
	}
	
	private void selectSort(String key) {
		// Choosing the key that is already active skips the callback. Either way the dialog is
		// dismissed.
		if (!sortKey.equals(key) && listener != null) {
			listener.onSortSelected(key);
		}
		dismiss();
	}
    
}
