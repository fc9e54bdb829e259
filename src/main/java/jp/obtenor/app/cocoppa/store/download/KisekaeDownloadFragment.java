/*
 * Lets the user map each icon of a kisekae theme to an app, then downloads the mapped icons as
 * home-screen shortcuts, with optional home and lock wallpapers. The theme detail comes from the
 * fragment arguments or from a "Store/Detail" request. populateIcons turns it into the adapter
 * list, and showWallpaperChooser starts the wallpaper flow. Tapping a row opens SetIconActivity,
 * and its result fills that item. The download button checks the list, sometimes through
 * DownloadConfirmListener, before calling downloadIcons. Once every icon round ends,
 * requestIconDownloads reports the counts, using the homeSet and lockSet flags that setWallpaper
 * leaves.
 */
package jp.obtenor.app.cocoppa.store.download;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MultiButtonListView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.MyListDb;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.ApiClient;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.KisekaeDetail;
import jp.obtenor.app.cocoppa.network.gsonmodel.PurchasedIconList;
import jp.obtenor.app.cocoppa.network.request.KisekaeDownloadTask;
import jp.obtenor.app.cocoppa.network.request.WallpaperDownloadTask;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.network.request.PathTask;
import jp.obtenor.app.cocoppa.network.request.StringParamRequest;
import jp.obtenor.app.cocoppa.network.request.IconDownloadTask;
import jp.obtenor.app.cocoppa.post.MessageDialog;
import jp.obtenor.app.cocoppa.shortcut.SetIconActivity;
import jp.obtenor.app.cocoppa.shortcut.ShortcutItem;
import jp.obtenor.app.cocoppa.shortcut.ShortcutListAdapter;
import jp.obtenor.app.cocoppa.store.task.ItemRangeTask;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.DownloadedConfirmDialogFragment;
import jp.obtenor.app.customviews.ScaleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, row-click and request listener. Its postSuccessExecute handles
 * only the "Store/Detail" reply, while icon and wallpaper requests use inner callbacks.
 */
public class KisekaeDownloadFragment extends BaseNavigationFragment implements  View.OnClickListener,AdapterView.OnItemClickListener, ApiCallback{
    private View rootView;
    private MultiButtonListView iconListView;
    private LinearLayout headerView;
    private LinearLayout recordLayout;
    private Button headerButton;

    /**
     * Built by populateIcons and null until the theme detail is known. It is package-private so
     * DownloadConfirmListener can filter it.
     */
    List<ShortcutItem> iconList;
    private ShortcutListAdapter iconAdapter;
    /**
     * Shared with DownloadConfirmListener, which disables it before a partial download. Request
     * failures and the wallpaper flow turn it back on.
     */
    Button downloadButton;
    private long kisekaeId;
    private KisekaeDetail detail;
    /**
     * Adapter position, after the header offset, of the row last tapped. onActivityResult writes
     * the SetIconActivity result into the item at this position.
     */
    private int selectedPosition;
    /**
     * Shown while an icon round runs. Every callback of the round checks its confirmed flag and
     * skips its work once the flag is set.
     */
    private MessageDialog progressDialog;

    /**
     * Icons whose image came back null in the current round. This list becomes the icon list of
     * the next retry round.
     */
    private List<ShortcutItem> failedIcons;
    /**
     * Count of theme icons with id 0 that populateIcons left out. It is only logged.
     */
    private int deletedCount=0;
    /**
     * Image callbacks finished in the current round, successful or not. It is compared with that
     * round's list size to detect the end of the round.
     */
    private int downloadedCount=0;
    /**
     * Retry rounds run so far. It is set to 0 before each user-started download, and at most 3
     * extra rounds follow the first.
     */
    int retryCount=0;

