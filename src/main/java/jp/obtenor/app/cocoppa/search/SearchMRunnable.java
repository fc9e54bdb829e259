/*
 * A Runnable that calls showEventBanner on the SearchTopFragment given at creation each time it
 * runs.
 */
package jp.obtenor.app.cocoppa.search;

final class SearchMRunnable implements Runnable {
    private final SearchTopFragment owner;

    private SearchMRunnable(SearchTopFragment owner) {
        this.owner = owner;
    }

    public static Runnable create(SearchTopFragment owner) {
        return new SearchMRunnable(owner);
    }

    @Override
    public void run() {
        owner.showEventBanner();
    }
}
