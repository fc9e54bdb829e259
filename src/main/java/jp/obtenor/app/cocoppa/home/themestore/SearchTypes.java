package jp.obtenor.app.cocoppa.home.themestore;

import android.content.res.Resources;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.IntentUtil;

/**
 * The fixed choices of the store's search: colours, styles and the alliance apps whose icons
 * the store offers (each with the packages that count as that app and its shortcut action).
 */
public class SearchTypes {

	public enum ColorType {
		PINK(1, R.string.color_pink, "fa90a7"),
		ORANGE(2, R.string.color_orange, "ffb20d"),
		CYAN(3, R.string.color_cyan, "47afff"),
		RED(4, R.string.color_red, "ff0d0d"),
		PURPLE(5, R.string.color_purple, "b579ff"),
		GREEN(6, R.string.color_green, "19d700"),
		YELLOW(7, R.string.color_yellow, "ffe400"),
		BROWN(8, R.string.color_brown, "a54a00"),
		WHITE(9, R.string.color_white, "ffffff"),
		BLACK(10, R.string.color_black, "000000"),
		COLORFUL(11, R.string.color_colorful, "colorful");

		public final int id;
		public final int nameResId;
		public final String code;

		ColorType(int id, int nameResId, String code) {
			this.id = id;
			this.nameResId = nameResId;
			this.code = code;
		}

		public String getName(Resources res) {
			return res.getString(nameResId);
		}
	}

	public enum StyleType {
		CUTE(1, R.string.search_style_cute),
		COOL(2, R.string.search_style_cool),
		SIMPLE(3, R.string.search_style_simple),
		NATURAL(4, R.string.search_style_natural);

		public final int id;
		public final int nameResId;

		StyleType(int id, int nameResId) {
			this.id = id;
			this.nameResId = nameResId;
		}

		public String getName(Resources res) {
			return res.getString(nameResId);
		}
	}

	/**
	 * Each app's table lists {label, package} of the apps that count as it. Older screens name
	 * the same members differently (id/appId, apps/packages/packageNames/componentTable,
	 * appAction/actionKey, iconId/iconResId, getName/getAppName/getDisplayName).
	 */
	public enum AllianceApp {
		LINE(1, R.string.app_name_line, R.drawable.ccpl_app_line, "ccpl_action_alliance_app_line",
				IntentUtil.LINE_ALT_APPS),
		TWITTER(2, R.string.app_name_twitter, R.drawable.ccpl_app_twitter,
				"ccpl_action_alliance_app_twitter", IntentUtil.TWITTER_APPS),
		FACEBOOK(3, R.string.app_name_facebook, R.drawable.ccpl_app_facebook,
				"ccpl_action_alliance_app_facebook", IntentUtil.FACEBOOK_APPS),
		INSTAGRAM(4, R.string.app_name_instagram, R.drawable.ccpl_app_instagram,
				"ccpl_action_alliance_app_instagram", IntentUtil.INSTAGRAM_APPS);

		public final int id;
		public final int appId;
		public final int nameResId;
		public final int iconId;
		public final int iconResId;
		public final String appAction;
		public final String actionKey;
		public final String[][] apps;
		public final String[][] packages;
		public final String[][] packageNames;
		public final String[][] componentTable;

		AllianceApp(int id, int nameResId, int iconId, String action, String[][] apps) {
			this.id = this.appId = id;
			this.nameResId = nameResId;
			this.iconId = this.iconResId = iconId;
			this.appAction = this.actionKey = action;
			this.apps = this.packages = this.packageNames = this.componentTable = apps;
		}

		public String getName(Resources res) {
			return res.getString(nameResId);
		}

		public String getAppName(Resources res) {
			return getName(res);
		}

		public String getDisplayName(Resources res) {
			return getName(res);
		}

		/** The action of the app shown under this name, or "" when none is. */
		public static String getAction(Resources res, String name) {
			for (AllianceApp app : values()) {
				if (app.getName(res).equals(name)) {
					return app.appAction;
				}
			}
			return "";
		}

		public static String getActionByName(Resources res, String name) {
			return getAction(res, name);
		}

		/** The name of the app with this id, or "" when none has it. */
		public static String getNameById(Resources res, int id) {
			for (AllianceApp app : values()) {
				if (app.id == id) {
					return app.getName(res);
				}
			}
			return "";
		}
	}
}
