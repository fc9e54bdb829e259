/*
 * Supplies fragments for the launcher's main pager. Position 0 gives an all-apps fragment and any
 * other position a widgets fragment. Each instantiated page is registered with the JazzyViewPager,
 * and page titles come from string resources.
 */
package jp.obtenor.app.cocoppa.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.view.JazzyViewPager;

class MainPagerAdapter extends FragmentPagerAdapter {
    private final String appsTitle;
    private final String widgetsTitle;
    private JazzyViewPager pager;
    private Launcher launcher;
	
	public MainPagerAdapter(Launcher launcher, FragmentManager fm, ViewPager vp) {
		super(fm);
        // The pager must be a JazzyViewPager; any other ViewPager fails here with
        // ClassCastException.
        this.pager = (JazzyViewPager) vp;
        this.launcher = launcher;
        appsTitle = "APPS";
        widgetsTitle = "WIDGETS";
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		AppLog.debug("MainPagerAdapter", "instantiateItem: position="+position);
		Object object = super.instantiateItem(container, position);
        // Registers the page object, whether the base class created it or reused it, under its
        // position.
        pager.setObjectForPosition(object, position);
		return object;
	}
	
	@Override
	public Fragment getItem(int position) {
	    AppLog.debug("MainPagerAdapter", "getItem position="+position);
		switch (position) {
		case 0: return AllAppsFragment.newInstance(appsTitle);
		default: return WidgetsFragment.newInstance(widgetsTitle);
		}
	}

	@Override
	public int getCount() {
		// With a count of 1 only position 0 is requested, so the widget branches run only if this
		// number grows.
		return 1;
	}

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
        case 0:
            return launcher.getString(R.string.page_title_apps);
        default:
            return launcher.getString(R.string.page_title_widget);
        }
    }
}
