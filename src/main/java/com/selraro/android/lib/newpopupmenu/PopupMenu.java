package com.selraro.android.lib.newpopupmenu;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.android_newpopupmenu_lib.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PopupMenu {
   private Context mContext;
   private LayoutInflater mInflater;
   private View mShowView;
   private int mWidth = 200;
   private int mXBorder;
   private PopupMenu.OnItemSelectedListener mListener;
   private List<MenuItem> mItems;
   private PopupWindow mPopupWindow;
   private View mContentView;
   private WindowManager mWindowManager;
   private float mScale;
   private TextView mHeaderTitleView;
   private ListView mItemsView;

   public PopupMenu(Context context) {
      this.mContext = context;
      this.mInflater = (LayoutInflater)context.getSystemService("layout_inflater");
      this.mWindowManager = (WindowManager)context.getSystemService("window");
      DisplayMetrics dm = new DisplayMetrics();
      this.mWindowManager.getDefaultDisplay().getMetrics(dm);
      this.mScale = dm.scaledDensity;
      // The default width is half the screen, replacing the field's 200. At 1080 px it is 540.
      this.mWidth = dm.widthPixels / 2;
      // Multiply before dividing so integer math keeps precision: 1080 px gives 1080*3/5 = 648,
      // while 3/5 alone would be 0.
      this.mXBorder = dm.widthPixels * 3 / 5;
      this.mItems = new ArrayList<>();
      this.mPopupWindow = new PopupWindow(context);
      this.mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
         public boolean onTouch(View v, MotionEvent event) {
            // ACTION_OUTSIDE: a touch outside the popup closes it
            if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
               PopupMenu.this.mPopupWindow.dismiss();
               return true;
            } else {
               return false;
            }
         }
      });
      // Inflated without a parent, so root layout params come from show, which sets wrap_content
      // before measuring.
      View layout = this.mInflater.inflate(R.layout.popup_menu, (ViewGroup)null);
      this.setContentView(layout);
   }

   private void setContentView(View root) {
      this.mContentView = root;
      // Both views are found once here; the header and list persist across shows.
      this.mItemsView = (ListView)this.mContentView.findViewById(R.id.items);
      this.mHeaderTitleView = (TextView)root.findViewById(R.id.header_title);
      this.mPopupWindow.setContentView(root);
   }

   /**
    * The title is resolved now from the resource id. Items are appended in order and ids may
    * repeat.
    */
   public MenuItem add(int itemId, int titleRes) {
      MenuItem item = new MenuItem();
      item.setItemId(itemId);
      item.setTitle(this.mContext.getString(titleRes));
      this.mItems.add(item);
      return item;
   }

   public MenuItem add(int itemId, String title) {
      MenuItem item = new MenuItem();
      item.setItemId(itemId);
      item.setTitle(title);
      this.mItems.add(item);
      return item;
   }

   public void show() {
      this.show((View)null);
   }

   public void setShowView(View showView) {
      this.mShowView = showView;
   }

   public void show(View anchor) {
      // Showing an empty menu is rejected rather than opening a blank popup.
      if(this.mItems.size() == 0) {
         throw new IllegalStateException("PopupMenu#add was not called with a menu item to display.");
      } else {
         this.preShow();
         // Used only when there is no anchor, where the 80dp y offset
         // is measured from the screen centre.
         int location = Gravity.CENTER;
         PopupMenu.MenuItemAdapter adapter = new PopupMenu.MenuItemAdapter(this.mContext, this.mItems);
         this.mItemsView.setAdapter(adapter);
         // The adapter is built on mItems, so the clicked index maps straight back to the
         // MenuItem. With no listener, the popup stays open when a show view is set.
         this.mItemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
               if(PopupMenu.this.mListener != null) {
                  // Dismiss before the callback so a listener that opens another popup does not
                  // find this one still showing.
                  PopupMenu.this.mPopupWindow.dismiss();
                  PopupMenu.this.mListener.onItemSelected(PopupMenu.this.mItems.get(index));
               } else if(PopupMenu.this.mShowView == null) {
                  PopupMenu.this.mPopupWindow.dismiss();
               }

            }
         });
         if(anchor != null) {
            int[] screenPos = new int[2];
            anchor.getLocationOnScreen(screenPos);
            int x = screenPos[0];
            int y = screenPos[1];
            this.mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.mContentView.measure(-2, -2);
            // Set from item ids, not item count: any item whose id is above 4 selects the
            // tall-menu offsets below.
            boolean hHeight = false;
            int hh = this.mWindowManager.getDefaultDisplay().getHeight();
            int hw = this.mWindowManager.getDefaultDisplay().getWidth();
            boolean downward;
            if(y > hh / 2) {
               downward = true;
            } else {
               downward = false;
            }

            boolean rightward;
            if(x > hw / 2) {
               rightward = true;
            } else {
               rightward = false;
            }

            boolean horizontalMenu;
            // Unit 1 is dip, so this is true within 100dp of the screen bottom. With a 1920 px
            // height at density 2.0, any y above 1720 qualifies.
            if(y > hh - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, this.mContext.getResources().getDisplayMetrics())) {
               horizontalMenu = true;
            } else {
               horizontalMenu = false;
            }

            Iterator<MenuItem> iterator = this.mItems.iterator();

            while(iterator.hasNext()) {
               MenuItem item = iterator.next();
               if(item.getItemId() > 4) {
                  hHeight = true;
                  break;
               }
            }

            // Choose the balloon background and offset from where the anchor sits on screen
            int offsetDp;
            // Checks run in order: near the bottom edge wins, then tall menu, then upper or lower
            // half.
            if(horizontalMenu) {
               // Only sizes 2 and 3 have their own lift; a single item, like four or more, falls
               // to 200dp.
               switch(this.mItems.size()) {
               case 2:
                  offsetDp = 100;
                  break;
               case 3:
                  offsetDp = 150;
                  break;
               default:
                  offsetDp = 200;
               }

               y = (int)((float)y - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)offsetDp, this.mContext.getResources().getDisplayMetrics()));
               if(rightward) {
                  x = (int)((float)x - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, this.mContext.getResources().getDisplayMetrics()));
                  this.mPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.balloon_down_right_gray));
               } else {
                  x = (int)((float)x - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, this.mContext.getResources().getDisplayMetrics()));
                  this.mPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.balloon_down_left_gray));
               }

               // Only the left edge is kept on screen; a negative x becomes 10 px.
               if(x < 0) {
                  x = 10;
               }
            } else if(hHeight) {
               if(downward) {
                  offsetDp = this.mItems.size() > 2?150:100;
                  y = (int)((float)y - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)offsetDp, this.mContext.getResources().getDisplayMetrics()));
                  // The balloon side uses mXBorder (3/5 of the width), while the bottom-edge
                  // branch uses rightward (1/2), so the two can disagree.
                  this.mPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(x > this.mXBorder?R.drawable.balloon_down_right_gray:R.drawable.balloon_down_left_gray));
               } else {
                  y = (int)((float)y + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90.0F, this.mContext.getResources().getDisplayMetrics()));
                  this.mPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(x > this.mXBorder?R.drawable.balloon_up_right_gray:R.drawable.balloon_up_left_gray));
               }
            } else if(downward) {
               // The popup is lifted above the point by item count: 4+ items 190dp, 3 items 150dp,
               // 2 items 110dp, 1 item 60dp. At density 2.0 with four items, y drops by 380 px.
               y = (int)((float)y - (this.mItems.size() > 3?TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190.0F, this.mContext.getResources().getDisplayMetrics()):(this.mItems.size() > 2?TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150.0F, this.mContext.getResources().getDisplayMetrics()):(this.mItems.size() > 1?TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110.0F, this.mContext.getResources().getDisplayMetrics()):TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0F, this.mContext.getResources().getDisplayMetrics())))));
               this.mPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(x > this.mXBorder?R.drawable.balloon_down_right_gray:R.drawable.balloon_down_left_gray));
            } else {
               // In the upper half, the popup opens 90dp below the point with an upward balloon.
               y = (int)((float)y + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90.0F, this.mContext.getResources().getDisplayMetrics()));
               this.mPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(x > this.mXBorder?R.drawable.balloon_up_right_gray:R.drawable.balloon_up_left_gray));
            }

            // NO_GRAVITY makes x and y absolute screen coordinates, matching getLocationOnScreen
            // above.
            this.mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
         } else {
            // With no anchor and no show view, the context must be an Activity or this cast
            // throws.
            anchor = this.mShowView != null?this.mShowView:((Activity)this.mContext).getWindow().getDecorView();
            this.mPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.balloon_up_left_gray));
            this.mPopupWindow.showAtLocation(anchor, location, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0F, this.mContext.getResources().getDisplayMetrics()));
         }

      }
   }

   /**
    * x and y are screen coordinates, and placement follows the same rules as show(View). The
    * parent is the show view, or the Activity's decor view.
    */
   public void show(int x, int y) {
      if(this.mItems.size() == 0) {
         throw new IllegalStateException("PopupMenu#add was not called with a menu item to display.");
      } else {
         this.preShow();
         PopupMenu.MenuItemAdapter adapter = new PopupMenu.MenuItemAdapter(this.mContext, this.mItems);
         this.mItemsView.setAdapter(adapter);
         this.mItemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
               if(PopupMenu.this.mListener != null) {
                  PopupMenu.this.mPopupWindow.dismiss();
                  PopupMenu.this.mListener.onItemSelected(PopupMenu.this.mItems.get(index));
               } else if(PopupMenu.this.mShowView == null) {
                  PopupMenu.this.mPopupWindow.dismiss();
               }

            }
         });
         this.mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
         this.mContentView.measure(-2, -2);
         boolean hHeight = false;
         int hh = this.mWindowManager.getDefaultDisplay().getHeight();
         int hw = this.mWindowManager.getDefaultDisplay().getWidth();
         boolean downward;
         if(y > hh / 2) {
            downward = true;
         } else {
            downward = false;
         }

         boolean rightward;
         if(x > hw / 2) {
            rightward = true;
         } else {
            rightward = false;
         }

         boolean horizontalMenu;
         if(y > hh - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, this.mContext.getResources().getDisplayMetrics())) {
            horizontalMenu = true;
         } else {
            horizontalMenu = false;
         }

         Iterator<MenuItem> iterator = this.mItems.iterator();

         while(iterator.hasNext()) {
            MenuItem item = iterator.next();
            if(item.getItemId() > 4) {
               hHeight = true;
               break;
            }
         }

         // Choose the balloon background and offset from where the point sits on screen
         int offsetDp;
         if(horizontalMenu) {
            switch(this.mItems.size()) {
            case 2:
               offsetDp = 100;
               break;
            case 3:
               offsetDp = 150;
               break;
            default:
               offsetDp = 200;
            }

            y = (int)((float)y - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)offsetDp, this.mContext.getResources().getDisplayMetrics()));
            int left;
            if(rightward) {
               left = (int)((float)x - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, this.mContext.getResources().getDisplayMetrics()));
               this.mPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.balloon_down_right_gray));
            } else {
               left = (int)((float)x - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, this.mContext.getResources().getDisplayMetrics()));
               this.mPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.balloon_down_left_gray));
            }

            // A left position off screen is pinned to 10 px; otherwise the shifted value is used.
            if(left < 0) {
               x = 10;
            } else {
               x = left;
            }
         } else if(hHeight) {
            if(downward) {
               offsetDp = this.mItems.size() > 2?150:100;
               y = (int)((float)y - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)offsetDp, this.mContext.getResources().getDisplayMetrics()));
               this.mPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(x > this.mXBorder?R.drawable.balloon_down_right_gray:R.drawable.balloon_down_left_gray));
            } else {
               y = (int)((float)y + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90.0F, this.mContext.getResources().getDisplayMetrics()));
               this.mPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(x > this.mXBorder?R.drawable.balloon_up_right_gray:R.drawable.balloon_up_left_gray));
            }
         } else if(downward) {
            y = (int)((float)y - (this.mItems.size() > 3?TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190.0F, this.mContext.getResources().getDisplayMetrics()):(this.mItems.size() > 2?TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150.0F, this.mContext.getResources().getDisplayMetrics()):(this.mItems.size() > 1?TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110.0F, this.mContext.getResources().getDisplayMetrics()):TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0F, this.mContext.getResources().getDisplayMetrics())))));
            this.mPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(x > this.mXBorder?R.drawable.balloon_down_right_gray:R.drawable.balloon_down_left_gray));
         } else {
            y = (int)((float)y + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90.0F, this.mContext.getResources().getDisplayMetrics()));
            this.mPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(x > this.mXBorder?R.drawable.balloon_up_right_gray:R.drawable.balloon_up_left_gray));
         }

         // Without a show view, the context must be an Activity.
         View parent = this.mShowView != null?this.mShowView:((Activity)this.mContext).getWindow().getDecorView();
         this.mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
      }
   }

   /**
    * Runs on every show, so width changes from setWidth take effect on the next show.
    */
   private void preShow() {
      this.mPopupWindow.setWidth(this.mWidth);
      this.mPopupWindow.setHeight(-2);
      this.mPopupWindow.setTouchable(true);
      this.mPopupWindow.setFocusable(true);
      this.mPopupWindow.setOutsideTouchable(true);
      this.mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
      // Placeholder background; every show branch replaces it with a balloon, so preShow must run
      // before the branch.
      this.mPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.null_img));
   }

   /**
    * Safe to call at any time; does nothing when the popup is not showing.
    */
   public void dismiss() {
      if(this.mPopupWindow != null && this.mPopupWindow.isShowing()) {
         this.mPopupWindow.dismiss();
      }

   }

   /**
    * Makes the header visible. It works before or after show, since the view exists
    * from construction.
    */
   public void setHeaderTitle(CharSequence title) {
      this.mHeaderTitleView.setText(title);
      this.mHeaderTitleView.setVisibility(View.VISIBLE);
      this.mHeaderTitleView.requestFocus();
   }

   /**
    * Overrides the half-screen default; it is applied at the next show, not to a popup already
    * showing.
    */
   public void setWidth(int width) {
      this.mWidth = width;
   }

   public void setOnItemSelectedListener(PopupMenu.OnItemSelectedListener listener) {
      this.mListener = listener;
   }

   public static interface OnItemSelectedListener {
      void onItemSelected(MenuItem item);
   }

   private class MenuItemAdapter extends ArrayAdapter<MenuItem> {
      public MenuItemAdapter(Context context, List<MenuItem> items) {
         // The resource id is 0 because getView inflates its own row layout.
         super(context, 0, items);
      }

      public View getView(int position, View convertView, ViewGroup parent) {
         PopupMenu.ViewHolder holder;
         if(convertView == null) {
            convertView = PopupMenu.this.mInflater.inflate(R.layout.menu_list_item, (ViewGroup)null);
            holder = new PopupMenu.ViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            convertView.setTag(holder);
         } else {
            holder = (PopupMenu.ViewHolder)convertView.getTag();
         }

         MenuItem item = this.getItem(position);
         // Rows are recycled, so visibility must be set on both paths: VISIBLE shows the icon and
         // GONE removes its space.
         if(item.getIcon() != null) {
            holder.icon.setImageDrawable(item.getIcon());
            holder.icon.setVisibility(View.VISIBLE);
         } else {
            holder.icon.setVisibility(View.GONE);
         }

         holder.title.setText(item.getTitle());
         return convertView;
      }
   }

   /**
    * Caches the row's child views so a recycled row skips findViewById.
    */
   static class ViewHolder {
      ImageView icon;
      TextView title;
   }
}
