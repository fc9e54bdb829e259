/*
 * Routes a click on a candidate tag to TagSearchDialog.onTagClicked on the owner passed to create.
 */
package jp.obtenor.app.cocoppa.post;

import android.view.View;
import android.view.View.OnClickListener;

final class TagClickListener implements OnClickListener {

	private final TagSearchDialog owner;

	private TagClickListener(TagSearchDialog owner) {
		this.owner = owner;
	}

	public static OnClickListener create(TagSearchDialog owner) {
		return new TagClickListener(owner);
	}

	@Override
	public void onClick(View v) {
		owner.onTagClicked(v);
	}
}
