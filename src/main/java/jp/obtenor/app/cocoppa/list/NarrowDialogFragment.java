/*
 * Builds a narrowing filter for a search: the user picks an app, a color, tags, a keyword and, for
 * the "wp" type, a size option, and the result goes back through ButtonCallback. The constructor
 * seeds these choices from an existing SearchContent. onActivityCreated then wires each section: a
 * tap disables it and requests its option list, and a reply re-enables it and opens a picker whose
 * choice redraws that section. Pressing narrow runs createParams, which writes the choices into
 * ItemParams for "icon" and "wp" or into SearchParams otherwise, and then hands both params and a
 * new SearchContent to the callback.
 */
package jp.obtenor.app.cocoppa.list;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.lounge.LoungeFragment;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.params.ItemParams;
import jp.obtenor.app.cocoppa.network.params.SearchParams;
import jp.obtenor.app.cocoppa.network.request.ToggleTask;
import jp.obtenor.app.cocoppa.search.request.ColorListRequest;
import jp.obtenor.app.cocoppa.search.request.TagListRequest;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.customviews.ScaleImageView;

public class NarrowDialogFragment extends BaseDialogFragment {

	private LinearLayout mAddAppLayout;
	private LinearLayout mAddColorLayout;
	private LinearLayout mAddTagLayout;

	private CheckBox mCheckBox;
	private EditText mEditText;

	private ButtonCallback callBack = null;
	private String mType;
	private Color mColor = null;
	private App mApp = null;
	private SearchContent mSearchContent;
	private ArrayList<String> mTags;
	private SearchParams mSearchHsParams;
	private ItemParams mSearchParams;
	private String mKeyword;
	private LayoutInflater mInflater;
	private ImageView mColorArrow;
	private ImageView mAppArrow;
	private ArrayList<String> mSelectTagList;

	public NarrowDialogFragment() {
	}

	@SuppressLint("ValidFragment")
	public NarrowDialogFragment(String type, ItemParams searchParams,
			SearchParams searchHsParams, SearchContent searchContent,
			ButtonCallback callBack) {
		this.callBack = callBack;
		mType = type;
		mSearchParams = searchParams;
		mSearchHsParams = searchHsParams;
		mSearchContent = searchContent;
		// searchContent must not be null, since its fields are read here; only the id, image and
		// name of its app are copied into a new App, while the color and tag list are kept as the
		// same references.
		if (mSearchContent.app != null) {
			mApp = new App();
			mApp.id = mSearchContent.app.id;
			mApp.image = mSearchContent.app.image;
			mApp.name = mSearchContent.app.name;
		}
		mColor = mSearchContent.color;
		mSelectTagList = mSearchContent.tags;
		mKeyword = mSearchContent.keyword;
	}

	public interface ButtonCallback {
		void onClickButton(ItemParams search, SearchParams searchHs,
				SearchContent searchContent);
	}

