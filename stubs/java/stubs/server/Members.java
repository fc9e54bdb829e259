/*
 * Stand-in for the app's API server, used for runs and tests: members and terminals.
 * Account/*, User/* and Terminal/* of the main API.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import stubs.server.ApiServer.Fail;
import stubs.server.ApiServer.Req;

final class Members {

	private final State st;

	Members(State st) {
		this.st = st;
	}

	void register(ApiServer s) {
		s.on("Account/Check", this::check);
		s.on("Account/Checkmail", this::check);
		s.on("Account/Create", this::addAccount);
		s.on("Account/Delete", this::deleteAccount);
		s.on("Account/Forget", r -> {
			Fail.need(st.byAccount(State.MAIL, r.asString("mailaddress"), ""), "This mail address is not registered.");
			return null;
		});
		s.on("Account/Sendmail", r -> {
			Fail.need(State.account(r.member(), State.MAIL), "No mail address is registered.");
			return null;
		});
		s.on("User/Create", this::create);
		s.on("User/Login", this::login);
		s.on("User/Logout", r -> {
			st.tokens.remove(r.token);
			r.me = null;
			return null;
		});
		s.on("User/Delete", this::delete);
		s.on("User/Edit", this::edit);
		s.on("User/Detail", this::detail);
		s.on("User/Info", this::info);
		s.on("User/StatusCheck", r -> State.obj("user_status", State.asString(r.member(), "user_status")));
		s.on("User/RequestCheck", r -> State.obj("icon_request", State.asLong(r.me, "icon_request"), "wp_request", State.asLong(r.me, "wp_request")));
		s.on("User/Follow", this::follow);
		s.on("User/Unfollow", r -> {
			r.member();
			st.follows.getOrDefault(r.myId(), new LinkedHashMap<Long, Long>()).remove(r.asLong("user_id", 0));
			return null;
		});
		s.on("User/Block", r -> {
			long id = target(r);
			st.blocks.computeIfAbsent(r.myId(), k -> new LinkedHashSet<Long>()).add(id);
			st.follows.getOrDefault(id, new LinkedHashMap<Long, Long>()).remove(r.myId());
			return null;
		});
		s.on("User/Unblock", r -> {
			r.member();
			st.blocks.getOrDefault(r.myId(), new LinkedHashSet<Long>()).remove(r.asLong("user_id", 0));
			return null;
		});
		s.on("User/Search", this::search);
		s.on("Terminal/Init", this::terminal);
		s.on("Terminal/Edit", this::terminal);
		s.on("Terminal/Tracking", r -> {
			JsonObject t = terminal(st, r.asString("uuid"));
			t.addProperty("tracked", State.asLong(t, "tracked") + 1);
			t.addProperty("test_point", r.asString("test_point"));
			t.addProperty("push_code", r.asString("push_code"));
			return null;
		});
	}

	private long target(Req r) throws Fail {
		r.member();
		long id = r.asLong("user_id", 0);
		Fail.when(st.member(id) == null || id == r.myId(), "This user does not exist.");
		return id;
	}

	private JsonObject check(Req r) throws Fail {
		if (st.byAccount(r.asString("account_type"), r.asString("mailaddress"), r.asString("sns_id")) != null) {
			throw new Fail("This account is already registered. Please log in.").with("action", "login");
		}
		return null;
	}

	/** Checks an account given at sign-up or added later, and returns its stored form. */
	private JsonObject newAccount(Req r, JsonObject owner) throws Fail {
		String type = r.asString("account_type").isEmpty() ? State.MAIL : r.asString("account_type");
		boolean mail = State.MAIL.equals(type);
		JsonObject other = st.byAccount(type, r.asString("mailaddress"), r.asString("sns_id"));
		if (other != null && other != owner) {
			throw new Fail(mail ? "This mail address is already registered." : "This account is already registered.").with("action", "login");
		}
		Fail.when(mail && !r.asString("mailaddress").matches("[^@\\s]+@[^@\\s]+"), "Please enter a valid mail address.");
		Fail.when(mail && r.asString("password").isEmpty(), "Please enter a password.");
		Fail.when(!mail && r.asString("sns_id").isEmpty(), "The account could not be confirmed.");
		return State.obj("account_type", type, "mailaddress", mail ? r.asString("mailaddress") : "", "password", mail ? r.asString("password") : "",
				"sns_id", r.asString("sns_id"), "sns_name", r.asString("sns_name"), "is_open", 1);
	}

	private JsonElement addAccount(Req r) throws Fail {
		JsonObject me = r.member();
		JsonObject a = newAccount(r, me);
		State.arr(me, "accounts").remove(State.account(me, State.asString(a, "account_type")));
		State.arr(me, "accounts").add(a);
		return null;
	}

	private JsonElement deleteAccount(Req r) throws Fail {
		JsonObject me = r.member();
		JsonObject a = Fail.need(State.account(me, r.asString("account_type")), "This account is not linked.");
		Fail.when(State.arr(me, "accounts").size() == 1, "The last account cannot be removed.");
		State.arr(me, "accounts").remove(a);
		return null;
	}

	private JsonElement create(Req r) throws Fail {
		Fail.when(r.asString("name").trim().isEmpty(), "Please enter a nickname.");
		JsonArray accounts = new JsonArray();
		accounts.add(newAccount(r, null));
		JsonObject m = State.obj("id", st.nextId(), "name", r.asString("name"), "country", r.asString("country"),
				"gender_status", r.asLong("gender_status", 0), "description", r.asString("description"), "birthday", r.asString("birthday"),
				"user_status", "standard", "created", st.now(), "points", 0, "icon_request", 0, "wp_request", 0, "push_list", 1,
				"login_account_type", r.asString("account_type").isEmpty() ? State.MAIL : r.asString("account_type"), "accounts", accounts);
		st.members.put(State.asLong(m, "id"), m);
		Items.images(st, r, m, "image", "cover_image");
		r.token = st.login(m);
		r.me = m;
		return State.obj("login_token", r.token, "user_id", State.asLong(m, "id"));
	}

	/** A mail account logs in with the password given at sign-up, an SNS account with its id. */
	private JsonElement login(Req r) throws Fail {
		String type = r.asString("account_type").isEmpty() ? State.MAIL : r.asString("account_type");
		JsonObject m = st.byAccount(type, r.asString("mailaddress"), r.asString("sns_id"));
		Fail.when(m == null && !State.MAIL.equals(type),
				"This " + Character.toUpperCase(type.charAt(0)) + type.substring(1) + " account isn't registered.");
		Fail.when(m == null || State.MAIL.equals(type) && !r.asString("password").equals(State.asString(State.account(m, State.MAIL), "password")),
				"The mail address or the password is wrong.");
		m.addProperty("login_account_type", type);
		r.token = st.login(m);
		r.me = m;
		return State.obj("login_token", r.token, "user_id", State.asLong(m, "id"));
	}

	private JsonElement delete(Req r) throws Fail {
		r.member();
		long id = r.myId();
		Fail.when(r.has("user_id") && r.asLong("user_id", 0) != id, "Only your own account can be deleted.");
		for (JsonObject o : new ArrayList<JsonObject>(st.items.values())) {
			if (State.asLong(o, "user_id") == id && !"kisekae".equals(State.asString(o, "kind")) || State.asLong(o, "to") == id) {
				st.remove(State.asLong(o, "id"));
			}
		}
		st.members.remove(id);
		st.tokens.values().removeIf(v -> v == id);
		st.follows.remove(id);
		st.follows.values().forEach(f -> f.remove(id));
		st.likes.values().forEach(l -> l.remove(id));
		r.me = null;
		return null;
	}

	/** Account settings (mail address, password with the old one, push_list) and profile (name,
	 * country, description, url, birthday, sns_setting, user_tastes, favorites, images). */
	private JsonElement edit(Req r) throws Fail {
		JsonObject me = r.member();
		JsonObject mail = State.account(me, State.MAIL);
		String pass = r.asString("new_password");
		if (!pass.isEmpty() && mail != null && !pass.equals(State.asString(mail, "password"))) {
			Fail.when(!r.asString("old_password").equals(State.asString(mail, "password")), "The current password is wrong.");
			mail.addProperty("password", pass);
		}
		String addr = r.asString("mailaddress");
		if (!addr.isEmpty() && (mail == null || !addr.equalsIgnoreCase(State.asString(mail, "mailaddress")))) {
			JsonObject other = st.byAccount(State.MAIL, addr, "");
			Fail.when(other != null && other != me, "This mail address is already registered.");
			Fail.when(mail == null && pass.isEmpty(), "Please enter a password.");
			if (mail == null) {
				State.arr(me, "accounts").add(mail = State.obj("account_type", State.MAIL, "password", pass, "sns_id", "", "is_open", 1));
			}
			mail.addProperty("mailaddress", addr);
		}
		for (String k : new String[] {"name", "p_name", "country", "description", "url", "birthday"}) {
			// every account edit sends name, p_name and country, "" when not changed: those keep theirs
			if (r.has(k) && !(k.matches("name|p_name|country") && r.asString(k).isEmpty())) {
				me.addProperty(k, r.asString(k));
			}
		}
		for (String k : new String[] {"gender_status", "push_list"}) {
			if (r.has(k)) {
				me.addProperty(k, r.asLong(k, 0));
			}
		}
		if (r.asLong("image_delete", 0) == 1) {
			me.addProperty("image", "");
		}
		if (r.asLong("image_delete2", 0) == 1) {
			me.addProperty("cover_image", "");
		}
		for (JsonElement e : r.arr("sns_setting")) {
			JsonObject a = State.account(me, State.asString(e.getAsJsonObject(), "account_type"));
			if (a != null) {
				a.addProperty("sns_name", State.asString(e.getAsJsonObject(), "sns_name"));
				a.addProperty("is_open", State.asLong(e.getAsJsonObject(), "is_open"));
			}
		}
		for (String k : new String[] {"user_tastes", "favorites"}) {
			if (r.data.has(k)) {
				me.add(k, r.arr(k));
			}
		}
		Items.images(st, r, me, "image", "cover_image");
		return null;
	}

	private JsonElement detail(Req r) throws Fail {
		long id = r.asLong("user_id", 0);
		JsonObject m = Fail.need(st.member(id), "This user does not exist.");
		boolean mine = id == r.myId();
		int limit = r.asInt("limit", 9);
		JsonObject d = st.userView(id, r.me);
		d.addProperty("follow_num", st.follows.getOrDefault(id, new LinkedHashMap<Long, Long>()).size());
		d.addProperty("follower_num", st.followers(id).size());
		d.addProperty("is_block", st.blocked(r.myId(), id) ? 1 : 0);
		for (String k : new String[] {"url", "birthday", "cover_image", "request_header"}) {
			d.addProperty(k, State.asString(m, k));
		}
		d.addProperty("gender_status", State.asLong(m, "gender_status"));
		d.addProperty("push_list", State.asLong(m, "push_list"));
		d.addProperty("mailconf", State.account(m, State.MAIL) == null ? 0 : 1);
		for (String k : new String[] {"icon", "wp", "hs"}) {
			List<JsonObject> all = st.postsOf(id, k, mine);
			d.addProperty(k + "_count", all.size());
			d.add(k + "s", st.views(State.page(all, 1, limit), r.me));
			d.add("public_" + k + "s", st.views(State.page(st.postsOf(id, k, false), 1, limit), r.me));
		}
		List<JsonObject> kisekae = st.where("kisekae", o -> State.asLong(o, "user_id") == id || st.bought(State.asLong(o, "id"), m));
		d.add("kisekaes", st.views(State.page(kisekae, 1, limit), r.me));
		d.add("download_material", st.views(State.page(st.downloadsOf(id, null), 1, limit), r.me));
		d.add("good_material", st.views(State.page(st.likedBy(id, null), 1, limit), r.me));
		JsonArray accounts = new JsonArray();
		for (JsonElement e : State.arr(m, "accounts")) {
			JsonObject a = e.getAsJsonObject();
			if (mine || State.asLong(a, "is_open") == 1) {
				accounts.add(State.obj("account_type", State.asString(a, "account_type"), "sns_id", State.asString(a, "sns_id"),
						"sns_name", State.asString(a, "sns_name"), "mailaddress", mine ? State.asString(a, "mailaddress") : "", "is_open", State.asLong(a, "is_open")));
			}
		}
		d.add("account", State.obj("count", accounts.size(), "lists", accounts));
		d.add("user_tastes", State.arr(m, "user_tastes"));
		d.add("favorites", State.arr(m, "favorites"));
		JsonArray board = new JsonArray();
		st.where("myboard", o -> State.asLong(o, "user_id") == id && State.asLong(o, "root_id") == 0).forEach(o -> board.add(Boards.myboard(st, o, r.me)));
		JsonArray requests = new JsonArray();
		st.where("request", o -> State.asLong(o, "to") == id).forEach(o -> requests.add(Boards.request(st, o, r.me)));
		d.add("myboard", Boards.last(board, limit));
		d.add("request_board", Boards.last(requests, limit));
		d.addProperty("request_count", requests.size());
		return d;
	}

	private JsonElement info(Req r) throws Fail {
		r.member();
		long id = r.myId();
		JsonObject o = State.obj("like_folder_count", st.where("folder", f -> State.asLong(f, "user_id") == id).size(),
				"purchase_count", st.purchases.getOrDefault(id, new LinkedHashSet<Long>()).size());
		for (String k : new String[] {"icon", "wp", "hs"}) {
			List<JsonObject> posts = st.postsOf(id, k, true);
			o.addProperty(k + "_post_count", posts.size());
			o.addProperty(k + "_good_count", posts.stream().mapToInt(p -> st.likeCount(State.asLong(p, "id"))).sum());
			o.addProperty(k + "_dl_count", st.downloadsOf(id, k).size());
		}
		return o;
	}

	private JsonElement follow(Req r) throws Fail {
		r.member();
		List<Long> ids = new ArrayList<Long>();
		if (r.asLong("user_id", 0) > 0) {
			ids.add(target(r));
		}
		for (String s : r.asString("user_ids").split("[,\\s]+")) {
			if (s.matches("\\d+") && st.member(Long.parseLong(s)) != null && Long.parseLong(s) != r.myId()) {
				ids.add(Long.parseLong(s));
			}
		}
		Fail.when(ids.isEmpty(), "This user does not exist.");
		LinkedHashMap<Long, Long> f = st.follows.computeIfAbsent(r.myId(), k -> new LinkedHashMap<Long, Long>());
		for (long id : ids) {
			Fail.when(st.blocked(id, r.myId()), "You cannot follow this user.");
			if (!f.containsKey(id)) {
				f.put(id, st.now());
				st.news(id, r.myId(), "follow_info", null, State.asString(r.me, "name"));
			}
		}
		return null;
	}

	/** User/Search by search_type: follow, follower, like and download (of target_id), keyword
	 * (name, user_tastes), hot, pickup (others with public posts, as hot), request (open to
	 * requests), block, friend (no SNS here: none). */
	private JsonElement search(Req r) {
		String type = r.asString("search_type");
		long uid = r.asLong("user_id", r.myId());
		long target = r.asLong("target_id", 0);
		List<Long> ids = new ArrayList<Long>();
		int guests = 0;
		if ("follow".equals(type)) {
			ids.addAll(st.follows.getOrDefault(uid, new LinkedHashMap<Long, Long>()).keySet());
		} else if ("follower".equals(type)) {
			ids.addAll(st.followers(uid));
		} else if ("like".equals(type)) {
			ids.addAll(st.likes.getOrDefault(target, new LinkedHashMap<Long, Long>()).keySet());
		} else if ("download".equals(type)) {
			for (long[] d : st.downloads) {
				if (d[0] == target && d[1] == 0) {
					guests++;
				} else if (d[0] == target && !ids.contains(d[1])) {
					ids.add(d[1]);
				}
			}
		} else if ("keyword".equals(type)) {
			String k = r.asString("keyword").toLowerCase();
			JsonArray tastes = r.arr("user_tastes");
			for (JsonObject m : st.members.values()) {
				boolean taste = tastes.size() == 0;
				for (JsonElement t : tastes) {
					taste |= State.arr(m, "user_tastes").contains(State.str(t.getAsString()));
				}
				if (taste && (State.asString(m, "name") + " " + State.asString(m, "p_name")).toLowerCase().contains(k)) {
					ids.add(State.asLong(m, "id"));
				}
			}
		} else if ("hot".equals(type) || "pickup".equals(type)) {
			ids.addAll(st.members.keySet());
			if ("pickup".equals(type)) {
				ids.removeIf(id -> id == r.myId() || st.postsOf(id, "icon", false).isEmpty()
						&& st.postsOf(id, "wp", false).isEmpty() && st.postsOf(id, "hs", false).isEmpty());
			}
			ids.sort(Comparator.comparingInt((Long id) -> -st.followers(id).size()).thenComparing(id -> -id));
		} else if ("request".equals(type)) {
			st.members.values().stream().filter(m -> State.asLong(m, "icon_request") == 1 || State.asLong(m, "wp_request") == 1)
					.forEach(m -> ids.add(State.asLong(m, "id")));
		} else if ("block".equals(type)) {
			ids.addAll(st.blocks.getOrDefault(r.myId(), new LinkedHashSet<Long>()));
		}
		ids.removeIf(id -> st.member(id) == null || !"block".equals(type) && st.blocked(r.myId(), id));
		int page = r.asInt("page", 1);
		JsonArray list = new JsonArray();
		for (long id : State.page(ids, page, r.asInt("count", 30))) {
			JsonObject u = st.userView(id, r.me);
			JsonArray material = new JsonArray();
			for (String k : new String[] {"icon", "wp", "hs"}) {
				List<JsonObject> posts = State.page(st.postsOf(id, k, false), 1, 3);
				if (!posts.isEmpty() || !"hot".equals(type)) {
					u.add(k + "s", st.simples(posts));
				}
				posts.forEach(p -> material.add(State.obj("id", State.asLong(p, "id"), "name", State.asString(p, "name"), "image", State.asString(p, "image"), "type", k)));
			}
			u.add("material", material);
			list.add(u);
		}
		return State.obj("list", list, "count", ids.size(), "page", page, "guest_count", guests);
	}

	static JsonObject terminal(State st, String uuid) {
		return st.terminals.computeIfAbsent(uuid, u -> State.obj("terminal_id", st.nextId(), "uuid", u, "created", st.now()));
	}

	private JsonElement terminal(Req r) {
		JsonObject t = terminal(st, r.asString("uuid"));
		for (String k : new String[] {"app_ver", "terminal", "os", "app_type", "apns_token", "resolution", "user_resolution", "locale_code"}) {
			if (r.has(k)) {
				t.addProperty(k, r.asString(k));
			}
		}
		if (r.me != null) {
			t.addProperty("user_id", r.myId());
		}
		return State.obj("terminal_id", State.asLong(t, "terminal_id"));
	}
}
