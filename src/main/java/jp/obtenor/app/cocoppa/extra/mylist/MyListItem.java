/*
 * Holds one stored shortcut: the fields MyListDb returns, which MyListFragment copies into its
 * cursor row by row.
 */
package jp.obtenor.app.cocoppa.extra.mylist;

import android.graphics.Bitmap;

public class MyListItem {

	/**
	 * saveList rewrites this as the row's 1-based display position.
	 */
	private int id;
	private String name;
	private String packageName;
	private String className;
	/**
	 * Icon holds a decoded bitmap, while image holds a path that MyListDb turns into a bitmap or
	 * deletes.
	 */
	private Bitmap icon;
	private String image;
	/**
	 * MyListFragment handles 101 with package and class names and 102 to 105 with an address.
	 */
	private int shortcutType;
	private String address;
	/**
	 * saveList writes this value back unchanged.
	 */
	private long created;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public Bitmap getIcon() {
		return icon;
	}
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public int getShortcutType() {
		return shortcutType;
	}
	public void setShortcutType(int shortcutType) {
		this.shortcutType = shortcutType;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public long getCreated() {
		return created;
	}
	public void setCreated(long created) {
		this.created = created;
	}

}
