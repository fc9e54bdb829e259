/*
 * Dialog fragment for picking up to maxSelection tags from candidates parsed out of a JSON string,
 * plus any the user types. selectedTags holds the choices and is drawn as a row of checked tags.
 * searchTags holds the candidates, drawn as toggle tags and tracked in tagViews. Clicks come back
 * through TagClickListener and TagRemoveListener to onTagClicked and removeSelectedTag, which keep
 * the set and both rows in step. On confirm, the checked candidate views are handed to the
 * listener in candidate order.
 */
package jp.obtenor.app.cocoppa.post;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchContent;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchContentList;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.widget.CCTagView;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;
import jp.obtenor.app.customviews.WrapLayout;

public class TagSearchDialog extends DialogFragment implements OnClickListener {
	private WrapLayout selectedLayout;
	private WrapLayout searchLayout;
	private Button confirmButton;
	private Button cancelButton;
	private Dialog dialog;
	private ClearableEditText searchInput;
	/**
	 * A HashSet, so duplicates collapse and its iteration order is not insertion order.
	 */
	private Set<String> selectedTags = new HashSet<String>();
	private LinkedList<String> searchTags = new LinkedList<String>();
	private List<CCTagView> tagViews = new ArrayList<CCTagView>();
	private TagSelectedListener listener = null;
	/**
	 * 11 when type is "icon", 12 otherwise; both the typing and the tapping paths stop adding at
	 * this size.
	 */
	private int maxSelection;

	/**
	 * On framework recreation this constructor leaves no candidates, a null listener and
	 * maxSelection 0, so nothing can be selected.
	 */
	public TagSearchDialog() {

	}

	@SuppressLint("ValidFragment")
	public TagSearchDialog(List<String> selectedTags, TagSelectedListener listener, String tags, String type) {
		this.selectedTags = new HashSet<String>(selectedTags);
		this.listener = listener;
		String json = JsonUtil.getResult(tags);
		Gson gson = new Gson();
		SearchContentList list = gson.fromJson(json, SearchContentList.class);
		for (SearchContent content : list.list) {
			searchTags.add(content.getName());
		}
		// Selected tags that are not among them are put first, in their order, as typed ones are, so
		// that confirm, which reads the candidates, keeps them.
		for (int i = selectedTags.size() - 1; i >= 0; i--) {
			// Example: selected [a, b] with candidates [x]. i=1 puts b first, giving [b, x]; i=0
			// puts a first, giving [a, b, x]. Walking backward with addFirst keeps the selected
			// order.
			if (!searchTags.contains(selectedTags.get(i))) {
				searchTags.addFirst(selectedTags.get(i));
			}
		}
		// Throws NullPointerException if type is null.
		maxSelection = type.equals("icon") ? 11 : 12;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new Dialog(getActivity());

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.dialog_tag_search);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LayoutParams params = dialog.getWindow().getAttributes();
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Example: a 1080x1920 screen gives 1026x1728 pixels.
		int x = (int) (dm.widthPixels * 0.95);
		int y = (int) (dm.heightPixels * 0.90);

		// ダイアログを画面幅の95%、高さの90%に設定

		params.width = x;
		params.height = y;
		params.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(params);

		// The dialog field must be set first, because initViews looks up every view through it.
		initViews();

