/*
 * Shows a three-option sort dialog. Its labels, values and highlighted choice depend on mSortType,
 * and it reports the picked value through SortButtonCallback and then dismisses. The constructor
 * supplies the callback, current sort, sort type and type; onSaveInstanceState and onCreate carry
 * the last three across recreation. When mSortType is 0, the layout labels map to recommended,
 * popular or like, and new; any other sort type relabels them as download, comment and approved
 * store.
 */
package jp.obtenor.app.cocoppa.list;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.lounge.LoungeFragment;

public class SortDialogFragment extends BaseDialogFragment {
	private String mSort;

	private int mSortType;

	private SortButtonCallback callBack = null;


	private String mType;

	public SortDialogFragment() {}

	/**
	 * Fields are set only here. When the system recreates the dialog, it calls the no-arg
	 * constructor: onCreate takes the sort, sort type and type back from the saved state, and the
	 * callback stays null, so a choice only closes the dialog.
	 */
	@SuppressLint("ValidFragment")
	public SortDialogFragment(SortButtonCallback callback, String sort, int sortType, String type) {
		callBack = callback;
		mSort = sort;
		mSortType = sortType;
		mType = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null check lets values from the constructor win; the saved state is read only when
		// the instance was rebuilt without them.
		if (savedInstanceState != null && mSort == null) {
			mSort = savedInstanceState.getString("key_sort");
			mSortType = savedInstanceState.getInt("key_sort_type");
			mType = savedInstanceState.getString("key_type");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("key_sort", mSort);
		outState.putInt("key_sort_type", mSortType);
		outState.putString("key_type", mType);
	}

	@Override
	public int setLayoutFile() {
		return R.layout.dialog_sort;
	}

	@Override
	public void onCreateDialogMain(Dialog dialog) {
		TextView tvFirst = (TextView)dialog.findViewById(R.id.tv_first);
		TextView tvSecond = (TextView)dialog.findViewById(R.id.tv_second);
		TextView tvThird = (TextView)dialog.findViewById(R.id.tv_third);
		// Sort type 0 keeps the layout labels and logs an event whose name depends on whether any
		// LoungeFragment sits in the same fragment manager.
		if (mSortType == 0) {
			boolean isLounge = false;
			List<Fragment> fragments = (getFragmentManager().getFragments());
			   for (int i = 0; i < fragments.size(); i++) {
				if(fragments.get(i) instanceof LoungeFragment) {
					isLounge = true;
				}
			}
			AppPrefs.trackEvent(isLounge ? "search_push_sort_lounge" : "search_push_sort", "push");
			// The current sort is shown in red. Example: mSort "like" with mType "hs" passes
			// neither of the first two tests and marks the third option; with mType "hs", only
			// "popular" marks the second.
			if (mSort.equals("recommended")) {
				tvFirst.setTextColor(getResources().getColor(R.color.red));
			} else if ((mSort.equals("popular") && mType.equals("hs")) || (mSort.equals("like") && ! mType.equals("hs")) ){
				tvSecond.setTextColor(getResources().getColor(R.color.red));
			} else  {
				tvThird.setTextColor(getResources().getColor(R.color.red));
			}
		} else {
			// Other sort types use store-style labels; "dl" and "comment" mark the first two
			// options, and any other value marks the third.
			tvFirst.setText(getString(R.string.sort_download));
			tvSecond.setText(getString(R.string.sort_comment));
			tvThird.setText(getString(R.string.sort_approved_store));
			if (mSort.equals("dl")) {
				tvFirst.setTextColor(getResources().getColor(R.color.red));
			} else if (mSort.equals("comment")){
				tvSecond.setTextColor(getResources().getColor(R.color.red));
			} else {
				tvThird.setTextColor(getResources().getColor(R.color.red));
			}
		}
		tvFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack == null) {
					// A recreated dialog has no callback: the choice only closes it.
				} else if (mSortType == 0) {
					callBack.onClickButton("recommended");
				} else {
					callBack.onClickButton("dl");
				}
				dismiss();
			}
		});
		tvSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack == null) {
					// A recreated dialog has no callback: the choice only closes it.
				} else if (mSortType == 0) {
					// Sends the same value that the highlight test checks for this mType, so
					// reopening the dialog marks this option.
					callBack.onClickButton((mType.equals("hs") ? "popular": "like"));
				} else {
					callBack.onClickButton("comment");
				}
				dismiss();
			}
		});
		tvThird.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack == null) {
					// A recreated dialog has no callback: the choice only closes it.
				} else if (mSortType == 0) {
					callBack.onClickButton("new");
				} else {
					callBack.onClickButton("approved");
				}
				dismiss();
			}
		});
		dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Receives the chosen sort value: recommended, popular, like, new, dl, comment or approved.
	 */
	public interface SortButtonCallback {
		void onClickButton(String type);
	}
}
