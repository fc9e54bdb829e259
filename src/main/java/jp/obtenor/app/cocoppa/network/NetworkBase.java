package jp.obtenor.app.cocoppa.network;

/**
 * Common base of ApiClient and MultipartUploader. Holds the one setting that points the fixed
 * API addresses elsewhere: the system property "api.base" (for example http://127.0.0.1:8089/)
 * takes the place of the scheme and host of every fixed address passed through apiUrl.
 */
public class NetworkBase {

	public static String apiUrl(String url) {
		String base = System.getProperty("api.base");
		if (base == null || base.length() == 0 || url == null) {
			return url;
		}
		return url.replaceFirst("^https?://[^/]+/?", base.endsWith("/") ? base : base + "/");
	}
}
