/*
 * Base listener for translation gestures with empty defaults, so subclasses override only the
 * phases they need.
 */
package jp.obtenor.app.cocoppa.page.expand;

public class TranslationGestureListener {

	public void onTranslationEnd(TranslationGestureDetector detector) {
	}

	public void onTranslationBegin(TranslationGestureDetector detector) {
	}

	public void onTranslation(TranslationGestureDetector detector) {
	}
}
