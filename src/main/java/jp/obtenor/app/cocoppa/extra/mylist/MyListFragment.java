/*
 * Shows the user's saved shortcuts in a drag-sortable list, read from MyListDb into a MatrixCursor
 * that backs a ShortcutDragAdapter. The options item with id 1 toggles edit mode, which turns on
 * dragging and row removal in the adapter. Leaving edit mode through the menu, through an add
 * button or by destruction rewrites the stored list in the adapter's current row order via
 * saveList. Outside edit mode, tapping a row opens ShortcutEditFragment filled from that row, and
 * the add buttons open ShortcutCreateFragment.
 */
package jp.obtenor.app.cocoppa.extra.mylist;

import android.app.Activity;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.MyListDb;

public class MyListFragment extends BaseNavigationFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Kept so loadList can look up the list view again when it attaches the adapter.
	 */
	private View rootView;
	private DragSortListView listView;
	private LinearLayout emptyLayout;
	private LinearLayout footerAddButton;
	private LinearLayout bottomBar;
	private LinearLayout bottomAddButton;
	private ImageButton headerButton;
	/**
	 * Holds the cursor built in loadList; saveList persists rows in the order this adapter returns
	 * them.
	 */
	private ShortcutDragAdapter adapter;
	/**
	 * Loaded from MyListDb in loadList; its size decides whether the edit menu item is shown and
	 * whether edit mode can be toggled.
	 */
	private List<MyListItem> items;
	/**
	 * Captured in onCreateOptionsMenu so later edit-mode toggles can replace the single item and
	 * swap its title.
	 */
	private Menu menu;
	/**
	 * True while rows can be dragged and removed; it is pushed to the adapter and to the list's
	 * drag setting after each toggle.
	 */
	boolean editMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setUpActionBar(getString(R.string.my_list), true);

		rootView = inflater.inflate(R.layout.fragment_my_list, container, false);

		emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
		// Header and footer are inflated without a parent and added as list rows, so the header
		// takes position 0 and item positions are shifted by one.
		LinearLayout headerLayout = (LinearLayout) inflater.inflate(R.layout.item_mylist_header, null);
		LinearLayout footerLayout = (LinearLayout) inflater.inflate(R.layout.item_mylist_footer, null);

		listView = (DragSortListView) rootView.findViewById(R.id.list);
		listView.setDragEnabled(true);
		listView.setOnItemClickListener(this);
		listView.addHeaderView(headerLayout);
		listView.addFooterView(footerLayout);

		// The footer and the bottom bar each contain a view with this id, so each lookup is scoped
		// to its own parent and both buttons go to the same branch of onClick.
		footerAddButton = (LinearLayout) footerLayout.findViewById(R.id.my_list_add_layout);
		footerAddButton.setOnClickListener(this);

		bottomBar = (LinearLayout) rootView.findViewById(R.id.bottom_bar);
		bottomAddButton = (LinearLayout) bottomBar.findViewById(R.id.my_list_add_layout);
		bottomAddButton.setOnClickListener(this);

		headerButton = (ImageButton) headerLayout.findViewById(R.id.icn_info);
		headerButton.setOnClickListener(this);

		// Must run after rootView, emptyLayout and listView are assigned, because loadList uses
		// all three.
		loadList();

		return rootView;
	}

	@Override
	public void onDestroy() {
		// Saving is needed only when the screen closes mid-edit, since leaving edit mode any other
		// way has already saved.
		if (editMode) {
			// Runs synchronously on the calling thread so the order is saved before destruction
			new Thread(new Runnable() {
				@Override
				public void run() {
					saveList();
				}
			}).run();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == headerButton) {
			showSingleButtonDialog(getString(R.string.my_list_fragment), getString(R.string.help_text_my_list),
					"OK", new MessageDialogFragment(null));
		} else if (v == footerAddButton || v == bottomAddButton) {
			// Pressing add while editing first ends edit mode, saving the order when the list is
			// non-empty, then still opens the create screen.
			if (editMode) {
				if (items.size() > 0) {
					editMode = false;
					menu.clear();
					menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.edit))
							.setEnabled(true)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					saveList();
				}
				adapter.setEditMode(editMode);
				adapter.notifyDataSetChanged();
				listView.setDragEnabled(editMode);
			}

			nextFragment(new ShortcutCreateFragment());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		try {
			if (!editMode) {
				// position 0 is the header view
				if (position - 1 >= 0) {
					// For example, tapping the first shortcut gives position 1, which reads
					// adapter row 0.
					MatrixCursor c = (MatrixCursor) adapter.getItem(position - 1);
					String name = c.getString(c.getColumnIndex("name"));
					String address = c.getString(c.getColumnIndex("address"));
					String packageName = c.getString(c.getColumnIndex("package_name"));
					String className = c.getString(c.getColumnIndex("class_name"));
					Bitmap img = MyListDb.loadBitmapFromPath(c.getString(c.getColumnIndex("image")));
					int id0 = c.getInt(c.getColumnIndex("_id"));
					int shortcutType = c.getInt(c.getColumnIndex("shortcut_type"));

					// Type 101 passes package and class names with the stored image; types 102 to
					// 105 pass the address with a bundled drawable per type and "NULL" for package
					// and class; other types do nothing.
					switch(shortcutType) {
					case 101:
						nextFragment(ShortcutEditFragment.newEditInstance(name, "NULL", packageName,
								className, 101, img, true, id0));
						break;
					case 102:
						nextFragment(ShortcutEditFragment.newEditInstance(name, address, "NULL", "NULL",
								102, BitmapFactory.decodeResource(getActivity().getResources(),
								R.drawable.bg_commonshortcut_like), true, id0));
						break;
					case 103:
						nextFragment(ShortcutEditFragment.newEditInstance(name, address, "NULL", "NULL",
								103, BitmapFactory.decodeResource(getActivity().getResources(),
								R.drawable.bg_commonshortcut_get), true, id0));
						break;
					case 104:
						nextFragment(ShortcutEditFragment.newEditInstance(name, address, "NULL", "NULL",
								104, BitmapFactory.decodeResource(getActivity().getResources(),
								R.drawable.icon_commonshortcut_follow), true, id0));
						break;
					case 105:
						nextFragment(ShortcutEditFragment.newEditInstance(name, address, "NULL", "NULL",
								105, BitmapFactory.decodeResource(getActivity().getResources(),
								R.drawable.bg_commonshortcut_pink), true, id0));
						break;
					default:
						break;
					}
				}
			}

		} catch (Exception e) {}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		// The Edit item is added and then removed again when the loaded list is empty, so an empty
		// list shows no menu; items is still null if this runs before loadList.
		menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.edit)).setEnabled(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (items != null && items.size() == 0) {
			menu.clear();
		}
		this.menu = menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
			break;
		case 1:
			// Edit mode flips only with a non-empty list, but the adapter and drag state below are
			// resynced to editMode either way.
			if (items.size() > 0) {
				if (!editMode) {
					editMode = true;
					menu.clear();
					menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.hide)).setEnabled(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				} else {
					editMode = false;
					menu.clear();
					menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.edit)).setEnabled(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					saveList();
				}
			}
			adapter.setEditMode(editMode);
			adapter.notifyDataSetChanged();
			listView.setDragEnabled(editMode);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadList() {
		// The table is created on first use so loadItems has something to read.
		if (!MyListDb.tableExists()) {
			MyListDb.createTable();
		}

		items = new ArrayList<MyListItem>();
		if (items.size() > 0) {
			items.clear();
		}
		items = MyListDb.loadItems();
		if (items.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			// The menu may still be null on first load if onCreateOptionsMenu has not run yet.
			if (menu != null) {
				menu.clear();
			}
		} else {
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		String[] cols = new String[] {"name"};
		int[] views = new int[] {R.id.name};
		// The adapter starts with no cursor and binds only the name column to R.id.name; the real
		// cursor arrives through changeCursor at the end.
		adapter = new ShortcutDragAdapter(getActivity(), R.layout.item_mylist, null, cols, views, 0, new ShortcutDragAdapter.OnRemoveClickListener() {
			@Override
			public void onRemoveClick(int position) {
				// The image file is deleted at once, while database rows change only when saveList
				// rewrites them.
				MatrixCursor row = (MatrixCursor) adapter.getItem(position);
				MyListDb.deleteImageFile(row.getString(row.getColumnIndex("image")));
				adapter.remove(position);
				adapter.notifyDataSetChanged();
			}
		});

		DragSortListView list = (DragSortListView) rootView.findViewById(R.id.list);
		list.setAdapter(adapter);

		// Column order must match the add calls below, and these names are the ones read back in
		// onItemClick and saveList.
		String[] cs = new String[]{"_id", "name", "address", "package_name",
				"class_name", "shortcut_type", "image", "created"};
		MatrixCursor c = new MatrixCursor(cs);
		for (int i = 0; i < items.size(); i++) {
			c.newRow()
			.add(items.get(i).getId())
			.add(items.get(i).getName())
			.add(items.get(i).getAddress())
			.add(items.get(i).getPackageName())
			.add(items.get(i).getClassName())
			.add(items.get(i).getShortcutType())
			.add(items.get(i).getImage())
			.add(items.get(i).getCreated());
		}
		adapter.changeCursor(c);
	}

	private void saveList() {
		// All stored rows are cleared and each adapter row is re-inserted with id i + 1, so three
		// rows get ids 1, 2 and 3 in display order.
		MyListDb.clearItems();
		adapter.notifyDataSetChanged();
		for (int i = 0; i < adapter.getCount(); i++) {
			MatrixCursor c = (MatrixCursor) adapter.getItem(i);
			MyListDb.insertItemWithId(
					c.getString(c.getColumnIndex("name")),
					c.getString(c.getColumnIndex("address")),
					c.getString(c.getColumnIndex("package_name")),
					c.getString(c.getColumnIndex("class_name")),
					c.getInt(c.getColumnIndex("shortcut_type")),
					c.getString(c.getColumnIndex("image")),
					c.getLong(c.getColumnIndex("created")),
					i + 1);
		}
	}
}
