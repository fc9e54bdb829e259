/*
 * Loads one entry's icon from its package resources off the UI thread and sets it on an ImageView.
 * The view's tag is captured at construction and compared again when the load ends, so a view
 * rebound to another entry in the meantime keeps its new content. The view must already carry a
 * non-null tag when the task is built.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

public class IconLoaderTask extends AsyncTask<AppEntry, Void, Drawable> {
	private ImageView imageView;
	private PackageManager packageManager;
	private String tag;

	private Context context;

	public IconLoaderTask(ImageView imageView, PackageManager packageManager, Context context) {
		this.imageView = imageView;
		this.tag = imageView.getTag().toString();
		this.packageManager = packageManager;
		this.context = context;
	}

	@Override
	public Drawable doInBackground(AppEntry... apps) {
		return loadIcon(apps);
	}

	@Override
	public void onPostExecute(Drawable drawable) {
		showIcon(drawable);
	}

	public Drawable loadIcon(AppEntry... apps) {

		// Tasks sharing the same Context lock on it, so their getDrawable calls run one at a time.
		// Only the first entry passed to execute is used.
		synchronized (context) {
			return packageManager.getDrawable(apps[0].getPackageName(), apps[0].getIconResource(), null);
		}
	}

	public void showIcon(Drawable icon) {
		if (tag.equals(imageView.getTag())) {
			if (icon != null) {
				if (icon != null) {
					imageView.setImageDrawable(icon);
				}
			}
		}
	}
}
