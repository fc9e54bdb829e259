/*
 * Gson target for a user record with login data. It covers identity, login account type and linked
 * accounts, country, token, counters, point amounts per store, and nested update and info counts.
 * Every field reads a snake_case key through @SerializedName except updates and premium, which use
 * their own names.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class User {

    @SerializedName("user_id")
    public int userId;
    @SerializedName("user_gender_status")
    public int userGenderStatus;
    @SerializedName("login_account_type")
    public String loginAccountType;
    @SerializedName("accounts")
    public List<Account> accounts;
    @SerializedName("system_country_code")
    public String systemCountryCode;
    @SerializedName("user_image")
    public String userImage;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("login_token")
    public String loginToken;
    @SerializedName("user_status")
    public String userStatus;
    @SerializedName("follow_count")
    public int followCount;
    @SerializedName("point_amount_google")
    public int pointAmountGoogle;
    @SerializedName("point_amount_apple")
    public int pointAmountApple;
    @SerializedName("info_counts")
    public InfoCounts infoCounts;
    public Updates updates;
    /**
     * The explicit 0 matches Java's default, so premium and adFlg hold 0 both when the key is
     * absent and when it sends 0.
     */
    public int premium = 0;
    @SerializedName("ad_flg")
    public int adFlg = 0;
    @SerializedName("unread")
    public int unread;
    @SerializedName("segment_mask")
    public long segmentMask;

    public static class Account {

        @SerializedName("account_type")
        public String type;
        @SerializedName("mailaddress")
        public String mailaddress;
        @SerializedName("sns_id")
        public String snsId;
    }

    /**
     * Per-category update counts; each is 0 when its key is absent.
     */
    public static class Updates {

        public int follow;
        public int comment;
        public int like;
        public int cocoplay;
        public int screening;
    }

    /**
     * Info counters, where modified is a long and direct_message fills directMessage.
     */
    public static class InfoCounts {

        public int news;
        public int cocomaga;
        public long modified;
        @SerializedName("direct_message")
        public int directMessage;
    }
}
