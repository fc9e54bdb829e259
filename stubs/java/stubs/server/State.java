/*
 * Stand-in for the app's API server, used for runs and tests: the in-memory state.
 * Everything the server knows lives here: members and their login tokens, one generic item store
 * keyed by kind (icon, wp, hs, kisekae, myboard, request, request_comment, comment, folder, news,
 * information, cocomaga, alert, point_add, point_use), likes, downloads, follows, blocks, folder
 * contents, purchases, read marks, terminals, uploaded images and the content lists that only a
 * seed fills.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class State {

	/** An uploaded file, served back at /img/name. */
	static final class Upload {
		final String name;
		final String type;
		final byte[] data;

		Upload(String name, String type, byte[] data) {
			this.name = name;
			this.type = type;
			this.data = data;
		}
	}

	/** The account_type the app sends for a mail-and-password account (ApiClient2.createAccount). */
	static final String MAIL = "cocoppa";

	String baseUrl = "";
	private long seq = 0;

	final Map<Long, JsonObject> members = new LinkedHashMap<Long, JsonObject>();
	final Map<String, Long> tokens = new HashMap<String, Long>();
	final Map<Long, JsonObject> items = new LinkedHashMap<Long, JsonObject>();
	/** item id -> member id -> time of the like */
	final Map<Long, LinkedHashMap<Long, Long>> likes = new HashMap<Long, LinkedHashMap<Long, Long>>();
	/** each download: item id, member id (0 for a guest), time */
	final List<long[]> downloads = new ArrayList<long[]>();
	/** downloads a member removed from their own history: "member:item" */
	final Set<String> hiddenDownloads = new HashSet<String>();
	/** follower -> followed -> time of the follow */
	final Map<Long, LinkedHashMap<Long, Long>> follows = new HashMap<Long, LinkedHashMap<Long, Long>>();
	final Map<Long, LinkedHashSet<Long>> blocks = new HashMap<Long, LinkedHashSet<Long>>();
	final Map<Long, LinkedHashSet<Long>> folderItems = new HashMap<Long, LinkedHashSet<Long>>();
	/** member -> kisekae bought with points */
	final Map<Long, LinkedHashSet<Long>> purchases = new HashMap<Long, LinkedHashSet<Long>>();
	/** reader (member id or terminal uuid) -> ids of information and magazine entries read */
	final Map<String, LinkedHashSet<String>> reads = new HashMap<String, LinkedHashSet<String>>();
	final Map<String, JsonObject> terminals = new LinkedHashMap<String, JsonObject>();
	final Map<String, Upload> files = new HashMap<String, Upload>();
	/** content lists filled only by seed: country, taste, favorite, application, color, category,
	 * alert_reason, withdrawal, point_menu, pop, special, event, attention, feature, apply_android */
	final Map<String, JsonArray> content = new HashMap<String, JsonArray>();
	final Map<String, Long> tagIds = new LinkedHashMap<String, Long>();

	synchronized long nextId() {
		return ++seq;
	}

	long now() {
		return System.currentTimeMillis();
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		return f;
	}

	static String date(long ms) {
		return format().format(new Date(ms));
	}

	static long parseDate(String s) {
		try {
			return format().parse(s).getTime();
		} catch (Exception e) {
			return Long.MAX_VALUE;
		}
	}

	// ---- small JSON helpers ----

	static String asString(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static long asLong(JsonObject o, String k) {
		try {
			return Long.parseLong(asString(o, k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static JsonArray arr(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[i], (Boolean) v);
			} else {
				o.addProperty((String) kv[i], v == null ? "" : String.valueOf(v));
			}
		}
		return o;
	}

	static JsonArray list(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	static <T> List<T> page(List<T> l, int page, int limit) {
		int from = Math.max(0, (Math.max(page, 1) - 1) * limit);
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + limit)));
	}

	static JsonPrimitive str(String s) {
		return new JsonPrimitive(s);
	}

	// ---- members ----

	JsonObject member(long id) {
		return members.get(id);
	}

	JsonObject byToken(String token) {
		Long id = token == null || token.isEmpty() ? null : tokens.get(token);
		return id == null ? null : members.get(id);
	}

	String login(JsonObject m) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, asLong(m, "id"));
		return t;
	}

	/** The member holding this account: by mail address for a mail account, by SNS id otherwise. */
	JsonObject byAccount(String type, String mail, String snsId) {
		boolean byMail = MAIL.equals(type) || type.isEmpty();
		for (JsonObject m : members.values()) {
			for (JsonElement e : arr(m, "accounts")) {
				JsonObject a = e.getAsJsonObject();
				if (byMail ? !mail.isEmpty() && mail.equalsIgnoreCase(asString(a, "mailaddress"))
						: type.equals(asString(a, "account_type")) && !snsId.isEmpty() && snsId.equals(asString(a, "sns_id"))) {
					return m;
				}
			}
		}
		return null;
	}

	static JsonObject account(JsonObject m, String type) {
		for (JsonElement e : arr(m, "accounts")) {
			if (type.equals(asString(e.getAsJsonObject(), "account_type"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	boolean follows(long from, long to) {
		return follows.containsKey(from) && follows.get(from).containsKey(to);
	}

	List<Long> followers(long id) {
		return follows.entrySet().stream().filter(e -> e.getValue().containsKey(id) && members.containsKey(e.getKey()))
				.map(Map.Entry::getKey).collect(Collectors.toList());
	}

	boolean blocked(long by, long who) {
		return blocks.containsKey(by) && blocks.get(by).contains(who);
	}

	/** The user_data block every answer of the main API carries. */
	JsonObject userData(JsonObject m, String token, String uuid) {
		String reader = m == null ? uuid : asString(m, "id");
		int magazine = unread("cocomaga", reader);
		if (m == null) {
			return obj("user_id", 0, "user_status", "guest", "user_name", "", "user_image", "", "login_token", "",
					"premium", 0, "ad_flg", 0, "unread", 0, "segment_mask", 0,
					"info_counts", obj("news", 0, "cocomaga", magazine, "modified", 0, "direct_message", 0));
		}
		long id = asLong(m, "id");
		JsonArray accounts = new JsonArray();
		for (JsonElement e : arr(m, "accounts")) {
			JsonObject a = e.getAsJsonObject();
			accounts.add(obj("account_type", asString(a, "account_type"), "mailaddress", asString(a, "mailaddress"), "sns_id", asString(a, "sns_id")));
		}
		int[] news = new int[5];
		long modified = 0;
		for (JsonObject n : where("news", n -> asLong(n, "to") == id && asLong(n, "read") == 0)) {
			String t = asString(n, "type");
			news[0]++;
			news[t.equals("follow_info") ? 1 : t.contains("good") ? 3 : t.matches("(icon|wp|hs)_info") ? 4 : 2]++;
			modified = Math.max(modified, asLong(n, "created") / 1000);
		}
		return obj("user_id", id, "user_name", asString(m, "name"), "user_image", asString(m, "image"),
				"user_gender_status", asLong(m, "gender_status"), "login_account_type", asString(m, "login_account_type"),
				"accounts", accounts, "system_country_code", asString(m, "country"), "login_token", token,
				"user_status", asString(m, "user_status"), "follow_count", follows.containsKey(id) ? follows.get(id).size() : 0,
				"point_amount_google", asLong(m, "points"), "point_amount_apple", 0,
				"info_counts", obj("news", news[0], "cocomaga", magazine, "modified", modified, "direct_message", 0),
				"updates", obj("follow", news[1], "comment", news[2], "like", news[3], "cocoplay", 0, "screening", news[4]),
				"premium", 0, "ad_flg", 0, "unread", news[0] + magazine + unread("information", reader), "segment_mask", 0);
	}

	LinkedHashSet<String> reads(String reader) {
		return reads.computeIfAbsent(reader, k -> new LinkedHashSet<String>());
	}

	int unread(String kind, String reader) {
		return where(kind, o -> !isRead(reader, o)).size();
	}

	/** An information or magazine entry's read id as the app stores it: "type,id,segment_ids". */
	static String readKey(JsonObject o) {
		return asString(o, "type") + "," + asLong(o, "id") + "," + asLong(o, "segment_ids");
	}

	boolean isRead(String reader, JsonObject o) {
		return reads(reader).contains(readKey(o));
	}

	/** A member as the many user models read it: the union of their keys. */
	JsonObject userView(long uid, JsonObject me) {
		JsonObject m = members.get(uid);
		long my = asLong(me, "id");
		return obj("id", uid, "user_id", uid, "name", asString(m, "name"), "user_name", asString(m, "name"),
				"image", asString(m, "image"), "user_image", asString(m, "image"), "avatar_image", "", "country", asString(m, "country"),
				"p_name", asString(m, "p_name"), "user_status", asString(m, "user_status"), "description", asString(m, "description"),
				"is_follow", follows(my, uid) ? 1 : 0, "is_blocked", blocked(my, uid) ? 1 : 0,
				"icon_request", asLong(m, "icon_request"), "wp_request", asLong(m, "wp_request"));
	}

	// ---- items ----

	List<JsonObject> where(String kind, Predicate<JsonObject> p) {
		return items.values().stream().filter(o -> kind.equals(asString(o, "kind")) && p.test(o)).collect(Collectors.toList());
	}

	List<JsonObject> kind(String kind) {
		return where(kind, o -> true);
	}

	JsonObject item(String kind, long id) {
		JsonObject o = items.get(id);
		return o != null && (kind == null || kind.equals(asString(o, "kind"))) ? o : null;
	}

	JsonObject newItem(String kind, long owner) {
		long id = nextId();
		JsonObject o = obj("id", id, "kind", kind, "user_id", owner, "created", now(), "status", 1, "is_open", 1);
		items.put(id, o);
		return o;
	}

	/** Removes an item with everything that hangs on it (comments, replies, likes, downloads). */
	void remove(long id) {
		items.remove(id);
		likes.remove(id);
		folderItems.values().forEach(f -> f.remove(id));
		downloads.removeIf(d -> d[0] == id);
		for (JsonObject o : new ArrayList<JsonObject>(items.values())) {
			if (asLong(o, "target_id") == id || asLong(o, "root_id") == id || asLong(o, "board_id") == id) {
				remove(asLong(o, "id"));
			}
		}
	}

	int likeCount(long id) {
		return likes.containsKey(id) ? likes.get(id).size() : 0;
	}

	/** Likes given since a time. */
	int likes(long id, long since) {
		return likes.containsKey(id) ? (int) likes.get(id).values().stream().filter(t -> t >= since).count() : 0;
	}

	boolean liked(long id, JsonObject me) {
		return me != null && likes.containsKey(id) && likes.get(id).containsKey(asLong(me, "id"));
	}

	int downloadCount(long id, long since) {
		return (int) downloads.stream().filter(d -> d[0] == id && d[2] >= since).count();
	}

	boolean downloaded(long id, JsonObject me) {
		return me != null && downloads.stream().anyMatch(d -> d[0] == id && d[1] == asLong(me, "id"));
	}

	/** Items a member downloaded, newest first, without the ones removed from the history. */
	List<JsonObject> downloadsOf(long uid, String kind) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (int i = downloads.size() - 1; i >= 0; i--) {
			long[] d = downloads.get(i);
			JsonObject o = items.get(d[0]);
			if (d[1] == uid && o != null && (kind == null || kind.equals(asString(o, "kind"))) && !l.contains(o)
					&& !hiddenDownloads.contains(uid + ":" + d[0])) {
				l.add(o);
			}
		}
		return l;
	}

	int commentCount(long id) {
		return where("comment", o -> asLong(o, "target_id") == id).size();
	}

	/** Paid material (part of a kisekae) is locked until its kisekae is bought. */
	boolean locked(JsonObject it, JsonObject me) {
		long k = asLong(it, "kisekae_id");
		return k != 0 && !bought(k, me);
	}

	boolean bought(long kisekae, JsonObject me) {
		LinkedHashSet<Long> p = me == null ? null : purchases.get(asLong(me, "id"));
		return p != null && p.contains(kisekae);
	}

	long tagId(String tag) {
		return tagIds.computeIfAbsent(tag, t -> (long) tagIds.size() + 1);
	}

	static List<String> tags(JsonObject it) {
		List<String> l = new ArrayList<String>();
		for (String t : asString(it, "tags").split("[\\s,]+")) {
			if (!t.isEmpty()) {
				l.add(t);
			}
		}
		return l;
	}

	JsonObject tagMap(JsonObject it) {
		JsonObject o = new JsonObject();
		tags(it).forEach(t -> o.addProperty(String.valueOf(tagId(t)), t));
		return o;
	}

	JsonArray content(String key) {
		return content.computeIfAbsent(key, k -> new JsonArray());
	}

	JsonObject contentEntry(String list, long id) {
		for (JsonElement e : content(list)) {
			if (asLong(e.getAsJsonObject(), "id") == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Icons of a homescreen, in the order given. */
	List<JsonObject> icons(JsonObject hs) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (String id : asString(hs, "icon_ids").split("[,\\s]+")) {
			JsonObject i = id.matches("\\d+") ? item("icon", Long.parseLong(id)) : null;
			if (i != null) {
				l.add(i);
			}
		}
		return l;
	}

	/** An item as the list models read it (search lists, folders, pages, feeds): the union of keys. */
	JsonObject itemView(JsonObject it, JsonObject me) {
		long id = asLong(it, "id");
		long uid = asLong(it, "user_id");
		JsonObject u = members.get(uid);
		String kind = asString(it, "kind");
		String image = asString(it, "image");
		String full = asString(it, "image_full").isEmpty() ? image : asString(it, "image_full");
		int likes = likeCount(id);
		int dls = downloadCount(id, 0);
		JsonObject kis = items.get(asLong(it, "kisekae_id"));
		JsonObject color = contentEntry("color", asLong(it, "color_id"));
		JsonObject o = obj("id", id, "name", asString(it, "name"), "title", asString(it, "name"), "image", image,
				"image_full", full, "imageFull", full, "img", image, "thumbnail", image,
				"img_width", asLong(it, "img_width"), "img_height", asLong(it, "img_height"), "image_height", asLong(it, "img_height"),
				"type", kind, "material", kind, "kisekae_id", asLong(it, "kisekae_id"),
				"kisekae_flg", asLong(it, "kisekae_id") > 0 ? 1 : 0, "user_id", uid, "user_name", asString(u, "name"),
				"user_image", asString(u, "image"), "country", asString(u, "country"), "status", asLong(it, "status"),
				"is_open", asLong(it, "is_open"), "is_draft", asLong(it, "is_draft"), "description", asString(it, "description"),
				"desc", asString(it, "description"), "good_count", likes, "goods", likes, "dl_count", dls, "downloads", dls,
				"comment_count", commentCount(id), "is_good", liked(id, me) ? 1 : 0,
				"is_download", downloaded(id, me) ? 1 : 0, "isLocked", locked(it, me),
				"created_on", date(asLong(it, "created")), "created", date(asLong(it, "created")),
				"modified", date(Math.max(asLong(it, "created"), asLong(it, "modified"))),
				"application_id", asLong(it, "application_id"), "application_name", asString(contentEntry("application", asLong(it, "application_id")), "name"),
				"color_id", asLong(it, "color_id"), "color_code", asString(color, "color_code"), "color_name", asString(color, "name"), "category_id", asLong(it, "category_id"), "tags", asString(it, "tags"),
				"price", asLong(it, "price"), "cp_name", asString(members.get(kis == null ? uid : asLong(kis, "user_id")), "name"),
				"original_path", "Wp/Original/" + id, "original_image", full,
				"user", obj("id", uid, "name", asString(u, "name"), "image", asString(u, "image"), "country", asString(u, "country"),
						"avatar_image", "", "user_status", asString(u, "user_status")));
		if ("hs".equals(kind)) {
			o.addProperty("wp_id", asLong(it, "wp_id"));
			o.addProperty("icon_ids", asString(it, "icon_ids"));
			o.addProperty("wp_image", asString(item("wp", asLong(it, "wp_id")), "image"));
			JsonArray icons = new JsonArray();
			for (JsonObject i : icons(it)) {
				icons.add(obj("id", asLong(i, "id"), "is_open", asLong(i, "is_open"), "url", asString(i, "image"), "scope", "", "status", asLong(i, "status")));
			}
			o.add("icons", icons);
		}
		return o;
	}

	JsonArray views(List<JsonObject> l, JsonObject me) {
		JsonArray a = new JsonArray();
		l.forEach(o -> a.add(itemView(o, me)));
		return a;
	}

	/** A short item: id, name, image and owner, as Simple*, PageRecommend and Feature lists read it. */
	JsonObject simple(JsonObject it) {
		JsonObject u = members.get(asLong(it, "user_id"));
		return obj("id", asLong(it, "id"), "name", asString(it, "name"), "image", asString(it, "image"),
				"img_width", asLong(it, "img_width"), "img_height", asLong(it, "img_height"), "user_id", asLong(it, "user_id"),
				"user_name", asString(u, "name"), "user_image", asString(u, "image"), "kisekae_id", asLong(it, "kisekae_id"),
				"kisekae_flg", asLong(it, "kisekae_id") > 0 ? 1 : 0, "application_id", asLong(it, "application_id"),
				"application_name", asString(contentEntry("application", asLong(it, "application_id")), "name"));
	}

	JsonArray simples(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		l.forEach(o -> a.add(simple(o)));
		return a;
	}

	/** Material that anyone may see: open, not a draft, released. */
	boolean open(JsonObject o) {
		return asLong(o, "is_open") == 1 && asLong(o, "is_draft") == 0 && asLong(o, "open_at") <= now();
	}

	/** Posts of a kind by a member, newest first. */
	List<JsonObject> postsOf(long uid, String kind, boolean withClosed) {
		List<JsonObject> l = where(kind, o -> asLong(o, "user_id") == uid && asLong(o, "is_draft") == 0 && (withClosed || open(o)));
		java.util.Collections.reverse(l);
		return l;
	}

	/** What a member liked, last liked first. */
	List<JsonObject> likedBy(long uid, String kind) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		likes.forEach((id, who) -> {
			JsonObject o = items.get(id);
			if (o != null && who.containsKey(uid) && (kind == null || kind.equals(asString(o, "kind")))) {
				l.add(o);
			}
		});
		l.sort((a, b) -> Long.compare(likes.get(asLong(b, "id")).get(uid), likes.get(asLong(a, "id")).get(uid)));
		return l;
	}

	/** Adds a notice for a member, unless it would go to the actor themself. */
	void news(long to, long from, String type, JsonObject material, String message) {
		if (to == from || !members.containsKey(to)) {
			return;
		}
		JsonObject n = newItem("news", from);
		n.addProperty("to", to);
		n.addProperty("type", type);
		n.addProperty("read", 0);
		n.addProperty("message", message);
		if (material != null) {
			n.add("material", obj("id", asLong(material, "id"), "type", asString(material, "kind"), "image", asString(material, "image"),
					"name", asString(material, "name"), "height", asLong(material, "img_height")));
			long owner = "request".equals(asString(material, "kind")) ? asLong(material, "to") : asLong(material, "user_id");
			n.add("board", obj("id", asLong(material, "id"), "owner", obj("id", owner, "name", asString(members.get(owner), "name"))));
		}
	}
}
