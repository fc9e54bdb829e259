/*
 * Describes one user in a search list and also implements Serializable.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SimpleUser2 implements Serializable {

    private static final long serialVersionUID = 1L;
    public long id;
    public String name;
    @SerializedName("p_name")
    public String pName;
    public String image;
    public String country;
    @SerializedName("is_follow")
    public int isFollow;
    /**
     * Filled from user_id, separately from id, which reads the plain id key; one object can carry
     * both values.
     */
    @SerializedName("user_id")
    public long userId;
    public ArrayList<Material> material;
}
