package jp.obtenor.app.cocoppa.home.session;

/**
 * Holds a shortcut's title, intent string, package and container. The id always starts at -1.
 */
public class ShortcutEntry {

	
	private String title;
	private String intent;
	private String packageName;
	private Long containerId;
	private long id;
	
	public ShortcutEntry(String title, String intent, String packageName, Long containerId) {
		 id = -1;
		 this.title  = title;
		 this.intent = intent;
		 this.packageName = packageName;
		 this.containerId = containerId;		
	}
	public String getTitle(){
		return title;
	}

	public String getPackageName() {
		return packageName;
	}
	
	public Long getContainerId() {
		return containerId;
	}

	@Override
	public String toString() {
		// Fields are joined with single spaces, and a null field prints as "null".
		return title +" "+ intent +" "+ packageName;
	}

}
