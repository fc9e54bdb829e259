/*
 * Holds one shortcut as ShortcutListAdapter shows it: texts, image URLs, type, state and flag
 * values, plus the checked and hidden state of its row checkbox.
 */
package jp.obtenor.app.cocoppa.shortcut;

import android.graphics.Bitmap;

public class ShortcutItem {
	private long id;
	private String title;
	private String subtitle;
	private String description;
	private Bitmap preview;
	private String imageUrl;
	private String iconUrl;
	/**
	 * ShortcutListAdapter shows a fixed type icon for 102 to 105. For any other value it shows the
	 * icon bitmap, or a default when there is none.
	 */
	private int type;
	private String packageName;
	/**
	 * In ShortcutListAdapter, a value of 1 shows the front image and hides the right frame. Any
	 * other value shows the back image and the right frame.
	 */
	private int state;
	private int order;
	private String link;
	/**
	 * In ShortcutListAdapter, a value of 1 shows the badge and any other value hides it.
	 */
	private int flag;


	/**
	 * Used as the type icon only for types outside 102 to 105; when null, the adapter decodes a
	 * default icon instead.
	 */
	private Bitmap icon;

	/**
	 * Mirrors the row checkbox: the adapter sets the checkbox from this value each time the row is
	 * bound.
	 */
	private boolean checked;

	private String[] tags;
	private String[] labels;
	
	public String url;
	public String name;
	public String path;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPreview(Bitmap preview) {
		this.preview = preview;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String image) {
		this.imageUrl = image;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String image) {
		this.iconUrl = image;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {	
		this.flag = flag;
	}
	
	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	/**
	 * When true, the adapter hides the row's checkbox even if the item has a subtitle or package
	 * name.
	 */
	public boolean hidden = false;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tag) {
		this.tags = tag;
	}

	public String[] getLabels() {
		return labels;
	}
}
