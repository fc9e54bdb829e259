/*
 * Shows a list of apps, each a ResolveInfo, in a dialog that grows in from a given point and
 * reports a tapped app to a listener. The constructor stores the activity, items, pivot and
 * listener in fields. onCreateDialog builds the list from those fields and starts the animation,
 * and ResolveAdapter draws each row from the same fields. An item whose activityInfo is null is
 * drawn as a labelled entry with its icon area hidden. Tapping that entry closes the dialog
 * instead of reaching the listener. The dialog closes on every pause.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class AppChooserDialog extends BaseDialogFragment {

	/**
	 * onCreateDialog and the adapter read these fields, and only the four-argument constructor
	 * sets them, so an instance must come from that constructor.
	 */
	private Activity activity;
	private List<ResolveInfo> items;
	private PackageManager packageManager;
	private LayoutInflater inflater;
	/**
	 * Pivot as a fraction of the animated layout's own size: 0 is the left or top edge, 1 the
	 * right or bottom.
	 */
	private float pivotX = 0;
	private float pivotY = 0;

	public AppChooserDialog() {

	}

	@SuppressLint("ValidFragment")
	public AppChooserDialog(Activity activity,
			List<ResolveInfo> shortcutApps,
			float pivotX, float pivotY, AppSelectListener listener) {

		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.items = shortcutApps;
		this.packageManager = activity.getPackageManager();
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.listener = listener;
	}

	private AppSelectListener listener;
	private TextView titleView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.app_chooser_dialog);
		ListView list = (ListView)dialog.findViewById(R.id.list_view);
		titleView = (TextView)dialog.findViewById(android.support.v4.R.id.title);
		list.setAdapter(new ResolveAdapter(getActivity(), items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A null activityInfo marks the entry that closes the dialog; any other entry goes
				// to the listener, and the dialog stays open until the listener or a pause closes
				// it.
				if (items.get(position).activityInfo == null) {
					dismiss();
				} else {
					listener.onAppSelected(items.get(position));
				}
			}
		});

		LinearLayout mainLayout = (LinearLayout) dialog.findViewById(jp.obtenor.app.ccplcommon.R.id.layout_main);
		 // Scales the main layout from zero to full size in 300 ms about the pivot; for example
		 // pivotX 0.5 and pivotY 1.0 make it grow out of the middle of its bottom edge.
		 ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f,
					0.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, pivotX,
					Animation.RELATIVE_TO_SELF, pivotY);
			anim.setDuration(300);
			mainLayout.startAnimation(anim);
		return dialog;
	}


	@Override
	public void onPause() {
		super.onPause();
		// Dismissing on pause keeps the fragment from being restored later, which matters because
		// its items and listener live only in fields set by the constructor.
		dismiss();
	}

	class ResolveAdapter extends ArrayAdapter<ResolveInfo> {

		public ResolveAdapter(Context context, List<ResolveInfo> items) {
			super(context, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ResolveViewHolder holder;
			// The holder keeps the row's views in the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_shortcut, null);
				holder = new ResolveViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.text);
				holder.icon = (ImageView) convertView.findViewById(R.id.img);
				holder.background = (LinearLayout) convertView.findViewById(jp.obtenor.app.ccplcommon.R.id.image_bg);
				convertView.setTag(holder);
			} else {
				holder = (ResolveViewHolder) convertView.getTag();
			}

			final ResolveInfo info = getItem(position);
			// Both branches set the background's visibility and the label, so a recycled row never
			// keeps the previous item's state.
			if (info.activityInfo != null) {
				holder.background.setVisibility(View.VISIBLE);
				holder.label.setText(info.loadLabel(packageManager).toString());
				holder.icon.setBackground(info.loadIcon(packageManager));
			} else {
				holder.background.setVisibility(View.GONE);
				holder.label.setText(getString(R.string.app_chooser_dialog_label));
			}
			return convertView;
		}

		class ResolveViewHolder {
			TextView label;
			ImageView icon;
			LinearLayout background;
		}
	}

	public interface AppSelectListener {
		public void onAppSelected(ResolveInfo info);
	}



}