    private boolean downloading = false;
    /**
     * Set by setWallpaper once a wallpaper image is saved. requestIconDownloads uses them to
     * decide which report request to send.
     */
    private boolean homeSet = false;
    private boolean lockSet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either argument may be absent. Without a serialized detail, onCreateView fetches it by
        // kisekaeId.
        Bundle args = getArguments();
        if (null != args) {
            kisekaeId = args.getLong("key_kisekae_id");
            detail = (KisekaeDetail) args.getSerializable("key_kisekae_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Sets the action bar title, with the up button enabled so onOptionsItemSelected can
        // receive android.R.id.home.
        setUpActionBar(getString(R.string.kisekae_download_fragment_5), true);

        // インフレート
        rootView = inflater.inflate(R.layout.kisekae_download_fragment_root_view, container, false);
        headerView = (LinearLayout) inflater.inflate(R.layout.kisekae_download_fragment_header_view, null);

        iconListView = (MultiButtonListView) rootView.findViewById(R.id.list);
        // Row taps and taps on row parts both arrive at onItemClick, which tells them apart by
        // view id.
        iconListView.setOnItemClickListener(this);

        iconListView.addHeaderView(headerView);

        // Adds an empty footer of kisekae_download_fragment_footer_height pixels, leaving blank
        // space after the last row.
        LinearLayout footer = new LinearLayout(getActivity());
        int footerHeight = getResources().getDimensionPixelSize(R.dimen.kisekae_download_fragment_footer_height);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHeight);
        footer.setLayoutParams(params);
        iconListView.addFooterView(footer);

        downloadButton = (Button) rootView.findViewById(R.id.commit_button);
        downloadButton.setOnClickListener(this);

        recordLayout = (LinearLayout) headerView.findViewById(R.id.layout_record_register);
        recordLayout.setOnClickListener(this);
        headerButton = (Button) headerView.findViewById(R.id.btn_register);
        headerButton.setOnClickListener(this);

        Logger.logError("MyListData.getRecordCount():" + MyListDb.countItems());
        // The record row in the header is shown only when MyListDb holds at least one item.
        recordLayout.setVisibility(MyListDb.countItems() > 0 ? View.VISIBLE : View.GONE);

        // Without a cached detail, the reply to this request reaches postSuccessExecute, which
        // populates the icons and opens the wallpaper chooser itself. The chooser call below
        // therefore runs only on the cached path.
        if(detail==null){
            // The "Store/Detail" request key passed here is the one postSuccessExecute matches.
            new ItemRangeTask(getActivity(), this, "Store/Detail", true, "kisekae",kisekaeId, UserPrefs.getUserId(), 1).execute();
        }else{
            populateIcons();
        }

        if (detail != null) {
            showWallpaperChooser();
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logError("SetIconFragment onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request code 11 matches every startActivityForResult call in onItemClick. A cancel
            // or any other result leaves the item as it was.
            if (requestCode == 11 && resultCode == Activity.RESULT_OK) {

                // Copies the app chosen in SetIconActivity into the tapped item. The title comes
                // from key_set_name, and it is what makes the item count as ready.
                iconList.get(selectedPosition).setPackageName(data.getStringExtra("key_set_address"));
                iconList.get(selectedPosition).setDescription(data.getStringExtra("key_set_class_name"));
                iconList.get(selectedPosition).setTitle(data.getStringExtra("key_set_name"));
                iconList.get(selectedPosition).setSubtitle(data.getStringExtra("key_set_package_name"));
                iconList.get(selectedPosition).setType(data.getIntExtra("key_set_type", 0));
                // key_set_radius defaults to 1, and state 1 makes downloadIcons round the icon
                // bitmap.
                iconList.get(selectedPosition).setState(data.getIntExtra("key_set_radius", 1));
                iconList.get(selectedPosition).setFlag(data.getIntExtra("key_set_grossed", 0));
                iconList.get(selectedPosition).setIcon ((Bitmap) data.getParcelableExtra("key_set_app_icon_bmp"));
                // The item is checked automatically, so with its new title it counts as ready
                // straight away.
                iconList.get(selectedPosition).setChecked(true);

                // Refreshes the rows so the new title and icon appear.
                iconAdapter.notifyDataSetChanged();
            }
            allIconsReady(iconList);
        } catch (Exception e) {
        }
    }

    @Override
    public void postSuccessExecute(String result,String requestKey) {
        Logger.logError(result);

        // Replies that arrive after the fragment has been detached are dropped.
        if(isAdded()){
            if(result!=null && requestKey != null){
                if(TextUtils.equals(requestKey,"Store/Detail")){
                    String json=JsonUtil.getResult(result);
                    // A result of an empty JSON array means there is no detail, so the list stays
                    // unpopulated.
                    if(!TextUtils.equals(json,"[]")){

                        Gson gson=new Gson();
                        // A reply that parses to null stops here, before populateIcons would read
                        // it.
                        detail = gson.fromJson(json, KisekaeDetail.class);
                        if(detail==null){
                            return;
                        }
                        // The list must be built first, because the chooser and later downloads
                        // read detail and iconList.
                        populateIcons();
                        showWallpaperChooser();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == downloadButton) {
            // There are three cases. With no ready icon, a notice is shown. With some but not all
            // icons ready, the user is asked whether to download just those. With every icon
            // ready, the whole list is downloaded. For example, 3 icons with 2 titled and checked
            // give countReady 2 and allIconsReady false, so the confirm dialog opens.
            if (countReady(iconList) == 0) {
                showSingleButtonDialog(getString(R.string.delete_account_activity_3), getString(R.string.kisekae_download_fragment_6), getString(R.string.item_select_folder_fragment_5), new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
                    @Override
                    public void onClickButton() {
                        /* OK button was clicked. */
                    }
                }));
            } else if (!allIconsReady(iconList)) {
                /* Ask for confirmation. */
                showDoubleButtonDialog(getString(R.string.delete_account_activity_3),
                                       getString(R.string.kisekae_download_fragment_3) + "\n" + getString(R.string.kisekae_download_fragment_4),
                                       getString(R.string.base_page_fragment), getString(R.string.kisekae_download_fragment),
                                       new ConfirmDialogFragment(new DownloadConfirmListener(this)));
            } else {
                /* Download icons. */
                retryCount = 0;
                // The whole list goes to downloadIcons. retryCount was reset just above, so this
                // download starts with all 3 retries available.
                downloadIcons(iconList);
                // Disabled so a second tap cannot start another download while this one runs.
                downloadButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{
            // Row parts report their adapter position; only a tap on the row itself counts the
            // header.
            if (view.getParent() == parent) {
                position -= ((ListView) parent).getHeaderViewsCount();
            }
            if (position >= 0) {
                switch (view.getId()) {
                    // The checkbox only flips whether this icon takes part in the download. It
                    // does not open SetIconActivity.
                    case R.id.check_box:
                        iconAdapter.getItem(position).setChecked(!iconAdapter.getItem(position).isChecked());
                        Logger.logError("-----position:"+position+", isChecked:"+iconAdapter.getItem(position).isChecked());

                        break;
                    default:
                        // Remembered so that onActivityResult knows which item to fill.
                        selectedPosition = position;

                        ScaleImageView img =  (ScaleImageView) view.findViewById(R.id.item_imagefront);
                        Logger.logError("img:"+((BitmapDrawable)img.getDrawable()).getBitmap());

                        /* Set activity. */
                        Intent i = new Intent(getActivity(), SetIconActivity.class);
                        // The row's current image is passed to SetIconActivity as a bitmap, read
                        // from its BitmapDrawable.
                        i.putExtra("key_icon_bmp", ((BitmapDrawable) img.getDrawable()).getBitmap());
                        i.putExtra("key_set_hs_flg", 1);

                        //hidden true or false
                        if (iconList.get(selectedPosition)!=null){
                            // Hidden items, the ones with a forced scheme, also send their preset
                            // package name, title and name, with content code 102. This matches
                            // the type 102 that populateIcons gives them.
                            if (iconList.get(selectedPosition).hidden){
                                i.putExtra("key_tieup_scheme", iconList.get(selectedPosition).getPackageName());
                                i.putExtra("key_tieup_name", iconList.get(selectedPosition).getTitle());
                                i.putExtra("key_tieup_original", iconList.get(selectedPosition).name);
                                i.putExtra("key_content_code", 102);

                                startActivityForResult(i, 11);
                            }else{
                                startActivityForResult(i, 11);

                            }
                        }else{
                            startActivityForResult(i, 11);

                        }

                        break;
                }
            }
        }catch(Exception e){
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        // Removes any inherited option items, so this screen shows none.
        menu.clear();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            switch(item.getItemId()){
                case android.R.id.home:
                    // Up navigation ends the hosting activity with RESULT_CANCELED.
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();

                    break;
                default:
                    break;
            }
        }catch(Exception e){
        }
        return super.onOptionsItemSelected(item);
    }

    private void populateIcons() {
        // kisekaeId is taken from the detail, so both ways of loading it leave the same id for the
        // report request.
        kisekaeId = detail.id;
        iconList = new ArrayList<>();

        if (iconList.size() > 0) {
            iconList.clear();
        }
        deletedCount = 0;
        for (int i = 0; i < detail.useIcon.size(); i++) {
            // Entries with iconId 0 are counted and left out. As a result, list positions can
            // differ from useIcon indexes.
            if (detail.useIcon.get(i).iconId == 0) {
                deletedCount++;
            } else {
                ShortcutItem item = new ShortcutItem();
                item.setId(detail.useIcon.get(i).iconId);
                item.setImageUrl(detail.useIcon.get(i).image);
                // The preview bitmap is decoded from the image URL while the list is being built.
                item.setPreview(ApiClient.decodeBitmapFromUrl(detail.useIcon.get(i).image, null));
                // An empty title marks the icon as not yet mapped to an app. It is not ready until
                // SetIconActivity returns a name for it.
                item.setTitle("");
                item.setState(1);
                item.setFlag(0);

                // A forced scheme pre-fills the title, package name and type 102, so such an item
                // becomes ready as soon as it is checked.
                if (!TextUtils.isEmpty(detail.useIcon.get(i).forceScheme)) {
                    item.hidden = true;
                    item.name = detail.useIcon.get(i).forceTitle;
                    item.setTitle(detail.useIcon.get(i).forceTitle);
                    item.setPackageName(detail.useIcon.get(i).forceScheme);
                    item.setType(102);
                }
                iconList.add(item);
                Logger.logError("[データをセットgetIconData]mIconIds:" + detail.useIcon.get(i).iconId);
            }
        }
        Logger.logError("deletedCount:"+deletedCount);

        // A new adapter is built around the fresh list and set on the list view.
        iconAdapter = new ShortcutListAdapter(getActivity(), iconList);

        iconListView = (MultiButtonListView) rootView.findViewById(R.id.list);
        iconListView.setAdapter(iconAdapter);

        allIconsReady(iconList);
    }

    /**
     * Check if all icons are ready to be downloaded.
     */
    private boolean allIconsReady(List<ShortcutItem> iconList) {
        /* Check each icon - if any of them is not ready, return false.*/
        boolean ready = false;
        // Returns false at the first item that lacks a title or a check. An empty list returns
        // true.
        for (int i = 0; i < iconList.size(); i++) {
            if (TextUtils.isEmpty(iconList.get(i).getTitle()) || !iconList.get(i).isChecked()) {
                return ready;
            }
        }
        ready = true;
        return ready;
    }

    /**
     * Check the number of icons to be downloaded.
     */
    private int countReady(List<ShortcutItem> iconList) {
        // Uses the same test as DownloadConfirmListener.isReadyIcon, so this count equals the
        // number of items a partial download sends.
        int ready = 0;
        for (int i = 0; i < iconList.size(); i++) {
            if (!TextUtils.isEmpty(iconList.get(i).getTitle()) && iconList.get(i).isChecked()) {
                ready++;
            }
        }
        return ready;
    }

    final void downloadIcons(final List<ShortcutItem> iconList) {
        downloading = false;
        /* Show progress dialog. */
        progressDialog = MessageDialog.newInstance(getString(R.string.item_select_folder_fragment_text_title_2) + "\nDownloading...");
        // A new progress dialog is shown for every round, including retries.
        progressDialog.show(getActivity().getSupportFragmentManager(), "dialog");

        // Builds a comma-separated id list with no trailing comma. For example, ids 5, 9 and 12
        // give "5,9,12".
        String iconIds = "";
        for (int i = 0; i < iconList.size(); i++) {
            if (i == iconList.size() - 1) {
                iconIds += Long.toString(iconList.get(i).getId());
            } else {
                iconIds += Long.toString(iconList.get(i).getId()) + ",";
            }
        }
        Logger.logError("------iconIds:"+iconIds);

        // The server answers with image links for the ids in this round only. Those links are then
        // fetched one icon at a time.
        StringParamRequest request = new StringParamRequest(getActivity(), false, "Store/PurchasedIconImages", iconIds,
                                                            new ApiCallback() {
            @Override
            public void postSuccessExecute(String result, String requestKey) {
                //受け取ったアイコン画像の直リンクを使って画像をDLする。
                Logger.logError("[postSuccessExecute]\n" + result);
                // Nothing is processed if the progress dialog's confirmed flag is already set.
                if (progressDialog != null && !progressDialog.confirmed) {
                    Gson gson = new Gson();
                    PurchasedIconList iconInfo = gson.fromJson(JsonUtil.getResult(result), PurchasedIconList.class);

                    // Links are matched to items by id. An item whose id is missing from the reply
                    // keeps whatever link it had before.
                    for (int i = 0; i < iconList.size(); i++) {
                        for (int j = 0; j < iconInfo.list.size(); j++) {
                            if (iconList.get(i).getId() == iconInfo.list.get(j).id) {
                                iconList.get(i).setLink(iconInfo.list.get(j).image);
                            }
                        }
                    }

                    // The counter and failure list restart every round, so a retry counts only its
                    // own, shorter list.
                    downloadedCount = 0;
                    failedIcons = new ArrayList<>();
                    failedIcons.clear();

                    Logger.logError("--------------mDownloadRetryCount:" + retryCount + "   いまから" + iconList.size() + "個のアイテムをダウンロードします。");
                    for (int i = 0; i < iconList.size(); i++) {
                        Logger.logError("--------------iconList.get(index).getIconPaidUrl():" + iconList.get(i).getLink());
                        // currentIndex fixes which item this request's callback refers to.
                        final int currentIndex = i;
                        new ImageLoadTask(getActivity(), iconList.get(i).getLink(), 1, false,
                                          new ImageLoadTask.ImageResultListener() {
                            @Override
                            public void getImageExcute(Bitmap bitmap) {
                                if (progressDialog != null && !progressDialog.confirmed) {
                                    // A null bitmap counts as a failure, but it still advances
                                    // downloadedCount so the round can end.
                                    if (bitmap == null) {
                                        /* Add failed icon to list. */
                                        Logger.logWarning("----------------bitmap null");
                                        // The failed item is queued for the next retry round.
                                        failedIcons.add(iconList.get(currentIndex));
                                    } else {
                                        Logger.logError("----------------アイコンを作ります。 name:" + iconList.get(currentIndex).getTitle());
                                        // State 1 produces a rounded icon. Any other state uses
                                        // the bitmap as loaded.
                                        if (iconList.get(currentIndex).getState() == 1) {
                                            createShortCutIcon(iconList.get(currentIndex).getType(), iconList.get(currentIndex).getSubtitle(),
                                                    iconList.get(currentIndex).getDescription(), iconList.get(currentIndex).getPackageName(),
                                                    iconList.get(currentIndex).getTitle(), BitmapUtil.roundIcon(bitmap), iconList.get(currentIndex).getFlag());
                                        } else {
                                            createShortCutIcon(iconList.get(currentIndex).getType(), iconList.get(currentIndex).getSubtitle(),
                                                    iconList.get(currentIndex).getDescription(), iconList.get(currentIndex).getPackageName(),
                                                    iconList.get(currentIndex).getTitle(), bitmap, iconList.get(currentIndex).getFlag());
                                        }
                                        if (bitmap != null) {
                                            // The bitmap is recycled once the shortcut is made, so
                                            // it is not used again.
                                            bitmap.recycle();
                                        }
                                    }
                                    downloadedCount++;

                                    Logger.logError("--------------mDownloadedCount:"+downloadedCount);
                                    // The round ends when every request has reported. For example,
                                    // 5 icons with 2 failures at retryCount 0 start a round of
                                    // those 2 with retryCount 1. If failures remain once
                                    // retryCount reaches 3, the completion branch runs anyway.
                                    if (downloadedCount == iconList.size()) {
                                        if (failedIcons.size() > 0 && retryCount < 3) {
                                            //ダウンロードに失敗していたらリトライする。
                                            Logger.logError("[アイコン画像の取りこぼしがあったので再度取得]");
                                            retryCount++;
                                            if (progressDialog != null) {
                                                // The current dialog is dismissed because the next
                                                // downloadIcons call shows its own.
                                                progressDialog.dismiss();
                                            }
                                            downloadIcons(failedIcons);
                                        } else {
                                            Logger.logError("[アイコンすべてDL完了]");
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }

                                            //すべてのアイコンをDLした時に、壁紙画像のダウンロード回数も更新する。
                                            requestIconDownloads();

                                            // The message names detail.title. Confirming returns
                                            // RESULT_OK with key_set_hs_complete set to true to
                                            // the calling activity.
                                            showDownloadedConfirmDialog(getString(R.string.delete_account_activity_3),
                                                    getString(R.string.kisekae_download_fragment_7, detail.title),
                                                    getString(R.string.item_select_folder_fragment_5),
                                                    new DownloadedConfirmDialogFragment(new DownloadedConfirmDialogFragment.ConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    /* OK button was clicked. */
                                                    final Intent intent = new Intent();
                                                    intent.putExtra("key_set_hs_complete", true);
                                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                                    getActivity().finish();
                                                }
                                            }));
                                        }
                                    }
                                }
                            }
                        }).execute();
                    }
                }
            }

            @Override
            public void postFailedExcute(String result, String requestKey, int status) {
                Logger.logError("[postFailedExcute]\n" + result);
                // A failed link request ends the round. The dialog closes and the button is
                // re-enabled so the user can try again.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                downloadButton.setEnabled(true);
                showSingleButtonDialog(getString(R.string.kisekae_download_fragment_2), getString(R.string.post_icon_activity_4),
                                       getString(R.string.item_select_folder_fragment_5), new MessageDialogFragment(null));
            }
        });
        request.excute();
    }

    /**
     * HOME maps to useWp index 0 and LOCK to index 1.
     */
    private enum WallpaperTarget {
        HOME, LOCK
    }

    /**
     * Show the wallpaper chooser dialog.
     */
    private void showWallpaperChooser() {
        // Expects useWp to hold at least two wallpapers: the home one at index 0 and the lock one
        // at index 1.
        final ImageChoiceDialog imageChoiceDialog = new ImageChoiceDialog( detail.useWp.get(0).thumbnail, detail.useWp.get(1).thumbnail, new ImageChoiceDialog.SelectionListener() {
            @Override
            public void onConfirm(boolean home, boolean lock) {
                // If home is selected, home is set first and lock follows through alsoLock. If
                // only lock is selected, just lock is set. If neither is selected, the download
                // button is simply re-enabled.
                if (home) {
                    setWallpaper(WallpaperTarget.HOME, lock);
                } else if (lock) {
                    setWallpaper(WallpaperTarget.LOCK, false);
                } else {
                    downloadButton.setEnabled(true);
                }
            }

            @Override
            public void onReject(boolean home, boolean lock) {
                // Rejecting the dialog skips the wallpapers and only re-enables downloading.
                downloadButton.setEnabled(true);
            }
        });

        // If show throws, for example because the activity's state is already saved, the dialog is
        // added again with commitAllowingStateLoss.
        try {
            if (isAdded()) {
                imageChoiceDialog.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            Logger.logWarning(e);
            /* Try transaction commit again. */
            try {
                if (isAdded()) {
                    FragmentTransaction transaction =
                            getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(imageChoiceDialog, null);
                    transaction.commitAllowingStateLoss();
                }
            } catch (Exception ex) {
                Logger.logWarning(ex);
            }
        }
    }

    /**
     * Download and set wallpaper.
     */
    private void setWallpaper(final WallpaperTarget target, final boolean alsoLock) {
        final int wallpaperIndex = (target == WallpaperTarget.HOME) ? 0 : 1;
        // PathTask resolves originalPath into a JSON reply whose sec_url field is the image to
        // download and save.
        new PathTask(getActivity(), false, detail.useWp.get(wallpaperIndex).originalPath, detail.useWp.get(wallpaperIndex).originalPath,
                     new ApiCallback() {
            @Override
            public void postSuccessExecute(String result, String requestKey) {
                Logger.logError("[postSuccessExecute]\n" + result);
                try {
                    final JSONObject jsonObject = new JSONObject(JsonUtil.getResult(result));
                    final String url = jsonObject.getString("sec_url");

                    /* Download the original wallpaper image to the device. */
                    new ImageLoadTask(getActivity(), url, getString(R.string.item_select_folder_fragment_text_title_3) + "\nDownloading...",
                                      new ImageLoadTask.ImageLoadCallback() {
                        @Override
                        public void onSaved() {
                            /* Download success. */
                            switch (target) {
                                case HOME:
                                    // The button is left disabled on the home step, because a lock
                                    // step may still follow. The end of the chain below re-enables
                                    // it.
                                    homeSet = true;
                                    break;

                                case LOCK:
                                    downloadButton.setEnabled(true);
                                    // Lock is always the last step, so the button is re-enabled
                                    // here as well.
                                    lockSet = true;
                                    break;

                                default:
                            }

                            /* Increment the download count of the wallpaper. */
                            new WallpaperDownloadTask(getActivity(), detail.useWp.get(wallpaperIndex).wpId,
                                           new ApiCallback() {
                                @Override
                                public void postSuccessExecute(String result, String requestKey) {}

                                @Override
                                public void postFailedExcute(String result, String requestKey, int status) {}
                            }).excute();

                            // With alsoLock, the LOCK step runs next and is passed false, so the
                            // chain stops after it.
                            if (alsoLock) {
                                setWallpaper(WallpaperTarget.LOCK, false);
                            } else {
                                /* This is the end. */
                                downloadButton.setEnabled(true);
                                // The toast is shown once, when the last wallpaper step succeeds.
                                Toast.makeText(getActivity(), getString(R.string.kisekae_download_fragment_9), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError() {
                            /* Download failed. */
                            downloadButton.setEnabled(true);
                            // A failed save ends the chain, and a lock step that was still pending
                            // is not attempted.
                            showSingleButtonDialog(getString(R.string.kisekae_download_fragment_2),
                                                   getString(R.string.kisekae_download_fragment_8),
                                                   getString(R.string.item_select_folder_fragment_5),
                                                   new MessageDialogFragment(null));
                        }

                        @Override
                        public void onStorageMissing() {
                            // Missing storage ends the flow silently, apart from re-enabling the
                            // button.
                            downloadButton.setEnabled(true);
                        }

                        @Override
                        public void onFollowSuccess() {
                            /* Ignore. */
                        }

                        @Override
                        public void onFollowFailed() {
                            /* Ignore. */
                        }
                    }).execute();
                } catch (JSONException e) {
                    Logger.logWarning(e);
                    // A reply without valid JSON or without sec_url ends the flow and frees the
                    // button.
                    downloadButton.setEnabled(true);
                }
            }

            @Override
            public void postFailedExcute(String result, String requestKey, int status) {
                Logger.logError("[postFailedExcute]\n" + result);
                // A failed path request also ends the chain before any image is saved.
                downloadButton.setEnabled(true);
                showSingleButtonDialog(getString(R.string.kisekae_download_fragment_2),
                                       getString(R.string.kisekae_download_fragment_8),
                                       getString(R.string.item_select_folder_fragment_5), new MessageDialogFragment(null));
            }
        }).excute();
    }

    /**
     * Requests the server to update download counts.
     */
    private void requestIconDownloads() {
        // This reads the whole fragment list and includes only the icons that are titled and
        // checked, which are the ones that were downloaded.
        final List<ShortcutItem> normalIconList = new ArrayList<>();
        for (int i = 0; i < iconList.size(); i++) {
            if (!TextUtils.isEmpty(iconList.get(i).getTitle()) && iconList.get(i).isChecked()) {
                normalIconList.add(iconList.get(i));
            }
        }

        /* Collect ids, titles and package names of all icons that are titled and checked. */
        final String[] iconTitles = new String[normalIconList.size()];
        final String[] iconPkgs = new String[normalIconList.size()];
        // The three arrays are parallel: index i holds the id, title and package of the same icon.
        final long[] iconIds = new long[normalIconList.size()];

        for (int i = 0; i < normalIconList.size(); i++) {
            iconTitles[i] = normalIconList.get(i).getTitle();
            iconIds[i] = normalIconList.get(i).getId();
            if (!TextUtils.isEmpty(normalIconList.get(i).getSubtitle())) {
                // A missing subtitle is sent as an empty string rather than null.
                iconPkgs[i] = normalIconList.get(i).getSubtitle();
            } else {
                iconPkgs[i] = "";
            }
            Logger.logError("iconIds("+i+")"+iconIds[i]);
            Logger.logError("iconTitles("+i+")"+iconTitles[i]);
        }

        // If no wallpaper was saved, each icon gets its own Icon/Download request. Otherwise one
        // KisekaeDownloadTask carries all icons plus both wallpaper ids, with -1 for a side not
        // set. For example, saving only the home wallpaper sends useWp[0].wpId and -1.
        if (!homeSet && !lockSet) {
            /* Update the download count of each icon. */
            for (int i = 0; i < iconIds.length; i++) {
                // The callback is null, so the results of these reports are not observed.
                new IconDownloadTask(getActivity(), false, "Icon/Download", iconIds[i], iconTitles[i], iconPkgs[i],
                               null).excute();
            }
        } else {
            /* Update the download count of the wallpapers and every icon. */
            new KisekaeDownloadTask(getActivity(), kisekaeId, homeSet ? detail.useWp.get(0).wpId : -1, lockSet ? detail.useWp.get(1).wpId : -1,
                               iconIds, iconTitles, iconPkgs,
                               null).excute();
        }
    }
}
