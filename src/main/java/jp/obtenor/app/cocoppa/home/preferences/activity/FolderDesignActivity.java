/*
 * Shows a grid of folder designs and saves the one tapped for a folder. The design list is built
 * from two resource arrays read side by side. It is rebuilt, with a new adapter, in onCreate and
 * again in every onResume. Tapping an icon writes the grid position into the content provider row
 * for the folder whose id came in the "id" extra. It then raises the ThemerPrefs restart flag,
 * returns RESULT_OK and closes.
 */
package jp.obtenor.app.cocoppa.home.preferences.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.R;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.home.LauncherContract.Favorites;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;
import jp.obtenor.app.cocoppa.home.log.AppLog;

/**
 * フォルダ編集画面を表示する。
 */
public class FolderDesignActivity extends FragmentActivity {

	private static final String TAG= FolderDesignActivity.class.getSimpleName();

	/** フォルダアイコン */
	private GridView gridView;
	/** フォルダID */
	private int folderId;

	private ArrayList<DesignResource> designResources;
	private DesignAdapter adapter;
	/**
	 * Assigned in onCreateView, which the framework calls while layouts are inflated, so it is set
	 * before the adapter asks for its first view.
	 */
	private LayoutInflater inflater;

	/**
	 * (非 Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView further down, as Android requires.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionBar = getActionBar();
		actionBar.setLogo(R.drawable.gcmintent_service_3);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		View customView = LayoutInflater.from(this).inflate(R.layout.app_badge_setting_activity_3, null);
		TextView title = ((TextView) customView.findViewById(R.id.title));
		title.setText(getString(R.string.folder_design_activity_title));
		actionBar.setCustomView(customView);

		setContentView(R.layout.folder_design_activity);
		gridView = (GridView) findViewById(R.id.gridView);
		// Falls back to 0 when the extra is missing.
		folderId = getIntent().getIntExtra("id", 0);
		loadDesigns();
	}

	/**
	 * フォルダデザインを読み込む。
	 */
	private void loadDesigns() {
		TypedArray bgArray= getResources().obtainTypedArray(R.array.folder_design_activity_bg_array);
		TypedArray iconArray= getResources().obtainTypedArray(R.array.folder_design_activity_icon_array);
		designResources= new ArrayList<DesignResource>();
		// An entry is kept only when both arrays have a value at that index, so one gap shifts
		// every later design down by one grid position. For example, with a gap at index 2, grid
		// position 2 shows array entry 3.
		for (int i = 0; i < bgArray.length(); i++) {
			DesignResource design= new DesignResource();
			TypedValue value = bgArray.peekValue(i);
			if (value != null) {
				design.backgroundRes= value.resourceId;
				value = iconArray.peekValue(i);
				if (value != null) {
					design.iconRes= value.resourceId;
					designResources.add(design);
				}
			}
		}
		// The resource ids are copied out first, since the arrays must not be used after recycle.
		bgArray.recycle();
		iconArray.recycle();
		// A new adapter replaces the old one on each load.
		adapter = new DesignAdapter();
		gridView.setAdapter(adapter);
	}

	/**
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreateView(android.view.View, java.lang.String, android.content.Context,
	 * android.util.AttributeSet)
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		inflater = LayoutInflater.from(this);
		return super.onCreateView(parent, name, context, attrs);
	}

	private class DesignResource {
		int backgroundRes;
		int iconRes;
	}

	private class DesignAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int ret = 0;
			// Reports an empty grid before the first load has built the list.
			if (designResources == null) {
				AppLog.debug(TAG,  "getCount 0");
				ret = 0;
			} else {
				AppLog.debug(TAG,  "getCount mFolderDesignRes.size=" + designResources.size());
				ret = designResources.size();
			}
			return ret;
		}

		@Override
		public Object getItem(int position) {
			return designResources.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, and a new cell is inflated only when none is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.folder_design_activity_convert_view, parent, false);
			}
			if (designResources != null && !designResources.isEmpty()) {
				ImageView iconView= (ImageView) convertView.findViewById(R.id.icon_view);
				iconView.setImageResource(designResources.get(position).iconRes);
				// The listener is replaced on each bind, so it saves the position the cell shows
				// now.
				iconView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						saveIcon(position);
					}
				});
			}
			return convertView;
		}

	}

	/**
	 * 選択したアイテムの設定を適用する。
	 * 
	 * @param position 選択したアイテムのポジション
	 */
	private void saveIcon(int position) {
		ContentValues cv = new ContentValues();
		ContentResolver cr = getContentResolver();
		final Uri LAUNCHER_URI= Favorites.getContentUri(folderId, false);
		// Stores the grid position rather than a drawable id, with icon type 0. The position
		// counts only the designs kept by loadDesigns.
		cv.put("iconResource", position);
		cv.put("iconType", 0);
		cr.update(LAUNCHER_URI, cv, null, null);
		// Raises the ThemerPrefs restart flag before reporting success to the caller.
		ThemerPrefs.setRestart(true);
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadDesigns();
	}

	/**
	 * (非 Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret= false;
		switch (item.getItemId()) {
			// The up arrow enabled in onCreate closes the screen without saving.
			case android.R.id.home:
				finish();
				ret= true;
				break;
			default :
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

}
