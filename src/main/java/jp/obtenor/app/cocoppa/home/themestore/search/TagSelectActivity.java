/*
 * Lets the user pick up to three tags from a list passed in as JSON and returns the picks to the
 * caller. The intent carries the tag list under "key_json" and the names already chosen under
 * "key_tag". populateTags parses the list and adds one toggle button per tag to a WrapLayout,
 * styling the buttons whose names are already chosen. Each tap adds or removes a name in
 * selectedTags, and the confirm button sends that same list back under "key_tag" with RESULT_OK. A
 * fourth pick is refused and TagLimitDialog is shown instead.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.R;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.home.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.themestore.model.CocoPPaTagList;
import jp.obtenor.app.cocoppa.home.widget.WrapLayout;

public class TagSelectActivity extends Activity{

	private WrapLayout tagContainer;
	/**
	 * The caller's list from "key_tag"; the tag buttons edit it in place and confirm returns it as
	 * it stands.
	 */
	private ArrayList<String> selectedTags;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window features once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_tag_dialog);

		tagContainer = (WrapLayout) findViewById(R.id.taglayout);

		//タグセット
		populateTags();

		// Only this button sets RESULT_OK; leaving with the back key sends no selection back.
		findViewById(R.id.action_menu_0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("key_tag", selectedTags);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}


	private void populateTags() {
		// Anything thrown while parsing or building, such as malformed JSON or a missing extra, is
		// printed and stops the loop, leaving only the buttons added so far.
		try {
			String json = getIntent().getStringExtra("key_json");
			selectedTags = getIntent().getStringArrayListExtra("key_tag");
			Gson gson = new Gson();
			// Converts 8 dp to pixels and truncates the result: at density 2.0 this gives 16 px,
			// and the 3 dp margin below gives 6 px.
			final int padding =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
			final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
			final CocoPPaTagList tags = gson.fromJson(json, CocoPPaTagList.class);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = margin;
			params.topMargin = margin;
			params.leftMargin = margin;
			params.rightMargin = margin;

			AppLog.debug("tagdialog", String.valueOf(margin));
			AppLog.debug("tagdialog", String.valueOf(padding));

			for (int i =0;i < tags.list.size();i++) {
				final CocoPPaTagList.Tag tag = tags.list.get(i);
				LinearLayout layout = new LinearLayout(this);
				// The wrapper's padding puts space between the buttons inside the WrapLayout.
				layout.setPadding(margin, margin, margin, margin);
				final Button button = new Button(this);
				button.setBackgroundResource(R.drawable.tag_selector);
				button.setText(tag.name);
				button.setTextColor(getResources().getColor(R.color.cocoppa_gray));
				button.setPadding(padding, padding, padding, padding);
				// Plain setTextSize takes scaled pixels.
				button.setTextSize(16);
				layout.addView(button);

				if(selectedTags.contains(tag.name)) {
					button.setSelected(true);
					button.setBackgroundColor(getResources().getColor(R.color.cocoppa_blue));
					button.setTextColor(getResources().getColor(R.color.white));
				}

				button.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("ValidFragment")
					@Override
					public void onClick(View view) {
						// The three-tag cap applies only when adding. With three chosen, tapping a
						// fourth shows the notice and changes nothing, while tapping a chosen tag
						// still removes it.
						if(!selectedTags.contains(tag.name)) {
							if(selectedTags.size() >= 3) {
								new TagLimitDialog().show(getFragmentManager(), "dialog");
							}else {
								selectedTags.add(tag.name);
								button.setSelected(true);
								button.setBackgroundColor(getResources().getColor(R.color.cocoppa_blue));
								button.setTextColor(getResources().getColor(R.color.white));
							}
						}else {
							// Removes the first entry equal to the name.
							selectedTags.remove(tag.name);
							button.setSelected(false);
							// Restores the selector drawable that the solid blue color replaced.
							button.setBackgroundResource(R.drawable.tag_selector);
							button.setTextColor(getResources().getColor(R.color.cocoppa_gray));
						}
					}
				});
				tagContainer.addView(layout);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The notice of the three-tag limit. A named class, so that the system can make it again when
	 * the screen turns.
	 */
	public static class TagLimitDialog extends BaseDialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			dialog.setContentView(R.layout.dialog_message);

			dialog.findViewById(R.id.action_menu_0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
			TextView textView = (TextView) dialog.findViewById(R.id.text);
			textView.setText(getString(R.string.desc_limit_tag));
			textView.setGravity(Gravity.LEFT);

			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			// 90 percent of the screen width, truncated; a screen 1080 pixels wide gives 972.
			layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
			dialog.getWindow().setAttributes(layoutParams);
			return dialog;
		}
	}
}
