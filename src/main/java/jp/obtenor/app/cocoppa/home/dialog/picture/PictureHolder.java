/*
 * Pairs a Picture with its bounds and an optional clip rectangle, which stays null until set. Only
 * code in this package can create a holder or set its clip, and only the picture is readable.
 */
package jp.obtenor.app.cocoppa.home.dialog.picture;

import android.graphics.Picture;
import android.graphics.RectF;

public class PictureHolder
{
	private Picture picture;
	private RectF bounds;

	private RectF clipBounds = null;

	PictureHolder( Picture picture, RectF bounds )
	{
		this.picture = picture;
		this.bounds = bounds;
	}

	void setClipBounds( RectF bounds ) {
		clipBounds = bounds;
	}

	public Picture getPicture(){
		return picture;
	}

}
