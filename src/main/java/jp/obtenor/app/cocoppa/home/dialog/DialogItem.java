/*
 * Plain holder for one dialog row's title, URL and icon bitmap.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import android.graphics.Bitmap;

public class DialogItem {

	public String title, url;
	public Bitmap icon;
}
