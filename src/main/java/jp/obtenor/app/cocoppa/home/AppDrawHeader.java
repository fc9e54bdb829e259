/*
 * Builds the header above the app drawer's pager: a tab title with a small triangle drawn beside
 * it, a sort button and a search field. Tapping the title opens a popup with type 0, and tapping
 * the sort button opens one with type 1; the sort row chosen is kept per page in sortTypeFirstTab
 * or sortTypeSecondTab and read back through getAppSortingType. Typing in the search field sends
 * action 6 to the launcher's actionHandler, and clearing it sends action 5. Changing pages goes
 * through PageChangeListener, which resets both sort choices, swaps the title and hint, and clears
 * the search. setLauncher and setViewPager must be called before the user can tap anything, since
 * the handlers use launcher and viewPager directly.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.home.DebugLog;
import jp.obtenor.app.cocoppa.home.menu.addmenu.AddActivity;
import jp.obtenor.app.cocoppa.home.themestore.CocoPPaEditText;
import jp.obtenor.app.cocoppa.home.view.JazzyViewPager;

/**
 * アプリ一覧画面のヘッダ
 */
public class AppDrawHeader extends LinearLayout {

    private static final String TAG = AppDrawHeader.class.getSimpleName();
    /**
     * Replaced by a new window on every showPopup call; it stays null until the first popup, which
     * is why dismissPopup checks it.
     */
    PopupWindow sortPopup;
    private int popupBackground; // ポップアップの背景リソースのID
    private final int popupWidth; // ポップアップの幅[px]
    private final ImageView sortButton;

    private ViewPager viewPager;

    private final TextView tabTitleView;

    private CocoPPaEditText searchEditText;

    private int arrowColor; // タイトルの足の色
    private int arrowWidth;
    private int arrowBottomOffset;
    private Paint paint = new Paint();
    private int[] tabTitleIds;

    /**
     * Sort choice for page 0: the row index in its three-row sort popup, so 0 is install order, 1
     * recent use and 2 app name. It is 0 after construction and after every page change.
     */
    private int sortTypeFirstTab;
    /**
     * Sort choice for page 1: 0 is install order and 1 recent use, since that page's popup has
     * only two rows.
     */
    private int sortTypeSecondTab;
    private Launcher launcher;

    private final PageChangeListener pageChangeListener = new PageChangeListener();

    /**
     * Constructor
     * @param context Context instance
     * @param attrs AttributeSet instance
     */
    public AppDrawHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view, so every findViewById call below searches the
        // inflated header.
        LayoutInflater.from(context).inflate(R.layout.applications_header, this, true);
        // Index order matches the pager pages: position 0 is all apps and position 1 is
        // favourites, as onPageSelected looks titles up by position.
        int titleIds[] = { R.string.applications_header_all_app, R.string.applications_header_fav_app };
        tabTitleIds = titleIds;
        popupWidth = getResources().getDimensionPixelOffset(R.dimen.launcher_popup_width);
        popupBackground = R.color.app_draw_header_popup_background;
        arrowColor = getResources().getColor(R.color.launcher_top_menu_text);
        arrowWidth = getResources().getDimensionPixelOffset(R.dimen.submenu_arrow_width);
        arrowBottomOffset = getResources().getDimensionPixelOffset(R.dimen.submenu_arrow_bottom_offset);

        tabTitleView = (TextView) findViewById(R.id.applications_header_tab_title_text);
        sortButton = (ImageView) findViewById(R.id.applications_header_sort_button);
        searchEditText = (CocoPPaEditText) findViewById(R.id.applications_header_search_edit_text);
        final View searchField = findViewById(R.id.applications_header_search_field);

        searchField.requestFocus();

