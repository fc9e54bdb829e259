/*
 * Stand-in for the app's API server, used for runs and tests: posted material.
 * Icon/*, Wp/*, Hs/*, Like/*, Folder/*, Comment/*, Alert/Create, Ranking/Search, Feed/Search,
 * Pickup/Search and the Content searches of material.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import stubs.server.ApiServer.Fail;
import stubs.server.ApiServer.Req;

final class Items {

	private final State st;

	Items(State st) {
		this.st = st;
	}

	void register(ApiServer s) {
		for (String k : new String[] {"Icon", "Wp", "Hs"}) {
			String kind = k.toLowerCase(Locale.ENGLISH);
			s.on(k + "/Create", r -> create(r, kind));
			s.on(k + "/Edit", r -> edit(r, kind));
			s.on(k + "/Delete", r -> {
				st.remove(State.asLong(own(r, kind), "id"));
				return null;
			});
			s.on(k + "/Detail", r -> detail(r, kind));
			s.on(k + "/Search", r -> search(r, kind));
			s.on(k + "/DownloadDelete", r -> {
				for (String id : r.asString(kind + "_ids").split("[,\\s]+")) {
					st.hiddenDownloads.add(r.myId() + ":" + id);
				}
				return null;
			});
		}
		for (String kind : new String[] {"icon", "wp"}) {
			String k = "icon".equals(kind) ? "Icon" : "Wp";
			s.on(k + "/Selected", r -> st.views(st.downloadsOf(r.asLong("user_id", r.myId()), kind), r.me));
			s.on(k + "/FutureSearch", r -> listOf(r, filter(kind, o -> State.asLong(o, "open_at") > st.now())));
		}
		s.on("Icon/Download", r -> download(r, "icon", r.asLong("icon_id", 0)));
		s.on("Wp/Download", r -> download(r, "wp", r.asLong("wp_id", 0)));
		s.on("Hs/Download", r -> {
			JsonObject hs = download(r, "hs", r.asLong("hs_id", 0));
			downloadParts(r);
			return hs;
		});
		s.on("Hs/Selected", r -> State.obj("wp", st.views(State.page(st.downloadsOf(r.myId(), "wp"), 1, 1), r.me),
				"icon", st.views(st.downloadsOf(r.myId(), "icon"), r.me)));
		s.on("Content/LegendIconSearch", r -> listOf(r, filter("icon", o -> State.asLong(o, "legend") == 1 && st.open(o))));
		s.on("Content/LegendWpSearch", r -> listOf(r, filter("wp", o -> State.asLong(o, "legend") == 1 && st.open(o))));
		s.on("Content/AttentionIconSearch", r -> listOf(r, attention(r, "icon")));
		s.on("Content/AttentionWpSearch", r -> listOf(r, attention(r, "wp")));
		s.on("Wp/Original", r -> {
			JsonObject it = Fail.need(st.item(null, r.asLong("wp_id", 0)), "This wallpaper does not exist.");
			Fail.when(st.locked(it, r.me), "Please buy this kisekae first.");
			return State.obj("sec_url", State.asString(st.itemView(it, r.me), "image_full"));
		});
		s.on("Hs/Authors", this::authors);
		s.on("Hs/Thanks", this::thanks);
		s.on("Like/Create", this::like);
		s.on("Like/Delete", r -> likes(r, false));
		s.on("Like/Copy", r -> likes(r, true));
		s.on("Like/Search", this::likeSearch);
		s.on("Folder/Create", r -> {
			r.member();
			JsonObject f = st.newItem("folder", r.myId());
			f.addProperty("name", r.asString("name"));
			f.addProperty("is_open", r.asLong("is_open", 1));
			return State.obj("id", State.asLong(f, "id"));
		});
		s.on("Folder/Edit", r -> {
			JsonObject f = folder(r, true);
			f.addProperty("name", r.asString("name"));
			f.addProperty("is_open", r.asLong("is_open", 1));
			return null;
		});
		s.on("Folder/Delete", r -> {
			st.remove(State.asLong(folder(r, true), "id"));
			st.folderItems.remove(r.asLong("folder_id", 0));
			return null;
		});
		s.on("Folder/Search", this::folders);
		s.on("Comment/Create", this::comment);
		s.on("Comment/Delete", r -> {
			JsonObject c = st.item("comment", r.asLong("comment_id", 0));
			JsonObject t = c == null ? null : st.items.get(State.asLong(c, "target_id"));
			Fail.when(c == null || r.myId() == 0 || State.asLong(c, "user_id") != r.myId() && State.asLong(t, "user_id") != r.myId(),
					"This comment cannot be deleted.");
			st.remove(State.asLong(c, "id"));
			return null;
		});
		s.on("Comment/Search", r -> {
			List<JsonObject> l = comments(r.asLong("target_id", 0));
			int page = Math.max(r.asInt("page", 1), 1);
			return State.obj("page", page, "count", l.size(), "list", State.list(State.page(l, page, r.asInt("limit", 20))));
		});
		s.on("Alert/Create", r -> {
			JsonObject a = st.newItem("alert", r.myId());
			for (String k : new String[] {"target_type", "target_id", "reason_no", "comment"}) {
				a.addProperty(k, r.asString(k));
			}
			return null;
		});
		s.on("Ranking/Search", this::ranking);
		s.on("Feed/Search", this::feed);
		s.on("Pickup/Search", this::pickup);
	}

	// ---- shared ----

	static String type(String file) {
		String ext = file.replaceAll(".*\\.", "").toLowerCase(Locale.ENGLISH);
		return "image/" + (ext.equals("jpg") ? "jpeg" : ext);
	}

	/** Stores the uploaded files image, image2 and image3 under the given keys of a record. */
	static void images(State st, Req r, JsonObject rec, String... keys) {
		String[] parts = {"image", "image2", "image3"};
		for (int i = 0; i < parts.length && i < keys.length; i++) {
			State.Upload u = r.files.get(parts[i]);
			if (u == null || keys[i] == null || u.data.length == 0) {
				continue;
			}
			String name = State.asString(rec, "kind") + State.asString(rec, "id") + "_" + parts[i] + "_" + st.files.size()
					+ u.name.replaceAll("^[^.]*", "");
			st.files.put(name, new State.Upload(name, u.type, u.data));
			rec.addProperty(keys[i], st.baseUrl + "img/" + name);
			int[] wh = size(u.data);
			if (i == 0 && wh != null) {
				rec.addProperty("img_width", wh[0]);
				rec.addProperty("img_height", wh[1]);
			}
		}
	}

	/** Width and height of a PNG, GIF or JPEG, or null. */
	static int[] size(byte[] b) {
		if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
			return new int[] {be(b, 16, 4), be(b, 20, 4)};
		}
		if (b.length > 10 && b[0] == 'G' && b[1] == 'I') {
			return new int[] {(b[6] & 0xff) | (b[7] & 0xff) << 8, (b[8] & 0xff) | (b[9] & 0xff) << 8};
		}
		for (int i = 2; b.length > 4 && (b[0] & 0xff) == 0xff && i + 9 < b.length; i += 2 + be(b, i + 2, 2)) {
			int marker = b[i + 1] & 0xff;
			if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
				return new int[] {be(b, i + 7, 2), be(b, i + 5, 2)};
			}
		}
		return null;
	}

	private static int be(byte[] b, int at, int n) {
		int v = 0;
		for (int i = 0; i < n; i++) {
			v = v << 8 | b[at + i] & 0xff;
		}
		return v;
	}

	private JsonObject listOf(Req r, List<JsonObject> l) {
		int page = r.asInt("page", 1);
		return State.obj("page", page, "count", l.size(), "list", st.views(State.page(l, page, r.asInt("limit", 30)), r.me));
	}

	/** Items of a kind, newest first. */
	private List<JsonObject> filter(String kind, Predicate<JsonObject> t) {
		List<JsonObject> l = st.where(kind, t);
		Collections.reverse(l);
		return l;
	}

	private boolean visible(JsonObject o, JsonObject me) {
		long owner = State.asLong(o, "user_id");
		return me != null && owner == State.asLong(me, "id") || st.open(o) && !(me != null && st.blocked(State.asLong(me, "id"), owner));
	}

	private JsonObject own(Req r, String kind) throws Fail {
		r.member();
		JsonObject o = st.item(kind, r.asLong("hs".equals(kind) ? "id" : kind + "_id", 0));
		Fail.when(o == null || State.asLong(o, "user_id") != r.myId(), "This post does not exist.");
		return o;
	}

	// ---- posting ----

	private JsonElement create(Req r, String kind) throws Fail {
		JsonObject me = r.member();
		Fail.when(!r.files.containsKey("image"), "Please choose an image.");
		Fail.when(!"hs".equals(kind) && r.asString("name").trim().isEmpty(), "Please enter a title.");
		if ("hs".equals(kind) && r.asLong("is_draft", 0) == 0 && st.postsOf(r.myId(), "hs", true).stream().anyMatch(
				o -> State.asString(o, "wp_id").equals(r.asString("wp_id")) && State.asString(o, "icon_ids").equals(r.asString("icon_ids")))) {
			throw new Fail("You have already posted this homescreen.").with("why", "dup");
		}
		JsonObject o = st.newItem(kind, r.myId());
		fields(r, o);
		images(st, r, o, "image", "image_full", "image3");
		review(o);
		return "hs".equals(kind) ? State.obj("id", State.asLong(o, "id"))
				: State.obj("id", State.asLong(o, "id"), "request", State.asLong(me, kind + "_request"));
	}

	private void fields(Req r, JsonObject o) {
		String[][] keys = {{"name", "name"}, {"description", "description"}, {"desc", "description"}, {"tag", "tags"},
				{"tags", "tags"}, {"is_open", "is_open"}, {"is_draft", "is_draft"}, {"category_id", "category_id"},
				{"color_id", "color_id"}, {"application_id", "application_id"}, {"wp_id", "wp_id"}, {"icon_ids", "icon_ids"}};
		for (String[] k : keys) {
			if (r.has(k[0])) {
				o.addProperty(k[1], r.asString(k[0]));
			}
		}
		o.addProperty("modified", st.now());
	}

	private JsonElement edit(Req r, String kind) throws Fail {
		JsonObject o = own(r, kind);
		fields(r, o);
		if (r.asLong("image_delete", 0) == 1) {
			o.addProperty("image_full", "");
		}
		if (r.asLong("image_delete2", 0) == 1) {
			o.addProperty("image3", "");
		}
		images(st, r, o, "image", "image_full", "image3");
		review(o);
		return State.obj("id", State.asLong(o, "id"));
	}

	/** A post (no draft) passes review at once: status 2, and the review notice to its author. */
	private void review(JsonObject o) {
		if (State.asLong(o, "is_draft") == 0 && State.asLong(o, "status") == 1) {
			o.addProperty("status", 2);
			st.news(State.asLong(o, "user_id"), 0, State.asString(o, "kind") + "_info", o, "");
		}
	}

	private JsonObject download(Req r, String kind, long id) throws Fail {
		JsonObject o = st.item(kind, id);
		Fail.when(o == null || !visible(o, r.me), "This material does not exist.");
		Fail.when(st.locked(o, r.me), "Please buy this kisekae first.");
		st.downloads.add(new long[] {id, r.myId(), st.now()});
		st.hiddenDownloads.remove(r.myId() + ":" + id);
		return State.obj("dl_count", st.downloadCount(id, 0));
	}

	/** The wallpaper and icons sent with a homescreen or kisekae download count as downloads too. */
	void downloadParts(Req r) throws Fail {
		if (r.asLong("wp_id", 0) > 0) {
			download(r, "wp", r.asLong("wp_id", 0));
		}
		for (JsonElement e : r.arr("icon_ids")) {
			long id = State.asLong(e.getAsJsonObject(), "icon_id");
			if (st.item("icon", id) != null) {
				download(r, "icon", id);
			}
		}
	}

	// ---- detail ----

	private JsonElement detail(Req r, String kind) throws Fail {
		long id = r.asLong("hs".equals(kind) ? "hs_id" : kind + "_id", 0);
		JsonObject o = st.item(kind, id);
		Fail.when(o == null || !visible(o, r.me) && State.asLong(o, "is_draft") == 0, "This material does not exist or is not public.");
		long uid = State.asLong(o, "user_id");
		JsonObject u = st.member(uid);
		JsonObject color = st.contentEntry("color", State.asLong(o, "color_id"));
		JsonObject d = st.itemView(o, r.me);
		d.addProperty("is_follow", st.follows(r.myId(), uid) ? 1 : 0);
		d.addProperty("is_mine", uid == r.myId() ? 1 : 0);
		d.addProperty("is_penetrate", 0);
		d.addProperty("category", State.asString(st.contentEntry("category", State.asLong(o, "category_id")), "name"));
		d.addProperty("hs_category_id", State.asLong(o, "category_id"));
		d.addProperty("color", State.asString(color, "name"));
		d.addProperty("color_code", State.asString(color, "color_code"));
		d.addProperty("avatar_image", "");
		d.addProperty("user_status", State.asString(u, "user_status"));
		d.addProperty("icon_request", State.asLong(u, "icon_request"));
		d.addProperty("wp_request", State.asLong(u, "wp_request"));
		d.add("tag", st.tagMap(o));
		d.add("related_apps", new JsonArray());
		d.add("comment_list", State.list(State.page(comments(id), 1, 3)));
		JsonArray recent = new JsonArray();
		st.likes.getOrDefault(id, new LinkedHashMap<Long, Long>()).keySet().forEach(l -> recent.add(State.obj("id", l,
				"name", State.asString(st.member(l), "name"), "image", State.asString(st.member(l), "image"))));
		d.add("liked_by", State.obj("recent", recent));
		List<JsonObject> others = filter(kind, x -> State.asLong(x, "id") != id && visible(x, r.me));
		List<JsonObject> another = new ArrayList<JsonObject>(others);
		another.removeIf(x -> State.asLong(x, "user_id") != uid);
		others.sort(Comparator.comparingInt((JsonObject x) -> -st.likeCount(State.asLong(x, "id"))));
		d.add("recommend", st.simples(State.page(others, 1, r.asInt("recommend_cnt", 6))));
		d.add("another", st.simples(State.page(another, 1, r.asInt("another_cnt", 6))));
		List<JsonObject> homes = filter("hs", x -> visible(x, r.me) && ("wp".equals(kind) ? State.asLong(x, "wp_id") == id
				: st.icons(x).contains(o)));
		d.add("used_by_home", st.simples(State.page(homes, 1, r.asInt("used_by_home_cnt", 6))));
		if ("wp".equals(kind)) {
			JsonArray alt = new JsonArray();
			if (!State.asString(o, "image_full").isEmpty()) {
				alt.add(State.obj("status", 1, "image", State.asString(o, "image_full"), "original_image", State.asString(o, "image_full"),
						"w", State.asLong(o, "img_width"), "h", State.asLong(o, "img_height"), "resolution_type", "default"));
			}
			d.add("alternates", alt);
			d.addProperty("selected_resolution_type", "default");
		}
		if ("hs".equals(kind)) {
			List<JsonObject> parts = st.icons(o);
			JsonObject wp = st.item("wp", State.asLong(o, "wp_id"));
			if (wp != null) {
				d.add("use_wp", partView(wp, r.me));
			}
			d.add("use_icon", partViews(parts, r.me));
			parts.add(wp);
			parts.removeIf(p -> p == null || !st.locked(p, r.me));
			d.add("unpurchase_icon", partViews(filterKind(parts, "icon"), r.me));
			d.add("unpurchase_wp", partViews(filterKind(parts, "wp"), r.me));
		}
		return d;
	}

	private static List<JsonObject> filterKind(List<JsonObject> l, String kind) {
		List<JsonObject> c = new ArrayList<JsonObject>(l);
		c.removeIf(o -> !kind.equals(State.asString(o, "kind")));
		return c;
	}

	private JsonObject partView(JsonObject i, JsonObject me) {
		JsonObject v = st.itemView(i, me);
		v.add("tag", st.tagMap(i));
		v.add("app_tag", appTags(i));
		v.add("related_apps", new JsonArray());
		return v;
	}

	/** The tags of a part that are tags of an app of Content/Application (posting an icon for an
	 * app adds the app's tag): the apps it was linked to, tag id to tag. */
	private JsonObject appTags(JsonObject it) {
		JsonObject o = new JsonObject();
		for (JsonElement a : st.content("application")) {
			for (JsonElement t : State.arr(a.getAsJsonObject(), "tag")) {
				if (State.tags(it).contains(t.getAsString())) {
					o.addProperty(String.valueOf(st.tagId(t.getAsString())), t.getAsString());
				}
			}
		}
		return o;
	}

	private JsonArray partViews(List<JsonObject> l, JsonObject me) {
		JsonArray a = new JsonArray();
		l.forEach(o -> a.add(partView(o, me)));
		return a;
	}

	// ---- search ----

	/**
	 * Icon/Search, Wp/Search and Hs/Search: keyword, tag (all given), tag_ids, color_id,
	 * category_id or hs_category_id, application_id, user_id (notopen=1 adds the owner's closed
	 * posts), good_user_id, download_user_id, icon_id and wp_id (homescreens using them),
	 * purchased, search_type draft; sort new, hot, like, popular, trend, good, dl, download;
	 * page and limit.
	 */
	private JsonElement search(Req r, String kind) {
		String key = r.asString("keyword").toLowerCase(Locale.ENGLISH);
		List<String> wanted = new ArrayList<String>();
		for (String t : r.asString("tag").split("\\s+")) {
			if (!t.isEmpty()) {
				wanted.add(t);
			}
		}
		for (JsonElement e : r.arr("tag_ids")) {
			st.tagIds.forEach((t, id) -> {
				if (id == e.getAsLong()) {
					wanted.add(t);
				}
			});
		}
		long user = r.asLong("user_id", 0);
		long good = r.asLong("good_user_id", 0);
		long dl = r.asLong("download_user_id", 0);
		JsonObject icon = st.item("icon", r.asLong("icon_id", 0));
		List<JsonObject> l = filter(kind, o -> {
			if ("draft".equals(r.asString("search_type"))) {
				return State.asLong(o, "user_id") == r.myId() && State.asLong(o, "is_draft") == 1;
			}
			if (!visible(o, r.me) || State.asLong(o, "is_draft") == 1
					|| State.asLong(o, "is_open") == 0 && !(user == r.myId() && "1".equals(r.asString("notopen")))) {
				return false;
			}
			String text = (State.asString(o, "name") + " " + State.asString(o, "description") + " " + State.asString(o, "tags")).toLowerCase(Locale.ENGLISH);
			return text.contains(key) && State.tags(o).containsAll(wanted)
					&& same(r, "color_id", o, "color_id") && same(r, "category_id", o, "category_id")
					&& same(r, "hs_category_id", o, "category_id") && same(r, "application_id", o, "application_id")
					&& same(r, "wp_id", o, "hs".equals(kind) ? "wp_id" : "id") && (user == 0 || State.asLong(o, "user_id") == user)
					&& (good == 0 || st.likes.containsKey(State.asLong(o, "id")) && st.likes.get(State.asLong(o, "id")).containsKey(good))
					&& (dl == 0 || st.downloadsOf(dl, kind).contains(o)) && (r.asLong("icon_id", 0) <= 0 || st.icons(o).contains(icon))
					&& (r.asLong("purchased", 0) == 0 || st.bought(State.asLong(o, "kisekae_id"), r.me));
		});
		sort(l, r.asString("sort"), 0);
		return listOf(r, l);
	}

	private static boolean same(Req r, String param, JsonObject o, String field) {
		return r.asLong(param, 0) <= 0 || r.asLong(param, 0) == State.asLong(o, field);
	}

	/** Sorts by likes (hot, like, popular, trend, good, recommended), downloads (dl, download, use)
	 * or age, counting only what happened since the given time. */
	private void sort(List<JsonObject> l, String sort, long since) {
		boolean byLikes = sort.matches("hot|like|popular|trend|good|recommended");
		boolean byDl = sort.matches("dl|download|use");
		l.sort((a, b) -> {
			long x = State.asLong(a, "id");
			long y = State.asLong(b, "id");
			int c = byLikes ? Integer.compare(st.likes(y, since), st.likes(x, since))
					: byDl ? Integer.compare(st.downloadCount(y, since), st.downloadCount(x, since)) : 0;
			return c != 0 ? c : Long.compare(y, x);
		});
	}

	private List<JsonObject> attention(Req r, String kind) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement id : State.arr(st.contentEntry("attention", r.asLong("attention_id", 0)), "items")) {
			JsonObject o = st.item(kind, id.getAsLong());
			if (o != null && visible(o, r.me)) {
				l.add(o);
			}
		}
		return l;
	}

	// ---- homescreen extras ----

	private JsonElement authors(Req r) throws Fail {
		JsonObject hs = Fail.need(st.item("hs", r.asLong("hs_id", 0)), "This homescreen does not exist.");
		List<JsonObject> used = st.icons(hs);
		used.add(0, st.item("wp", State.asLong(hs, "wp_id")));
		JsonArray authors = new JsonArray();
		LinkedHashSet<Long> seen = new LinkedHashSet<Long>();
		for (JsonObject o : used) {
			JsonObject m = st.member(State.asLong(o, "user_id"));
			if (m != null && seen.add(State.asLong(m, "id"))) {
				authors.add(State.obj("user_id", State.asLong(m, "id"), "name", State.asString(m, "name"), "image", State.asString(m, "image")));
			}
		}
		return State.obj("wp_id", State.asLong(hs, "wp_id"), "image_full", State.asString(st.itemView(hs, r.me), "image_full"),
				"icon_ids", State.asString(hs, "icon_ids"), "authors", authors);
	}

	/** A thank-you goes as a comment on the wallpaper and on each icon. */
	private JsonElement thanks(Req r) throws Fail {
		r.member();
		for (String id : (r.asString("wp_id") + "," + r.asString("icon_ids")).split("[,\\s]+")) {
			JsonObject t = id.matches("\\d+") ? st.items.get(Long.parseLong(id)) : null;
			if (t != null && State.asLong(t, "user_id") != r.myId()) {
				addComment(r, t, 0, r.asString("comment"));
			}
		}
		return null;
	}

	// ---- likes and folders ----

	private JsonElement like(Req r) throws Fail {
		r.member();
		long id = r.asLong("target_id", 0);
		JsonObject t = st.items.get(id);
		Fail.when(t == null || !visible(t, r.me), "This material does not exist.");
		LinkedHashMap<Long, Long> l = st.likes.computeIfAbsent(id, k -> new LinkedHashMap<Long, Long>());
		if (!l.containsKey(r.myId())) {
			l.put(r.myId(), st.now());
			String kind = State.asString(t, "kind");
			st.news(State.asLong(t, "user_id"), r.myId(), "icon".equals(kind) ? "good_info" : kind + "_good_info", t, State.asString(r.me, "name"));
		}
		if (r.asLong("folder_id", 0) > 0) {
			inFolder(folder(r, true)).add(id);
		}
		return State.obj("good_count", l.size());
	}

	private LinkedHashSet<Long> inFolder(JsonObject f) {
		return st.folderItems.computeIfAbsent(State.asLong(f, "id"), k -> new LinkedHashSet<Long>());
	}

	private JsonObject folder(Req r, boolean mine) throws Fail {
		JsonObject f = st.item("folder", r.asLong("folder_id", 0));
		Fail.when(f == null || State.asLong(f, "user_id") != r.myId() && (mine || State.asLong(f, "is_open") == 0), "This folder does not exist.");
		return f;
	}

	/** Like/Delete (folder_id > 0: out of that folder only) and Like/Copy (into a folder). */
	private JsonElement likes(Req r, boolean copy) throws Fail {
		r.member();
		JsonObject f = r.asLong("folder_id", 0) > 0 || copy ? folder(r, true) : null;
		for (JsonElement e : r.arr("target_data")) {
			for (Map.Entry<String, JsonElement> t : e.getAsJsonObject().entrySet()) {
				long id = t.getValue().getAsLong();
				if (copy && st.liked(id, r.me)) {
					inFolder(f).add(id);
				} else if (!copy && f != null) {
					inFolder(f).remove(id);
				} else if (!copy) {
					st.likes.getOrDefault(id, new LinkedHashMap<Long, Long>()).remove(r.myId());
					st.where("folder", o -> State.asLong(o, "user_id") == r.myId()).forEach(o -> inFolder(o).remove(id));
				}
			}
		}
		return null;
	}

	/** A folder's likes; folder_id 0 or the app's fixed ids -1990, -12, -9 mean all likes of
	 * icons, wallpapers or homescreens. */
	private JsonElement likeSearch(Req r) throws Fail {
		long fid = r.asLong("folder_id", 0);
		String kind = fid == -1990 ? "icon" : fid == -12 ? "wp" : fid == -9 ? "hs" : r.asString("target_type").isEmpty() ? null : r.asString("target_type");
		JsonObject f;
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (fid > 0) {
			f = folder(r, false);
			for (long id : inFolder(f)) {
				JsonObject o = st.items.get(id);
				if (o != null && (kind == null || kind.equals(State.asString(o, "kind")))) {
					l.add(0, o);
				}
			}
		} else {
			f = State.obj("id", 0, "name", kind == null ? "" : kind + " folder", "is_open", 1);
			l = st.likedBy(r.asLong("user_id", r.myId()), kind);
		}
		JsonObject o = listOf(r, l);
		o.add("folder", State.obj("id", State.asLong(f, "id"), "name", State.asString(f, "name"), "is_open", State.asLong(f, "is_open")));
		return o;
	}

	/** The member's folders, then the three fixed ones ("wp folder", "icon folder", "hs folder",
	 * id 0) holding all their likes of that kind. */
	private JsonElement folders(Req r) {
		long uid = r.asLong("user_id", r.myId());
		String type = r.asString("target_type");
		JsonArray list = new JsonArray();
		for (JsonObject f : st.where("folder", f -> State.asLong(f, "user_id") == uid && (uid == r.myId() || State.asLong(f, "is_open") == 1))) {
			List<JsonObject> in = new ArrayList<JsonObject>();
			for (long id : inFolder(f)) {
				JsonObject o = st.items.get(id);
				if (o != null && (type.isEmpty() || type.equals(State.asString(o, "kind")))) {
					in.add(0, o);
				}
			}
			list.add(folderView(State.asLong(f, "id"), State.asString(f, "name"), State.asLong(f, "is_open"), in));
		}
		for (String k : new String[] {"wp", "icon", "hs"}) {
			if (type.isEmpty() || type.equals(k)) {
				list.add(folderView(0, k + " folder", 1, st.likedBy(uid, k)));
			}
		}
		return State.obj("list", list);
	}

	private JsonObject folderView(long id, String name, long open, List<JsonObject> in) {
		JsonArray items = new JsonArray();
		for (JsonObject o : State.page(in, 1, 4)) {
			items.add(State.obj("id", State.asLong(o, "id"), "image", State.asString(o, "image"), "material", State.asString(o, "kind")));
		}
		return State.obj("id", id, "name", name, "is_open", open, "count", in.size(), "list", items);
	}

	// ---- comments ----

	private List<JsonObject> comments(long target) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : filter("comment", c -> State.asLong(c, "target_id") == target)) {
			JsonObject u = st.member(State.asLong(c, "user_id"));
			JsonObject v = State.obj("id", State.asLong(c, "id"), "user_id", State.asLong(c, "user_id"), "user_name", State.asString(u, "name"),
					"user_image", State.asString(u, "image"), "country", State.asString(u, "country"), "date", State.date(State.asLong(c, "created")),
					"comment", State.asString(c, "comment"), "description", State.asString(c, "comment"));
			JsonObject to = st.item("comment", State.asLong(c, "reply_id"));
			if (to != null) {
				v.add("reply", State.obj("user_id", State.asLong(to, "user_id"), "user_name", State.asString(st.member(State.asLong(to, "user_id")), "name")));
			}
			l.add(v);
		}
		return l;
	}

	private JsonElement comment(Req r) throws Fail {
		r.member();
		JsonObject t = st.items.get(r.asLong("target_id", 0));
		Fail.when(t == null || !visible(t, r.me), "This material does not exist.");
		Fail.when(r.asString("comment").trim().isEmpty(), "Please enter a comment.");
		Fail.when(st.blocked(State.asLong(t, "user_id"), r.myId()), "You cannot comment here.");
		return State.obj("id", State.asLong(addComment(r, t, r.asLong("reply_id", 0), r.asString("comment")), "id"));
	}

	private JsonObject addComment(Req r, JsonObject t, long replyId, String text) {
		JsonObject c = st.newItem("comment", r.myId());
		c.addProperty("target_id", State.asLong(t, "id"));
		c.addProperty("target_type", State.asString(t, "kind"));
		c.addProperty("comment", text);
		c.addProperty("reply_id", replyId);
		String pre = "icon".equals(State.asString(t, "kind")) ? "" : State.asString(t, "kind") + "_";
		st.news(State.asLong(t, "user_id"), r.myId(), pre + "comment_info", t, text);
		JsonObject to = st.item("comment", replyId);
		if (to != null) {
			st.news(State.asLong(to, "user_id"), r.myId(), pre + "reply_info", t, text);
		}
		return c;
	}

	// ---- ranking, feed, pickup ----

	/** ranking_type icon, wp, hs (scope use: by downloads) or user; scope daily, weekly, monthly. */
	private JsonElement ranking(Req r) {
		String scope = r.asString("scope");
		long since = "daily".equals(scope) ? st.now() - 86400000L : "weekly".equals(scope) ? st.now() - 7 * 86400000L
				: "monthly".equals(scope) ? st.now() - 30 * 86400000L : 0;
		JsonArray list = new JsonArray();
		if ("user".equals(r.asString("ranking_type"))) {
			List<Long> ids = new ArrayList<Long>(st.members.keySet());
			ids.sort(Comparator.comparingInt((Long id) -> -userScore(id, since)).thenComparing(id -> -id));
			for (long id : State.page(ids, 1, 30)) {
				JsonObject u = st.userView(id, r.me);
				List<JsonObject> boards = st.where("myboard", b -> State.asLong(b, "user_id") == id && State.asLong(b, "root_id") == 0);
				u.addProperty("myboard", boards.isEmpty() ? "" : State.asString(boards.get(boards.size() - 1), "comment"));
				list.add(u);
			}
		} else {
			List<JsonObject> l = filter(r.asString("ranking_type"), o -> st.open(o));
			sort(l, "use".equals(scope) ? "dl" : "hot", since);
			for (JsonObject o : State.page(l, 1, 30)) {
				JsonObject v = st.simple(o);
				v.addProperty("description", State.asString(o, "description"));
				v.addProperty("country", State.asString(st.member(State.asLong(o, "user_id")), "country"));
				list.add(v);
			}
		}
		return State.obj("list", list);
	}

	private int userScore(long id, long since) {
		int n = st.items.values().stream().filter(o -> State.asLong(o, "user_id") == id).mapToInt(o -> st.likes(State.asLong(o, "id"), since)).sum();
		return n + (int) st.follows.values().stream().filter(f -> f.containsKey(id) && f.get(id) >= since).count();
	}

	/** What followed members posted, liked and downloaded, newest first. */
	private JsonElement feed(Req r) throws Fail {
		r.member();
		List<Object[]> events = new ArrayList<Object[]>();
		LinkedHashMap<Long, Long> f = st.follows.getOrDefault(r.myId(), new LinkedHashMap<Long, Long>());
		for (JsonObject o : st.items.values()) {
			if (f.containsKey(State.asLong(o, "user_id")) && State.asString(o, "kind").matches("icon|wp|hs|myboard") && visible(o, r.me)
					&& State.asLong(o, "root_id") == 0) {
				events.add(new Object[] {State.asLong(o, "created"), State.asString(o, "kind"), o, State.asLong(o, "user_id")});
			}
		}
		st.likes.forEach((id, who) -> who.forEach((uid, time) -> {
			JsonObject o = st.items.get(id);
			if (f.containsKey(uid) && State.asString(o, "kind").matches("icon|wp|hs")) {
				events.add(new Object[] {time, "friends_like_" + State.asString(o, "kind"), o, uid});
			}
		}));
		for (long[] d : st.downloads) {
			JsonObject o = st.items.get(d[0]);
			if (f.containsKey(d[1]) && State.asString(o, "kind").matches("icon|wp|hs")) {
				events.add(new Object[] {d[2], "friends_dl_" + State.asString(o, "kind"), o, d[1]});
			}
		}
		events.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
		int page = r.asInt("page", 1);
		JsonArray list = new JsonArray();
		for (Object[] e : State.page(events, page, r.asInt("limit", 20))) {
			JsonObject o = (JsonObject) e[2];
			String kind = State.asString(o, "kind");
			JsonObject u = st.userView((Long) e[3], r.me);
			JsonObject v = st.itemView(o, r.me);
			for (String k : new String[] {"user_id", "user_name", "user_image", "user_status", "country", "is_follow"}) {
				v.add(k, u.get(k));
			}
			v.addProperty("mode", (String) e[1]);
			v.addProperty("created_on", State.date((Long) e[0]));
			v.addProperty("comments", st.commentCount(State.asLong(o, "id")));
			v.addProperty("comment", State.asString(o, "comment"));
			v.remove("user");
			v.remove("material");
			v.remove("icons");
			if (kind.matches("icon|wp|hs")) {
				JsonArray one = new JsonArray();
				one.add(st.simple(o));
				v.add(kind + "s", one);
			} else {
				JsonObject m = st.items.get(State.asLong(o, "material_id"));
				v.addProperty("material_id", State.asLong(m, "id"));
				v.addProperty("material_type", State.asString(m, "kind"));
				v.addProperty("material_image", State.asString(m, "image"));
				v.addProperty("material_image_height", State.asLong(m, "img_height"));
			}
			JsonObject owner = st.member(State.asLong(o, "user_id"));
			JsonObject by = State.obj("others", 0, "recent", State.obj("id", State.asLong(o, "user_id"), "user_name",
					State.asString(owner, "name"), "image", State.asString(owner, "image"), "counrty", State.asString(owner, "country")));
			v.add("liked_by", by);
			v.add("dl_by", by);
			list.add(v);
		}
		return State.obj("page", page, "count", events.size(), "list", list);
	}

	/** Members worth following: not me, not followed yet, with public posts, most followed first. */
	private JsonElement pickup(Req r) {
		String type = r.asString("target_type").matches("icon|wp|hs") ? r.asString("target_type") : "";
		List<Long> ids = new ArrayList<Long>();
		for (long id : st.members.keySet()) {
			List<JsonObject> posts = st.where(type.isEmpty() ? "icon" : type, o -> State.asLong(o, "user_id") == id && st.open(o));
			if (type.isEmpty()) {
				posts.addAll(st.where("wp", o -> State.asLong(o, "user_id") == id && st.open(o)));
				posts.addAll(st.where("hs", o -> State.asLong(o, "user_id") == id && st.open(o)));
			}
			if (!posts.isEmpty() && id != r.myId() && id != r.asLong("user_id", 0) && !st.follows(r.myId(), id)) {
				ids.add(id);
			}
		}
		ids.sort(Comparator.comparingInt((Long id) -> -st.followers(id).size()).thenComparing(id -> -id));
		int page = r.asInt("page", 1);
		JsonArray list = new JsonArray();
		for (long id : State.page(ids, page, r.asInt("limit", 20))) {
			JsonObject u = st.userView(id, r.me);
			JsonArray m = new JsonArray();
			for (String k : new String[] {"icon", "wp", "hs"}) {
				for (JsonObject p : State.page(st.postsOf(id, k, false), 1, 3)) {
					m.add(State.obj("id", State.asLong(p, "id"), "image", State.asString(p, "image"), "type", k, "name", State.asString(p, "name")));
				}
			}
			u.add("material", m);
			list.add(u);
		}
		return State.obj("page", page, "count", ids.size(), "list", list);
	}
}
