/*
 * Provides one shared Stream predicate that casts each element to ShortcutItem and applies
 * DownloadConfirmListener.isReadyIcon. It is used to filter the icon list for a partial download.
 */
package jp.obtenor.app.cocoppa.store.download;

import com.annimon.stream.function.Predicate;

import jp.obtenor.app.cocoppa.shortcut.ShortcutItem;

final class ReadyIconPredicate implements Predicate {
    private static final ReadyIconPredicate INSTANCE = new ReadyIconPredicate();

    private ReadyIconPredicate() {}

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean test(Object o) {
        return DownloadConfirmListener.isReadyIcon((ShortcutItem) o);
    }
}
