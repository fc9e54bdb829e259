/*
 * Shows Color entries as tappable swatches. getView reuses a recycled row when one is supplied,
 * reading its SquareLayout from the ColorViewHolder stored in the view's tag. It then picks the
 * swatch background from the item's color string and attaches a click handler that reports the
 * entry to the OnClickItemListener given to the constructor.
 */
package jp.obtenor.app.cocoppa.search;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.list.Color;
import jp.obtenor.app.cocoppa.widget.SquareLayout;

public class ColorAdapter extends ArrayAdapter<Color> {

    private final LayoutInflater inflater;
    public interface OnClickItemListener {
        public abstract void onClickItem(Color color);
    }
    private OnClickItemListener clickListener;

    public ColorAdapter(Context context,
                        ArrayList<Color> objects,
                        OnClickItemListener l) {
        // The resource id is passed as 0 because getView below inflates its own layout rather than
        // using ArrayAdapter's resource-based rows.
        super(context, 0, objects);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clickListener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Color color = getItem(position);
        ColorViewHolder holder = new ColorViewHolder();

        if( convertView == null ) {
            // The holder goes into the view's tag so that later calls given this recycled view can
            // skip findViewById.
            convertView = inflater.inflate(R.layout.color_adapter_convert_view, null);
            holder.swatch = (SquareLayout)convertView.findViewById(R.id.swatch);
            convertView.setTag(holder);
        } else {
            holder = (ColorViewHolder)convertView.getTag();
        }

        // A null color gets the default swatch, and colorful and white get their own drawables.
        // Any other string is read as a hex value without the leading #.
        if(color.color != null) {
            if(color.color.equals("colorful")) {
                holder.swatch.setBackgroundResource(R.drawable.color_adapter_swatch_2);
            } else if(color.color.equals("white")) {
                holder.swatch.setBackgroundResource(R.drawable.color_adapter_swatch_3);
            } else {
                // Only strings longer than five characters are drawn here. For example, ff0000
                // becomes #ff0000, giving a red oval 60 by 60. parseColor throws
                // IllegalArgumentException for text that is not a valid color.
                if (color.color.length() > 5) {
                    ShapeDrawable oval = new ShapeDrawable(new OvalShape());
                    oval.setIntrinsicHeight(60);
                    oval.setIntrinsicWidth(60);
                    oval.setBounds(new Rect(0, 0, 60, 60));
                    oval.getPaint().setColor(android.graphics.Color.parseColor("#" + color.color));
                    holder.swatch.setBackgroundDrawable(oval);
                }
            }
        }else {
            holder.swatch.setBackgroundResource(R.drawable.color_adapter_swatch);
        }
        holder.swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An entry whose color is null is reported to the listener as null instead of as
                // its Color object.
                if(color.color != null) {
                    clickListener.onClickItem(color);
                } else {
                    clickListener.onClickItem(null);
                }
            }
        });
        return convertView;
    }

    static class ColorViewHolder {
        SquareLayout swatch;
    }

}
