/*
 * Shows a two-choice sort picker, "trend" or "new", over the current search parameters.
 * newInstance serializes the parameter map with MapCodec into the arguments. onCreateDialog
 * decodes it back, styles the options from the current "sort" value and wires the clicks. A
 * changed choice is written into the decoded map, which is handed to the listener before the
 * dialog closes.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.R;

import java.util.HashMap;

import jp.obtenor.app.cocoppa.home.themestore.MapCodec;

public class SortDialogFragment extends DialogFragment{
	
	public interface OnSortListener {
		void onSortSelected(HashMap<String, String> param);
	}
	
	private OnSortListener listener;
	private HashMap<String, String> params;
	
	/**
	 * Only the parameter map goes into the arguments; the listener is held in a field. An instance
	 * rebuilt through the empty constructor therefore has no listener, and its clicks only
	 * dismiss.
	 */
	public static SortDialogFragment newInstance(HashMap<String, String> params, OnSortListener listener){
		SortDialogFragment dialog = new SortDialogFragment(listener);
		Bundle bundle = new Bundle();
		String param = MapCodec.encode(params);
		bundle.putString("key_param", param);
		dialog.setArguments(bundle);
		return dialog;
	}
	
	@SuppressLint("ValidFragment")
	public SortDialogFragment(OnSortListener listener){
		this.listener = listener;
	}
	
	public SortDialogFragment(){
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle SavedInstanceState){
		final Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialog.setContentView(R.layout.sort_dialog_fragment);
		
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The window takes 95% of the screen width; for example, a 1080 px screen gives 1026 px.
		lp.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.95);
		dialog.getWindow().setAttributes(lp);
		
		String jsonParam = getArguments().getString("key_param");
		params = MapCodec.decode(jsonParam);
		
		TextView trend = (TextView) dialog.findViewById(R.id.text1);
		TextView newt = (TextView) dialog.findViewById(android.support.v4.R.id.text2);
		
		// When sort is "trend", the new option gets the alternate colour state list and icon. Any
		// other value styles the trend option instead, and a missing key leaves both plain.
		if(params.containsKey("sort")){
			// set an active state based on currently selected sort options
			String sort = params.get("sort");
			if(sort.equals("trend")){
				newt.setTextColor(getResources().getColorStateList(R.color.sort_dialog_fragment));
				newt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sort_dialog_fragment, 0, 0, 0);
			}else{
				trend.setTextColor(getResources().getColorStateList(R.color.sort_dialog_fragment));
				trend.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sort_dialog_fragment_2, 0, 0, 0);
			}
		}
		
		getResources();
		trend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing the current sort closes the dialog without calling the listener. Any
				// other state, including no sort key, writes "trend" and notifies.
				if(!params.containsKey("sort")){
					// no sort param set, we can just set ours and notify
					params.put("sort", "trend");
				}else{
					String sort = params.get("sort");
					if(sort.equals("trend")){
						// already sorting by trend, just dismiss
						dismiss();
						return;
					}else{
						// was sorting by new, set sort to trending
						params.put("sort", "trend");
					}
				}
				
				notifyListener();
			}
		});
		
		// This mirrors the trend handler for the value "new".
		newt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!params.containsKey("sort")){
					// no sort param set, we can just set ours and notify
					params.put("sort", "new");
				}else{
					String sort = params.get("sort");
					if(sort.equals("new")){
						// already sorting by new, just dismiss
						dismiss();
						return;
					}else{
						// was sorting by trending, set sort to new
						params.put("sort", "new");
					}
				}
				
				notifyListener();
			}
		});
		
		return dialog;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The listener receives the map decoded in onCreateDialog, so any other keys it held are
	 * passed back unchanged alongside the new sort.
	 */
	private void notifyListener(){
		// notify our listener
		if(listener != null){
			listener.onSortSelected(params);
		}
		dismiss();
	}
	
}
