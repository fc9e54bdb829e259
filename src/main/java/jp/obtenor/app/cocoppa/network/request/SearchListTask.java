package jp.obtenor.app.cocoppa.network.request;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Account edit (User/Edit) carrying every field as a separate argument to ApiClient2.editAccountInfo.
 */
public class SearchListTask extends ApiTask {

    private String title;

    private String keyword;

    private String category;

    private int sortType;

    private String color;

    private String size;

    private int page;

    private int pageSize;

    private int status;

    private String from;

    private String to;

    private String tag;
    
	public SearchListTask(Context context, ApiCallback callback,
			boolean showLoading, String url, String title, String keyword,
			String category, int sortType, String color, String size, int page,
			int pageSize, int status, String from, String to, String tag) {
		super(context, callback, url, showLoading);
	    
        this.title = title;
        this.keyword = keyword;
        this.category = category;
        this.sortType = sortType;
        this.color = color;
        this.size = size;
        this.page = page;
        this.pageSize = pageSize;
        this.status = status;
        this.from = from;
        this.to = to;
        this.tag = tag;
	}
	
	/**
	 * Keyword-only search. The other filters get sentinel values: -1 for sortType and status, 0
	 * for page and pageSize, "" for strings.
	 */
	public SearchListTask(Context context, ApiCallback callback, boolean showLoading, String url, String keyword){
	    super(context, callback, url, showLoading);
	    this.title = "";
	    this.keyword = keyword;
        this.category = "";
        this.sortType = -1;
        this.color = "";
        this.size = "";
        this.page = 0;
        this.pageSize = 0;
        this.status = -1;
        this.from = "";
        this.to = "";
        this.tag = "";
	}
	
	@Override
    protected String doInBackground(Void... params) {
        return ApiClient2.editAccountInfo(title, keyword, category, sortType, color, size, page,
                pageSize, status, from, to, tag);
    }

}
