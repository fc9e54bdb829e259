/*
 * Hands out coach dialogs one at a time from a list of integer ids, advancing a position counter
 * after each. nextDialog returns null once every id is used, and showNext shows the next dialog
 * only if one remains.
 */
package jp.obtenor.app.cocoppa;

import android.app.Dialog;

import java.util.List;

import jp.obtenor.app.cocoppa.widget.CoachDialog;

class CoachDialogSequence {
	final BaseActivity activity;
	final List dialogIds;
	int position;

	CoachDialogSequence(BaseActivity activity, List dialogIds) {
		this.activity = activity;
		this.dialogIds = dialogIds;
		this.position = 0;
	}

	Dialog nextDialog() {
		CoachDialog coachDialog;

		if (position >= dialogIds.size()) {
			coachDialog = null;
		} else {
			coachDialog = new CoachDialog(activity, ((Integer) dialogIds.get(position)).intValue(),
					CoachDismissCallback.create(this));
			position++;
		}

		return coachDialog;
	}

	final void showNext() {
		Dialog coachDialog = nextDialog();

		if (coachDialog != null) {
			coachDialog.show();
		}
	}
}
