package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MultiButtonListView extends ListView implements View.OnClickListener {
   public MultiButtonListView(Context context) {
      super(context);
   }

   public MultiButtonListView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public void onClick(View v) {
      // Each child view must carry its row position as an Integer tag; a missing or non-Integer
      // tag throws here.
      int position = (Integer)v.getTag();
      this.performItemClick(v, position, v.getId());
   }
}
