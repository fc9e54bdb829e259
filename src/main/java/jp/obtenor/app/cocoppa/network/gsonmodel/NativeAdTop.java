/*
 * Gson model for a top-slot native ad; the icon_ad key is read into a field named image.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class NativeAdTop {

	@SerializedName ("landing_url") public String landingUrl;
	public String cta;
	public String title;
	@SerializedName ("icon_ad") public IconAd image;

	public static class IconAd {
		public String url;
		public String h;
		public String w;
	}

}
