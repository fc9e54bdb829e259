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
				st.remove(State.l(own(r, kind), "id"));
				return null;
			});
			s.on(k + "/Detail", r -> detail(r, kind));
			s.on(k + "/Search", r -> search(r, kind));
			s.on(k + "/DownloadDelete", r -> {
				for (String id : r.s(kind + "_ids").split("[,\\s]+")) {
					st.hiddenDownloads.add(r.myId() + ":" + id);
				}
				return null;
			});
		}
		for (String kind : new String[] {"icon", "wp"}) {
			String k = "icon".equals(kind) ? "Icon" : "Wp";
			s.on(k + "/Selected", r -> st.views(st.downloadsOf(r.l("user_id", r.myId()), kind), r.me));
			s.on(k + "/FutureSearch", r -> listOf(r, filter(kind, o -> State.l(o, "open_at") > st.now())));
		}
		s.on("Icon/Download", r -> download(r, "icon", r.l("icon_id", 0)));
		s.on("Wp/Download", r -> download(r, "wp", r.l("wp_id", 0)));
		s.on("Hs/Download", r -> {
			JsonObject hs = download(r, "hs", r.l("hs_id", 0));
			downloadParts(r);
			return hs;
		});
		s.on("Hs/Selected", r -> State.obj("wp", st.views(State.page(st.downloadsOf(r.myId(), "wp"), 1, 1), r.me),
				"icon", st.views(st.downloadsOf(r.myId(), "icon"), r.me)));
		s.on("Content/LegendIconSearch", r -> listOf(r, filter("icon", o -> State.l(o, "legend") == 1 && st.open(o))));
		s.on("Content/LegendWpSearch", r -> listOf(r, filter("wp", o -> State.l(o, "legend") == 1 && st.open(o))));
		s.on("Content/AttentionIconSearch", r -> listOf(r, attention(r, "icon")));
		s.on("Content/AttentionWpSearch", r -> listOf(r, attention(r, "wp")));
		s.on("Wp/Original", r -> {
			JsonObject it = Fail.need(st.item(null, r.l("wp_id", 0)), "This wallpaper does not exist.");
			Fail.when(st.locked(it, r.me), "Please buy this kisekae first.");
			return State.obj("sec_url", State.s(st.itemView(it, r.me), "image_full"));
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
			f.addProperty("name", r.s("name"));
			f.addProperty("is_open", r.l("is_open", 1));
			return State.obj("id", State.l(f, "id"));
		});
		s.on("Folder/Edit", r -> {
			JsonObject f = folder(r, true);
			f.addProperty("name", r.s("name"));
			f.addProperty("is_open", r.l("is_open", 1));
			return null;
		});
		s.on("Folder/Delete", r -> {
			st.remove(State.l(folder(r, true), "id"));
			st.folderItems.remove(r.l("folder_id", 0));
			return null;
		});
		s.on("Folder/Search", this::folders);
		s.on("Comment/Create", this::comment);
		s.on("Comment/Delete", r -> {
			JsonObject c = st.item("comment", r.l("comment_id", 0));
			JsonObject t = c == null ? null : st.items.get(State.l(c, "target_id"));
			Fail.when(c == null || r.myId() == 0 || State.l(c, "user_id") != r.myId() && State.l(t, "user_id") != r.myId(),
					"This comment cannot be deleted.");
			st.remove(State.l(c, "id"));
			return null;
		});
		s.on("Comment/Search", r -> {
			List<JsonObject> l = comments(r.l("target_id", 0));
			int page = Math.max(r.i("page", 1), 1);
			return State.obj("page", page, "count", l.size(), "list", State.list(State.page(l, page, r.i("limit", 20))));
		});
		s.on("Alert/Create", r -> {
			JsonObject a = st.newItem("alert", r.myId());
			for (String k : new String[] {"target_type", "target_id", "reason_no", "comment"}) {
				a.addProperty(k, r.s(k));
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
			String name = State.s(rec, "kind") + State.s(rec, "id") + "_" + parts[i] + "_" + st.files.size()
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
		int page = r.i("page", 1);
		return State.obj("page", page, "count", l.size(), "list", st.views(State.page(l, page, r.i("limit", 30)), r.me));
	}

	/** Items of a kind, newest first. */
	private List<JsonObject> filter(String kind, Predicate<JsonObject> t) {
		List<JsonObject> l = st.where(kind, t);
		Collections.reverse(l);
		return l;
	}

	private boolean visible(JsonObject o, JsonObject me) {
		long owner = State.l(o, "user_id");
		return me != null && owner == State.l(me, "id") || st.open(o) && !(me != null && st.blocked(State.l(me, "id"), owner));
	}

	private JsonObject own(Req r, String kind) throws Fail {
		r.member();
		JsonObject o = st.item(kind, r.l("hs".equals(kind) ? "id" : kind + "_id", 0));
		Fail.when(o == null || State.l(o, "user_id") != r.myId(), "This post does not exist.");
		return o;
	}

	// ---- posting ----

	private JsonElement create(Req r, String kind) throws Fail {
		JsonObject me = r.member();
		Fail.when(!r.files.containsKey("image"), "Please choose an image.");
		Fail.when(!"hs".equals(kind) && r.s("name").trim().isEmpty(), "Please enter a title.");
		if ("hs".equals(kind) && r.l("is_draft", 0) == 0 && st.postsOf(r.myId(), "hs", true).stream().anyMatch(
				o -> State.s(o, "wp_id").equals(r.s("wp_id")) && State.s(o, "icon_ids").equals(r.s("icon_ids")))) {
			throw new Fail("You have already posted this homescreen.").with("why", "dup");
		}
		JsonObject o = st.newItem(kind, r.myId());
		fields(r, o);
		images(st, r, o, "image", "image_full", "image3");
		review(o);
		return "hs".equals(kind) ? State.obj("id", State.l(o, "id"))
				: State.obj("id", State.l(o, "id"), "request", State.l(me, kind + "_request"));
	}

	private void fields(Req r, JsonObject o) {
		String[][] keys = {{"name", "name"}, {"description", "description"}, {"desc", "description"}, {"tag", "tags"},
				{"tags", "tags"}, {"is_open", "is_open"}, {"is_draft", "is_draft"}, {"category_id", "category_id"},
				{"color_id", "color_id"}, {"application_id", "application_id"}, {"wp_id", "wp_id"}, {"icon_ids", "icon_ids"}};
		for (String[] k : keys) {
			if (r.has(k[0])) {
				o.addProperty(k[1], r.s(k[0]));
			}
		}
		o.addProperty("modified", st.now());
	}

	private JsonElement edit(Req r, String kind) throws Fail {
		JsonObject o = own(r, kind);
		fields(r, o);
		if (r.l("image_delete", 0) == 1) {
			o.addProperty("image_full", "");
		}
		if (r.l("image_delete2", 0) == 1) {
			o.addProperty("image3", "");
		}
		images(st, r, o, "image", "image_full", "image3");
		review(o);
		return State.obj("id", State.l(o, "id"));
	}

	/** A post (no draft) passes review at once: status 2, and the review notice to its author. */
	private void review(JsonObject o) {
		if (State.l(o, "is_draft") == 0 && State.l(o, "status") == 1) {
			o.addProperty("status", 2);
			st.news(State.l(o, "user_id"), 0, State.s(o, "kind") + "_info", o, "");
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
		if (r.l("wp_id", 0) > 0) {
			download(r, "wp", r.l("wp_id", 0));
		}
		for (JsonElement e : r.arr("icon_ids")) {
			long id = State.l(e.getAsJsonObject(), "icon_id");
			if (st.item("icon", id) != null) {
				download(r, "icon", id);
			}
		}
	}

	// ---- detail ----

	private JsonElement detail(Req r, String kind) throws Fail {
		long id = r.l("hs".equals(kind) ? "hs_id" : kind + "_id", 0);
		JsonObject o = st.item(kind, id);
		Fail.when(o == null || !visible(o, r.me) && State.l(o, "is_draft") == 0, "This material does not exist or is not public.");
		long uid = State.l(o, "user_id");
		JsonObject u = st.member(uid);
		JsonObject color = st.contentEntry("color", State.l(o, "color_id"));
		JsonObject d = st.itemView(o, r.me);
		d.addProperty("is_follow", st.follows(r.myId(), uid) ? 1 : 0);
		d.addProperty("is_mine", uid == r.myId() ? 1 : 0);
		d.addProperty("is_penetrate", 0);
		d.addProperty("category", State.s(st.contentEntry("category", State.l(o, "category_id")), "name"));
		d.addProperty("hs_category_id", State.l(o, "category_id"));
		d.addProperty("color", State.s(color, "name"));
		d.addProperty("color_code", State.s(color, "color_code"));
		d.addProperty("avatar_image", "");
		d.addProperty("user_status", State.s(u, "user_status"));
		d.addProperty("icon_request", State.l(u, "icon_request"));
		d.addProperty("wp_request", State.l(u, "wp_request"));
		d.add("tag", st.tagMap(o));
		d.add("related_apps", new JsonArray());
		d.add("comment_list", State.list(State.page(comments(id), 1, 3)));
		JsonArray recent = new JsonArray();
		st.likes.getOrDefault(id, new LinkedHashMap<Long, Long>()).keySet().forEach(l -> recent.add(State.obj("id", l,
				"name", State.s(st.member(l), "name"), "image", State.s(st.member(l), "image"))));
		d.add("liked_by", State.obj("recent", recent));
		List<JsonObject> others = filter(kind, x -> State.l(x, "id") != id && visible(x, r.me));
		List<JsonObject> another = new ArrayList<JsonObject>(others);
		another.removeIf(x -> State.l(x, "user_id") != uid);
		others.sort(Comparator.comparingInt((JsonObject x) -> -st.likeCount(State.l(x, "id"))));
		d.add("recommend", st.simples(State.page(others, 1, r.i("recommend_cnt", 6))));
		d.add("another", st.simples(State.page(another, 1, r.i("another_cnt", 6))));
		List<JsonObject> homes = filter("hs", x -> visible(x, r.me) && ("wp".equals(kind) ? State.l(x, "wp_id") == id
				: st.icons(x).contains(o)));
		d.add("used_by_home", st.simples(State.page(homes, 1, r.i("used_by_home_cnt", 6))));
		if ("wp".equals(kind)) {
			JsonArray alt = new JsonArray();
			if (!State.s(o, "image_full").isEmpty()) {
				alt.add(State.obj("status", 1, "image", State.s(o, "image_full"), "original_image", State.s(o, "image_full"),
						"w", State.l(o, "img_width"), "h", State.l(o, "img_height"), "resolution_type", "default"));
			}
			d.add("alternates", alt);
			d.addProperty("selected_resolution_type", "default");
		}
		if ("hs".equals(kind)) {
			List<JsonObject> parts = st.icons(o);
			JsonObject wp = st.item("wp", State.l(o, "wp_id"));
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
		c.removeIf(o -> !kind.equals(State.s(o, "kind")));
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
		String key = r.s("keyword").toLowerCase(Locale.ENGLISH);
		List<String> wanted = new ArrayList<String>();
		for (String t : r.s("tag").split("\\s+")) {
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
		long user = r.l("user_id", 0);
		long good = r.l("good_user_id", 0);
		long dl = r.l("download_user_id", 0);
		JsonObject icon = st.item("icon", r.l("icon_id", 0));
		List<JsonObject> l = filter(kind, o -> {
			if ("draft".equals(r.s("search_type"))) {
				return State.l(o, "user_id") == r.myId() && State.l(o, "is_draft") == 1;
			}
			if (!visible(o, r.me) || State.l(o, "is_draft") == 1
					|| State.l(o, "is_open") == 0 && !(user == r.myId() && "1".equals(r.s("notopen")))) {
				return false;
			}
			String text = (State.s(o, "name") + " " + State.s(o, "description") + " " + State.s(o, "tags")).toLowerCase(Locale.ENGLISH);
			return text.contains(key) && State.tags(o).containsAll(wanted)
					&& same(r, "color_id", o, "color_id") && same(r, "category_id", o, "category_id")
					&& same(r, "hs_category_id", o, "category_id") && same(r, "application_id", o, "application_id")
					&& same(r, "wp_id", o, "hs".equals(kind) ? "wp_id" : "id") && (user == 0 || State.l(o, "user_id") == user)
					&& (good == 0 || st.likes.containsKey(State.l(o, "id")) && st.likes.get(State.l(o, "id")).containsKey(good))
					&& (dl == 0 || st.downloadsOf(dl, kind).contains(o)) && (r.l("icon_id", 0) <= 0 || st.icons(o).contains(icon))
					&& (r.l("purchased", 0) == 0 || st.bought(State.l(o, "kisekae_id"), r.me));
		});
		sort(l, r.s("sort"), 0);
		return listOf(r, l);
	}

	private static boolean same(Req r, String param, JsonObject o, String field) {
		return r.l(param, 0) <= 0 || r.l(param, 0) == State.l(o, field);
	}

	/** Sorts by likes (hot, like, popular, trend, good, recommended), downloads (dl, download, use)
	 * or age, counting only what happened since the given time. */
	private void sort(List<JsonObject> l, String sort, long since) {
		boolean byLikes = sort.matches("hot|like|popular|trend|good|recommended");
		boolean byDl = sort.matches("dl|download|use");
		l.sort((a, b) -> {
			long x = State.l(a, "id");
			long y = State.l(b, "id");
			int c = byLikes ? Integer.compare(st.likes(y, since), st.likes(x, since))
					: byDl ? Integer.compare(st.downloadCount(y, since), st.downloadCount(x, since)) : 0;
			return c != 0 ? c : Long.compare(y, x);
		});
	}

	private List<JsonObject> attention(Req r, String kind) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement id : State.arr(st.contentEntry("attention", r.l("attention_id", 0)), "items")) {
			JsonObject o = st.item(kind, id.getAsLong());
			if (o != null && visible(o, r.me)) {
				l.add(o);
			}
		}
		return l;
	}

	// ---- homescreen extras ----

	private JsonElement authors(Req r) throws Fail {
		JsonObject hs = Fail.need(st.item("hs", r.l("hs_id", 0)), "This homescreen does not exist.");
		List<JsonObject> used = st.icons(hs);
		used.add(0, st.item("wp", State.l(hs, "wp_id")));
		JsonArray authors = new JsonArray();
		LinkedHashSet<Long> seen = new LinkedHashSet<Long>();
		for (JsonObject o : used) {
			JsonObject m = st.member(State.l(o, "user_id"));
			if (m != null && seen.add(State.l(m, "id"))) {
				authors.add(State.obj("user_id", State.l(m, "id"), "name", State.s(m, "name"), "image", State.s(m, "image")));
			}
		}
		return State.obj("wp_id", State.l(hs, "wp_id"), "image_full", State.s(st.itemView(hs, r.me), "image_full"),
				"icon_ids", State.s(hs, "icon_ids"), "authors", authors);
	}

	/** A thank-you goes as a comment on the wallpaper and on each icon. */
	private JsonElement thanks(Req r) throws Fail {
		r.member();
		for (String id : (r.s("wp_id") + "," + r.s("icon_ids")).split("[,\\s]+")) {
			JsonObject t = id.matches("\\d+") ? st.items.get(Long.parseLong(id)) : null;
			if (t != null && State.l(t, "user_id") != r.myId()) {
				addComment(r, t, 0, r.s("comment"));
			}
		}
		return null;
	}

	// ---- likes and folders ----

	private JsonElement like(Req r) throws Fail {
		r.member();
		long id = r.l("target_id", 0);
		JsonObject t = st.items.get(id);
		Fail.when(t == null || !visible(t, r.me), "This material does not exist.");
		LinkedHashMap<Long, Long> l = st.likes.computeIfAbsent(id, k -> new LinkedHashMap<Long, Long>());
		if (!l.containsKey(r.myId())) {
			l.put(r.myId(), st.now());
			String kind = State.s(t, "kind");
			st.news(State.l(t, "user_id"), r.myId(), "icon".equals(kind) ? "good_info" : kind + "_good_info", t, State.s(r.me, "name"));
		}
		if (r.l("folder_id", 0) > 0) {
			inFolder(folder(r, true)).add(id);
		}
		return State.obj("good_count", l.size());
	}

	private LinkedHashSet<Long> inFolder(JsonObject f) {
		return st.folderItems.computeIfAbsent(State.l(f, "id"), k -> new LinkedHashSet<Long>());
	}

	private JsonObject folder(Req r, boolean mine) throws Fail {
		JsonObject f = st.item("folder", r.l("folder_id", 0));
		Fail.when(f == null || State.l(f, "user_id") != r.myId() && (mine || State.l(f, "is_open") == 0), "This folder does not exist.");
		return f;
	}

	/** Like/Delete (folder_id > 0: out of that folder only) and Like/Copy (into a folder). */
	private JsonElement likes(Req r, boolean copy) throws Fail {
		r.member();
		JsonObject f = r.l("folder_id", 0) > 0 || copy ? folder(r, true) : null;
		for (JsonElement e : r.arr("target_data")) {
			for (Map.Entry<String, JsonElement> t : e.getAsJsonObject().entrySet()) {
				long id = t.getValue().getAsLong();
				if (copy && st.liked(id, r.me)) {
					inFolder(f).add(id);
				} else if (!copy && f != null) {
					inFolder(f).remove(id);
				} else if (!copy) {
					st.likes.getOrDefault(id, new LinkedHashMap<Long, Long>()).remove(r.myId());
					st.where("folder", o -> State.l(o, "user_id") == r.myId()).forEach(o -> inFolder(o).remove(id));
				}
			}
		}
		return null;
	}

	/** A folder's likes; folder_id 0 or the app's fixed ids -1990, -12, -9 mean all likes of
	 * icons, wallpapers or homescreens. */
	private JsonElement likeSearch(Req r) throws Fail {
		long fid = r.l("folder_id", 0);
		String kind = fid == -1990 ? "icon" : fid == -12 ? "wp" : fid == -9 ? "hs" : r.s("target_type").isEmpty() ? null : r.s("target_type");
		JsonObject f;
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (fid > 0) {
			f = folder(r, false);
			for (long id : inFolder(f)) {
				JsonObject o = st.items.get(id);
				if (o != null && (kind == null || kind.equals(State.s(o, "kind")))) {
					l.add(0, o);
				}
			}
		} else {
			f = State.obj("id", 0, "name", kind == null ? "" : kind + " folder", "is_open", 1);
			l = st.likedBy(r.l("user_id", r.myId()), kind);
		}
		JsonObject o = listOf(r, l);
		o.add("folder", State.obj("id", State.l(f, "id"), "name", State.s(f, "name"), "is_open", State.l(f, "is_open")));
		return o;
	}

	/** The member's folders, then the three fixed ones ("wp folder", "icon folder", "hs folder",
	 * id 0) holding all their likes of that kind. */
	private JsonElement folders(Req r) {
		long uid = r.l("user_id", r.myId());
		String type = r.s("target_type");
		JsonArray list = new JsonArray();
		for (JsonObject f : st.where("folder", f -> State.l(f, "user_id") == uid && (uid == r.myId() || State.l(f, "is_open") == 1))) {
			List<JsonObject> in = new ArrayList<JsonObject>();
			for (long id : inFolder(f)) {
				JsonObject o = st.items.get(id);
				if (o != null && (type.isEmpty() || type.equals(State.s(o, "kind")))) {
					in.add(0, o);
				}
			}
			list.add(folderView(State.l(f, "id"), State.s(f, "name"), State.l(f, "is_open"), in));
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
			items.add(State.obj("id", State.l(o, "id"), "image", State.s(o, "image"), "material", State.s(o, "kind")));
		}
		return State.obj("id", id, "name", name, "is_open", open, "count", in.size(), "list", items);
	}

	// ---- comments ----

	private List<JsonObject> comments(long target) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : filter("comment", c -> State.l(c, "target_id") == target)) {
			JsonObject u = st.member(State.l(c, "user_id"));
			JsonObject v = State.obj("id", State.l(c, "id"), "user_id", State.l(c, "user_id"), "user_name", State.s(u, "name"),
					"user_image", State.s(u, "image"), "country", State.s(u, "country"), "date", State.date(State.l(c, "created")),
					"comment", State.s(c, "comment"), "description", State.s(c, "comment"));
			JsonObject to = st.item("comment", State.l(c, "reply_id"));
			if (to != null) {
				v.add("reply", State.obj("user_id", State.l(to, "user_id"), "user_name", State.s(st.member(State.l(to, "user_id")), "name")));
			}
			l.add(v);
		}
		return l;
	}

	private JsonElement comment(Req r) throws Fail {
		r.member();
		JsonObject t = st.items.get(r.l("target_id", 0));
		Fail.when(t == null || !visible(t, r.me), "This material does not exist.");
		Fail.when(r.s("comment").trim().isEmpty(), "Please enter a comment.");
		Fail.when(st.blocked(State.l(t, "user_id"), r.myId()), "You cannot comment here.");
		return State.obj("id", State.l(addComment(r, t, r.l("reply_id", 0), r.s("comment")), "id"));
	}

	private JsonObject addComment(Req r, JsonObject t, long replyId, String text) {
		JsonObject c = st.newItem("comment", r.myId());
		c.addProperty("target_id", State.l(t, "id"));
		c.addProperty("target_type", State.s(t, "kind"));
		c.addProperty("comment", text);
		c.addProperty("reply_id", replyId);
		String pre = "icon".equals(State.s(t, "kind")) ? "" : State.s(t, "kind") + "_";
		st.news(State.l(t, "user_id"), r.myId(), pre + "comment_info", t, text);
		JsonObject to = st.item("comment", replyId);
		if (to != null) {
			st.news(State.l(to, "user_id"), r.myId(), pre + "reply_info", t, text);
		}
		return c;
	}

	// ---- ranking, feed, pickup ----

	/** ranking_type icon, wp, hs (scope use: by downloads) or user; scope daily, weekly, monthly. */
	private JsonElement ranking(Req r) {
		String scope = r.s("scope");
		long since = "daily".equals(scope) ? st.now() - 86400000L : "weekly".equals(scope) ? st.now() - 7 * 86400000L
				: "monthly".equals(scope) ? st.now() - 30 * 86400000L : 0;
		JsonArray list = new JsonArray();
		if ("user".equals(r.s("ranking_type"))) {
			List<Long> ids = new ArrayList<Long>(st.members.keySet());
			ids.sort(Comparator.comparingInt((Long id) -> -userScore(id, since)).thenComparing(id -> -id));
			for (long id : State.page(ids, 1, 30)) {
				JsonObject u = st.userView(id, r.me);
				List<JsonObject> boards = st.where("myboard", b -> State.l(b, "user_id") == id && State.l(b, "root_id") == 0);
				u.addProperty("myboard", boards.isEmpty() ? "" : State.s(boards.get(boards.size() - 1), "comment"));
				list.add(u);
			}
		} else {
			List<JsonObject> l = filter(r.s("ranking_type"), o -> st.open(o));
			sort(l, "use".equals(scope) ? "dl" : "hot", since);
			for (JsonObject o : State.page(l, 1, 30)) {
				JsonObject v = st.simple(o);
				v.addProperty("description", State.s(o, "description"));
				v.addProperty("country", State.s(st.member(State.l(o, "user_id")), "country"));
				list.add(v);
			}
		}
		return State.obj("list", list);
	}

	private int userScore(long id, long since) {
		int n = st.items.values().stream().filter(o -> State.l(o, "user_id") == id).mapToInt(o -> st.likes(State.l(o, "id"), since)).sum();
		return n + (int) st.follows.values().stream().filter(f -> f.containsKey(id) && f.get(id) >= since).count();
	}

	/** What followed members posted, liked and downloaded, newest first. */
	private JsonElement feed(Req r) throws Fail {
		r.member();
		List<Object[]> events = new ArrayList<Object[]>();
		LinkedHashMap<Long, Long> f = st.follows.getOrDefault(r.myId(), new LinkedHashMap<Long, Long>());
		for (JsonObject o : st.items.values()) {
			if (f.containsKey(State.l(o, "user_id")) && State.s(o, "kind").matches("icon|wp|hs|myboard") && visible(o, r.me)
					&& State.l(o, "root_id") == 0) {
				events.add(new Object[] {State.l(o, "created"), State.s(o, "kind"), o, State.l(o, "user_id")});
			}
		}
		st.likes.forEach((id, who) -> who.forEach((uid, time) -> {
			JsonObject o = st.items.get(id);
			if (f.containsKey(uid) && State.s(o, "kind").matches("icon|wp|hs")) {
				events.add(new Object[] {time, "friends_like_" + State.s(o, "kind"), o, uid});
			}
		}));
		for (long[] d : st.downloads) {
			JsonObject o = st.items.get(d[0]);
			if (f.containsKey(d[1]) && State.s(o, "kind").matches("icon|wp|hs")) {
				events.add(new Object[] {d[2], "friends_dl_" + State.s(o, "kind"), o, d[1]});
			}
		}
		events.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
		int page = r.i("page", 1);
		JsonArray list = new JsonArray();
		for (Object[] e : State.page(events, page, r.i("limit", 20))) {
			JsonObject o = (JsonObject) e[2];
			String kind = State.s(o, "kind");
			JsonObject u = st.userView((Long) e[3], r.me);
			JsonObject v = st.itemView(o, r.me);
			for (String k : new String[] {"user_id", "user_name", "user_image", "user_status", "country", "is_follow"}) {
				v.add(k, u.get(k));
			}
			v.addProperty("mode", (String) e[1]);
			v.addProperty("created_on", State.date((Long) e[0]));
			v.addProperty("comments", st.commentCount(State.l(o, "id")));
			v.addProperty("comment", State.s(o, "comment"));
			v.remove("user");
			v.remove("material");
			v.remove("icons");
			if (kind.matches("icon|wp|hs")) {
				JsonArray one = new JsonArray();
				one.add(st.simple(o));
				v.add(kind + "s", one);
			} else {
				JsonObject m = st.items.get(State.l(o, "material_id"));
				v.addProperty("material_id", State.l(m, "id"));
				v.addProperty("material_type", State.s(m, "kind"));
				v.addProperty("material_image", State.s(m, "image"));
				v.addProperty("material_image_height", State.l(m, "img_height"));
			}
			JsonObject owner = st.member(State.l(o, "user_id"));
			JsonObject by = State.obj("others", 0, "recent", State.obj("id", State.l(o, "user_id"), "user_name",
					State.s(owner, "name"), "image", State.s(owner, "image"), "counrty", State.s(owner, "country")));
			v.add("liked_by", by);
			v.add("dl_by", by);
			list.add(v);
		}
		return State.obj("page", page, "count", events.size(), "list", list);
	}

	/** Members worth following: not me, not followed yet, with public posts, most followed first. */
	private JsonElement pickup(Req r) {
		String type = r.s("target_type").matches("icon|wp|hs") ? r.s("target_type") : "";
		List<Long> ids = new ArrayList<Long>();
		for (long id : st.members.keySet()) {
			List<JsonObject> posts = st.where(type.isEmpty() ? "icon" : type, o -> State.l(o, "user_id") == id && st.open(o));
			if (type.isEmpty()) {
				posts.addAll(st.where("wp", o -> State.l(o, "user_id") == id && st.open(o)));
				posts.addAll(st.where("hs", o -> State.l(o, "user_id") == id && st.open(o)));
			}
			if (!posts.isEmpty() && id != r.myId() && id != r.l("user_id", 0) && !st.follows(r.myId(), id)) {
				ids.add(id);
			}
		}
		ids.sort(Comparator.comparingInt((Long id) -> -st.followers(id).size()).thenComparing(id -> -id));
		int page = r.i("page", 1);
		JsonArray list = new JsonArray();
		for (long id : State.page(ids, page, r.i("limit", 20))) {
			JsonObject u = st.userView(id, r.me);
			JsonArray m = new JsonArray();
			for (String k : new String[] {"icon", "wp", "hs"}) {
				for (JsonObject p : State.page(st.postsOf(id, k, false), 1, 3)) {
					m.add(State.obj("id", State.l(p, "id"), "image", State.s(p, "image"), "type", k, "name", State.s(p, "name")));
				}
			}
			u.add("material", m);
			list.add(u);
		}
		return State.obj("page", page, "count", ids.size(), "list", list);
	}
}
