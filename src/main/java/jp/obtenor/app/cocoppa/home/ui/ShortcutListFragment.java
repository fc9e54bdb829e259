/*
 * Shows a one-row list in the hotspot picker whose only purpose is to start shortcut picking in
 * the host activity. onResume builds a new adapter each time, and the adapter's constructor resets
 * items to the single localized choose-shortcut entry. A tap on any row hands off to
 * HotspotBrowseActivity.pickShortcut, so this fragment works only when that activity hosts it.
 */
package jp.obtenor.app.cocoppa.home.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.ccplcommon.R;

public class ShortcutListFragment extends Fragment implements AdapterView.OnItemClickListener {

	protected ListView listView;
	protected BaseAdapter adapter;
	protected LayoutInflater inflater;
	/**
	 * Rebuilt by every ShortcutListAdapter constructor, so it stays at one entry across resumes.
	 */
	protected List<String> items;
	protected Context context;

	public static String getTitle(Context context) {
		return context.getString(R.string.hotspot_shortcuts);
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
		// The tapped position is ignored. The cast throws ClassCastException if any other activity
		// hosts this fragment.
		HotspotBrowseActivity activity = (HotspotBrowseActivity) getActivity();
		activity.pickShortcut();
	}

	
	/**
	 * Replaces any previous adapter instead of reusing it, which also rebuilds items.
	 */
	private void showList() {
		adapter = new ShortcutListAdapter();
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
	private class ShortcutViewHolder {
		public TextView title;
	}

	private class ShortcutListAdapter extends BaseAdapter {

		private ShortcutListAdapter() {
			// The constructor fills the outer fragment's items list and calls getString, so the
			// fragment must be attached when the adapter is built.
			items = new ArrayList<String>();
			items.add(getString(R.string.choose_shortcut));
		}
		
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// inflate view & viewholder pattern
			ShortcutViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_list_child, parent, false);

				vh = new ShortcutViewHolder();
				vh.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(vh);
			} else {
				vh = (ShortcutViewHolder) convertView.getTag();
			}

			// Only the title is bound; the row layout's icon and description views are left unset.
			vh.title.setText(items.get(position));
			return convertView;
		}

	}

}
