/*
 * Gson model holding a download URL and a wallpaper image string, read from download_url and
 * wallpaper_real_image.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class DownloadUrl {
    @SerializedName("download_url")
    public String downloadUrl;
    @SerializedName("wallpaper_real_image")
    public String wallpaperRealImage;
}
