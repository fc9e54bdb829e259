/*
 * Gson page of store items with a feature image, a total, a next page number and five typed lists.
 */
package jp.obtenor.app.cocoppa.home.themestore.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class MaterialList {
    @SerializedName("feature_image")
    public String featureImage;
    public List<Material> themes;
    public List<Material> icons;
    public List<Material> wallpapers;
    public List<Material> homescreens;
    public List<Material> widgets;
    public int total;
    public int nextpage;

    /**
     * Returns the first non-null list in the order themes, icons, wallpapers, homescreens,
     * widgets. An empty themes list still wins, and the result is null when all five are absent.
     */
    public List<Material> getList() {
        if (themes != null) {
            return themes;
        }

        if (icons != null) {
            return icons;
        }

        if (wallpapers != null) {
            return wallpapers;
        }

        if (homescreens != null) {
            return homescreens;
        }

        return widgets;
    }
}
