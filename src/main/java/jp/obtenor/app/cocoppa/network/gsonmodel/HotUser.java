/*
 * Parses one user with id, name, country and image, sample lists of wps, icons and hss, a p_name,
 * and an is_follow flag.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HotUser {
    public long id;
    public String name;
    public String country;
    public String image;
    public List<SimpleWp> wps;
    public List<SimpleIcon> icons;
    public List<SimpleHs> hss;
    @SerializedName("p_name")
    public String pName;
    @SerializedName("is_follow")
    public int isFollow;
}
