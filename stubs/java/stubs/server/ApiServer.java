/*
 * Stand-in for the app's API server, used for runs and tests. It binds 127.0.0.1 only and keeps
 * everything in memory (State); every answer is computed from what was sent before.
 *
 * Start:  mvn -q exec:java -Dexec.mainClass=stubs.server.ApiServer [-Dexec.args=PORT]
 * then run the app with -Dapi.base=http://127.0.0.1:PORT/ (NetworkBase.apiUrl puts that address in
 * place of the scheme and host of every fixed API address, so only the paths below reach here).
 *
 * Main API (POST form fields uuid, locale_code, login_token, is_xlarge and request_data, the JSON
 * of the call encrypted with AES/ECB/PKCS5 and Base64 as ApiClient2 does; multipart for uploads,
 * files image, image2, image3). Answer {"status":1,"result":...,"user_data":{...}} or
 * {"status":0,"message":["..."]} (+ "action":"login" for a known account, "why":"dup").
 *   Account   Check Checkmail Create Delete Forget Sendmail
 *   User      Create Login Logout Delete Edit Detail Info Follow Unfollow Block Unblock Search
 *             StatusCheck RequestCheck
 *   Terminal  Init Edit Tracking
 *   Icon      Create Edit Delete Detail Download DownloadDelete Search Selected FutureSearch
 *   Wp        Create Edit Delete Detail Download DownloadDelete Search Selected FutureSearch
 *             Original/{id} (the original_path of a wallpaper: result sec_url)
 *   Hs        Create Edit Delete Detail Download DownloadDelete Search Selected Authors Thanks
 *             Unpurchase
 *   Kisekae   Search Download
 *   Like      Create Delete Copy Search          Folder  Create Edit Delete Search
 *   Comment   Create Delete Search               Alert/Create
 *   Myboard   Create Post Delete Search
 *   Request   Create Post Delete Search EditHeader Open Close
 *   Feed/Search  Pickup/Search  Ranking/Search  News/Search  News/ReadAll
 *   Content   Application AlertReason AttentionIconSearch AttentionWpSearch Cocomaga Color
 *             Country Information LegendIconSearch LegendWpSearch MyFavorite Read ReadIds
 *             SearchTopNew SettingTop ShortComment Tag UserTaste
 *   Point     Amount AmountAndroid Menu Purchase Purchaseinapp Purchasesubs PurchaseHistory
 *             UseHistory
 *   Store     Search Detail ContentPartner Special Purchase PurchasedIconImages
 *   Event/Contents Event/CocoppaPlay Pop/MultiSearch Pop/Search Apply/Android Withdrawal/Show
 * Launcher store (POST form, answer {"status":0,"result":...}, failure status 1):
 *   Terminal Feature IconList WallpaperList ThemeDetail Purchases Download Share Exception/Crash
 * GET: Exception/Search/?type=&widget_category=&sort=&limit=&page= ({"result":{"total","materials"}}),
 *   img/{name} (uploaded images), ReadIds/{reader} (read ids "type,id,segment", space separated),
 *   {icon|wp|hs|kisekae|widget}/preview/{id} (share page), isai/list.json, isai/hs/{id}.json,
 *   isai/ranking/icon_ranking.json.
 * Maintenance (setMaintenance, clearMaintenance): main API calls answer status 2 with the notice,
 * launcher store calls status 98 with end_time.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ApiServer {

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	/** The key ApiClient2 encrypts request_data with. */
	private static final String REQUEST_DATA_KEY = "REQUEST_DATA_AES_KEY_PLACEHOLDER";

	/** One path: reads the request and returns the result, or throws Fail. */
	interface Handler {
		JsonElement handle(Req r) throws Fail;
	}

	/** A refused call: the message the app shows, and extra keys (action, why, ...). */
	static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final JsonObject extra = new JsonObject();

		Fail(String message) {
			super(message);
		}

		Fail with(String key, String value) {
			extra.addProperty(key, value);
			return this;
		}

		/** A refusal with this message when the condition holds. */
		static void when(boolean refused, String message) throws Fail {
			if (refused) {
				throw new Fail(message);
			}
		}

		/** The object, or a refusal with this message when there is none. */
		static <T> T need(T o, String message) throws Fail {
			if (o == null) {
				throw new Fail(message);
			}
			return o;
		}
	}

	/** One request: form fields, the decrypted request_data, uploaded files, and who sent it. */
	static final class Req {
		final String path;
		final Map<String, String> form = new HashMap<String, String>();
		JsonObject data = new JsonObject();
		final Map<String, State.Upload> files = new LinkedHashMap<String, State.Upload>();
		JsonObject me;
		String token = "";

		Req(String path) {
			this.path = path;
		}

		boolean has(String k) {
			return data.has(k) || form.containsKey(k);
		}

		String asString(String k) {
			if (data.has(k)) {
				return State.asString(data, k);
			}
			String v = form.get(k);
			return v == null ? "" : v;
		}

		long asLong(String k, long dflt) {
			try {
				return Long.parseLong(asString(k).trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}

		int asInt(String k, int dflt) {
			return (int) asLong(k, dflt);
		}

		JsonArray arr(String k) {
			JsonElement e = data.get(k);
			if (e != null && e.isJsonPrimitive()) {
				try {
					e = JsonParser.parseString(e.getAsString());
				} catch (RuntimeException x) {
					e = null;
				}
			}
			return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
		}

		long myId() {
			return me == null ? 0 : State.asLong(me, "id");
		}

		JsonObject member() throws Fail {
			Fail.when(me == null, "Please log in.");
			return me;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	final State state = new State();
	private final Map<String, Handler> main = new HashMap<String, Handler>();
	private final Map<String, Handler> store = new HashMap<String, Handler>();
	/** The notice answered while the server is in maintenance, or null. */
	private JsonObject maintenance;

	private ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		new Members(state).register(this);
		Items items = new Items(state);
		items.register(this);
		new Shop(state).register(this, items);
		new Boards(state).register(this);
		new Contents(state).register(this);
		new Launcher(state).register(this);
	}

	public static ApiServer start(int port) throws IOException {
		ApiServer s = new ApiServer(port);
		s.http.start();
		s.state.baseUrl = s.baseUrl();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println(s.baseUrl());
	}

	void on(String path, Handler h) {
		main.put(path, h);
	}

	void onStore(String path, Handler h) {
		store.put(path, h);
	}

	// ---- seeds for tests: content that no path of the app creates ----

	/**
	 * Adds an entry to a content list (country, taste, favorite, application, color, category,
	 * alert_reason, withdrawal, point_menu, pop, special, event, attention, apply_android) or an
	 * entry of information or cocomaga (kept as items, with read state; type defaults to "news" or
	 * "cocomaga", the read id the app keeps being "type,id,segment_ids"). Returns its id.
	 */
	public long seedContent(String list, JsonObject entry) {
		synchronized (state) {
			long id = entry.has("id") ? State.asLong(entry, "id") : state.nextId();
			entry.addProperty("id", id);
			if ("information".equals(list) || "cocomaga".equals(list)) {
				JsonObject o = state.newItem(list, 0);
				state.items.remove(State.asLong(o, "id"));
				for (Map.Entry<String, JsonElement> e : entry.entrySet()) {
					o.add(e.getKey(), e.getValue());
				}
				if (!o.has("type")) {
					o.addProperty("type", "information".equals(list) ? "news" : list);
				}
				state.items.put(id, o);
			} else {
				state.content(list).add(entry);
			}
			return id;
		}
	}

	/**
	 * Adds an item of a kind (icon, wp, hs, kisekae, widget...) with the given fields (name, user_id,
	 * image, price, kisekae_id, legend, open_at, widget_category...). A kisekae is sold by its user_id. Returns its id.
	 */
	public long seedItem(String kind, JsonObject fields) {
		synchronized (state) {
			JsonObject o = state.newItem(kind, State.asLong(fields, "user_id"));
			for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
				if (!e.getKey().equals("id") && !e.getKey().equals("kind")) {
					o.add(e.getKey(), e.getValue());
				}
			}
			return State.asLong(o, "id");
		}
	}

	/** Stores a file as an uploaded image would be and returns its address. */
	public String seedFile(String name, byte[] data) {
		synchronized (state) {
			state.files.put(name, new State.Upload(name, Items.type(name), data));
			return state.baseUrl + "img/" + name;
		}
	}

	/** Free points for a member (a test's stand-in for a campaign): never a paid purchase. */
	public void seedPoints(long memberId, int points) {
		synchronized (state) {
			JsonObject m = state.member(memberId);
			m.addProperty("points", State.asLong(m, "points") + points);
			state.newItem("point_add", memberId).addProperty("point", points);
		}
	}

	/** A member's status (creator, beginner, wait...), which the service's staff gives: no app path sets it. */
	public void seedStatus(long memberId, String status) {
		synchronized (state) {
			state.member(memberId).addProperty("user_status", status);
		}
	}

	/**
	 * Puts the server in maintenance: until clearMaintenance, every main API call answers
	 * {"status":2,"result":{title, message, click_title, click_url, end_time}} (end_time in Unix
	 * seconds) and every launcher store call {"status":98,"result":"","end_time":...}.
	 */
	public void setMaintenance(String title, String message, String clickTitle, String clickUrl, String endTime) {
		synchronized (state) {
			maintenance = State.obj("title", title, "message", message, "click_title", clickTitle,
					"click_url", clickUrl, "end_time", endTime);
		}
	}

	public void clearMaintenance() {
		synchronized (state) {
			maintenance = null;
		}
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String raw = ex.getRequestURI().getRawPath();
			String path = URLDecoder.decode(raw, "UTF-8").replaceAll("^/+|/+$", "");
			Req r = new Req(path);
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				formFields(query, r.form);
			}
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
			} else if (body.length > 0) {
				formFields(new String(body, UTF8), r.form);
			}
			if (r.form.containsKey("request_data")) {
				r.data = decrypt(r.form.get("request_data"));
			}
			synchronized (state) {
				dispatch(ex, r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
		} finally {
			ex.close();
		}
	}

	private void dispatch(HttpExchange ex, Req r) throws IOException {
		String p = r.path;
		r.token = r.asString("login_token");
		r.me = state.byToken(r.token);
		if (p.startsWith("img/")) {
			State.Upload u = state.files.get(p.substring(4));
			if (u == null) {
				send(ex, 404, "text/plain", "no such image".getBytes(UTF8));
			} else {
				send(ex, 200, u.type, u.data);
			}
			return;
		}
		if (p.startsWith("ReadIds/")) {
			java.util.Set<String> read = state.reads.get(p.substring(8));
			send(ex, 200, "text/plain", (read == null ? "" : String.join(" ", read)).getBytes(UTF8));
			return;
		}
		if (p.matches("(icon|wp|hs|kisekae|widget)/preview/\\d+")) {
			JsonObject it = state.item(p.substring(0, p.indexOf('/')), Long.parseLong(p.replaceAll(".*/", "")));
			send(ex, it == null ? 404 : 200, "text/html; charset=UTF-8", (it == null ? "not found"
					: "<html><body><h1>" + html(State.asString(it, "name")) + "</h1><img src=\"" + State.asString(it, "image")
					+ "\"><p>" + html(State.asString(it, "description")) + "</p></body></html>").getBytes(UTF8));
			return;
		}
		if (p.startsWith("isai/")) {
			JsonElement j = Launcher.isai(state, p);
			send(ex, j == null ? 404 : 200, "application/json", (j == null ? "{}" : j.toString()).getBytes(UTF8));
			return;
		}
		Handler h = main.get(p);
		if (h == null && p.startsWith("Wp/Original/")) {
			h = main.get("Wp/Original");
			r.form.put("wp_id", p.substring(12));
		}
		JsonObject answer;
		if (maintenance != null && (h != null || store.containsKey(p) && !p.equals("Exception/Search"))) {
			answer = h != null ? State.obj("status", 2, "result", maintenance.deepCopy())
					: State.obj("status", 98, "result", "", "end_time", State.asString(maintenance, "end_time"));
		} else if (h != null) {
			try {
				JsonElement result = h.handle(r);
				answer = State.obj("status", 1, "result", result == null ? new JsonObject() : result);
			} catch (Fail f) {
				answer = State.obj("status", 0, "message", one(f.getMessage()));
				for (Map.Entry<String, JsonElement> e : f.extra.entrySet()) {
					answer.add(e.getKey(), e.getValue());
				}
			}
			answer.add("user_data", state.userData(r.me, r.me == null ? "" : r.token, r.asString("uuid")));
		} else if ((h = store.get(p)) != null) {
			try {
				JsonElement result = h.handle(r);
				answer = State.obj("status", 0, "result", result == null ? new JsonObject() : result);
			} catch (Fail f) {
				answer = State.obj("status", 1, "result", "", "message", f.getMessage());
			}
		} else {
			send(ex, 404, "application/json", State.obj("status", 0, "message", one("unknown path " + p)).toString()
					.getBytes(UTF8));
			return;
		}
		send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(UTF8));
	}

	private static JsonArray one(String s) {
		JsonArray a = new JsonArray();
		a.add(s);
		return a;
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	private static void formFields(String s, Map<String, String> form) throws IOException {
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty()) {
				continue;
			}
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!form.containsKey(k)) {
				form.put(k, v);
			}
		}
	}

	/**
	 * MultipartUploader repeats the text fields before every file, so every part between two
	 * boundaries is read and the first value of a field is kept.
	 */
	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(LATIN1);
		List<Integer> at = new ArrayList<Integer>();
		for (int i = 0; i + delim.length <= body.length; i++) {
			int j = 0;
			while (j < delim.length && body[i + j] == delim[j]) {
				j++;
			}
			if (j == delim.length) {
				at.add(i);
				i += delim.length - 1;
			}
		}
		for (int k = 0; k + 1 < at.size(); k++) {
			int from = at.get(k) + delim.length;
			int to = at.get(k + 1);
			String head = new String(body, from, Math.min(to - from, 2), LATIN1);
			if (head.equals("--")) {
				continue;
			}
			String seg = new String(body, from, to - from, LATIN1);
			int split = seg.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = seg.substring(0, split);
			int start = from + split + 4;
			int end = to;
			if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			String name = headers.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=\"")) {
				String file = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				if (!r.files.containsKey(name)) {
					byte[] data = new byte[end - start];
					System.arraycopy(body, start, data, 0, data.length);
					r.files.put(name, new State.Upload(file, Items.type(file), data));
				}
			} else if (!r.form.containsKey(name)) {
				r.form.put(name, new String(body, start, end - start, UTF8));
			}
		}
	}

	/** The server side of ApiClient2.encryptRequestData. */
	static JsonObject decrypt(String base64) throws Exception {
		if (base64.trim().isEmpty()) {
			return new JsonObject();
		}
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(REQUEST_DATA_KEY.getBytes(UTF8), "AES"));
		String json = new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), UTF8);
		return JsonParser.parseString(json).getAsJsonObject();
	}

	/** The client side, for tests and tools that call the server as the app does. */
	public static String encrypt(String json) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(REQUEST_DATA_KEY.getBytes(UTF8), "AES"));
		return Base64.getMimeEncoder().encodeToString(c.doFinal(json.getBytes(UTF8)));
	}
}
