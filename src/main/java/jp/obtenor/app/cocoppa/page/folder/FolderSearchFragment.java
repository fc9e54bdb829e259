/*
 * Folder grid for one user, shown as the user's own management screen or in select mode for
 * another user's folders or for picking one. SearchFolderTask fetches the list, and the success
 * callback reverses it and lays it into mItems, a list of two-cell rows handed to
 * FolderListAdapter. Default folders and the add-new cell fill fixed cells in the first two rows,
 * and user folders follow two per row. Taps return through the FolderEventListener methods, which
 * route by mode, owner and folder id to item lists, folder contents, the edit screen or folder
 * creation.
 */
package jp.obtenor.app.cocoppa.page.folder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.list.SearchContent;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.FolderList;
import jp.obtenor.app.cocoppa.network.gsonmodel.FolderList.Folder;
import jp.obtenor.app.cocoppa.page.folder.adapter.FolderListAdapter;
import jp.obtenor.app.cocoppa.page.folder.task.SearchFolderTask;
import jp.obtenor.app.cocoppa.page.myboard.MyBoardItemFragment;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;

public class FolderSearchFragment extends BaseNavigationFragment implements BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback, FolderListAdapter.FolderEventListener {

	/**
	 * Marker names put into placeholder Folder objects: one for an unused filler cell, one for the
	 * add-new-folder cell.
	 */
	public static final String EMPTY_FOLDER = "_empty_folder_";
	public static final String NEW_FOLDER = "_new_folder_";

	private static final String ARGS_USER_ID = "__args_user_id__";
	private static final String ARGS_IS_SELECT_MODE = "__args_is_select_mode__";
	private String mFrom;

	private long mUserId;

	private int mItemSize;
	private Boolean mIsSelectMode = false;

	private ArrayList<Folder[]> mItems;

	private ListView mListView;

	private FolderList mFolderList;

	private FolderListAdapter mAdapter;

	/**
	 * Select mode is on only when the id is not the logged-in user's, and the tracked page view
	 * name follows the same test.
	 */
	public static final FolderSearchFragment init(long userId) {
		Bundle args = new Bundle();
		args.putLong(ARGS_USER_ID, userId);
		if(userId == UserPrefs.getUserId()){
			args.putBoolean(ARGS_IS_SELECT_MODE, false);
		}else{
			args.putBoolean(ARGS_IS_SELECT_MODE, true);
		}
		FolderSearchFragment f = new FolderSearchFragment();
		f.setArguments(args);

		if(userId == UserPrefs.getUserId()){
			args.putBoolean(ARGS_IS_SELECT_MODE, false);
			AppPrefs.trackPageView("pv_mypage_folder_list");
		}else{
			args.putBoolean(ARGS_IS_SELECT_MODE, true);
			AppPrefs.trackPageView("pv_userpage_folder_list");
		}
		return f;
	}
	
	/**
	 * Own-user select mode with a source tag stored under key_from; a non-empty tag changes both
	 * the request and the grid layout.
	 */
	public static final FolderSearchFragment initSelectMode(String mFrom) {
		Bundle args = new Bundle();
		args.putLong(ARGS_USER_ID, UserPrefs.getUserId());
		args.putBoolean(ARGS_IS_SELECT_MODE, true);
		args.putString("key_from", mFrom);
		FolderSearchFragment f = new FolderSearchFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle mArgs = getArguments();
		if (mArgs != null) {
			mIsSelectMode = mArgs.getBoolean(ARGS_IS_SELECT_MODE);
			mUserId = mArgs.getLong(ARGS_USER_ID, -1);
			mFrom = mArgs.getString("key_from");
			Logger.logError(mFrom);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_folder_list, container, false);
		mListView = (ListView) root.findViewById(R.id.list_view);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setUpActionBar(getString(R.string.folder_management), true);
		
		// In select mode an adapter kept from an earlier view is reattached without a refetch;
		// otherwise two blank rows are made for the four fixed cells and the list is requested.
		if(mIsSelectMode && mAdapter != null){
			mListView.setAdapter(mAdapter);
		}else
		{
			mItems = new ArrayList<Folder[]>();
			for(int i = 0; i < 2; i++){
				Folder[] fs = new Folder[2];
				Folder folder1 = new Folder();
				Folder folder2 = new Folder();
				fs[0] = folder1;
				fs[1] = folder2;
				mItems.add(fs);
			}
			getJson(true);
		}
	}
	
