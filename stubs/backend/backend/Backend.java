/*
 * A small working replacement of the app's server (the real one can't be had), for tests and local runs.
 * It is an HTTP server on the JDK's com.sun.net.httpserver with fastjson, answering every endpoint the app
 * calls the way util/HttpUtil sends them: GET or POST to http://127.0.0.1:<port>/<path> with the request
 * JSON in the "json" parameter (query string or form field), multipart uploads with the files as parts,
 * and the file URLs the responses give (/files/<name>), placeholder PNGs (/img/<name>.png) and small
 * HTML pages (/page/...). Everything works over one in-memory store: what the app adds is kept until
 * reset(); what only the operator creates (cities, communities, rooms, ads, notices, stores, products,
 * promos, topics, lock classes, bills, config values ...) is loaded from data.json beside this file.
 * Statuses that only the operator moves change through the public operator methods below or through
 * GET /operator/<action>?... (payments only through the methods); nothing moves by itself. The endpoint
 * handlers are in Api.java.
 * Run: java -cp <fastjson.jar>:<classes> backend.Backend [port]   (default 8765, as config.properties).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Backend {
	public static final int DEFAULT_PORT = 8765;

	/** 存储：表名 -> 行；标记（点赞 praise:用户:帖子、关注 focus:用户:话题、已读 read:用户:公告） */
	final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	final Map<String, Integer> seq = new HashMap<String, Integer>();
	final Set<String> marks = new HashSet<String>();
	final Map<String, String> sms = new HashMap<String, String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, Function<JSONObject, JSONObject>> api = new HashMap<String, Function<JSONObject, JSONObject>>();
	final Random random = new Random();
	JSONObject config, pages;
	String base;
	private HttpServer server;
	private ExecutorService pool;

	/** Starts a server on 127.0.0.1:port (the app's config.properties names 8765) with the data file loaded. */
	public static Backend start(int port) throws IOException {
		final Backend b = new Backend();
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.base = "http://127.0.0.1:" + b.server.getAddress().getPort() + "/";
		b.reset();
		new Api(b);
		b.pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}
		});
		b.server.setExecutor(b.pool);
		b.server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				b.serve(ex);
			}
		});
		b.server.start();
		log("listening on " + b.base);
		return b;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public String baseUrl() {
		return base;
	}

	/** Reloads the data file and forgets everything the app added. */
	public synchronized void reset() {
		tables.clear();
		seq.clear();
		marks.clear();
		sms.clear();
		files.clear();
		JSONObject d = JSON.parseObject(readData().replace("{base}", base));
		for (String k : d.keySet()) {
			if (d.get(k) instanceof JSONArray) {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Object o : d.getJSONArray(k))
					rows.add((JSONObject) o);
				tables.put(k, rows);
			}
		}
		config = d.getJSONObject("config");
		pages = d.getJSONObject("pages");
	}

	private static String readData() {
		try {
			InputStream in = Backend.class.getResourceAsStream("data.json");
			if (in == null) {
				String p = System.getProperty("backend.data", "stubs/backend/backend/data.json");
				in = new FileInputStream(new File(p));
			}
			try {
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("backend data file not found (classpath backend/data.json or stubs/backend/backend/data.json)", e);
		}
	}

	// ---------------------------------------------------------------- operator entry point

	/** 认证住户：user_status 0 未认证 / 1 已认证 / 2 未通过 */
	public synchronized boolean verifyUser(int userId, int status) {
		JSONObject u = find("users", "user_id", userId);
		if (u == null)
			return false;
		u.put("user_status", status);
		return true;
	}

	/** 住户迁出：物业删除该用户的全部房产记录 */
	public synchronized boolean moveOut(int userId) {
		return t("lives").removeAll(all("lives", "user_id", userId));
	}

	/** The user id registered under a phone number, or -1. */
	public synchronized int userId(String phone) {
		JSONObject u = find("users", "user_phone", phone);
		return u == null ? -1 : u.getIntValue("user_id");
	}

	/** 报修：2 派工（指派本小区的维修师傅），3 维修完成（可评价） */
	public synchronized boolean setRepairStatus(int repairId, int status) {
		JSONObject r = find("repairs", "repair_id", repairId);
		if (r == null)
			return false;
		if (status >= 2 && r.getIntValue("repairman_id") == 0) {
			for (JSONObject m : t("repairmen"))
				if (m.getIntValue("community_id") == 0 || eq(m, "community_id", r.get("community_id"))) {
					r.put("repairman_id", m.get("repairman_id"));
					r.put("repairman_name", m.get("repairman_name"));
					r.put("repairman_phone", m.get("repairman_phone"));
					break;
				}
		}
		if (status >= 3 && r.get("finish_time") == null) {
			r.put("finish_time", now());
			r.put("end_time", now());
		}
		r.put("status", status);
		return true;
	}

	/** 投诉：2 已受理，3 已处理（result 处理结果） */
	public synchronized boolean setComplaintStatus(int complaintId, int status, String result) {
		JSONObject c = find("complaints", "complaint_id", complaintId);
		if (c == null)
			return false;
		c.put("status", status);
		if (result != null)
			c.put("result", result);
		return true;
	}

	/** 订单：13 配货出库，14 已发货，19 关闭，31 同意退货，32 退货中，33 退款中，34 拒绝退货 ... */
	public synchronized boolean setOrderStatus(int orderId, int status) {
		JSONObject o = find("orders", "order_id", orderId);
		if (o == null)
			return false;
		o.put("status", status);
		return true;
	}

	/** 订单已付款（支付网关回调的替身）：pay_status 1，待支付 10 -> 已支付 11 */
	public synchronized boolean payOrder(int orderId) {
		JSONObject o = find("orders", "order_id", orderId);
		if (o == null)
			return false;
		o.put("pay_status", 1);
		if (o.getIntValue("status") == 10)
			o.put("status", 11);
		return true;
	}

	/** 物业缴费订单已付款：其账单标记为已缴，不再出现在待缴列表 */
	public synchronized boolean payBillOrder(int orderId) {
		JSONObject o = find("bill_orders", "order_id", orderId);
		if (o == null)
			return false;
		o.put("pay_status", 1);
		for (String id : o.getString("room_bill_id").split(";")) {
			JSONObject bill = find("room_bills", "room_bill_id", id.trim());
			if (bill != null) {
				bill.put("status", 1);
				bill.put("pay_date", now());
			}
		}
		return true;
	}

	/** 钥匙申请通过：有效期一年 */
	public synchronized boolean approveKey(int keyId) {
		JSONObject k = find("keys", "id", keyId);
		if (k == null)
			return false;
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 1);
		k.put("status", 1);
		k.put("validity_date", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		k.put("lock_id", "L" + k.get("lock_classes") + "-" + keyId);
		k.put("lock_pid", String.format("%08d", random.nextInt(100000000)));
		return true;
	}

	/** 停车入库申请通过：park_status 2（is_parking 仍为 "1"） */
	public synchronized boolean approveParking(int plateId) {
		JSONObject p = find("plates", "plate_id", plateId);
		if (p == null || !"1".equals(p.getString("is_parking")))
			return false;
		p.put("park_status", "2");
		return true;
	}

	/** The last SMS code sent to a phone (there is no SMS gateway; the server log shows it too). */
	public synchronized String lastSmsCode(String phone) {
		return sms.get(phone);
	}

	/** A copy of a table's rows (users, lives, posts, complaints, repairs, orders, keys, plates ...) for tests. */
	public synchronized List<JSONObject> rows(String table) {
		return JSON.parseArray(JSON.toJSONString(t(table)), JSONObject.class);
	}

	private JSONObject operator(String action, Map<String, String> q) {
		int id = -1;
		for (String k : new String[] { "id", "user_id", "repair_id", "complaint_id", "order_id", "key_id", "plate_id" })
			if (q.containsKey(k))
				id = n(q.get(k));
		int st = n(q.get("status"));
		boolean done;
		if ("verifyUser".equals(action)) {
			if (q.containsKey("user_phone"))
				id = userId(q.get("user_phone"));
			done = verifyUser(id, st < 0 ? 1 : st);
		} else if ("moveOut".equals(action)) {
			done = moveOut(id);
		} else if ("repairStatus".equals(action)) {
			done = setRepairStatus(id, st);
		} else if ("complaintStatus".equals(action)) {
			done = setComplaintStatus(id, st, q.get("result"));
		} else if ("orderStatus".equals(action)) {
			done = setOrderStatus(id, st);
		} else if ("approveKey".equals(action)) {
			done = approveKey(id);
		} else if ("approveParking".equals(action)) {
			done = approveParking(id);
		} else if ("smsCode".equals(action)) {
			String code = lastSmsCode(q.get("phone"));
			return code == null ? fail(1, "no code") : ok("ok").fluentPut("code", code);
		} else if ("reset".equals(action)) {
			reset();
			done = true;
		} else {
			return fail(404, "unknown operator action " + action);
		}
		return done ? ok("ok") : fail(1, "not found");
	}

	// ---------------------------------------------------------------- transport

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("files/")) {
				byte[] f;
				synchronized (this) {
					f = files.get(path.substring(6));
				}
				send(ex, f == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", f == null ? new byte[0] : f);
				return;
			}
			if (path.startsWith("img/")) {
				send(ex, 200, "image/png", png(path));
				return;
			}
			if (path.startsWith("page/") || path.startsWith("share")) {
				String html;
				synchronized (this) {
					html = page(path.split("/"));
				}
				send(ex, html == null ? 404 : 200, "text/html;charset=UTF-8", (html == null ? "" : html).getBytes("UTF-8"));
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			String res;
			synchronized (this) {
				List<String> urls = new ArrayList<String>();
				if (ct != null && ct.toLowerCase().startsWith("multipart/form-data"))
					multipart(body, ct, q, urls);
				else if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded"))
					for (Map.Entry<String, String> e : query(new String(body, "UTF-8")).entrySet())
						if (!q.containsKey(e.getKey()))
							q.put(e.getKey(), e.getValue());
				if (path.startsWith("operator/")) {
					log(path + " " + q);
					res = operator(path.substring(9), q).toJSONString();
				} else {
					Function<JSONObject, JSONObject> h = api.get(path);
					String json = q.get("json");
					log(path + " " + (json == null ? "" : json) + (urls.isEmpty() ? "" : " files " + urls));
					if (h == null) {
						send(ex, 404, "application/json;charset=UTF-8", fail(404, "no such path").toJSONString().getBytes("UTF-8"));
						return;
					}
					JSONObject p = json == null || json.trim().isEmpty() ? new JSONObject() : JSON.parseObject(json);
					p.put("_urls", join(urls));
					res = h.apply(p).toJSONString();
				}
			}
			send(ex, 200, "application/json;charset=UTF-8", res.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 200, "application/json;charset=UTF-8", fail(500, "服务器错误：" + e).toJSONString().getBytes("UTF-8"));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream o = ex.getResponseBody();
		o.write(b);
		o.close();
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null)
			return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty())
				continue;
			m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	/** multipart/form-data: text fields join the parameters, file parts are stored and their URLs collected. */
	private void multipart(byte[] body, String ct, Map<String, String> q, List<String> urls) throws IOException {
		String bd = ct.replaceFirst("(?i).*boundary=", "").replaceFirst(";.*", "").replace("\"", "").trim();
		byte[] delim = ("--" + bd).getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int hEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (hEnd < 0 || hEnd > next)
				break;
			String head = new String(body, start, hEnd - start, "UTF-8");
			int cStart = hEnd + 4, cEnd = next - 2; // content ends before CRLF--boundary
			byte[] content = new byte[Math.max(0, cEnd - cStart)];
			System.arraycopy(body, cStart, content, 0, content.length);
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (filename != null) {
				if (content.length > 0) {
					int dot = filename.lastIndexOf('.');
					String stored = "f" + (files.size() + 1) + "_" + System.currentTimeMillis() + (dot >= 0 ? filename.substring(dot).replaceAll("[^.A-Za-z0-9]", "") : ".png");
					files.put(stored, content);
					urls.add(base + "files/" + stored);
				}
			} else if (name != null && !q.containsKey(name)) {
				q.put(name, new String(content, "UTF-8"));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			o.write(buf, 0, n);
		return o.toByteArray();
	}

	/** page/product/<id>, page/goods/<id>: built from the row; page/<name> and share: from data.json "pages". */
	private String page(String[] s) {
		if (s.length == 3 && ("product".equals(s[1]) || "goods".equals(s[1]))) {
			JSONObject r = find(s[1].equals("product") ? "products" : "goods", s[1] + "_id", s[2]);
			if (r == null)
				return null;
			String title = r.getString(s[1] + "_name"), text = r.getString(s[1].equals("product") ? "product_text" : "intro");
			return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + (text == null ? "" : text) + "</p></body></html>";
		}
		return pages == null ? null : pages.getString("share".equals(s[0]) ? "share" : s.length > 1 ? s[1] : "");
	}

	/** A solid placeholder PNG (240x160), its colour picked from the name. */
	static byte[] png(String name) throws IOException {
		int[] pal = { 0x4CAF50, 0x2196F3, 0xFF9800, 0x9C27B0, 0xE53935, 0x009688, 0x795548, 0x607D8B };
		int c = pal[(name.hashCode() & 0x7fffffff) % pal.length], w = 240, h = 160;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (c >> 16);
				raw[i++] = (byte) (c >> 8);
				raw[i++] = (byte) c;
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw);
		d.close();
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream ih = new DataOutputStream(ihdr);
		ih.writeInt(w);
		ih.writeInt(h);
		ih.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}

	static void log(String s) {
		System.out.println("[backend] " + s);
	}

	// ---------------------------------------------------------------- store helpers

	List<JSONObject> t(String name) {
		List<JSONObject> l = tables.get(name);
		if (l == null)
			tables.put(name, l = new ArrayList<JSONObject>());
		return l;
	}

	JSONObject find(String table, String k, Object v) {
		for (JSONObject r : t(table))
			if (eq(r, k, v))
				return r;
		return null;
	}

	List<JSONObject> all(String table, String k, Object v) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject r : t(table))
			if (eq(r, k, v))
				l.add(r);
		return l;
	}

	/** Adds a row with the next id of the table (also as "id"). */
	JSONObject insert(String table, String idKey, JSONObject row) {
		Integer s = seq.get(table);
		if (s == null) {
			s = 0;
			for (JSONObject r : t(table))
				s = Math.max(s, r.getIntValue(idKey));
		}
		seq.put(table, ++s);
		row.put(idKey, s);
		row.put("id", s);
		t(table).add(row);
		return row;
	}

	int count(String prefix, Object id) {
		int n = 0;
		for (String m : marks)
			if (m.startsWith(prefix) && m.endsWith(":" + id))
				n++;
		return n;
	}

	// ---------------------------------------------------------------- value helpers (shared with Api)

	static boolean eq(JSONObject r, String k, Object v) {
		return v != null && r.get(k) != null && String.valueOf(v).trim().equals(String.valueOf(r.get(k)));
	}

	/** A request value as text: "" when absent or "null". */
	static String s(JSONObject p, String k) {
		Object v = p.get(k);
		return v == null || "null".equals(v) ? "" : String.valueOf(v);
	}

	/** A request value as int: -1 when absent or not a number. */
	static int n(JSONObject p, String k) {
		return n(s(p, k));
	}

	static int n(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** A number typed in a form ("85" or "85.5"), or null. */
	static Number num(String v) {
		try {
			double d = Double.parseDouble(v.trim());
			return d == Math.rint(d) && Math.abs(d) < 1e9 ? (Number) (int) d : (Number) d;
		} catch (Exception e) {
			return null;
		}
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject copy(JSONObject o) {
		return new JSONObject(new HashMap<String, Object>(o));
	}

	static JSONObject ok(String msg) {
		return obj("retCode", 0, "retMsg", msg);
	}

	static JSONObject fail(int code, String msg) {
		return obj("retCode", code, "retMsg", msg);
	}

	/** Offset paging as the client pages: start_num, query_num (default 10). */
	static List<JSONObject> page(List<JSONObject> rows, JSONObject p) {
		int start = Math.max(0, n(p, "start_num")), size = n(p, "query_num") > 0 ? n(p, "query_num") : 10;
		return start >= rows.size() ? new ArrayList<JSONObject>() : rows.subList(start, Math.min(rows.size(), start + size));
	}

	static List<JSONObject> newestFirst(List<JSONObject> rows, final String idKey) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.getIntValue(idKey) - a.getIntValue(idKey);
			}
		});
		return rows;
	}

	static String join(List<String> l) {
		StringBuilder b = new StringBuilder();
		for (String s : l)
			b.append(b.length() == 0 ? "" : ";").append(s);
		return b.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A date sent as millis, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-M-d", as "yyyy-MM-dd HH:mm:ss"; null if none. */
	static String date(String v) {
		v = v.trim();
		if (v.matches("\\d{10,}"))
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(v)));
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				SimpleDateFormat sf = new SimpleDateFormat(f);
				sf.setLenient(false);
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sf.parse(v));
			} catch (Exception e) {
				// next pattern
			}
		}
		return null;
	}
}
