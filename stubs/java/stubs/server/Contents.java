/*
 * Stand-in for the app's API server, used for runs and tests: news, information and lists.
 * News/*, Content/* (but the material searches), Pop/*, Event/*, Apply/Android, Withdrawal/Show.
 * Information, magazine, countries, colours, apps, pop-ups, events and such start empty: only a
 * seed (ApiServer.seedContent) adds them. News come from what members do to each other.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer.Fail;
import stubs.server.ApiServer.Req;

final class Contents {

	private final State st;

	Contents(State st) {
		this.st = st;
	}

	void register(ApiServer s) {
		String[][] lists = {{"Content/Application", "application"}, {"Content/Country", "country"},
				{"Content/UserTaste", "taste"}, {"Content/MyFavorite", "favorite"}, {"Withdrawal/Show", "withdrawal"},
				{"Content/AlertReason", "alert_reason"}, {"Content/Color", "color"}, {"Pop/MultiSearch", "pop"}};
		for (String[] l : lists) {
			s.on(l[0], r -> {
				JsonArray a = matching(l[1], r);
				// location 2 is the update pop-up, which the app reads as one pop-up (as Pop/Search)
				if ("Pop/MultiSearch".equals(l[0]) && "2".equals(r.asString("location"))) {
					return a.size() == 0 ? new JsonObject() : a.get(0);
				}
				return State.obj("page", 1, "count", a.size(), "list", a);
			});
		}
		s.on("Pop/Search", r -> {
			JsonArray a = matching("pop", r);
			return a.size() == 0 ? new JsonObject() : a.get(0);
		});
		s.on("Event/Contents", r -> Fail.need(st.contentEntry("event", r.asLong("event_id", 0)), "This event has ended."));
		s.on("Event/CocoppaPlay", r -> Fail.need(st.contentEntry("event", r.asLong("event_id", 0)), "This event has ended."));
		s.on("Apply/Android", r -> {
			JsonArray a = new JsonArray();
			st.content("apply_android").forEach(e -> a.add(State.asString(e.getAsJsonObject(), "package_name")));
			return a;
		});
		s.on("Content/Tag", this::tags);
		s.on("Content/ShortComment", this::shortComments);
		s.on("Content/Information", r -> readable(r, "information"));
		s.on("Content/Cocomaga", r -> {
			if (r.asLong("all_read", 0) == 1) {
				readAll(r, "cocomaga");
			}
			return readable(r, "cocomaga");
		});
		s.on("Content/Read", r -> {
			if (!r.asString("all_read").isEmpty()) {
				readAll(r, r.asString("all_read"));
			}
			r.arr("read_ids").forEach(e -> st.reads(reader(r)).add(e.getAsString()));
			return State.obj("url", st.baseUrl + "ReadIds/" + reader(r));
		});
		s.on("Content/ReadIds", r -> {
			if (!r.asString("all_read").isEmpty()) {
				readAll(r, r.asString("all_read"));
			}
			JsonArray ids = new JsonArray();
			st.reads(reader(r)).forEach(ids::add);
			return State.obj("read_ids", ids);
		});
		s.on("Content/SettingTop", r -> State.obj("setting_alert", 0, "information_alert", st.unread("information", reader(r)),
				"cocomaga_alert", st.unread("cocomaga", reader(r)),
				"kisekae_time", st.kind("kisekae").stream().mapToLong(k -> State.asLong(k, "created") / 1000).max().orElse(0)));
		s.on("Content/SearchTopNew", this::searchTop);
		s.on("News/Search", this::news);
		s.on("News/ReadAll", r -> {
			long me = State.asLong(r.member(), "id");
			st.where("news", n -> State.asLong(n, "to") == me).forEach(n -> n.addProperty("read", 1));
			return null;
		});
	}

	/** Entries of a content list, those with a target_type or location only when it matches. */
	private JsonArray matching(String list, Req r) {
		JsonArray a = new JsonArray();
		for (JsonElement e : st.content(list)) {
			JsonObject o = e.getAsJsonObject();
			if ((!o.has("target_type") || State.asString(o, "target_type").equals(r.asString("target_type")))
					&& (!o.has("location") || State.asString(o, "location").equals(r.asString("location")))) {
				a.add(o);
			}
		}
		return a;
	}

	private static String reader(Req r) {
		return r.me == null ? r.asString("uuid") : String.valueOf(r.myId());
	}

	/** Marks read every entry of a list: all_read "news" (information), "cocomaga", or both for
	 * any other value ("all", "1"). Read ids are kept as the app keeps them: "type,id,segment". */
	private void readAll(Req r, String which) {
		for (String kind : new String[] {"information", "cocomaga"}) {
			if (!("news".equals(which) && "cocomaga".equals(kind) || "cocomaga".equals(which) && "information".equals(kind))) {
				st.kind(kind).forEach(o -> st.reads(reader(r)).add(State.readKey(o)));
			}
		}
	}

	/** Information or magazine entries, newest first, with is_read. */
	private JsonElement readable(Req r, String kind) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : st.kind(kind)) {
			JsonObject v = o.deepCopy();
			v.remove("kind");
			v.addProperty("created", State.date(State.asLong(o, "created")));
			v.addProperty("is_read", st.isRead(reader(r), o) ? 1 : 0);
			l.add(0, v);
		}
		int page = r.asInt("page", 1);
		return State.obj("page", page, "count", l.size(), "list", State.list(State.page(l, page, r.asInt("limit", 20))));
	}

	/** Tags used by public material, most used first. */
	private JsonElement tags(Req r) {
		Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		st.items.values().stream().filter(o -> State.asString(o, "kind").matches("icon|wp|hs") && st.open(o))
				.forEach(o -> State.tags(o).forEach(t -> count.merge(t, 1, Integer::sum)));
		List<Map.Entry<String, Integer>> l = new ArrayList<Map.Entry<String, Integer>>(count.entrySet());
		l.sort((a, b) -> b.getValue() - a.getValue());
		JsonArray a = new JsonArray();
		l.forEach(e -> a.add(State.obj("id", st.tagId(e.getKey()), "name", e.getKey(), "count", e.getValue())));
		return State.obj("page", 1, "count", a.size(), "list", a);
	}

	/** The short phrases members wrote most recently on this kind of material. */
	private JsonElement shortComments(Req r) {
		JsonArray a = new JsonArray();
		List<JsonObject> l = st.where("comment", c -> r.asString("target_type").isEmpty() || r.asString("target_type").equals(State.asString(c, "target_type")));
		for (int i = l.size() - 1; i >= 0 && a.size() < 20; i--) {
			String c = State.asString(l.get(i), "comment").trim();
			if (!c.isEmpty() && c.length() <= 40 && !a.contains(State.str(c))) {
				a.add(c);
			}
		}
		return State.obj("list", a);
	}

	/** News of the member: type like, comment, info (the review of their posts) or actions
	 * (everything else); paged by older (time of the last entry seen) and skip (its id), 20 at a time. */
	private JsonElement news(Req r) throws Fail {
		long me = State.asLong(r.member(), "id");
		String type = r.asString("type");
		long older = r.has("older") ? State.parseDate(r.asString("older")) + 999 : Long.MAX_VALUE;
		long skip = r.asLong("skip", 0);
		List<JsonObject> l = st.where("news", n -> {
			String t = State.asString(n, "type");
			boolean like = t.contains("good");
			boolean comment = !like && t.matches(".*(comment|reply|post).*");
			boolean review = t.matches("(icon|wp|hs)_info");
			boolean group = "like".equals(type) ? like : "comment".equals(type) ? comment : "info".equals(type) ? review
					: !"actions".equals(type) || !like && !comment && !review;
			return State.asLong(n, "to") == me && group && State.asLong(n, "created") <= older && (skip == 0 || State.asLong(n, "id") < skip);
		});
		Collections.reverse(l);
		JsonArray list = new JsonArray();
		for (JsonObject n : State.page(l, 1, 20)) {
			JsonObject v = State.obj("id", State.asLong(n, "id"), "type", State.asString(n, "type"), "message", State.asString(n, "message"),
					"count", 1, "time", State.date(State.asLong(n, "created")), "is_read", State.asLong(n, "read"), "click_type", "",
					"click_url", "", "sub_click_type", "", "sub_click_url", "", "user", st.userView(State.asLong(n, "user_id"), r.me));
			if (n.has("material")) {
				JsonObject m = n.getAsJsonObject("material").deepCopy();
				m.addProperty("status", st.items.containsKey(State.asLong(m, "id")) ? "a" : "d");
				v.add("material", m);
				v.add("board", n.get("board"));
			}
			list.add(v);
		}
		return State.obj("count", l.size(), "more", l.size() > 20 ? 1 : 0, "list", list);
	}

	/** Open material of a kind, newest first; paid: only the parts of a kisekae, else none. */
	private List<JsonObject> open(String kind, boolean paid) {
		List<JsonObject> l = st.where(kind, o -> st.open(o) && State.asLong(o, "kisekae_id") > 0 == paid);
		Collections.reverse(l);
		return l;
	}

	private List<JsonObject> byLikes(List<JsonObject> l, long since) {
		List<JsonObject> c = new ArrayList<JsonObject>(l);
		c.sort((a, b) -> st.likes(State.asLong(b, "id"), since) - st.likes(State.asLong(a, "id"), since));
		return c;
	}

	/** The search top page, all from current material, boards and members. */
	private JsonElement searchTop(Req r) {
		long week = st.now() - 7 * 86400000L;
		JsonObject o = new JsonObject();
		for (String k : new String[] {"icon", "wp", "hs"}) {
			List<JsonObject> l = open(k, false);
			o.add("new_" + k, st.simples(State.page(l, 1, 10)));
			o.add("hot_" + k, st.simples(State.page(byLikes(l, week), 1, 10)));
			o.add("ranking_" + k, st.simples(State.page(byLikes(l, 0), 1, 10)));
			if (!"hs".equals(k)) {
				o.add("store_new_" + k, st.simples(State.page(open(k, true), 1, 10)));
			}
		}
		JsonArray boards = new JsonArray();
		JsonArray local = new JsonArray();
		List<JsonObject> posts = st.where("myboard", b -> State.asLong(b, "root_id") == 0);
		for (int i = posts.size() - 1; i >= 0; i--) {
			JsonObject b = posts.get(i);
			JsonObject u = st.member(State.asLong(b, "user_id"));
			JsonObject v = State.obj("id", State.asLong(b, "id"), "comment", State.asString(b, "comment"), "user_id", State.asLong(b, "user_id"),
					"user_name", State.asString(u, "name"), "p_name", State.asString(u, "p_name"), "user_image", State.asString(u, "image"), "country", State.asString(u, "country"));
			if (boards.size() < 10) {
				boards.add(v);
			}
			if (local.size() < 10 && r.me != null && State.asString(u, "country").equals(State.asString(r.me, "country"))) {
				local.add(v);
			}
		}
		o.add("myboard", boards);
		o.add("locale_myboard", local);
		List<Long> users = new ArrayList<Long>(st.members.keySet());
		users.sort((a, b) -> st.followers(b).size() - st.followers(a).size());
		JsonArray ranking = new JsonArray();
		JsonArray hot = new JsonArray();
		for (long id : State.page(users, 1, 10)) {
			JsonObject u = st.member(id);
			ranking.add(State.obj("user_id", id, "user_name", State.asString(u, "name"), "user_image", State.asString(u, "image")));
			hot.add(State.obj("id", id, "name", State.asString(u, "name"), "image", State.asString(u, "image")));
		}
		o.add("ranking_user", ranking);
		o.add("hot_user", hot);
		o.add("special_large", st.content("special"));
		for (String k : new String[] {"app_icon", "special_half", "special_bottom", "legend", "widget", "cpi", "feature", "featured_app_icon"}) {
			o.add(k, new JsonArray());
		}
		return o;
	}
}
