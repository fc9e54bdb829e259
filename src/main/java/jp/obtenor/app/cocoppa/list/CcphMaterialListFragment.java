/*
 * Lists materials in a staggered grid, loading them page by page from an ExceptionSearchIterator
 * set up for "widget" with 20 per page. Each request runs off the main thread through jdeferred.
 * The response is checked by ApiClient2, parsed into an ExceptionSearch and appended to mList,
 * which the adapter shares. Reaching the end of the grid starts the next request while none is
 * running. mIsFirst decides between the loading dialog and the footer spinner. Failures go to
 * processApiException, whose retry calls startInitializeTask again.
 */
package jp.obtenor.app.cocoppa.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.search.CcphMaterialListAdapter;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.library.ccphlibrary.model.ExceptionSearch;
import jp.obtenor.library.ccphlibrary.model.ExceptionSearchIterator;
import jp.obtenor.library.ccphlibrary.model.Material;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;

public class CcphMaterialListFragment extends BaseNavigationFragment {
    private ArrayList<Material> mList = new ArrayList<>();
    private CcphMaterialListAdapter mAdapter;
    private ExceptionSearchIterator mExceptionSearchIterator;

    private StaggeredGridView mGridView;
    private View mFooterProgress;
    /**
     * True while a request is in flight, so that onShowLastItem cannot start a second one.
     */
    private boolean mLoading = false;
    /**
     * True until the first request ends, whether it succeeds or fails. It selects the full loading
     * dialog over the footer spinner.
     */
    private boolean mIsFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUpActionBar(getResources().getString(R.string.ccph_store), true);

        mExceptionSearchIterator = new ExceptionSearchIterator(getActivity(), "widget", "", 20);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.member_activity, null);

        mGridView = (StaggeredGridView)v.findViewById(R.id.myLayout);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Without this check an empty grid would pass the end test, since 0 + 0 >= 0.
                if (totalItemCount == 0) {
                    return;
                }

                // Example: with rows 15 to 19 visible out of 20, the check is 15 + 5 >= 20, so the
                // last item is on screen and the next page is requested.
                boolean loadMore = (firstVisibleItem + visibleItemCount >= totalItemCount);
                if (loadMore) {
                    onShowLastItem();
                }
            }
        });

        mAdapter = new CcphMaterialListAdapter(getActivity(), CcphMaterialListAdapter.WidgetType.NONE, mList);
        mFooterProgress = inflater.inflate(R.layout.view_footer_progress, null);
        // The footer is added before setAdapter and hidden right after; showFootterProgress adds
        // it back for later page loads.
        mGridView.addFooterView(mFooterProgress);
        mGridView.setAdapter(mAdapter);
        hideFootterProgress();

        startInitializeTask();

        return v;
    }

    private void startInitializeTask() {
        if (mIsFirst) {
            showLoadingDialog();
        } else {
            showFootterProgress();
        }
        mLoading = true;

        Callable<String> task = new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Runs on a background thread. Any exception from the iterator or from
                // checkResponse rejects the promise and reaches onFail.
                return ApiClient2.checkResponse(mExceptionSearchIterator.next());
            }
        };
        AndroidDeferredManager dm = new AndroidDeferredManager();
        dm.when(task)
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        processApiException((Throwable)result, new Runnable() {
                            @Override
                            public void run() {
                                startInitializeTask();
                            }
                        });
                    }
                })
                .done(new DoneCallback<String>() {

                    @Override
                    public void onDone(String jsonStr) {
                        // A response that arrives after the fragment is detached is dropped, so
                        // views that are gone are not touched.
                        if (!isAdded()) {
                            return;
                        }

                        ExceptionSearch exceptionSearch = JsonUtil.parseJson(jsonStr, ExceptionSearch.class);
                        mList.addAll(exceptionSearch.materials);
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .always(new AlwaysCallback<String, Object>() {

                    @Override
                    public void onAlways(Promise.State state, String resolved, Object rejected) {
                        // Runs after both success and failure, so the indicator is always hidden
                        // and mLoading is always released.
                        if (mIsFirst) {
                            hideLoadingDialog();
                            mIsFirst = false;
                        } else {
                            hideFootterProgress();
                        }
                        mLoading = false;
                    }
                });
    }

    private void onShowLastItem() {
        if (!mLoading) {
            // When no pages are left, the spinner is hidden and no request starts.
            if (mExceptionSearchIterator.hasNext()) {
                startInitializeTask();
            } else {
                hideFootterProgress();
            }
        }
    }

    /**
     * The footer count checks keep the single footer from being added twice or removed when it is
     * absent.
     */
    private void showFootterProgress() {
        if (mGridView.getFooterViewsCount() == 0)
            mGridView.addFooterView(mFooterProgress);
    }

    private void hideFootterProgress() {
        if (mGridView.getFooterViewsCount() == 1)
            mGridView.removeFooterView(mFooterProgress);
    }
}
