/*
 * Shows a guide popup built from a list of HsGuidePopUpParams: one wallpaper image as the
 * background and up to eight icon tiles in a grid. newInstance stores the list in the arguments,
 * onCreateDialogMain reads it back, and bindViews splits it by type, loads the images and wires
 * the buttons. Pressing ok hands the chosen urls and ids to PostHsActivity, while tapping the root
 * view just dismisses.
 */
package jp.obtenor.app.cocoppa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Collections;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.HsGuidePopUpParams;
import jp.obtenor.app.cocoppa.post.hotsearch.PostHsActivity;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.widget.IconImageView;
import jp.obtenor.app.customviews.ScaleImageView;

public class HsGuidePopupDialogFragment extends BaseDialogFragment {
	
	/**
	 * The list travels as a Serializable under "_key_list_", so it survives fragment recreation
	 * through the arguments bundle.
	 */
	public static HsGuidePopupDialogFragment newInstance(ArrayList<HsGuidePopUpParams> popups) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("_key_list_", popups);
		HsGuidePopupDialogFragment fragment = new HsGuidePopupDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	private ArrayList<HsGuidePopUpParams> popUps;
	private String wpImageUrl = "";
	private long wpId = 0;
    
    private void bindViews(final Dialog dialog) {
    	final Context context = getActivity();
    	final ArrayList<String> iconUrls = new ArrayList<String>();
    	final ArrayList<Long> iconIds = new ArrayList<Long>();
    	// Scans a reversed copy of popUps. Earlier scan order now starts from the end of the original
    	// list.
    	final ArrayList<HsGuidePopUpParams> reversed = new ArrayList<HsGuidePopUpParams>(popUps);
    	Collections.reverse(reversed);
    	for (HsGuidePopUpParams popUp : reversed) {
	    	if ("wp".equals(popUp.type)) {
	    		// An entry whose imageUrl is empty leaves the field empty, so the next wp entry in
	    		// scan order replaces both the url and the id.
	    		if (TextUtils.isEmpty(wpImageUrl)) {
	    			wpImageUrl = popUp.imageUrl;
	    			wpId = popUp.id;
	    		}
	    	} else if ("icon".equals(popUp.type)) {
	    		// Example: with ten icon entries A to J in the original list, the scan sees J
	    		// first, keeps J down to C, and drops B and A.
	    		if (iconUrls.size() < 8) { // タイルを最大8個までとする
		    		iconUrls.add(popUp.imageUrl);
		    		iconIds.add(popUp.id);
	    		}
	    	}
    	}
		
		ScaleImageView bg = (ScaleImageView) dialog.findViewById(R.id.bg);
		bg.setOnTouchListener(null);
		BitmapUtil.loadImage(context, 0, wpImageUrl, bg);
		GridView grid = (GridView) dialog.findViewById(R.id.grid);
		grid.setAdapter(new IconAdapter(context, iconUrls));
		
		dialog.findViewById(R.id.hs_guide_popup_dialog_fragment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// iconUrls and iconIds were filled together, so index i in each list describes the
				// same tile.
				getActivity().startActivity(PostHsActivity.createIntent(getActivity(), iconUrls, iconIds, wpImageUrl, wpId));
			}
		});
	}
    
	@Override
	public int setLayoutFile() {
		return R.layout.dialog_hs_guide_popup;
	}

	@Override
	public void onCreateDialogMain(Dialog dialog) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			popUps = (ArrayList<HsGuidePopUpParams>) bundle.getSerializable("_key_list_");
		}
    	bindViews(dialog);
	}

    private static class IconAdapter extends ArrayAdapter<String> {
    	
    	private LayoutInflater inflater;

		public IconAdapter(Context context, ArrayList<String> objects) {
			super(context, 0, objects);
			inflater = LayoutInflater.from(getContext());
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses a recycled row when the grid passes one, and inflates request_icon_row only
			// for new rows.
			if (view == null)
				view = inflater.inflate(R.layout.request_icon_row, null);
			IconImageView icon = (IconImageView) view.findViewById(R.id.icon);
			BitmapUtil.loadImage(getContext(), 0, getItem(position), icon);
			return view;
		}
    }
}
