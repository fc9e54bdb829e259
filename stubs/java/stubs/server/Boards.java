/*
 * Stand-in for the app's API server, used for runs and tests: boards.
 * Myboard/* (a member's posts and the replies under them) and Request/* (requests to a creator
 * and the comments under them).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.ApiServer.Fail;
import stubs.server.ApiServer.Req;

final class Boards {

	private final State st;

	Boards(State st) {
		this.st = st;
	}

	void register(ApiServer s) {
		s.on("Myboard/Create", r -> State.obj("id", State.asLong(post(r, "myboard", 0), "id")));
		s.on("Myboard/Post", this::reply);
		s.on("Myboard/Delete", r -> delete(r, "myboard", r.asLong("myboard_id", 0)));
		s.on("Myboard/Search", this::searchMyboard);
		s.on("Request/Create", this::request);
		s.on("Request/Post", this::requestComment);
		s.on("Request/Delete", r -> delete(r, "comment".equals(r.asString("target_type")) ? "request_comment" : "request", r.asLong("target_id", 0)));
		s.on("Request/EditHeader", r -> {
			r.member().addProperty("request_header", r.asString("description"));
			return null;
		});
		s.on("Request/Open", r -> open(r, 1));
		s.on("Request/Close", r -> open(r, 0));
		s.on("Request/Search", this::searchRequests);
	}

	/** A new post with its comment and the material it carries. */
	private JsonObject post(Req r, String kind, long root) throws Fail {
		r.member();
		long mid = r.asLong("material_id", 0);
		Fail.when(r.asString("comment").trim().isEmpty() && mid <= 0, "Please enter a comment.");
		if (mid > 0) {
			Fail.need(st.items.get(mid), "This material does not exist.");
		}
		JsonObject o = st.newItem(kind, r.myId());
		o.addProperty("comment", r.asString("comment"));
		o.addProperty("material_id", Math.max(mid, 0));
		o.addProperty("root_id", root);
		return o;
	}

	/** The author, the owner of the board or of the post above may delete. */
	private JsonElement delete(Req r, String kind, long id) throws Fail {
		r.member();
		JsonObject o = st.item(kind, id);
		JsonObject root = o == null ? null : st.items.get(Math.max(State.asLong(o, "root_id"), State.asLong(o, "board_id")));
		if (o == null || State.asLong(o, "user_id") != r.myId() && State.asLong(o, "to") != r.myId()
				&& State.asLong(root, "user_id") != r.myId() && State.asLong(root, "to") != r.myId()) {
			throw new Fail("This post cannot be deleted.");
		}
		st.remove(id);
		return null;
	}

	static JsonObject myboard(State st, JsonObject o, JsonObject me) {
		long id = State.asLong(o, "id");
		JsonObject m = st.items.get(State.asLong(o, "material_id"));
		JsonObject u = st.userView(State.asLong(o, "user_id"), me);
		JsonObject v = State.obj("id", id, "comment", State.asString(o, "comment"), "created_on", State.date(State.asLong(o, "created")),
				"comment_count", st.where("myboard", c -> State.asLong(c, "root_id") == id).size(),
				"good_count", st.likeCount(id), "is_good", st.liked(id, me) ? 1 : 0,
				"material_id", State.asLong(m, "id"), "material_type", State.asString(m, "kind"), "material_image", State.asString(m, "image"),
				"material_image_height", State.asLong(m, "img_height"), "kisekae_flg", State.asLong(m, "kisekae_id") > 0 ? 1 : 0);
		for (String k : new String[] {"user_id", "user_name", "user_image", "country", "is_follow"}) {
			v.add(k, u.get(k));
		}
		return v;
	}

	/** The last n entries, last first. */
	static JsonArray last(JsonArray a, int n) {
		JsonArray l = new JsonArray();
		for (int i = a.size() - 1; i >= 0 && l.size() < n; i--) {
			l.add(a.get(i));
		}
		return l;
	}

	private JsonElement reply(Req r) throws Fail {
		JsonObject root = Fail.need(st.item("myboard", r.asLong("root_myboard_id", 0)), "This post does not exist.");
		Fail.when(st.blocked(State.asLong(root, "user_id"), r.myId()), "You cannot post here.");
		JsonObject o = post(r, "myboard", State.asLong(root, "id"));
		JsonObject replied = st.item("myboard", r.asLong("reply_myboard_id", 0));
		long to = r.asLong("reply_user_id", State.asLong(replied, "user_id"));
		o.addProperty("reply_user_id", to);
		st.news(State.asLong(root, "user_id"), r.myId(), "myboard_post_info", root, r.asString("comment"));
		if (to != State.asLong(root, "user_id")) {
			st.news(to, r.myId(), "myboard_reply_info", root, r.asString("comment"));
		}
		return State.obj("id", State.asLong(o, "id"));
	}

	/** myboard_list: posts of user_id, or of everyone (scope local: my country; not_user_id left
	 * out), 20 a page; comment_list: the replies under myboard_id, 10 a page. Newest first. */
	private JsonElement searchMyboard(Req r) throws Fail {
		int page = r.asInt("page", 1);
		List<JsonObject> l = new ArrayList<JsonObject>();
		JsonObject answer = new JsonObject();
		if ("comment_list".equals(r.asString("search_type"))) {
			JsonObject root = Fail.need(st.item("myboard", r.asLong("myboard_id", 0)), "This post does not exist.");
			for (JsonObject o : st.where("myboard", o -> State.asLong(o, "root_id") == State.asLong(root, "id"))) {
				JsonObject v = myboard(st, o, r.me);
				JsonObject to = st.member(State.asLong(o, "reply_user_id"));
				v.addProperty("reply_user_id", State.asLong(o, "reply_user_id"));
				v.addProperty("reply_user_name", State.asString(to, "name"));
				v.addProperty("reply_user_image", State.asString(to, "image"));
				l.add(v);
			}
			answer.add("myboard", myboard(st, root, r.me));
		} else {
			long uid = r.asLong("user_id", 0);
			String country = State.asString(r.me, "country");
			for (JsonObject o : st.where("myboard", o -> State.asLong(o, "root_id") == 0)) {
				long owner = State.asLong(o, "user_id");
				if ((uid == 0 || owner == uid) && owner != r.asLong("not_user_id", 0) && !st.blocked(r.myId(), owner)
						&& (!"local".equals(r.asString("scope")) || country.equals(State.asString(st.member(owner), "country")))) {
					l.add(myboard(st, o, r.me));
				}
			}
		}
		Collections.reverse(l);
		answer.addProperty("page", page);
		answer.addProperty("count", l.size());
		answer.add("list", State.list(State.page(l, page, "comment_list".equals(r.asString("search_type")) ? 10 : 20)));
		return answer;
	}

	private JsonElement open(Req r, int flag) throws Fail {
		Fail.when(!r.asString("request_type").matches("icon|wp"), "Unknown request type.");
		r.member().addProperty(r.asString("request_type") + "_request", flag);
		return null;
	}

	static JsonObject request(State st, JsonObject o, JsonObject me) {
		long id = State.asLong(o, "id");
		JsonObject m = st.items.get(State.asLong(o, "material_id"));
		JsonObject u = st.member(State.asLong(o, "user_id"));
		JsonObject v = State.obj("id", id, "comment", State.asString(o, "comment"), "created_on", State.date(State.asLong(o, "created")),
				"color", State.asString(st.contentEntry("color", State.asLong(o, "color_id")), "name"),
				"application", State.asString(st.contentEntry("application", State.asLong(o, "application_id")), "name"),
				"comment_count", st.where("request_comment", c -> State.asLong(c, "board_id") == id).size(),
				"good_count", st.likeCount(id), "is_good", st.liked(id, me) ? 1 : 0, "request_type", State.asString(o, "request_type"),
				"user", State.obj("id", State.asLong(o, "user_id"), "name", State.asString(u, "name"), "image", State.asString(u, "image"),
						"country", State.asString(u, "country")));
		if (m != null) {
			v.add("material", State.obj("id", State.asLong(m, "id"), "img_width", State.asLong(m, "img_width"),
					"img_height", State.asLong(m, "img_height"), "image", State.asString(m, "image"), "type", State.asString(m, "kind")));
		}
		JsonObject to = st.items.get(State.asLong(o, "reply_id"));
		if (to != null) {
			v.add("reply", State.obj("id", State.asLong(to, "user_id"), "name", State.asString(st.member(State.asLong(to, "user_id")), "name"),
					"isReplyToComment", "request_comment".equals(State.asString(to, "kind"))));
		}
		return v;
	}

	/** A request to a creator who has opened requests of that type (Request/Open). */
	private JsonElement request(Req r) throws Fail {
		String type = r.asString("request_type");
		long to = r.asLong("request_user_id", 0);
		JsonObject creator = st.member(to);
		Fail.when(to > 0 && (creator == null || State.asLong(creator, type + "_request") != 1), "This creator is not taking requests now.");
		Fail.when(st.blocked(to, r.myId()), "You cannot send a request to this creator.");
		JsonObject o = post(r, "request", 0);
		o.addProperty("to", to);
		o.addProperty("request_type", type);
		o.addProperty("application_id", r.asLong("application_id", 0));
		o.addProperty("color_id", r.asLong("color_id", 0));
		st.news(to, r.myId(), "requestboard_post_info", o, r.asString("comment"));
		return State.obj("id", State.asLong(o, "id"));
	}

	private JsonElement requestComment(Req r) throws Fail {
		JsonObject board = Fail.need(st.item("request", r.asLong("request_board_id", 0)), "This request does not exist.");
		JsonObject o = post(r, "request_comment", 0);
		long reply = Math.max(r.asLong("reply_request_id", 0), r.asLong("reply_comment_id", 0));
		o.addProperty("board_id", State.asLong(board, "id"));
		o.addProperty("reply_id", reply);
		st.news(State.asLong(board, "to"), r.myId(), "requestboard_comment_info", board, r.asString("comment"));
		st.news(State.asLong(board, "user_id"), r.myId(), "requestboard_comment_info", board, r.asString("comment"));
		long author = State.asLong(st.items.get(reply), "user_id");
		if (author != State.asLong(board, "to") && author != State.asLong(board, "user_id")) {
			st.news(author, r.myId(), "requestboard_reply_info", board, r.asString("comment"));
		}
		return State.obj("id", State.asLong(o, "id"));
	}

	/** search_type request: the requests on user_id's board; comment: request_board_id with its
	 * comments. Newest first. */
	private JsonElement searchRequests(Req r) throws Fail {
		int page = r.asInt("page", 1);
		List<JsonObject> l = new ArrayList<JsonObject>();
		JsonObject answer;
		if ("comment".equals(r.asString("search_type"))) {
			JsonObject board = Fail.need(st.item("request", r.asLong("request_board_id", 0)), "This request does not exist.");
			st.where("request_comment", c -> State.asLong(c, "board_id") == State.asLong(board, "id")).forEach(c -> l.add(0, request(st, c, r.me)));
			answer = State.obj("request", request(st, board, r.me), "header", State.asString(st.member(State.asLong(board, "to")), "request_header"));
		} else {
			long uid = r.asLong("user_id", r.myId());
			st.where("request", o -> State.asLong(o, "to") == uid && !st.blocked(r.myId(), State.asLong(o, "user_id")))
					.forEach(o -> l.add(0, request(st, o, r.me)));
			JsonObject m = st.member(uid);
			answer = State.obj("header", State.asString(m, "request_header"), "icon_request", State.asLong(m, "icon_request"),
					"wp_request", State.asLong(m, "wp_request"));
		}
		answer.addProperty("page", page);
		answer.addProperty("count", l.size());
		answer.add("list", State.list(State.page(l, page, 20)));
		return answer;
	}
}
