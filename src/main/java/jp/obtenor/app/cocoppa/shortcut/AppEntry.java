/*
 * Plain holder for one launchable activity: its label, package name, activity class name and icon
 * resource id. AppListLoader fills it, and the adapters and IconLoaderTask read it.
 */
package jp.obtenor.app.cocoppa.shortcut;

public class AppEntry {
	private String label;
	private String packageName;
	private String className;
	/**
	 * Resource id inside the app's own package. The int default of 0 makes AppItemAdapter show the
	 * fallback icon.
	 */
	private int iconResource;

	public AppEntry() {
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	// set icon resource id.
	public void setIconResource(int resourceId) {
		iconResource = resourceId;
	}

	// get icon resource id.
	public int getIconResource() {
		return iconResource;
	}
}
