/*
 * Describes one UnpurchaseList entry: a Kisekae header with price and sale status, plus the icon
 * and wp images under it, each keyed by its own id.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Unpurchase {

    /**
     * Resolves to the nested Unpurchase.Kisekae below, not to any package-level Kisekae type.
     */
    public Kisekae kisekae;

    public List<Icon> icons;

    public List<Wp> wp;

    public static class Icon {

        @SerializedName("icon_id")
        public long iconId;
        public String image;
    }

    public static class Wp {

        @SerializedName("wp_id")
        public long wpId;
        public String image;
    }

    public static class Kisekae {

        public long id;
        public String name;
        public String image;
        public int price;
        @SerializedName("cp_name")
        public String cpName;
        @SerializedName("sale_status")
        public int saleStatus;
    }
}
