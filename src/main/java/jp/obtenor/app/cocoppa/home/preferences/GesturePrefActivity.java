/*
 * Lets the user choose what each of seven gestures launches, and writes those choices to
 * ThemerPrefs when the screen is destroyed. Each list row is a LauncherItem. loadLabels reads its
 * target from ThemerPrefs, and saveSettings writes it back. Tapping a row stores that row in
 * selectedIndex, and every later result goes into items.get(selectedIndex). Those results come
 * from GestureLinkActivity, shortcut-creating activities, the contact/phone/mail callbacks and the
 * bookmark list. After each one the adapter is refreshed, and shortcut-style results may show an
 * icon confirmation popup. loadShortcutTargets sorts the installed shortcut providers into the
 * lists that the menu dialog's chooser buttons offer.
 */
package jp.obtenor.app.cocoppa.home.preferences;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.R;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.obtenor.app.cocoppa.home.DebugLog;
import jp.obtenor.app.cocoppa.home.IntentUtil;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.dialog.AppChooserDialog;
import jp.obtenor.app.cocoppa.home.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.home.dialog.ContactShortcutDialog;
import jp.obtenor.app.cocoppa.home.dialog.DialogItem;
import jp.obtenor.app.cocoppa.home.dialog.DialogItemAdapter;
import jp.obtenor.app.cocoppa.home.menu.iconmenu.GestureLinkActivity;
import jp.obtenor.app.cocoppa.shortcut.SetIconStandardUrlView;

public class GesturePrefActivity extends ListActivity {

    
    /**
     * One gesture row: id is the gesture number, iconRes is the gesture's picture, and target is
     * the chosen launch entry, or null when nothing is assigned. label stays null until loadLabels
     * fills it.
     */
    class LauncherItem {
        int id;
        String label;
        int iconRes;
        IntentUtil.LaunchEntry target;
        
        LauncherItem(int id, String label, int icon, IntentUtil.LaunchEntry target) {
            this.id = id;
            this.label = label;
            this.iconRes = icon;
            this.target = target;
        }
    }
    
    /**
     * Set in initList. Every result handler calls notifyDataSetChanged on it after changing a
     * row's target.
     */
    private ArrayAdapter adapter;
    
    /**
     * Fixed-size list from Arrays.asList: a row's fields can be changed, but rows can't be added
     * or removed. Ids run 0 to 6 in order.
     */
    private List<LauncherItem> items = Arrays.asList(
            new LauncherItem(0, null, R.drawable.gesture_pref_activity_4, null),
            new LauncherItem(1, null, R.drawable.gesture_pref_activity_6, null),
            new LauncherItem(2, null, R.drawable.gesture_pref_activity, null),
            new LauncherItem(3, null, R.drawable.gesture_pref_activity_7, null),
            new LauncherItem(4, null, R.drawable.gesture_pref_activity_5, null),
            new LauncherItem(5, null, R.drawable.gesture_pref_activity_2, null),
            new LauncherItem(6, null, R.drawable.gesture_pref_activity_3, null)
    );
    /**
     * Menu of target kinds, built once in initList. The bookmark list opened by pickBookmark
     * dismisses it.
     */
    private BaseDialogFragment menuDialog;
    private int selectedIndex;  // gesture id of the row being edited, also its index in items
    /**
     * Shortcut providers whose package is in the second column of a IntentUtil.getMessagingApps
     * row; filled by loadShortcutTargets.
     */
    private List<ResolveInfo> matchedApps;
    /**
     * Shortcut providers from packages that also have an activity viewing a geo: URI.
     */
    private List<ResolveInfo> geoActivities;
    /**
     * Every activity answering ACTION_CREATE_SHORTCUT. It must be set before filterResolved runs,
     * since that method reads it.
     */
    private List<ResolveInfo> allActivities;
    /**
     * Shortcut providers left after removing geo and messaging entries and Chrome's bookmark
     * shortcut activity.
     */
    private List<ResolveInfo> shortcutCandidates;

