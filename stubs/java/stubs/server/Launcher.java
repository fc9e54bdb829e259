/*
 * Stand-in for the app's API server, used for runs and tests: what the home-screen launcher asks.
 * The launcher store (home/themestore/api/StoreApi: Terminal, Feature, IconList, WallpaperList,
 * ThemeDetail, Purchases, Download, Share, Exception/Crash; success is status 0), the material
 * list of ccphlibrary (GET Exception/Search: themes, icons, wallpapers, widgets) and the isai
 * feeds (GET isai/...). Themes are the kisekae items; a theme's package is the seeded file named in
 * its "zip" field. Widgets are seeded items of kind widget with a widget_category.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubs.server.ApiServer.Fail;
import stubs.server.ApiServer.Req;

final class Launcher {

	private final State st;

	Launcher(State st) {
		this.st = st;
	}

	void register(ApiServer s) {
		s.onStore("Terminal", r -> {
			JsonObject t = Members.terminal(st, r.asString("uuid"));
			for (String k : new String[] {"app_version", "os", "terminal_name", "resolution", "push_token", "language_code"}) {
				t.addProperty(k, r.asString(k));
			}
			JsonObject o = State.obj("terminal_id", State.asString(t, "terminal_id"), "status", "ok", "applications", new JsonArray());
			List<JsonObject> themes = themes();
			if (!themes.isEmpty()) {
				JsonObject k = themes.get(0);
				o.add("pickup_theme", State.obj("theme_id", State.asLong(k, "id"), "theme_image", State.asString(k, "image"),
						"theme_title", State.asString(k, "name"), "second_theme_image", State.asString(k, "image_home")));
			}
			return o;
		});
		s.onStore("IconList", r -> materials(r, "icon", "icons"));
		s.onStore("WallpaperList", r -> materials(r, "wp", "wallpapers"));
		s.onStore("Feature", r -> {
			JsonObject f = Fail.need(st.contentEntry("feature", r.asLong("feature_id", 0)), "This feature has ended.");
			JsonObject o = State.obj("feature_image", State.asString(f, "image"), "widgets", new JsonArray(),
					"total", State.arr(f, "items").size(), "nextpage", 0);
			for (String[] k : new String[][] {{"icon", "icons"}, {"wp", "wallpapers"}, {"kisekae", "themes"}, {"hs", "homescreens"}}) {
				List<JsonObject> l = new ArrayList<JsonObject>();
				for (JsonElement id : State.arr(f, "items")) {
					JsonObject it = st.item(k[0], id.getAsLong());
					if (it != null) {
						l.add(it);
					}
				}
				o.add(k[1], materialList(l, k[0], r));
			}
			return o;
		});
		s.onStore("ThemeDetail", this::theme);
		s.onStore("Purchases", r -> {
			throw new Fail("The payment could not be confirmed.");
		});
		s.onStore("Download", this::download);
		s.onStore("Share", r -> {
			Fail.when(r.files.isEmpty(), "No image was sent.");
			JsonObject share = st.newItem("share", 0);
			State.Upload u = r.files.values().iterator().next();
			r.files.put("image", u);
			Items.images(st, r, share, "image");
			return State.obj("share_url", State.asString(share, "image"), "image_url", State.asString(share, "image"));
		});
		s.onStore("Exception/Crash", r -> {
			JsonObject c = st.newItem("crash", 0);
			c.addProperty("uuid", r.asString("uuid"));
			c.addProperty("error", r.asString("error"));
			c.addProperty("app_version", r.asString("app_version"));
			return null;
		});
		s.onStore("Exception/Search", this::exceptionSearch);
	}

	private List<JsonObject> themes() {
		List<JsonObject> l = st.where("kisekae", k -> State.asLong(k, "open_at") <= st.now());
		Collections.reverse(l);
		return l;
	}

	private JsonObject owner(Req r) {
		JsonObject t = st.terminals.get(r.asString("uuid"));
		return t == null ? null : st.member(State.asLong(t, "user_id"));
	}

	private JsonArray materialList(List<JsonObject> l, String kind, Req r) {
		String key = "icon".equals(kind) ? "icon" : "wp".equals(kind) ? "wallpaper" : "hs".equals(kind) ? "homescreen" : "theme";
		JsonObject me = owner(r);
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			long kis = "kisekae".equals(kind) ? State.asLong(o, "id") : State.asLong(o, "kisekae_id");
			JsonObject m = State.obj(key + "_id", State.asLong(o, "id"), key + "_image", State.asString(o, "image"), "target_id", State.asLong(o, "id"),
					"title", State.asString(o, "name"), "imageFull", State.asString(o, "image_full").isEmpty() ? State.asString(o, "image") : State.asString(o, "image_full"),
					"theme_id", kis, "premium", kis > 0 && st.locked(o, me) ? 1 : 0,
					"new_label", State.asLong(o, "created") > st.now() - 7 * 86400000L ? 1 : 0, "checked", st.liked(State.asLong(o, "id"), me) ? 1 : 0,
					"product_id", "", "campaign", "", "discount", 0);
			if (kis > 0 && !"kisekae".equals(kind)) {
				m.addProperty("theme_image", State.asString(st.items.get(kis), "image"));
			}
			a.add(m);
		}
		return a;
	}

	/** IconList and WallpaperList: keyword (in the name, description or tags), sort (new,
	 * popular...), color_id, is_liked, is_download, is_premium, page and limit. */
	private JsonElement materials(Req r, String kind, String key) {
		JsonObject me = owner(r);
		String word = r.asString("keyword").toLowerCase(Locale.ENGLISH);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : st.kind(kind)) {
			long id = State.asLong(o, "id");
			String text = (State.asString(o, "name") + " " + State.asString(o, "description") + " " + State.asString(o, "tags")).toLowerCase(Locale.ENGLISH);
			if (st.open(o) && text.contains(word) && (r.asLong("color_id", 0) <= 0 || r.asLong("color_id", 0) == State.asLong(o, "color_id"))
					&& (r.asLong("is_liked", 0) == 0 || st.liked(id, me)) && (r.asLong("is_download", 0) == 0 || st.downloaded(id, me))
					&& (!r.has("is_premium") || (State.asLong(o, "kisekae_id") > 0) == (r.asLong("is_premium", 0) == 1))) {
				l.add(0, o);
			}
		}
		if (!"new".equals(r.asString("sort")) && !r.asString("sort").isEmpty()) {
			l.sort((a, b) -> st.likeCount(State.asLong(b, "id")) - st.likeCount(State.asLong(a, "id")));
		}
		int page = r.asInt("page", 1);
		int limit = r.asInt("limit", 30);
		JsonObject o = State.obj("total", l.size(), "nextpage", page * limit < l.size() ? page + 1 : 0);
		o.add(key, materialList(State.page(l, page, limit), kind, r));
		return o;
	}

	private JsonElement theme(Req r) throws Fail {
		JsonObject k = Fail.need(st.item("kisekae", r.asLong("theme_id", 0)), "This theme does not exist.");
		JsonObject me = owner(r);
		long id = State.asLong(k, "id");
		List<JsonObject> icons = st.where("icon", o -> State.asLong(o, "kisekae_id") == id);
		List<JsonObject> wps = st.where("wp", o -> State.asLong(o, "kisekae_id") == id);
		List<JsonObject> others = themes();
		others.remove(k);
		JsonObject seller = st.member(State.asLong(k, "user_id"));
		JsonArray creators = new JsonArray();
		creators.add(State.obj("creator_id", State.asLong(k, "user_id"), "creator_name", State.asString(seller, "name")));
		return State.obj("theme_id", id, "theme_title", State.asString(k, "name"), "theme_image", State.asString(k, "image"),
				"second_theme_image", State.asString(k, "image_home"), "color", "", "total_like", st.likeCount(id),
				"total_download", st.downloadCount(id, 0), "theme_version", 2, "premium", State.asLong(k, "price") > 0 ? 1 : 0,
				"liked", st.liked(id, me) ? 1 : 0, "new_label", 0, "point", State.asLong(k, "price"), "product_id", "",
				"is_purchased_by_point", st.bought(id, me) ? 1 : 0, "discount", 0, "campaign", "",
				"creators", creators, "theme_icons", materialList(icons, "icon", r), "theme_wallpapers", materialList(wps, "wp", r),
				"another_themes", materialList(State.page(others, 1, 6), "kisekae", r), "styles", new JsonArray(),
				"package_name", "", "share_url", st.baseUrl + "kisekae/preview/" + id);
	}

	/** The theme package, or with material_id the image of one of its wallpapers. A theme with a
	 * price needs to have been bought with points by the member on this terminal. */
	private JsonElement download(Req r) throws Fail {
		JsonObject k = Fail.need(st.item("kisekae", r.asLong("theme_id", 0)), "This theme does not exist.");
		JsonObject me = owner(r);
		Fail.when(State.asLong(k, "price") > 0 && !st.bought(State.asLong(k, "id"), me), "This theme has not been bought.");
		JsonObject wp = st.item("wp", r.asLong("material_id", 0));
		if (wp != null) {
			return State.obj("download_url", State.asString(wp, "image"), "wallpaper_real_image", State.asString(wp, "image"));
		}
		Fail.when(!st.files.containsKey(State.asString(k, "zip")), "This theme has no package.");
		st.downloads.add(new long[] {State.asLong(k, "id"), State.asLong(me, "id"), st.now()});
		return State.obj("download_url", st.baseUrl + "img/" + State.asString(k, "zip"), "wallpaper_real_image", State.asString(k, "image_wp"));
	}

	/** ccphlibrary's material list: type theme, icon, wallpaper or widget (seeded items of kind
	 * widget, of the widget_category asked, all when none), sort new or hot. A widget's links are
	 * its own click_url and sub_click_url when it has them, else its preview page. */
	private JsonElement exceptionSearch(Req r) {
		String type = r.asString("type");
		String kind = "theme".equals(type) ? "kisekae" : "icon".equals(type) ? "icon" : "wallpaper".equals(type) ? "wp"
				: "widget".equals(type) ? "widget" : "";
		String category = r.asString("widget_category");
		List<JsonObject> l = st.where(kind, o -> st.open(o) && (category.isEmpty() || category.equals(State.asString(o, "widget_category"))));
		Collections.reverse(l);
		if ("hot".equals(r.asString("sort"))) {
			l.sort((a, b) -> st.likeCount(State.asLong(b, "id")) - st.likeCount(State.asLong(a, "id")));
		}
		JsonArray a = new JsonArray();
		for (JsonObject o : State.page(l, r.asInt("page", 1), r.asInt("limit", 20))) {
			String preview = st.baseUrl + ("kisekae".equals(kind) ? "kisekae" : kind) + "/preview/" + State.asLong(o, "id");
			a.add(State.obj("id", State.asLong(o, "id"), "title", State.asString(o, "name"), "material_image", State.asString(o, "image"),
					"click_url", o.has("click_url") ? State.asString(o, "click_url") : preview,
					"sub_click_url", o.has("sub_click_url") ? State.asString(o, "sub_click_url") : preview));
		}
		return State.obj("total", l.size(), "materials", a);
	}

	/** isai/list.json, isai/hs/{id}.json and isai/ranking/icon_ranking.json, from homescreens and
	 * icons that are open. */
	static JsonElement isai(State st, String path) {
		if ("isai/list.json".equals(path)) {
			JsonArray a = new JsonArray();
			List<JsonObject> hs = st.kind("hs");
			for (int i = hs.size() - 1; i >= 0 && a.size() < 10; i--) {
				if (State.asLong(hs.get(i), "is_open") == 1 && State.asLong(hs.get(i), "is_draft") == 0) {
					a.add(State.obj("id", State.asLong(hs.get(i), "id"), "url", st.baseUrl + "isai/hs/" + State.asLong(hs.get(i), "id") + ".json"));
				}
			}
			return a;
		}
		if (path.matches("isai/hs/\\d+\\.json")) {
			JsonObject hs = st.item("hs", Long.parseLong(path.replaceAll("\\D", "")));
			if (hs == null) {
				return null;
			}
			JsonObject wp = st.item("wp", State.asLong(hs, "wp_id"));
			JsonArray icons = new JsonArray();
			st.icons(hs).forEach(i -> icons.add(State.obj("id", State.asLong(i, "id"), "image", State.asString(i, "image"), "component_name", "",
					"package_name", "")));
			return State.obj("id", State.asLong(hs, "id"), "theme", State.asString(hs, "name"),
					"use_wp", State.obj("id", State.asLong(wp, "id"), "image", State.asString(wp, "image")), "use_icon", icons);
		}
		if ("isai/ranking/icon_ranking.json".equals(path)) {
			List<JsonObject> l = st.where("icon", o -> st.open(o) && State.asLong(o, "kisekae_id") == 0);
			l.sort((a, b) -> st.likeCount(State.asLong(b, "id")) - st.likeCount(State.asLong(a, "id")));
			JsonArray a = new JsonArray();
			for (JsonObject o : State.page(l, 1, 30)) {
				a.add(State.obj("id", State.asLong(o, "id"), "image", State.asString(o, "image")));
			}
			return State.obj("icon", a);
		}
		return null;
	}
}
