/*
 * Serializable Gson target for one Special banner. It holds a title and image, a main and a sub
 * click pair, a pop mode, and continue settings with their contents.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Special implements Serializable {

    private static final long serialVersionUID = 1L;
    public long id;
    public String title;
    public String image;
    @SerializedName("click_type")
    public String clickType;
    /**
     * The JSON key here is click, not click_url as in SearchTopNew.EventNotification.Event. The
     * sub_click key maps the same way.
     */
    @SerializedName("click")
    public String clickUrl;
    @SerializedName("sub_click_type")
    public String subClickType;
    @SerializedName("sub_click")
    public String subClickUrl;
    @SerializedName("pop_mode")
    public String popMode;
    @SerializedName("continue_start_date")
    public String continueStartDate;
    @SerializedName("continue_limit")
    public int continueLimit;
    @SerializedName("continue_contents")
    public List<PopMultiSearch.PopUp.ContinueContent> continueContents;
}
