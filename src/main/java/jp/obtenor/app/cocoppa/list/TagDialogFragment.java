/*
 * Shows a dialog of tags as toggleable chips and reports the checked names through DecideCallback
 * when the OK area is tapped. At most mLimit (three) tags can be checked at once. The tag names
 * come from the JSON string given to the constructor, and that string is also saved to and
 * restored from the instance state bundle. onCreateDialogMain parses the tags, marks those already
 * in the caller's list and builds one chip per tag inside the WrapLayout. Each tap on a chip edits
 * that same list in place, and onCreateDialogSecondHalf then sizes the window.
 */
package jp.obtenor.app.cocoppa.list;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchContent;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchContentList;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.CCTagView;
import jp.obtenor.app.customviews.WrapLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class TagDialogFragment extends BaseDialogFragment {

	private String mJson;
	private ArrayList<String> mSelectTagList;

	/**
	 * Cap on checked tags; it is also passed as the format argument of the limit error message.
	 */
	private int mLimit = 3;
	private DecideCallback callBack = null;

	public TagDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the JSON only when no constructor supplied it, as happens when the system
		// recreates the fragment through the no-argument constructor.
		if (savedInstanceState != null && mJson == null) {
			mJson = savedInstanceState.getString("key_tag_json");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("key_tag_json", mJson);
	}

	/**
	 * The list is stored by reference, so toggles made in the dialog change the caller's own list.
	 */
	@SuppressLint("ValidFragment")
	public TagDialogFragment(ArrayList<String> checkList,
			DecideCallback callback, String json) {
		super();
		this.callBack = callback;
		mSelectTagList = checkList;
		mJson = json;
	}

	@Override
	public void onCreateDialogMain(final Dialog dialog) {
		final ArrayList<Tag> tags = new ArrayList<Tag>();
		dialog.findViewById(R.id.lin_ok).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (callBack != null) {
							// Hands back the same list the chips edited, so the callback sees the
							// current selection.
							callBack.onClickButton(mSelectTagList);
						}
						dismiss();
					}
				});

		String result = "";
		try {
			// The tag payload is a JSON string nested under the "result" key, so it is pulled out
			// here and parsed by Gson below.
			result = new JSONObject(mJson).getString("result");
		} catch (JSONException e) {
			Logger.logWarning(e);
		}
		SearchContentList list = new Gson().fromJson(result,
				SearchContentList.class);
		for (SearchContent tag : list.list) {
			Tag tagObj = new Tag();
			tagObj.isChecked = false;
			tagObj.tag = tag.getName();
			tags.add(tagObj);
		}

		// Both the matching loop and the chip click handler read and mutate this list, so it must
		// exist first.
		if (mSelectTagList == null) {
			mSelectTagList = new ArrayList<String>();
		}

		// A tag is checked when any preselected name equals it; for example, preselected [a, c]
		// against tags a, b, c checks a and c.
		for (Tag row : tags) {
			for (String tag : mSelectTagList) {
				if (tag.equals(row.tag)) {
					row.isChecked = true;
				}
			}
		}

		final WrapLayout wrap = (WrapLayout) dialog.findViewById(R.id.wrap);
		wrap.removeAllViews();
		final OnClickListener mClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				CCTagView textView = (CCTagView) v;
				if (textView.isChecked()) {
					mSelectTagList.remove(textView.getText());
					textView.setChecked(false);
				} else {
					// With mLimit 3 and three tags already selected, a fourth tap adds nothing and
					// shows the error dialog instead.
					if (mSelectTagList.size() < mLimit) {
						mSelectTagList.add(textView.getText());
						textView.setChecked(true);
					} else {
						try {
							MessageDialogFragment fragment = new MessageDialogFragment(
									null);
							Bundle b = new Bundle();
							b.putString("key_title",
									getString(R.string.dialog_title_tag_error));
							b.putString(
									"key_message",
									getString(R.string.dialog_message_tag_error,
											mLimit));
							b.putString("key_button", "OK");
							fragment.setArguments(b);
							fragment.show(getActivity()
									.getSupportFragmentManager(), "dialog");
						} catch (Exception e) {
							Logger.logWarning(e);
						}
					}
				}
				((CCTagView) v).refresh();
			}
		};
		// Chip ids start at 1 and increase in tag order.
		int id = 1;
		for (Tag row : tags) {
			CCTagView cTagView = new CCTagView.Builder().setText(row.tag)
					.setChecked(row.isChecked).build(getActivity());
			cTagView.setId(id++);
			cTagView.setOnClickListener(mClick);
			wrap.addView(cTagView);
		}
	}

	@Override
	public int setLayoutFile() {
		return R.layout.dialog_upload_tag;
	}

	@Override
	public void onCreateDialogSecondHalf(Dialog dialog) {
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The window takes 95% of the screen width and 90% of its height; for example, 1080x1920
		// pixels gives 1026x1728.
		lp.width = (int) (metrics.widthPixels * 0.95);
		lp.height = (int) (metrics.heightPixels * 0.9);
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);
	}

	public interface DecideCallback {
		public void onClickButton(ArrayList<String> list);
	}

}
