/*
 * Shows a title-less dialog with a grid of colors parsed from a JSON response, and reports the
 * chosen color through DecideCallback before dismissing itself. The three-argument constructor
 * supplies the mode, callback and JSON that onCreateDialog reads; the no-argument constructor
 * leaves them null. In select mode the dialog cannot be cancelled, a plus button reports a null
 * color, and a blank Color is appended to the grid's list.
 */
package jp.obtenor.app.cocoppa.list;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchContentList;
import jp.obtenor.app.cocoppa.search.ColorAdapter;
import jp.obtenor.app.cocoppa.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorDialogFragment extends DialogFragment implements
		ColorAdapter.OnClickItemListener {

	private ColorAdapter mAdapter;
	private ArrayList<Color> mList;
	private GridView mGridView;
	private DecideCallback callBack = null;
	private String mJson;
	private String mType;

	public static final String COLOR_CODE_COLORFUL = "colorful";
	public static final String COLOR_CODE_WHITE = "white";
	public static final String SELECT = "select";

	public interface DecideCallback {
		void onClickButton(Color color);
	}

	public ColorDialogFragment() {
	}

	@SuppressLint("ValidFragment")
	public ColorDialogFragment(String type, DecideCallback callBack, String json) {
		this.callBack = callBack;
		mType = type;
		mJson = json;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		// The no-title feature is requested before setContentView because Android requires window
		// features to be set before content is added.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_color);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mList = new ArrayList<Color>();
		mGridView = (GridView) dialog
				.findViewById(R.id.list_dialogContentsFoundGrid);
		WindowManager.LayoutParams attributes = dialog.getWindow()
				.getAttributes();

		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		// The dialog takes 95% of the screen width; on a display 1080 pixels wide that is 1026
		// pixels.
		attributes.width = (int) (widthPixels * 0.95);
		attributes.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(attributes);

		// If the JSON has no string "result", the exception is logged and content stays an empty
		// string.
		String content = "";
		try {
			content = new JSONObject(mJson).getString("result");
		} catch (JSONException e) {
			Logger.logWarning(e);
		}
		SearchContentList list = new Gson().fromJson(content,
				SearchContentList.class);
		// Each entry of the parsed list becomes a Color that holds only its id and color code.
		for (int i = 0; i < list.list.size(); i++) {
			Color color = new Color();
			color.id = list.list.get(i).getId();
			color.color = list.list.get(i).colorCode;
			mList.add(color);
		}
		TextView parts = (TextView) dialog.findViewById(R.id.bt_colorPlus);

		if (mType.equals(SELECT)) {
			setCancelable(false);
			dialog.findViewById(R.id.bt_OvalDialogLeft).setVisibility(
					View.VISIBLE);
			parts.setVisibility(View.VISIBLE);
			parts.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callBack.onClickButton(null);
					dismiss();
				}
			});
			// A Color with no fields set is appended last, only in select mode.
			mList.add(new Color());
		}

		mAdapter = new ColorAdapter(getActivity(), mList, this);
		mGridView.setAdapter(mAdapter);
		return dialog;
	}

	@Override
	public void onClickItem(Color color) {
		// Taps from the grid are forwarded to the caller, and the dialog closes after one choice.
		callBack.onClickButton(color);
		dismiss();
	}
}
