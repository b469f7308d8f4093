/*
 * Stand-in for the gas company's app server (which can't be had). It speaks the app's wire protocol
 * (form field appData, md5 sign and key, AES body, reply {"data": ...} echoing the sign) on 127.0.0.1
 * and does the work of every interface the app calls, from an in-memory store seeded by
 * stubs/backend/seed.json. Payment is a billing service: orders stay unpaid; only test code may call
 * markPaid. Verify codes go out by no SMS: the verifycodeNotlogin/verifycodeLogin answer carries the
 * code (verifycode, as VerifyCodeResponseBody reads it); tests may read the last one with verifyCode.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xy.cqbrt.aes.AESOperator;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

	/** Interfaces that may be called without login. */
	private static final List<String> ANON = Arrays.asList("startup", "appAddressList", "verifycodeNotlogin",
			"RegisterUser", "UserLogin", "ForgetPsw", "appBindChannelId");
	private static final byte[] SPLASH_PNG = Base64.decodeBase64(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOQ63gKAAJTAYzS8q3uAAAAAElFTkSuQmCC");
	private static final long CODE_TTL = 10 * 60 * 1000;
	private static final int PAGE = 10;

	private final int port;
	private HttpServer http;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private JSONObject launch;
	private final Map<String, Object[]> codes = new HashMap<>();
	private final Map<String, String> lastCode = new HashMap<>();
	private final Map<String, byte[]> heads = new HashMap<>();
	private final Map<String, String> replies = new HashMap<>();
	private int seq = 1000;

	/** A business or auth error: its code and message go into the reply header. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public StandInServer(int port) throws Exception {
		this.port = port;
		reset();
	}

	/** Reloads the store from the seed (test code only: each test starts from the same data). */
	public synchronized void reset() throws Exception {
		String text;
		File f = new File("stubs/backend/seed.json");
		if (f.isFile()) {
			text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		} else {
			InputStream in = StandInServer.class.getResourceAsStream("/backend/seed.json");
			if (in == null)
				throw new IllegalStateException("seed.json not found");
			text = new String(readAll(in), "UTF-8");
		}
		JSONObject seed = new JSONObject(text);
		codes.clear();
		lastCode.clear();
		heads.clear();
		replies.clear();
		launch = seed.getJSONObject("launch");
		for (String t : new String[] { "cities", "companies", "prices", "accounts", "bills", "halls", "terminals",
				"messages", "gasRecords", "users", "bindings", "orders", "transfers", "complaints", "reads" }) {
			List<JSONObject> rows = new ArrayList<>();
			JSONArray a = seed.optJSONArray(t);
			for (int i = 0; a != null && i < a.length(); i++)
				rows.add(a.getJSONObject(i));
			tables.put(t, rows);
		}
	}

	public synchronized StandInServer start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/monkey/", this::handle);
		http.start();
		return this;
	}

	public synchronized void stop() {
		if (http != null)
			http.stop(0);
		http = null;
	}

	public String base() {
		return "http://127.0.0.1:" + port + "/monkey/";
	}

	/** The store, by table name (users, accounts, bindings, orders, bills, gasRecords, transfers, ...). */
	public synchronized List<JSONObject> rows(String table) {
		return tables.get(table);
	}

	/** The last verify code issued for a phone, as its verifycode answer carried it (test code only). */
	public synchronized String verifyCode(String phone) {
		return lastCode.get(phone);
	}

	/** The launch info that startup serves (test code only: a test may set a newer appUpdate in it). */
	public synchronized JSONObject launch() {
		return launch;
	}

	/** Marks an order paid and applies its effect. Only test code calls this. */
	public synchronized boolean markPaid(String outTradeNo) throws Exception {
		JSONObject o = find("orders", "outTradeNo", outTradeNo);
		if (o == null || o.getInt("state") != 0)
			return false;
		o.put("state", 1).put("paidTime", System.currentTimeMillis());
		JSONObject a = find("accounts", "id", o.getString("accountId"));
		int money = o.getInt("money"), cat = a.getInt("deviceCategory"), type = o.getInt("rechargeType");
		if (cat == 3 && (type == 2 || o.getInt("tradeType") == 3)) {
			long now = System.currentTimeMillis();
			tables.get("transfers").add(new JSONObject().put("id", ++seq).put("app_userId", o.getInt("uid"))
					.put("money", money).put("gasDosage", o.optInt("gasDosage")).put("status", 0)
					.put("userId", a.getInt("userId")).put("companyId", a.getInt("companyId"))
					.put("theCompanyId", a.getInt("theCompanyId")).put("appOrderId", o.getInt("id"))
					.put("deviceInformationId", a.getInt("deviceInformationId"))
					.put("runingNumber", o.getString("outTradeNo")).put("outTradeNo", o.getString("outTradeNo"))
					.put("insertTime", now).put("startTime", time(now)).put("accountId", a.getString("id")));
		} else if (type == 0) {
			int gas = 0, total = 0;
			JSONArray ids = o.getJSONArray("gasBillId");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject b = find("bills", "id", ids.getInt(i));
				b.put("state", 1).put("updateTime", System.currentTimeMillis());
				gas += b.getInt("gasDosage");
				total += b.getInt("money") + b.optInt("breachOfContract");
			}
			a.put("balance", a.getInt("balance") + money - total);
			addRecord(a, 1, gas, money, null);
		} else if (cat == 3) {
			int gas = o.getInt("gasDosage");
			addRecord(a, 0, gas, money, split(a, gas));
			a.put("yearGas", a.optInt("yearGas") + gas);
		} else {
			a.put("balance", a.getInt("balance") + money);
			addRecord(a, 1, 0, money, null);
		}
		tables.get("messages").add(new JSONObject().put("id", ++seq).put("uid", o.getInt("uid")).put("messageType", 0)
				.put("deviceNumber", a.getString("deviceNumber"))
				.put("messageContent", "缴费成功，金额" + String.format("%.2f", money / 100.0) + "元")
				.put("insertTime", time(System.currentTimeMillis())));
		return true;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		StandInServer s = new StandInServer(port).start();
		System.out.println("stand-in server at " + s.base() + "app/");
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/monkey/app/") && path.endsWith(".win") && "POST".equals(ex.getRequestMethod())) {
				app(ex, path.substring(12, path.length() - 4));
			} else if (path.equals("/monkey/static/splash.png")) {
				send(ex, 200, "image/png", SPLASH_PNG);
			} else if (path.equals("/monkey/static/agreement.html")) {
				send(ex, 200, "text/html;charset=UTF-8",
						"<html><head><meta charset=\"utf-8\"></head><body><h3>用户注册及服务协议</h3></body></html>".getBytes("UTF-8"));
			} else if (path.equals("/monkey/static/app.apk")) {
				// an empty zip archive stands for the update package
				byte[] zip = new byte[22];
				zip[0] = 'P';
				zip[1] = 'K';
				zip[2] = 5;
				zip[3] = 6;
				send(ex, 200, "application/vnd.android.package-archive", zip);
			} else if (path.startsWith("/monkey/static/head/") && head(path.substring(20)) != null) {
				send(ex, 200, "image/png", head(path.substring(20)));
			} else if (path.startsWith("/monkey/ceb/")) {
				JSONObject o = cashier(path.substring(12));
				String html = o == null ? "<html><body>订单不存在</body></html>"
						: "<html><head><meta charset=\"utf-8\"></head><body><p>订单号 " + o.getString("outTradeNo")
								+ "</p><p>金额 " + String.format("%.2f", o.getInt("money") / 100.0)
								+ " 元</p><p>" + (o.getInt("state") == 1 ? "已支付" : "待支付") + "</p>"
								// once paid, the bank's page goes on to the app's callback address
								+ (o.getInt("state") == 1 ? "<a id=\"back\" href=\"https://203.0.113.10/asynPayCallBack.win?outTradeNo="
										+ o.getString("outTradeNo") + "\">返回商户</a>" : "") + "</body></html>";
				send(ex, o == null ? 404 : 200, "text/html;charset=UTF-8", html.getBytes("UTF-8"));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", new byte[0]);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private synchronized byte[] head(String name) {
		return heads.get(name);
	}

	private synchronized JSONObject cashier(String outTradeNo) {
		return find("orders", "outTradeNo", outTradeNo);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** Form fields: urlencoded, or multipart/form-data (text and file parts as bytes). */
	private static Map<String, byte[]> fields(String type, byte[] raw) throws Exception {
		Map<String, byte[]> m = new HashMap<>();
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			String all = new String(raw, "ISO-8859-1");
			for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
				int sep = part.indexOf("\r\n\r\n");
				if (sep < 0)
					continue;
				String headers = part.substring(0, sep);
				java.util.regex.Matcher mn = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				String content = part.substring(sep + 4);
				if (content.endsWith("\r\n"))
					content = content.substring(0, content.length() - 2);
				if (mn.find())
					m.put(mn.group(1), content.getBytes("ISO-8859-1"));
			}
		} else {
			for (String kv : new String(raw, "UTF-8").split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0)
					m.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"),
							URLDecoder.decode(kv.substring(eq + 1), "UTF-8").getBytes("UTF-8"));
			}
		}
		return m;
	}

	private void app(HttpExchange ex, String inter) throws Exception {
		Map<String, byte[]> f = fields(ex.getRequestHeaders().getFirst("Content-Type"),
				readAll(ex.getRequestBody()));
		JSONObject h;
		String body;
		try {
			JSONObject appData = new JSONObject(new String(f.get("appData"), "UTF-8"));
			h = appData.getJSONObject("header");
			body = appData.getString("body");
		} catch (Exception e) {
			send(ex, 400, "text/plain", new byte[0]);
			return;
		}
		if (!inter.equals(h.optString("inter"))) {
			send(ex, 400, "text/plain", new byte[0]);
			return;
		}
		String sign = h.optString("sign"), uid = h.optString("userId"), ver = h.optString("version"),
				ts = h.optString("timestamp"), req = h.optString("reqCode");
		boolean multipart = inter.equals("UpdateUserInfo");
		JSONObject reply = new JSONObject().put("timestamp", String.valueOf(System.currentTimeMillis()))
				.put("sign", sign);
		JSONObject out = new JSONObject().put("header", reply);
		synchronized (this) {
			String again = replies.get(uid + "/" + sign);
			if (again != null) {
				// a retry (Volley sends the same header again): the first answer, not a second order or binding
				send(ex, 200, "application/json;charset=UTF-8", again.getBytes("UTF-8"));
				return;
			}
			boolean verified = false;
			JSONObject user = uid.isEmpty() ? null : find("users", "id", uid);
			String token = user == null ? "" : user.optString("token");
			String key = DigestUtils
					.md5Hex((inter + "-" + ver + "-" + sign + "-" + ts + "-" + uid + "-" + req + "-" + token).trim());
			try {
				if (!uid.isEmpty() && token.isEmpty())
					throw new Fail("-1", "登录已失效，请重新登录");
				String plain;
				try {
					plain = AESOperator.getInstance().decrypt(body, key);
				} catch (Exception e) {
					throw new Fail("-1", "登录已失效，请重新登录");
				}
				String expect = DigestUtils.md5Hex(
						(inter + "-" + plain + "-" + ver + "-" + ts + "-" + uid + "-" + req + "-" + token).trim());
				if (!expect.equals(sign))
					throw new Fail("-1", "登录已失效，请重新登录");
				verified = true;
				if (user == null && !ANON.contains(inter))
					throw new Fail("-1", "请先登录");
				Object[] r = call(inter, user, new JSONObject(plain), f.get("head"));
				reply.put("resCode", "1").put("resMsg", r[0]);
				out.put("body", AESOperator.getInstance().encrypt(r[1].toString(), key));
			} catch (Exception e) {
				boolean fail = e instanceof Fail;
				reply.put("resCode", fail ? ((Fail) e).code : "0").put("resMsg", fail ? e.getMessage() : "请求参数错误");
				if (multipart)
					out.put("body", "");
				if (!verified) // the request's sign could not be checked: answer with a sign of the server's own
					reply.put("sign", DigestUtils.md5Hex(key + "-" + System.nanoTime()));
			}
		}
		String data = new JSONObject().put("data", out.toString()).toString();
		synchronized (this) {
			if (replies.size() > 1000)
				replies.clear();
			replies.put(uid + "/" + sign, data);
		}
		send(ex, 200, "application/json;charset=UTF-8", data.getBytes("UTF-8"));
	}

	// ---------------------------------------------------------------- store helpers

	private JSONObject find(String table, String key, Object value) {
		for (JSONObject o : tables.get(table))
			if (String.valueOf(o.opt(key)).equals(String.valueOf(value)))
				return o;
		return null;
	}

	private List<JSONObject> all(String table, String key, Object value) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : tables.get(table))
			if (value == null || String.valueOf(o.opt(key)).equals(String.valueOf(value)))
				l.add(o);
		return l;
	}

	private static JSONObject copy(JSONObject o, String... drop) throws Exception {
		JSONObject c = new JSONObject(o.toString());
		for (String d : drop)
			c.remove(d);
		return c;
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	private boolean bound(JSONObject user, JSONObject acct) throws Exception {
		for (JSONObject b : tables.get("bindings"))
			if (acct != null && b.optString("uid").equals(user.getString("id"))
					&& b.optString("accountId").equals(acct.getString("id")))
				return true;
		return false;
	}

	/** The caller's bound account, by key (id or deviceInformationId) and value. */
	private JSONObject mine(JSONObject user, String key, Object value) throws Exception {
		for (JSONObject a : all("accounts", key, value))
			if (bound(user, a))
				return a;
		throw new Fail("0", "设备未绑定");
	}

	private JSONObject price(JSONObject acct) throws Exception {
		return find("prices", "id", acct.getInt("priceId"));
	}

	/** Tier split of buying gas m3 after this year's purchases: dosage/money normal, one, two. */
	private int[] split(JSONObject acct, int gas) throws Exception {
		JSONObject p = price(acct);
		int from = acct.optInt("yearGas"), d1 = p.getInt("dosageOne"), d2 = p.getInt("dosageTwo");
		int[] lim = { 0, d1, d2, Integer.MAX_VALUE };
		int[] pr = { p.getInt("normalPrice"), p.getInt("priceOne"), p.getInt("priceTwo") };
		int[] r = new int[6];
		for (int t = 0; t < 3; t++) {
			int n = Math.max(0, Math.min(from + gas, lim[t + 1]) - Math.max(from, lim[t]));
			r[2 * t] = n;
			r[2 * t + 1] = n * pr[t];
		}
		return r;
	}

	private int cost(JSONObject acct, int gas) throws Exception {
		int[] s = split(acct, gas);
		return s[1] + s[3] + s[5];
	}

	private int gasFor(JSONObject acct, int money) throws Exception {
		int g = 0;
		while (g < 1000000 && cost(acct, g + 1) <= money)
			g++;
		return g;
	}

	private void addRecord(JSONObject a, int readType, int gas, int money, int[] s) throws Exception {
		long now = System.currentTimeMillis();
		JSONObject r = new JSONObject().put("id", ++seq).put("deviceInformationId", a.getInt("deviceInformationId"))
				.put("readType", readType).put("gasDosage", gas).put("money", money).put("insertTime", now);
		if (s != null)
			r.put("dosageNormal", s[0]).put("moneyNormal", s[1]).put("dosageOne", s[2]).put("moneyOne", s[3])
					.put("dosageTwo", s[4]).put("moneyTwo", s[5]).put("pricePreinstall", price(a));
		tables.get("gasRecords").add(r);
	}

	private static JSONArray page(List<JSONObject> l, String page) {
		Collections.reverse(l);
		JSONArray a = new JSONArray();
		int p = page == null || page.isEmpty() ? 0 : Integer.parseInt(page);
		for (int i = p <= 0 ? 0 : (p - 1) * PAGE; i < l.size() && (p <= 0 || i < p * PAGE); i++)
			a.put(l.get(i));
		return a;
	}

	private String newCode(String phone, String type) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "/" + type, new Object[] { code, System.currentTimeMillis() + CODE_TTL });
		lastCode.put(phone, code);
		return code;
	}

	private void useCode(String phone, String type, String code) {
		Object[] c = codes.get(phone + "/" + type);
		if (c == null || !c[0].equals(code) || (Long) c[1] < System.currentTimeMillis())
			throw new Fail("0", "验证码错误或已过期");
		codes.remove(phone + "/" + type);
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return org.apache.commons.codec.binary.Hex.encodeHexString(b);
	}

	// ---------------------------------------------------------------- interfaces

	/** Runs one interface; returns {resMsg, body}. */
	private Object[] call(String inter, JSONObject user, JSONObject q, byte[] head) throws Exception {
		JSONObject r = new JSONObject();
		String msg = "成功";
		switch (inter) {
		case "startup": {
			JSONObject up = copy(launch.getJSONObject("appUpdate")).put("updateUrl", base() + "static/app.apk");
			r = copy(launch, "appUpdate").put("splash", base() + "static/splash.png").put("appUpdate", up)
					.put("agreement", base() + "static/agreement.html");
			break;
		}
		case "appAddressList":
			r.put("addressList", new JSONArray(tables.get("cities")));
			break;
		case "appCompanyList": {
			JSONArray l = new JSONArray();
			for (JSONObject c : all("companies", "cityId", q.optString("cityCode")))
				l.put(new JSONObject().put("id", c.getString("id")).put("companyName", c.getString("companyName")));
			r.put("companyList", l);
			break;
		}
		case "verifycodeNotlogin":
		case "verifycodeLogin": {
			String phone = q.optString("phoneNo"), type = q.optString("type");
			if (!phone.matches("1\\d{10}"))
				throw new Fail("0", "请输入正确的手机号");
			boolean used = find("users", "phone", phone) != null;
			if (type.equals("2") ? !used : used)
				throw new Fail("0", used ? "该手机号已注册" : "该手机号未注册");
			r.put("verifycode", newCode(phone, type));
			msg = "验证码已发送";
			break;
		}
		case "RegisterUser": {
			String phone = q.optString("phoneNum");
			if (find("users", "phone", phone) != null)
				throw new Fail("0", "该手机号已注册");
			useCode(phone, "1", q.optString("verifyCode"));
			if (q.optString("password").isEmpty())
				throw new Fail("0", "请输入密码");
			tables.get("users").add(new JSONObject().put("id", String.valueOf(++seq)).put("phone", phone)
					.put("password", q.getString("password")));
			msg = "注册成功";
			break;
		}
		case "UserLogin": {
			JSONObject u = find("users", "phone", q.optString("phoneNum"));
			if (u == null || !u.getString("password").equals(q.optString("password")))
				throw new Fail("0", "手机号或密码错误");
			u.put("token", hex(16));
			r.put("token", u.getString("token")).put("userId", u.getString("id"));
			msg = "登录成功";
			break;
		}
		case "UpdatePhone": {
			String phone = q.optString("phone");
			if (find("users", "phone", phone) != null)
				throw new Fail("0", "该手机号已注册");
			useCode(phone, "3", q.optString("verifyCode"));
			user.put("phone", phone);
			msg = "手机号修改成功";
			break;
		}
		case "UpdatePsw":
			if (!user.getString("password").equals(q.optString("oldPwd")))
				throw new Fail("0", "原密码错误");
			if (q.optString("newPwd").isEmpty())
				throw new Fail("0", "请输入新密码");
			user.put("password", q.getString("newPwd"));
			msg = "密码修改成功";
			break;
		case "ForgetPsw": {
			JSONObject u = find("users", "phone", q.optString("phoneNum"));
			if (u == null)
				throw new Fail("0", "该手机号未注册");
			useCode(u.getString("phone"), "2", q.optString("verifyCode"));
			if (q.optString("password").isEmpty())
				throw new Fail("0", "请输入密码");
			u.put("password", q.getString("password"));
			msg = "密码找回成功";
			break;
		}
		case "GetUserInfo":
			for (String k : new String[] { "nickname", "sex", "address", "headUrl", "credentialsNo" })
				if (user.has(k))
					r.put(k, user.get(k));
			break;
		case "UpdateUserInfo": {
			String sex = q.optString("sex");
			if (!sex.isEmpty() && !sex.equals("0") && !sex.equals("1"))
				throw new Fail("0", "性别错误");
			for (String k : new String[] { "nickname", "sex", "credentialsNo", "address", "Telephone" })
				if (q.has(k))
					user.put(k, q.getString(k));
			if (head != null && head.length > 0) {
				String name = user.getString("id") + "_" + (++seq) + ".png";
				heads.put(name, head);
				user.put("headUrl", base() + "static/head/" + name);
			}
			msg = "修改成功";
			break;
		}
		case "appBindChannelId":
			if (user != null)
				user.put("channelId", q.optString("channelId")).put("devicePlatform", q.optString("devicePlatform"));
			break;
		case "appDeviceBindList": {
			JSONArray l = new JSONArray();
			for (JSONObject b : all("bindings", "uid", user.getString("id")))
				l.put(copy(find("accounts", "id", b.getString("accountId")), "priceId", "yearGas", "desKey"));
			r.put("bindDeviceList", l);
			break;
		}
		case "appDeviceQuery": {
			String c = q.optString("companyId"), n = q.optString("userNumber"), d = q.optString("deviceNumber");
			JSONArray l = new JSONArray();
			for (JSONObject a : tables.get("accounts")) {
				boolean co = a.optString("companyId").equals(c) || a.optString("theCompanyId").equals(c);
				boolean no = false;
				for (String k : new String[] { "userNumber", "deviceNumber", "cardNumber" })
					no |= !a.optString(k).isEmpty() && (a.optString(k).equals(n) || a.optString(k).equals(d));
				if (co && no) {
					JSONObject o = copy(a, "priceId", "yearGas", "desKey", "cardPassword", "deviceCategory",
							"theCompanyId", "companyId", "balance", "villageName", "addressDetail");
					l.put(o.put("deviceCategoryId", a.getInt("deviceCategory")).put("theCompanyID", a.getInt("theCompanyId"))
							.put("companyID", a.getInt("companyId")).put("balance", (double) a.getInt("balance")));
				}
			}
			r.put("deviceList", l);
			msg = l.length() == 0 ? "抱歉,未查询到相关设备" : "查询成功";
			break;
		}
		case "appDeviceBind": {
			JSONObject a = find("accounts", "id", q.optString("deviceId"));
			if (a == null)
				throw new Fail("0", "设备不存在");
			if (bound(user, a))
				throw new Fail("0", "该设备已绑定");
			tables.get("bindings").add(new JSONObject().put("uid", user.getString("id")).put("accountId", a.getString("id")));
			msg = "绑定成功";
			break;
		}
		case "appDeviceUnbind": {
			JSONObject a = mine(user, "id", q.optString("appDeviceBindId"));
			for (JSONObject b : all("bindings", "uid", user.getString("id")))
				if (b.getString("accountId").equals(a.getString("id")))
					tables.get("bindings").remove(b);
			msg = "设备解绑成功";
			break;
		}
		case "appGasRecord": {
			JSONObject a = mine(user, "id", q.optString("appDeviceBindId"));
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject g : all("gasRecords", "deviceInformationId", a.getInt("deviceInformationId")))
				l.add(copy(g, "deviceInformationId").put("deviceNumber", a.getString("deviceNumber"))
						.put("userNumber", a.getString("userNumber"))
						.put("insertDateStr", time(g.getLong("insertTime")).substring(0, 10)));
			r.put("appGasRecord", page(l, q.optString("page")));
			msg = r.getJSONArray("appGasRecord").length() == 0 ? "暂无记录" : "查询成功";
			break;
		}
		case "appPushMessageList":
		case "appReadMessage": {
			String type = q.optString("messageType"), id = q.optString("messageId");
			boolean read = inter.equals("appReadMessage"), hit = false;
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject m : tables.get("messages")) {
				if (m.has("uid") && !m.optString("uid").equals(user.getString("id")))
					continue;
				boolean seen = false;
				for (JSONObject x : all("reads", "uid", user.getString("id")))
					seen |= x.getInt("id") == m.getInt("id");
				if (read && (type.equals("-1") || m.optString("id").equals(id))) {
					hit = true;
					if (!seen)
						tables.get("reads").add(new JSONObject().put("uid", user.getString("id")).put("id", m.getInt("id")));
				} else if (!read && m.optString("messageType").equals(type)) {
					l.add(copy(m, "uid").put("messageState", seen ? 1 : 0));
				}
			}
			if (read && !hit && !type.equals("-1"))
				throw new Fail("0", "消息不存在");
			if (!read)
				r.put("appPushMessageList", page(l, null));
			break;
		}
		case "appApplyMessage": {
			JSONObject a = mine(user, "id", q.optString("deviceId"));
			JSONObject c = new JSONObject().put("id", ++seq).put("uid", user.getString("id"))
					.put("accountId", a.getString("id")).put("deviceNumber", a.getString("deviceNumber"))
					.put("messageType", q.optInt("messageType")).put("messageState", 0).put("resultState", -1)
					.put("insertTime", System.currentTimeMillis());
			for (String k : new String[] { "messageContent", "contactName", "problemRequire", "phoneOne", "phoneTwo" })
				c.put(k, q.optString(k));
			tables.get("complaints").add(c);
			msg = "提交成功";
			break;
		}
		case "appApplyMessageList": {
			JSONObject a = mine(user, "id", q.optString("deviceId"));
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : all("complaints", "accountId", a.getString("id")))
				if (c.getString("uid").equals(user.getString("id"))
						&& (!q.has("messageType") || c.optString("messageType").equals(q.optString("messageType"))))
					l.add(copy(c, "uid", "accountId"));
			r.put("appApplyMessageList", page(l, null));
			break;
		}
		case "appBusinessHallList": {
			JSONObject a = mine(user, "id", q.optString("deviceId"));
			JSONArray l = new JSONArray();
			for (JSONObject hall : all("halls", "companyId", a.getInt("companyId")))
				l.put(copy(hall, "companyId").put("companyName", a.getString("companyName")));
			r.put("appBusinessHallList", l);
			break;
		}
		case "toGetSelfDevice": {
			JSONArray l = new JSONArray();
			for (JSONObject t : all("terminals", "theCompanyID", q.optString("theCompanyID")))
				if (t.optString("companyID").equals(q.optString("companyID")))
					l.put(t);
			r.put("selfDeviceList", l);
			break;
		}
		case "appCardPassword": {
			JSONObject a = mine(user, "cardNumber", q.optString("cardNumber"));
			r.put("cardPassword", a.getString("cardPassword"));
			break;
		}
		case "appDesKey": {
			JSONObject a = mine(user, "cardNumber", q.optString("cardNumber"));
			r.put("desKey", a.getString("desKey"));
			break;
		}
		case "appGas2Money": {
			JSONObject a = mine(user, "deviceInformationId", q.optString("deviceInformationId"));
			if (!q.optString("gasDosage").matches("0*[1-9]\\d{0,5}"))
				throw new Fail("0", "请输入正确的气量");
			r.put("gasMoney", cost(a, Integer.parseInt(q.getString("gasDosage"))));
			break;
		}
		case "appMoney2Gas": {
			JSONObject a = mine(user, "deviceInformationId", q.optString("deviceInformationId"));
			if (!q.optString("money").matches("\\d{1,9}"))
				throw new Fail("0", "请输入正确的金额");
			int money = Integer.parseInt(q.getString("money")), g = gasFor(a, money);
			r.put("gasDosage", g).put("change", money - cost(a, g));
			break;
		}
		case "appMoney2GasList": {
			JSONObject a = mine(user, "deviceInformationId", q.optString("deviceInformationId"));
			JSONArray in = q.optJSONArray("moneyList"), l = new JSONArray();
			for (int i = 0; in != null && i < in.length(); i++) {
				int money = in.getJSONObject(i).optInt("money"), g = gasFor(a, money);
				l.put(new JSONObject().put("gasDosage", g).put("money", money)
						.put("change", String.valueOf(money - cost(a, g)))
						.put("id", in.getJSONObject(i).optString("id")));
			}
			r.put("moneyList", l);
			break;
		}
		case "appCreateOrder":
		case "appCreateOrderOfEnSi":
		case "appCreateOrderCeb": {
			JSONObject o = order(user, q, inter.equals("appCreateOrderOfEnSi") ? 2 : q.optInt("rechargeType", 1));
			if (inter.equals("appCreateOrderCeb")) {
				r.put("orderId", o.getInt("id")).put("url", base() + "ceb/" + o.getString("outTradeNo"));
			} else {
				String nonce = hex(16), stamp = String.valueOf(System.currentTimeMillis() / 1000);
				String prepay = "wx" + hex(14);
				r.put("outTradeNo", o.getString("outTradeNo")).put("prepayid", prepay).put("noncestr", nonce)
						.put("timestamp", stamp)
						.put("sign", DigestUtils.md5Hex(prepay + nonce + stamp).toUpperCase());
			}
			msg = "下单成功";
			break;
		}
		case "appPayQuery": {
			JSONObject o = find("orders", "outTradeNo", q.optString("outTradeNo"));
			if (o == null || !o.getString("uid").equals(user.getString("id")))
				throw new Fail("0", "订单不存在");
			r.put("state", o.getInt("state"));
			break;
		}
		case "appPayResult":
			if (find("orders", "outTradeNo", q.optString("outTradeNo")) == null)
				throw new Fail("0", "订单不存在");
			break;
		case "GetAlipayOrderConfig": {
			// the merchant's config for the Alipay SDK; the SDK stand-in answers every payment unpaid
			if (!q.optString("price").matches("\\d{1,9}"))
				throw new Fail("0", "请输入正确的金额");
			java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			String order = "out_trade_no=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq)
					+ "&total_amount=" + q.getString("price");
			r.put("pid", "2088000000000000").put("appId", "2016000000000000").put("targetId", "standin" + seq)
					.put("rsa_private", Base64.encodeBase64String(g.generateKeyPair().getPrivate().getEncoded()))
					.put("orderInfo", order);
			break;
		}
		case "appPhysicalGasBill": {
			JSONObject a = mine(user, "deviceInformationId", q.optString("deviceInformationId"));
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject b : all("bills", "deviceInformationId", a.getInt("deviceInformationId")))
				if (b.getInt("state") == 0)
					l.add(copy(b, "deviceInformationId", "readingLast", "readingNormal")
							.put("deviceInfomationId", a.getInt("deviceInformationId"))
							.put("companyID", a.getInt("companyId")).put("theCompanyID", a.getInt("theCompanyId"))
							.put("userId", a.getInt("userId")).put("userName", a.getString("userName"))
							.put("userNumber", a.getString("userNumber"))
							.put("penaltyMoney", b.optInt("breachOfContract")).put("pricePreinstall", price(a))
							.put("thisReadDevice", new JSONObject().put("readingLast", b.getDouble("readingLast"))
									.put("readingNormal", b.getDouble("readingNormal"))));
			r.put("physicalGasBill", page(l, q.optString("page")));
			msg = l.isEmpty() ? "暂无账单" : "查询成功";
			break;
		}
		case "appTransferListQuery":
		case "appNotWriteCard":
		case "appCebRechargeRecord": {
			JSONObject a = inter.equals("appCebRechargeRecord") ? mine(user, "id", q.optString("appDeviceBindId"))
					: inter.equals("appNotWriteCard") ? mine(user, "deviceInformationId", q.optString("deviceInformationId"))
							: mine(user, "userId", q.optString("userId"));
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject t : all("transfers", "accountId", a.getString("id")))
				if (!inter.equals("appNotWriteCard") || t.getInt("status") == 0)
					l.add(copy(t, "accountId", "outTradeNo"));
			if (inter.equals("appTransferListQuery")) {
				r.put("transferList", page(l, null));
				msg = l.isEmpty() ? "暂无记录" : "查询成功";
			} else if (inter.equals("appNotWriteCard")) {
				if (l.isEmpty())
					throw new Fail("0", "暂无待写卡记录");
				JSONObject t = find("transfers", "id", l.get(l.size() - 1).getInt("id"));
				r.put("transfer", copy(t, "accountId", "runingNumber", "startTime", "app_userId"));
			} else {
				for (JSONObject o : all("orders", "accountId", a.getString("id")))
					if (o.getInt("tradeType") == 3 && o.getInt("state") == 1 && find("transfers", "appOrderId", o.getInt("id")) == null)
						l.add(new JSONObject().put("id", o.getInt("id")).put("appOrderId", o.getInt("id")).put("asTable", 0)
								.put("status", 1).put("money", String.valueOf(o.getInt("money")))
								.put("deviceInformationId", o.optString("deviceInformationId"))
								.put("insertTime", o.getLong("insertTime")).put("updateTime", o.getLong("paidTime")));
				List<JSONObject> rows = new ArrayList<>();
				for (JSONObject t : l)
					rows.add(t.has("asTable") ? t : new JSONObject().put("id", t.getInt("id")).put("asTable", 1)
							.put("appOrderId", t.getInt("appOrderId")).put("money", String.valueOf(t.getInt("money")))
							.put("deviceInformationId", t.optString("deviceInformationId")).put("status", t.getInt("status"))
							.put("insertTime", t.getLong("insertTime")).put("updateTime", t.optLong("writeTime", t.getLong("insertTime"))));
				r.put("appGasRecord", page(rows, q.optString("page")));
			}
			break;
		}
		case "appTransferUpdate": {
			JSONObject t = find("transfers", "id", q.optString("transferId"));
			if (t == null || !bound(user, find("accounts", "id", t.getString("accountId"))))
				throw new Fail("0", "圈存记录不存在");
			if (t.getInt("status") != 0)
				throw new Fail("0", "该记录已写卡");
			long now = System.currentTimeMillis();
			t.put("status", 1).put("serialNumber", q.optString("serialNumber")).put("writeTime", now).put("endTime", time(now));
			msg = "写卡状态已更新";
			break;
		}
		default:
			throw new Fail("0", "接口不存在");
		}
		return new Object[] { msg, r };
	}

	/** Creates an unpaid order after checking the device, the bills and the amount. */
	private JSONObject order(JSONObject user, JSONObject q, int rechargeType) throws Exception {
		JSONObject a = mine(user, "deviceInformationId", q.optString("deviceId"));
		Integer money = q.has("money") ? q.getInt("money") : null;
		JSONArray ids = q.optJSONArray("gasBillId");
		int gas = q.optInt("gasDosage");
		if (rechargeType == 0) {
			int total = 0;
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject b = find("bills", "id", ids.getInt(i));
				if (b == null || b.getInt("deviceInformationId") != a.getInt("deviceInformationId") || b.getInt("state") != 0)
					throw new Fail("0", "账单不存在或已缴清");
				total += b.getInt("money") + b.optInt("breachOfContract");
			}
			if (ids == null || ids.length() == 0)
				throw new Fail("0", "请选择账单");
			if (money == null)
				money = total;
			if (money < total)
				throw new Fail("0", "缴费金额不足以抵扣账单");
		} else if (money == null || money <= 0) {
			throw new Fail("0", "请输入正确的金额");
		} else if (a.getInt("deviceCategory") == 3 && gas > 0 && Math.abs(cost(a, gas) - money) > 1) {
			throw new Fail("0", "金额与气量不符");
		}
		JSONObject o = new JSONObject().put("id", ++seq)
				.put("outTradeNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + seq)
				.put("uid", user.getString("id")).put("accountId", a.getString("id"))
				.put("deviceInformationId", a.getInt("deviceInformationId")).put("tradeType", q.optInt("tradeType"))
				.put("rechargeType", rechargeType).put("money", money).put("gasDosage", gas)
				.put("gasBillId", ids == null ? new JSONArray() : ids).put("state", 0)
				.put("insertTime", System.currentTimeMillis());
		tables.get("orders").add(o);
		return o;
	}
}
