/*
 * Declares a per-page child count and page invalidation for paged containers.
 */
package jp.obtenor.app.cocoppa.home;

interface PagedContainer {
	int getPageChildCount();

	void invalidatePages();
}
