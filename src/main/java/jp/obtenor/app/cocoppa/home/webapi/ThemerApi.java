package jp.obtenor.app.cocoppa.home.webapi;

import jp.obtenor.app.cocoppa.home.ThemerPrefs;

/**
 * The screen size that the store's API is told about (kept in ThemerPrefs).
 */
public class ThemerApi {

    private static ThemerApi instance;

    public static synchronized ThemerApi getInstance() {
        if (instance == null) {
            instance = new ThemerApi();
        }
        return instance;
    }

    public int getWidth() {
        return ThemerPrefs.getApiScreenWidth(0);
    }

    public int getHeight() {
        return ThemerPrefs.getApiScreenHeight(0);
    }
}
