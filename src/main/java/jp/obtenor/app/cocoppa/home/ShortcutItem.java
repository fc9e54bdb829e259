/*
 * App item that wraps an ActivityInfo; toString prints its package name, so activityInfo must not
 * be null.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.pm.ActivityInfo;

class ShortcutItem extends AppItem {
	ActivityInfo activityInfo;

	public ShortcutItem(ActivityInfo activityInfo) {
		this.activityInfo = activityInfo;
	}

	@Override
	public String toString() {
		return "Shortcut: " + activityInfo.packageName;
	}

}
