package jp.obtenor.app.cocoppa.home.themestore.model;

/**
 * A search colour: its id, shown name and code (hex without "#", or "colorful").
 */
public class ColorItem {

	public int id;

	public String name;

	public String code;

	public ColorItem(int id, String name, String code) {
		this.id = id;
		this.name = name;
		this.code = code;
	}
}
