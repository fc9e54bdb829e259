/*
 * Renders each ColorItem as a square view whose background shows that item's color. The code
 * "colorful" and the code "ffffff" each get a drawable resource, and any other code becomes a
 * 60x60 oval filled with the parsed hex color. A code that cannot be parsed falls back to a white
 * background, and a null code gives a blue one. SwatchView keeps every cell square by measuring
 * its height with the width spec.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.home.themestore.model.ColorItem;

public class ColorDotAdapter extends ArrayAdapter<ColorItem> {
	private Context context;
	
	private boolean selected = false;
	
	public static final ArrayList<ColorItem> items = new ArrayList<ColorItem>();

	public ColorDotAdapter(Context context, ArrayList<ColorItem> items) {
		super(context, 0, items);
		this.context = context;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorItem item = getItem(position);    
        ViewHolder viewHolder = new ViewHolder();
        // A new SwatchView is created only when no view is given for reuse. A reused view gets
        // back the holder stored in its tag.
        if (convertView == null) {
            viewHolder.swatch = new SwatchView(context);
            convertView = viewHolder.swatch;
            convertView.setTag(viewHolder);
        
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (item.code != null) {
        	// Width fills the grid column and height is left to the view. SwatchView's onMeasure
        	// then makes the height equal to the width.
        	AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT, 1);
	        convertView.setLayoutParams(params);
	        try {
	        	// Codes are stored without a leading '#', so the code is compared as it stands,
	        	// and the '#' is added only for parsing.
	        	if ("colorful".equals(item.code)) {
	        		convertView.setBackgroundResource(R.drawable.color_swatch);
	        	} else if("ffffff".equals(item.code)) {
	        		convertView.setBackgroundResource(R.drawable.white_swatch);
	        	} else {
	        		ShapeDrawable oval = new ShapeDrawable (new OvalShape());
					oval.setIntrinsicHeight(60);
					oval.setIntrinsicWidth(60);
					oval.setBounds(new Rect(0, 0, 60, 60));
					// Color.parseColor throws IllegalArgumentException for a malformed value, for
					// example "#zz". The catch below then shows plain white instead.
					oval.getPaint().setColor(Color.parseColor("#" + item.code));
					
					convertView.setBackground(oval);
	        	}
	        } catch(Exception e) {  
	        	convertView.setBackgroundColor(Color.WHITE);
	        } 	
        } else {
        	// An item without a code still occupies a cell, drawn in blue.
        	convertView.setBackgroundColor(Color.BLUE);
        }
        return convertView;
    }

    static class ViewHolder {
    	SwatchView swatch;
    }

    class SwatchView extends View {
    	public SwatchView(Context context) {
	    	super(context);
    	}

	    /**
	     * Passing the width spec as both dimensions makes the measured height equal the column
	     * width. For example, a 100px wide column gives a 100x100 cell.
	     */
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    	// 正方形にする
	    	super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	    }
    }
}
