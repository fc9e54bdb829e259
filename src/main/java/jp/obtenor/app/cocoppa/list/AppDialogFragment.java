/*
 * Shows a near-fullscreen, title-less dialog with a grid of apps parsed from a JSON string whose
 * "result" field holds the list. The JSON and the header flag arrive through the constructors and
 * are saved to and restored from the instance state, so a recreated fragment rebuilds the same
 * grid; the callback is not saved. onCreateDialog creates the list and finds the grid.
 * onActivityCreated then sizes the window, parses the JSON and attaches the adapter. Tapping an
 * image reports its App and closes the dialog.
 */
package jp.obtenor.app.cocoppa.list;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentAppList;
import jp.obtenor.app.cocoppa.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDialogFragment extends DialogFragment implements AppAdapter.OnClickImage{
	private DecideCallback callBack = null;
	private String mJson;
	private GridView mGridView;
	private ArrayList<App> mList;
	private AppAdapter mAdapter;
	private boolean mIsHeader = false;

	public AppDialogFragment() {
		
	}
	
	/**
	 * A callback cannot be stored in a Bundle, so these constructors carry a lint suppression. The
	 * framework recreates the fragment through the empty constructor.
	 */
	@SuppressLint("ValidFragment")
	public AppDialogFragment(DecideCallback callback, String json) {
		callBack = callback;
		mJson = json;
	}

	@SuppressLint("ValidFragment")
	public AppDialogFragment(DecideCallback callback, String json, boolean isHeader) {
		callBack = callback;
		mJson = json;
		mIsHeader = isHeader;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores state only when no JSON came in through a constructor.
		if (savedInstanceState != null && mJson == null) {
			mJson = savedInstanceState.getString("key_json");
			mIsHeader = savedInstanceState.getBoolean("key_is_header");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("key_json", mJson);
		outState.putBoolean("key_is_header", mIsHeader);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_fragment_appsetup);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		mList = new ArrayList<App>();
		mGridView = (GridView)dialog.findViewById(R.id.gridview);

		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Dialog dialog = getDialog();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example: on a 1080x1920 screen the window becomes 1026x1728, which is 95% of the width
		// and 90% of the height, with fractions truncated.
		int width = (int)(dm.widthPixels * 0.95);
		int height = (int)(dm.heightPixels * 0.9);

		lp.width = width;
		lp.height = height;

		dialog.getWindow().setAttributes(lp);
		
		String aryString = null;
		try {
			JSONObject json = new JSONObject(mJson);
			aryString = json.getString("result");
		} catch (JSONException e) {
			Logger.logWarning(e);
			// If the JSON is bad or has no "result" key, the warning is logged and no adapter is
			// set, so the grid stays empty.
			return;
		}
		Gson gson = new Gson();

		ContentAppList applist = gson.fromJson(aryString, ContentAppList.class);

		for(int i = 0; i < applist.list.size(); i++) {
			App app = new App();
			app.id = applist.list.get(i).id;
			app.image = applist.list.get(i).image;
			app.name = applist.list.get(i).name;
			app.tag = applist.list.get(i).tag;
			mList.add(app);
		}

		// The header entry is inserted first with id -1, which AppAdapter draws with the no_select
		// image, and with a single empty tag.
		if (mIsHeader) {
			App app = new App();
			app.id = -1;
			app.name = getString(R.string.custom_value);
			ArrayList<String> tag = new ArrayList<String>();
			tag.add("");
			app.tag = tag;
			mList.add(0,app);
		}

		mAdapter = new AppAdapter(getActivity(), mList, this);
		mGridView.setAdapter(mAdapter);
	}
	
	@Override
	public void onClickItem(App app) {
		// A recreated dialog has no callback: the choice only closes it.
		if (callBack != null) {
			callBack.onClickButton(app);
		}
		dismiss();
	}

	public interface DecideCallback {
		public void onClickButton(App app);
	}
	
}
