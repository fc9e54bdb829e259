/*
 * Shows ccph widget materials in four paged tabs for clock, weather, battery and search, each a
 * staggered grid filled page by page from an ExceptionSearchIterator. onCreate sets up the
 * ViewPager. TabPagerAdapter builds one TabPage per position, stores it in the page view's tag and
 * uses the position as the view id. The page-change listener finds a page by that id and starts
 * its first load. Each TabPage owns its grid, adapter, backing list and loading flags. fetchPage
 * runs a request through a jdeferred promise, and scrolling to the end calls loadMoreIfNeeded for
 * the next page.
 */
package jp.obtenor.app.cocoppa.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.library.ccphlibrary.model.ExceptionSearch;
import jp.obtenor.library.ccphlibrary.model.ExceptionSearchIterator;
import jp.obtenor.library.ccphlibrary.model.Material;

import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;

public class SearchCcphWidgetActivity extends BaseActivity {

    /**
     * DEFAULT_TAB.toString() is the intent extra key that onCreate reads for the starting tab
     * index.
     */
    public enum ExtraKey {
        DEFAULT_TAB
    }

    /**
     * Filled by ButterKnife.inject(this) in onCreate; index i of each array belongs to pager page
     * i.
     */
    @InjectView(R.id.pager) ViewPager mPager;
    @InjectViews({R.id.tab_text_index_0, R.id.tab_text_index_1, R.id.tab_text_index_2, R.id.tab_text_index_3}) TextView[] mTabTexts;
    @InjectViews({R.id.line_index_0, R.id.line_index_1, R.id.line_index_2, R.id.line_index_3}) View[] mLines;