    /**
     * Routes three request codes into the row at selectedIndex. 1988 is a shortcut-creation result
     * and is wrapped by buildLauncherIntent; 1989 and 1990 are stored without wrapping. Only 1988
     * and 1989 go on to the icon confirmation, which gets the row's own icon and the result's
     * EXTRA_SHORTCUT_ICON bitmap (that bitmap may be absent).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.AppLog.debug("GesturePrefActivity", "resultCode=" + resultCode + "; data=" + data);
        if(resultCode == RESULT_OK) {
            if(requestCode == 1988 && data != null) {
                // HOTSPOT_APP_NAME and HOTSPOT_APP_DISPLAY_NAME of the wrapped intent both hold
                // the result's EXTRA_SHORTCUT_NAME.
                Intent itemData = buildLauncherIntent(data);
                if(itemData != null) {
                    String intentName = itemData.getStringExtra("HOTSPOT_APP_NAME");
                    String displayName = itemData.getStringExtra("HOTSPOT_APP_DISPLAY_NAME");
                    items.get(selectedIndex).target = new IntentUtil.LaunchEntry(intentName, displayName, itemData);
                }
                else
                    items.get(selectedIndex).target = null;
                // The adapter holds the same LauncherItem objects as items, so the new target
                // shows as soon as the list redraws.
                adapter.notifyDataSetChanged();
                showIconConfirm(
                        BitmapFactory.decodeResource(
                                getResources(), items.get(selectedIndex).iconRes),
                        (Bitmap) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
            }
            else if (requestCode == 1989) {
                // This result's intent is kept as it arrived, so its own HOTSPOT extras become the
                // entry's name and display name.
                if(data != null) {
                    String intentName = data.getStringExtra("HOTSPOT_APP_NAME");
                    String displayName = data.getStringExtra("HOTSPOT_APP_DISPLAY_NAME");
                    items.get(selectedIndex).target = new IntentUtil.LaunchEntry(intentName, displayName, data);
                }
                else
                    items.get(selectedIndex).target = null;
                adapter.notifyDataSetChanged();
                showIconConfirm(
                        BitmapFactory.decodeResource(
                                getResources(), items.get(selectedIndex).iconRes),
                        (Bitmap) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
            }
            else if (requestCode == 1990) {
                if(data != null) {
                    String intentName = data.getStringExtra("HOTSPOT_APP_NAME");
                    String displayName = data.getStringExtra("HOTSPOT_APP_DISPLAY_NAME");
                    items.get(selectedIndex).target = new IntentUtil.LaunchEntry(intentName, displayName, data);
                }
                else
                    items.get(selectedIndex).target = null;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before any result is delivered, so a result that arrives after the activity was
        // recreated still reaches the row the user tapped.
        if(savedInstanceState != null)
            selectedIndex = savedInstanceState.getInt("selectedIndex", 0);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        ActionBar actionBar = getActionBar();
        actionBar.setLogo(R.drawable.gcmintent_service_3);
        setContentView(R.layout.gesture_pref_activity_4);
        
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // A custom title view takes the place of the default title, which is switched off just
            // above.
            View view = LayoutInflater.from(this).inflate(R.layout.app_badge_setting_activity_3, null);
            ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.gesture_pref_activity));
            actionBar.setCustomView(view);
        }
        // initList reads the saved targets and builds the list. loadShortcutTargets then fills the
        // provider lists used by the menu's chooser buttons.
        initList();
        loadShortcutTargets();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the row being edited across recreation; onCreate reads it back.
        outState.putInt("selectedIndex", selectedIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Targets are written only here, so choices made on this screen reach ThemerPrefs when the
        // activity is destroyed, not each time one is picked.
        saveSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The up arrow only closes the screen; saving still happens in onDestroy.
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void saveSettings() {
        // Every row is written, including rows whose target is null, so a cleared row overwrites
        // its earlier saved action.
        for(LauncherItem item : items) {
            ThemerPrefs.setGestureAction(item.id, item.target);
        }
    }
    
    public void initList() {
        // loadLabels must run before the adapter is built so that rows start with their labels and
        // saved targets.
        menuDialog = createMenuDialog();
        loadLabels();
        // new ArrayList(items) copies only the references. The adapter's list is a separate list,
        // but its rows are the same LauncherItem objects that the result handlers change through
        // items.
        adapter = new ItemAdapter(this, R.layout.gesture_pref_activity_3,
                new ArrayList(items));
        setListAdapter(adapter);
    }

    /**
     * Builds one row view per gesture and opens the gesture link screen when a row is tapped.
     */
    class ItemAdapter extends ArrayAdapter {
        private final Context context;
        int layoutRes;
        /**
         * Shadows the activity's items field; it is the copied list passed in, holding the same
         * row objects.
         */
        private final ArrayList<LauncherItem> items;