	/**
	 * Does nothing here; all view setup happens in onActivityCreated.
	 */
	@Override
	public void onCreateDialogMain(Dialog dialog) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The analytics event name depends on whether any fragment in this manager is a
		// LoungeFragment.
		boolean isLounge = false;
		List<Fragment> fragments = getFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment instanceof LoungeFragment) {
				isLounge = true;
			}
		}
		AppPrefs.trackEvent(isLounge ? "search_push_narrow_lounge"
				: "search_push_narrow", "push");

		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		Dialog dialog = getDialog();
		// Only "icon" shows the app section and only "wp" shows the size checkbox, so mCheckBox
		// stays null for other types and is read later only when the type is "wp".
		if (mType.equals("icon")) {
			final LinearLayout appLayout = (LinearLayout) dialog
					.findViewById(R.id.apps_vertical);
			appLayout.setVisibility(View.VISIBLE);
			mAddAppLayout = (LinearLayout) dialog.findViewById(R.id.selecapp);
			mAppArrow = (ImageView) dialog.findViewById(R.id.app_arrow);
			appLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The section is disabled while its request runs so that repeated taps don't
					// start more requests; both the success and failure callbacks re-enable it.
					appLayout.setEnabled(false);
					new ToggleTask(getActivity(), new ApiCallback() {
						@Override
						public void postSuccessExecute(String json, String arg1) {
							// The reply can arrive after the dialog is gone, so nothing is touched
							// unless the fragment is still added.
							if (NarrowDialogFragment.this.isAdded()) {
								appLayout.setEnabled(true);
								new AppDialogFragment(new AppDialogFragment.DecideCallback() {
									@Override
									public void onClickButton(App app) {
										// The picked app replaces the current one, and the app row
										// is redrawn.
										mApp = app;
										createSelectApp();
									}
								}, json).show(getActivity()
										.getSupportFragmentManager(), "dialog");
							}
						}

						@Override
						public void postFailedExcute(String arg0, String arg1,
								int arg2) {
							if (NarrowDialogFragment.this.isAdded()) {
								appLayout.setEnabled(true);
							}
						}
					}, true, "Content/Application").excute();
				}
			});
			// Draws the app carried in from the constructor, if there is one.
			createSelectApp();
		} else if (mType.equals("wp")) {
			LinearLayout sizeLayout = (LinearLayout) dialog
					.findViewById(R.id.size);
			sizeLayout.setVisibility(View.VISIBLE);
			mCheckBox = (CheckBox) dialog.findViewById(R.id.checkBox);
		}

		Button bt_cancel = (Button) dialog.findViewById(R.id.cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button bt_narrow = (Button) dialog.findViewById(R.id.narrow);
		bt_narrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a callback, narrow only closes the dialog and createParams is not run.
				if (callBack == null) {
					dismiss();
				} else {
					createParams();
					callBack.onClickButton(mSearchParams, mSearchHsParams,
							mSearchContent);
					dismiss();
				}
			}
		});

		if (mSelectTagList == null) {
			mSelectTagList = new ArrayList<String>();
		}
		// mTags is a copy, so adding or deleting tags here leaves the incoming SearchContent's
		// list untouched.
		mTags = new ArrayList<String>(mSelectTagList);
		final LinearLayout tagLayout = (LinearLayout) dialog
				.findViewById(R.id.tags_vertical);
		mAddTagLayout = (LinearLayout) dialog.findViewById(R.id.selecttag);

		tagLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagLayout.setEnabled(false);
				new TagListRequest(getActivity(), new ApiCallback() {
					@Override
					public void postSuccessExecute(String json, String arg1) {
						if (NarrowDialogFragment.this.isAdded()) {
							tagLayout.setEnabled(true);
							// The picker receives the current tags, and its result replaces mTags
							// as a whole.
							new TagDialogFragment(mTags,
									new TagDialogFragment.DecideCallback() {
										@Override
										public void onClickButton(
												ArrayList<String> tags) {
											mTags = tags;
											createSelectTagList();
										}
									}, json).show(getActivity()
									.getSupportFragmentManager(), "dialog");
						}
					}

					@Override
					public void postFailedExcute(String arg0, String arg1,
							int arg2) {
						if (NarrowDialogFragment.this.isAdded()) {
							tagLayout.setEnabled(true);
						}
					}
				}, true, "Content/Tag").excute();
			}
		});

		final LinearLayout colorLayout = (LinearLayout) dialog
				.findViewById(R.id.colors_vertical);
		mAddColorLayout = (LinearLayout) dialog.findViewById(R.id.selectcolor);
		mColorArrow = (ImageView) dialog.findViewById(R.id.color_arrow);

		colorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colorLayout.setEnabled(false);
				new ColorListRequest(getActivity(), new ApiCallback() {
					@Override
					public void postSuccessExecute(String json, String arg1) {
						if (NarrowDialogFragment.this.isAdded()) {
							colorLayout.setEnabled(true);
							// mType is passed both to the color request and as the picker's mode;
							// only if it equals "select" does the picker become non-cancelable and
							// offer a choice that sets mColor to null.
							new ColorDialogFragment(mType,
									new ColorDialogFragment.DecideCallback() {
										@Override
										public void onClickButton(Color color) {
											mColor = color;
											createSelectColor();
										}
									}, json).show(getActivity()
									.getSupportFragmentManager(), "dialog");
						}
					}

					@Override
					public void postFailedExcute(String arg0, String arg1,
							int arg2) {
						if (NarrowDialogFragment.this.isAdded()) {
							colorLayout.setEnabled(true);
						}
					}
				}, true, "Content/Color", mType).excute();
			}
		});
		// The color and tags carried in are drawn before the user changes anything.
		createSelectColor();
		createSelectTagList();

		mEditText = (EditText) dialog.findViewById(R.id.key_word);
		if (!TextUtils.isEmpty(mKeyword)) {
			mEditText.setText(mKeyword);
		} else {
			mEditText.setText("");
		}
	}

	@Override
	public int setLayoutFile() {
		return R.layout.dialog_narrow;
	}

	private void createSelectTagList() {
		// Every old chip is removed first and one chip is inflated per tag, so a null or empty
		// list leaves the row blank.
		mAddTagLayout.removeAllViews();
		if (mTags == null || mTags.size() == 0) {
			return;
		}
		for (int i = 0; i < mTags.size(); i++) {
			final LinearLayout layout = (LinearLayout) mInflater.inflate(
					R.layout.adapter_selected_tag, null);
			mAddTagLayout.addView(layout);
			Button delete = (Button) layout.findViewById(R.id.buttonDeleteText);
			TextView text = (TextView) layout.findViewById(android.support.v4.R.id.text);
			text.setText(mTags.get(i));
			final String tag = mTags.get(i);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deleting removes the chip and the first equal string from mTags, so with
					// duplicate tags one delete drops one copy.
					mAddTagLayout.removeView(layout);
					mTags.remove(tag);
				}
			});
		}
	}

	/**
	 * Shows a single chip for mColor and hides the arrow; the chip's delete button restores the
	 * arrow and clears mColor, so createParams then sends -1 as the color id.
	 */
	private void createSelectColor() {
		if (mColor == null) {
			return;
		}
		mAddColorLayout.removeAllViews();
		final LinearLayout layout = (LinearLayout) mInflater.inflate(
				R.layout.adapter_selected_color, null);
		mAddColorLayout.addView(layout);
		mColorArrow.setVisibility(View.GONE);
		Button delete = (Button) layout.findViewById(R.id.buttonDeleteText);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAddColorLayout.removeAllViews();
				mColorArrow.setVisibility(View.VISIBLE);
				mColor = null;
			}
		});
		Logger.logError(mColor.color);
		ScaleImageView image = (ScaleImageView) layout
				.findViewById(R.id.iconImage);
		// The two named codes use drawables; any other code is parsed as hex after a "#", e.g.
		// "336699" gives #336699, and parseColor throws IllegalArgumentException on a code it
		// can't read.
		if (mColor.color.equals(ColorAdapter.COLOR_CODE_COLORFUL)) {
			image.setImageResource(R.drawable.bg_search_color_colorful);
		} else if (mColor.color.equals(ColorAdapter.COLOR_CODE_WHITE)) {
			image.setImageResource(R.drawable.bg_search_color_white);
		} else {
			image.setBackgroundColor(android.graphics.Color.parseColor("#"
					+ mColor.color));
		}
	}

	/**
	 * Shows the selected app's name using the tag chip layout; deleting it clears mApp, so
	 * createParams then sends -1 as the application id.
	 */
	private void createSelectApp() {
		if (mApp == null) {
			return;
		}
		mAddAppLayout.removeAllViews();
		final LinearLayout layout = (LinearLayout) mInflater.inflate(
				R.layout.adapter_selected_tag, null);
		mAddAppLayout.addView(layout);
		mAppArrow.setVisibility(View.GONE);

		TextView title = (TextView) layout.findViewById(android.support.v4.R.id.text);
		title.setText(mApp.name);
		Button delete = (Button) layout.findViewById(R.id.buttonDeleteText);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAddAppLayout.removeAllViews();
				mAppArrow.setVisibility(View.VISIBLE);
				mApp = null;
			}
		});
	}

	/**
	 * Any missing param object is created first, then each filter field this method covers is
	 * overwritten for the current type.
	 */
	private void createParams() {
		if (mSearchParams == null) {
			mSearchParams = new ItemParams();
		}
		if (mSearchHsParams == null) {
			mSearchHsParams = new SearchParams();
		}
		mKeyword = mEditText.getText().toString();
		if (mType.equals("icon") || mType.equals("wp")) {
			// -1 is written wherever nothing is chosen: the category is always reset to it, and
			// the color falls back to it when mColor is null.
			mSearchParams.setCategoryId(-1L);
			mSearchParams.setColorId(mColor != null ? mColor.id : -1L);
			mSearchParams.setKeyword(!TextUtils.isEmpty(mKeyword) ? mKeyword
					: "");
			// The tags are cleared before being re-added, so tags deleted in this dialog don't
			// linger from an earlier call.
			mSearchParams.clearTags();
			if (mTags != null) {
				for (String tag : mTags) {
					mSearchParams.addTag(tag);
				}
			}
			if (mType.equals("icon")) {
				mSearchParams.setApplicationId(mApp != null ? mApp.id : -1L);
			} else {
				// A checked box gives a size of 1 and an unchecked box gives 0.
				mSearchParams.setSize(mCheckBox.isChecked() ? 1 : 0);
			}
		} else {
			mSearchHsParams.setHsCategoryId(-1L);
			mSearchHsParams.setColorId(mColor != null ? mColor.id : -1L);
			mSearchHsParams.setKeyword(!TextUtils.isEmpty(mKeyword) ? mKeyword
					: "");
			mSearchHsParams.clearTags();
			if (mTags != null) {
				for (String tag : mTags) {
					mSearchHsParams.addTag(tag);
				}
			}
		}
		// A new SearchContent records the choices instead of altering the one passed in; its
		// category is always null, and isChecked is set only for "wp".
		mSearchContent = new SearchContent();
		mSearchContent.app = mApp;
		mSearchContent.category = null;
		mSearchContent.color = mColor;
		mSearchContent.tags = mTags;
		Logger.logError(mSearchContent.tags.size());
		mSearchContent.keyword = mKeyword;
		if (mType.equals("wp")) {
			mSearchContent.isChecked = mCheckBox.isChecked() ? 1 : 0;
		}
	}
}