	private void getJson(Boolean reload) {
		Logger.logError("from" + mFrom);
		
		// The source tag is sent only when present, which picks between the two task constructors.
		if (TextUtils.isEmpty(mFrom)) {
			new SearchFolderTask(getActivity(),
								mUserId,
								this,
								reload,
								"Folder/Search").excute();
		}else{
			new SearchFolderTask(getActivity(),
					mUserId,
					mFrom,
					this,
					reload,
					"Folder/Search").excute();
		}
	}

	@Override
	public void postSuccessExecute(String result, String post) {
		if(isAdded() && post.equals("Folder/Search"))
		{
			Logger.logError(result);
			mFolderList = new Gson().fromJson(JsonUtil.getResult(result), FolderList.class);
			
			// Only the management grid gets the add-new entry; it is appended before reversing, so
			// it comes first and the fetched folders follow in reverse server order.
			if(!mIsSelectMode){
				Folder folder = new Folder();
				folder.name = NEW_FOLDER;
				mFolderList.lists.add(folder);
			}
			
			Collections.reverse(mFolderList.lists);
	
			if(!mIsSelectMode){
				initContent();
			}else{
				initContentSelectMode();
			}
		}
	}

	/**
	 * Builds the management grid on top of the two blank rows made in onActivityCreated: hs, icon,
	 * wp and the add-new entry take cells 0 to 3, and every other folder takes the next cell from
	 * 4 on, with row = index / 2 and column = index % 2.
	 */
	private void initContent() {
		// 'icon folder',0  'wp folder',0 'hs folder',0
		mItemSize = (mFolderList.lists.size());
		// Four entries use the fixed cells, and the rest need ceil(size / 2) more rows. Example: 3
		// defaults, 3 user folders and the add-new entry give 7, so size is 3, n is 1 and j is 1.
		// Two rows are added (4 in all), and the odd count makes the last row's second cell
		// EMPTY_FOLDER.
		int size = mItemSize - 4;
		if (size != 0) {
			int n = size / 2;
			int j = size % 2;
			int gridSize = n+j;
			for (int i = 0; i < gridSize; i++) {
				Folder[] fs = new Folder[2];
				Folder folder1 = new Folder();
				Folder folder2 = new Folder();
				fs[0] = folder1;
				fs[1] = folder2;
				mItems.add(fs);
			}
			// 追加の場合追加できるように
			if ((size % 2) == 1) {
				Folder folder =new Folder();
				folder.name = EMPTY_FOLDER;
				mItems.get(mItems.size() - 1)[1] = (folder);
			}
		}
		int layoutIndex = 4;
		int i = 0;
		for(Folder folder : mFolderList.lists)
		{
			// A default is recognised by name together with id 0, then gets a display name and its
			// FolderDef id so onClickFolder can route it; a default-named folder with another id
			// is placed as a user folder.
			if(folder.name.equals(FolderDef.ICON_FOLDER) && folder.id == 0)
			{
				folder.name = getString(R.string.default_icon_folder);
				folder.id = FolderDef.ICON_FOLDER_ID;
				mItems.get(0)[1] = folder;
				continue;
			}
			else if(folder.name.equals(FolderDef.WP_FOLDER) && folder.id == 0)
			{
				folder.name = getString(R.string.default_wp_folder);
				folder.id = FolderDef.WP_FOLDER_ID;
				mItems.get(1)[0] = folder;
				continue;
			}
			else if(folder.name.equals(FolderDef.HS_FOLDER) && folder.id == 0)
			{
				folder.name = getString(R.string.default_hs_folder);
				folder.id = FolderDef.HS_FOLDER_ID;
				mItems.get(0)[0] = folder;
				continue;
			}
			else if(folder.name.equals(NEW_FOLDER))
			{
				mItems.get(1)[1] = folder;
				continue;				
			}
			
			// Continuing the example, the three user folders land in cells 4, 5 and 6: both
			// columns of row 2, then row 3 column 0.
			i = layoutIndex / 2;
			int j = layoutIndex % 2;
			folder.isEditable = true;
			mItems.get(i)[j] = folder;
			layoutIndex++;
		}

		mAdapter = new FolderListAdapter(getActivity(), mItems, this);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Builds the select-mode grid, whose list has no add-new entry. leastName takes the name of
	 * the first folder after reversal, and that folder gets a fixed editable cell. With two
	 * entries or fewer, leastName keeps its initial value and cell (1,1) becomes an empty filler
	 * instead.
	 */
	private void initContentSelectMode() {
		mItemSize = (mFolderList.lists.size());
		Logger.logError(mItemSize);
		String leastName = "____";
		// Two entries are subtracted, and above two one more for the leastName folder, before rows
		// are counted. Example: 3 defaults and 2 user folders give 5, so size goes from 3 to 2.
		// One row is added, and because size is 2 its second cell becomes EMPTY_FOLDER.
		int size = mItemSize - 2;
		if(size > 0)
		{
			leastName = mFolderList.lists.get(0).name;
			if(size > 1)
			{
				if(size > 2)
				{
					size = size - 1;
				}
				
				int n = size / 2;
				int j = size % 2;
				int gridSize = n+j;
				for (int i = 0; i < gridSize; i++) {
					Folder[] fs = new Folder[2];
					Folder folder1 = new Folder();
					Folder folder2 = new Folder();
					fs[0] = folder1;
					fs[1] = folder2;
					mItems.add(fs);
				}
				// 追加の場合追加できるように
				if ((size % 2) == 1 || size == 2) {
					Folder folder = new Folder();
					folder.name = EMPTY_FOLDER;
					mItems.get(mItems.size() - 1)[1] = folder;
				}
			}
		}
		else
		{
			Folder folder = new Folder();
			folder.name = EMPTY_FOLDER;
			mItems.get(1)[1] = folder;
		}
		
		// With a source tag, packing starts at cell 1: icon or wp takes (0,0) and the leastName
		// folder takes (0,1). Without one, the defaults take the same cells as in the management
		// grid and leastName takes (1,1).
		int layoutIndex = TextUtils.isEmpty(mFrom)?4:1;
		int i = 0;
		for(Folder folder : mFolderList.lists)
		{
			
			// Defaults are matched here by name alone, without the id 0 check used in initContent.
			if(folder.name.equals(FolderDef.ICON_FOLDER))
			{
				folder.name = getString(R.string.default_icon_folder);
				folder.id = FolderDef.ICON_FOLDER_ID;
				
				if(TextUtils.isEmpty(mFrom)){
					mItems.get(0)[1] = folder;
				}else{
					mItems.get(0)[0] = folder;
				}
				
				continue;
			}
			else if(folder.name.equals(FolderDef.WP_FOLDER))
			{
				folder.name = getString(R.string.default_wp_folder);
				folder.id = FolderDef.WP_FOLDER_ID;
				
				if(TextUtils.isEmpty(mFrom)){
					mItems.get(1)[0] = folder;
				}else{
					mItems.get(0)[0] = folder;
				}

				continue;
			}
			else if(folder.name.equals(FolderDef.HS_FOLDER))
			{
				folder.name = getString(R.string.default_hs_folder);
				folder.id = FolderDef.HS_FOLDER_ID;
				
				mItems.get(0)[0] = folder;
				continue;
			}
			else if(folder.name.equals(leastName))
			{
				folder.isEditable = true;
				if(TextUtils.isEmpty(mFrom)){
					mItems.get(1)[1] = folder;
				}else{
					mItems.get(0)[1] = folder;
					// leastName is the first entry of the reversed list, so this bump happens
					// before any other user folder is placed, and those then start at row 1.
					layoutIndex++;
				}
					
				continue;				
			}
			
			// In the example above, the remaining user folder goes to cell 4 (row 2, column 0),
			// beside the filler.
			i = layoutIndex / 2;
			int j = layoutIndex % 2;
			folder.isEditable = true;
			mItems.get(i)[j] = folder;
			layoutIndex++;
		}
		
		mAdapter = new FolderListAdapter(getActivity(), mIsSelectMode, mItems, this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClickFolder(long boardId) {
		// Management mode: a default opens ItemSelectFolderFragment with its type string for the
		// logged-in user, and any other id opens that folder's contents.
		if (!mIsSelectMode) {
			// 選択モードではない
			if(boardId == FolderDef.ICON_FOLDER_ID)
			{
				nextFragment(ItemSelectFolderFragment.init("icon", UserPrefs.getUserId()));
			}
			else if(boardId == FolderDef.WP_FOLDER_ID)
			{
				nextFragment(ItemSelectFolderFragment.init("wp", UserPrefs.getUserId()));
			}
			else if(boardId == FolderDef.HS_FOLDER_ID)
			{
				nextFragment(ItemSelectFolderFragment.init("hs", UserPrefs.getUserId()));
			}else{
				nextFragment(IconHsWpFolderFragment.init(boardId));
			}
		} else {
			
			// Own select mode passes mFrom to the item screens, so the source tag from
			// initSelectMode carries through.
			if (mIsSelectMode && mUserId == UserPrefs.getUserId()) {
				// 自分の選択モード
				if(boardId == FolderDef.ICON_FOLDER_ID)
				{
					nextFragment(MyBoardItemFragment.newInstance("icon", true, mFrom,false,true));
				}
				else if(boardId == FolderDef.WP_FOLDER_ID)
				{
					nextFragment(MyBoardItemFragment.newInstance("wp", true, mFrom,false,true));
				}
				else if(boardId == FolderDef.HS_FOLDER_ID)
				{
					nextFragment(MyBoardItemFragment.newInstance("hs", true, mFrom,false,true));
				}
				else 
				{
					nextFragment(IconHsWpFolderFragment.init(boardId,true,mFrom,false));
				}
			} else if(mIsSelectMode && mUserId != UserPrefs.getUserId()) {
				// 他人の選択モード
				if(boardId == FolderDef.ICON_FOLDER_ID)
				{
					nextFragment(BaseListFragment.initIcon(new SearchContent(),
							-1, mUserId, -1, -1, -1,
							"all", -1, "", 0,
							getString(R.string.title_icon), false, false, false));
				}
				else if(boardId == FolderDef.WP_FOLDER_ID)
				{
					nextFragment(BaseListFragment.initWp(new SearchContent(),
							-1, mUserId, -1, -1, -1,
							"all", -1, "", 0,
							getString(R.string.title_wp), false, false, false));
				}
				else if(boardId == FolderDef.HS_FOLDER_ID)
				{
					nextFragment(BaseListFragment.initHs(new SearchContent(),
							"like", mUserId, -1, -1, "", "", 0,
							getString(R.string.title_hs), false, false, false, ""));
				}
				else 
				{
					nextFragment(IconHsWpFolderFragment.initOthers(boardId));
				}
			}
		}
	}

	@Override
	public void onClickEdit(long boardId, String name) {
		nextFragment(FolderEditFragment.init(boardId,name));
	}

	@Override
	public void onClickNew() {	
		// mItemSize counts every entry of the last fetched list, the add-new entry included, so a
		// list holding three defaults reaches this limit at ten user folders.
		if(mItemSize >= 14)
		{
			// len over 14
			Toast.makeText(getActivity(), getString(R.string.category_size_over), Toast.LENGTH_SHORT).show();
		}
		else
		{
			nextFragment(new FolderCreateFragment());
		}
	}

	@Override
	public void onReloadBtnClick(String api) {
		// Requests the list again with the reload flag set.
		getJson(true);
	}
}
