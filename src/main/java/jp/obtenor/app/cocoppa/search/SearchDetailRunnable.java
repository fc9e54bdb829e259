/*
 * A Runnable that calls reload on the SearchDetailFragment given at creation each time it runs.
 */
package jp.obtenor.app.cocoppa.search;

final class SearchDetailRunnable implements Runnable {
    private final SearchDetailFragment fragment;

    private SearchDetailRunnable(SearchDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(SearchDetailFragment fragment) {
        return new SearchDetailRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.reload();
    }
}
