/*
 * Shows two filter switches, liked-only and download-only, over the current search parameters. The
 * map arrives MapCodec-encoded in the arguments and is decoded in onCreateDialog; its "is_like"
 * and "is_download" values, "1" meaning on, decide how the two options are styled. Every click
 * flips one flag and clears the other when turning a flag on. It then passes the map to the
 * listener and closes.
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

public class ToggleDialogFragment extends DialogFragment{

		public interface OnToggleListener {
			void onToggleChanged(HashMap<String, String> params);
		}
		
		private OnToggleListener listener;
		private HashMap<String, String> params;
		
		/**
		 * Only the map goes into the arguments; the listener stays in a field. An instance rebuilt
		 * through the empty constructor has no listener, and its clicks just dismiss.
		 */
		public static ToggleDialogFragment newInstance(HashMap<String, String> params, OnToggleListener listener){
			ToggleDialogFragment dialog = new ToggleDialogFragment(listener);
			Bundle bundle = new Bundle();
			String param = MapCodec.encode(params);
			bundle.putString("key_param", param);
			dialog.setArguments(bundle);
			return dialog;
		}
		
		@SuppressLint("ValidFragment")
		public ToggleDialogFragment(OnToggleListener listener){
			this.listener = listener;
		}
		
		public ToggleDialogFragment(){
			
		}
		
		@Override
		public Dialog onCreateDialog(Bundle SavedInstanceState){
			final Dialog dialog = new Dialog(getActivity());
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			dialog.setContentView(R.layout.toggle_dialog_fragment);
			
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.95);
			dialog.getWindow().setAttributes(lp);
			
			String jsonParam = getArguments().getString("key_param");
			params = MapCodec.decode(jsonParam);
			
			// Each option below is styled only when its value is exactly "1", so both are styled
			// if the map holds "1" for both.
			TextView likeText = (TextView) dialog.findViewById(R.id.text1);
			TextView downloadOnly = (TextView) dialog.findViewById(android.support.v4.R.id.text2);
			
			// Set initial colors/states based on previously set values
			if(params.containsKey("is_download") && params.get("is_download").equals("1")){
				downloadOnly.setTextColor(getResources().getColorStateList(R.color.toggle_dialog_fragment));
				downloadOnly.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toggle_dialog_fragment_2, 0, R.drawable.toggle_dialog_fragment, 0);		
			}
			if(params.containsKey("is_like") && params.get("is_like").equals("1")){
				likeText.setTextColor(getResources().getColorStateList(R.color.toggle_dialog_fragment));
				likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toggle_dialog_fragment_3, 0, R.drawable.toggle_dialog_fragment, 0);
			}
			
			getResources();
			likeText.setOnClickListener(new View.OnClickListener() {
				// With no is_like key, a click turns like on and download off. Otherwise the value
				// is flipped, and turning it on also clears download. For example, {is_like "0",
				// is_download "1"} becomes {"1", "0"}, while {"1", "1"} becomes {"0", "1"}.
				@Override
				public void onClick(View v) {
					// Null check, set/toggle like
					if(!params.containsKey("is_like")){
						// not set already
						params.put("is_download", "0");
						params.put("is_like", "1");
					}else{
						if(params.get("is_like").equals("0")){
							// enabling like, which means disabling download
							params.put("is_download", "0");
						}
						String val = params.get("is_like");
						// Anything other than "1", including unexpected strings, becomes "1".
						val = val.equals("1") ? "0" : "1";
						params.put("is_like", val);
					}
					
					notifyListener();
				}
			});
			
			downloadOnly.setOnClickListener(new View.OnClickListener() {
				// The same rules apply with the roles swapped: turning download on sets is_like to
				// "0", and turning it off leaves is_like as it was.
				@Override
				public void onClick(View v) {
					// Null check, set/toggle download
					if(!params.containsKey("is_download")){
						// not set already
						// force download
						params.put("is_like", "0");
						params.put("is_download", "1");
					}else{
						if(params.get("is_download").equals("0")){
							// enabling download, which disables like
							params.put("is_like", "0");
						}
						String val = params.get("is_download");
						val = val.equals("1") ? "0" : "1";
						params.put("is_download", val);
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
		 * The listener gets the whole decoded map, with any unrelated keys unchanged, and the
		 * dialog closes right after.
		 */
		private void notifyListener(){
			// notify our listener
			if(listener != null){
				listener.onToggleChanged(params);
			}
			dismiss();
		}

}
