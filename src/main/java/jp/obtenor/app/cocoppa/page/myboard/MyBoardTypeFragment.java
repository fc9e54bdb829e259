/*
 * Lets the user pick one of their board items by type, using a radio header for icon, wallpaper
 * and kisekae. Icon and wallpaper pages load through the base getJson with ItemParams, and kisekae
 * pages load through KisekaeSearchRequest, 60 at a time. Tapping an item returns its type, id and
 * image url to ItemSelectActivity. The store button cancels with a flag for the caller.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.etsy.android.grid.StaggeredGridView;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.BaseNavigationFragment.ReloadListener;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.params.ItemParams;
import jp.obtenor.app.cocoppa.search.request.KisekaeSearchRequest;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.NumberUtil;

public class MyBoardTypeFragment extends BaseListFragment implements RadioGroup.OnCheckedChangeListener, ReloadListener, ApiCallback {

	private RadioGroup btnGroup;
	private RadioButton btnApp;
	private RadioButton btnWp;
	private RadioButton btnkisekae;
	private Button btnStore;

	/**
	 * When an adapter already exists, the programmatic setChecked in onActivityCreated sets this
	 * to false, so the checked change it causes is swallowed once instead of reloading.
	 */
	private boolean isChanged = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Bundle args = getArguments();
		if (args != null) {

			mType = args.getString("key_type");
		} else {
			// Without arguments the screen opens on kisekae.
			mType = "kisekae";
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_stage, null);
		setUpActionBar(getString(R.string.str_myboard), true);

		mItemLineCount = MyApplication.getLayoutType(mType);

		mListView = null;
		if (mType.equals("icon")) {
			mListView = (StaggeredGridView) view.findViewById(R.id.grid_icon);
			mListView.setVisibility(View.VISIBLE);
			StaggeredGridView grid = (StaggeredGridView) view.findViewById(R.id.grid);
			grid.setVisibility(View.GONE);
		} else {
			mListView = (StaggeredGridView) view.findViewById(R.id.grid);
		}

		mFooterProgress = inflater.inflate(R.layout.footer_progress, null);
		mListView.addFooterView(mFooterProgress);

		// A negative 8 dp margin and padding, plus turning off clipping, let the screen-wide
		// header extend past the grid's padding.
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.header_myboard_type, null);
		ll.setClipToPadding(false);
		ll.setClipChildren(false);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MyApplication.getScreenWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = NumberUtil.dpToPx(-8);
		ll.setLayoutParams(layoutParams);
		ll.setPadding(NumberUtil.dpToPx(-8), 0, 0, 0);

		mListView.addHeaderView(ll);
		mListView.setClipToPadding(false);
		mListView.setClipChildren(false);

		btnGroup = (RadioGroup) ll.findViewById(R.id.myboard_type_group);
		btnGroup.setOnCheckedChangeListener(this);

		btnStore = (Button) ll.findViewById(R.id.add_store);

		btnStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The cancel result carries _args_goto_store_flg_ so the caller can tell this
				// apart from a plain back.
				intent.putExtra("_args_goto_store_flg_", true);
				getActivity().setResult(Activity.RESULT_CANCELED, intent);
				getActivity().finish();
			}
		});

		btnApp = (RadioButton) ll.findViewById(R.id.type_btn_app);
		btnWp = (RadioButton) ll.findViewById(R.id.type_btn_wp);
		btnkisekae = (RadioButton) ll.findViewById(R.id.type_btn_kisekae);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mAdapter != null) {
			isChanged = false;
		}

		if (mType.equals("icon")) {
			btnApp.setChecked(true);
		} else if (mType.equals("wp")) {
			btnWp.setChecked(true);
		} else if (mType.equals("kisekae")) {
			btnkisekae.setChecked(true);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Every real switch restarts at page 1. Kisekae fires its own request, and the other types
		// reload through reloadAllItems.
		if (isChanged) {
			mPage = 1;
			switch (checkedId) {
			case R.id.type_btn_app:
				mType = "icon";
				break;
			case R.id.type_btn_wp:
				mType = "wp";
				break;
			case R.id.type_btn_kisekae:
				mType = "kisekae";
				mItemLineCount = MyApplication.getLayoutType(mType);
				new KisekaeSearchRequest(this.getActivity(), this, true, "Kisekae/Search", mPage, 60).excute();
				break;
			default:
				break;
			}

			mItemLineCount = MyApplication.getLayoutType(mType);
			if (!mType.equals("kisekae")) {
				reloadAllItems();
			}
		} else {
			isChanged = true;
		}

	}

	private void reloadAllItems() {
		mSearchParams = new ItemParams();
		// Queries with good-user id fixed at 1 and scope "all".
		mSearchParams.setGoodUserId(1);
		mScope = "all";

		getJson(true);
	}

	@Override
	public void postSuccessExecute(String jsonData, String url) {

		Logger.logError(jsonData);

		if (isAdded()) {
			// Icons use 4 columns and other types use 3, set before the base class binds the data.
			if (this.mType.equals("icon")) {
				mListView.setColumnCount(4);
			} else {
				mListView.setColumnCount(3);
			}
			super.postSuccessExecute(jsonData, url);

			// Kisekae items copy kisekaeId, cast to int, into id after the base class has built
			// mList.
			if (mType.equals("kisekae") && mList != null) {
				for (int i = 0; i < mList.size(); i++) {
					mList.get(i).setId((int) mList.get(i).kisekaeId);
				}
			}

		}
	}

	@Override
	public void onReloadBtnClick(String tag) {
		// The reload button re-issues the kisekae request for its tag. Other tags go to the base
		// class.
		if (tag.equals("Kisekae/Search")) {
			new KisekaeSearchRequest(this.getActivity(), this, true, "Kisekae/Search", mPage, 60).excute();
		} else {
			super.onReloadBtnClick(tag);
		}
	}

	@Override
	public void onClickItem(String url, long StampId, String stampName, int user) {

		String imgUrl = "";
		// The url is found by matching StampId against kisekaeId in kisekae mode and against getId
		// otherwise. The url stays empty if nothing matches.
		for (int i = 0; i < mList.size(); i++) {

			if (StampId == ("kisekae".equals(mType) ? (mList.get(i).kisekaeId) : (mList.get(i).getId()))) {
				imgUrl = mList.get(i).getImgUrl();
				break;
			}
		}
		((ItemSelectActivity) getActivity()).setResultAndFinish(mType, StampId, imgUrl);

	}

	@Override
	public void onShowLastItem() {

		// Example: with mCount 130 and mPage 3, 130 > 120 loads another page. With mCount 120, the
		// progress footer is removed.
		if (mCount > 60 * (mPage - 1)) {

			if (!mType.equals("kisekae")) {
				getJson(false);
			} else {
				new KisekaeSearchRequest(this.getActivity(), this, true, "Kisekae/Search", mPage, 60).excute();

			}
		} else {
			try {
				mListView.removeFooterView(mFooterProgress);
			} catch (Exception e) {
				Logger.logWarning(e);
			}
		}

	}

}
