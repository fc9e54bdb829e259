/*
 * Displays Material items as one of three cell kinds, chosen by the adapter-wide type: an IconView
 * for "icon", a widget image for "widget", or a plain image inside a tintable layout for anything
 * else. Both constructors store their flags and then call configure, so the flags must be set
 * before it runs. configure picks a loading placeholder, builds the image loader options and
 * caches the inflater. Each getView loads the item's image through the shared ImageLoader, wraps
 * the item in a click callback to the outer listener, and reports the image URL to the application
 * object.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.google.android.gms.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.themestore.model.Material;
import jp.obtenor.app.cocoppa.home.themestore.view.ClickableImageView;
import jp.obtenor.app.cocoppa.home.themestore.view.IconView;

public class MaterialAdapter extends ArrayAdapter<Material>{

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private OnMaterialClickListener clickListener;
    /**
     * Only the first constructor sets this to a nonzero value. A nonzero value is painted behind
     * cells that are neither "icon" nor "widget".
     */
    private int tintColor = 0;
    /**
     * This is the icon cover style handed to IconView. Zero means no cover, and it also selects
     * which placeholder branch configure takes.
     */
    private int mode = 0;
    private String label = "";
    private String type;
    private Context context;
    private int layoutResId;
    private boolean enabled = true;
    private boolean showBadge = true;
    private boolean showTitle = true;
    private boolean compact = false;
    private boolean roundedIcons = false;
    private int cornerRadiusPx;

    private List<Material> materials = new ArrayList<Material>();

    public interface OnMaterialClickListener {
        void onMaterialClick(Material material, View v);
    }

    /**
     * Constructor
     */
    public MaterialAdapter(Context context, List<Material> materials, String type, int tintColor, int mode, OnMaterialClickListener listener){
        // compact and roundedIcons stay false here, so configure never takes the compact
        // placeholder or the rounded displayer.
        super(context,0,materials);
        this.tintColor = tintColor;
        this.mode = mode;
        this.materials = materials;

        configure(context, type, R.layout.icon_adapter, listener);
    }

    /**
     * Constructor
     *
     * @param compact | Whether to use the compact placeholder and icon background
     * @param roundedIcons | Whether to apply rounded corners to icon images
     */
    public MaterialAdapter(Context context, List<Material> materials, String type, OnMaterialClickListener listener, boolean compact, boolean roundedIcons){
        // mode and tintColor stay at zero here, so configure takes the mode-zero placeholder path,
        // and cells are never tinted or covered.
        super(context, 0, materials);
        this.compact = compact;
        this.roundedIcons = roundedIcons;
        this.materials = materials;

        configure(context, type, R.layout.icon_adapter, listener);
    }

    /**
     * Configure the adapter
     */
    private void configure(Context context, String type, int layoutResId, OnMaterialClickListener listener){
        this.context = context;
        this.inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.type = type;

        int defaultImage = 0;
        // For example, mode 0 with compact false and type "wp" gives base_store_activity_2. Any
        // nonzero mode ignores compact and only splits "icon" from everything else.
        if(mode == 0){
            if(compact){
                defaultImage = R.drawable.material_adapter_default_image;
            }else{
                if(type.equals("icon")){
                    defaultImage = R.drawable.noimage_icongray;
                }else if(type.equals("wp")){
                    defaultImage = R.drawable.base_store_activity_2;
                }else if(type.equals("theme")){
                    defaultImage = R.drawable.base_store_activity;
                }else if(type.equals("lounge")){
                    defaultImage = R.drawable.material_adapter_default_image_3;
                    // From here on getView treats lounge items exactly like themes; only their
                    // placeholder differs.
                    this.type = "theme";
                }else{
                    defaultImage = R.drawable.material_adapter_default_image_5;
                }
            }
        }else{
            if(type.equals("icon")){
                defaultImage = R.drawable.material_adapter_default_image_2;
            }else{
                defaultImage = R.drawable.material_adapter_default_image_4;
            }
        }

        // Set some options for our display images
        if(roundedIcons && type.equals("icon")){
            // Rounding applies only to icons and uses the material_adapter dimension as the corner
            // radius. Every other case gets the same options without a custom displayer. Both
            // variants cache in memory and on disk and decode with RGB_565 at a reduced sample
            // size.
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(defaultImage)
                    .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.material_adapter)))
                    .build();
        }else{
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(defaultImage)
                    .build();
        }

        this.imageLoader = ImageLoader.getInstance();
        this.clickListener = listener;

        this.layoutResId = layoutResId;

        // This is 12 dp converted to pixels and rounded to the nearest value: at density 2.0 it is
        // 24.5, which truncates to 24.
        cornerRadiusPx = (int) (context.getResources().getDisplayMetrics().density * 12.0f + 0.5f);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final MaterialViewHolder holder;
        // A recycled view keeps the holder made here, so the six view lookups happen once per
        // inflated cell.
        if (v == null) {
            v = inflater.inflate(this.layoutResId, null);

            holder = new MaterialViewHolder();
            holder.iconView = (IconView)v.findViewById(R.id.icon_view);
            holder.imageView = (ClickableImageView)v.findViewById(R.id.imageView);

            holder.iconLayout = (LinearLayout)v.findViewById(R.id.icon_layout);
            holder.imageLayout = (LinearLayout)v.findViewById(R.id.image_layout);
            holder.widgetLayout = (LinearLayout)v.findViewById(R.id.widget_layout);
            holder.widgetImageView = (ClickableImageView)v.findViewById(R.id.widget_imageview);

            v.setTag(holder);
        } else {
            holder = (MaterialViewHolder) v.getTag();
        }

        final Material material = getItem(position);

        /*
         * Set our onClickListener for the image view,
         * for all view types.
         */
        final View.OnClickListener materialClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(MaterialAdapter.this.clickListener != null){
                    MaterialAdapter.this.clickListener.onMaterialClick(material, v);
                }
            }
        };

        // Visibility is set on each bind rather than once, because recycled cells come back with
        // whatever the previous bind left.
        if(type.equals("icon")) {
            holder.iconLayout.setVisibility(View.GONE);

            /*
             * Set the small background image
             * for the IconView instance in compact mode
             */
            if(compact){
                holder.iconView.setBg(R.drawable.icon_adapter);
            }

            holder.iconView.setVisibility(View.VISIBLE);

            // A nonzero mode draws a cover over the icon. Mode zero instead strips the layout
            // padding and the IconView margin.
            if (mode != 0) {
                holder.iconView.setIconCover(mode);
            } else {
                holder.iconLayout.setPadding(0,0,0,0);
                holder.iconView.setMargin(0);
            }

            // In compact rounded mode setNullImage runs before loading; the load call itself is
            // the same on both branches.
            if(compact && roundedIcons) {
                holder.iconView.setNullImage();
                holder.iconView.setIconImage(imageLoader, material.getImage(), this.displayOptions);
            }else{
                holder.iconView.setIconImage(imageLoader, material.getImage(), this.displayOptions);
            }

            /*
             * Set a click listener for the image view
             * with our OnClickListener instance
             */
            holder.iconView.setOnClickListenerToImage(materialClickListener);

        }else{
            if(type.equals("widget")){
                holder.iconView.setVisibility(View.GONE);
                holder.iconLayout.setVisibility(View.GONE);

                holder.widgetLayout.setVisibility(View.VISIBLE);

                holder.widgetImageView.setOnClickListener(materialClickListener);
                holder.widgetImageView.setImage(imageLoader, material.getImage(), this.displayOptions);
            }else{
                holder.iconView.setVisibility(View.GONE);
                holder.iconLayout.setVisibility(View.VISIBLE);

                holder.imageView.setImage(imageLoader,material.getImage(),this.displayOptions);
                holder.imageView.setOnClickListener(materialClickListener);

                // Zero is treated as no tint and leaves the layout background untouched.
                if (tintColor != 0) {
                    holder.iconLayout.setBackgroundColor(tintColor);
                }
            }
        }

        // This runs for every bound cell, including re-binds of the same position, so the
        // application object can receive the same URL many times while scrolling.
        MyApplication.getInstance().addImageUrl(material.getImage());

        return v;
    }

    @Override
    public int getCount() {
        // The count comes from the list kept in this field rather than the superclass's, and a
        // null list gives zero instead of throwing.
        return materials == null ? 0 : materials.size();
    }

    class MaterialViewHolder {
        IconView iconView;
        ClickableImageView imageView;
        ClickableImageView widgetImageView;

        LinearLayout iconLayout;
        LinearLayout imageLayout;
        LinearLayout widgetLayout;
    }

}
