/*
 * Supplies the ViewPager with four TutorialPageView pages, created on demand and removed when the
 * pager drops them. Each page's id is set to its position, which is how TutorialActivity finds the
 * visible page to animate.
 */
package jp.obtenor.app.cocoppa.tutorial;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

class TutorialPagerAdapter extends PagerAdapter {

	Context context;

	public TutorialPagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TutorialPageView pageView = new TutorialPageView(this.context, position);
		// Without this id, the findViewById(getCurrentItem()) lookup in TutorialActivity.run would
		// find no page to update.
		pageView.setId(position);
		((ViewPager)container).addView(pageView);
		return pageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so plain equality is enough to
		// match them.
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view detaches it from the window, which makes the page release its scene.
		container.removeView((View)object);
	}
}
