/*
 * Shows a four-page search screen: three pages filter materials by keyword, color, tags, app and
 * wallpaper size, and a fourth searches users by keyword and tastes. On view creation it fetches
 * the app list, color list and user tastes in parallel, keeps the three JSON strings, and only
 * then builds the pager; if the app and color JSON are already held, the pager is built at once.
 * Each page is inflated by SearchPagerAdapter and bound by a SearchMaterialsHolder or
 * SearchUserHolder, both of which parse the stored JSON, so setupPager must not run before the
 * data has arrived. Tab clicks move the pager, and page changes recolor the tabs.
 */
package jp.obtenor.app.cocoppa.search;

import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.extra.UserSearchFragment;
import jp.obtenor.app.cocoppa.list.App;
import jp.obtenor.app.cocoppa.list.AppDialogFragment;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.list.Color;
import jp.obtenor.app.cocoppa.list.SearchContent;
import jp.obtenor.app.cocoppa.list.TagDialogFragment;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentApp;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentAppList;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentUserTaste;
import jp.obtenor.app.cocoppa.network.gsonmodel.ContentUserTasteList;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchContentList;
import jp.obtenor.app.cocoppa.search.request.TagListRequest;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.widget.CCUserTastesLayout;
import jp.obtenor.app.cocoppa.widget.SquareLayout;
import jp.obtenor.app.customviews.ScaleImageView;
import jp.obtenor.app.customviews.WrapLayout;

import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

public class SearchDetailFragment extends BaseNavigationFragment {

    @InjectView(R.id.view_pager)
    ViewPager mPager;
    /**
     * Indexed in the same order as mLines and the pager pages, so index i always belongs to page
     * i.
     */
    @InjectViews({R.id.tab_text1, R.id.tab_text2, R.id.tab_text3, R.id.tab_text4})
    TextView[] mTabTexts;
    @InjectViews({R.id.tab_indicator1, R.id.tab_indicator2, R.id.tab_indicator3, R.id.tab_indicator4})
    View[] mLines;

    private SearchPagerAdapter pagerAdapter;
    /**
     * Lives on the fragment rather than the view, so when the view is recreated setupPager can
     * return the pager to the last page shown.
     */
    private int currentPage = 0;

    /**
     * Hidden while the fetches run and shown again in onDataLoaded.
     */
    View rootView = null;
    /**
     * Raw API responses; the holders parse them again each time a page is instantiated.
     */
    private String appListJson;
    private String colorListJson;
    private String userTasteJson;

    /**
     * Constant order is page order: fromPosition maps pager positions 0 to 3 by ordinal to ICON,
     * WP, HS and USER. The three material tabs share one layout, and USER has its own.
     */
    enum SearchTab {
        ICON(R.layout.search_detail_fragment),
        WP(R.layout.search_detail_fragment),
        HS(R.layout.search_detail_fragment),
        USER(R.layout.search_detail_fragment_2);

        public int layoutRes;
        SearchTab(int res) {
            layoutRes = res;
        }

        /**
         * Throws ArrayIndexOutOfBoundsException outside 0 to 3; the adapter's fixed count of 4
         * keeps positions in range.
         */
        static SearchTab fromPosition(int i) {
            return SearchTab.values()[i];
        }
    }

