package jp.obtenor.app.cocoppa.entry.request;

import android.content.Context;

import java.util.List;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

/**
 * Carries fifteen values straight through to ApiClient2.createUser. Nothing is checked or
 * defaulted, so nulls and zero counts reach the call as given.
 */
public class RegisterTask extends ApiTask {

	private String title;
	private String body;
	private int type;
	private String subject;
	private String detail;
	private String category;
	private String genre;
	private String tags;
	private String language;
	private String country;
	private String region;
	private List<String> items;
	private String comment;
	private int offset;
	private int limit;

	/**
	 * limit comes before offset here and in the createUser call. Swapping two int arguments would
	 * compile silently, so keep both orders matched.
	 */
	public RegisterTask(Context context, ApiCallback callback, boolean isProgress, String method, String title, String body, int type, String subject, String detail, String category, String genre, String tags, String language, String country, String region, List<String> items, String comment, int limit, int offset) {
		super(context, callback, method, isProgress);
		this.title = title;
		this.body = body;
		this.type = type;
		this.subject = subject;
		this.detail = detail;
		this.category = category;
		this.genre = genre;
		this.tags = tags;
		this.language = language;
		this.country = country;
		this.region = region;
		this.items = items;
		this.comment = comment;
		this.limit = limit;
		this.offset = offset;
	}

	@Override
	protected String doInBackground(Void... params) {
		return ApiClient2.createUser(title, body, type, subject, detail, category, genre, tags, language, country, region, items, comment, limit, offset);
	}
}
