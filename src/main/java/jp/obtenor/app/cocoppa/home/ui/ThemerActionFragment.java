/*
 * Lists actions published by a content provider and returns the chosen one as the hosting
 * activity's result. onResume creates a new adapter, and its constructor calls loadActions, which
 * queries the provider on the UI thread and rebuilds actions on every resume. Each row shows the
 * action's display name. A tap sends back the stored intent with the "Themer "-prefixed label and
 * the display name as extras. onCreateView must run before onResume, because showList uses
 * listView and the adapter uses inflater.
 */
package jp.obtenor.app.cocoppa.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.ccplcommon.R;

public class ThemerActionFragment extends Fragment implements AdapterView.OnItemClickListener {

	protected ListView listView;
	protected BaseAdapter adapter;
	protected LayoutInflater inflater;
	/**
	 * Rebuilt from the provider by each loadActions call; row positions index into it directly.
	 */
	protected List<ActionInfo> actions;
	protected Context context;

	public static String getTitle(Context context) {
		return context.getString(R.string.themer_action);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity().getApplicationContext();
		View root = inflater.inflate(R.layout.hotspot_frag, container, false);

		this.inflater = LayoutInflater.from(getActivity().getApplicationContext());
		listView = (ListView) root.findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);

		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ActionInfo action = actions.get(position);
		
		// The extras are put on the intent object held in the list, not on a copy.
		Intent intent = action.intent;
		// Labels already start with "Themer " after loadActions, so they are passed on as is.
		intent.putExtra("HOTSPOT_APP_NAME", action.label);
		intent.putExtra("HOTSPOT_APP_DISPLAY_NAME", action.displayName);

		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	/**
	 * Starts from an empty list, so a null or empty query leaves zero rows rather than old ones.
	 * For each row it reads TITLE, DISPLAYNAME and URI; the URI is parsed with URI_INTENT_SCHEME
	 * into the intent that a tap returns.
	 */
	protected void loadActions() {
		actions = new ArrayList<ActionInfo>();

		Cursor cursor = null;
		try {
			cursor = getActivity().getContentResolver().query(
					Uri.parse("content://jp.obtenor.app.cocoppa.home.actions/"),
					null, null, null, null);
			// A null cursor is skipped, which leaves actions empty.
			if(cursor != null) {
				cursor.moveToFirst();

				String title, displayName;
				Intent intent;
				ActionInfo action;
				
				// Loops by row count and advances with moveToNext after each row, without checking
				// its return value.
				for(int i=0; i<cursor.getCount(); i++) {
					title = cursor.getString(cursor.getColumnIndex("TITLE"));
					displayName = cursor.getString(cursor.getColumnIndex("DISPLAYNAME"));
					
					// The check ignores case. For example, "Clock" becomes "Themer Clock", while
					// "THEMER Clock" and "themer clock" are kept as they are.
					if(!title.toLowerCase().startsWith("themer ")) {
						title = "Themer " + title;
					}
					
					// A malformed URI throws URISyntaxException out of the loop. Rows read before
					// it stay in actions and the remaining rows are not read.
					intent = Intent.parseUri(cursor.getString(cursor.getColumnIndex("URI")), Intent.URI_INTENT_SCHEME);

					if(intent != null) {
						action = new ActionInfo(title, displayName, intent);
						actions.add(action);
					}

					cursor.moveToNext();
				}
			}
			
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor whether the loop completes or the parse
			// throws.
			if(cursor != null)
				cursor.close();
		}
		
	}

	
	private void showList() {
		adapter = new ActionListAdapter();
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		showList();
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
	private class ActionViewHolder {
		public TextView title;
	}

	private class ActionListAdapter extends BaseAdapter {

		private ActionListAdapter() {
			loadActions();
		}
		
		@Override
		public int getCount() {
			return actions == null ? 0 : actions.size();
		}

		@Override
		public Object getItem(int position) {
			return actions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// inflate view & viewholder pattern
			ActionViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_list_child, parent, false);

				vh = new ActionViewHolder();
				vh.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(vh);
			} else {
				vh = (ActionViewHolder) convertView.getTag();
			}

			// Rows show displayName; the prefixed label is only sent back on a tap.
			vh.title.setText(actions.get(position).displayName);
			return convertView;
		}

	}

	/**
	 * Holds one provider row: the label and display name returned on a tap, and the intent they
	 * are attached to.
	 */
	private static class ActionInfo {
		String label;
		Intent intent;
		String displayName;
		
		private ActionInfo(String label, String displayName, Intent intent) {
			this.label = label;
			this.intent = intent;
			this.displayName = displayName;
		}
	}
	
}
