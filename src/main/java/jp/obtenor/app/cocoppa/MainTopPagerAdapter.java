/*
 * Pager adapter with one page per Tab constant: each position is mapped to a Tab by Tab.fromIndex,
 * and that tab's fragment comes from MainTopFragment.createTabFragment. Page order follows
 * fromIndex's mapping.
 */
package jp.obtenor.app.cocoppa;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import jp.obtenor.app.cocoppa.MainTopFragment.Tab;

class MainTopPagerAdapter extends FragmentPagerAdapter {
    public MainTopPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return MainTopFragment.createTabFragment(Tab.fromIndex(i));
    }

    @Override
    public int getCount() {
        return Tab.values().length;
    }
}
