/*
 * Collects values shared by this package: two list endpoints, two short API strings, a column
 * count and a package-name array.
 */
package jp.obtenor.app.cocoppa.tahiti.util;

import jp.obtenor.app.cocoppa.network.NetworkBase;

/**
 * Holds fixed endpoints (their host can be replaced through NetworkBase.apiUrl), API keys and a
 * package-name array, whose elements can still be reassigned.
 */
public class Const {

	/**
	 * Both URLs are computed once, when this class is first initialized, so later changes to what
	 * NetworkBase.apiUrl would return do not reach them.
	 */
	public static final String HS_LIST_URL =
			NetworkBase.apiUrl("http://i.launcher.example/isai/list.json");
	public static final String ICON_LIST_URL =
			NetworkBase.apiUrl("http://i.launcher.example/isai/ranking/icon_ranking.json");
	public static final String API_ICON = "icon";
	public static final String API_WP = "cocoppawp";
	public static final int ICON_LINE_COUNT = 6;
	/**
	 * Thirty fully qualified Android package names, kept in this fixed order.
	 */
	public static final String[] PACKAGE_LIST = {
		"com.kddi.pass.launcher",
		"jp.gree.android.pf.greeapp1753",
		"com.facebook.katana",
		"com.kddi.android.imp",
		"com.kddi.android.UtaPass",
		"com.kddi.android.videopass",
		"com.kddi.android.lismobookstore",
		"com.kddi.android.email",
		"com.kddi.android.cmail",
		"jp.naver.line.android",
		"com.lge.sizechangable.weather",
		"jp.obtenor.app.cocoppa",
		"jp.antenna.app",
		"com.lge.oneseg",
		"com.lge.clock",
		"com.android.browser",
		"com.android.calendar",
		"com.lge.camera",
		"com.android.contacts",
		"com.android.phone",
		"com.android.gallery3d",
		"com.lge.music",
		"com.lge.settings.easy",
		"com.lge.videoplayer",
		"com.android.calculator2",
		"com.lge.email",
		"com.access.IrFront",
		"com.google.android.apps.maps",
		"com.google.android.youtube",
		"com.android.vending"};

}
