/*
 * Gson model for one country or region entry. country_code keeps the snake-case key as its field
 * name.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

public class ContentCountry {
    /** ID */
    public long id;
    /** カントリーコード */
    public String country_code;
    /** 国名 */
    public String name;
    /** 画像URL */
    public String image;
}
