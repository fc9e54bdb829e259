package jp.obtenor.app.cocoppa.post;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Carries every edit field to the request. PostIconActivity passes an empty note, its color
 * selection as colorId, and tags already joined into one string.
 */
public class IconEditTask extends ApiTask{
	
	private String iconId;
	private String iconName;
	private int isOpen;
	private String description;
	private String iconNote;
	private String colorId;
	private String tagsJson;
	
	public IconEditTask(Context context, String what, String id, String name, int isOpen, String description, String iconNote, String colorId, String tags, ApiCallback callback){
		super(context, callback, what, true);
		this.iconId = id;
		this.iconName = name;
		this.isOpen = isOpen;
		this.description = description;
		this.iconNote = iconNote;
		this.colorId = colorId;
		this.tagsJson = tags;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		return ApiClient2.editIcon(iconId, iconName, isOpen, description, iconNote, colorId, tagsJson);
	}
}