    private TabPagerAdapter pagerAdapter;
    /**
     * initialTab is the page that loads as soon as it is instantiated and never changes after
     * onCreate; selectedTab is the highlighted tab and follows every page selection.
     */
    private int initialTab = 0;
    private int selectedTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.ccph_widgets));
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        selectedTab = initialTab = getIntent().getIntExtra(ExtraKey.DEFAULT_TAB.toString(), 0);

        setContentView(R.layout.activity_search_ccpl_widget);

        // Must come after setContentView, because it looks up the pager and tab views in the
        // inflated layout.
        ButterKnife.inject(this);

        pagerAdapter = new TabPagerAdapter(this);
        mPager.setAdapter(pagerAdapter);

        // With four pages, a limit of 3 keeps every page in reach of any current page, so
        // swiped-away pages are not destroyed and keep their loaded items and paging state.
        mPager.setOffscreenPageLimit(3);

        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int positionOffset, float positionOffsetPixels, int positionOffsetPixels2) {
            }

            @Override
            public void onPageSelected(int pos) {
                selectedTab = pos;
                updateTabs();

                // The initial tab's page already loaded itself in instantiateItem, so only other
                // tabs are loaded here; ensureLoaded turns repeat selections into no-ops.
                if (pos != initialTab) {
                    // findViewById works because instantiateItem set each page view's id to its
                    // position.
                    TabPage page = (TabPage)mPager.findViewById(pos).getTag();
                    page.ensureLoaded();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        mPager.setOnPageChangeListener(listener);
        // For tab 0 the explicit call only updates the tab strip, since pos equals initialTab; for
        // any other tab, setCurrentItem changes the page and the listener does the highlighting.
        if (selectedTab == 0) {
            // onPageSelected は呼ばれないので明示的に呼び出す
            listener.onPageSelected(0);
        } else {
            mPager.setCurrentItem(selectedTab);
        }
    }

    /**
     * The injector binds all four tab buttons to this method. Each id maps to its page index, and
     * the page change then passes through onPageSelected for highlighting and loading.
     */
    @OnClick({R.id.tab_button_index_0, R.id.tab_button_index_1, R.id.tab_button_index_2, R.id.tab_button_index_3})
    void onClickTab(View v) {
        switch(v.getId()) {
            case R.id.tab_button_index_0:
                mPager.setCurrentItem(0);
                break;
            case R.id.tab_button_index_1:
                mPager.setCurrentItem(1);
                break;
            case R.id.tab_button_index_2:
                mPager.setCurrentItem(2);
                break;
            case R.id.tab_button_index_3:
                mPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * Builds tab pages on demand; the page object is the inflated view itself, with its TabPage
     * kept in the view tag.
     */
    class TabPagerAdapter extends PagerAdapter {

        Context context;
        public TabPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Fixed at 4 to match tabKeywords, mTabTexts and mLines.
            return 4;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_search_list, null);

            final TabPage tabPage = new TabPage();

            // Indexed by position, so page 0 searches clock widgets and page 3 search widgets; the
            // order must match the WidgetType switch below.
            String[] tabKeywords = new String[]{"ccpl_widget_clock", "ccpl_widget_weather", "ccpl_widget_battery", "ccpl_widget_search"};
            tabPage.iterator = new ExceptionSearchIterator(SearchCcphWidgetActivity.this, "widget", tabKeywords[position], 20);

            tabPage.gridView = (StaggeredGridView)view.findViewById(R.id.grid_view);
            // The search-widget tab shows a single column; the other tabs keep the layout's column
            // count.
            if (position == 3) {
                tabPage.gridView.setColumnCount(1);
            }
            tabPage.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                }

                @Override
                public void onScroll(
                        AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {

                    // An empty grid never triggers paging; the first page comes from ensureLoaded
                    // instead.
                    if (totalItemCount == 0) {
                        return;
                    }
                    // Example: first visible 12, 8 visible, 20 in total gives 20 >= 20, so the end
                    // is on screen and the next page is asked for.
                    boolean loadMore =
                            firstVisibleItem + visibleItemCount >= totalItemCount;
                    if (loadMore) {
                        tabPage.loadMoreIfNeeded();
                    }
                }
            });
            // A fresh list for the adapter. onPageLoaded appends to this same list, so new items
            // appear after notifyDataSetChanged.
            tabPage.materials = new ArrayList<Material>();
            // getCount limits positions to 0 to 3, so each case here sets an adapter.
            switch (position) {
                case 0:
                    tabPage.adapter = new CcphMaterialListAdapter(context, CcphMaterialListAdapter.WidgetType.CLOCK, tabPage.materials);
                    break;
                case 1:
                    tabPage.adapter = new CcphMaterialListAdapter(context, CcphMaterialListAdapter.WidgetType.WEATHER, tabPage.materials);
                    break;
                case 2:
                    tabPage.adapter = new CcphMaterialListAdapter(context, CcphMaterialListAdapter.WidgetType.BATTERY, tabPage.materials);
                    break;
                case 3:
                    tabPage.adapter = new CcphMaterialListAdapter(context, CcphMaterialListAdapter.WidgetType.SEARCH, tabPage.materials);
                    break;
                default:
                    break;
            }
            // The loading footer is attached before setAdapter and then removed by hideFooter;
            // showFooter adds it back while a later page loads.
            tabPage.footerView = inflater.inflate(R.layout.view_loading, null);
            tabPage.gridView.addFooterView(tabPage.footerView);
            tabPage.gridView.setAdapter(tabPage.adapter);
            tabPage.hideFooter();

            // The tag carries the TabPage and the id carries the position; onPageSelected uses
            // both to find and load this page.
            view.setTag(tabPage);
            view.setId(position);

            container.addView(view);

            // The initial tab starts loading as soon as it exists; other tabs wait until they are
            // selected.
            if (position == initialTab) {
                tabPage.ensureLoaded();
            }

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view as its key, so a match means the object is
            // that view.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    /**
     * The selected index gets the secondary text colour and a visible line; the other tabs get the
     * primary colour and INVISIBLE, which keeps their space in the layout.
     */
    private void updateTabs() {
        for (int i=0; i<mTabTexts.length; i++) {
            mTabTexts[i].setTextColor(getResources().getColor(i == selectedTab ?
                    R.color.tab_secondary_text_color :
                    R.color.tab_primary_text_color));

            mLines[i].setVisibility(i == selectedTab ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Per-tab paging state. loading blocks overlapping fetches, started makes ensureLoaded act
     * only once, and firstLoad chooses the full-screen loading dialog for the first request and
     * the grid footer for later ones.
     */
    class TabPage {
        private StaggeredGridView gridView;
        private ExceptionSearchIterator iterator;
        private CcphMaterialListAdapter adapter;
        private ArrayList<Material> materials = new ArrayList<Material>();
        private View footerView;
        private boolean loading = false;
        private boolean started = false;
        private boolean firstLoad = true;

        private void ensureLoaded() {
            if (!started) {
                fetchPage();
                started = true;
            }
        }

        /**
         * loading is set before the request starts, so scroll events during it return early in
         * loadMoreIfNeeded; onDone clears it whether the request succeeds or fails.
         */
        private void fetchPage() {
            if (firstLoad) {
                showLoadingDialog();
            } else {
                showFooter();
            }
            loading = true;
            // requestNextPage is the promise's work. A thrown exception goes to handleError, a
            // returned string goes to onPageLoaded, and onDone runs in both cases.
            new AndroidDeferredManager().when(() -> requestNextPage())
                    .fail(error -> handleError(error))
                    .done(json -> onPageLoaded(json))
                    .always((state, resolved, rejected) -> onDone(state, resolved, rejected));
        }

        final String requestNextPage() throws Exception {
            // checkResponse receives iterator.next(), and its result becomes the promise value;
            // anything it throws rejects the promise.
            return ApiClient2.checkResponse(iterator.next());
        }

        final void handleError(Throwable e) {
            // processApiException comes from BaseActivity and is given retry as the action for
            // repeating the request; retry simply runs fetchPage again.
            processApiException(e, () -> retry());
        }

        final void retry() {
            fetchPage();
        }

        final void onPageLoaded(String json) {
            // Appends the parsed materials after those already shown, so the grid keeps pages in
            // the order they arrive.
            ExceptionSearch tmp = JsonUtil.parseJson(json, ExceptionSearch.class);
            materials.addAll(tmp.materials);
            adapter.notifyDataSetChanged();
        }

        final void onDone(Promise.State state, String json, Throwable e) {
            // firstLoad is cleared whether the first request succeeded or failed, so any fetch
            // started after this point, a retry included, shows the footer instead of the dialog.
            if (firstLoad) {
                hideLoadingDialog();
                firstLoad = false;
            } else {
                hideFooter();
            }
            loading = false;
        }

        private void loadMoreIfNeeded() {
            // Scroll callbacks keep firing while the end is visible; without this check each one
            // would start another fetch.
            if (loading) {
                return;
            }

            // With no pages left the footer is removed, and nothing adds it again because
            // showFooter is only reached through fetchPage.
            if (iterator.hasNext()) {
                fetchPage();
            } else {
                hideFooter();
            }
        }

        private void showFooter() {
            // The count checks keep the footer from being added twice or removed when absent; they
            // assume footerView is the grid's only footer.
            if (gridView.getFooterViewsCount() == 0) {
                gridView.addFooterView(footerView);
            }
        }

        private void hideFooter() {
            if (gridView.getFooterViewsCount() == 1) {
                gridView.removeFooterView(footerView);
            }
        }
    }


}
