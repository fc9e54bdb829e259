/*
 * Lists the app widgets and shortcut-creating activities that can be added to the home screen, as
 * a selectable grid for AddActivity. The loader with id 96 delivers the first list into widgets,
 * and searchResults points at that same list so the adapter shows it. In onCreateView the fragment
 * registers as an Observer of the application's launcher observer; package notifications then add
 * entries (type 1, off the main thread) or remove them (type 2, on the handler). Entries added
 * later get their previews drawn by renderWidgetPreview and saved as PNGs named after the provider
 * class, which getView then loads by that name. onAttach must run before onActivityCreated, since
 * setSortOrder reads the comparators onAttach creates.
 */
package jp.obtenor.app.cocoppa.home;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.backup.ThemeRegistry;
import jp.obtenor.app.cocoppa.home.DebugLog;
import jp.obtenor.app.cocoppa.home.menu.addmenu.AddActivity;
import jp.obtenor.app.cocoppa.home.util.BitmapSaver;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;

public class WidgetsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener,
        Observer {
    /**
     * Kept from onCreateView so the adapter can inflate grid cells without looking up an inflater.
     */
    protected LayoutInflater layoutInflater;
    protected GridView gridView;
    public WidgetAdapter adapter;
    /**
     * Full list of grid entries: AppWidgetProviderInfo, HomeItem, ResolveInfo or String. It stays
     * null until the loader delivers.
     */
    private ArrayList<Object> widgets;
    /**
     * What the adapter shows. It is normally the same object as widgets, so adding to or removing
     * from widgets changes the grid directly.
     */
    private ArrayList<Object> searchResults;
    private LinearLayout progressLayout;
    /**
     * Placeholder preview for widget cells until the image loader finishes, and the image for
     * String entries.
     */
    private Bitmap defaultPreview;
    private IconCache drawableProvider;
    /**
     * Sort order used when entries are added. It is set through setSortOrder and reset to the
     * title order in onResume.
     */
    private Comparator<Object> currentComparator;
    private View rootView;
    /**
     * Icon edge in pixels (48dp) for previews that renderWidgetPreview builds itself.
     */
    private int previewSize;

    /**
     * Created without a Looper, so it runs messages on the thread that builds the fragment.
     * Background threads send what == 0 here so notifyDataSetChanged runs on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * The tag is ignored, so every instance starts out the same.
     */
    public static WidgetsFragment newInstance(String tag) {
        return new WidgetsFragment();
    }

    public WidgetsFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLog.debug("WidgetsFragment", "onAttach with " + this);
        // The icon cache comes from the application object, so it is shared with the rest of the
        // app. renderWidgetPreview and loadActivityPreview use it for icons.
        IconCache state = ((MyApplication) activity.getApplicationContext()).getHomeState();
        drawableProvider = state; // store the icon cache reference
        // Both comparators are static, so the last fragment attached sets them for every instance.
        defaultComparator = new AppComparators.TitleComparator(activity.getPackageManager());
        alternateComparator = new AppComparators.PackageComparator(activity.getPackageManager());
        // Replaces the field's default of 120 with a dimension resource. This value caps the
        // longer side of a rendered preview.
        maxPreviewSize = getResources().getDimensionPixelSize(R.dimen.space_96dp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.debug("WidgetsFragment", "onCreate with " + this);
        defaultPreview = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DebugLog.debug("WidgetsFragment", "onCreateView with " + this);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_add_others, container, false);
        layoutInflater = inflater;
        gridView = (GridView) rootView.findViewById(R.id.grid_view);
        View emptyView = rootView.findViewById(R.id.empty_view);
        gridView.setEmptyView(emptyView);
        refreshCache();
        previewSize = DensityUtil.dpToPx(48.0);
        /*
         * 变化通知
         */
        ((MyApplication) getActivity().getApplication()).getLauncherObserver().addObserver(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sort order 0 picks the title comparator, which onAttach has already created.
        setSortOrder(0);

        // The adapter and grid are set up before initLoader, because onLoadFinished calls
        // adapter.notifyDataSetChanged.
        adapter = new WidgetAdapter();

        progressLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_progress);
        // The progress layout stays visible until onLoadFinished hides it.
        progressLayout.setVisibility(View.VISIBLE);

        gridView.setAdapter(adapter);

        // Id 96 must match the id handled in onCreateLoader and the check in onLoadFinished. If a
        // loader with this id already exists, initLoader reuses it.
        getActivity().getSupportLoaderManager().initLoader(96, null,
                WidgetsFragment.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debug("WidgetsFragment", "onResume with " + this);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Resets the title order after each resume. If searchResults has fallen out of
                // step with widgets (a different size), the grid is pointed back at the full list.
                currentComparator = defaultComparator;
                if (widgets != null && !widgets.isEmpty()) {
                    if (searchResults == null || searchResults.size() != widgets.size()) {
                        searchResults = widgets;
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.debug("WidgetsFragment", "onPause with " + this);
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.debug("WidgetsFragment", "onStart with " + this);
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.debug("WidgetsFragment", "onStop with " + this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.debug("WidgetsFragment", "onDestroyView with " + this);
        ((MyApplication) getActivity().getApplication()).getLauncherObserver().deleteObserver(this);
    }

    /*
     * 变化通知
     */
    @Override
    public void update(Observable observable, Object data) {
        // data must be an Integer and observable a MyApplication.ListObserver; anything else
        // throws ClassCastException here.
        final int type = (Integer) data;
        final ArrayList<AppInfo> items = ((MyApplication.ListObserver) observable).getItems();
        // types 1-3 need a non-empty item list; types 5-7 are ignored here
        if (type != 1 && type != 2 && type != 3
                ? type == 5 || type == 6 || type == 7
                : items == null || items.isEmpty()) {
            return;
        }
        DebugLog.debug("WidgetsFragment", "type=" + type);
        // Only types 1 and 2 get past the check above and have work to do. Type 3 passes the check
        // but no branch below handles it.
        if (type == 1) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The one-second wait comes before the package and provider queries, and
                        // it blocks only this worker thread.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    addWidgets(items);

                    handler.sendEmptyMessage(0);

                }
            }).start();
        } else if (type == 2) {
            // widget removed update
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The worker thread only posts, so the removal and the refresh both run on the
                    // handler thread, where the adapter reads the list.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeWidgets(items);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }).start();
        } else if (type == 5) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (searchResults != null) {
                        Collections.sort(searchResults, currentComparator);
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        } else if (type == 6) {
            if (VersionUtil.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }
        } else if (type == 7 && searchResults != null && widgets != null
                && searchResults.size() != widgets.size()) {
            searchResults = widgets;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Synchronized like removeWidgets, so the add and remove threads never change widgets at the
     * same time. Collects entries off the main thread and adds them to widgets on the handler's
     * thread, where the adapter reads the list.
     */
    private synchronized void addWidgets(ArrayList<AppInfo> list) {
        DebugLog.debug("WidgetsFragment", "before addWidgetsWithoutInvalidate with mWidgets.size="
                + (widgets != null ? widgets.size() : 0));
        // Package names are gathered first so each installed provider can be matched by name. For
        // example, an update for packages A and B keeps only providers whose package is A or B.
        int size = list.size();
        ArrayList<String> pkgNames = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            String pkgName = list.get(i).getPackageName();
            pkgNames.add(pkgName);
        }
        List<AppWidgetProviderInfo> newlyAdded = new ArrayList<AppWidgetProviderInfo>();
        try {
            AppWidgetManager mgr = AppWidgetManager.getInstance(MyApplication.getInstance());
            // Asks the system for every installed provider and keeps the ones from the updated
            // packages.
            List<AppWidgetProviderInfo> allwidgets = mgr.getInstalledProviders();
            DebugLog.debug("WidgetsFragment", "before addWidgetsWithoutInvalidate with allwidgets.size="
                    + (allwidgets != null ? allwidgets.size() : 0));
            boolean needResort = false;
            if (allwidgets != null && !allwidgets.isEmpty()) {
                for (AppWidgetProviderInfo widget : allwidgets) {
                    String pkgName = widget.provider.getPackageName();
                    if (pkgNames.contains(pkgName)) {
                        newlyAdded.add(widget);
                        needResort = true;
                    }
                }
            }
            DebugLog.debug("WidgetsFragment", "addWidgetsWithoutInvalidate newlyAdded.size ="
                    + (newlyAdded != null ? newlyAdded.size() : 0));
            final ArrayList<Object> added = new ArrayList<Object>();
            if (!newlyAdded.isEmpty()) {
                // Passing true makes loadProviders save each kept preview as a PNG, so getView can
                // later load it by provider class name.
                List<Object> rawList = loadProviders(newlyAdded, true);
                if (!rawList.isEmpty()) {
                    // If the loader has not delivered yet, widgets is null and this update adds
                    // nothing.
                    added.addAll(rawList);
                }
            }

            PackageManager pm = MyApplication.getInstance().getPackageManager();
            // then add the shortcut activities of the new packages
            for (int i = 0; i < size; i++) {
                String pkgName = list.get(i).getPackageName();
                // Adds the activities in each package that answer ACTION_CREATE_SHORTCUT, as
                // ResolveInfo entries beside the widgets.
                final Intent createShortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                createShortcutIntent.setPackage(pkgName);
                List<ResolveInfo> shortcutList = pm.queryIntentActivities(createShortcutIntent, 0);
                if (shortcutList != null && !shortcutList.isEmpty()) {
                    added.addAll(shortcutList);
                    needResort = true;
                }
            }
            final boolean resort = needResort;
            // The new entries are added on the handler thread, not on this worker thread. Example:
            // two providers from A pass loadProviders and B has one shortcut activity, so three
            // entries are added and then the list is sorted by currentComparator.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (widgets == null) {
                        return;
                    }
                    widgets.addAll(added);
                    if (resort) {
                        Collections.sort(widgets, currentComparator);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (RuntimeException ex) {
            return;
        }
        // These logs run before the posted runnable, so the sizes they show may not yet include
        // the new entries.
        DebugLog.debug("WidgetsFragment", "after addWidgetsWithoutInvalidate with mWidgets.size="
                + (widgets != null ? widgets.size() : 0));
        DebugLog.debug("WidgetsFragment", "after addWidgetsWithoutInvalidate with mWidgetsSearchResult.size="
                + (searchResults != null ? searchResults.size() : 0));
    }

    private synchronized void removeWidgets(ArrayList<AppInfo> list) {
        if (widgets == null || widgets.isEmpty()) {
            return;
        }
        int size = list.size();
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            DebugLog
                    .debug("WidgetsFragment", "removeWidgetsWithoutInvalidate with list=" + list);
            DebugLog.debug("WidgetsFragment",
                    "before removeWidgetsWithoutInvalidate with mWidgets.size=" + widgets.size());
            // indexesOfPackage returns indices in ascending order. Removing from the last one down
            // keeps the earlier indices valid. Example: [2, 5] removes 5 and then 2; removing 2
            // first would shift the old 5 to 4 and remove the wrong entry.
            List<Integer> indexes = indexesOfPackage(list.get(i));
            if (indexes != null && !indexes.isEmpty()) {
                for (int j = indexes.size() - 1; j >= 0; j--) {
                    widgets.remove(indexes.get(j).intValue());
                }
            }
            DebugLog.debug("WidgetsFragment",
                    "after removeWidgetsWithoutInvalidate with mWidgets.size=" + widgets.size());
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 96: {
                // Any other id gets no loader, and null is returned below.
                return new ShortcutListLoader(getActivity(), this);
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // isAdded() keeps a late delivery from touching the adapter and progress view after the
        // fragment has left its activity.
        if (loader.getId() == 96 && isAdded()) {
            widgets = (ArrayList<Object>) data;
            // The two fields share one list object, so later changes to widgets reach the grid
            // without copying.
            searchResults = widgets;

            adapter.notifyDataSetChanged();

            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        // do nothing
    }

    public class WidgetAdapter extends BaseAdapter {
        /**
         * Position whose checker mark is shown; INVALID_POSITION means nothing is selected yet.
         */
        public int selectedPosition = GridView.INVALID_POSITION;
        /**
         * Previews are cached in memory and on disk and decoded as ARGB_4444, which takes 2 bytes
         * per pixel instead of the 4 of ARGB_8888.
         */
        private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();

        public WidgetAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // A null list shows as an empty grid, so the grid's empty view appears before the
            // loader delivers.
            if (searchResults != null) {
                DebugLog.debug("WidgetsFragment", "getCount mWidgetsSearchResult.size="
                        + searchResults.size());
                return searchResults.size();
            } else {
                DebugLog.debug("WidgetsFragment", "getCount 0");
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return searchResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0; hasStableIds is not overridden.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.dock_widget_entry_dynamic, parent, false);
            }
            // With no entries, or when the fragment is detached, the inflated or recycled view is
            // returned without binding any data.
            if (isAdded() && searchResults != null && searchResults.size() != 0) {
                final Object item = searchResults.get(position);
                if (item instanceof AppWidgetProviderInfo || item instanceof HomeItem) {
                    AppItem appInfo = null;
                    String previewName = null;
                    if (item instanceof AppWidgetProviderInfo) {
                        AppWidgetProviderInfo providerInfo = (AppWidgetProviderInfo) item;
                        appInfo = new WidgetItem(providerInfo, null, null);

                        // Spans come from Launcher; they are copied into the WidgetItem stored as
                        // the view tag, so the selected item carries its size.
                        int[] cellXY = Launcher.getWidgetSpan(getActivity(), providerInfo);
                        appInfo.spanX = cellXY[0];
                        appInfo.spanY = cellXY[1];
                        int[] spanXY = Launcher.getWidgetMinSpan(getActivity(), providerInfo);
                        appInfo.minSpanX = spanXY[0];
                        appInfo.minSpanY = spanXY[1];

                        PagedViewWidget w = (PagedViewWidget) view;
                        w.setPreviewInfo(providerInfo.label, -1, cellXY);

                        // Same name that loadProviders saves under. Example: provider class
                        // a.b.Clock gives "a.b.Clock.png" in the widget preview cache folder.
                        previewName = providerInfo.provider.getClassName() + ".png";
                    } else {
                        HomeItem widgetInfo = (HomeItem) item;
                        appInfo = new WidgetItem(widgetInfo, null, null);

                        // For HomeItem entries, the span comes from the matching theme entry's
                        // versionCode and sortOrder fields, and the minimum span is fixed at 1 by
                        // 1.
                        ThemeRegistry.ThemeEntry theme = ThemeRegistry.findTheme(widgetInfo.getComponentName()
                                .getPackageName(), widgetInfo.getComponentName().getClassName());
                        int[] cellXY = new int[] {
                                theme.versionCode, theme.sortOrder
                        };
                        appInfo.spanX = cellXY[0];
                        appInfo.spanY = cellXY[1];
                        appInfo.minSpanX = 1;
                        appInfo.minSpanY = 1;

                        PagedViewWidget w = (PagedViewWidget) view;
                        w.setPreviewInfo(widgetInfo.getLabel(), -1, cellXY);

                        previewName = widgetInfo.getComponentName().getClassName() + ".png";
                    }
                    final PagedViewWidget w = (PagedViewWidget) view;
                    PagedViewWidget.setDeletePreviewsWhenDetachedFromWindow(false);

                    String widgetPreviewCacheFolder = StoragePaths.getWidgetPreviewCacheDir();
                    String previewUri = Uri.fromFile(
                            new File(widgetPreviewCacheFolder, previewName)).toString();
                    // The placeholder is set first. onLoadingComplete replaces it with the loaded
                    // image; on failure, or if ImageLoader is not initialised, the placeholder
                    // stays.
                    w.previewBitmap = defaultPreview;
                    ImageLoader loader = ImageLoader.getInstance();
                    if (loader.isInited()) {
                        loader.displayImage(previewUri,
                                (ImageView) view.findViewById(R.id.pagedViewWidgetImage),
                                displayOptions, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                            Bitmap loadedImage) {
                                        DebugLog.debug("WidgetsFragment", "onLoadingComplete");
                                        w.previewBitmap = loadedImage;
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                                        DebugLog.debug("WidgetsFragment", "onLoadingFailed");
                                    }
                                });
                    }

                    view.setTag(appInfo);
                } else if (item instanceof ResolveInfo) {
                    final ResolveInfo info = (ResolveInfo) item;
                    // The tag is a ShortcutItem of shortcut type carrying the activity's
                    // component, and the preview is the activity icon scaled by
                    // loadActivityPreview.
                    AppItem shadowItem = new ShortcutItem(info.activityInfo);
                    shadowItem.itemType = LauncherContract.Favorites.ITEM_TYPE_SHORTCUT;
                    shadowItem.componentName = new ComponentName(info.activityInfo.packageName,
                            info.activityInfo.name);
                    ((PagedViewWidget) view).setAppInfo(getActivity().getPackageManager(), info);
                    PagedViewWidget w = (PagedViewWidget) view;
                    PagedViewWidget.setDeletePreviewsWhenDetachedFromWindow(false);
                    Bitmap preview = loadActivityPreview(info);
                    ((PagedViewWidget) view).previewBitmap = preview;
                    view.setTag(shadowItem);
                } else if (item instanceof String) {
                    ((PagedViewWidget) view).setOtherLabel();
                    ((PagedViewWidget) view).previewBitmap = defaultPreview;
                    // String entries get the "other" label, the placeholder preview and the tag
                    // "string".
                    view.setTag("string");
                }

                // Recycled views can still show an old checker, so its visibility is set again for
                // each bind.
                view.findViewById(R.id.pagedViewWidgetImageChecker).setVisibility(
                        selectedPosition == position ? View.VISIBLE : View.GONE);

                // A click records the position, hands the raw entry to AddActivity and enables its
                // confirm button. notifyDataSetChanged then redraws every cell, so only the
                // clicked one shows the checker.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        ((AddActivity) getActivity()).selectedItem = item;
                        ((AddActivity) getActivity()).confirmButton.setEnabled(true);
                        notifyDataSetChanged();
                    }
                });
            }
            return view;
        }
    }

    /**
     * 1 picks alternateComparator (package order); any other value, including 0, picks
     * defaultComparator (title order).
     */
    private void setSortOrder(int sortOrder) {
        switch (sortOrder) {
            case 1:
                currentComparator = alternateComparator;
                break;
            default:
                currentComparator = defaultComparator;
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.debug("WidgetsFragment", "onDestroy with " + this);
    }

    @Override
    public void onClick(View v) {

    }

    public static Comparator<Object> defaultComparator;
    public static Comparator<Object> alternateComparator;

    /**
     * Share of previewSize kept as margin on each side when an icon is fitted into a generated
     * preview.
     */
    private final float paddingRatio = 0.25f;

    CanvasPool canvasPool = new CanvasPool();
    RectPool srcRectPool = new RectPool();
    RectPool dstRectPool = new RectPool();
    PaintPool paintPool = new PaintPool();
    /**
     * Fallback cap on preview size; onAttach overwrites it from a dimension resource.
     */
    int maxPreviewSize = 120;

    /**
     * Holds one object per thread through a weak reference. obtain creates a new one when the
     * thread has none or when the old one has been garbage collected. renderWidgetPreview can run
     * on worker threads, so each thread gets its own Canvas, Rect and Paint.
     */
    abstract class WeakThreadLocal<T> {
        private ThreadLocal<WeakReference<T>> holder;

        public WeakThreadLocal() {
            holder = new ThreadLocal<WeakReference<T>>();
        }

        public void put(T value) {
            holder.set(new WeakReference<T>(value));
        }

        public T obtain() {
            T value = null;
            WeakReference<T> ref = holder.get();
            if (ref == null) {
                value = create();
                holder.set(new WeakReference<T>(value));
            } else {
                value = ref.get();
                if (value == null) {
                    value = create();
                    holder.set(new WeakReference<T>(value));
                }
            }
            return value;
        }

        /**
         * May return null; obtain then returns null too, and the caller must build the object and
         * store it with put.
         */
        abstract T create();
    }

    class CanvasPool extends WeakThreadLocal<Canvas> {
        @Override
        protected Canvas create() {
            return createCanvas();
        }

        protected Canvas createCanvas() {
            return new Canvas();
        }
    }

    class RectPool extends WeakThreadLocal<Rect> {
        @Override
        protected Rect create() {
            return createRect();
        }
        protected Rect createRect() {
            return new Rect();
        }
    }

    class PaintPool extends WeakThreadLocal<Paint> {
        @Override
        protected Paint create() {
            return createPaint();
        }

        /**
         * Because this returns null, the first obtain on each thread gives null.
         * renderWidgetPreview then builds a filtering Paint and stores it with put.
         */
        protected Paint createPaint() {
            // the paint is created lazily by the caller
            return null;
        }
    }

    private void drawIcon(Drawable icon, Bitmap dst, int x, int y, int w, int h) {
        drawIconScaled(icon, dst, x, y, w, h, 1.0f);
    }

    /**
     * The canvas scale applies to both position and size. The drawable's old bounds are restored
     * so other users of the same drawable are not moved. A null destination draws nothing.
     */
    private void drawIconScaled(Drawable icon, Bitmap dst, int x, int y, int w, int h, float scale) {
        if (dst == null) {
            return;
        }
        Canvas c = new Canvas(dst);
        c.scale(scale, scale);
        Rect oldBounds = icon.copyBounds();
        icon.setBounds(x, y, x + w, y + h);
        icon.draw(c);
        icon.setBounds(oldBounds);
        // Detaches the bitmap from the temporary canvas once drawing is done.
        c.setBitmap(null);
    }

    /**
     * Returns a bitmap whose longer side is at most maxPreviewSize, or null when the fragment is
     * not attached. It uses the provider's own preview drawable if it can load one; otherwise it
     * tiles the default background maxWidth by maxHeight times and draws the icon in the first
     * tile.
     */
    Bitmap renderWidgetPreview(ComponentName componentName, int previewImage,
                               int iconId, int maxWidth, int maxHeight) {
        if (getActivity() == null || !isAdded()) {
            return null;
        }
        Bitmap preview = null;

        // initialize some objects
        String lookUpPkg = componentName.getPackageName();

        boolean widgetPreviewExists = false;
        Drawable drawable = null;
        // if the XML specified an preview, try to load it
        if (previewImage != 0) {
            try {
                final PackageManager pm = getActivity().getPackageManager();
                // Out of memory while loading the preview only triggers a GC. The drawable stays
                // null and the generated preview is used instead.
                drawable = pm.getDrawable(lookUpPkg, previewImage, null);
            } catch (OutOfMemoryError t) {
                System.gc();
            }
            if (drawable == null) {
                Log.w("WidgetsFragment",
                        "Can't load widget preview drawable 0x" + Integer.toHexString(previewImage)
                                + " for provider: " + componentName);
            }
        }
        if (drawable != null) {
            widgetPreviewExists = true;
        }

        int bitmapWidth;
        int bitmapHeight;

        if (widgetPreviewExists) {
            bitmapWidth = drawable.getIntrinsicWidth();
            bitmapHeight = drawable.getIntrinsicHeight();
        } else {
            // Spans below 1 are raised to 1 so the tiled bitmap is never zero-sized.
            if (maxWidth < 1) {
                maxWidth = 1;
            }
            if (maxHeight < 1) {
                maxHeight = 1;
            }

            BitmapDrawable defaultBackground = (BitmapDrawable) getActivity().getResources().getDrawable(
                    R.drawable.default_widget_preview);
            // Generate a preview image if we couldn't load one
            final int tileWidth = defaultBackground.getIntrinsicWidth();
            final int tileHeight = defaultBackground.getIntrinsicHeight();
            // Example: a 100x100 tile with spans 4 by 2 gives a 400x200 bitmap.
            bitmapWidth = tileWidth * maxWidth;
            bitmapHeight = tileHeight * maxHeight;

            try {
                preview = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
            } catch (OutOfMemoryError e) {
                System.gc();
                preview = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
            }

            Canvas c = canvasPool.obtain();
            c.setBitmap(preview);
            defaultBackground.setBounds(0, 0, bitmapWidth, bitmapHeight);
            defaultBackground.setTileModeXY(Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
            defaultBackground.draw(c);
            c.setBitmap(null);

            // Draw the icon centered in the first background tile
            int minOffset = (int) (previewSize * paddingRatio);
            int smallestSide = Math.min(bitmapWidth, bitmapHeight);
            float iconScale = Math.min((float) smallestSide
                    / (previewSize + 2 * minOffset), 1f);

            try {
                int moveX = (int) ((tileWidth - previewSize * iconScale) / 2);
                int moveY = (int) ((tileHeight - previewSize * iconScale) / 2);
                Drawable icon = null;
                // Without a positive icon id or an icon cache, the preview is only the tiled
                // background.
                if (iconId > 0 && drawableProvider != null) {
                    icon = drawableProvider.loadDrawableFromPackage(lookUpPkg, iconId);
                }
                if (icon != null) {
                    drawIcon(icon, preview, moveX, moveY, (int) (previewSize * iconScale),
                            (int) (previewSize * iconScale));
                }

            } catch (Resources.NotFoundException e) {
            }
        }

        // Scale down so the longer side fits within maxPreviewSize
        float scale = 1f;
        // Example: 400x200 with maxPreviewSize 192 gives scale 0.48, so 192x96. A preview already
        // within the cap keeps its size.
        if (bitmapWidth >= bitmapHeight) {
            if (bitmapWidth > maxPreviewSize) {
                scale = (float) maxPreviewSize / bitmapWidth;
            }
        } else {
            if (bitmapHeight > maxPreviewSize) {
                scale = (float) maxPreviewSize / bitmapHeight;
            }
        }
        if (scale != 1f) {
            bitmapWidth = (int) (scale * bitmapWidth);
            bitmapHeight = (int) (scale * bitmapHeight);
        }

        // A side that rounds down to 0 is set to half the cap, since createBitmap rejects zero
        // sizes.
        if (bitmapHeight <= 0) {
            bitmapHeight = maxPreviewSize / 2;
        }
        if (bitmapWidth <= 0) {
            bitmapWidth = maxPreviewSize / 2;
        }

        Bitmap tPreview = null;
        try {
            // If creating the bitmap throws, a 100x100 bitmap is used instead.
            tPreview = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        } catch (Exception e) {
            bitmapWidth = bitmapHeight = 100;
            tPreview = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        }

        if (widgetPreviewExists) {
            // A provider preview is stretched to fill the whole target bitmap.
            drawIcon(drawable, tPreview, 0, 0, bitmapWidth, bitmapHeight);
        } else {
            Canvas c = canvasPool.obtain();
            Rect src = srcRectPool.obtain();
            Rect dst = dstRectPool.obtain();
            c.setBitmap(tPreview);
            // The generated preview is scaled from its full size into the target. The Paint
            // filters the bitmap so downscaling stays smooth.
            src.set(0, 0, preview.getWidth(), preview.getHeight());
            dst.set(0, 0, tPreview.getWidth(), tPreview.getHeight());

            // Draw the scaled preview into the final bitmap
            Paint p = paintPool.obtain();
            if (p == null) {
                p = new Paint();
                p.setFilterBitmap(true);
                paintPool.put(p);
            }
            c.drawBitmap(preview, src, dst, p);
            c.setBitmap(null);
        }

        return tPreview;
    }

    /**
     * Filters the provided list of {@link AppWidgetProviderInfo} down to the widgets that fit
     * on this device and have a preview, optionally caching each preview as a PNG file.
     */
    List<Object> loadProviders(List<AppWidgetProviderInfo> all, boolean iterative) {
        List<Object> list = new ArrayList<Object>();
        for (AppWidgetProviderInfo item : all) {
            // ensure that the minWidth and minHeight are set
            if (item.minWidth <= 0 || item.minHeight <= 0) {
                Log.e("WidgetsFragment", "Widget " + item.provider + " has invalid dimensions "
                        + "(" + item.minWidth + ", " + item.minHeight + ")");
                continue;
            }

            int[] spans = Launcher
                    .getWidgetSpan(MyApplication.getInstance(), item);
            int[] spansMax = Launcher
                    .getWidgetMinSpan(MyApplication.getInstance(), item);

            // Each direction uses the smaller of the normal span and the minimum span, so a widget
            // that can shrink enough is kept. Example: on a 4x4 grid, spans 5x1 with minimum spans
            // 3x1 give 3x1, which fits.
            int minSpanX = Math.min(spans[0], spansMax[0]);
            int minSpanY = Math.min(spans[1], spansMax[1]);

            /* prepare to ensure that we don't register widgets that can not fit */
            boolean tooBigWidget = minSpanX > AppComparators.getCellCountX()
                    || minSpanX <= 0
                    || minSpanY > AppComparators.getCellCountY()
                    || minSpanY <= 0;
            if (tooBigWidget) {
                Log.e("WidgetsFragment", "Widget " + item.provider + " can not fit on this device"
                        + " (" + item.minWidth + ", " + item.minHeight + ")");
                continue;
            }
            // Returns null when the fragment is detached; such providers are dropped, so a
            // detached fragment gets an empty list.
            final Bitmap bitmap = renderWidgetPreview(item.provider, item.previewImage, item.icon,
                    spans[0], spans[1]);
            // Providers whose class name ThemeRegistry reports as installed are left out.
            if (bitmap != null && !ThemeRegistry.isInstalled(item.provider.getClassName())) {
                list.add(item);
                // When iterative, the preview is saved under the provider class name and then
                // recycled, so the file becomes the only copy getView uses.
                if (iterative) {
                    BitmapSaver.save(bitmap, StoragePaths.getWidgetPreviewCacheDir()
                            + "/" + item.provider.getClassName() + ".png");
                    bitmap.recycle();
                }
            }
        }
        return list;
    }

    private Bitmap loadActivityPreview(ResolveInfo info) {
        // Shortcut previews are the activity icon from the icon cache, fitted into the app icon
        // size.
        int size = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        Bitmap source = Utilities.drawIconToBitmap(drawableProvider.getIcon(info),
                getActivity());
        return scaleBitmap(source, size, size);
    }

    /**
     * Fits the bitmap inside maxX by maxY, keeping its aspect ratio. Example: 192x96 into 96x96
     * uses ratio min(0.5, 1) = 0.5, giving 96x48.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int maxX, int maxY) {
        // maxX/Y is the max dimensions of the destination bitmap.
        // Scale proportionately so the icon fits within them.
        float minRatio = Math.min((float) maxX / bitmap.getWidth(),
                (float) maxY / bitmap.getHeight());

        // Never scale up the shortcut icon.
        if (minRatio > 1.0f) {
            minRatio = 1.0f;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * minRatio),
                (int) (bitmap.getHeight() * minRatio), true);
    }

    /**
     * The package comes from the item's intent component, so that intent must name a component.
     * Returns null for an empty list; otherwise ascending indices of widget, HomeItem and
     * ResolveInfo entries from that package. String entries never match.
     */
    private List<Integer> indexesOfPackage(AppInfo item) {
        String packageName = item.intent.getComponent().getPackageName();
        final int N = widgets.size();
        if (N == 0) {
            return null;
        }
        final List<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < N; i++) {
            Object type = widgets.get(i);
            if (type instanceof AppWidgetProviderInfo) {
                AppWidgetProviderInfo info = (AppWidgetProviderInfo) type;
                if (info.provider.getPackageName().equals(packageName)) {
                    indexes.add(i);
                }
            } else if (type instanceof HomeItem) {
                HomeItem info = (HomeItem) type;
                if (info.getComponentName().getPackageName().equals(packageName)) {
                    indexes.add(i);
                }
            } else if (type instanceof ResolveInfo) {
                ResolveInfo info = (ResolveInfo) type;
                if (info.activityInfo.packageName.equals(packageName)) {
                    indexes.add(i);
                }
            }
        }

        return indexes;
    }

    /**
     * Calls ThemerPrefs.getPrefs() once when the view is created and ignores the result.
     */
    private void refreshCache() {
        ThemerPrefs.getPrefs();
    }
}
