package jp.obtenor.app.cocoppa.post;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Carries every edit field to the request. PostIconActivity passes an empty categoryId, its color
 * selection as colorId, and tags already joined into one string.
 */
public class IconEditTask extends ApiTask{
	
	private String iconId;
	private String iconName;
	private int isOpen;
	private String description;
	private String categoryId;
	private String colorId;
	private String tags;
	
	public IconEditTask(Context context, String what, String id, String name, int isOpen, String description, String categoryId, String colorId, String tags, ApiCallback callback){
		super(context, callback, what, true);
		this.iconId = id;
		this.iconName = name;
		this.isOpen = isOpen;
		this.description = description;
		this.categoryId = categoryId;
		this.colorId = colorId;
		this.tags = tags;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		return ApiClient2.editIcon(iconId, iconName, isOpen, description, categoryId, colorId, tags);
	}
}
