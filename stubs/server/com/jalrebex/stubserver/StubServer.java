package com.jalrebex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.jalrebex.stubserver.Library.v;

/**
 * Stands for the product's remote servers (App portal, account and search hosts): a small working replacement
 * on a free loopback port. It answers every path the app calls from the data files in stubs/server/data and from
 * the state below, kept in memory. Registration grants no module letters; only {@link #grantAccess} does.
 */
public class StubServer {

	/** Registered users by account: BZ_* / MF_* / CC_* profile fields as the login reply names them, plus "pwd". */
	public final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	/** Collected papers (type coll), full-text requests (requ) and followed journals (jour). */
	public final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
	/** Feedback posts (the image, if any, as ISO-8859-1 text under "fileimg"), device reports, password mails. */
	public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>(), devices = new ArrayList<Map<String, String>>(),
			mails = new ArrayList<Map<String, String>>();
	/** User-action counts by action id. */
	public final Map<String, Integer> actions = new TreeMap<String, Integer>();
	/** QR web logins: uuid to the account that authorised it ("" while waiting). */
	public final Map<String, String> qrLogins = new LinkedHashMap<String, String>();

	private final Map<String, String> qrTids = new HashMap<String, String>();
	private final File dataDir;
	private HttpServer http;
	private ExecutorService pool;
	private Library lib;
	private String base;
	private int nextId = 1;
	private Library.Sess sess;
	private boolean knownSess;

	public StubServer(File dataDir) {
		this.dataDir = dataDir;
	}

