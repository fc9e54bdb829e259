/*
 * Maps one JSON object onto private fields through the keys in Gson's @SerializedName annotations,
 * and exposes each field through a plain getter and setter pair. Gson fills the fields directly by
 * reflection, so parsing does not go through the setters. The setters only let other code change a
 * value after it has been read. CpiList holds these objects in its list field.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class CpiItem {

    @SerializedName("id")
    private int id;

    /**
     * The Java name differs from the JSON key asp_campaign_id. Renaming this field or its
     * accessors keeps parsing working as long as the annotation keeps the key.
     */
    @SerializedName("asp_campaign_id")
    private int aspCanpaignId;

    @SerializedName("target_id")
    private String targetId;

    @SerializedName("target_name")
    private String targetName;

    @SerializedName("target_description")
    private String targetDescription;

    /**
     * An int field, so a missing target_price key leaves it at 0, which looks the same as a real
     * price of 0.
     */
    @SerializedName("target_price")
    private int targetPrice;

    @SerializedName("image")
    private String imageUrl;

    @SerializedName("asp_id")
    private int aspId;

    /**
     * Kept as an int, so the JSON value must be a number; a JSON true or false makes Gson fail
     * rather than convert it.
     */
    @SerializedName("is_download")
    private int isDownload;

    @SerializedName("click_url")
    private String clickUrl;

    @SerializedName("click_type")
    private String clickType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAspCanpaignId() {
        return aspCanpaignId;
    }

    public void setAspCanpaignId(int aspCanpaignId) {
        this.aspCanpaignId = aspCanpaignId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetDescription() {
        return targetDescription;
    }

    public void setTargetDescription(String targetDescription) {
        this.targetDescription = targetDescription;
    }

    public int getTargetPrice() {
        return targetPrice;
    }

    public void setTargetPrice(int targetPrice) {
        this.targetPrice = targetPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getAspId() {
        return aspId;
    }

    public void setAspId(int aspId) {
        this.aspId = aspId;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getClickType() {
        return clickType;
    }

    public void setClickType(String clickType) {
        this.clickType = clickType;
    }

}
