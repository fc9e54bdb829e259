/*
 * Routes a click on a selected-row tag to TagSearchDialog.removeSelectedTag on the owner passed to
 * create.
 */
package jp.obtenor.app.cocoppa.post;

import android.view.View;
import android.view.View.OnClickListener;

final class TagRemoveListener implements OnClickListener {

	private final TagSearchDialog owner;

	private TagRemoveListener(TagSearchDialog owner) {
		this.owner = owner;
	}

	public static OnClickListener create(TagSearchDialog owner) {
		return new TagRemoveListener(owner);
	}

	@Override
	public void onClick(View v) {
		owner.removeSelectedTag(v);
	}
}
