package jp.obtenor.app.cocoppa.home.session;

/**
 * Holds a shortcut's title, intent string, package and timestamp. The id always starts at -1.
 */
public class ShortcutEntry {

	
	private String title;
	private String intent;
	private String packageName;
	private Long timestamp;
	private long id;
	
	public ShortcutEntry(String title, String intent, String packageName, Long timestamp) {
		 id = -1;
		 this.title  = title;
		 this.intent = intent;
		 this.packageName = packageName;
		 this.timestamp = timestamp;		
	}
	public String getTitle(){
		return title;
	}

	public String getPackageName() {
		return packageName;
	}
	
	public Long getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		// Fields are joined with single spaces, and a null field prints as "null".
		return title +" "+ intent +" "+ packageName;
	}

}