	public StubServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		lib = new Library(dataDir, base);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
		return this;
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		if (pool != null)
			pool.shutdownNow();
	}

	/** e.g. http://127.0.0.1:41234 */
	public String base() {
		return base;
	}

	/** Grants module letters (A full-text requests, B FMRS, C FEBM, D CTEBM) as a purchase would; false for an unknown user. */
	public synchronized boolean grantAccess(String user, String letters) {
		Map<String, String> u = users.get(user);
		if (u == null)
			return false;
		StringBuilder a = new StringBuilder(u.get("CC_zcsf"));
		for (char c : letters.toUpperCase().toCharArray())
			if (a.indexOf(String.valueOf(c)) < 0)
				a.append(c);
		u.put("CC_zcsf", a.toString());
		return true;
	}

	/** Publishes a new app version, as a release would; the data holds the installed one. */
	public synchronized void publishVersion(String version, String verdesc) {
		lib.portal("version").get(0).put("version", version);
		lib.portal("version").get(0).put("verdesc", verdesc);
	}

	/** The text of a QR code that the web site shows for logging in; the app posts it back to weburl. */
	public synchronized String newQrLogin() {
		String uuid = UUID.randomUUID().toString(), tid = "t" + (qrLogins.size() + 1);
		qrLogins.put(uuid, "");
		qrTids.put(uuid, tid);
		return Json.str(Json.o("types", "login", "Result", Json.o("uuid", uuid, "weburl", base + "/webjson/qrlogin.asp", "tid", tid)));
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String type = "application/json; charset=utf-8";
		byte[] out;
		int code = 200;
		try {
			synchronized (this) {
				Map<String, String> r = params(ex);
				String ck = ex.getRequestHeaders().getFirst("Cookie");
				String tok = "";
				for (String c : ck == null ? new String[0] : ck.split(";"))
					tok = c.trim().startsWith("sid=") ? c.trim().substring(4) : tok;
				sess = lib.sessions.get(tok);
				knownSess = sess != null;
				if (!knownSess && ex.getRequestMethod().equals("POST")) {
					tok = "s" + (lib.sessions.size() + 1);
					lib.sessions.put(tok, sess = new Library.Sess());
					ex.getResponseHeaders().add("Set-Cookie", "sid=" + tok + "; Path=/");
				} else if (!knownSess)
					sess = lib.glob;
				Object o = route(URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8"), r);
				if (o instanceof Object[]) {
					type = (String) ((Object[]) o)[0];
					out = (byte[]) ((Object[]) o)[1];
				} else if (o != null)
					out = Json.str(o).getBytes(StandardCharsets.UTF_8);
				else {
					code = 404;
					type = "text/plain; charset=utf-8";
					out = "not found".getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			code = 500;
			type = "text/plain; charset=utf-8";
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Query and body parameters: url-encoded forms, or multipart (file parts kept as ISO-8859-1 text). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> r = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), r);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!ct.contains("multipart/form-data")) {
			form(new String(body, StandardCharsets.ISO_8859_1), r);
			return r;
		}
		String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int i = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(i < 0 ? "" : part.substring(0, i));
			if (!m.find())
				continue;
			String val = part.substring(i + 4, Math.max(i + 4, part.length() - 2));
			r.put(m.group(1), part.substring(0, i).contains("filename=") ? val
					: new String(val.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return r;
	}

	private static void form(String s, Map<String, String> r) throws UnsupportedEncodingException {
		if (s != null)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					r.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
	}

	private static Object[] file(String type, byte[] data) {
		return new Object[] {type, data};
	}

	private static Object[] text(String s) {
		return file("text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, Object> msg(String code, String text) {
		return Json.o("MessCode", code, "MessText", text);
	}

	private Object route(String path, Map<String, String> r) throws IOException {
		switch (path.toLowerCase(Locale.ROOT)) {
		case "/app/phoinfo.aspx":
			devices.add(r);
			return msg("1", "已记录");
		case "/app/fstatistics.aspx":
			actions.merge(v(r, "id"), 1, Integer::sum);
			return msg("1", "已记录");
		case "/app/imgindex.aspx":
			return text(base + "/img/" + lib.portal("welcome").get(0).get("img") + ".png");
		case "/app/imglist.aspx": {
			List<String> img = new ArrayList<String>(), web = new ArrayList<String>();
			for (Map<String, String> b : lib.portal("banner")) {
				img.add(base + "/img/" + b.get("img") + ".png");
				web.add(base + "/" + b.get("link") + ".htm");
			}
			return Json.o("imglist", img, "weburl", web);
		}
		case "/app/newslist.aspx": {
			List<Object> out = new ArrayList<Object>();
			for (int i = 1; i <= lib.portal("news").size(); i++)
				out.add(Json.o("title", lib.portal("news").get(i - 1).get("title"), "urls", base + "/news/" + i + ".htm", "imgurl",
						base + "/img/news" + i + ".png"));
			return Json.o("newslist", out);
		}
		case "/app/producti.aspx": {
			List<Object> out = new ArrayList<Object>();
			for (int i = 1; i <= lib.portal("intro").size(); i++)
				out.add(Json.o("title", lib.portal("intro").get(i - 1).get("title"), "urls", base + "/intro/" + i + ".htm"));
			return Json.o("ProList", out);
		}
		case "/app/feedbacks.aspx":
			if (v(r, "contents").isEmpty())
				return msg("5", "反馈内容不能为空");
			feedback.add(r);
			return msg("1", "提交成功");
		case "/app/updateapp/update.aspx": {
			Map<String, String> ver = lib.portal("version").get(0);
			Map<String, Object> m = Json.pick(ver, "version", "verdesc", "downFlag");
			m.put("size", String.format(Locale.ROOT, "%.1fKB", Media.apk(ver.get("version")).length / 1024.0));
			m.put("url", base + "/App/updateapp/update/app.apk");
			return m;
		}
		case "/app/updateapp/update/app.apk":
			// The file is sent with the Android package type, but its content is the manifest-only
			// zip from Media.apk, so a device that downloads it cannot install it as an app
			// update.
			return file("application/vnd.android.package-archive", Media.apk(lib.portal("version").get(0).get("version")));
		case "/app/aboutshow.aspx":
			return file("text/html; charset=utf-8", Media.html(lib.portal("about").get(0).get("title"), lib.portal("about").get(0).get("body")));
		case "/": {
			List<String> paras = new ArrayList<String>(Arrays.asList(lib.portal("case").get(0).get("body")));
			for (Map<String, String> q : lib.questions.values())
				paras.add(q.get("cnlcwt") + " —— " + q.get("cnda"));
			return file("text/html; charset=utf-8", Media.html(lib.portal("case").get(0).get("title"), paras.toArray(new String[0])));
		}
		case "/webjson/jsonuser.asp":
			return login(r);
		case "/webjson/jsonreg.asp":
			return register(r);
		case "/webjson/jsonsendpw.asp": {
			Map<String, String> u = users.get(v(r, "user"));
			if (u == null)
				return msg("0", "该用户不存在");
			if (!u.get("BZ_lomr").equals(v(r, "lomr")))
				return msg("0", "姓名与账号不符");
			mails.add(new LinkedHashMap<String, String>(Map.of("to", u.get("BZ_vcgh"), "text", "您的密码是：" + u.get("pwd"))));
			return msg("1", "密码已发送至您的邮箱" + u.get("BZ_vcgh"));
		}
		case "/webjson/jsonedit.asp": {
			Map<String, String> u = auth(v(r, "username"), v(r, "password"));
			if (u == null)
				return msg("0", "用户名或密码错误");
			if (!v(r, "Post_oaiq").isEmpty())
				u.put("pwd", v(r, "Post_oaiq"));
			for (String f : new String[] {"lomr", "yfjk", "vcgh"})
				if (!v(r, "Post_" + f).isEmpty())
					u.put("BZ_" + f, v(r, "Post_" + f));
			return msg("1", "修改成功");
		}
		case "/webjson/collect/coll_list.asp":
			return userList(r, "coll");
		case "/webjson/request/requ_list.asp":
			return userList(r, "requ");
		case "/webjson/journal/jour_list.asp":
			return userList(r, "jour");
		case "/webjson/qrlogin.asp": {
			String uuid = v(r, "uuid");
			if (!qrTids.containsKey(uuid) || !qrTids.get(uuid).equals(v(r, "tid")))
				return msg("0", "二维码已失效，请刷新网页");
			if (!qrLogins.get(uuid).isEmpty())
				return msg("0", "二维码已使用");
			if (auth(v(r, "uname"), v(r, "upwd")) == null)
				return msg("0", "用户名或密码错误");
			qrLogins.put(uuid, v(r, "uname"));
			return msg("1", "网页版登录成功");
		}
		case "/searchjson/upid_main.asp":
			return collect(r, false);
		case "/searchjson/upid_jour.asp":
			return collect(r, true);
		case "/searchjson/fmrs_data.asp":
			return lib.fmrsConfig();
		case "/searchjson/febm_data.asp":
			return lib.febmConfig();
		case "/searchjson/fmrs_main.asp":
			return lib.fmrsMain(r, sess);
		case "/searchjson/fmrs_mesh.asp":
		case "/searchjson/febm_mesh.asp":
			return lib.meshTerms(r);
		case "/searchjson/tree_mesh.asp":
			return lib.tree("mesh", r, "vcn");
		case "/searchjson/fmrs_jour.asp":
			return lib.journals(r, sess);
		case "/searchjson/tree_jour.asp":
			return lib.tree("jour", r, "vcn");
		case "/searchjson/key_mesh.asp":
			return lib.autocomplete(v(r, "q"));
		case "/searchjson/icon_jour.asp":
			return lib.journals.containsKey(v(r, "jid")) ? file("image/png", Media.png(v(r, "jid"))) : null;
		case "/links/tran/translate.asp":
			return text(lib.translate(v(r, "sid")));
		case "/ccfy.aspx":
			return lib.cdfy(v(r, "p"));
		case "/searchjson/febm_main.asp":
			return lib.febmMain(r, sess);
		case "/searchjson/febm_class.asp":
			return lib.cluster(r, sess);
		case "/searchjson/febm_hist.asp":
			return lib.history(r, knownSess ? sess : lib.glob);
		case "/searchjson/tree_icd10.asp":
			return lib.tree("icd", r, "vcn");
		case "/searchjson/tree_disease.asp":
			return lib.tree("dis", r, "vcn");
		case "/searchjson/tree_drug.asp":
			return lib.tree("drug", r, "vcn");
		case "/searchjson/ctebm_main.asp":
			return lib.ctebm(r);
		case "/searchjson/ctebm_tree.asp":
			return lib.tree(v(r, "class").equals("2") ? "ct2" : "ct1", r, "txt");
		case "/searchjson/ctebm_brow.asp":
			return lib.ctebmContent(r);
		default:
			return page(path);
		}
	}

	/** Images, news and intro pages, and full texts (PDF, or the HTML article page the pmc links cut to). */
	private Object page(String path) throws IOException {
		Matcher m = Pattern.compile("/(news|intro)/(\\d+)\\.htm").matcher(path);
		if (m.matches() && Library.num(m.group(2), 0) >= 1 && Library.num(m.group(2), 0) <= lib.portal(m.group(1)).size()) {
			Map<String, String> p = lib.portal(m.group(1)).get(Library.num(m.group(2), 0) - 1);
			return file("text/html; charset=utf-8", Media.html(p.get("title"), p.get("body")));
		}
		if (path.matches("/img/[\\w-]+\\.png"))
			return file("image/png", Media.png(path));
		for (Map<String, String> p : lib.papers.values()) {
			if (p.get("vu1").equals(base + path) && path.endsWith("pdf"))
				return file("application/pdf", Media.pdf(3, p.get("vti"), p.get("vau"), p.get("vjt") + " " + p.get("vyv") + ":" + p.get("vpg")));
			if (p.get("vu1").equals(base + path) || p.get("vu1").equals(base + path + "pdf"))
				return file("text/html; charset=utf-8", Media.html(p.get("vti"), p.get("vau"), p.get("vjt") + " " + p.get("vyv"), p.get("vab"),
						p.get("vu1").endsWith("pdf") ? "PDF: " + p.get("vu1") : ""));
		}
		return null;
	}

	// ---------------------------------------------------------------- accounts and their lists

	private Map<String, String> auth(String user, String pwd) {
		Map<String, String> u = users.get(user);
		return u != null && u.get("pwd").equals(pwd) ? u : null;
	}

	private int count(String user, String type) {
		int n = 0;
		for (Map<String, String> rec : records)
			n += rec.get("user").equals(user) && rec.get("type").equals(type) ? 1 : 0;
		return n;
	}

	private Object login(Map<String, String> r) {
		Map<String, String> u = users.get(v(r, "username"));
		if (u == null)
			return msg("0", "该用户不存在");
		if (!u.get("pwd").equals(v(r, "password")))
			return msg("0", "密码错误");
		Map<String, Object> m = msg("1", "登录成功");
		m.putAll(Json.pick(u, "BZ_uxej", "BZ_lomr", "BZ_zwfd", "BZ_vcgh", "BZ_yfjk", "MF_dfsf", "CC_mcbr", "CC_qtrw", "CC_zcsf"));
		String a = u.get("BZ_zwfd");
		m.putAll(Json.o("total_coll", count(a, "coll"), "total_jour", count(a, "jour"), "total_requ", count(a, "requ"), "total_hist",
				(knownSess ? sess : lib.glob).hist.size()));
		return m;
	}

	private Object register(Map<String, String> r) {
		String a = v(r, "Post_zwfd");
		if (a.isEmpty() || v(r, "Post_oaiq").isEmpty())
			return msg("0", "账号和密码不能为空");
		if (users.containsKey(a))
			return msg("0", "该账号已被注册");
		Map<String, String> u = new LinkedHashMap<String, String>();
		for (String f : new String[] {"zwfd", "lomr", "yfjk", "vcgh", "uxej"})
			u.put("BZ_" + f, v(r, "Post_" + f));
		u.put("pwd", v(r, "Post_oaiq"));
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, 1);
		u.put("CC_mcbr", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(end.getTime()));
		u.put("MF_dfsf", "");
		u.put("CC_qtrw", "");
		u.put("CC_zcsf", "");
		users.put(a, u);
		return msg("1", "注册成功");
	}

	/** coll_list / requ_list / jour_list: GoName list (paged, newest first) or delete (vid = record ids). */
	private Object userList(Map<String, String> r, String type) {
		Map<String, String> u = auth(v(r, "UserName"), v(r, "PassWord"));
		boolean del = v(r, "GoName").equals("delete");
		if (u == null)
			return del ? msg("0", "用户名或密码错误") : Json.o("pagetotal", "0", "Result", new ArrayList<Object>());
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> rec : records)
			if (rec.get("user").equals(u.get("BZ_zwfd")) && rec.get("type").equals(type)
					&& (v(r, "class").isEmpty() || v(r, "class").equalsIgnoreCase(rec.get("product"))))
				mine.add(0, rec);
		if (del) {
			List<String> ids = Arrays.asList(v(r, "vid").replace(" ", "").split(","));
			int n = 0;
			for (Iterator<Map<String, String>> it = records.iterator(); it.hasNext();) {
				Map<String, String> rec = it.next();
				if (mine.contains(rec) && ids.contains(rec.get("id"))) {
					it.remove();
					n++;
				}
			}
			return n > 0 ? msg("1", "成功删除" + n + "条记录") : msg("0", "没有找到要删除的记录");
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> rec : Library.page(mine, r, "PageSize")) {
			Map<String, Object> m = type.equals("jour") ? Json.pick(lib.journals.get(rec.get("vid")), "vkm", "vsx")
					: Json.pick(lib.papers.get(rec.get("vid")), "vti", "vyv", "vjt", "vpg", "vau");
			if (m.containsKey("vau"))
				m.put("vau", ((String) m.get("vau")).replace(", ", "; "));
			m.putAll(Json.pick(rec, "id", "instime", "vid", "product"));
			out.add(m);
		}
		int size = Math.max(1, Library.num(r.get("PageSize"), 15));
		return Json.o("pagetotal", (mine.size() + size - 1) / size, "Result", out);
	}

	/** upid_main (collect / submit a paper) and upid_jour (follow a journal). */
	private Object collect(Map<String, String> r, boolean jour) {
		Map<String, String> u = jour ? auth(v(r, "username"), v(r, "password")) : auth(v(r, "UserName"), v(r, "PassWord"));
		if (u == null)
			return msg("0", "用户名或密码错误，请重新登录");
		String go = v(r, "GoName"), vid = v(r, "vid");
		String type = jour ? "jour" : go.equals("submit") ? "requ" : go.equals("collect") ? "coll" : "";
		if (type.isEmpty())
			return msg("0", "未知操作");
		if (!(jour ? lib.journals : lib.papers).containsKey(vid))
			return msg("0", jour ? "期刊不存在" : "文献不存在");
		if (type.equals("requ") && !u.get("CC_zcsf").toUpperCase().contains("A"))
			return msg("3", "您没有原文索取权限");
		for (Map<String, String> rec : records)
			if (rec.get("user").equals(u.get("BZ_zwfd")) && rec.get("type").equals(type) && rec.get("vid").equals(vid))
				return msg("2", jour ? "该期刊已关注" : type.equals("coll") ? "该文献已收藏" : "该文献已索取");
		Map<String, String> rec = new LinkedHashMap<String, String>();
		rec.put("id", String.valueOf(nextId++));
		rec.put("user", u.get("BZ_zwfd"));
		rec.put("type", type);
		rec.put("vid", vid);
		rec.put("product", v(r, jour ? "product" : "Product").toUpperCase());
		rec.put("instime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date()));
		rec.put("mail", v(r, "PostMail"));
		rec.put("phone", v(r, "PostPhone"));
		records.add(rec);
		return msg("1", type.equals("requ") ? "原文索取成功，全文将发送至" + v(r, "PostMail") : jour ? "关注成功" : "收藏成功");
	}
}
