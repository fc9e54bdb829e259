/*
 * Lets the user pick up to three tags from a list delivered as JSON. onCreateDialog only builds
 * the borderless, 95%-wide window. onActivityCreated, which runs after it, finds the wrap layout,
 * builds one button per tag and wires the done button. Button clicks add or remove names in
 * selectedTags and restyle the button; done hands that same list to the listener and closes.
 * Picking a fourth tag opens TagLimitDialog instead of adding it.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.R;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.home.DebugLog;
import jp.obtenor.app.cocoppa.home.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.home.themestore.model.CocoPPaTagList;
import jp.obtenor.app.cocoppa.home.widget.WrapLayout;

public class TagSelectDialogFragment extends DialogFragment {

	private LayoutInflater inflater;
	private WrapLayout tagLayout;
	private Dialog dialog;
	private OnTagsSelectedListener listener;
	
	private boolean initialized = false;
	private ArrayList<String> selectedTags;

	/**
	 * The listener lives only in this field, not in the arguments, so the empty constructor yields
	 * an instance whose done button just dismisses.
	 */
	@SuppressLint("ValidFragment")
	public TagSelectDialogFragment(OnTagsSelectedListener listener){
		this.listener =  listener;
	}
	
	// empty constructor
	public TagSelectDialogFragment(){
		
	}
	
	/**
	 * This sets no arguments. The caller must supply key_json and key_tag before the dialog is
	 * shown, because buildTagButtons reads both.
	 */
	public static TagSelectDialogFragment newInstance(OnTagsSelectedListener listener){
		return new TagSelectDialogFragment(listener);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.tag_select_dialog_fragment_2);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		dialog.getWindow().setAttributes(lp);

		return dialog;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// This runs after onCreateDialog, so getDialog already returns the window whose layout
		// holds tag_linear and done_button.
		inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Dialog dialog = getDialog();
		tagLayout = (WrapLayout)dialog.findViewById(R.id.tag_linear);
		this.dialog = dialog;
		
		buildTagButtons();
		
		dialog.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTagsSelected(selectedTags);
				}
				dismiss();
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	private void buildTagButtons(){
		
		try{
			// key_json must parse into a CocoPPaTagList. key_tag gives the names already chosen;
			// the buttons edit that list in place, and it is sent as-is on done.
			String json = getArguments().getString("key_json");
			selectedTags = getArguments().getStringArrayList("key_tag");
			
			Gson gson = new Gson();
			
			final int offset = 1;
			// These are 8 dp and 3 dp converted to pixels; at density 2.0 they are 16 and 6.
			final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());
			final int relPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, getResources().getDisplayMetrics());
			
			CocoPPaTagList tList = gson.fromJson(json, CocoPPaTagList.class);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = relPadding;
			params.topMargin = relPadding;
			params.leftMargin = relPadding;
			params.rightMargin = relPadding;

			DebugLog.AppLog.debug("tagdialog", String.valueOf(relPadding));
			DebugLog.AppLog.debug("tagdialog", String.valueOf(padding));
			
			for (int i = 0 ; i < tList.list.size(); i++) {
				final CocoPPaTagList.Tag tag = tList.list.get(i);
				final LinearLayout layout = new LinearLayout(getActivity());
				layout.setPadding(relPadding, relPadding, relPadding, relPadding);
				final Button button = new Button(getActivity());
				button.setBackgroundResource(R.drawable.tag_select_dialog_fragment_button);
				button.setText(tag.name);
				DebugLog.AppLog.debug("tagdialog", tag.name);
				button.setTextColor(getResources().getColor(R.color.tag_select_dialog_fragment_2));
				button.setPadding(padding, padding, padding, padding);
				button.setTextSize(16);
				layout.addView(button);
				
				// Preselected tags start with the same background and text colour that a selecting
				// click would set.
				if(selectedTags.contains(tag.name)){
					button.setSelected(true);
					button.setBackgroundColor(getResources().getColor(R.color.tag_select_dialog_fragment));
					button.setTextColor(getResources().getColor(R.color.icon_design_activity_4));
				}

				// The width is fixed to the measured text plus both side paddings and 4 px. At a
				// 32 px text size, text measuring 100 px with 16 px padding gives 136 px.
				Paint p = new Paint();
				p.setTextSize(button.getTextSize());
				button.setWidth((int) p.measureText((String) button.getText()) + padding * 2 + 4 );
				
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					@SuppressLint("ValidFragment")
					public void onClick(View v) {
						
						// The limit check runs only when adding, so removing a tag always works.
						// With three names already chosen, a fourth click shows the notice and
						// leaves both the list and the button unchanged.
						if(!selectedTags.contains(tag.name)){
							// check our limit
							if(selectedTags.size() >= 3){
								// max of 3 tags
								BaseDialogFragment dialog = new TagLimitDialog();
								dialog.show(getFragmentManager(), "dialog");
							}else{
								// set the tag to our list
								selectedTags.add(tag.name);
								
								// set visual state
								button.setSelected(true);
								button.setBackgroundColor(getResources().getColor(R.color.tag_select_dialog_fragment));
								button.setTextColor(getResources().getColor(R.color.icon_design_activity_4));
							}
						}else{
							// remove the tag from the list
							selectedTags.remove(tag.name);
							
							// set visual state
							button.setSelected(false);
							button.setBackgroundResource(R.drawable.tag_select_dialog_fragment_button);
							button.setTextColor(getResources().getColor(R.color.tag_select_dialog_fragment_2));
						}
						
					}
				});
				
				// The wrappers get ids 1 to n in list order.
				layout.setId(i + offset);
				tagLayout.addView(layout);
				tagLayout.invalidate();
			}
			
		}catch(Exception e){
			// Any failure, such as missing arguments or JSON that cannot be parsed, is only
			// printed. The buttons added before it stay in place.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The notice of the three-tag limit. A named class, so that the system can make it again when
	 * the screen turns.
	 */
	public static class TagLimitDialog extends BaseDialogFragment {
		/**
		 * Reuses the base dialog, swaps in the notice layout, left-aligns the message and narrows
		 * the window to 90% of the screen width.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState){
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			dialog.setContentView(R.layout.tag_select_dialog_fragment);
			
			dialog.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					dismiss();
				}
			});
			
			TextView message = (TextView) dialog.findViewById(R.id.text);
			message.setText(getString(R.string.tag_select_dialog_fragment_message));
			message.setGravity(Gravity.LEFT);
			
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.9);
			dialog.getWindow().setAttributes(lp);
			
			return dialog;
		}
	}

	/**
	 * Receives the same list object that the buttons edited.
	 */
	public interface OnTagsSelectedListener{
		public void onTagsSelected(ArrayList<String> selectedTags);
	}
}
