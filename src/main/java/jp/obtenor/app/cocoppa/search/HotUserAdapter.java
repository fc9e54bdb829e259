/*
 * Binds each HotUser to a list row with a thumbnail, an optional country flag, a name, a follow
 * button and a horizontal strip of the user's materials. Clicks on the thumbnail, name, follow
 * button and row layout all go to the parent MultiButtonListView, with the row position as the
 * view's tag, so the hosting screen tells them apart by view id. A material click goes to the
 * HotUserActions listener when one was kept; otherwise it is forwarded to the list view as a click
 * on the strip. The showFollow flag decides whether the listener is kept, whether the follow
 * button can show, and whether wallpaper and homescreen kinds get the "_post" suffix.
 */
package jp.obtenor.app.cocoppa.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MultiButtonListView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.gsonmodel.HotUser;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleHs;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleIcon;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleWp;
import jp.obtenor.app.cocoppa.page.user.FlagImageCache;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.StringUtil;
import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.widget.CCHorizontalMaterialView;
import jp.obtenor.app.customviews.ScaleImageView;

public class HotUserAdapter extends ArrayAdapter<HotUser> {
    private final LayoutInflater inflater;
    /**
     * The same list object passed to the constructor and to super, so rows added to it by the
     * caller appear after notifyDataSetChanged.
     */
    List<HotUser> items;
    private HotUserActions listener;
    private boolean showFollow;
    Context context;

