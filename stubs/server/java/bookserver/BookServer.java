/*
 * Stand-in for the app's book server, not the real one. A small HTTP server on loopback that
 * answers the app's requests (the protocol of com.p1001.common.Model and util.CommonUtil) from
 * the catalogue in stubs/server/catalogue.json: books, chapters and their text, topics,
 * recommendation slots and rank figures. Accounts, tokens, balances, VIP months, bought
 * chapters and feedback it keeps in memory. Billing is not rebuilt: money reaches an account
 * only through credit(), which tests call. Every image path serves one plain PNG.
 */
package bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * HTTP requests arrive on a pool of four threads, but answer and credit are both synchronized on
 * the server. Accounts, tokens, balances and feedback are therefore changed by one request or test
 * call at a time.
 */
public class BookServer {

	/**
	 * A relative path, so Paths.get resolves it against the process's working directory.
	 */
	public static final String CATALOGUE = "stubs/server/catalogue.json";
	/**
	 * Appended to the field values before hashing in signed; a client must use the same key or
	 * every request answers 2001.
	 */
	private static final String APP_KEY = "p1001";
	/** Price of one VIP month, in the balance's unit (零一币). */
	public static final int VIP_MONTH_PRICE = 500;
	/**
	 * Only an exact first path segment matches: "/search" is answered, while "/search/" or
	 * "/search/x" gets 404.
	 */
	private static final List<String> PATHS = Arrays.asList("them", "recommend", "ranking", "search",
			"bookinfo", "content", "user", "login", "pwd");
	/**
	 * Group 1 is the kind, group 2 the sex and group 3 the optional period. For example,
	 * "clickBangBoyWeek" gives click, Boy and Week, while "newBangGirl" has no period.
	 */
	private static final Pattern SEX_RANK = Pattern.compile(
			"(click|recommend|collection|selling|sign|new)Bang(Boy|Girl)(Week|All)?");
	/**
	 * Built once when the class loads and served unchanged for every img/ path.
	 */
	private static final byte[] PNG = png(120, 160, 0x8CA0B4);

	private final HttpServer http;
	private final ExecutorService pool;
	/**
	 * Built from the port actually bound, so when port 0 is asked for, cover, topic and avatar
	 * addresses still point back at this server.
	 */
	private final String img;
	private final JSONObject categories;
	private final JSONArray passages;
	/**
	 * Keyed by book id in catalogue order. select walks this order and List.sort is stable, so
	 * books with equal figures keep their catalogue order.
	 */
	private final Map<String, JSONObject> books = new LinkedHashMap<>();
	private final JSONObject slots;
	private final JSONArray topics;

	/**
	 * Keyed by the exact user name, so names that differ only in case are separate accounts.
	 */
	private final Map<String, Account> accounts = new HashMap<>();
	/**
	 * Maps each live token to its account. login removes an account's old token first, so each
	 * account has at most one entry here; an expired token stays until that account logs in again.
	 */
	private final Map<String, Account> tokens = new HashMap<>();
	/** Feedback as sent: user name, content, contact. */
	private final List<String[]> feedback = new ArrayList<>();

	/**
	 * amount is the balance, vipUntil and tokenUntil are epoch milliseconds (0 until set), and
	 * bought holds ids of charged chapters from any book.
	 */
	private static class Account {
		final String name;
		final String email;
		String password;
		int amount;
		long vipUntil;
		String token;
		long tokenUntil;
		final Set<String> bought = new HashSet<>();

		Account(String name, String password, String email) {
			this.name = name;
			this.password = password;
			this.email = email;
		}

		/**
		 * Compared with the clock on each call, so VIP ends by itself; a vipUntil of 0 is never
		 * VIP.
		 */
		boolean isVip() {
			return vipUntil > System.currentTimeMillis();
		}
	}