        /**
         * Returns the LauncherItem at the position rather than relying on the superclass lookup.
         */
        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        ItemAdapter(Context context, int viewResourceId,
                ArrayList<LauncherItem> objects) {
            super(context, viewResourceId, objects);
            this.context = context;
            this.layoutRes = viewResourceId;
            this.items = objects;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public LauncherItem itemAt(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast needs an Activity as context; initList passes the activity itself.
            Activity activity = (Activity) context;
            // A fresh view is inflated on every call, and convertView is not reused.
            View itemView = activity.getLayoutInflater().inflate(layoutRes, parent, false);
            ImageView icon = (ImageView)itemView.findViewById(R.id.icon_8);
            TextView title = (TextView)itemView.findViewById(R.id.name);
            TextView desc = (TextView)itemView.findViewById(R.id.desc_3);
            DebugLog.AppLog.debug("GesturePrefActivity", "getView at" + position);
            final LauncherItem item = items.get(position);
            title.setText(item.label);
            icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), item.iconRes, null));
            
            IntentUtil.LaunchEntry target = item.target;
            // Picks the description line. A target whose label is non-empty and not the text
            // "null" shows its packageName, or its label when packageName is null or the text
            // "null". With no usable target, the default description string appears. Example:
            // label "Maps" with packageName null shows "Maps".
            if(target != null && !TextUtils.isEmpty(target.label) && !"null".equals(target.label))
                if(target.packageName != null && !"null".equals(target.packageName))
                    desc.setText(target.packageName);
                else
                    desc.setText(target.label);
            else
                desc.setText(getString(R.string.gesture_pref_activity_desc));
            
