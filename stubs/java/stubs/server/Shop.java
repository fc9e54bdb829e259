/*
 * Stand-in for the app's API server, used for runs and tests: kisekae sold for points, and points.
 * Kisekae/*, Store/*, Point/*, Hs/Unpurchase. A kisekae is an item of kind "kisekae" (seeded: name,
 * image, price, user_id of its seller, description, copyright); its icons and wallpapers are items
 * with its kisekae_id and stay locked until it is bought. Points are spent here, never sold: a
 * purchase of points is not confirmed, so it adds nothing.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import stubs.server.ApiServer.Fail;
import stubs.server.ApiServer.Req;

final class Shop {

	private final State st;

	Shop(State st) {
		this.st = st;
	}

	void register(ApiServer s, Items items) {
		s.on("Kisekae/Search", r -> {
			// the member's own themes (the myboard's picker, counted as User/Info's purchase_count)
			List<JsonObject> l = kisekaes(0, r.asString("sort"));
			l.removeIf(k -> !st.bought(State.asLong(k, "id"), r.me));
			return list(r, l);
		});
		s.on("Store/Search", r -> {
			// the store top's first page may send no sort, which it reads as rank
			List<JsonObject> l = kisekaes(0, r.asString("sort").isEmpty() ? "rank" : r.asString("sort"));
			if ("like".equals(r.asString("type"))) {
				l.removeIf(k -> !st.liked(State.asLong(k, "id"), r.me));
			}
			return list(r, l);
		});
		s.on("Store/ContentPartner", r -> {
			JsonObject cp = Fail.need(st.member(r.asLong("user_id", 0)), "This shop does not exist.");
			JsonObject o = list(r, kisekaes(r.asLong("user_id", 0), "new"));
			o.add("cp", State.obj("id", State.asLong(cp, "id"), "name", State.asString(cp, "name"), "cover_img", State.asString(cp, "cover_image")));
			return o;
		});
		s.on("Store/Special", r -> {
			JsonObject sp = Fail.need(st.contentEntry("special", r.asLong("event_id", 0)), "This special has ended.");
			JsonArray list = new JsonArray();
			for (JsonElement id : State.arr(sp, "items")) {
				JsonObject k = st.item("kisekae", id.getAsLong());
				if (k != null) {
					list.add(view(k, r.me));
				}
			}
			return State.obj("banner_img", State.asString(sp, "image"), "list", list);
		});
		s.on("Store/Detail", this::detail);
		s.on("Store/Purchase", this::purchase);
		s.on("Store/PurchasedIconImages", r -> {
			JsonArray list = new JsonArray();
			for (String id : r.asString("icon_ids").split("[,\\s]+")) {
				JsonObject i = id.matches("\\d+") ? st.item("icon", Long.parseLong(id)) : null;
				if (i != null && !st.locked(i, r.me)) {
					list.add(State.obj("icon_id", State.asLong(i, "id"), "image", State.asString(i, "image")));
				}
			}
			return State.obj("list", list);
		});
		s.on("Kisekae/Download", r -> {
			JsonObject k = st.item("kisekae", r.asLong("kisekae_id", 0));
			Fail.when(k == null || !st.bought(State.asLong(k, "id"), r.me), "Please buy this kisekae first.");
			st.downloads.add(new long[] {State.asLong(k, "id"), r.myId(), st.now()});
			items.downloadParts(r);
			return null;
		});
		s.on("Hs/Unpurchase", this::unpurchased);
		s.on("Point/Amount", r -> State.obj("amount", State.asLong(r.member(), "points")));
		s.on("Point/AmountAndroid", r -> State.obj("amount", State.asLong(r.member(), "points")));
		s.on("Point/Menu", r -> {
			JsonArray once = new JsonArray();
			JsonArray month = new JsonArray();
			for (JsonElement e : st.content("point_menu")) {
				("month".equals(State.asString(e.getAsJsonObject(), "type")) ? month : once).add(e);
			}
			return State.obj("message", "", "amount", State.asLong(r.me, "points"), "onetime", once, "month", month,
					"country_code", State.asString(r.me, "country"));
		});
		for (String p : new String[] {"Point/Purchase", "Point/Purchaseinapp", "Point/Purchasesubs"}) {
			s.on(p, r -> {
				r.member();
				throw new Fail("The payment could not be confirmed, so no points were added.");
			});
		}
		s.on("Point/PurchaseHistory", r -> {
			JsonArray h = new JsonArray();
			for (JsonObject o : st.kind("point_add")) {
				if (State.asLong(o, "user_id") == r.member().get("id").getAsLong()) {
					h.add(State.obj("date", State.date(State.asLong(o, "created")), "purchase", State.asLong(o, "point"), "type", "free"));
				}
			}
			return State.obj("count", h.size(), "amount", State.asLong(r.me, "points"), "history", Boards.last(h, h.size()));
		});
		s.on("Point/UseHistory", r -> {
			JsonArray h = new JsonArray();
			for (JsonObject o : st.kind("point_use")) {
				JsonObject k = st.items.get(State.asLong(o, "kisekae_id"));
				if (State.asLong(o, "user_id") == r.member().get("id").getAsLong()) {
					JsonObject v = view(k == null ? o : k, r.me);
					v.addProperty("date", State.date(State.asLong(o, "created")));
					v.addProperty("point", State.asLong(o, "point"));
					v.add("terminal", new JsonArray());
					h.add(v);
				}
			}
			return State.obj("count", h.size(), "amount", State.asLong(r.me, "points"), "list", Boards.last(h, h.size()));
		});
	}

	private List<JsonObject> kisekaes(long seller, String sort) {
		List<JsonObject> l = st.where("kisekae", k -> (seller == 0 || State.asLong(k, "user_id") == seller) && State.asLong(k, "open_at") <= st.now());
		Collections.reverse(l);
		if (sort.matches("rank|popular|hot|like|dl|download|trend")) {
			l.sort((a, b) -> buyers(State.asLong(b, "id")) - buyers(State.asLong(a, "id")));
		}
		return l;
	}

	private int buyers(long id) {
		return (int) st.purchases.values().stream().filter(p -> p.contains(id)).count();
	}

	private JsonObject list(Req r, List<JsonObject> l) {
		int page = r.asInt("page", 1);
		JsonArray a = new JsonArray();
		for (JsonObject k : State.page(l, page, r.asInt("limit", 30))) {
			a.add(view(k, r.me));
		}
		return State.obj("page", page, "count", l.size(), "list", a, "specials", st.content("special"));
	}

	private JsonObject image(JsonObject k, String key) {
		String url = State.asString(k, key);
		return State.obj("image", url, "thumbnail", url, "img_width", State.asLong(k, "img_width"),
				"img_height", State.asLong(k, "img_height"));
	}

	/** A kisekae as the store lists and pages read it. */
	JsonObject view(JsonObject k, JsonObject me) {
		long id = State.asLong(k, "id");
		JsonObject v = st.itemView(k, me);
		v.addProperty("kisekae_id", id);
		v.addProperty("cp_name", State.asString(st.member(State.asLong(k, "user_id")), "name"));
		v.addProperty("is_purchase", st.bought(id, me) ? 1 : 0);
		v.addProperty("sale_flg", 0);
		// 2: on sale, bought or not (is_purchase tells which); 1 would disable its download.
		v.addProperty("sale_status", 2);
		v.addProperty("new_flg", State.asLong(k, "created") > st.now() - 7 * 86400000L ? 1 : 0);
		v.addProperty("copyright", State.asString(k, "copyright"));
		v.addProperty("dl_limit", st.bought(id, me) ? "ok" : "");
		v.add("image_home", image(k, "image_home"));
		v.add("image_lock", image(k, "image_lock"));
		v.add("image_wp", image(k, "image_wp"));
		return v;
	}

	private JsonElement detail(Req r) throws Fail {
		String type = r.asString("type");
		JsonObject part = "icon".equals(type) || "wp".equals(type) ? st.item(type, r.asLong(type + "_id", 0)) : null;
		JsonObject k = Fail.need(st.item("kisekae", part != null ? State.asLong(part, "kisekae_id") : r.asLong("kisekae_id", 0)),
				"This kisekae does not exist.");
		JsonObject v = view(k, r.me);
		v.addProperty("amount", State.asLong(r.me, "points"));
		JsonObject period = State.obj("start", State.asLong(k, "created") / 1000, "end", State.asLong(k, "sale_end") / 1000);
		if (part != null) {
			JsonObject p = State.obj(type + "_id", State.asLong(part, "id"), "image", State.asString(part, "image"), "title", State.asString(part, "name"),
					"original_image", st.locked(part, r.me) ? "" : State.asString(part, "image"), "force_title", State.asString(part, "name"),
					"force_scheme", "", "img_width", State.asLong(part, "img_width"), "img_height", State.asLong(part, "img_height"),
					"original_path", "Wp/Original/" + State.asLong(part, "id"));
			v.add(type, p);
			v.add("period", period);
			return v;
		}
		JsonArray wps = new JsonArray();
		JsonArray icons = new JsonArray();
		for (JsonObject o : st.items.values()) {
			if (State.asLong(o, "kisekae_id") == State.asLong(k, "id")) {
				boolean open = !st.locked(o, r.me);
				if ("wp".equals(State.asString(o, "kind"))) {
					wps.add(State.obj("wp_id", State.asLong(o, "id"), "image", State.asString(o, "image"), "thumbnail", State.asString(o, "image"),
							"original_image", open ? State.asString(o, "image") : "", "img_width", State.asLong(o, "img_width"),
							"img_height", State.asLong(o, "img_height"), "original_path", "Wp/Original/" + State.asLong(o, "id")));
				} else if ("icon".equals(State.asString(o, "kind"))) {
					icons.add(State.obj("icon_id", State.asLong(o, "id"), "image", State.asString(o, "image"),
							"original_image", open ? State.asString(o, "image") : "", "force_title", State.asString(o, "name"), "force_scheme", ""));
				}
			}
		}
		v.add("use_wp", wps);
		v.add("use_icon", icons);
		v.add("specials", new JsonArray());
		JsonArray rec = new JsonArray();
		for (JsonObject o : kisekaes(State.asLong(k, "user_id"), "new")) {
			if (o != k && rec.size() < 6) {
				rec.add(State.obj("kisekae_id", State.asLong(o, "id"), "image", State.asString(o, "image"),
						"img_width", State.asLong(o, "img_width"), "img_height", State.asLong(o, "img_height")));
			}
		}
		v.add("recommend", rec);
		return v;
	}

	private JsonElement purchase(Req r) throws Fail {
		JsonObject me = r.member();
		JsonObject k = Fail.need(st.item("kisekae", r.asLong("kisekae_id", 0)), "This kisekae does not exist.");
		Fail.when(st.bought(State.asLong(k, "id"), me), "You have already bought this kisekae.");
		long price = State.asLong(k, "price");
		long points = State.asLong(me, "points");
		Fail.when(points < price, "You do not have enough points.");
		me.addProperty("points", points - price);
		st.purchases.computeIfAbsent(r.myId(), x -> new LinkedHashSet<Long>()).add(State.asLong(k, "id"));
		JsonObject use = st.newItem("point_use", r.myId());
		use.addProperty("kisekae_id", State.asLong(k, "id"));
		use.addProperty("point", price);
		return State.obj("kisekae_id", State.asLong(k, "id"), "amount", points - price, "title", State.asString(k, "name"),
				"share_message", State.asString(k, "name"), "share_image", State.asString(k, "image"));
	}

	/** The kisekae a homescreen uses that the member has not bought, with the locked parts. */
	private JsonElement unpurchased(Req r) throws Fail {
		JsonObject hs = Fail.need(st.item("hs", r.asLong("hs_id", 0)), "This homescreen does not exist.");
		List<JsonObject> parts = st.icons(hs);
		parts.add(st.item("wp", State.asLong(hs, "wp_id")));
		JsonArray list = new JsonArray();
		for (JsonObject k : st.kind("kisekae")) {
			JsonArray icons = new JsonArray();
			JsonArray wps = new JsonArray();
			for (JsonObject o : parts) {
				if (o != null && State.asLong(o, "kisekae_id") == State.asLong(k, "id") && st.locked(o, r.me)) {
					boolean wp = "wp".equals(State.asString(o, "kind"));
					(wp ? wps : icons).add(State.obj(wp ? "wp_id" : "icon_id", State.asLong(o, "id"), "image", State.asString(o, "image")));
				}
			}
			if (icons.size() + wps.size() > 0) {
				list.add(State.obj("kisekae", State.obj("id", State.asLong(k, "id"), "name", State.asString(k, "name"), "image",
						State.asString(k, "image"), "price", State.asLong(k, "price"), "cp_name", State.asString(st.member(State.asLong(k, "user_id")), "name"),
						"sale_status", 2), "icons", icons, "wp", wps));
			}
		}
		return State.obj("dl_limit", "ok", "all_sale_status", list.size() > 0 ? 2 : 1, "list", list);
	}
}
