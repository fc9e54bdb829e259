/*
 * Base class for a tutorial page's content. TutorialPageView creates it with a context and host
 * view, gives it the measured size once, then drives update, draw, onTouch and release.
 */
package jp.obtenor.app.cocoppa.tutorial.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public abstract class PageScene {

	int pageIndex;
	int viewWidth;
	int viewHeight;

	Context context;
	View view;
	boolean initialized = false;

	float scale;

	public PageScene(Context context, View view) {
		this.context = context;
		this.view = view;
	}

	public void setViewSize(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		System.out.printf("mViewWidth:%d\n", this.viewWidth);
		// Subclasses lay out in a space 720 units wide. A view 1080 pixels wide gives a scale of
		// 1.5, and one 540 wide gives 0.75.
		this.scale = (float)this.viewWidth / 720;
		System.out.printf("mScale:%f\n", this.scale);
	}

	public abstract void update();
	public abstract void draw(Canvas canvas);
	public abstract boolean onTouch(MotionEvent ev);
	public abstract void release();
}