            itemView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    DebugLog.AppLog.debug("GesturePrefActivity", "gesture_id=" + item.id);
                    // selectedIndex is set before the request starts so the 1990 result in
                    // onActivityResult lands in this row.
                    selectedIndex = item.id;
                    Intent intent = GestureLinkActivity.createIntent(GesturePrefActivity.this, item.id, item.label, item.iconRes);
                    startActivityForResult(intent, 1990);
                }
            });
            return itemView;
        }

    }

    /**
     * Besides setting labels, this loads each row's saved target from ThemerPrefs by its id. Each
     * of the seven ids gets its own label string.
     */
    private void loadLabels(){
        for(LauncherItem item : items) {
            item.target = ThemerPrefs.getGestureAction(item.id);
            switch(item.id) {
                case 0:
                    item.label = getString(R.string.gesture_pref_activity_label_4);
                    break;
                case 1:
                    item.label = getString(R.string.gesture_pref_activity_label_6);
                    break;
                case 2:
                    item.label = getString(R.string.gesture_pref_activity_label);
                    break;
                case 3:
                    item.label = getString(R.string.gesture_pref_activity_label_7);
                    break;
                case 4:
                    item.label = getString(R.string.gesture_pref_activity_label_5);
                    break;
                case 5:
                    item.label = getString(R.string.gesture_pref_activity_label_2);
                    break;
                case 6:
                    item.label = getString(R.string.gesture_pref_activity_label_3);
                    break;
            }
        }
    }
    
    /**
     * Turns a shortcut-creation result into the stored launcher form. It expects the input to
     * carry EXTRA_SHORTCUT_INTENT. That intent is kept as a URI string extra on a new intent aimed
     * at the launcher activity, and the shortcut name goes into both HOTSPOT extras.
     */
    private Intent buildLauncherIntent(Intent data) {
        Intent targetIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Intent itemData = new Intent();
        // Appending the current time in milliseconds gives each wrapped intent an action that
        // differs from those built in earlier milliseconds, so Intent.filterEquals tells them
        // apart.
        itemData.setAction("jp.obtenor.app.cocoppa.home.ACTION_SHORTCUT" + System.currentTimeMillis());
        itemData.setComponent(new ComponentName("jp.obtenor.app.cocoppa",
                "jp.obtenor.app.cocoppa.home.Launcher"));
        itemData.putExtra("jp.obtenor.app.cocoppa.home.EXTRA_SHORTCUT_ACTION", targetIntent.toUri(0));
        itemData.putExtra("HOTSPOT_APP_NAME", name);
        itemData.putExtra("HOTSPOT_APP_DISPLAY_NAME", name);
        
        return itemData;
    }

    @SuppressLint("ValidFragment")
    private BaseDialogFragment createMenuDialog() {
        BaseDialogFragment dialog = new BaseDialogFragment() {
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                Dialog dialog = super.onCreateDialog(savedInstanceState);
                dialog.setContentView(R.layout.gesture_pref_activity);
                // This button's id comes from a library's R class, unlike the other buttons.
                dialog.findViewById(com.google.android.gms.R.id.contact).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        ContactShortcutDialog.showShortcutDialog(getActivity(),
                                getString(R.string.gesture_pref_activity_2), "contact", 0.15f, 0.55f, shortcutCallback);
                        dismiss();
                    }
                });
                dialog.findViewById(R.id.gesture_pref_activity).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        ContactShortcutDialog.showShortcutDialog(getActivity(),
                                getString(R.string.gesture_pref_activity_4), "tel", 0.4f, 0.55f, shortcutCallback);
                        dismiss();
                    }
                });
                dialog.findViewById(R.id.gesture_pref_activity_2).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        ContactShortcutDialog.showShortcutDialog(getActivity(),
                                getString(R.string.gesture_pref_activity_3), "mail", 0.7f, 0.55f, shortcutCallback);
                        dismiss();
                    }
                });
                dialog.findViewById(R.id.gesture_pref_activity_3).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        showAppChooser(matchedApps, 0.95f, 0.55f);
                        dismiss();
                    }
                });
                dialog.findViewById(R.id.gesture_pref_activity_4).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        pickBookmark();
                        dismiss();
                    }
                });
                dialog.findViewById(R.id.gesture_pref_activity_5).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        showAppChooser(geoActivities, 0.4f, 0.8f);
                        dismiss();
                    }
                });
                dialog.findViewById(R.id.gesture_pref_activity_6).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        showAppChooser(shortcutCandidates, 0.7f, 0.75f);
                        dismiss();
                    }
                });
                return dialog;
            }
        };
        
        return dialog;
    }
    
    /**
     * Lists the given providers. Choosing one sends ACTION_CREATE_SHORTCUT to that exact activity,
     * and its answer comes back as request 1988 in onActivityResult.
     */
    private void showAppChooser(List<ResolveInfo> activities, float px, float py) {
        // an empty list gets a placeholder entry
        if (activities.size() == 0) {
            // The placeholder is added to the field's own list, so later calls with that list see
            // one entry instead of none.
            ResolveInfo info = new ResolveInfo();
            activities.add(info);
        }
        AppChooserDialog dialog = new AppChooserDialog(
                this,
                activities,
                px,
                py,
                new AppChooserDialog.AppSelectListener() {
                    
                    @Override
                    public void onAppSelected(ResolveInfo info) {
                        Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                        request.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        startActivityForResult(request, 1988);
                    }
                });
        dialog.show(getFragmentManager(), "dialog");
    }
    
    /**
     * Receives the results of the contact, phone and mail dialogs. All three handlers work like
     * request 1988: wrap the intent with buildLauncherIntent, store it in the row at
     * selectedIndex, refresh the list and offer the icon confirmation.
     */
    public ContactShortcutDialog.ShortcutListener shortcutCallback = new ContactShortcutDialog.ShortcutListener() {
        
        @Override
        public void onTelShortcut(Intent data) {
            Intent itemData = buildLauncherIntent(data);
            if(data != null) {
                String intentName = itemData.getStringExtra("HOTSPOT_APP_NAME");
                String displayName = itemData.getStringExtra("HOTSPOT_APP_DISPLAY_NAME");
                items.get(selectedIndex).target = new IntentUtil.LaunchEntry(intentName, displayName, itemData);
            }
            else
                items.get(selectedIndex).target = null;
            adapter.notifyDataSetChanged();
            showIconConfirm(
                    BitmapFactory.decodeResource(
                            getResources(), items.get(selectedIndex).iconRes),
                    (Bitmap) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        }
        
        @Override
        public void onMailShortcut(Intent data) {
            Intent itemData = buildLauncherIntent(data);
            if(data != null) {
                String intentName = itemData.getStringExtra("HOTSPOT_APP_NAME");
                String displayName = itemData.getStringExtra("HOTSPOT_APP_DISPLAY_NAME");
                items.get(selectedIndex).target = new IntentUtil.LaunchEntry(intentName, displayName, itemData);
            }
            else
                items.get(selectedIndex).target = null;
            adapter.notifyDataSetChanged();
            showIconConfirm(
                    BitmapFactory.decodeResource(
                            getResources(), items.get(selectedIndex).iconRes),
                    (Bitmap) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        }
        
        @Override
        public void onContactShortcut(Intent data) {
            Intent itemData = buildLauncherIntent(data);
            if(data != null) {
                String intentName = itemData.getStringExtra("HOTSPOT_APP_NAME");
                String displayName = itemData.getStringExtra("HOTSPOT_APP_DISPLAY_NAME");
                items.get(selectedIndex).target = new IntentUtil.LaunchEntry(intentName, displayName, itemData);
            }
            else
                items.get(selectedIndex).target = null;
            adapter.notifyDataSetChanged();
            showIconConfirm(
                    BitmapFactory.decodeResource(
                            getResources(), items.get(selectedIndex).iconRes),
                    (Bitmap) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        }
    };
    
    /**
     * Sorts the shortcut providers into three lists. Example: allActivities has one provider each
     * from packages A, B and C; B also views geo: URIs, and C is in the second column of a
     * getMessagingApps row. Then geoActivities is [B's provider], matchedApps is [C's provider]
     * and shortcutCandidates is [A's provider].
     */
    private void loadShortcutTargets() {
        Intent mainIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        PackageManager pm = getPackageManager();
        
        // Filled first because filterResolved, two lines below, iterates this list.
        allActivities = pm.queryIntentActivities(mainIntent, 0);
        
        Intent geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"));
        geoActivities = filterResolved(pm.queryIntentActivities(geoIntent, 0));
        
        matchedApps = new ArrayList<ResolveInfo>();
        
        String[][] messaging = IntentUtil.getMessagingApps();
        // A provider is added once per matching row, so a package listed in two rows appears
        // twice.
        for(int i = 0; i < allActivities.size(); i++){
            for(int j = 0; j < messaging.length; j++){
                if(allActivities.get(i).activityInfo.packageName.equals(messaging[j][1])){
                    matchedApps.add(allActivities.get(i));
                }
            }
        }
        
        
        shortcutCandidates = new ArrayList<ResolveInfo>();
        shortcutCandidates.addAll(allActivities);
        List<ResolveInfo> toRemove = new ArrayList<ResolveInfo>();
        toRemove.addAll(geoActivities);
        toRemove.addAll(matchedApps);
        // Chrome's bookmark shortcut activity is kept out of the general list; pickBookmark
        // launches it directly.
        if(IntentUtil.isPackageInstalled(this, "com.android.chrome")) {
            ResolveInfo ri = IntentUtil.resolveComponentActivity(
                    this,
                    "com.android.chrome",
                    "com.google.android.apps.chrome.ShortcutActivity");
            if(ri != null)
                toRemove.add(ri);
        }
        Iterator<ResolveInfo> iter = shortcutCandidates.iterator();
        while (iter.hasNext()) {
            ResolveInfo candidate = iter.next();
            // Candidates are compared by activity class name only, and any pair with a null part
            // is skipped rather than matched. The break limits removal to one per candidate, and
            // removing through the iterator avoids a ConcurrentModificationException.
            for(ResolveInfo unwanted: toRemove) {
                if(candidate == null || candidate.activityInfo == null || candidate.activityInfo.name == null || 
                   unwanted == null || unwanted.activityInfo == null || unwanted.activityInfo.name == null)
                    continue;
                if(candidate.activityInfo.name.equals(unwanted.activityInfo.name)) {
                    iter.remove();
                    break;
                }
            }
        }
    }
    
    /**
     * Keeps each entry of allActivities whose application package matches the package of any input
     * entry, in allActivities order; the break adds each one at most once. Only shortcut providers
     * are returned, never the input entries themselves.
     */
    private List<ResolveInfo> filterResolved(List<ResolveInfo> input) {
        List<ResolveInfo> result = new ArrayList<ResolveInfo>();
        for (ResolveInfo ri: allActivities) {
            String pkg = ri.activityInfo.applicationInfo.packageName;
            for(ResolveInfo ri2: input) {
                if(pkg.equals(ri2.activityInfo.applicationInfo.packageName)) {
                    result.add(ri);
                    break;
                }
            }
        }
        
        return result;
    }
    
    @SuppressLint("ValidFragment")
    private void showIconConfirm(final Bitmap sourceIcon, final Bitmap targetIcon) {
        if(ThemerPrefs.isGesturePopupCompleted()) {
            new BaseDialogFragment() {
                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {
                    Dialog dialog = super.onCreateDialog(savedInstanceState);
                    dialog.setContentView(R.layout.gesture_pref_activity_2);
                    final CheckBox box = (CheckBox) dialog.findViewById(R.id.box);
                    box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            ThemerPrefs.setGesturePopupCompleted(!box.isChecked());
                        }
                    });
                    dialog.findViewById(R.id.gesture_pref_activity_7).setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Tapping this view toggles the box, which fires the listener above,
                            // so both paths store the setting.
                            box.setChecked(!box.isChecked());
                        }
                    });
                    
                    TextView title = (TextView) dialog.findViewById(R.id.title_2);
                    title.setText(R.string.gesture_pref_activity_title);
                    // Made INVISIBLE so it keeps its space. It is removed entirely, along with the
                    // target image, only when there is no target icon.
                    dialog.findViewById(R.id.gesture_pref_activity_8).setVisibility(View.INVISIBLE);
                    ImageView source = (ImageView) dialog.findViewById(R.id.source);
                    source.setImageBitmap(sourceIcon);
                    ImageView target = (ImageView) dialog.findViewById(R.id.image);
                    if(targetIcon == null) {
                        target.setVisibility(View.GONE);
                        dialog.findViewById(R.id.gesture_pref_activity_8).setVisibility(View.GONE);
                    }
                    else
                        target.setImageBitmap(targetIcon);
                    
                    Button btnOk = (Button) dialog.findViewById(R.id.btn_dialog_ok);
                    btnOk.setText(getString(R.string.gesture_pref_activity_btn_ok));
                    dialog.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    dialog.findViewById(R.id.gesture_pref_activity_9).setVisibility(View.GONE);
                    
                    return dialog;
                }
            }.show(getFragmentManager(), "dialog");
        }
    }
    
    @SuppressLint("ValidFragment")
    private void pickBookmark() {
        if(IntentUtil.isPackageInstalled(this, "com.android.chrome") &&
           IntentUtil.resolveComponentActivity(
                this,
                "com.android.chrome",
                "com.google.android.apps.chrome.ShortcutActivity") != null) {
            
            Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            request.setClassName("com.android.chrome", "com.google.android.apps.chrome.ShortcutActivity");
            startActivityForResult(request, 1988);
        }
        else {
            new BaseDialogFragment() {
                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {
                    Dialog dialog = super.onCreateDialog(savedInstanceState);
                    dialog.setContentView(R.layout.app_chooser_dialog);
                    
                    ListView lsvShortcut = (ListView) dialog.findViewById(R.id.list_view);
                    
                    final ArrayList<DialogItem> bookmarks = new ArrayList<DialogItem>();
                    // Reads only rows with bookmark=1, taking their url, title and favicon
                    // columns.
                    final Cursor c = getActivity().getContentResolver()
                            .query(SetIconStandardUrlView.bookmarksUri, new String[] {
                                    "url", "title",
                                    "favicon"
                                }, "bookmark=1", null, null);
                    // With no cursor, the dialog is returned with an empty list and no click
                    // handling. The animation is skipped and menuDialog stays open.
                    if (c != null) {
                        int url_column = c.getColumnIndex("url");
                        int title_column = c.getColumnIndex("title");
                        int favicon_column = c.getColumnIndex("favicon");
                        if (c.moveToFirst()) {
                            do {
                                DialogItem item = new DialogItem();
                                item.title = c.getString(title_column);
                                item.url = c.getString(url_column);
                                // A missing favicon falls back to a gray placeholder drawable, so
                                // every entry has an icon.
                                if (c.getBlob(favicon_column) != null) {
                                    item.icon = BitmapFactory.decodeByteArray(c
                                            .getBlob(favicon_column), 0, c
                                            .getBlob(favicon_column).length);
                                }
                                else
                                    item.icon = BitmapFactory.decodeResource(getResources(), R.drawable.noimage_icongray);
                                bookmarks.add(item);
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                    else
                        return dialog;
                    
                    // bookmarks and this adapter share one list, so a click position indexes both.
                    final DialogItemAdapter adapter = new DialogItemAdapter(getActivity(), getActivity()
                            .getLayoutInflater(), bookmarks);
                    lsvShortcut.setAdapter(adapter);

                    lsvShortcut.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                            final DialogItem item = adapter.getItem(position);
                            // Shapes the VIEW intent like a shortcut-creation result (name, icon
                            // and EXTRA_SHORTCUT_INTENT), with itself as the shortcut intent. This
                            // lets buildLauncherIntent wrap it the same way as a 1988 result.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            intent.putExtra(
                                    Intent.EXTRA_SHORTCUT_NAME, bookmarks.get(position).title);
                            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bookmarks
                                    .get(position).icon);
                            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                            
                            dismiss();
                            Intent itemData = buildLauncherIntent(intent);
                            if(intent != null) {
                                String intentName = itemData.getStringExtra("HOTSPOT_APP_NAME");
                                String displayName = itemData.getStringExtra("HOTSPOT_APP_DISPLAY_NAME");
                                items.get(selectedIndex).target = new IntentUtil.LaunchEntry(intentName, displayName, itemData);
                            }
                            else
                                items.get(selectedIndex).target = null;
                            // The qualified name is needed because the local bookmark adapter
                            // shadows the activity's field here.
                            GesturePrefActivity.this.adapter.notifyDataSetChanged();
                            // The target icon passed is the bookmark's favicon or the gray
                            // placeholder.
                            showIconConfirm(
                                    BitmapFactory.decodeResource(
                                            getResources(), items.get(selectedIndex).iconRes),
                                    bookmarks.get(position).icon);
                        }
                    });

                    LinearLayout mainLayout = (LinearLayout) dialog
                            .findViewById(jp.obtenor.app.ccplcommon.R.id.layout_main);
                    // Grows from nothing to full size over 300 ms. Pivot type 1 is
                    // RELATIVE_TO_SELF, so the growth centres at 15% of the width and 75% of the
                    // height.
                    ScaleAnimation sa = new ScaleAnimation(0, 1, 0, 1, 1,
                            0.15f, 1, 0.75f);
                    sa.setDuration(300);
                    mainLayout.startAnimation(sa);

                    // The target-kind menu is closed once this list has been built.
                    menuDialog.dismiss();
                    
                    return dialog;
                }
                
                @Override
                public void onPause() {
                    super.onPause();
                    this.dismiss();
                }
            }.show(getFragmentManager(), "dialog");
        }
    }
}
