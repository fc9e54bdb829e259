/*
 * Records whether each coaching tip has been shown, as a boolean in the app's shared preferences
 * under the tip's key; a key never written reads as not shown.
 */
package jp.obtenor.app.cocoppa.analytics;

import jp.obtenor.app.cocoppa.MyApplication;

public class CoachTipPrefs {
    public enum CoachTip {
        TOP("v118_coach_top"),
        LOUNGE("v118_coach_lounge"),
        STORE("v118_coach_store"),
        MYPAGE("v118_coach_mypage"),
        SET_HS("v118_coach_set_hs"),
        SHORTCUT("v118_coach_shorcut"),
        ALLY("v118_coach_ally");
        /**
         * Preference key for this tip; changing it makes the tip read as not shown again, because
         * the old flag is no longer read.
         */
        public String key;

        private CoachTip(String key) {
            this.key = key;
        }
    }

    public static boolean isShown(CoachTip tip) {
        return MyApplication.getPrefs().getBoolean(tip.key, false);
    }

    public static void markShown(CoachTip tip) {
        setShown(tip, true);
    }

    public static void setShown(CoachTip tip, boolean isShown) {
        MyApplication.getPrefs().edit().putBoolean(tip.key, isShown).commit();
    }
}
