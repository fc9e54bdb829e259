/*
 * Shows a list of installed apps with a switch per app and saves the switched-on package names to
 * the theme preferences when the activity is destroyed. onCreate starts the loader and binds an
 * initially empty adapter. onLoadFinished stores the loaded list in apps, which getCount and
 * getView read, and each switch click edits the selected flag of an entry in that list. onResume
 * refreshes needsPermission, which a click checks before accepting a change, and saveData writes
 * the selection at most once per instance.
 */
package jp.obtenor.app.cocoppa.home.preferences;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.R;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.Utilities;
import jp.obtenor.app.cocoppa.home.log.AppLog;

/**
 * App Badge settings activity
 */
public class AppBadgeSettingActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Object> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("AppBadgeSettingActivity", "onCreate");

        // Custom ActionBar
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // The action bar exists here because the action bar window feature was requested just
        // above, which must happen before setContentView.
        final ActionBar actionBar = getActionBar();
        actionBar.setLogo(R.drawable.gcmintent_service_3);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        final View customTitle = LayoutInflater.from(this).inflate(
                R.layout.app_badge_setting_activity_3, null);
        final TextView title = (TextView) customTitle.findViewById(R.id.title);
        title.setText(getString(R.string.app_badge_setting_activity_title));
        actionBar.setCustomView(customTitle);

        setContentView(R.layout.app_badge_setting_activity);
        // The id 97 must match the id checked in onCreateLoader, or no loader is created and the
        // list stays empty.
        getSupportLoaderManager().initLoader(97, null, this);

        // Read before any switch can be clicked, because the click handler tests package names
        // against this list.
        enabledPackages = ThemerPrefs.getDefaultBadgePackages();
        adapter = new AppBadgeAdapter(this, R.layout.app_badge_setting_activity_2);
        final ListView lv = (ListView) findViewById(R.id.app_badge_list);
        lv.setAdapter(adapter);
    }

    private void markPreferencesChanged() {
        // MODE_MULTI_PROCESS lets other processes that open this preferences file see the flag,
        // and commit writes it synchronously.
        SharedPreferences mPrefs = getSharedPreferences("jp.obtenor.app.cocoppa.home_launcher_settings_preferences", Context.MODE_MULTI_PROCESS);
        mPrefs.edit().putBoolean("preferences_changed", true).commit();
    }

    ///////////////////////////////////////
    // Implements LoaderCallbacks<Object>
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Any other id gets null, so only loader 97 is supported.
        if (id == 97) {
            return (Loader<Object>) (Loader) new AppListLoader(this);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Replaces the whole list, and notifyDataSetChanged makes the ListView call getCount
        // again, which until now returned 0.
        apps = (ArrayList<AppEntry>) data;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Object> arg0) { /* nop */
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // handle back as Up.
        AppLog.debug("AppBadgeSettingActivity", "onBackPressed");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug("AppBadgeSettingActivity", "onDestroy");
        // Saving runs on destroy, so the selection is written however the screen is left, whether
        // by Back, Up or the system.
        saveData();
    }

    /**
     * save enabled package names.
     */
    private void saveData() {
        AppLog.debug("AppBadgeSettingActivity", "saveData");
        // The saved flag makes repeated calls no-ops, so the preferences are written at most once
        // per instance.
        if (saved) {
            return;
        }
        saved = true;

        // Nothing is written unless a switch was accepted and the list loaded, so the stored set
        // is kept otherwise. For example, entries A (selected) and B (not selected) produce the
        // set {A}.
        if (changed && apps != null) {
            final ArrayList<String> newPackages = new ArrayList<String>();
            for (AppEntry entry : apps) {
                if (entry.selected) {
                    newPackages.add(entry.resolveInfo.activityInfo.packageName);
                }
            }
            final SharedPreferences.Editor editor = ThemerPrefs.getPrefs().edit();
            // The key is removed first, then the new set is stored under it, in one commit.
            editor.remove("apps_badge_enabled");
            editor.putStringSet("apps_badge_enabled", new HashSet<String>(newPackages));
            editor.commit();
        }
    }

    ///////////////
    // Adapter
    class AppBadgeAdapter extends ArrayAdapter {
        Context context;
        int itemLayoutRes;

        public AppBadgeAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
            this.itemLayoutRes = resource;
        }

        @Override
        public int getCount() {
            // Returns 0 until the loader has delivered a list.
            return (apps == null ? 0 : apps.size());
        }

        @Override
        public Object getItem(int position) {
            return getAppAt(position);
        }

        public AppEntry getAppAt(int position) {
            return apps.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder holder;
            // Only a new row inflates the layout and looks up its views; a recycled row reuses the
            // ViewHolder kept in its tag.
            if (convertView == null) {
                view = inflater.inflate(itemLayoutRes, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.app_icon);
                holder.label = (TextView) view.findViewById(R.id.app_label);
                holder.toggle = (Switch) view.findViewById(R.id.toggle_checkbox);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final AppEntry entry = apps.get(position);
            final ResolveInfo resolveInfo = entry.resolveInfo;
            final String label = resolveInfo.loadLabel(getPackageManager()).toString();

            holder.label.setText(label);
            holder.icon.setImageDrawable(resolveInfo.loadIcon(getPackageManager()));
            // The checked state and the click listener are set on every bind because a recycled
            // row still holds the previous app's state.
            holder.toggle.setChecked(entry.selected);
            holder.toggle.setSwitchTextAppearance(AppBadgeSettingActivity.this, R.style.app_badge_setting_activity);
            holder.toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A change is accepted only if the package is in enabledPackages or
                    // needsPermission is true. Otherwise the switch is reverted.
                    if (enabledPackages.contains(resolveInfo.activityInfo.packageName) || needsPermission) {
                        // The entry is looked up by its own stored position but written back at
                        // the row position, and both refer to the same list.
                        final int pos = entry.position;
                        final AppEntry entry = apps.get(pos);

                        entry.selected = ((Switch) v).isChecked();
                        apps.set(position, entry);
                        changed = true;

                        // Along with the changed flag, this sets the preferences_changed flag
                        // right away, before saveData runs.
                        markPreferencesChanged();
                    } else {
                        // The click has already flipped the switch, so it is set back to off
                        // before the access dialog is shown.
                        holder.toggle.setChecked(false);
                        Utilities.showNotificationAccessDialog(AppBadgeSettingActivity.this);
                    }

                }
            });
            return view;
        }

        private class ViewHolder {
            ImageView icon;
            TextView label;
            Switch toggle;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Computed again on every resume, so a change made while the activity was paused is seen
        // by the next click.
        needsPermission = !Utilities.needsNotificationAccess(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The Up button closes the activity, like Back.
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /** application list */
    private ArrayList<AppEntry> apps;
    /** adapter */
    private AppBadgeAdapter adapter;
    /** enabled apps */
    private ArrayList<String> enabledPackages;
    /**
     * Set only by an accepted switch click, and needed for saveData to write anything.
     */
    private boolean changed = false;
    private boolean saved;
    /**
     * Holds the negation of Utilities.needsNotificationAccess and stays false until the first
     * onResume.
     */
    private boolean needsPermission;
}
