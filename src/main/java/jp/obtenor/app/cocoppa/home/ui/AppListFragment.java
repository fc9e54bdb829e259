/*
 * Shows the device's launchable activities in a list and returns the tapped one as the hosting
 * activity's result. When no adapter exists yet, onResume sends message 1 to the handler. The
 * handler starts a worker thread that queries and sorts the MAIN/LAUNCHER activities into the
 * activities field, then posts showList back to the handler's thread to attach the adapter.
 * onCreateView must run first, because the worker and the adapter use the context, inflater,
 * listView and packageManager it sets. A tap passes that row's ActivityInfo to IntentUtil, adds
 * its label and finishes the host with RESULT_OK.
 */
package jp.obtenor.app.cocoppa.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.obtenor.app.ccplcommon.R;
import jp.obtenor.app.cocoppa.home.IntentUtil;

public class AppListFragment extends Fragment implements AdapterView.OnItemClickListener {

	protected ListView listView;
	protected BaseAdapter adapter;
	protected LayoutInflater inflater;
	/**
	 * Filled by loadActivities on the worker thread and read by the adapter and onItemClick. It
	 * stays null if the query returns null, which getCount reports as zero rows.
	 */
	protected List<ActivityInfo> activities;
	protected PackageManager packageManager;
	protected Context context;

	/**
	 * Page title shown for this fragment by the host's pager indicator.
	 */
	public static String getTitle(Context context) {
		return context.getString(R.string.hotspot_activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity().getApplicationContext();
		View root = inflater.inflate(R.layout.hotspot_frag, container, false);

		this.inflater = LayoutInflater.from(getActivity().getApplicationContext());
		listView = (ListView) root.findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);

		packageManager = context.getPackageManager();
		
		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes activities directly, because the adapter's rows follow that list in
		// order.
		ActivityInfo ai = activities.get(position);
		Intent intent = IntentUtil.buildLaunchIntent(ai);
		// The row's visible label goes back under HOTSPOT_APP_NAME together with the launch
		// intent.
		intent.putExtra("HOTSPOT_APP_NAME", ai.loadLabel(packageManager));

		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	/**
	 * Bound to the thread that creates the fragment, so the posted showList runs there. Message 1
	 * is the only code acted on; any other falls through to nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// move data loading to a worker thread
				Thread worker = new Thread(new Runnable() {
					@Override
					public void run() {
						loadActivities();

						// move UI updating to handler, which runs on main UI thread
						handler.post(new Runnable() {
							@Override
							public void run() {
								showList();
							}
						});
					}
				});

				worker.start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread. It assigns a new list instead of appending, so a repeated load
	 * replaces the rows rather than duplicating them.
	 */
	protected void loadActivities() {
		// Query the installed activities that support the MAIN action and the
		// LAUNCHER category
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> rActivities = pm.queryIntentActivities(intent, 0);

		// if resolveinfo's were found, sort them by display name and collect
		// their ActivityInfo for the list
		if (rActivities != null) {
			// Orders entries by their display label, e.g. labels "Maps", "Calc", "Zoo" come out as
			// Calc, Maps, Zoo, which is the order the rows appear in.
			Collections.sort(rActivities, new ResolveInfo.DisplayNameComparator(pm));

			activities = new ArrayList<ActivityInfo>();
			// iterate through all resolveinfo's, get ActivityInfo from them, and add
			// them to our
			// custom arraylist
			for (ResolveInfo info : rActivities) {
				activities.add(info.activityInfo);
			}
		}
	}

	/**
	 * Attaches the adapter only on the first call; later calls change nothing while the adapter
	 * exists.
	 */
	private void showList() {
		if(adapter == null) {
			adapter = new AppListAdapter();
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter doubles as a loaded flag, so resuming after the list is shown skips another
		// query.
		if(adapter == null)
			handler.sendEmptyMessage(1);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// class for ViewHolder pattern
	private class AppViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView desc;
	}

	private class AppListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return activities == null ? 0 : activities.size();
		}

		@Override
		public Object getItem(int position) {
			return activities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// inflate view & viewholder pattern
			AppViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_list_child, parent, false);

				vh = new AppViewHolder();
				vh.icon = (ImageView) convertView.findViewById(R.id.icon);
				vh.title = (TextView) convertView.findViewById(R.id.title);
				vh.desc = (TextView) convertView.findViewById(R.id.desc);
				convertView.setTag(vh);
			} else {
				vh = (AppViewHolder) convertView.getTag();
			}
			
			// Label and icon are loaded from the PackageManager on every bind rather than kept in
			// the holder.
			vh.title.setText(activities.get(position).loadLabel(packageManager));
			vh.icon.setImageDrawable(activities.get(position).loadIcon(packageManager));
			return convertView;
		}

	}

}