	/**
	 * Any missing catalogue key makes getJSONObject or getJSONArray throw, so the server never
	 * starts half-loaded. A repeated book id keeps the later book. The socket binds to loopback
	 * only, and http.start comes last so no request sees unset fields.
	 */
	private BookServer(int port, String catalogue) throws Exception {
		JSONObject cat = new JSONObject(new String(Files.readAllBytes(Paths.get(catalogue)), StandardCharsets.UTF_8));
		categories = cat.getJSONObject("categories");
		passages = cat.getJSONArray("passages");
		JSONArray list = cat.getJSONArray("books");
		for (int i = 0; i < list.length(); i++) {
			books.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
		}
		slots = cat.getJSONObject("recommend");
		topics = cat.getJSONArray("topics");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		img = "http://127.0.0.1:" + http.getAddress().getPort() + "/img/";
		// Daemon threads do not keep the JVM alive by themselves, which is why main blocks
		// explicitly.
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "book-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on loopback (port 0: any free port) with the catalogue at CATALOGUE. */
	public static BookServer start(int port) throws Exception {
		return start(port, CATALOGUE);
	}

	public static BookServer start(int port, String catalogue) throws Exception {
		return new BookServer(port, catalogue);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		// A delay of 0 closes the listener without waiting for open exchanges; shutdownNow then
		// interrupts the pool threads.
		http.stop(0);
		pool.shutdownNow();
	}

	/** Billing stand-in: adds amount to the named account's balance. */
	public synchronized void credit(String userName, int amount) {
		Account a = accounts.get(userName);
		if (a == null) {
			throw new IllegalArgumentException("no account " + userName);
		}
		a.amount += amount;
	}

	public static void main(String[] args) throws Exception {
		// The first argument, if given, is the port; otherwise 8088.
		BookServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("Book server stand-in on http://127.0.0.1:" + server.getPort() + "/");
		// Joining its own thread never returns, so the process keeps serving until it is killed.
		Thread.currentThread().join();
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			// Drops the leading slash: "/img/cover3.png" becomes "img/cover3.png". The query
			// string is not part of getPath and is never read.
			String path = ex.getRequestURI().getPath().substring(1);
			byte[] out;
			String type = "application/json; charset=utf-8";
			int status = 200;
			// Any path under img/ gets the same PNG, whatever the file name or method.
			if (path.startsWith("img/")) {
				out = PNG;
				type = "image/png";
			} else if (PATHS.contains(path)) {
				// Fields are read only from the body. A request carrying them in the query string
				// parses as an empty form, whose sign "" never matches, so it answers 2001.
				byte[] body = ex.getRequestBody().readAllBytes();
				String reply;
				// Any exception from answer (a JSON key missing, an unknown id inside a slot or
				// topic) becomes a 2002 reply, still with HTTP status 200.
				try {
					reply = answer(path, form(new String(body, StandardCharsets.UTF_8)));
				} catch (Exception e) {
					e.printStackTrace();
					reply = "{\"error_code\":\"2002\",\"msg\":\"请求参数错误\"}";
				}
				out = reply.getBytes(StandardCharsets.UTF_8);
			} else {
				out = "not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
				status = 404;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
		} finally {
			// Closing in finally releases the exchange even when writing the response fails.
			ex.close();
		}
	}

	/** The form fields in the order sent. */
	private static Map<String, String> form(String body) {
		Map<String, String> f = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return f;
	}

	/** sign = md5hex(every other value in the order sent + APP_KEY). */
	private static boolean signed(Map<String, String> f) throws Exception {
		StringBuilder values = new StringBuilder();
		for (Map.Entry<String, String> e : f.entrySet()) {
			if (!e.getKey().equals("sign")) {
				values.append(e.getValue());
			}
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest((values + APP_KEY).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : md5) {
			// For a byte, %02x prints its unsigned value, so -1 becomes "ff" and every byte gives
			// exactly two digits.
			hex.append(String.format("%02x", b));
		}
		return hex.toString().equalsIgnoreCase(f.getOrDefault("sign", ""));
	}

	/**
	 * The signature is checked before anything else, so even an unknown action gets 2001 when it
	 * is unsigned.
	 */
	private synchronized String answer(String path, Map<String, String> f) throws Exception {
		if (!signed(f)) {
			return reply("2001", "签名验证失败");
		}
		// A missing field reads as "", which the handlers treat as empty input.
		Function<String, String> v = k -> f.getOrDefault(k, "");
		// For example path "search" with action_id 501 gives "search/501".
		String action = path + "/" + v.apply("action_id");
		// the signed-in actions: 2002 without a token, 2003 when it is unknown or expired
		Account user = account(v.apply("access_token"));
		// Only user/203, 204 and 205 are stopped here. user/201 reaches userInfo with null, and
		// content/602 gets a null user and decides by the chapter's price.
		if (user == null && action.matches("user/20[345]")) {
			return v.apply("access_token").isEmpty() ? reply("2002", "access_token 为空")
					: reply("2003", "access_token 已经超时 重新登录生成");
		}
		switch (action) {
		// 202 lists topics whose current flag is 1 and 201 those whose flag is 0.
		case "them/202":
			return topicList(1);
		case "them/201":
			return topicList(0);
		case "them/203":
			return topic(v.apply("id"));
		case "recommend/301":
			return recommend(v.apply("commend_id"));
		case "ranking/401":
			return ranking(v.apply("ranking"));
		case "search/501":
			// After trimming, an empty keyword matches no book, so list answers 2002. Matching is
			// a case-sensitive substring of name or author.
			String k = v.apply("keywords").trim();
			return list(b -> !k.isEmpty() && (b.optString("name").contains(k) || b.optString("author").contains(k)),
					by("bk_visit_all"));
		case "search/502":
			return list(b -> b.optString("sex").equals(v.apply("sex")) && b.optInt("full") == 1, by("bk_visit_all"));
		case "search/503":
			// optString turns the numeric vip field into text, so type "1" matches books with vip
			// 1.
			return list(b -> b.optString("vip").equals(v.apply("type")), byTime());
		case "search/504":
			return list(inCate(v.apply("cate_id")), byTime());
		case "search/506":
			return list(inCate(v.apply("cate_id")), by("bk_visit_all"));
		case "search/507":
			return list(inCate(v.apply("cate_id")).and(b -> b.optInt("full") == 1), byTime());
		case "search/508":
			return list(inCate(v.apply("cate_id")).and(b -> b.optInt("vip") == 0), byTime());
		case "bookinfo/601":
			return bookInfo(v.apply("bk_id"));
		case "content/602":
			return content(v.apply("bk_id"), v.apply("chapter_id"), user);
		case "user/201":
			return userInfo(user);
		case "user/203":
			return alterPwd(user, v.apply("oldpwd"), v.apply("newpwd"));
		case "user/204":
			return feedback(user, v.apply("content"), v.apply("contact"));
		case "user/205":
			return buyVip(user, v.apply("month"));
		case "login/101":
			return login(v.apply("user_name"), v.apply("password"), v.apply("expire_time"));
		case "login/102":
			return register(v.apply("user_name"), v.apply("password"), v.apply("email"));
		case "pwd/103":
			return findPwd(v.apply("user_name"), v.apply("email"));
		default:
			// find-password's own code for a bad action_id is 2002 (its 2004 means an empty email)
			return path.equals("pwd") ? reply("2002", "无效的action_id") : reply("2004", "action_id不被支持");
		}
	}

	/**
	 * error_code is always sent as a string.
	 */
	private static String reply(String code, String msg) throws Exception {
		return new JSONObject().put("error_code", code).put("msg", msg).toString();
	}

	/**
	 * Puts error_code into the caller's object and returns its text; lists built with ok therefore
	 * carry "2000" beside their data.
	 */
	private static String ok(JSONObject o) throws Exception {
		return o.put("error_code", "2000").toString();
	}

	// ---- catalogue

	private static Comparator<JSONObject> by(String figure) {
		return Comparator.comparingLong((JSONObject b) -> -b.optJSONObject("fig").optLong(figure));
	}

	private static Comparator<JSONObject> byTime() {
		return Comparator.comparingLong((JSONObject b) -> -b.optLong("time"));
	}

	private static Predicate<JSONObject> inCate(String cate) {
		return b -> b.optString("cate").equals(cate);
	}

	/**
	 * Results are a new list, so sorting never reorders the books map.
	 */
	private List<JSONObject> select(Predicate<JSONObject> p, Comparator<JSONObject> order) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject b : books.values()) {
			if (p.test(b)) {
				out.add(b);
			}
		}
		out.sort(order);
		return out;
	}

