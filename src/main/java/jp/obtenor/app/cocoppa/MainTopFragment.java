/*
 * Hosts the five top-level tabs in a ViewPager and keeps the pager, a TabViewController bar and
 * the ally view in step. The start tab comes from the arguments built by newInstance. Pager swipes
 * then update the tab controller, while tab taps, TabChangeEvents from EventBus and ally clicks
 * move the pager. EventBus registration spans onResume to onPause. A SnowView overlay is redrawn
 * about every 16 ms while the fragment is resumed, but only before a fixed deadline.
 */
package jp.obtenor.app.cocoppa;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.feed.FeedTopFragment;
import jp.obtenor.app.cocoppa.lounge.LoungeFragment;
import jp.obtenor.app.cocoppa.page.user.MyPageFragment;
import jp.obtenor.app.cocoppa.search.SearchTopFragment;
import jp.obtenor.app.cocoppa.store.StoreTopFragment;

public class MainTopFragment extends BaseNavigationFragment implements TabViewController.TabSelectionListener {

    @InjectView(R.id.pager)
    ViewPager mPager;

    @InjectView(R.id.ally)
    View mAlly;

    TabViewController tabController;

    /**
     * onCreate overwrites this default with the tab passed to newInstance.
     */
    private Tab currentTab = Tab.TOP;

    SnowView tabBar;

    Handler handler = new Handler();

    /**
     * Reposts itself every 16 ms, about one frame, only while resumed. One last update still runs
     * after pausing, and then the loop waits for onResume to start it again.
     */
    Runnable frameUpdater = new Runnable() {
        @Override
        public void run() {
            if(isResumed()) {
                handler.postDelayed(this, 16);
            }
            tabBar.update();
            tabBar.invalidate();
        }
    };

    public static MainTopFragment newInstance(Tab defaultTab) {
        MainTopFragment fragment = new MainTopFragment();
        Bundle args = new Bundle();
        args.putSerializable(Argument.DEFAULT_TAB_TYPE.toString(), defaultTab);
        fragment.setArguments(args);
        return fragment;
    }

    public enum Argument {
        DEFAULT_TAB_TYPE,
    }

    public enum Tab {
        TOP, ROUNGE, SEARCH, OTHER, MYPAGE;

        /**
         * Maps a pager position to a Tab by ordinal; positions outside 0 to 4 fall back to TOP, so
         * 7 gives TOP.
         */
        static Tab fromIndex(int index) {
            for (int i = 0, length = Tab.values().length; i < length; i++) {
                if (i == index) return Tab.values()[i];
            }
            return TOP;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance, since getArguments() is read without a null
        // check.
        currentTab = (Tab) getArguments().getSerializable(Argument.DEFAULT_TAB_TYPE.toString());
    }

    public void onEventMainThread(TabChangeEvent event) {
        // EventBus delivers this on the main thread while the fragment is registered; the tab
        // ordinal doubles as the pager index.
        mPager.setCurrentItem(event.tab.ordinal());
    }

    @OnClick(R.id.ally)
    public void onClickAlly() {
        mPager.setCurrentItem(Tab.MYPAGE.ordinal());
        updateAllyVisibility();
    }

    private void updateAllyVisibility() {
        // Shows the ally only to a logged-in user who has never visited My Page, and hides it
        // while My Page is the selected tab.
        boolean visibility = UserPrefs.isLoggedIn() &&
                AppPrefs.getMypageVisitedCount() == 0 &&
                tabController.selectedTab != Tab.MYPAGE;

        mAlly.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout root must be a FrameLayout, since it is cast below so the SnowView can be
        // laid over it.
        View view = inflater.inflate(R.layout.fragment_maintop, null);
        ButterKnife.inject(this, view);

        FrameLayout snowLayout = (FrameLayout) view;
        tabBar = new SnowView(getActivity());
        snowLayout.addView(tabBar);

        // An offscreen limit of four keeps every other page's fragment alive, so switching tabs
        // does not rebuild them.
        mPager.setOffscreenPageLimit(Tab.values().length - 1);
        mPager.setAdapter(new MainTopPagerAdapter(getChildFragmentManager()));
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabController.selectTab(Tab.fromIndex(position));
                updateAllyVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Must exist before setCurrentItem, because onPageSelected and updateAllyVisibility both
        // read it.
        tabController = new TabViewController(getActivity(), view, this);
        mPager.setCurrentItem(currentTab.ordinal());
        updateAllyVisibility();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Both this fragment and the tab controller receive events only while resumed; onPause
        // unregisters both.
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(tabController);

        //2016年1月16日より前の場合のみ描画を更新する
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarDeadline = Calendar.getInstance();
        calendarDeadline.set(Calendar.YEAR, 2016);
        calendarDeadline.set(Calendar.MONTH, 0);
        calendarDeadline.set(Calendar.DATE, 16);
        if(calendarNow.getTimeInMillis() < calendarDeadline.getTimeInMillis()) {
            // Removing first keeps repeated resumes from running two redraw loops at once.
            handler.removeCallbacks(frameUpdater);
            handler.postDelayed(frameUpdater, 16);
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(tabController);
        super.onPause();
    }

    @Override
    public void onTabSelected(Tab tab) {
        mPager.setCurrentItem(tab.ordinal());
    }

    public static Fragment createTabFragment(Tab tab) {
        // Builds a page per tab: TOP and any unmatched value get SearchTopFragment, SEARCH gets
        // FeedTopFragment, ROUNGE LoungeFragment, OTHER StoreTopFragment and MYPAGE
        // MyPageFragment.
        MainTopFragment.Tab tabType = tab;
        BaseNavigationFragment fragment;

        switch (tabType) {
            case TOP: fragment = new SearchTopFragment(); break;
            case ROUNGE: fragment = new LoungeFragment(); break;
            case SEARCH: fragment = new FeedTopFragment(); break;
            case OTHER: fragment = new StoreTopFragment(); break;
            case MYPAGE: fragment = new MyPageFragment(); break;
            default: fragment = new SearchTopFragment(); break;
        }

        return fragment;
    }

    /**
     * Posted on EventBus to switch pages; tab must not be null, since its ordinal is read.
     */
    public static class TabChangeEvent {
        public Tab tab;
    }
}
