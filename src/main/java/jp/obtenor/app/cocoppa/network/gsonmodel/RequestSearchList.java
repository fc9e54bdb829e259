/*
 * Gson model for a paged list of request posts, each with its author, reply target and attached
 * material. It also holds createText, which formats one request into display text using string
 * resources. The nested Material here shadows the package-level Material inside this file.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;

public class RequestSearchList {
	public int page;
	public int count;
	public String header;
	@SerializedName ("icon_request") public int iconRequest;
	@SerializedName ("wp_request") public int wpRequest;
	public RequestSearch request;
	public ArrayList<RequestSearch> list;

	public static class RequestSearch {
		public long id;
		public String comment;
		@SerializedName ("created_on") public String createdOn;
		public String color;
		public String application;
		@SerializedName ("comment_count") public int commentCount;
		@SerializedName ("good_count") public int goodCount;
		@SerializedName ("is_good") public int isGood;
		@SerializedName ("request_type") public String requestType;
		public User user;
		public Reply reply;
		public Material material;
	}

	public static class Material implements Serializable {
		private static final long serialVersionUID = 1L;
		public long id;
		@SerializedName ("img_width") public int imgWidth;
		@SerializedName ("img_height") public int imgHeight;
		public String image;
		public String type;
	}

	public static class Reply {
		public long id;
		public String name;
		/**
		 * Stays true when Gson builds the object through the default constructor and the JSON has
		 * no isReplyToComment key.
		 */
		public boolean isReplyToComment = true;
	}

	public static class User {
		public long id;
		public String name;
		public String image;
		public String country;
	}

	/**
	 * Builds the text in order: a type label, then color and application lines only when
	 * non-empty, then the comment with no trailing newline. For requestType "wp", color "red", an
	 * empty application and comment "hi", the result is the kisekae_wallaper text, a newline, the
	 * request_color text plus " : red" and a newline, then "hi". Any other type, null included,
	 * leaves the first line empty but still adds its newline.
	 */
	public static String createText(Context context, RequestSearch request) {
		StringBuffer sb = new StringBuffer();

		if ("icon".equals(request.requestType)) {
			sb.append(context.getString(R.string.kisekae_icon));
		} else if ("wp".equals(request.requestType)) {
			sb.append(context.getString(R.string.kisekae_wallaper));
		}

		sb.append("\n");

		if (!TextUtils.isEmpty(request.color)) {
			sb.append(context.getString(R.string.request_color)).append(" : ").append(request.color).append("\n");
		}

		if (!TextUtils.isEmpty(request.application)) {
			sb.append(context.getString(R.string.request_application)).append(" : ").append(request.application).append("\n");
		}

		// A null comment appends the four characters "null", as StringBuffer.append(String) does.
		sb.append(request.comment);

		return sb.toString();
	}
}
