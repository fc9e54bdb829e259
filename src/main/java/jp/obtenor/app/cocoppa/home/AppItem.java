/*
 * An item info record that also holds the component name it refers to.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.ComponentName;

class AppItem extends ItemInfo {
	ComponentName componentName;
}
