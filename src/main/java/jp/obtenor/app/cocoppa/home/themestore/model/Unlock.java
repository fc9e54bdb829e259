/*
 * Gson record of unlocked theme ids and a reviewed flag, stored under short keys.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Unlock {

    @SerializedName("til")
    public ArrayList<Long> themeIdList;

    @SerializedName("ir")
    public boolean isReviewed;

    /**
     * Gson runs this no-argument constructor, so keys missing from the JSON keep these starting
     * values.
     */
    public Unlock() {
        themeIdList = new ArrayList<Long>();
        isReviewed = false;
    }
}
