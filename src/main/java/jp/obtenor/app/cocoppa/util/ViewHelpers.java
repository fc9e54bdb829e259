/*
 * Static helpers for recurring view tasks: styling a like control, picking a short comment from a
 * server list into a text field, a menu of named actions, a collapsible section and optional
 * author text. MenuBuilder keeps names and actions in one list, so an index taken from getNames
 * leads runItem to the matching action. CollapseToggle registers itself as its toggle view's click
 * listener through ToggleClickListener. It keeps its collapsed flag in step with the background
 * and the visibility of its content views.
 */
package jp.obtenor.app.cocoppa.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.widget.ListSelectDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewHelpers {
	/**
	 * true gives the liked look: the reverse selector, the like_on icon, the liked text and bold
	 * pink text. false restores the plain selector, the like_off icon, the like text and normal
	 * weight.
	 */
	public static void applyTabStyle(boolean select, LinearLayout base, TextView text) {
		if (select) {
			base.setBackgroundResource(R.drawable.custom_list_selector_reverse);
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_on, 0, 0, 0);
			text.setText(MyApplication.getContext().getString(R.string.liked_btn_str));
			text.setTextColor(MyApplication.getContext().getResources().getColor(R.color.text_pink_color));
			text.setTypeface(null, Typeface.BOLD);

		} else {
			base.setBackgroundResource(R.drawable.custom_list_selector);
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_off, 0, 0, 0);
			text.setText(MyApplication.getContext().getString(R.string.like_btn_str));
			text.setTextColor(MyApplication.getContext().getResources().getColor(R.color.item_info));
			text.setTypeface(null, Typeface.NORMAL);
		}
	}

	/**
	 * The response's "result" is read as a string and parsed again to reach "list", whose entries
	 * become the dialog's choices. Any JSON error means no dialog is shown.
	 */
	public static void showShortCommentDialog(final Activity activity, String response, final EditText editText, final String label) {
		try {
			JSONObject object = new JSONObject(response);
			JSONObject resultObj = new JSONObject(object.getString("result"));
			JSONArray array = new JSONArray(resultObj.getString("list"));
			final List<String> items = new ArrayList<String>();
			int length = array.length();
			for (int i = 0; i < length; i++) {
				items.add(array.getString(i));
			}

			final ListSelectDialog dialog = new ListSelectDialog(activity, activity.getString(R.string.wp_info_short_comment_list_select), items.toArray(new String[0]));
			final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
					AppPrefs.trackEventWithLabel("select_short_comment", label, String.valueOf(position));
					// The chosen text is inserted at the selection start, and the choice index is
					// tracked under the given label.
					int mPosition = editText.getSelectionStart();
					editText.getText().insert(mPosition, items.get(position));
					dialog.dismiss();
				}
			};
			dialog.setOnItemClickListener(listener);
			dialog.show();
		} catch (JSONException e) {
		}
	}

	public static class MenuBuilder {

		/**
		 * An item's index in this list is the position used by both getNames and runItem.
		 */
		private List<Pair<String, Runnable>> addItem = new ArrayList<Pair<String, Runnable>>();

		public MenuBuilder() {
		}

		public MenuBuilder addItem(String name, Runnable runnable) {
			addItem.add(Pair.create(name, runnable));
			return this;
		}

		/**
		 * which must be a valid index; otherwise the list lookup throws.
		 */
		public void runItem(int which) {
			addItem.get(which).second.run();
		}

		public String[] getNames() {
			List<String> names = Stream.of(addItem).map(pair -> pair.first).collect(Collectors.toList());
			return names.toArray(new String[0]);
		}
	}

	public static class CollapseToggle {
		View toggleView;
		boolean collapsed = false;
		int expandedBackground;
		int collapsedBackground;
		List<View> contentViews;

		/**
		 * Takes over the toggle view's click listener and starts in the expanded state.
		 */
		public CollapseToggle(View toggleView, int expandedBackground, int collapsedBackground, List<View> contentViews) {
			this.toggleView = toggleView;
			this.toggleView.setOnClickListener(ToggleClickListener.create(this));
			this.expandedBackground = expandedBackground;
			this.collapsedBackground = collapsedBackground;
			this.contentViews = contentViews;
			expand();
		}

		public boolean isCollapsed() {
			return collapsed;
		}

		/**
		 * Entry point for clicks from ToggleClickListener; it flips the current state.
		 */
		final void toggle(View v) {
			if (collapsed)
				expand();
			else
				collapse();
		}

		public void expand() {
			collapsed = false;
			toggleView.setBackgroundResource(expandedBackground);
			for (View view : contentViews) {
				view.setVisibility(View.VISIBLE);
			}
		}

		public void collapse() {
			collapsed = true;
			toggleView.setBackgroundResource(collapsedBackground);
			// GONE frees the space of the content views while collapsed, and expand makes each one
			// visible again.
			for (View view : contentViews) {
				view.setVisibility(View.GONE);
			}
		}

	}

	public static void setOptionalText(View view, String content) {
		// A null view is ignored. Empty or null content hides the author text view rather than
		// showing a blank line.
		if (view == null)
			return;
		TextView author = (TextView) view.findViewById(R.id.wallpaper_author_textview);
		author.setText(content);
		if (!TextUtils.isEmpty(content)) {
			author.setVisibility(View.VISIBLE);
		} else {
			author.setVisibility(View.GONE);
		}
	}
}
