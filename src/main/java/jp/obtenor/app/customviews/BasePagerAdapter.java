package jp.obtenor.app.customviews;

import android.support.v4.view.PagerAdapter;

/**
 * Base of the app's view pager adapters, whose pages are plain views.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
}
