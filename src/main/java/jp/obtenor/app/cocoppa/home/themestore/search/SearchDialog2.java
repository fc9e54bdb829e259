/*
 * Shows a near-full-width search dialog that edits a map of string search parameters and hands it
 * back through a listener. newInstance encodes the caller's map into the fragment arguments, and
 * onActivityCreated decodes it, binds the views and replays any saved color, style, app and tag
 * choices through the same pick methods that user taps use. Color, style and app each have a panel
 * that is inserted into a shared container when opened, and each toggle button's view tag
 * ("close", "open" or "set") records whether its panel is shown or a value is chosen. Tag choices
 * come from a cached JSON list or, when that cache is empty, from a broadcast request answered
 * through ApiClient. Pressing search folds the keyword, app action and tags into the map,
 * dismisses the dialog and then calls the listener.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.R;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.Utilities;
import jp.obtenor.app.cocoppa.home.DebugLog;
import jp.obtenor.app.cocoppa.home.themestore.CocoPPaEditText;
import jp.obtenor.app.cocoppa.home.themestore.MapCodec;
import jp.obtenor.app.cocoppa.home.themestore.api.ApiCallback;
import jp.obtenor.app.cocoppa.home.themestore.api.ApiClient;
import jp.obtenor.app.cocoppa.home.themestore.api.StoreApi;
import jp.obtenor.app.cocoppa.home.themestore.SearchTypes.AllianceApp;
import jp.obtenor.app.cocoppa.home.themestore.SearchTypes.ColorType;
import jp.obtenor.app.cocoppa.home.themestore.SearchTypes.StyleType;
import jp.obtenor.app.cocoppa.home.themestore.model.CocoPPaTagList;
import jp.obtenor.app.cocoppa.home.themestore.model.ColorItem;
import jp.obtenor.app.cocoppa.home.themestore.model.TagItem;

import org.json.JSONObject;

public class SearchDialog2 extends DialogFragment implements View.OnClickListener {

    private ScrollView scrollView;
    private LinearLayout directRow;
    private LinearLayout expandArea;
    private LinearLayout styleRow;
    private LinearLayout styleRowButton;
    private LinearLayout colorRow;
    private LinearLayout appRow;
    private LinearLayout tagRow;
    private ImageButton colorToggle;
    private ImageButton styleToggle;
    private ImageButton appToggle;
    private ImageButton tagToggle;
    private TextView colorValue;
    private TextView styleValue;
    private TextView appValue;
    private TextView tagValue;
    private LinearLayout appPanel;
    private LinearLayout typeAllButton;
    private LinearLayout typeWallpaperButton;
    private LinearLayout typeIconButton;
    private ViewPager appPager;
    private CocoPPaEditText keywordEdit;
    private Button searchButton;
    private GridView colorGrid;
    private GridView styleGrid;
    private LayoutInflater inflater;
    private LinearLayout tagContainer;

    private ProgressDialog progressDialog;

    /**
     * Both grid adapters are built on the first opening of their panel; null means that panel has
     * never been opened.
     */
    private ColorDotAdapter colorGridAdapter;
    private AltTagAdapter styleGridAdapter;

    /**
     * Kept in order and joined with single spaces into "tag_name" on search; on restore the same
     * string is split on spaces.
     */
    private List<String> tagNames;

    /**
     * Set only by the one-argument constructor, so a fragment built with the no-argument
     * constructor has none and search then just dismisses.
     */
    private OnSearchListener listener;
    /**
     * True only when the map holds "is_cocoppa" equal to "1"; it hides the category row and shows
     * the keyword row.
     */
    private boolean isCocoppa;
    private boolean isDirect;

    /**
     * The working map: every pick, clear and type change writes into it, and this same instance is
     * the one passed to the listener.
     */
    private HashMap<String, String> searchParams;

    public interface OnSearchListener {
        void onSearch(HashMap<String, String> searchParams);
    }

    /**
     * Bundle arguments carry the whole map as one string under "key_search_param_str";
     * onActivityCreated decodes it with the same codec.
     */
    public static SearchDialog2 newInstance(HashMap<String, String> searchParam, OnSearchListener listener) {
        SearchDialog2 dialog = new SearchDialog2(listener);
        Bundle args = new Bundle();
        args.putString("key_search_param_str", MapCodec.encode(searchParam));
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A fragment created through this constructor has a null listener.
     */
    public SearchDialog2() {
    }

    /**
     * The listener is held only in a field and is not put into the arguments, so it is not
     * restored when the framework rebuilds the fragment.
     */
    @SuppressLint("ValidFragment")
    public SearchDialog2(OnSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // 画面フルスクリーン化
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The title feature is requested before setContentView because the platform rejects
        // requestFeature once content has been set.
        dialog.setContentView(R.layout.search_dialog2);
        // 画面フルサイズ化
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // The dialog is 95% of the display width, e.g. 1080 px wide gives (int) 1026.0 = 1026 px.
        wmlp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);

        dialog.getWindow().setAttributes(wmlp);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh empty map is made first, so the click handlers have a map to write into even
        // when no arguments were given.
        searchParams = new HashMap<>();
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Dialog dialog = getDialog();
        scrollView = (ScrollView) dialog.findViewById(R.id.baseScroll);

        directRow = (LinearLayout) dialog.findViewById(R.id.row_direct);

        expandArea = (LinearLayout) dialog.findViewById(R.id.expand_area);

        keywordEdit = (CocoPPaEditText) dialog.findViewById(R.id.edit_keyword);

        colorToggle = (ImageButton) dialog.findViewById(R.id.toggle_color);
        colorToggle.setOnClickListener(this);
        colorRow = (LinearLayout) dialog.findViewById(R.id.row_color);
        colorRow.setOnClickListener(this);
        colorValue = (TextView) dialog.findViewById(R.id.text_color_name);

        // The color grid is built in code with 6 columns and is not attached to the layout until
        // the color panel opens.
        colorGrid = new GridView(getActivity());
        colorGrid.setNumColumns(6);
        colorGrid.setHorizontalSpacing(Utilities.dipToPixels(getResources(), 12));
        colorGrid.setVerticalSpacing(Utilities.dipToPixels(getResources(), 12));
        colorGrid.setPadding(
                Utilities.dipToPixels(getResources(), 12),
                Utilities.dipToPixels(getResources(), 8),
                Utilities.dipToPixels(getResources(), 12),
                Utilities.dipToPixels(getResources(), 8)
        );

        colorGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        colorGrid.setGravity(Gravity.CENTER);
        colorGrid.setSelector(R.drawable.null_img);

        styleToggle = (ImageButton) dialog.findViewById(R.id.toggle_style);
        styleToggle.setOnClickListener(this);
        styleRowButton = (LinearLayout) dialog.findViewById(R.id.row_style);
        styleRowButton.setOnClickListener(this);
        styleValue = (TextView) dialog.findViewById(R.id.text_style_name);

        // The style grid has 2 columns; its height is fixed later in toggleStylePanel.
        styleGrid = new GridView(getActivity());
        styleGrid.setNumColumns(2);
        styleGrid.setHorizontalSpacing(Utilities.dipToPixels(getResources(), 1));
        styleGrid.setVerticalSpacing(Utilities.dipToPixels(getResources(), 1));

        styleGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        styleGrid.setGravity(Gravity.CENTER);
        styleGrid.setSelector(R.drawable.null_img);

        styleRow = (LinearLayout) dialog.findViewById(R.id.row_style_types);

        appToggle = (ImageButton) dialog.findViewById(R.id.toggle_app);
        appToggle.setOnClickListener(this);
        appRow = (LinearLayout) dialog.findViewById(R.id.row_app);
        appRow.setOnClickListener(this);
        appValue = (TextView) dialog.findViewById(R.id.text_app_name);

        // Inflated with no parent; it becomes visible only when toggleAppPanel adds it to
        // expandArea.
        appPanel = (LinearLayout) inflater.inflate(R.layout.search_dialog2_app_panel, null);

        tagToggle = (ImageButton) dialog.findViewById(R.id.toggle_tag);
        tagToggle.setOnClickListener(this);
        tagRow = (LinearLayout) dialog.findViewById(R.id.row_tag);
        tagRow.setOnClickListener(this);
        tagContainer = (LinearLayout) dialog.findViewById(R.id.tag_container);
        tagValue = (TextView) dialog.findViewById(R.id.text_tag_name);
        tagNames = new ArrayList<>();

        searchButton = (Button) dialog.findViewById(R.id.button_search);
        searchButton.setOnClickListener(this);

        Bundle args = getArguments();

        // Without arguments none of the restore steps run, so every row starts empty and the type
        // buttons get no listener.
        if (args != null) {
            searchParams = MapCodec.decode(args.getString("key_search_param_str"));

            // containsKey is checked first so that equals is never called on a missing value; any
            // value other than "1" counts as false.
            isCocoppa = searchParams.containsKey("is_cocoppa") && searchParams.get("is_cocoppa").equals("1");
            dialog.findViewById(R.id.row_category).setVisibility(isCocoppa ? View.GONE : View.VISIBLE);

            if (isCocoppa) {
                keywordEdit.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.row_keyword).setVisibility(View.VISIBLE);
            }

            if (searchParams != null) {

                // A missing "is_direct" key counts as false, which leaves the direct row visible.
                isDirect = searchParams.containsKey("is_direct") ? searchParams.get("is_direct").equals("1") : false;
                directRow.setVisibility(isDirect ? View.GONE : View.VISIBLE);

                // The type buttons are wired only when the map already holds "item_type". "icon"
                // selects Icon and shows the style row, "wp" selects Wallpaper, and any other
                // value, such as "theme", selects All.
                if(searchParams.containsKey("item_type")) {
                    typeAllButton = (LinearLayout) dialog.findViewById(R.id.button_item_type_all);
                    typeAllButton.setOnClickListener(typeClickListener);

                    typeWallpaperButton = (LinearLayout) dialog.findViewById(R.id.button_item_type_wallpaper);
                    typeWallpaperButton.setOnClickListener(typeClickListener);

                    typeIconButton = (LinearLayout) dialog.findViewById(R.id.button_item_type_icon);
                    typeIconButton.setOnClickListener(typeClickListener);

                    String itemType = searchParams.get("item_type");
                    if ("icon".equals(itemType)) {
                        dialog.findViewById(R.id.button_item_type_icon).setSelected(true);
                        typeIconButton.setSelected(true);
                        styleRow.setVisibility(View.VISIBLE);
                    } else if ("wp".equals(itemType)) {
                        dialog.findViewById(R.id.button_item_type_wallpaper).setSelected(true);
                        typeWallpaperButton.setSelected(true);
                        styleRow.setVisibility(View.GONE);
                    } else {
                        dialog.findViewById(R.id.button_item_type_all).setSelected(true);
                        typeAllButton.setSelected(true);
                        styleRow.setVisibility(View.GONE);
                    }
                }

                if (searchParams.containsKey("is_direct") && searchParams.get("is_direct").equals("1")) {
                    directRow.setVisibility(View.GONE);
                }

                if (searchParams.containsKey("keyword")) {
                    keywordEdit.setText(searchParams.get("keyword"));
                }

                // The color is restored only when all three keys are present. Integer.parseInt
                // throws on a non-numeric "color_id". onColorPicked then rewrites the same keys
                // and sets the label and icon.
                if (searchParams.containsKey("color_id") && searchParams.containsKey("color_name") && searchParams.containsKey("color_code")) {
                    onColorPicked(new ColorItem(Integer.parseInt(searchParams.get("color_id")), searchParams.get("color_name"), searchParams.get("color_code")));
                }

                // Restoring through onStylePicked also removes any "same_style_id" from the
                // incoming map.
                if (searchParams.containsKey("style_id") && searchParams.containsKey("style_name")) {
                    onStylePicked(new TagItem(Integer.parseInt(searchParams.get("style_id")), searchParams.get("style_name")));
                }

                if (searchParams.containsKey("app_id") && searchParams.containsKey("app_name")) {
                    // The icon id is 0 because only the id and name are used by onAppPicked.
                    onAppPicked(new TagItem(Integer.parseInt(searchParams.get("app_id")), searchParams.get("app_name"), 0));
                }

                // refreshTagViews runs even when "tag_name" is empty, leaving the tag container
                // with no chips.
                if (searchParams.containsKey("tag_name")) {
                    if (!TextUtils.isEmpty(searchParams.get("tag_name"))) {
                        tagNames.addAll(Arrays.asList(TextUtils.split(searchParams.get("tag_name"), " ")));
                    }

                    refreshTagViews();
                }
            }
        }
    }

    /**
     * Writes "theme", "wp" or "icon" as "item_type", and only "icon" shows the style row. A style
     * picked earlier stays in the map when another type is chosen. Afterwards all three panels are
     * closed and the keyboard is hidden.
     */
    private View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_item_type_all:
                    styleRow.setVisibility(View.GONE);
                    searchParams.put("item_type", "theme");

                    typeAllButton.setSelected(true);
                    typeWallpaperButton.setSelected(false);
                    typeIconButton.setSelected(false);
                    break;
                case R.id.button_item_type_wallpaper:
                    styleRow.setVisibility(View.GONE);
                    searchParams.put("item_type", "wp");

                    typeAllButton.setSelected(false);
                    typeWallpaperButton.setSelected(true);
                    typeIconButton.setSelected(false);
                    break;
                case R.id.button_item_type_icon:
                    styleRow.setVisibility(View.VISIBLE);
                    searchParams.put("item_type", "icon");

                    typeAllButton.setSelected(false);
                    typeWallpaperButton.setSelected(false);
                    typeIconButton.setSelected(true);
                    break;
            }

            hideColorPanel();
            hideStylePanel();
            hideAppPanel();
            Utilities.hideKeyboard(getActivity(), keywordEdit);
        }
    };

    /**
     * The color, style and app rows each act as clear-or-toggle. A tap with a label showing
     * removes that value's keys and empties the label; a tap with an empty label opens or closes
     * the panel. A chosen value therefore takes two taps to pick again.
     */
    @Override
    public void onClick(View v) {
        if (v == colorToggle || v == colorRow) {
            if (!TextUtils.isEmpty(colorValue.getText().toString())) {
                searchParams.remove("color_name");
                searchParams.remove("color_id");
                searchParams.remove("color_code");
                clearValue(colorValue, colorToggle);
            } else {
                toggleColorPanel();
            }
        } else if (v == styleToggle || v == styleRowButton) {
            if (!TextUtils.isEmpty(styleValue.getText().toString())) {
                searchParams.remove("style_name");
                searchParams.remove("style_id");
                clearValue(styleValue, styleToggle);
            } else {
                toggleStylePanel();
            }
        } else if (v == appToggle || v == appRow) {
            if (!TextUtils.isEmpty(appValue.getText().toString())) {
                searchParams.remove("app_name");
                searchParams.remove("app_id");
                // "app_action" is removed together with the app because search derives it again
                // from "app_name".
                searchParams.remove("app_action");
                clearValue(appValue, appToggle);
            } else {
                toggleAppPanel();
            }
        } else if (v == tagToggle || v == tagRow) {
            // Opening the tag picker closes the color and app panels; the style panel is left as
            // it is.
            hideColorPanel();
            hideAppPanel();

            // A cached tag list in ThemerPrefs is shown directly; only an empty cache triggers the
            // network request below.
            if (!TextUtils.isEmpty(ThemerPrefs.getCocoppaTag())) {
                String json = ThemerPrefs.getCocoppaTag();

                TagSelectDialogFragment dialog = TagSelectDialogFragment.newInstance(new TagSelectDialogFragment.OnTagsSelectedListener() {
                    @Override
                    public void onTagsSelected(ArrayList<String> tags) {
                        // isAdded guards against the picker answering after this fragment has been
                        // detached. tagNames is replaced by the list the picker returns.
                        if (isAdded()) {
                            tagNames = tags;
                            refreshTagViews();
                        }
                    }
                });

                Bundle bundle = new Bundle();
                // A copy of the current tags is passed, so the picker's list is separate from
                // tagNames.
                bundle.putStringArrayList("key_tag", new ArrayList<>(tagNames));
                bundle.putString("key_json", json);
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), "dialog");
            } else {
                // A progress dialog covers the wait. The request is a broadcast naming the API
                // "Content/Tag", and FLAG_INCLUDE_STOPPED_PACKAGES lets it reach receivers in
                // packages that are in the stopped state.
                progressDialog = StoreApi.createProgressDialog(getActivity());
                progressDialog.show();

                Intent intent = new Intent("jp.obtenor.app.cocoppa.home.request.cocoppa_api");
                intent.putExtra("key_api", "Content/Tag");
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

                getActivity().sendBroadcast(intent);

                // The reply arrives through the callback held by the ApiClient singleton, and it
                // is registered here right after the broadcast is sent.
                ApiClient.getInstance().setTagCallback(new ApiCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        if (isAdded()) {
                            try {
                                // Dismissal is wrapped because the progress dialog's window may
                                // already be gone; the exception is only printed.
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                String json = (String) result;
                                DebugLog.debug("taglist", json);
                                // The reply must be a JSON object whose "result" string holds the
                                // tag list. That string is parsed with Gson and cached, so later
                                // taps skip the request. Any failure is printed and no picker is
                                // shown, but the progress dialog has already been dismissed.
                                JSONObject obj = new JSONObject(json);
                                String jsonDetail = obj.getString("result");
                                CocoPPaTagList tags = new Gson().fromJson(jsonDetail, CocoPPaTagList.class);

                                ThemerPrefs.setCocoppaTag(jsonDetail);

                                TagSelectDialogFragment dialog = TagSelectDialogFragment.newInstance(new TagSelectDialogFragment.OnTagsSelectedListener() {
                                    @Override
                                    public void onTagsSelected(ArrayList<String> tags) {
                                        if (isAdded()) {
                                            tagNames = tags;
                                            refreshTagViews();
                                        }
                                    }
                                });

                                Bundle bundle = new Bundle();
                                bundle.putString("key_json", jsonDetail);
                                bundle.putStringArrayList("key_tag", new ArrayList<>(tagNames));
                                dialog.setArguments(bundle);
                                dialog.show(getFragmentManager(), "dialog");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        // On failure only the progress dialog is dismissed, and tagNames is left
                        // unchanged.
                        if (isAdded()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } else if (v == searchButton) {
            Utilities.hideKeyboard(getActivity(), keywordEdit);
            // The keyword is written only when non-empty. An empty field removes any keyword
            // already in the map.
            String keyword = keywordEdit.getText();
            if (!TextUtils.isEmpty(keyword)) {
                searchParams.put("keyword", keyword);
            } else {
                searchParams.remove("keyword");
            }
            if (!searchParams.containsKey("app_name")) {
                searchParams.remove("app_name");
            }
            if (!searchParams.containsKey("app_id")) {
                searchParams.remove("app_id");
            }
            if (!searchParams.containsKey("app_action")) {
                searchParams.remove("app_action");
            }
            // "app_action" is recomputed from the current "app_name" on each search, so it always
            // follows the last app picked.
            if (searchParams.containsKey("app_name")) {
                searchParams.put("app_action", AllianceApp.getAction(getResources(), searchParams.get("app_name")));
            }
            // Tags are written only when at least one remains. With an empty list, any tag_name
            // already in the map is removed.
            if (tagNames.size() > 0) {
                // Example: tags ["cute", "pink"] are written as "cute pink".
                searchParams.put("tag_name", TextUtils.join(" ", tagNames));
            } else {
                searchParams.remove("tag_name");
            }

            // The dialog is dismissed before the listener runs, and the listener receives the live
            // map rather than a copy.
            dismiss();

            if (listener != null) {
                listener.onSearch(searchParams);
            }
        }
    }

    @Override
    public void dismiss() {
        Utilities.hideKeyboard(getActivity(), keywordEdit);
        super.dismiss();
    }

    /**
     * The open state is read from the toggle's view tag. Opening first closes the style and app
     * panels, so at most one of the three panels sits in expandArea at a time.
     */
    private void toggleColorPanel() {
        if (isPanelOpen(colorToggle)) {
            showCloseIcon(colorToggle);

            expandArea.removeView(colorGrid);
        } else {
            hideStylePanel();
            hideAppPanel();

            // The color list and adapter are built once, and later openings reuse them.
            if (colorGridAdapter == null) {
                ArrayList<ColorItem> colors = new ArrayList<>();
                for (ColorType colorType : ColorType.values()) {
                    colors.add(new ColorItem(colorType.id, colorType.getName(getResources()), colorType.code));
                }
                final int colorNum = colors.size();

                colorGridAdapter = new ColorDotAdapter(getActivity(), colors);
                colorGrid.setAdapter(colorGridAdapter);
                colorGridAdapter.notifyDataSetChanged();
                colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onColorPicked(colorGridAdapter.getItem(position));
                    }
                });

                // Cell height is known only after layout, so the grid height is set from the first
                // child once it is laid out; the listener then removes itself, since setting the
                // height lays the grid out again. Before any child exists, getChildAt(0) is null
                // and the exception is swallowed.
                ViewTreeObserver vto = colorGrid.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            int cellHeight = colorGrid.getChildAt(0).getHeight();
                            // rowCount is a ceiling division by 6: 14 colors give 2 + 1 = 3 rows.
                            // With 100 px cells and a density of 2, gridHeight = 300 + 2 * 32 + 48
                            // = 412 px.
                            int rowCount = (colorNum / 6) + (colorNum % 6 != 0 ? 1 : 0);
                            int gridHeight = cellHeight * rowCount + (rowCount - 1) * Utilities.dipToPixels(getResources(), 16) + Utilities.dipToPixels(getResources(), 24);
                            colorGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridHeight));
                            // The listener removes itself because setting the height lays the grid
                            // out again and would call it once more.
                            colorGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // addView at index 1 needs expandArea to hold at least one child already, otherwise it
            // throws.
            expandArea.addView(colorGrid, 1);
            showOpenIcon(colorToggle);
        }
    }

    /**
     * Works like toggleColorPanel, but the grid height is computed up front from a fixed
     * dimension, since every row has the same height.
     */
    private void toggleStylePanel() {
        if (isPanelOpen(styleToggle)) {
            showCloseIcon(styleToggle);

            expandArea.removeView(styleGrid);
        } else {
            hideColorPanel();
            hideAppPanel();

            if (styleGridAdapter == null) {
                ArrayList<TagItem> styles = new ArrayList<>();
                for (StyleType styleType : StyleType.values()) {
                    styles.add(new TagItem(styleType.id, styleType.getName(getResources())));
                }
                final int colorNum = styles.size();

                styleGridAdapter = new AltTagAdapter(getActivity(), styles);
                styleGrid.setAdapter(styleGridAdapter);
                styleGridAdapter.notifyDataSetChanged();
                styleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onStylePicked(styleGridAdapter.getItem(position));
                    }
                });

                int rowCount = (colorNum / 2) + (colorNum % 2 != 0 ? 1 : 0);
                // Example: 5 styles give 2 + 1 = 3 rows, so the height is 3 row heights plus 2
                // gaps of 1 dp.
                int gridHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.search_dialog_height) * rowCount + (rowCount - 1) * Utilities.dipToPixels(getResources(), 1);
                styleGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridHeight));
            }

            // Index 2 needs expandArea to hold at least two children at this point.
            expandArea.addView(styleGrid, 2);
            showOpenIcon(styleToggle);
        }
    }

    /**
     * The pager, its pages and its indicator are built on the first opening; a non-null appPager
     * marks that this setup is done.
     */
    private void toggleAppPanel() {
        if (isPanelOpen(appToggle)) {
            showCloseIcon(appToggle);

            expandArea.removeView(appPanel);
        } else {
            hideColorPanel();
            hideStylePanel();

            if (appPager == null) {
                ArrayList<TagItem> apps = new ArrayList<>();
                for (AllianceApp allianceApp : AllianceApp.values()) {
                    apps.add(new TagItem(allianceApp.id, allianceApp.getName(getResources()), allianceApp.iconId));
                }

                // split the apps into pages of 12
                final ArrayList<ArrayList<?>> appPages = new ArrayList<ArrayList<?>>();
                // Apps are split into pages of 12 by ceiling division: 30 apps give 2 + 1 = 3
                // pages holding 12, 12 and 6 apps.
                final int pageCount = apps.size() / 12 + (apps.size() % 12 > 0 ? 1 : 0);
                for (int i = 0; i < pageCount; i++) {
                    ArrayList<TagItem> adapterList = new ArrayList<>();
                    for (int j = 0; j < 12; j++) {
                        if (i * 12 + j < apps.size()) {
                            adapterList.add(apps.get(i * 12 + j));
                        }
                    }
                    appPages.add(adapterList);
                }

                appPager = (ViewPager) appPanel.findViewById(R.id.pager);
                // Stops the outer ScrollView from taking over the touch so horizontal swipes reach
                // the pager. Returning false leaves the event for the pager to handle as usual.
                appPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (isAdded()) {
                            scrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        return false;
                    }
                });
                appPanel.setPadding(0, Utilities.dipToPixels(getResources(), 6), 0, 0);
                appPager.setAdapter(new ResultPagerAdapter(
                                getActivity(),
                                inflater,
                                appPages,
                                new ResultPagerAdapter.PageListener() {
                                    @Override
                                    public void onItemSelected(Object item) {
                                        onAppPicked((TagItem) item);
                                    }

                                    @Override
                                    public void onSwipe(int direction) {
                                        // 222 moves back one page and 111 forward one. ViewPager
                                        // clamps the index, so a swipe past the first or last page
                                        // stays where it is.
                                        switch (direction) {
                                            case 222:
                                                appPager.setCurrentItem(appPager.getCurrentItem() - 1);
                                                break;
                                            case 111:
                                                appPager.setCurrentItem(appPager.getCurrentItem() + 1);
                                                break;
                                        }
                                    }
                                }
                        )
                );
                CirclePageIndicator pageIndicator = (CirclePageIndicator) appPanel.findViewById(R.id.indicator);
                pageIndicator.setViewPager(appPager);
                appPager.setClipToPadding(false);

                // The pager's parent gets a fixed height of 220 dp.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.dipToPixels(getResources(), 220));
                ((LinearLayout) appPager.getParent()).setLayoutParams(lp);

                if (getActivity() == null) return;
            }

            // Index 3 needs expandArea to hold at least three children at this point.
            expandArea.addView(appPanel, 3);
            showOpenIcon(appToggle);
        }
    }

    private void onColorPicked(ColorItem color) {
        searchParams.put("color_id", String.valueOf(color.id));
        searchParams.put("color_name", color.name);
        // The code always gets a leading "#": "FF0000" becomes "#FF0000", and "#FF0000" stays as
        // it is.
        searchParams.put("color_code", color.code.startsWith("#") ? color.code : "#" + color.code);

        hideColorPanel();
        // The "set" icon and non-empty label make the next tap on this row clear the value instead
        // of opening the panel.
        setSelectedValue(colorValue, color.name, colorToggle);
    }

    private void onStylePicked(TagItem styleType) {
        searchParams.put("style_id", String.valueOf(styleType.id));
        searchParams.put("style_name", styleType.name);

        // A picked style replaces any "same_style_id", so the two are never sent together.
        if (searchParams.containsKey("same_style_id")) {
            searchParams.remove("same_style_id");
        }

        hideStylePanel();
        setSelectedValue(styleValue, styleType.name, styleToggle);
    }

    private void onAppPicked(TagItem app) {
        // "app_action" is not set here; the search button derives it from "app_name".
        searchParams.put("app_id", String.valueOf(app.id));
        searchParams.put("app_name", app.name);

        hideAppPanel();
        setSelectedValue(appValue, app.name, appToggle);
    }

    /**
     * Acts only when the toggle's tag is "open". With the panel closed it changes nothing and
     * leaves a "set" icon in place.
     */
    private void hideColorPanel() {
        if (isPanelOpen(colorToggle)) {
            expandArea.removeView(colorGrid);
            showCloseIcon(colorToggle);
        }
    }

    private void hideStylePanel() {
        if (isPanelOpen(styleToggle)) {
            expandArea.removeView(styleGrid);
            showCloseIcon(styleToggle);
        }
    }

    private void hideAppPanel() {
        if (isPanelOpen(appToggle)) {
            expandArea.removeView(appPanel);
            showCloseIcon(appToggle);
        }
    }

    private void setSelectedValue(TextView textView, String text, ImageButton toggle) {
        textView.setText(text);
        showSetIcon(toggle);
    }

    /**
     * Returning the tag to "close" puts the row back into its closed, empty state, ready for the
     * next tap to open the panel.
     */
    private void clearValue(TextView textView, ImageButton toggle) {
        textView.setText("");
        showCloseIcon(toggle);
    }

    /**
     * The drawable and the view tag change together, since isPanelOpen reads the tag rather than
     * the image.
     */
    private void showCloseIcon(ImageButton btn) {
        btn.setImageResource(R.drawable.search_dialog_button_3);
        btn.setTag("close");
    }

    private void showOpenIcon(ImageButton btn) {
        btn.setImageResource(R.drawable.search_dialog_button_2);
        btn.setTag("open");
    }

    private void showSetIcon(ImageButton btn) {
        btn.setImageResource(R.drawable.search_dialog_button);
        btn.setTag("set");
    }

    private boolean isPanelOpen(ImageButton b) {
        // Only "open" counts as open, so a toggle whose tag was never set is treated as closed.
        return "open".equals(b.getTag());
    }

    /**
     * Every chip is rebuilt on each change. A chip's remove button deletes by value, so with
     * duplicate names the first equal entry is removed, and the list is then redrawn.
     */
    private void refreshTagViews() {
        tagContainer.removeAllViews();
        for (int i = 0; i < tagNames.size(); i++) {
            final String tagName = tagNames.get(i);
            View tagItem = inflater.inflate(R.layout.search_dialog2_tag_item, null);
            ((TextView) tagItem.findViewById(R.id.text)).setText(tagName);
            tagItem.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagNames.remove(tagName);
                    refreshTagViews();
                }
            });
            tagContainer.addView(tagItem);
        }
    }
}