        // Both popups are anchored to the view that was tapped.
        tabTitleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopup(v, 0);
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopup(v, 1);
            }
        });
        // Tapping the search field empties it and asks for the soft keyboard, using the launcher's
        // input method service.
        searchField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchEditText.setText("");
                InputMethodManager inputMethodManager = (InputMethodManager) launcher
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        searchEditText.setTextListener(new CocoPPaEditText.TextListener() {

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onAfterTextChanged(Editable s) {
                // Each edit, deletions included, asks the launcher to run the search again through
                // action 6.
                launcher.actionHandler.sendAction(6);
            }
        });

        searchEditText.setClearListener(new CocoPPaEditText.ClearListener() {
            @Override
            public void onClear() {
                clearSearchAndRefresh();
            }
        });
    }

    /**
     * 下段に＜を描画
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(arrowColor);
        // Worked example: with the title's right edge at 200, a height of 120, an offset of 10 and
        // a width of 16, the triangle has corners (200,94), (200,110) and (184,110). Its right
        // angle sits at the bottom right, under the end of the title.
        float offsetX = tabTitleView.getRight(); // ＜を表示する位置X（右上基準）
        float offsetY = getHeight()- arrowBottomOffset; // ＜を表示する位置Y
        Path arrowIcon = new Path();
        arrowIcon.setFillType(Path.FillType.EVEN_ODD);
        arrowIcon.moveTo(offsetX, offsetY - arrowWidth);
        arrowIcon.lineTo(offsetX, offsetY);
        arrowIcon.lineTo(offsetX - arrowWidth, offsetY);
        arrowIcon.lineTo(offsetX, offsetY - arrowWidth);
        arrowIcon.close();

        canvas.drawPath(arrowIcon, paint);
    }

    /**
     * Hides the keyboard and empties the field, then sends action 5 with a null argument so the
     * launcher can show the full list again.
     */
    private void clearSearchAndRefresh() {
        clearSearchInput();
        launcher.actionHandler.sendAction(5, null);
    }

    void clearSearchInput() {
        // Hiding the keyboard needs the field's window token, so this runs only while the field is
        // attached to a window.
        InputMethodManager imm = (InputMethodManager) launcher
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        searchEditText.setText("");
        // Dropping focus keeps the keyboard from reopening on the emptied field.
        searchEditText.clearFocus();
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     *
     * ポップアップ表示
     * @param anchor anchor
     * @param type 0: タブ切り替え, 1: ソート種別
     */
    private void showPopup(View anchor, final int type) {
        // The popup is built fresh from its layout each time, so labels and colours always reflect
        // the current page and sort choice.
        View popupView = LayoutInflater.from(getContext()).inflate(
                R.layout.launcher_top_menu_popup_layout, null);
        popupView.setBackgroundResource(popupBackground);
        ListView listView = (ListView) popupView
                .findViewById(R.id.launcher_top_menu_list);
        // For a type other than 0 or 1, the list stays empty and no click listener is set.
        String labels[] = {};
        AdapterView.OnItemClickListener listener = null;
        // popup窓を作成
        sortPopup = new PopupWindow(popupView);
        if (type == 0) {
            String titles[] = {
                    getResources().getString(R.string.applications_header_all_app),
                    getResources().getString(R.string.applications_header_fav_app)
            };
            labels = titles;
            listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                        launcher.setWaitingForResult(true);
                        sortPopup.dismiss();
                        final Intent intent = new Intent().setClass(launcher, AddActivity.class);
                        launcher.startActivityForResult(intent, Launcher.REQUEST_ADD_ITEM);
                        launcher.onAddActivityStarted();
                }
            };
        } else if (type == 1) {
            // 「全アプリ」か「お気に入り」かで表示を変える
            if (viewPager.getCurrentItem() == 0) {
                String titles[] = {
                        getResources().getString(R.string.applications_menu_sort_install),
                        getResources().getString(R.string.applications_menu_sort_recent_use),
                        getResources().getString(R.string.applications_menu_sort_app_name)
                };
                labels = titles;
            } else {
                String titles[] = {
                        getResources().getString(R.string.applications_menu_sort_install),
                        getResources().getString(R.string.applications_menu_sort_recent_use)
                };
                labels = titles;

            }
            // ソート種別がクリックされた
            listener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                                        final View view, final int position, final long id) {
                    // The row position is stored directly as the sort code for the current page.
                    // The value is set before refreshAppDrawer, so a refresh that reads
                    // getAppSortingType sees the new choice.
                    if (viewPager.getCurrentItem() == 0) {
                        sortTypeFirstTab = position;
                    } else if (viewPager.getCurrentItem() == 1) {
                        sortTypeSecondTab = position;
                    }
                    launcher.refreshAppDrawer();
                    sortPopup.dismiss();
                }
            };
        }
        // SortAdapter highlights the current page or current sort row by comparing each label's
        // text with the string resources.
        listView.setAdapter(new SortAdapter(getContext(),
                R.layout.launcher_top_menu_popup_list_item, labels));
        listView.setOnItemClickListener(listener);
        // A width spec of 0 is MeasureSpec.UNSPECIFIED, and the height is capped only at (1 << 24)
        // - 1. The list therefore gets a natural measured width, which computePopupOffset reads
        // through getMeasuredWidth.
        listView.measure(0, MeasureSpec.makeMeasureSpec((1 << 24) - 1, MeasureSpec.AT_MOST));

        // ポップアップメニューの背景ドローアブルをセットする（後の設定が有効になる）
        sortPopup.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_draw_header, null));
        sortPopup.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.app_draw_header_2, null));
        sortPopup.setWidth(popupWidth);
        sortPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);

        // Popupのオフセットを計算
        int offset[] = new int[2];
        // The list view stands in as the popup's content for measuring, so the measure call above
        // must run first.
        computePopupOffset(listView, anchor, offset);
        sortPopup.showAsDropDown(anchor, offset[0], offset[1]);
    }

    /**
     * ポップアップのオフセットを計算します。
     * @param popup ポップアップのContentViewとして利用するView
     * @param anchor ポップアップを表示する基準のView
     * @param offset 計算されるポップアップのオフセット[0]=X座標,[1]=Y座標
     */
    public void computePopupOffset(View popup, View anchor, int[] offset) {
        // The anchor's bounds are taken in screen coordinates so they can be compared with the
        // display width.
        int anchorPos[] = new int[2];
        anchor.getLocationOnScreen(anchorPos);
        Rect anchorRect = new Rect(anchorPos[0], anchorPos[1], anchorPos[0] + anchor.getWidth(), anchorPos[1] + anchor.getHeight());
        WindowManager wm = (WindowManager) popup.getContext().getSystemService(Context.WINDOW_SERVICE);

        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int screenWidth = size.x;

        // Worked example: an anchor at x = 900 and 100 px wide, with popupWidth 300 on a 1080 px
        // screen, gives 1200 > 1080. A measured list width of 280 then yields offset[0] = 100 -
        // 280 = -180, which shifts the popup left until its right edge meets the anchor's right
        // edge.
        if( anchorRect.left + popupWidth > screenWidth ) {
            // 画面外に出てしまう場合。
            // ポップアップの右端をボタンの右端に揃える
            offset[0] = anchor.getWidth() - popup.getMeasuredWidth();
        } else {
            offset[0] = 0; // 画面からはみ出してしまう場合なし
        }

        // showAsDropDown already places the popup just below the anchor, so no vertical shift is
        // added.
        offset[1] = 0;
    }

    /**
     *  検索キーの取得
     * @return  検索キー
     */
    public String getSearchKey() {
        return searchEditText.getText();
    }

    /**
     *
     * 現在のアプリ一覧のソート方法を返す
     * @return アプリ一覧のソート方法
     */
    public int getAppSortingType() {
        // The favourites page's value (0 or 1) on that page, otherwise the all-apps page's value (0 to 2).
        if (viewPager != null && viewPager.getCurrentItem() == 1) {
            return sortTypeSecondTab;
        }
        return sortTypeFirstTab;
    }

    /**
     * ソートを不可に変更する
     */
    public void disableSort() {
        DebugLog.debug("AllApplicationFragment", "disableSort");
        sortButton.setEnabled(false);
    }

    /**
     * ソートを可能な状態に変更する
     */
    public void enableSort() {
        DebugLog.debug("AllApplicationFragment", "enableSort");
        sortButton.setEnabled(true);
    }

    /**
     * The drawer shows search results: sorting waits until the search is cleared.
     */
    public void showSearchResults() {
        disableSort();
    }

    /**
     * The drawer is back to the full list: the search field is emptied and sorting allowed. An
     * empty field is left alone, since emptying it sends the search (action 6) that resets again.
     */
    public void clearSearch() {
        if (getSearchKey().length() > 0) {
            clearSearchInput();
        }
        enableSort();
    }

    /**
     * Shows the results of a search still typed in the field (after the drawer comes back).
     */
    public void restoreSearch() {
        if (searchEditText.getText().length() > 0) {
            launcher.actionHandler.sendAction(6);
        }
    }

    public void dismissPopup() {
        // Safe to call before any popup has been shown, and on a popup that is already closed.
        if (sortPopup != null) {
            if (sortPopup.isShowing()) {
                sortPopup.dismiss();
            }
        }
    }

    /**
     * ViewPagerのアダプタを設定
     *
     * @param jazzy
     *      ViewPagerのインスタンス
     */
    public void setViewPager(JazzyViewPager jazzy) {
        // The pager must already have its adapter, or this throws before the listener is added.
        this.viewPager = jazzy;

        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException(
                    "ViewPager does not have adapter instance.");
        }

        // After this point, every page change resets sorting and search through onPageSelected.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     *
     * @see android.support.v4.view.ViewPager.OnPageChangeListener
     */
    private class PageChangeListener implements
            ViewPager.OnPageChangeListener {


        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {

            // ページが切り替わった時
            // ソート種別を初期化
            DebugLog.debug("AllApplicationFragment", "onPageSelected");
            // Each page starts over at install order; the choice is not kept per page across
            // switches.
            sortTypeFirstTab = 0;
            sortTypeSecondTab = 0;

            // The position must be 0 or 1, the only indices tabTitleIds holds.
            tabTitleView.setText(tabTitleIds[position]);

            if (position == 0) {
                // Page 0 searches all apps and any other page searches favourites, so the hint
                // changes to match.
                searchEditText.setHint(R.string.search_app);
            } else {
                searchEditText.setHint(R.string.search_fav);
            }

            // A search typed on one page is dropped when the page changes, and action 5 is sent.
            clearSearchAndRefresh();
        }
    }

    /**
     * Colours each popup row by what its text matches: the current page's title in the tab popup,
     * or the current page's sort choice in the sort popup.
     */
    private class SortAdapter extends ArrayAdapter<Object> {

        String[] labels;

        public SortAdapter(Context context, int textViewResourceId,
                           String[] labels) {
            super(context, textViewResourceId, labels);
            this.labels = labels;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            TextView label = (TextView) super.getView(position, convertView, parent);
            // Each row starts in the unselected colour, because recycled row views may still carry
            // the selected colour from an earlier bind.
            label.setTextColor(getResources().getColor(R.color.app_drawer_sort_label_unselect));

            // 文字色の変更
            if (labels[position].equals(getResources().getString(R.string.applications_header_all_app))) {

                // 「全アプリ」
                if (viewPager.getCurrentItem() == 0) {
                    label.setTextColor(getResources().getColor(
                            R.color.app_drawer_sort_label_selected));
                }

            } else if(labels[position].equals(getResources().getString(R.string.applications_header_fav_app))) {

                // 「お気に入り」
                if (viewPager.getCurrentItem() == 1) {
                    label.setTextColor(getResources().getColor(
                            R.color.app_drawer_sort_label_selected));
                }

            } else if (labels[position].equals(getResources().getString(R.string.applications_menu_sort_install))) {

                // 「最新インストール順」
                if (viewPager.getCurrentItem() == 0) {
                    // Example: on page 1 with sortTypeSecondTab at 1, only the recent-use row
                    // takes the selected colour.
                    if (sortTypeFirstTab == 0) {
                        label.setTextColor(getResources().getColor(
                                R.color.app_drawer_sort_label_selected));
                    }
                } else if (viewPager.getCurrentItem() == 1) {
                    if (sortTypeSecondTab == 0) {
                        label.setTextColor(getResources().getColor(
                                R.color.app_drawer_sort_label_selected));
                    }
                }

            } else if (labels[position].equals(getResources().getString(R.string.applications_menu_sort_recent_use))) {

                // 「最近使った順」
                if (viewPager.getCurrentItem() == 0) {
                    if (sortTypeFirstTab == 1) {
                        label.setTextColor(getResources().getColor(
                                R.color.app_drawer_sort_label_selected));
                    }
                } else if (viewPager.getCurrentItem() == 1) {
                    if (sortTypeSecondTab == 1) {
                        label.setTextColor(getResources().getColor(
                                R.color.app_drawer_sort_label_selected));
                    }
                }

            } else if (labels[position].equals(getResources().getString(R.string.applications_menu_sort_app_name))) {

                // 「アプリ名順」
                if (viewPager.getCurrentItem() == 0) {
                    // The app-name row is only offered on page 0, so only sortTypeFirstTab is
                    // checked here.
                    if (sortTypeFirstTab == 2) {
                        label.setTextColor(getResources().getColor(
                                R.color.app_drawer_sort_label_selected));
                    }
                }

            }
            return label;
        }
    }
}
