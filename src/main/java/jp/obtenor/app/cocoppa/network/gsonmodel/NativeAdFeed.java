/*
 * Gson model for a feed-style native ad: call-to-action, titles, landing URL, and an image whose
 * height and width arrive as strings.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class NativeAdFeed {
	public String cta;
	@SerializedName ("subtitle") public String subTitle;
	public String title;
	@SerializedName ("landing_url") public String landingUrl;
	public Image image;

	public static class Image {
		public String url;
		public String h;
		public String w;
	}

}
