/*
 * Maps a numeric color id from 1 to 11 to a Color that holds a string resource for its name and a
 * color code string.
 */
package jp.obtenor.app.cocoppa.list;

import java.io.Serializable;

import jp.obtenor.app.cocoppa.R;

public class Color implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int id;
	
	public String color;
	
	public int resId;

	/**
	 * Always returns a new Color that carries the given id. An id outside 1 to 11 takes the
	 * default branch and keeps resId 0, which is not a valid Android resource id, and an empty
	 * code.
	 */
	public static Color getColorFromId(int id) {
        Color color = new Color();
		int resId = 0;
		String colorCode = "";
		// Most codes are six hex digits with no leading '#'. Ids 9 and 11 use the words "white"
		// and "colorful" instead, so code that expects hex must handle those two.
		switch (id) {
        case 1:
            resId = R.string.color_pink;
            colorCode = "fa90a7";
            break;
        case 2:
            resId = R.string.color_orange;
            colorCode = "ffb20d";
            break;
        case 3:
            resId = R.string.color_cyan;
            colorCode = "47afff";
            break;
        case 4:
            resId = R.string.color_red;
            colorCode = "ff0d0d";
            break;
        case 5:
            resId = R.string.color_purple;
            colorCode = "b579ff";
            break;
        case 6:
            resId = R.string.color_green;
            colorCode = "19d700";
            break;
        case 7:
            resId = R.string.color_yellow;
            colorCode = "ffe400";
            break;
        case 8:
            resId = R.string.color_brown;
            colorCode = "a54a00";
            break;
        case 9:
            resId = R.string.color_white;
            colorCode = "white";
            break;
        case 10:
            resId = R.string.color_black;
            colorCode = "000000";
            break;
        case 11:
            resId = R.string.color_colorful;
            colorCode = "colorful";
            break;
        default:
            break;
        }


        color.color = colorCode;
        color.id = id;
        color.resId = resId;
        return color;
	}
}
