/*
 * Builds a widget entry from either a platform AppWidgetProviderInfo or a HomeItem. The
 * constructor sets the item type to match the source and copies the component name, sizes, preview
 * and icon from it.
 */
package jp.obtenor.app.cocoppa.home;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Parcelable;

class WidgetItem extends AppItem {
	int iconResId;
	int previewImage;
	int minWidth;
	int minHeight;

	int minResizeWidth;
	int minResizeHeight;
	AppWidgetHostView hostView;

	AppWidgetProviderInfo providerInfo;
	HomeItem themerInfo;

	String extraKey;
	Parcelable extraData;

	LauncherAppThemerWidgetHostView themerHostView;

	public WidgetItem(Object info, String extraKey, Parcelable extraData) {
		if (info instanceof AppWidgetProviderInfo) {
			itemType = LauncherContract.Favorites.ITEM_TYPE_APPWIDGET;
			providerInfo = (AppWidgetProviderInfo) info;

			componentName = providerInfo.provider;
			minWidth = providerInfo.minWidth;
			minHeight = providerInfo.minHeight;

			minResizeWidth = providerInfo.minResizeWidth;
			minResizeHeight = providerInfo.minResizeHeight;
			previewImage = providerInfo.previewImage;
			iconResId = providerInfo.icon;
		} else {
			itemType = LauncherContract.Favorites.ITEM_TYPE_WIDGET;
			themerInfo = (HomeItem) info;

			componentName = themerInfo.getComponentName();
			previewImage = themerInfo.getPreviewImage();
		}

		// Extras are kept only as a pair; if either one is null, both fields stay null.
		if (extraKey != null && extraData != null) {
			this.extraKey = extraKey;
			this.extraData = extraData;
		}
	}

	@Override
	public String toString() {
		return "Widget: " + componentName.toShortString();
	}

}