		return dialog;

	}

	private void initViews() {
		// The selected row is R.id.search_layout and the candidate row is R.id.taglist_layout.
		selectedLayout = (WrapLayout) dialog.findViewById(R.id.search_layout);
		searchLayout = (WrapLayout) dialog.findViewById(R.id.taglist_layout);

		searchInput = (ClearableEditText) dialog.findViewById(R.id.search_input);
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the action; any other action returns false so the
				// default handling runs.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					String text = searchInput.getText();
					if (TextUtils.isEmpty(text)) {
						hideKeyboard();
						return true;
					}
					// A typed tag joins the candidates even when the limit is reached, so it then
					// shows unchecked and can still be confirmed later.
					if (!searchTags.contains(text)) {
						searchTags.addFirst(text);
					}

					if (selectedTags.size() < maxSelection) {
						selectedTags.add(text);
						rebuildSelectedTags();
					}

					searchInput.setText("");
					rebuildSearchTags();
					hideKeyboard();
					return true;
				}
				return false;
			}

			void hideKeyboard() {
				InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(0, 0);
			}
		});

		confirmButton = (Button) dialog.findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);

		cancelButton = (Button) dialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);

		rebuildSelectedTags();
		rebuildSearchTags();
	}

	/**
	 * Rebuilds every candidate view from searchTags, checking those in selectedTags.
	 */
	private void rebuildSearchTags() {
		// tagViews is cleared along with the layout so confirm and refreshTagStates only see the
		// current views.
		tagViews.clear();
		searchLayout.removeAllViews();
		CCTagView tag;
		OnClickListener listener = TagClickListener.create(this);
		int id = 1;
		for (String text : searchTags) {
			boolean isChecked = selectedTags.contains(text);
			tag = new CCTagView.Builder().setText(text).setChecked(isChecked).build(getActivity());
			// Ids run from 1 in each row, so the two rows reuse the same ids.
			tag.setId(id++);
			tag.setOnClickListener(listener);
			tagViews.add(tag);
			searchLayout.addView(tag);
		}
	}

	/**
	 * Checking only happens below maxSelection; at the limit the tap changes nothing. The tapped
	 * view is updated in place rather than rebuilt.
	 */
	final void onTagClicked(View v) {
		CCTagView tag = (CCTagView) v;
		if (!tag.isChecked()) {
			if (selectedTags.size() < maxSelection) {
				tag.setChecked(true);
				selectedTags.add(tag.getText());
				rebuildSelectedTags();
			}
		} else {
			tag.setChecked(false);
			selectedTags.remove(tag.getText());
			rebuildSelectedTags();
		}
		tag.refresh();
	}

	/**
	 * Re-syncs each candidate's check with selectedTags, which is needed after a removal from the
	 * selected row.
	 */
	private void refreshTagStates() {
		for (CCTagView tag : tagViews) {
			tag.setChecked(selectedTags.contains(tag.getText()));
			tag.refresh();
		}
	}

	@Override
	public void onClick(View v) {
		// Confirm reads checked candidate views, not selectedTags. A choice is reported only if it
		// is a candidate, which the constructor and the typing path ensure.
		if (v == confirmButton) {
			List<String> list = new ArrayList<String>();
			for (CCTagView tag : tagViews) {
				if (tag.isChecked()) {
					list.add(tag.getText());
				}
			}
			// With no listener the dialog just closes.
			if (listener != null) {
				listener.onTagsSelected(list);
			}
			dismiss();
		} else if (v == cancelButton) {
			dismiss();
		}
	}

	private void rebuildSelectedTags() {
		selectedLayout.removeAllViews();
		CCTagView tag;
		OnClickListener listener = TagRemoveListener.create(this);
		int id = 1;
		// Follows HashSet order, so the selected row can reorder after each rebuild.
		for (String text : selectedTags) {
			tag = new CCTagView.Builder().setText(text).setChecked(true).build(getActivity());
			tag.setId(id++);
			tag.setOnClickListener(listener);
			selectedLayout.addView(tag);
		}
	}

	/**
	 * Receives the confirmed tags in candidate order.
	 */
	public interface TagSelectedListener {
		public void onTagsSelected(List<String> tags);
	}

	/**
	 * Unchecks the matching candidate through refreshTagStates before redrawing the selected row.
	 */
	final void removeSelectedTag(View v) {
		CCTagView tag = (CCTagView) v;
		selectedTags.remove(tag.getText());
		refreshTagStates();
		rebuildSelectedTags();
	}

}