	/**
	 * Book "12" gives img + "cover12.png"; handle answers every such path with the one PNG.
	 */
	private String cover(JSONObject b) {
		return img + "cover" + b.optString("id") + ".png";
	}

	/**
	 * Translates the book's cate key through the catalogue's categories object; an unknown key
	 * gives "".
	 */
	private String category(JSONObject b) {
		return categories.optString(b.optString("cate"));
	}

	/** Book row of recommendation slots, rankings and topics. */
	private JSONObject row(JSONObject b, String categoryKey) throws Exception {
		return new JSONObject().put("bk_id", b.getString("id")).put("bk_name", b.getString("name"))
				.put("bk_cover", cover(b)).put(categoryKey, category(b)).put("bk_intro", b.getString("desc"));
	}

	/**
	 * An id absent from books makes row throw, and handle then answers 2002.
	 */
	private JSONArray rows(JSONArray ids, String categoryKey) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			out.put(row(books.get(ids.getString(i)), categoryKey));
		}
		return out;
	}

	/**
	 * Answers a bare array with no error_code, empty when no topic has the flag. " 00:00:00" is
	 * appended to each topic's date.
	 */
	private String topicList(int current) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < topics.length(); i++) {
			JSONObject t = topics.getJSONObject(i);
			if (t.getInt("current") == current) {
				out.put(new JSONObject().put("id", t.getString("id")).put("them_img", img + "them" + t.getString("id") + ".png")
						.put("them_title", t.getString("title")).put("them_date", t.getString("date") + " 00:00:00"));
			}
		}
		return out.toString();
	}

	/**
	 * An unknown id answers 2002.
	 */
	private String topic(String id) throws Exception {
		for (int i = 0; i < topics.length(); i++) {
			JSONObject t = topics.getJSONObject(i);
			if (t.getString("id").equals(id)) {
				return new JSONObject().put("them_img", img + "them" + id + ".png").put("them_intro", t.getString("intro"))
						.put("them_books", rows(t.getJSONArray("books"), "bk_class_a"))
						.put("them_lists", rows(t.getJSONArray("lists"), "bk_class_a")).toString();
			}
		}
		return reply("2002", "专题不存在");
	}

	/**
	 * Each row also gets the book's own title field, beside the fields of row.
	 */
	private String recommend(String slot) throws Exception {
		JSONArray ids = slots.optJSONArray(slot);
		if (ids == null) {
			return reply("2002", "推荐位不存在");
		}
		JSONArray out = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject b = books.get(ids.getString(i));
			out.put(row(b, "category").put("title", b.getString("title")));
		}
		return out.toString();
	}

	/** Rankings: the figure a ranking sorts by, over all books or one sex, highest first. */
	private String ranking(String name) throws Exception {
		String figure;
		Predicate<JSONObject> p = b -> true;
		if ("clickAll".equals(name)) {
			figure = "bk_visit_all";
		} else if ("collectionAll".equals(name)) {
			figure = "bk_collection_week";
		} else if ("commentAll".equals(name)) {
			figure = "num";
		} else if ("sellingBang".equals(name)) {
			figure = "credits";
		} else if ("fullVisitBang".equals(name)) {
			figure = "bk_visit_all";
			p = b -> b.optInt("full") == 1;
		} else {
			Matcher m = SEX_RANK.matcher(name);
			if (!m.matches()) {
				return reply("2002", "榜单不存在");
			}
			String kind = m.group(1);
			// Without a period the figure uses "mouth": "clickBangBoy" sorts by bk_visit_mouth
			// over books whose sex is "boy".
			String period = m.group(3) == null ? "mouth" : m.group(3).toLowerCase();
			String sex = m.group(2).toLowerCase();
			p = b -> b.optString("sex").equals(sex);
			if (kind.equals("click") || kind.equals("recommend")) {
				figure = (kind.equals("click") ? "bk_visit_" : "bk_com_") + period;
			} else if (kind.equals("collection")) {
				figure = "bk_collection_week";
			} else if (kind.equals("selling")) {
				figure = "credits";
			} else {
				figure = "bk_credits";
				// For sign and new, the kind names a flag: "signBangGirl" keeps girls' books with
				// sign == 1, sorted by bk_credits.
				p = p.and(b -> b.optInt(kind) == 1);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject b : select(p, by(figure))) {
			JSONObject r = row(b, "category");
			JSONObject fig = b.getJSONObject("fig");
			for (Iterator<String> it = fig.keys(); it.hasNext(); ) {
				String key = it.next();
				// getLong makes a non-numeric figure throw, which ends as 2002.
				r.put(key, fig.getLong(key));
			}
			out.put(r);
		}
		return out.toString();
	}

	/** Book lists: {error_code 2000, data} or 2002 when nothing matches. */
	private String list(Predicate<JSONObject> p, Comparator<JSONObject> order) throws Exception {
		List<JSONObject> found = select(p, order);
		if (found.isEmpty()) {
			return reply("2002", "没有找到相关书籍");
		}
		JSONArray data = new JSONArray();
		for (JSONObject b : found) {
			data.put(new JSONObject().put("id", b.getString("id")).put("name", b.getString("name"))
					.put("imageURL", cover(b)).put("categoryName", category(b)).put("desc", b.getString("desc")));
		}
		return ok(new JSONObject().put("data", data));
	}

	/**
	 * The book id followed by the 1-based index in two digits: book "7", index 0 gives "701".
	 * Index 99 gives "7100".
	 */
	private String chapterId(JSONObject b, int index) {
		return b.optString("id") + String.format("%02d", index + 1);
	}

	/**
	 * A chapter is [name, passage indexes, price]. Its text is those passages joined with a
	 * newline and a tab, first passage unindented.
	 */
	private String chapterText(JSONArray chapter) throws Exception {
		JSONArray parts = chapter.getJSONArray(1);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < parts.length(); i++) {
			text.append(i == 0 ? "" : "\n\t").append(passages.getString(parts.getInt(i)));
		}
		return text.toString();
	}

	/**
	 * Counts characters other than whitespace: "ab c\n\td" gives 4.
	 */
	private static int words(String text) {
		return text.replaceAll("\\s", "").length();
	}

	/**
	 * Success carries no error_code. size is the sum of the chapters' counts, and numbers are sent
	 * as strings except fullflag. lastChName is "" when the book has no chapters.
	 */
	private String bookInfo(String id) throws Exception {
		JSONObject b = books.get(id);
		if (b == null) {
			return reply("2002", "书籍不存在");
		}
		JSONArray list = b.getJSONArray("chapters");
		JSONArray chapters = new JSONArray();
		int size = 0;
		for (int i = 0; i < list.length(); i++) {
			JSONArray c = list.getJSONArray(i);
			int n = words(chapterText(c));
			size += n;
			chapters.put(new JSONObject().put("id", chapterId(b, i)).put("name", c.getString(0))
					.put("price", String.valueOf(c.getInt(2))).put("wordsCount", String.valueOf(n)));
		}
		return new JSONObject().put("id", id).put("name", b.getString("name")).put("author", b.getString("author"))
				.put("image_url", cover(b)).put("category", category(b)).put("fullflag", b.getInt("full"))
				.put("size", String.valueOf(size))
				.put("lastChName", list.length() == 0 ? "" : list.getJSONArray(list.length() - 1).getString(0))
				.put("lastUpTime", String.valueOf(b.getLong("time"))).put("is_vip", String.valueOf(b.getInt("vip")))
				.put("desc", b.getString("desc")).put("chapters", chapters).toString();
	}

	/** A priced chapter needs a valid token; bought before or a VIP user: served; else charged. */
	private String content(String bookId, String chapterId, Account a) throws Exception {
		JSONObject b = books.get(bookId);
		JSONArray list = b == null ? new JSONArray() : b.getJSONArray("chapters");
		for (int i = 0; i < list.length(); i++) {
			if (!chapterId(b, i).equals(chapterId)) {
				continue;
			}
			JSONArray c = list.getJSONArray(i);
			int price = c.getInt(2);
			if (price > 0) {
				if (a == null) {
					return reply("2005", "请重新登录");
				}
				if (!a.bought.contains(chapterId) && !a.isVip()) {
					// Example: with a balance of 10 and a price of 3, the balance becomes 7 and
					// later reads are free. With a balance of 2 the answer is 2003 and nothing
					// changes. VIP reads are neither charged nor added to bought.
					if (a.amount < price) {
						return reply("2003", "余额不足");
					}
					a.amount -= price;
					a.bought.add(chapterId);
				}
			}
			return ok(new JSONObject().put("content", chapterText(c)));
		}
		return reply("2002", "章节不存在");
	}

	// ---- accounts

	/** The account a token names while it lasts, else null. */
	private Account account(String token) {
		Account a = tokens.get(token);
		return a != null && a.tokenUntil > System.currentTimeMillis() ? a : null;
	}

	private String userInfo(Account a) throws Exception {
		if (a == null) {
			return reply("2003", "access_token 已经超时");
		}
		return ok(new JSONObject().put("user_name", a.name).put("user_image", img + "avatar.png")
				.put("amount", String.valueOf(a.amount)).put("is_vip", a.isVip() ? "1" : "0"));
	}

	/**
	 * The check at the top of answer ensures a is not null here. The checks run in order, so an
	 * empty new password with a wrong old one answers 2006. A new password must be 6 to 15 letters
	 * or digits.
	 */
	private String alterPwd(Account a, String oldPwd, String newPwd) throws Exception {
		if (oldPwd.isEmpty()) {
			return reply("2005", "原密码为空");
		}
		if (newPwd.isEmpty()) {
			return reply("2006", "新密码为空");
		}
		if (!oldPwd.equals(a.password)) {
			return reply("2007", "原密码错误");
		}
		if (newPwd.length() < 6 || newPwd.length() > 15) {
			return reply("2008", "新密码限制长度在 6 – 15位之间");
		}
		if (!newPwd.matches("[A-Za-z0-9]+")) {
			return reply("2009", "系统错误 密码修改失败");
		}
		a.password = newPwd;
		return reply("2000", "reset success!");
	}

	/**
	 * Length is counted in code points after trimming, so a character outside the BMP counts once.
	 * The order is empty 2010, over 200 2011, under 5 2012; success answers 2013, not 2000, and
	 * contact is stored unchecked.
	 */
	private String feedback(Account a, String content, String contact) throws Exception {
		String text = content.trim();
		int n = text.codePointCount(0, text.length());
		if (n == 0) {
			return reply("2010", "提交的内容为空");
		}
		if (n > 200) {
			return reply("2011", "内容超过200字");
		}
		if (n < 5) {
			return reply("2012", "内容少于5字");
		}
		feedback.add(new String[] { a.name, text, contact });
		return reply("2013", "感谢您的指导！");
	}

	/**
	 * A month that is not a number parses to 0 and answers 2016.
	 */
	private String buyVip(Account a, String month) throws Exception {
		int months;
		try {
			months = Integer.parseInt(month);
		} catch (NumberFormatException x) {
			months = 0;
		}
		if (months < 1) {
			return reply("2016", "月数不正确");
		}
		if (a.amount < months * VIP_MONTH_PRICE) {
			return reply("2015", "余额不足");
		}
		a.amount -= months * VIP_MONTH_PRICE;
		// Time is added from the later of now and the current end, in 30-day months: with 10 VIP
		// days left, buying 1 month leaves 40.
		a.vipUntil = Math.max(a.vipUntil, System.currentTimeMillis()) + months * 30L * 24 * 3600 * 1000;
		return reply("2000", "购买成功");
	}

	/** A new login replaces the account's previous token. */
	private String login(String name, String pwd, String expire) throws Exception {
		if (name.isEmpty()) {
			return reply("2002", "登陆账号为空");
		}
		if (pwd.isEmpty()) {
			return reply("2003", "登录密码为空");
		}
		Account a = accounts.get(name);
		if (a == null || !a.password.equals(pwd)) {
			return reply("2005", "登录失败用户名或密码错误");
		}
		long minutes;
		try {
			minutes = Long.parseLong(expire);
		} catch (NumberFormatException x) {
			minutes = 0;
		}
		// On a first login a.token is null, and removing null from a HashMap is a no-op.
		tokens.remove(a.token);
		a.token = UUID.randomUUID().toString().replace("-", "");
		a.tokenUntil = System.currentTimeMillis() + minutes * 60000;
		tokens.put(a.token, a);
		return ok(new JSONObject().put("access_token", a.token));
	}

	/**
	 * The checks run in a fixed order and the first failure's code is answered. A user name must
	 * be 6 to 18 UTF-8 bytes: "abc" is 3 and answers 2012. A password must be 6 to 16 letters or
	 * digits and not simple. A name is unique as typed, an email ignoring case. Success answers
	 * 2000.
	 */
	private String register(String name, String pwd, String email) throws Exception {
		if (name.trim().isEmpty()) {
			return reply("2010", "注册用户名为空");
		}
		// 6-18 bytes, a Chinese character being 3 of them (2-6 characters)
		int bytes = name.getBytes(StandardCharsets.UTF_8).length;
		if (bytes > 18) {
			return reply("2011", "注册用户名长度不能超过18个字节或 6个汉字");
		}
		if (bytes < 6) {
			return reply("2012", "注册用户名长度不能少于6个字节或者 2个汉字");
		}
		if (accounts.containsKey(name)) {
			return reply("2013", "注册用户名已经存在");
		}
		if (pwd.isEmpty()) {
			return reply("2014", "注册密码为空");
		}
		if (pwd.length() < 6 || pwd.length() > 16) {
			return reply("2015", "注册密码长度为 6-16个字符之间");
		}
		if (!pwd.matches("[A-Za-z0-9]+")) {
			return reply("2017", "注册密码只能由大小写字母或数字组成");
		}
		if (simple(pwd)) {
			return reply("2016", "注册密码过于简单");
		}
		if (email.trim().isEmpty()) {
			return reply("2018", "注册邮箱不能为空");
		}
		if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			return reply("2019", "注册邮箱格式不正确");
		}
		for (Account a : accounts.values()) {
			if (a.email.equalsIgnoreCase(email)) {
				return reply("2020", "注册邮箱已经被注册如忘记密码请到网站找回密码");
			}
		}
		accounts.put(name, new Account(name, pwd, email));
		return reply("2000", "注册成功!");
	}

	/** One character repeated, or a run up or down by one (111111, 123456, abcdef, 654321). */
	private static boolean simple(String pwd) {
		int step = pwd.charAt(1) - pwd.charAt(0);
		if (Math.abs(step) > 1) {
			return false;
		}
		for (int i = 2; i < pwd.length(); i++) {
			if (pwd.charAt(i) - pwd.charAt(i - 1) != step) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only checks the pair; no mail is sent. The email is trimmed before comparing but the name is
	 * not.
	 */
	private String findPwd(String name, String email) throws Exception {
		if (name.isEmpty()) {
			return reply("2003", "参数用户名为空");
		}
		if (email.isEmpty()) {
			return reply("2004", "参数邮箱为空");
		}
		Account a = accounts.get(name);
		if (a == null) {
			return reply("2005", "用户名不存在");
		}
		if (!a.email.equalsIgnoreCase(email.trim())) {
			return reply("2006", "邮箱和注册用户不匹配");
		}
		return reply("2000", "邮件发送成功");
	}

	// ---- the placeholder picture

	private static byte[] png(int w, int h, int rgb) {
		try {
			byte[] row = new byte[1 + w * 3];
			for (int x = 0; x < w; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
				for (int y = 0; y < h; y++) {
					z.write(row);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Each chunk is a big-endian length, the type, the data and a CRC-32 over type and data. The
	 * cast keeps the CRC's low 32 bits, which is all of it.
	 */
	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
