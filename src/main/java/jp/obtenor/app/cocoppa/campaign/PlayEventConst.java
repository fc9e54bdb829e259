/*
 * Holds fixed click-tracking URLs and the asset paths of the four present wallpapers.
 * WallpaperPresentFragment reads WP_PATHS by index, so its order pairs each path with the image
 * slot, button and tracking label at the same index.
 */
package jp.obtenor.app.cocoppa.campaign;

public class PlayEventConst {

    public static final String URL = "https://t.metaps.biz/v1/cpi/click?append_app_conv_trk_params=1&campaign_id=YOUR_CAMPAIGN_ID&network_id=1599&device_id=device_id&site_id=1";
    public static final String URL_FROM_CAMPAIGN = "https://t.metaps.biz/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_FROM_CAMPAIGN&network_id=1599&device_id=device_id&site_id=1";
    public static final String URL_NATIVEAD = "https://t.metaps.biz/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_NATIVEAD&network_id=1599&device_id=device_id&site_id=1";

    public static final String[] WP_PATHS = {
            "assets/ccpwp4.png",
            "assets/ccpwp3.png",
            "assets/ccpwp1.png",
            "assets/ccpwp2.png",
    };

}
