/*
 * DelayedCallback calls this with itself once its deadline has passed.
 */
package jp.obtenor.app.cocoppa.home;

interface TimerCallback {
    void onTimeout(DelayedCallback callback);
}
