/*
 * Keeps the bottom tab bar's icons, selection indicators and label colours in step with the
 * selected tab and with badge flags. The constructor binds five tab views and tags each container
 * with its Tab. A click only reports that Tab to the TabSelectionListener; the display changes
 * when selectTab or a BadgeUpdateEvent runs refreshTabs. The constructor does not call
 * refreshTabs, so the bar shows the layout's own state until one of those runs.
 */
package jp.obtenor.app.cocoppa;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.obtenor.app.cocoppa.MainTopFragment.Tab;

public class TabViewController implements View.OnClickListener {
    /**
     * Carries badge flags for the OTHER and MYPAGE tabs only; no other tab has a badge state that
     * can change.
     */
    public static class BadgeUpdateEvent {
        public boolean hasOtherBadge;
        public boolean hasMyPageBadge;
    }

    /**
     * Four drawable ids per tab; -1 marks a tab with no badge artwork.
     */
    private static class TabIcons {
        TabIcons(int activeIcon, int inactiveIcon, int activeBadgeIcon, int inactiveBadgeIcon) {
            this.activeIcon = activeIcon;
            this.inactiveIcon = inactiveIcon;
            this.activeBadgeIcon = activeBadgeIcon;
            this.inactiveBadgeIcon = inactiveBadgeIcon;
        }
        int activeIcon;
        int inactiveIcon;
        int activeBadgeIcon;
        int inactiveBadgeIcon;
    }

    private static class TabHolder {
        public LinearLayout container;
        public TextView label;
        public ImageView icon;
        public View indicator;
    }


    /**
     * Static, so all instances share it; each constructor overwrites the same five entries.
     */
    static final EnumMap<Tab, TabIcons> iconResources = new EnumMap<Tab, TabIcons>(Tab.class);

    private Map<Tab, TabHolder> tabViews;
    /**
     * All tabs start false, and only onEventMainThread changes OTHER and MYPAGE, so the -1 badge
     * ids of the other tabs are never passed to setImageResource.
     */
    private EnumMap<Tab, Boolean> badgeStates = new EnumMap<Tab, Boolean>(Tab.class);
    private Context context;
    /**
     * Assigning this field directly does not redraw; selectTab does.
     */
    public Tab selectedTab = Tab.TOP;
    TabSelectionListener listener;

    TabViewController(Context context, final View view, TabSelectionListener listener) {
        // Every Tab needs an entry here and in tabViews. refreshTabs unboxes badgeStates.get, and
        // the loop below dereferences tabViews.get, so a missing constant throws
        // NullPointerException.
        for (Tab tab : Tab.values()) {
            badgeStates.put(tab, false);
        }

        tabViews = new EnumMap<Tab, TabHolder>(Tab.class);
        iconResources.put(Tab.TOP, new TabIcons(
                R.drawable.bt_tab_top_on,
                R.drawable.bt_tab_top_off,
                -1,
                -1));
        iconResources.put(Tab.ROUNGE, new TabIcons(
                R.drawable.bt_tab_lounge_on,
                R.drawable.bt_tab_lounge_off,
                -1,
                -1));
        iconResources.put(Tab.SEARCH, new TabIcons(
                R.drawable.bt_tab_search_on,
                R.drawable.bt_tab_search_off,
                -1,
                -1));
        iconResources.put(Tab.OTHER, new TabIcons(
                R.drawable.bt_tab_another_on,
                R.drawable.bt_tab_another_off,
                R.drawable.bt_tab_another_on_new,
                R.drawable.bt_tab_another_off_new));
        iconResources.put(Tab.MYPAGE, new TabIcons(
                R.drawable.bt_tab_mypage_on,
                R.drawable.bt_tab_mypage_off,
                R.drawable.bt_tab_mypage_on_new,
                R.drawable.bt_tab_mypage_off_new));
        this.context = context;
        this.listener = listener;
        // Each anonymous TabHolder fills its fields in an instance initializer from the view
        // passed to the constructor.
        tabViews.put(Tab.TOP, new TabHolder() {
            {
                container = (LinearLayout) view.findViewById(R.id.top);
                icon = (ImageView) view.findViewById(R.id.icon_3);
                label = (TextView) view.findViewById(R.id.label_2);
                indicator = view.findViewById(R.id.indicator_2);
            }
        });
        tabViews.put(Tab.ROUNGE, new TabHolder() {
            {
                container = (LinearLayout) view.findViewById(R.id.rounge);
                icon = (ImageView) view.findViewById(R.id.icon_4);
                label = (TextView) view.findViewById(R.id.label_3);
                indicator = view.findViewById(R.id.indicator_3);
            }
        });
        tabViews.put(Tab.SEARCH, new TabHolder() {
            {
                container = (LinearLayout) view.findViewById(R.id.search);
                icon = (ImageView) view.findViewById(R.id.icon_5);
                label = (TextView) view.findViewById(R.id.label_4);
                indicator = view.findViewById(R.id.indicator_4);
            }
        });
        tabViews.put(Tab.OTHER, new TabHolder() {
            {
                container = (LinearLayout) view.findViewById(R.id.other);
                icon = (ImageView) view.findViewById(R.id.icon_6);
                label = (TextView) view.findViewById(R.id.label_5);
                indicator = view.findViewById(R.id.indicator_5);
            }
        });
        tabViews.put(Tab.MYPAGE, new TabHolder() {
            {
                container = (LinearLayout) view.findViewById(R.id.mypage);
                icon = (ImageView) view.findViewById(R.id.icon_7);
                label = (TextView) view.findViewById(R.id.label_6);
                indicator = view.findViewById(R.id.indicator_6);
            }
        });

        for (Tab tab : Tab.values()) {
            tabViews.get(tab).container.setOnClickListener(this);
            // The tag is how onClick recovers which Tab was tapped.
            tabViews.get(tab).container.setTag(tab);
        }

    }

    public void selectTab(Tab tab) {
        this.selectedTab = tab;
        refreshTabs();
    }

    private void refreshTabs() {
        for (Tab tab : Tab.values()) {
            boolean active = selectedTab == tab;
            boolean hasBadge = badgeStates.get(tab);
            if (active) {
                // The icon is chosen by active state and badge: MYPAGE selected with a badge shows
                // bt_tab_mypage_on_new, and MYPAGE unselected without one shows bt_tab_mypage_off.
                tabViews.get(tab).icon.setImageResource(hasBadge ? iconResources.get(tab).activeBadgeIcon
                                                                 : iconResources.get(tab).activeIcon);
            } else {
                tabViews.get(tab).icon.setImageResource(hasBadge ? iconResources.get(tab).inactiveBadgeIcon
                                                                 : iconResources.get(tab).inactiveIcon);
            }
            // INVISIBLE rather than GONE keeps each indicator's space in the layout.
            tabViews.get(tab).indicator.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
            tabViews.get(tab).label.setTextColor(context.getResources().getColor(active ? R.color.text_selected : R.color.text_color));
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener a tap does nothing; the selection changes only when selectTab is
        // called.
        if (listener != null) {
            listener.onTabSelected((Tab)view.getTag());
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(BadgeUpdateEvent e) {
        // Both flags are overwritten from the event, so a false clears an earlier badge before the
        // redraw.
        badgeStates.put(Tab.OTHER, e.hasOtherBadge);
        badgeStates.put(Tab.MYPAGE, e.hasMyPageBadge);
        refreshTabs();
    }

    interface TabSelectionListener {
        void onTabSelected(Tab tab);
    }
}
