/*
 * Shows the user's like folders as a two-column list and opens an item search for the folder the
 * user taps. The folder type comes from the "key_type" argument. onActivityCreated starts a folder
 * search. Its response reaches postSuccessExecute, which parses and reverses the list.
 * populateFolders then places each folder into folderRows, a grid of two-slot rows, and attaches
 * the adapter. Taps come back through the FolderEventListener callbacks, which pick the search to
 * open from the folder id.
 */
package jp.obtenor.app.cocoppa.post.hotsearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.FolderList;
import jp.obtenor.app.cocoppa.network.gsonmodel.FolderList.Folder;
import jp.obtenor.app.cocoppa.page.folder.adapter.FolderListAdapter;
import jp.obtenor.app.cocoppa.page.folder.task.SearchFolderTask;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;

public class FolderListFragment extends BaseNavigationFragment
        implements BaseNavigationFragment.ReloadListener, ApiTask.ApiCallback,
        FolderListAdapter.FolderEventListener{


    /**
     * Content type read from the "key_type" argument in onCreate; it is sent with the folder
     * search and passed on to every ItemSearchFragment opened from this list.
     */
    private String type;
    private int folderCount;

    private FolderList folderList;

    private FolderListAdapter adapter;

    /**
     * Grid model for the adapter: each entry is one list row holding exactly two folder slots,
     * indexed [row][column]. It is created with two placeholder rows in onActivityCreated and
     * extended by populateFolders.
     */
    private ArrayList<Folder[]> folderRows;

    private ListView listView;

    /*----------------------------------------------------------------------*/
    public static final FolderListFragment newInstance(String type) {
        FolderListFragment fragment = new FolderListFragment();
        Bundle args = new Bundle();
        args.putString("key_type", type);
        fragment.setArguments(args);
        return fragment;
    }
    /*----------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("key_type");
    }
    /*----------------------------------------------------------------------*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_list_folder, null);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return view;
    }
    /*----------------------------------------------------------------------*/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An existing adapter means the folders were already loaded and only the view was rebuilt,
        // so the list is reattached without sending a new request.
        if(adapter != null){
            listView.setAdapter(adapter);
        }else{
            folderRows = new ArrayList<Folder[]>();
            // Two rows of blank folders give the four fixed slots that populateFolders fills:
            // [0][0] for a like folder, then [0][1], [1][0] and [1][1].
            for(int i = 0; i < 2; i++) {
                Folder[] rows = {new Folder(), new Folder()};
                folderRows.add(rows);
            }
            loadFolders(true);
        }
    }


    /*----------------------------------------------------------------------*/
    private void loadFolders(Boolean refreh){
        long uid = UserPrefs.getUserId();
        new SearchFolderTask(getActivity(),
                uid,
                type,
                this,
                refreh,
                "Folder/Search")
                .excute();
    }

    /*----------------------------------------------------------------------*/
    /**
     * @param URI The URI requested.
     */
    @Override
    public void postSuccessExecute(String response, String URI) {

        // isAdded is checked because populateFolders calls getString, which needs an attached
        // fragment; the URI must match the name passed to SearchFolderTask in loadFolders.
        if(isAdded() && URI.equals("Folder/Search")){
            Logger.logError(response);
            folderList = new Gson().fromJson(JsonUtil.getResult(response), FolderList.class);
            // The list is reversed before placement, so the folder that ends up first here is the
            // one whose name becomes dummyName.
            Collections.reverse(folderList.lists);
            populateFolders();
        }
    }
    /*----------------------------------------------------------------------*/
    private void populateFolders(){
        folderCount = folderList.lists.size();
        Logger.logError(folderCount);
        Folder emptyFolder;
        int position = 1;
        String dummyName = "____";

        // Extra rows are added for folders beyond the first two. For 5 folders, extraCount 3 drops
        // to 2, giving one new row (three rows, six slots) and an empty-folder marker in [2][1].
        // For 4 folders, extraCount is 2, giving one new row and the marker in [2][1]. For 3
        // folders no row or marker is added. With two or fewer, the marker goes into [1][1].
        if(folderCount > 2){
            // This folder is matched below and placed in [0][1]. Other folders with the same name
            // fill the remaining slots.
            dummyName = folderList.lists.get(0).name;

            int rowCount = 0;
            int extraCount = folderCount - 2;
            if(extraCount > 1){
                if(extraCount > 2){
                    extraCount -= 1;
                }

                rowCount += extraCount / 2;
                rowCount += extraCount % 2;

                for(int i = 0; i < rowCount; i++){
                    Folder[] rows = {new Folder(), new Folder()};
                    folderRows.add(rows);
                }

                if(extraCount == 2 || extraCount%2 == 1){
                    emptyFolder = new Folder();
                    emptyFolder.name = "_empty_folder_";
                    folderRows.get(folderRows.size() - 1)[1] = emptyFolder;
                }
            }
        }else{
            emptyFolder = new Folder();
            emptyFolder.name = "_empty_folder_";
            folderRows.get(1)[1] = emptyFolder;
        }

        // Folders with the three reserved names are renamed to localized labels, given fixed
        // negative ids that onClickFolder checks, and put in [0][0]. Every other folder is marked
        // editable and placed in reading order by position, which starts at 1 so that [0][0] stays
        // reserved.
        for(Folder folder : folderList.lists){

            if(folder.name.equals("icon folder")){
                folder.name = getString(R.string.hs_like_icon);
                folder.id = -1990;
                folderRows.get(0)[0] = folder;
            }

            else if(folder.name.equals("wp folder")){
                folder.name = getString(R.string.hs_like_wallpaper);
                folder.id = -12;
                folderRows.get(0)[0] = folder;
            }
            else if(folder.name.equals("hs folder")){
                folder.name = getString(R.string.like);
                folder.id = -9;
                folderRows.get(0)[0] = folder;
            }

            else if(folder.name.equals(dummyName) && folder == folderList.lists.get(0)){
                folder.isEditable = true;
                folderRows.get(0)[1] = folder;
                position++;
            }

            else{
                // position maps to slots two per row: 1 is [0][1], 2 is [1][0] and 3 is [1][1].
                int row = position/2;
                int column = position%2;
                folder.isEditable = true;
                folderRows.get(row)[column] = folder;
                position++;
            }
        }

        adapter = new FolderListAdapter(getActivity(), true, folderRows, this);
        listView.setAdapter(adapter);
    }
    /*----------------------------------------------------------------------*/
    @Override
    public void onClickEdit(long folderId, String name) {}

    /*----------------------------------------------------------------------*/
    @Override
    public void onClickFolder(long folderId) {
        // The icon and wallpaper like folders (-1990 and -12) open the plain like search. Every
        // other id, including -9 for the reserved hs folder and real folder ids, opens that
        // folder's contents.
        if(folderId == -1990 || folderId == -12){
            ((PostHsActivity) getActivity()).showFragment(ItemSearchFragment.newInstance(type, "like"));
        }
        else{
            ((PostHsActivity) getActivity()).showFragment(ItemSearchFragment.newLikeFolderInstance(type, true, folderId));
        }
    }

    /*----------------------------------------------------------------------*/
    @Override
    public void onClickNew() {
    }

    /*----------------------------------------------------------------------*/
    @Override
    public void onReloadBtnClick(String URI) {
        // A refresh sends the same request, and its response goes through postSuccessExecute and
        // populateFolders again.
        loadFolders(true);
    }
}
