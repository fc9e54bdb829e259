/*
 * Renders each ColorItem as a square grid cell filled with a flat background color parsed from its
 * hex code. The code "colorful" always uses a drawable. White uses its own drawable only when the
 * three-argument constructor enabled the white fallback. Unparseable codes show white, and null
 * codes show blue. SwatchView measures its height with the width spec so cells stay square.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.home.themestore.model.ColorItem;

public class ColorSwatchAdapter extends ArrayAdapter<ColorItem> {
	private Context context;
	/**
	 * False unless the three-argument constructor sets it. When it is true, the code "ffffff" gets
	 * the white_button_bg drawable instead of a flat white fill.
	 */
	private boolean whiteFallback = false;

	public static final ArrayList<ColorItem> items = new ArrayList<ColorItem>();

	public ColorSwatchAdapter(Context context, ArrayList<ColorItem> items) {
		super(context, 0, items);
		this.context = context;
	}
	
	public ColorSwatchAdapter(Context context, ArrayList<ColorItem> items, boolean hasWhiteFallback) {
		super(context, 0, items);
		this.context = context;
		whiteFallback = hasWhiteFallback;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorItem item = getItem(position);    
        ViewHolder viewHolder = new ViewHolder();
        // Only a fresh view gets a new SwatchView and a holder tag. A reused view reads its holder
        // back from the tag.
        if (convertView == null) {
            viewHolder.swatch = new SwatchView(context);
            convertView = viewHolder.swatch;
            convertView.setTag(viewHolder);
        
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (item.code != null) {
        	AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT, 1);
	        convertView.setLayoutParams(params);
	        try {
	        	if ("colorful".equals(item.code)) {
	        		convertView.setBackgroundResource(R.drawable.color_button_bg);
	        	} else if (whiteFallback && "ffffff".equals(item.code)) {
	        		convertView.setBackgroundResource(R.drawable.white_button_bg);
	        	} else {
	        		// A malformed code, for example "12345", makes parseColor throw, and the catch
	        		// paints the cell white.
	        		convertView.setBackgroundColor(Color.parseColor("#" + item.code));
	        	}
	        } catch(Exception e) { 
	        	convertView.setBackgroundColor(Color.WHITE);
	        } 	
        } else {
        	// A null code is still drawn, in blue.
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
	     * Using the width spec for the height makes each cell exactly as tall as its stretched
	     * column is wide.
	     */
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    	// 正方形にする
	    	super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	    }
    }
}
