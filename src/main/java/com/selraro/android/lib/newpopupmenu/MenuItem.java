/*
 * Plain holder for one popup menu entry: an int id, a title and an icon. Each is read and written
 * only through its getter and setter, with no checks, and starts as 0 or null.
 */
package com.selraro.android.lib.newpopupmenu;

import android.graphics.drawable.Drawable;

/**
 * One entry of the PopupMenu: its id, title and optional icon.
 */
public class MenuItem {
   private int itemId;
   private String title;
   private Drawable icon;

   public int getItemId() {
      return itemId;
   }

   public void setItemId(int itemId) {
      this.itemId = itemId;
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public Drawable getIcon() {
      return icon;
   }

   public void setIcon(Drawable icon) {
      this.icon = icon;
   }
}
