/*
 * Shows widget materials of one widget type as image cells and opens a material's link when its
 * image is tapped. Each row keeps a Holder in its view tag, filled by ButterKnife. The widget type
 * set at construction chooses the drawable that is passed to BitmapUtil.loadImage together with
 * the material's image. The list given to the constructor backs the adapter, so a caller that
 * appends to it and calls notifyDataSetChanged shows the new items.
 */
package jp.obtenor.app.cocoppa.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.customviews.ScaleImageView;
import jp.obtenor.app.cocoppa.util.AppUtils;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.library.ccphlibrary.model.Material;

public class CcphMaterialListAdapter extends ArrayAdapter<Material> {

    /**
     * getView uses the type to choose a per-type drawable; NONE keeps the default one.
     */
    public enum WidgetType {
        NONE, SEARCH, CLOCK, WEATHER, BATTERY
    }

    LayoutInflater inflater;
    private CcphMaterialListAdapter.WidgetType widgetType;

    public CcphMaterialListAdapter(Context context, CcphMaterialListAdapter.WidgetType widgetType, ArrayList<Material> items) {
        // Resource id 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's.
        super(context, 0, items);
        this.widgetType = widgetType;
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    static class Holder {
        @InjectView(R.id.image) ScaleImageView imageView;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // placeholder used unless a widget-specific one is picked on inflation
        int iconResource = R.drawable.ccph_material_list_adapter_icon_resource;
        Holder holder;
        // A recycled row already carries the Holder stored in its tag when it was first inflated.
        if (v != null) {
            holder = (Holder)v.getTag();
        } else {
            v = inflater.inflate(R.layout.item_search_ccph_widget, null);
            holder = new Holder();
            ButterKnife.inject(holder, v);
            v.setTag(holder);

            switch (widgetType) {
                case CLOCK:
                    iconResource = R.drawable.thumb_widget_4x1;
                    break;
                case WEATHER:
                    iconResource = R.drawable.thumb_widget_4x1;
                    break;
                case BATTERY:
                    iconResource = R.drawable.thumb_widget_2x2;
                    break;
                case SEARCH:
                    iconResource = R.drawable.thumb_widget_4x1_search_1_;
                    break;
                default:
                    // NOP
                    break;
            }
        }

        final Material material = getItem(position);
        // The resource id and the material's image go to BitmapUtil.loadImage together. The
        // listener below is set on every call, so a recycled row opens the material now at its
        // position, not the one it showed before.
        BitmapUtil.loadImage(getContext(), iconResource, material.image, holder.imageView);

        // click listener
        holder.imageView.setOnClickListener(view -> openMaterial(material, view));

        return v;
    }

    final void openMaterial(Material material, View v) {
        AppUtils.openMaterialLink(getContext(), material);
    }



}
