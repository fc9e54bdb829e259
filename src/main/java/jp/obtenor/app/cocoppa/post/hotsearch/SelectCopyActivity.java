/*
 * Paged list of the user's copy entries, from which one is picked and returned to the caller.
 * DraftHsSearchTask fetches page pageIndex under request id "Hs/Search", postSuccessExecute
 * appends it, and onScroll asks for the next page when the end is visible. The loading flag is set
 * when a request starts and cleared on success or failure, so only one page request runs at a
 * time. Row taps return the selection, open download actions, or delete the entry.
 */
package jp.obtenor.app.cocoppa.post.hotsearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.MultiButtonListView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.BaseNavigationFragment.ReloadListener;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.CopyHs;
import jp.obtenor.app.cocoppa.network.gsonmodel.CopyHsList;
import jp.obtenor.app.cocoppa.network.gsonmodel.UnpurchaseList;
import jp.obtenor.app.cocoppa.page.list.UnpurchaseLoader;
import jp.obtenor.app.cocoppa.post.hs.hsrequest.DraftHsSearchTask;
import jp.obtenor.app.cocoppa.post.hs.hsrequest.HsDeleteTask;
import jp.obtenor.app.cocoppa.shortcut.SetHsActivity;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;

public class SelectCopyActivity extends BaseActivity implements OnScrollListener, OnItemClickListener, ReloadListener, ApiCallback {
	
	/**
	 * Action read back from the "_request_action_" extra in onActivityResult.
	 */
	public enum RequestAction{EDIT,DOWNLOAD}

	private MultiButtonListView list;
	private View footerView;
	private List<CopyHs> items;
	/**
	 * Next page to request, starting at 1. It is set to 0 once every page is loaded, which stops
	 * onScroll from requesting more.
	 */
	private int pageIndex = 1;
	private int loadedCount;
	private HsItemAdapter adapter;
	private boolean loading = false;
	private CopyHs selectedCopy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcopy);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		items = new ArrayList<CopyHs>();
		list = (MultiButtonListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        footerView = inflater.inflate(R.layout.fixed_loading, null);
        // The loading footer stays at the end of the list until the last page arrives.
        list.addFooterView(footerView);
        adapter = new HsItemAdapter(this, items);
		list.setAdapter(adapter);
		
		new DraftHsSearchTask(SelectCopyActivity.this, SelectCopyActivity.this, true, pageIndex, "Hs/Search").excute();
		loading = true;
	}

	@Override
	public void postSuccessExecute(String result, String requestId) {
		Logger.logError(result);
		loading = false;
		Gson gson = new Gson();
		if (requestId.equals("Hs/Search")) {
			CopyHsList searchList = gson.fromJson(JsonUtil.getResult(result), CopyHsList.class);
			if (pageIndex == 1) {
				if (searchList.list.size() == 0) {
					
				}
			}
			items.addAll(searchList.list);
			adapter.notifyDataSetChanged();
			pageIndex++;
			loadedCount = items.size();
			// All pages loaded
			if (loadedCount >= searchList.count || searchList.list.isEmpty()) {
				pageIndex = 0;
				if (list.getFooterViewsCount() > 0) {
				    list.removeFooterView(footerView);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void postFailedExcute(String errorMessage, String requestId, int statusCode) {
		Logger.logWarning(errorMessage);
		loading = false;
		super.postFailedExcute(errorMessage, requestId, statusCode);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // selectedCopy is set before the switch because returnResult, showActions and
            // onActivityResult all read it. The branch depends on which child view id the list
            // reports, and unknown ids do nothing.
            selectedCopy = adapter.getItem(position);
            switch (view.getId()) {
                case R.id.image:
                case R.id.parent:
                case R.id.edit_button:
                    returnResult();
                    break;
                case R.id.menu_button:
                    showActions();
                    break;
                case R.id.delete:
                    // The delete callback removes the captured copy, even if selectedCopy changes
                    // before the reply arrives. A failed delete leaves the list unchanged.
                    final CopyHs deletedCopy = selectedCopy;
                    new HsDeleteTask(SelectCopyActivity.this, "Hs/Delete",
                            Integer.toString(deletedCopy.id), new ApiCallback() {

                                @Override
                                public void postSuccessExecute(String result, String requestId) {
                                    items.remove(deletedCopy);
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void postFailedExcute(String errorMessage, String requestId,
                                        int statusCode) {
                                }

                            }).excute();
                break;
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

	private void showActions() {
		final class SetHsLauncher{
			void start(){
				Intent intent = new Intent(SelectCopyActivity.this,SetHsActivity.class);
				intent.putExtra("key_hs_id", Long.valueOf(selectedCopy.id));
				startActivity(intent);
			}
		}
		
		final SetHsLauncher launcher = new SetHsLauncher();
		
		// Entries with kisekaeFlag 1 first check the download limit via "Hs/Unpurchase". A dlLimit
		// of "over" shows an error dialog; anything else opens SetHsActivity with the id as a Long
		// under "key_hs_id". A failed check does nothing, and other entries open SetHsActivity
		// directly.
		if(selectedCopy.kisekaeFlag == 1){
			new UnpurchaseLoader(SelectCopyActivity.this,new ApiCallback() {
				
				@Override
				public void postSuccessExecute(String result, String requestId) {
					String json = JsonUtil.getResult(result);
					UnpurchaseList u = new Gson().fromJson(json, UnpurchaseList.class);
					if("over".equals(u.dlLimit)){
						showSingleButtonDialog(getString(R.string.error_info_title), getString(R.string.error_download_over), getString(R.string.ok), new MessageDialogFragment(null));
					}else{
						launcher.start();
					}
				}
				
				@Override
				public void postFailedExcute(String errorMessage, String requestId, int statusCode) {}
			}, true, "Hs/Unpurchase", selectedCopy.id).excute();
		}else{
			launcher.start();
		}
	}
	
	/**
	 * Hands the selected copy back under "key_copy_hs" with RESULT_OK and closes.
	 */
	private void returnResult(){
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_copy_hs", selectedCopy);
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 5 results that carry an action, DOWNLOAD reruns showActions and EDIT
        // returns the selection, both acting on the selectedCopy set before that activity started.
        if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("_request_action_")) {
                RequestAction action = (RequestAction) data
                        .getSerializableExtra("_request_action_");
                switch (action) {
                    case DOWNLOAD:
                        showActions();
                        break;
                    case EDIT:
                        returnResult();
                        break;
                }
            }
        }
    }
    
	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last row, counting the footer, is on screen. A request also needs pages
		// left, more loaded items than visible rows, and no load already in progress.
		if (totalItemCount == firstVisibleItem + visibleItemCount) {
			if (pageIndex > 0 && items.size() > visibleItemCount && !loading) {
				new DraftHsSearchTask(SelectCopyActivity.this, SelectCopyActivity.this, true, pageIndex, "Hs/Search").excute();
				loading = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onReloadBtnClick(String pageType) {
		// Retries the page at the current pageIndex; the loading flag blocks scroll-triggered
		// requests meanwhile.
		new DraftHsSearchTask(SelectCopyActivity.this, SelectCopyActivity.this, true, pageIndex, "Hs/Search").excute();
		loading = true;
	}
}