    @OnClick(value = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4})
    void onClickTab(View view) {
        // Maps each tab to page 0 to 3; when this changes the page, the pager fires
        // onPageSelected, which recolors the tabs.
        switch (view.getId()) {
            case R.id.tab_1:
                mPager.setCurrentItem(0);
                break;
            case R.id.tab_2:
                mPager.setCurrentItem(1);
                break;
            case R.id.tab_3:
                mPager.setCurrentItem(2);
                break;
            case R.id.tab_4:
                mPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    public static SearchDetailFragment newInstance() {
        return new SearchDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUpActionBar(getString(R.string.search_detail_fragment), true);
        rootView = inflater.inflate(R.layout.search_detail_fragment_root_view, container, false);
        ButterKnife.inject(this, rootView);
        // All three JSON fields are set together in onDataLoaded, so checking two of them is
        // enough to skip the network for an instance that already loaded.
        if (appListJson != null && colorListJson != null) {
            setupPager();
        } else {
            loadData();
        }
        return rootView;
    }

    private void loadData() {
        // Keeps the empty pager and tabs out of sight until the data arrives.
        rootView.setVisibility(View.GONE);
        showLoadingDialog();
        AndroidDeferredManager adm = new AndroidDeferredManager();
        // jdeferred runs the three fetches in parallel in the background; done receives the
        // results only if all three resolve, fail fires on a rejection, and always runs in either
        // case. AndroidDeferredManager delivers these callbacks on the main thread, which
        // onDataLoaded needs in order to touch views.
        adm.when(() -> fetchAppList(),
                () -> fetchIconList(),
                () -> fetchSearchContent()
                )
                .fail(this::showLoadError)
                .done(this::onDataLoaded)
                .always(this::onAllFinished);
    }

    /**
     * Any exception thrown here or in the two fetches below rejects the combined promise and leads
     * to showLoadError instead of onDataLoaded.
     */
    static Object fetchAppList() throws Exception {
        return StringUtil.requireNonEmpty(ApiClient2.getApplicationContent());
    }

    static Object fetchIconList() throws Exception {
        // The same icon color list feeds the color swatches on all three material pages.
        return StringUtil.requireNonEmpty(ApiClient2.getColorContent("icon"));
    }

    static Object fetchSearchContent() throws Exception {
        return StringUtil.requireNonEmpty(ApiClient2.getUserTaste());
    }


    private void showLoadError(OneReject reject) {
        // The rejection details are ignored; the dialog's retry goes through reload and starts all
        // three fetches again.
        showNetworkErrorDialog(this::reload);
    }
    final void reload() {
        loadData();
    }

    /**
     * Called when 3 API's result are all ready
     * result[0] : appListJson
     * result[1] : colorListJson
     * result[2] : userTasteJson
     */
    private void onDataLoaded(MultipleResults result) {
        // The fragment may have been detached while the fetches ran; returning here leaves the
        // JSON fields null, so the next onCreateView loads again.
        if (!isAdded() || getActivity() == null) return;
        rootView.setVisibility(View.VISIBLE);
        // The indexes follow the argument order of when() in loadData: app list, color list, user
        // tastes.
        appListJson = (String) result.get(0).getResult();
        colorListJson = (String) result.get(1).getResult();
        userTasteJson = (String) result.get(2).getResult();
        setupPager();
    }

    final void onAllFinished(Promise.State state, MultipleResults results, OneReject rejects) {
        // Runs after either done or fail, so the loading dialog is hidden whether or not the data
        // arrived.
        hideLoadingDialog();
    }

    private void setupPager() {
        pagerAdapter = new SearchPagerAdapter();
        mPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every page alive, so the color, tags and app a
        // holder keeps survive swiping between tabs.
        mPager.setOffscreenPageLimit(3);
        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateTabs();
            }
        };
        mPager.setOnPageChangeListener(pageChangeListener);
        // ViewPager does not report the first page as a selection, so the listener is called by
        // hand for page 0; for any other page setCurrentItem changes the page and fires
        // onPageSelected itself.
        if (currentPage == 0) {
            pageChangeListener.onPageSelected(0);
        } else {
            mPager.setCurrentItem(currentPage);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < mTabTexts.length; i++) {
            mTabTexts[i].setTextColor(getResources().getColor(i == currentPage ? R.color.myboard_search_fragment_color_on : R.color.myboard_post_activity_2));
            mLines[i].setVisibility(i == currentPage ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /**
     * Serves exactly four pages, one per SearchTab, and uses each page's root view as its key
     * object.
     */
    class SearchPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Add view
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            final SearchTab tab = SearchTab.fromPosition(position);
            // Inflated with no parent, then added to the container below; the holder created next
            // is not stored and stays reachable only through the listeners it sets on the page's
            // views.
            View view = inflater.inflate(tab.layoutRes, null);
            switch (tab) {
                case ICON:
                case WP:
                case HS:
                    new SearchMaterialsHolder(view, tab);
                    break;
                case USER:
                    new SearchUserHolder(view);
                    break;
            }

            container.addView(view);
            // The returned view is the key that isViewFromObject compares pages against.
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Removing a page drops its holder with it, so a page instantiated again later starts
            // with no color, tag or app selected.
            container.removeView((View) obj);
        }
    }

    /**
     * Binds one material page and keeps that page's choices: at most one color, a tag list and at
     * most one app, plus the keyword and wallpaper-size box, which are read only when a search
     * starts.
     */
    class SearchMaterialsHolder {
        @InjectView(R.id.edit_text) EditText mEditText;
        @InjectView(R.id.material_color_layout) WrapLayout mColorLayout;
        @InjectView(R.id.added_tag_layout) LinearLayout mAddTagLayout;
        @InjectView(R.id.tag_layout) LinearLayout mTagLayout;
        @InjectView(R.id.app_list_layout) LinearLayout mAppsLayout;
        @InjectView(R.id.added_app_layout) LinearLayout mAddAppLayout;
        @InjectView(R.id.app_arrow) ImageView mAppArrow;
        @InjectView(R.id.app_title_layout) LinearLayout mIconLayout;
        @InjectView(R.id.divider_apps) View mAppsDivider;
        @InjectView(R.id.checkbox_wp_size) CheckBox mWpSizeCheck;
        @InjectView(R.id.wp_size_layout) LinearLayout mWpLayout;

        SearchTab type;
        LayoutInflater inflater;

        SearchMaterialsHolder(View view, SearchTab type) {
            ButterKnife.inject(this, view);
            this.type = type;
            // Only ICON shows the app grid and picker row; only WP shows the size checkbox; HS
            // hides both. USER never reaches this holder.
            switch (this.type) {
                case ICON:
                    mAppsLayout.setVisibility(View.VISIBLE);
                    mAppsDivider.setVisibility(View.VISIBLE);
                    mIconLayout.setVisibility(View.VISIBLE);
                    mWpLayout.setVisibility(View.GONE);
                    break;
                case HS:
                    mAppsLayout.setVisibility(View.GONE);
                    mAppsDivider.setVisibility(View.GONE);
                    mIconLayout.setVisibility(View.GONE);
                    mWpLayout.setVisibility(View.GONE);
                    break;
                case WP:
                    mAppsLayout.setVisibility(View.GONE);
                    mAppsDivider.setVisibility(View.GONE);
                    mIconLayout.setVisibility(View.GONE);
                    mWpLayout.setVisibility(View.VISIBLE);
                    break;
            }
            // Must be set before the three loaders below, which inflate their item views with it.
            inflater = LayoutInflater.from(getActivity());
            // load color
            loadColorOptions();
            // tag
            bindTagClick();
            // app
            loadApps();

            mEditText.getBackground().setColorFilter(getResources().getColor(R.color.myboard_search_fragment_color_on),
                    PorterDuff.Mode.SRC_ATOP);
        }

        @OnClick(R.id.btn_narrow)
        void onClickNarrow() {
            // Each material type opens its own BaseListFragment initializer with the built filter
            // and a title string; any other type does nothing.
            SearchContent searchContent = buildSearchContent();
            if (type == SearchTab.ICON) {
                Fragment fragment = BaseListFragment.initIcon(searchContent, -1L, -1L, -1L, -1L, -1, "all", -1, "", 0, getString(R.string.search_detail_fragment_3), true, true, false);
                nextFragment(fragment);
            } else if (type == SearchTab.WP) {
                Fragment fragment = BaseListFragment.initWp(searchContent, -1L, -1L, -1L, -1L, -1, "all", -1, "", 0, getString(R.string.search_detail_fragment_4), true, true ,false);
                nextFragment(fragment);
            } else if (type == SearchTab.HS) {
                Fragment fragment = BaseListFragment.initHs(searchContent, "custom", -1L, -1L, -1L, "", "", 0, getString(R.string.search_detail_fragment_2), true ,true ,false,"");
                nextFragment(fragment);
            }
        }

        private SearchContent buildSearchContent() {
            // tags is the holder's own list, not a copy, and the size box becomes 1 or 0 rather
            // than a boolean.
            final SearchContent content = new SearchContent();
            content.app = selectedApp;
            content.color = selectedColor;
            content.tags = tags;
            content.keyword = mEditText.getText().toString();
            content.isChecked = mWpSizeCheck.isChecked() ? 1 : 0;
            return content;
        }

        private Color selectedColor;
        /**
         * Builds one swatch per color item. The values "colorful" and "white" get drawable
         * swatches; any other code is drawn as a 60 by 60 oval filled with "#" plus the code, so a
         * code that parseColor rejects throws and stops building the page.
         */
        private void loadColorOptions() {
            final SearchContentList colorListGson = JsonUtil.parseJson(JsonUtil.getResult(colorListJson), SearchContentList.class);
            int id = 1;
            // Holds every swatch's check mark so toggleColor can hide the others, keeping the
            // selection to a single color.
            final List<ImageView> colorViewCheckers = new ArrayList<ImageView>();
            for (final jp.obtenor.app.cocoppa.network.gsonmodel.SearchContent item : colorListGson.list) {
                final View view = inflater.inflate(R.layout.search_detail_fragment_view, null);
                final SquareLayout colorLayout = (SquareLayout) view.findViewById(R.id.layout_color);
                final ImageView check = (ImageView) view.findViewById(R.id.image_color_check);
                check.setVisibility(View.GONE);
                colorViewCheckers.add(check);
                // Pre-increment from 1 gives the item views ids 2, 3, 4 and so on.
                view.setId(++id);
                if (item.colorCode.equals("colorful")) {
                    colorLayout.setBackgroundResource(R.drawable.color_adapter_swatch_2);
                }else if(item.colorCode.equals("white")){
                    colorLayout.setBackgroundResource(R.drawable.color_adapter_swatch_3);
                } else {
                    final ShapeDrawable shape = new ShapeDrawable(new OvalShape());
                    shape.setIntrinsicHeight(60);
                    shape.setIntrinsicWidth(60);
                    shape.setBounds(new Rect(0, 0, 60, 60));
                    shape.getPaint().setColor(android.graphics.Color.parseColor("#" + item.colorCode));
                    colorLayout.setBackgroundDrawable(shape);
                }

                colorLayout.setOnClickListener(v -> toggleColor(check, colorViewCheckers, item, v));

                mColorLayout.addView(view);
            }
        }

        /**
         * Tapping the checked swatch clears the choice; tapping any other hides every mark,
         * records that item's id and code, and shows its mark.
         */
        final void toggleColor(ImageView check, List<ImageView> checkers, jp.obtenor.app.cocoppa.network.gsonmodel.SearchContent content, View view) {
            if (check.getVisibility() == View.VISIBLE) {
                selectedColor = null;
                check.setVisibility(View.GONE);
            } else {
                for (ImageView imageView : checkers) {
                    imageView.setVisibility(View.GONE);
                }
                selectedColor = new Color();
                selectedColor.id = content.getId();
                selectedColor.color = content.colorCode;
                check.setVisibility(View.VISIBLE);
            }
        }

        private void bindTagClick() {
            mTagLayout.setOnClickListener(this::onTagClick);
        }

        /**
         * Replaced as a whole by the dialog's result and shrunk by removeTag; the dialog is also
         * given the current list.
         */
        ArrayList<String> tags = new ArrayList<String>();
        final void onTagClick(View v) {
            // Disabled until the request returns, so repeated taps cannot stack requests or
            // dialogs; both callbacks enable it again, but only while the fragment is still added.
            mTagLayout.setEnabled(false);
            TagListRequest tagListRequest = new TagListRequest(getActivity(), new ApiTask.ApiCallback() {
                @Override
                public void postSuccessExecute(String result, String extra) {
                    if (!isAdded()) return;
                    mTagLayout.setEnabled(true);
                    // The raw response string is handed to the dialog along with the current tags.
                    DialogFragment dialog = new TagDialogFragment(tags, this::onTagsLoaded, result);
                    dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                }

                final void onTagsLoaded(ArrayList<String> tags) {
                    // Qualified because the parameter shadows the holder's field; a null list is
                    // accepted, and refreshTags then shows no chips.
                    SearchMaterialsHolder.this.tags = tags;
                    refreshTags();
                }

                @Override
                public void postFailedExcute(final String uri, String method, int statusCode) {
                    if (!isAdded()) return;
                    mTagLayout.setEnabled(true);
                }

            }, true, "Content/Tag");
            tagListRequest.excute();
        }

        /**
         * Rebuilds every chip from the list. A chip's clear button removes the chip and the first
         * entry equal to its text, so duplicate tags are cleared one at a time.
         */
        final void refreshTags() {
            mAddTagLayout.removeAllViews();
            if (tags == null) return;
            if (tags.size() == 0) return;
            for (int i = 0 ; i < tags.size() ; i++) {
                final LinearLayout tagView = (LinearLayout) inflater.inflate(R.layout.request_material_activity_layout, null);
                mAddTagLayout.addView(tagView);

                final Button clear = (Button) tagView.findViewById(R.id.clear);
                final TextView text = (TextView) tagView.findViewById(R.id.text);

                text.setText(tags.get(i));
                final String tag = tags.get(i);
                clear.setOnClickListener(v -> removeTag(tagView, tag, v));
            }
        }

        private void removeTag(LinearLayout tagView, String text, View v) {
            mAddTagLayout.removeView(tagView);
            tags.remove(text);
        }

        private List<View> appViews = new ArrayList<View>();

        private void loadApps() {
            // In a new holder no app is selected yet, so refreshAppChip returns at once here.
            mIconLayout.setOnClickListener(this::onAddAppClick);
            refreshAppChip();

            final ContentAppList gson = JsonUtil.parseJson(JsonUtil.getResult(appListJson), ContentAppList.class);
            LinearLayout linearLayout1; 
            linearLayout1 = new LinearLayout(getActivity());
            linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
            mAppsLayout.addView(linearLayout1);

            LinearLayout linearLayout2; 
            linearLayout2 = new LinearLayout(getActivity());
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            mAppsLayout.addView(linearLayout2);

            // At most 8 apps are shown, 4 in each row
            int index = 0;
            // Example: with 10 apps, index 0 to 3 fill the first row, 4 to 7 the second, and the
            // loop breaks at index 7, so the last two apps are reachable only through the picker
            // dialog.
            for (final ContentApp item : gson.list) {
                final View view = inflater.inflate(R.layout.search_detail_fragment_view_2, null);
                // The app id becomes the view tag so that selectApp can find the grid cell for an
                // app chosen in the dialog.
                view.setTag(item.id);
                appViews.add(view);
                final ScaleImageView app = (ScaleImageView) view.findViewById(R.id.image);
                BitmapUtil.loadImage(getActivity(), 0, item.image, app);
                ((TextView) view.findViewById(R.id.text)).setText(item.name);

                final View check = view.findViewById(R.id.image_color_check);
                check.setVisibility(View.GONE);
                app.setOnClickListener(v -> toggleApp(check, item, v));

                // A weight of 1 spreads the cells evenly across each row.
                view.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                if (index < 4) {
                    linearLayout1.addView(view);
                } else if (index < 8) {
                    linearLayout2.addView(view);
                }
                if (index == 7)break;
                index++;
            }
        }

        final void onAddAppClick(View v) {
            // The dialog is given the full app list JSON, not only the apps shown in the grid.
            DialogFragment dialog = new AppDialogFragment(this::selectApp, appListJson);
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
        }

        private App selectedApp;
        /**
         * Hides every grid mark, then shows the mark of the cell whose tag equals the chosen id. A
         * match clears the chip row and brings back the arrow; otherwise a chip with the app's
         * name takes the arrow's place.
         */
        private void selectApp(App app) {
            selectedApp = app;
            for (View view : appViews) {
                view.findViewById(R.id.image_color_check).setVisibility(View.GONE);
            }

            boolean added = false;
            for (View view : appViews) {
                if (view.getTag().equals(app.id)) {
                    added = true;
                    view.findViewById(R.id.image_color_check).setVisibility(View.VISIBLE);
                }
            }
            if (!added) {
                refreshAppChip();
            } else {
                mAddAppLayout.removeAllViews();
                mAppArrow.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Mirrors toggleColor for the grid; selecting a cell also removes any chip left from the
         * dialog and copies the id, name, image and tag into a new App.
         */
        private void toggleApp(View check, ContentApp app, View view) {
            if (check.getVisibility() == View.VISIBLE) {
                selectedApp = null;
                check.setVisibility(View.GONE);
            } else {
                for (View imageView : appViews) {
                    imageView.findViewById(R.id.image_color_check).setVisibility(View.GONE);
                }
                mAddAppLayout.removeAllViews();
                mAppArrow.setVisibility(View.VISIBLE);

                selectedApp = new App();
                selectedApp.id = app.id;
                selectedApp.name = app.name;
                selectedApp.image = app.image;
                selectedApp.tag = app.tag;
                check.setVisibility(View.VISIBLE);
            }

        }

        private void refreshAppChip() {
            // Does nothing without a selection; otherwise replaces the row with a single chip
            // showing the selected app's name.
            if (selectedApp == null) return;
            mAddAppLayout.removeAllViews();
            final LinearLayout tagView = (LinearLayout) inflater.inflate(R.layout.request_material_activity_layout, null);
            mAddAppLayout.addView(tagView);
            mAppArrow.setVisibility(View.GONE);

            final TextView text = (TextView) tagView.findViewById(R.id.text);
            final Button clear = (Button) tagView.findViewById(R.id.clear);

            text.setText(selectedApp.name);
            clear.setOnClickListener(this::clearApp);
        }

        /**
         * Leaves grid marks alone, since a chip exists only when the selection came from the
         * dialog and matched no grid cell.
         */
        private void clearApp(View v) {
            mAddAppLayout.removeAllViews();
            mAppArrow.setVisibility(View.VISIBLE);
            selectedApp = null;
        }

    }

    /**
     * Binds the user-search page; the search button is enabled only while there is a keyword or at
     * least one checked taste.
     */
    class SearchUserHolder implements CCUserTastesLayout.OnChangeListener {

        @InjectView(R.id.edit_text) EditText mEditText;
        @InjectView(R.id.user_taste_layout) LinearLayout mUserTasteLayout;
        @InjectView(R.id.cc_user_tastes_layout) CCUserTastesLayout mCcUserTastesLayout;
        @InjectView(R.id.search_button) Button mSearchButton;

        SearchUserHolder(View view) {
            ButterKnife.inject(this, view);
            setupTasteLayout();
        }

        private void setupTasteLayout() {
            mEditText.getBackground().setColorFilter(getResources().getColor(R.color.myboard_search_fragment_color_on),
                    PorterDuff.Mode.SRC_ATOP);

            mUserTasteLayout.setVisibility(View.VISIBLE);
            // Each parsed taste becomes a picker Taste with the same id and its name as the text;
            // this holder is passed as the listener, so taste changes reach onChanged.
            final ContentUserTasteList gson = new Gson().fromJson(JsonUtil.getResult(userTasteJson), ContentUserTasteList.class);
            final List<CCUserTastesLayout.Taste> tastes = new ArrayList<CCUserTastesLayout.Taste>();
            for (ContentUserTaste taste: gson.list) {
                final CCUserTastesLayout.Taste t = new CCUserTastesLayout.Taste();
                t.id = taste.id;
                t.text = taste.name;
                tastes.add(t);
            }
            final CCUserTastesLayout.Builder builder = new CCUserTastesLayout.Builder(tastes).withListener(this);
            mCcUserTastesLayout.setBuilder(builder);
        }

        @Override
        public void onChanged() {
            final boolean isCheckedTastesExist = mCcUserTastesLayout.getCheckedTasteIds().size() > 0;
            final boolean isEditTextExist = !TextUtils.isEmpty(mEditText.getText().toString());
            mSearchButton.setEnabled(isCheckedTastesExist || isEditTextExist);
        }

        @OnTextChanged(value = R.id.edit_text, callback = OnTextChanged.Callback.TEXT_CHANGED)
        public void onTextChange(CharSequence text) {
            onChanged();
        }

        @OnClick(R.id.search_button)
        public void onClickSearch() {
            final String text = mEditText.getText().toString();
            final List<Long> checkedTastes = mCcUserTastesLayout.getCheckedTasteIds();
            final ArrayList<String> ids = new ArrayList<String>();
            for (Long l : checkedTastes) {
                ids.add(Long.toString(l));
            }
            // Applies the same condition as onChanged, so a click never opens an empty search;
            // taste ids are passed on as decimal strings.
            if (!TextUtils.isEmpty(text) || !ids.isEmpty()) {
                nextFragment(UserSearchFragment.newInstanceForTastes(mEditText.getText().toString(), ids, "keyword"));
            }
        }
    }

}
