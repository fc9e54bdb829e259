/*
 * Handles the confirm dialog that opens when only some icons are ready. The left button does
 * nothing. The right button downloads just the ready icons of KisekaeDownloadFragment. An icon is
 * ready when it has a non-empty title and is checked, which isReadyIcon tests through
 * ReadyIconPredicate.
 */
package jp.obtenor.app.cocoppa.store.download;

import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.List;

import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.shortcut.ShortcutItem;

class DownloadConfirmListener implements ConfirmDialogFragment.ButtonListener {
    final KisekaeDownloadFragment fragment;

    DownloadConfirmListener(KisekaeDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClickLeftButton() {

    }

    @Override
    public void onClickRightButton() {
        List<ShortcutItem> pickedIcons = (List<ShortcutItem>) Stream.of(fragment.iconList)
                .filter(ReadyIconPredicate.getInstance())
                .collect(Collectors.<ShortcutItem>toList());

        /* Download icons. */
        fragment.downloadButton.setEnabled(false);
        // Nothing is requested when no icon passes the filter. retryCount is reset before
        // starting, so the partial download gets the full retry limit.
        if (pickedIcons.size() > 0) {
            fragment.retryCount = 0;
            fragment.downloadIcons(pickedIcons);
        }
    }

    static boolean isReadyIcon(ShortcutItem s) {
        return !TextUtils.isEmpty(s.getTitle()) && s.isChecked();
    }
}
