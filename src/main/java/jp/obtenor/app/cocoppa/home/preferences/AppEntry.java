package jp.obtenor.app.cocoppa.home.preferences;

import android.content.pm.ResolveInfo;

/**
 * One launchable app of the badge settings list: whether its badge is on, and its place in the
 * list.
 */
public class AppEntry {

	public ResolveInfo resolveInfo;

	public boolean selected;

	public int position;
}
