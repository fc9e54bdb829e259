/*
 * A Runnable that calls reload on the SearchTopFragment given at creation each time it runs.
 */
package jp.obtenor.app.cocoppa.search;

final class SearchNRunnable implements Runnable {
    private final SearchTopFragment owner;

    private SearchNRunnable(SearchTopFragment owner) {
        this.owner = owner;
    }

    public static Runnable create(SearchTopFragment owner) {
        return new SearchNRunnable(owner);
    }

    @Override
    public void run() {
        owner.reload();
    }
}
