package jp.obtenor.app.cocoppa.network.gsonmodel;

/**
 * One post of a recommended member: its id, image, type (icon, wp, hs) and name.
 */
public class RecommendMaterial {
	public long id;
	public String image;
	public String type;
	public String name;
}
