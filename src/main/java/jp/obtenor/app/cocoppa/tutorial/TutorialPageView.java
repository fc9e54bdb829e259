/*
 * Draws one tutorial page: the page index picks both a scene and a background drawable. The view
 * forwards measuring, drawing, touch and detach to its PageScene. TutorialActivity's timer calls
 * update, which advances the scene and then invalidates the view so that onDraw repaints it.
 */
package jp.obtenor.app.cocoppa.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.tutorial.scene.PageScene;
import jp.obtenor.app.cocoppa.tutorial.scene.FirstPageScene;
import jp.obtenor.app.cocoppa.tutorial.scene.Tutorial02Scene;
import jp.obtenor.app.cocoppa.tutorial.scene.Tutorial03Scene;
import jp.obtenor.app.cocoppa.tutorial.scene.TutorialScene;

class TutorialPageView extends View {

	int viewWidth;
	int viewHeight;
	boolean measured = false;

	PageScene scene;

	/**
	 * Indexed by page, so the constructor only accepts pages 0 to 3, matching the four scene
	 * cases.
	 */
	static final int[] backgroundResIds = new int[] {
		R.drawable.bg_tutorial01,
		R.drawable.bg_tutorial02,
		R.drawable.bg_tutorial03,
		R.drawable.bg_tutorial04,
	};

	public TutorialPageView(Context context, int page) {
		super(context);
		switch (page) {
		case 0:
			this.scene = new FirstPageScene(context, this);
			break;
		case 1:
			this.scene = new Tutorial02Scene(context, this);
			break;
		case 2:
			this.scene = new Tutorial03Scene(context, this);
			break;
		case 3:
			this.scene = new TutorialScene(context, this);
			break;
		}
		setBackgroundResource(backgroundResIds[page]);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.viewWidth  = MeasureSpec.getSize(widthMeasureSpec);
		this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		// The scene gets the view size from the first measure pass only. Later passes with another
		// size update viewWidth and viewHeight but do not rescale the scene.
		if (!this.measured) {
			this.scene.setViewSize(this.viewWidth, this.viewHeight);
			this.measured = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.scene.draw(canvas);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching happens when the adapter removes the page, so this is where the scene lets go
		// of its sprites.
		if (this.scene != null) {
			this.scene.release();
		}
	}

	public void update() {
		this.scene.update();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scene sees the touch first; the default View handling runs only when the scene
		// returns false.
		return this.scene.onTouch(event) || super.onTouchEvent(event);
	}
}