    public HotUserAdapter(Context context, List<HotUser> data, HotUserActions listener, boolean showFollow) {
        super(context, 0, data);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = data;
        this.context = context;
        // With showFollow false the listener stays null, so material clicks fall back to
        // listView.onClick in getView.
        if (showFollow) {
            this.listener = listener;
        }
        this.showFollow = showFollow;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HotUser item = getItem(position);
        // A new holder is built on every call, but a recycled row replaces it with the one stored
        // in its tag; only a newly inflated row fills and stores this one.
        ViewHolder holder = new ViewHolder();
        // The parent must be a MultiButtonListView; it is the click listener for every clickable
        // part of the row.
        final MultiButtonListView listView = (MultiButtonListView) parent;
        if (convertView == null) {
            if (item != null) {
                convertView = this.inflater
                        .inflate(R.layout.list_item_user, null);
                // This id comes from the ccplcommon R class rather than the app's R, and it must
                // match the id in list_item_user.
                holder.mainLayout = (LinearLayout) convertView.findViewById(jp.obtenor.app.ccplcommon.R.id.layout_main);
                holder.image = (ScaleImageView) convertView
                        .findViewById(R.id.user_image);
                holder.divider = convertView
                        .findViewById(R.id.divider);
                holder.flagImage = (ImageView) convertView
                        .findViewById(R.id.flag_image);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.name_text);
                holder.followLayout = (LinearLayout) convertView.findViewById(R.id.follow_btn);
                holder.followText = (TextView) convertView.findViewById(R.id.follow_text);
                holder.materialView = (CCHorizontalMaterialView) convertView.findViewById(
                        R.id.material_view
                );
                // Storing the holder lets a recycled row skip every findViewById call.
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (item != null) {
            if (holder.image != null) {
                BitmapUtil.loadImage(getContext(), R.drawable.default_user_thumb, item.image,
                        holder.image);
                holder.image.setOnClickListener(listView);
                // The position tag is how the list view's click handling finds which row was
                // tapped.
                holder.image.setTag(position);
            }
            if (holder.flagImage != null) {
                // A blank country makes the flag INVISIBLE rather than GONE, so it still takes up
                // its space in the layout.
                if (StringUtil.isBlank(item.country)) {
                    holder.flagImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.flagImage.setVisibility(View.VISIBLE);
                    holder.flagImage.setImageBitmap(FlagImageCache.loadFlagImage(item.country));
                }
            }

            if (holder.nameText != null) {
                holder.nameText.setText(item.name);
                holder.nameText.setTag(position);
                holder.nameText.setOnClickListener(listView);
            }
            // A cached follow state above -1 overrides the server value, so follow changes made
            // elsewhere in the app show here; -1 or less keeps item.isFollow.
            if (MyApplication.getFollowState(item.id) > -1) {
                item.isFollow = MyApplication.getFollowState(item.id);
            }
            if (holder.followText != null && holder.followLayout != null) {
                // The follow button is hidden on the signed-in user's own row and whenever
                // showFollow is false; the divider shows in its place.
                if (item.id != UserPrefs.getUserId() && showFollow) {
                    holder.divider.setVisibility(View.GONE);
                    holder.followText.setVisibility(View.VISIBLE);
                    holder.followLayout.setVisibility(View.VISIBLE);
                    // Only isFollow == 1 gets the followed style; any other value is drawn as not
                    // followed.
                    ViewHelpers.applyTabStyle(item.isFollow == 1,
                            holder.followLayout, holder.followText);
                    holder.followLayout.setTag(position);
                    holder.followLayout.setOnClickListener(listView);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.followText.setVisibility(View.GONE);
                    holder.followLayout.setVisibility(View.GONE);
                }
            }
            // Only one kind of material is shown, chosen as the first non-empty list in the order
            // icons, wps, hss. For example, a user with no icons and 3 wallpapers gets type "wp"
            // (or "wp_post" without showFollow) and 3 strip items.
            String type = null;
            List<CCHorizontalMaterialView.MaterialItem> list = new ArrayList<>();
            if (item.icons != null && item.icons.size() > 0) {
                type = "icon";
                for (final SimpleIcon i : item.icons) {
                    // An anonymous subclass with an instance initializer copies the icon's image,
                    // id and kisekaeFlg into a strip item.
                    list.add(new CCHorizontalMaterialView.MaterialItem() {
                        {
                            image = i.image;
                            id = i.id;
                            kisekaeFlg = i.kisekaeFlg;
                        }
                    });
                }
            } else if (item.wps != null && item.wps.size() > 0) {
                if (showFollow) {
                    type = "wp";
                } else {
                    type = "wp_post";
                }
                for (final SimpleWp i : item.wps) {
                    list.add(new CCHorizontalMaterialView.MaterialItem() {
                        {
                            image = i.image;
                            id = i.id;
                            imgHeight = i.imgHeight;
                            kisekaeFlg = i.kisekaeFlg;
                        }
                    });
                }
            } else if (item.hss != null && item.hss.size() > 0) {
                if (showFollow) {
                    type = "hs";
                } else {
                    type = "hs_post";
                }
                for (final SimpleHs i : item.hss) {
                    // Homescreen items carry imgHeight but no kisekaeFlg, unlike the other two
                    // kinds.
                    list.add(new CCHorizontalMaterialView.MaterialItem() {
                        {
                            image = i.image;
                            id = i.id;
                            imgHeight = i.imgHeight;
                        }
                    });
                }
            }
            // Rows with no materials hide the strip, set up the mainLayout click and return here.
            if (TextUtils.isEmpty(type)) {
               holder.materialView.setVisibility(View.GONE);
               if (holder.mainLayout != null) {
                   holder.mainLayout.setOnClickListener(listView);
                   holder.mainLayout.setTag(position);
               }
               return convertView;
            }
            holder.materialView.setVisibility(View.VISIBLE);
            final View materialView = holder.materialView;
            materialView.setTag(position);
            // Each kind string is mapped to a listener method; the "_post" kinds open the same
            // pages as their plain kinds, and any other string does nothing.
            CCHorizontalMaterialView.OnMaterialClickListener buttonClickListener = new CCHorizontalMaterialView.OnMaterialClickListener() {
                @Override
                public void onItemClick(Object obj, String p, long id, int index) {
                    if (listener != null) {
                        switch (p) {
                            case "icon":
                                listener.onIconClick(id);
                                break;
                            case "wp":
                                listener.onWpClick(id);
                                break;
                            case "wp_post":
                                listener.onWpClick(id);
                                break;
                            case "hs":
                                listener.onHsClick(id);
                                break;
                            case "hs_post":
                                listener.onHsClick(id);
                                break;
                        }
                    } else {
                        // With no listener, the tap is passed on as a click on the whole strip,
                        // whose tag was set to the row position above.
                        listView.onClick(materialView);
                    }
                }

                @Override
                public void onMoreClick(Object obj, String type) {
                }
            };
            // Read-more and the divider are turned off, so onMoreClick above is left with an empty
            // body.
            CCHorizontalMaterialView.MaterialBuilder builder = new CCHorizontalMaterialView.MaterialBuilder()
                    .setReadMore(false)
                    .setItems(list)
                    .setDivider(false)
                    .setKind(type)
                    .setListener(buttonClickListener);
            holder.materialView.setBuilder(builder);
            // The strip as a whole is a row click target only when showFollow is on.
            if (showFollow) {
                holder.materialView.setOnClickListener(listView);
                holder.materialView.setTag(position);
            }
        }

        // Rows that have materials get the same layout click and tag set up as the empty rows that
        // returned early.
        if (holder.mainLayout != null) {
            holder.mainLayout.setOnClickListener(listView);
            holder.mainLayout.setTag(position);
        }
        return convertView;
    }

    /**
     * Caches the row's child views, which are looked up once per inflated row; a field stays null
     * if the layout has no view with that id.
     */
    static class ViewHolder {
        LinearLayout mainLayout;
        ScaleImageView image;
        View divider;
        ImageView flagImage;
        TextView nameText;
        LinearLayout followLayout;
        TextView followText;
        CCHorizontalMaterialView materialView;
    }

    /**
     * Callbacks for a tapped strip item, each given the item's id for opening the matching detail
     * page.
     */
    public interface HotUserActions {
        void onIconClick(long id);

        void onWpClick(long id);

        void onHsClick(long id);
    }
}
