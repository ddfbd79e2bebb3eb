/*
 * Loads the directory's tab-separated rows and blank-line-separated records once, in the
 * constructor, and derives fields such as each journal's latest impact factor and issue list and
 * each paper's issue, full-text link under base and searchable text. List requests go through
 * search, which runs the query in run, keeps hits matching the Filter key groups (not for
 * journals, and with the year range for FEBM) and stores the result under the next searchno; a
 * request equal apart from PageNo, PageSize and DispSort reuses it via byKey. Each session and the
 * shared glob remember the latest FMRS and FEBM searches and the FEBM history.
 */
package com.jalrebex.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * The server's data (papers, MeSH terms, journals, trees, clinical questions, portal texts, configuration) and
 * everything computed from it: the searches of FMRS, FEBM and CTEBM, stored by searchno, and the look-ups.
 */
final class Library {

	/** A stored search: all = hits before Filter and years, ids = the result. */
	static final class Search {
		String no, sname = "", kword = "", stext = "";
		List<String> all, ids, words;
	}

	/** What a session (the cookie) remembers: its FEBM history and its last searches. */
	static final class Sess {
		final List<String> hist = new ArrayList<String>();
		Search fmrs, febm;
	}

	private static final Map<String, String> NAMES = new HashMap<String, String>();
	static {
		String[] n = {"top_clinical", "临床查询", "top_free", "自由词检索", "top_pico", "PICO检索", "mesh_detail", "主题词检索",
				"top_icd10", "ICD-10导航", "top_hist", "检索式组配", "ClassSearch", "聚类检索"};
		for (int i = 0; i < n.length; i += 2)
			NAMES.put(n[i], n[i + 1]);
	}

	final String base;
	final Map<String, Map<String, String>> papers = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, Map<String, String>> journals = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, Map<String, String>> terms = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, Map<String, String>> questions = new LinkedHashMap<String, Map<String, String>>();
	final List<Map<String, String>> portal;
	final List<String[]> trees = new ArrayList<String[]>(), config;
	final Map<String, String> keyGroup = new HashMap<String, String>();
	final Map<String, Search> searches = new HashMap<String, Search>(), byKey = new HashMap<String, Search>();
	final Map<String, Sess> sessions = new HashMap<String, Sess>();
	final Sess glob = new Sess();

	Library(File dir, String base) throws IOException {
		this.base = base;
		config = rows(new File(dir, "config.txt"));
		String group = "";
		for (String[] c : config)
			if (c[0].endsWith("filter")) {
				if (c[1].equalsIgnoreCase("Class"))
					group = c[2];
				else
					keyGroup.put(c[1].toLowerCase(), group);
			}
		trees.addAll(rows(new File(dir, "trees.txt")));
		String[] h = {"vun", "ven", "vcn", "tree", "syn", "vaq", "eno", "cno"};
		for (String[] m : rows(new File(dir, "mesh.txt"))) {
			Map<String, String> t = new HashMap<String, String>();
			for (int i = 0; i < h.length; i++)
				t.put(h[i], m[i]);
			t.put("vds", m[3].split(",")[0]);
			terms.put(m[0], t);
			for (String tn : m[3].split(","))
				trees.add(new String[] {"mesh", tn, m[0], m[2]});
		}
		for (Map<String, String> t : terms.values()) {
			t.put("vtp", "-");
			for (String[] x : trees)
				if (x[0].equals("mesh") && under(x[1], t.get("tree")))
					t.put("vtp", "+");
		}
		for (Map<String, String> j : blocks(new File(dir, "journals.txt"))) {
			String[] il = j.get("vil").split(";");
			j.put("vif", il[il.length - 1]);
			for (String[] t : trees)
				if (t[0].equals("jour") && t[1].equals(j.get("cat")))
					j.put("vfl", t[3]);
			String[] hold = j.get("hold").split("[-/]");
			StringBuilder rc = new StringBuilder();
			for (int y = num(hold[1], 0); y >= num(hold[0], 0); y--) {
				rc.append(rc.length() > 0 ? "#" : "").append(y);
				for (int k = 1; k <= num(hold[2], 0); k++)
					rc.append(';').append(y - num(j.get("vqz"), 0) + 1).append('(').append(k).append(')');
			}
			j.put("vrc", rc.toString());
			journals.put(j.get("vid"), j);
		}
		for (Map<String, String> p : blocks(new File(dir, "papers.txt"))) {
			Map<String, String> j = journals.get(p.get("jid"));
			String iss = (num(p.get("year"), 0) - num(j.get("vqz"), 0) + 1) + "(" + p.get("no") + ")";
			String ft = v(p, "ft"), id = p.get("vid");
			p.put("iss", iss);
			p.put("vyv", p.get("year") + ";" + iss);
			p.put("vjt", j.get("vsx"));
			p.put("vta", j.get("vsx"));
			p.put("vif", j.get("vif"));
			p.put("jt", j.get("vsx") + " " + j.get("vkm") + " " + j.get("vck"));
			p.put("icd", v(p, "icd"));
			StringBuilder mh = new StringBuilder();
			for (String e : p.get("mesh").split(" "))
				mh.append(String.join(" ", names(terms.get(e.replaceAll("[*/].*", ""))))).append(' ');
			p.put("mh", mh.toString());
			p.put("vu1", ft.equals("pmc") ? base + "/pmc/articles/PMC" + (10000 + num(id.substring(1), 0)) + "/pdf"
					: ft.equals("pdf") ? base + "/fulltext/" + id + ".pdf" : ft.equals("web") ? base + "/fulltext/" + id + ".htm" : "");
			p.put("keys", p.get("keys") + (ft.isEmpty() ? "" : ",free"));
			p.put("all", text(p, "TIAB") + " " + p.get("vau") + " " + p.get("jt") + " " + p.get("vad") + " " + mh);
			papers.put(id, p);
		}
		for (Map<String, String> q : blocks(new File(dir, "questions.txt")))
			questions.put(q.get("vid"), q);
		portal = blocks(new File(dir, "portal.txt"));
	}

	// ---------------------------------------------------------------- files and small helpers

	static List<String[]> rows(File f) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
			if (!l.trim().isEmpty() && !l.startsWith("#"))
				out.add(l.split("\t", -1));
		return out;
	}

	/** Records of "key value" lines, separated by blank lines. */
	static List<Map<String, String>> blocks(File f) throws IOException {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		Map<String, String> cur = null;
		for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (l.startsWith("#"))
				continue;
			if (l.trim().isEmpty()) {
				cur = null;
				continue;
			}
			if (cur == null)
				out.add(cur = new HashMap<String, String>());
			int i = l.indexOf(' ');
			cur.put(i < 0 ? l : l.substring(0, i), i < 0 ? "" : l.substring(i + 1).trim());
		}
		return out;
	}

	/** A request value; absent, or the text "null" that a null field becomes, reads as "". */
	static String v(Map<String, String> r, String k) {
		String s = r.get(k);
		return s == null || s.equals("null") ? "" : s.trim();
	}

	static int num(String s, int d) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return d;
		}
	}

	/** One page: PageNo is 1-based (0 reads as 1), the size comes from sizeKey (15 when absent). */
	static <T> List<T> page(List<T> l, Map<String, String> r, String sizeKey) {
		int n = Math.max(1, num(r.get(sizeKey), 15)), from = (Math.max(1, num(r.get("PageNo"), 1)) - 1) * n;
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + n)));
	}

	List<Map<String, String>> portal(String kind) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : portal)
			if (kind.equals(m.get("kind")))
				out.add(m);
		return out;
	}

	private static List<String> names(Map<String, String> t) {
		List<String> n = new ArrayList<String>(Arrays.asList(t.get("ven"), t.get("vcn")));
		if (!t.get("syn").isEmpty())
			n.addAll(Arrays.asList(t.get("syn").split("\\|")));
		return n;
	}

	/** Whether tree number tn lies strictly below one of the (comma-separated) tree numbers. */
	private static boolean under(String tn, String treeNos) {
		for (String x : treeNos.split(","))
			if (tn.startsWith(x + "."))
				return true;
		return false;
	}

	/** Whether one of the (comma-separated) tree numbers is code or lies below it. */
	private static boolean within(String treeNos, String code) {
		for (String x : treeNos.split(","))
			if (x.equals(code) || x.startsWith(code + "."))
				return true;
		return false;
	}

	private static String parent(String kind, String tn) {
		int i = tn.lastIndexOf('.');
		return i > 0 ? tn.substring(0, i) : kind.equals("mesh") && tn.length() > 1 ? tn.substring(0, 1) : "";
	}

	private List<Object> picks(Collection<String> ids, Map<String, Map<String, String>> from, String... keys) {
		List<Object> out = new ArrayList<Object>();
		for (String id : ids)
			out.add(Json.pick(from.get(id), keys));
		return out;
	}

	private static List<Object> one(Map<String, String> rec, String... keys) {
		return rec == null ? new ArrayList<Object>() : new ArrayList<Object>(Collections.singletonList(Json.pick(rec, keys)));
	}

	// ---------------------------------------------------------------- configuration, trees, look-ups

	private List<Object> section(String sec, String... names) {
		List<Object> out = new ArrayList<Object>();
		for (String[] c : config)
			if (c[0].equals(sec)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				for (int i = 0; i < names.length; i++)
					m.put(names[i], c[i + 1]);
				out.add(m);
			}
		return out;
	}

	Map<String, Object> fmrsConfig() {
		return Json.o("MeshAQ", section("aq", "key", "EN", "CN"), "AdvField", section("advfield", "key", "Name"),
				"MainFilter", section("mainfilter", "key", "Name"), "AdvFilter", section("advfilter", "key", "Name"));
	}

	Map<String, Object> febmConfig() {
		return Json.o("MainYear", section("year", "byear", "eyear", "Name"), "MainFilter", section("febmfilter", "key", "Name"));
	}

	/** The children of node `tree` (root when ""); FEBM navigation labels end with their hit count. */
	Map<String, Object> tree(String kind, Map<String, String> r, String labelKey) {
		String parent = v(r, "tree");
		List<String[]> kids = new ArrayList<String[]>();
		for (String[] t : trees)
			if (t[0].equals(kind) && parent(kind, t[1]).equals(parent))
				kids.add(t);
		Collections.sort(kids, Comparator.comparing((String[] t) -> t[1]));
		List<Object> out = new ArrayList<Object>();
		for (String[] t : kids) {
			boolean ext = false;
			for (String[] x : trees)
				ext |= x[0].equals(kind) && parent(kind, x[1]).equals(t[1]);
			String label = "icd,dis,drug".contains(kind) ? t[3] + " (" + count(kind, t[2]) + ")" : t[3];
			out.add(Json.o("vun", t[2], "tree", t[1], labelKey, label, "ext", ext ? "1" : "0"));
		}
		return Json.o("Result", out);
	}

	/** ICD-10: papers coded under the code; disease/drug classes: MeSH terms under the class. */
	private int count(String kind, String code) {
		int n = 0;
		if (kind.equals("icd")) {
			for (Map<String, String> p : papers.values())
				for (String c : p.get("icd").split(","))
					if (!c.isEmpty() && c.startsWith(code)) {
						n++;
						break;
					}
		} else
			for (Map<String, String> t : terms.values())
				if (within(t.get("tree"), code))
					n++;
		return n;
	}

	/** fmrs_mesh / febm_mesh: meshone (term search), disease / drug (terms of a class), get_content. */
	Map<String, Object> meshTerms(Map<String, String> r) {
		String go = v(r, "GoName");
		if (go.equals("get_content"))
			return Json.o("Result", one(terms.get(v(r, "vid")), "vun", "vcn", "ven", "vtp", "vds", "cno", "eno", "vaq"));
		final String w = v(r, "Seaword").toLowerCase(), code = v(r, "Code");
		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		for (Map<String, String> t : terms.values())
			if (go.equals("meshone") ? rank(t, w) < 9 : (go.equals("disease") || go.equals("drug")) && within(t.get("tree"), code))
				hits.add(t);
		if (go.equals("meshone"))
			Collections.sort(hits, Comparator.comparingInt((Map<String, String> t) -> rank(t, w)).thenComparing(t -> t.get("ven")));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> t : page(hits, r, "PageSize"))
			out.add(Json.pick(t, "vun", "ven", "vcn"));
		return Json.o("total", hits.size(), "Result", out);
	}

	/** 0 exact name, 1 name starts with w, 2 name holds w, 9 no match ("" matches everything). */
	private static int rank(Map<String, String> t, String w) {
		int best = w.isEmpty() ? 0 : 9;
		for (String n : names(t)) {
			String l = n.toLowerCase();
			best = Math.min(best, l.equals(w) ? 0 : l.startsWith(w) ? 1 : l.contains(w) ? 2 : 9);
		}
		return best;
	}

	Map<String, Object> autocomplete(String q) {
		List<Object> out = new ArrayList<Object>();
		String w = q.toLowerCase();
		for (Map<String, String> t : terms.values()) {
			if (w.isEmpty() || out.size() == 10)
				break;
			for (String n : names(t))
				if (n.toLowerCase().startsWith(w) || n.toLowerCase().contains(" " + w)) {
					out.add(Json.o("en", t.get("ven"), "cn", t.get("vcn")));
					break;
				}
		}
		return Json.o("result", out);
	}

	/** English terms for a Chinese phrase: MeSH names found in it (or holding it), then dictionary words. */
	Map<String, Object> cdfy(String p) {
		TreeMap<Integer, Set<String>> hits = new TreeMap<Integer, Set<String>>();
		for (int i = 0; i < 3; i++)
			hits.put(i, new LinkedHashSet<String>());
		if (!p.isEmpty()) {
			for (Map<String, String> t : terms.values())
				for (String n : names(t))
					if (n.chars().anyMatch(c -> c > 127) && (n.equals(p) || p.contains(n) || n.contains(p)))
						hits.get(n.equals(p) ? 0 : p.contains(n) ? 1 : 2).add(t.get("ven"));
			for (String[] c : config)
				if (c[0].equals("dict") && p.contains(c[1]))
					hits.get(1).addAll(Arrays.asList(c[2].split("\\|")));
		}
		Set<String> out = new LinkedHashSet<String>();
		for (Set<String> s : hits.values())
			out.addAll(s);
		return Json.o("cdfy", new ArrayList<String>(out).subList(0, Math.min(6, out.size())));
	}

	/** translate.asp: sid = ti_|ab_|tb_ + paper id, answered with the Chinese title, abstract or key points. */
	String translate(String sid) {
		int i = sid.indexOf('_');
		Map<String, String> p = i < 0 ? null : papers.get(sid.substring(i + 1));
		String f = i < 0 ? "" : sid.substring(0, i).toLowerCase();
		return p == null ? "" : v(p, f.equals("ti") ? "cti" : f.equals("ab") ? "cab" : f.equals("tb") ? "ctb" : "");
	}

	// ---------------------------------------------------------------- matching

	private static String text(Map<String, String> p, String field) {
		String au = p.get("vau");
		switch (field.toUpperCase()) {
		case "TI":
			return p.get("vti") + " " + p.get("cti");
		case "AB":
			return p.get("vab") + " " + p.get("cab");
		case "TIAB":
			return text(p, "TI") + " " + text(p, "AB");
		case "AU":
			return au;
		case "BAU":
			return au.split(",")[0];
		case "EAU":
			return au.substring(au.lastIndexOf(',') + 1);
		case "JT":
			return p.get("jt");
		case "AD":
			return p.get("vad");
		case "MH":
			return p.get("mh");
		case "PY":
			return p.get("year");
		default:
			return p.get("all");
		}
	}

	/** Papers whose field holds the words of expr (AND/OR/NOT and brackets allowed, plain words are ANDed). */
	private Set<String> match(final String field, String expr) {
		return bool(expr, w -> {
			Set<String> s = new LinkedHashSet<String>();
			String lw = w.replace("\"", "").toLowerCase();
			for (Map<String, String> p : papers.values())
				if (text(p, field).toLowerCase().contains(lw))
					s.add(p.get("vid"));
			return s;
		});
	}

	private Set<String> bool(String expr, Function<String, Set<String>> operand) {
		List<String> t = new ArrayList<String>(Arrays.asList(expr.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+")));
		t.removeAll(Collections.singleton(""));
		return t.isEmpty() ? new LinkedHashSet<String>(papers.keySet()) : expr(t, new int[1], operand);
	}

	private Set<String> expr(List<String> t, int[] pos, Function<String, Set<String>> operand) {
		Set<String> r = null;
		String op = "AND";
		while (pos[0] < t.size() && !t.get(pos[0]).equals(")")) {
			String w = t.get(pos[0]++), u = w.toUpperCase();
			if (u.equals("AND") || u.equals("OR") || u.equals("NOT")) {
				op = u;
				continue;
			}
			Set<String> x = w.equals("(") ? expr(t, pos, operand) : operand.apply(w);
			if (w.equals("("))
				pos[0]++;
			if (r == null && op.equals("NOT"))
				r = new LinkedHashSet<String>(papers.keySet());
			r = r == null ? new LinkedHashSet<String>(x) : combine(r, op, x);
			op = "AND";
		}
		return r == null ? new LinkedHashSet<String>() : r;
	}

	private static Set<String> combine(Set<String> r, String op, Collection<String> x) {
		if (op.equals("OR"))
			r.addAll(x);
		else if (op.equals("NOT"))
			r.removeAll(x);
		else
			r.retainAll(x);
		return r;
	}

	/** mesh_detail: papers indexed with the term (and narrower terms unless post_NoExp), limited by Post_AQ / post_Maj. */
	private Set<String> mesh(Map<String, String> r) {
		Set<String> out = new LinkedHashSet<String>();
		Map<String, String> t = null;
		for (Map<String, String> x : terms.values())
			if (x.get("ven").equalsIgnoreCase(v(r, "post_words")) || x.get("vun").equals(v(r, "post_words")))
				t = x;
		if (t == null)
			return out;
		Set<String> vuns = new HashSet<String>(Collections.singleton(t.get("vun")));
		if (!v(r, "post_NoExp").equals("true"))
			for (Map<String, String> u : terms.values())
				for (String tn : t.get("tree").split(","))
					if (within(u.get("tree"), tn))
						vuns.add(u.get("vun"));
		List<String> aq = v(r, "Post_AQ").isEmpty() ? new ArrayList<String>() : Arrays.asList(v(r, "Post_AQ").split(","));
		boolean major = v(r, "post_Maj").equals("true");
		for (Map<String, String> p : papers.values())
			for (String e : p.get("mesh").split(" ")) {
				List<String> q = Arrays.asList(e.split("/"));
				if (vuns.contains(q.get(0).replace("*", "")) && (!major || e.contains("*")) && (aq.isEmpty() || !Collections.disjoint(aq, q)))
					out.add(p.get("vid"));
			}
		return out;
	}

	/** Cluster values of a paper, as the app's tabs name them: 11 diseases and other topics, 12 drugs, 13 terms
	 * studied for their diagnosis (/DI), 14 for their treatment (/TH, /DT, /TU); each {key, en, cn}. */
	private List<String[]> facet(String cls, Map<String, String> p) {
		List<String[]> out = new ArrayList<String[]>();
		for (String e : p.get("mesh").split(" ")) {
			Map<String, String> t = terms.get(e.replaceAll("[*/].*", ""));
			if (cls.equals("13") ? e.contains("/DI") : cls.equals("14") ? e.matches(".*/(TH|DT|TU).*")
					: t.get("tree").startsWith("D") == cls.equals("12"))
				out.add(new String[] {t.get("vun"), t.get("ven"), t.get("vcn")});
		}
		return out;
	}

	private Collection<String> run(String go, Map<String, String> r, String kind) {
		Set<String> all = new LinkedHashSet<String>(papers.keySet());
		switch (go) {
		case "top_free":
			return match(kind.equals("febm") ? v(r, "Post_Field") : "ALL", v(r, "post_words"));
		case "mesh_detail":
			return mesh(r);
		case "jour_rc":
			all.removeIf(id -> !papers.get(id).get("jid").equals(v(r, "nd")) || !v(r, "yv").isEmpty() && !papers.get(id).get("iss").equals(v(r, "yv")));
			return all;
		case "top_advi":
			Set<String> res = null;
			for (int i = 1; i <= 9; i++)
				if (!v(r, "adv_word" + i).isEmpty()) {
					Set<String> m = match(v(r, "adv_field" + i), v(r, "adv_word" + i));
					res = res == null ? m : combine(res, v(r, "adv_aon" + i).toUpperCase(), m);
				}
			return res == null ? all : res;
		case "top_clinical":
			String c = v(r, "Category").isEmpty() ? "T" : v(r, "Category");
			Set<String> hits = match("ALL", v(r, "post_words"));
			hits.removeIf(id -> v(r, "Scope").equals("2") ? !papers.get(id).get("cat").startsWith(c) : !papers.get(id).get("cat").contains(c));
			return hits;
		case "top_pico":
			for (String k : new String[] {"P", "I", "C", "O"})
				all.retainAll(match("ALL", v(r, "post_word" + k)));
			return all;
		case "top_icd10":
			all.removeIf(id -> !("," + papers.get(id).get("icd")).contains("," + v(r, "Code")) || v(r, "Code").isEmpty());
			return all;
		case "top_hist":
			return bool(v(r, "cexp"), w -> w.startsWith("#") ? new LinkedHashSet<String>(searches.containsKey(w.substring(1))
					? searches.get(w.substring(1)).ids : new ArrayList<String>()) : match("ALL", w));
		case "ClassSearch":
			all.removeIf(id -> {
				for (String[] f : facet(v(r, "Class"), papers.get(id)))
					if (f[0].equals(v(r, "Key")))
						return false;
				return true;
			});
			if (searches.containsKey(v(r, "SearchNo")))
				all.retainAll(searches.get(v(r, "SearchNo")).ids);
			return all;
		case "jourone":
		case "jourtree":
			Set<String> js = new LinkedHashSet<String>();
			String w = v(r, "JKWords"), f = v(r, "Filter").toLowerCase();
			for (Map<String, String> j : journals.values())
				if (go.equals("jourtree") ? w.isEmpty() || within(j.get("cat"), w)
						: j.get("vkm").toLowerCase().startsWith(f) && words(Collections.singletonMap("JKWords", w)).stream()
								.allMatch(x -> (j.get("vkm") + j.get("vsx") + j.get("vck") + j.get("vyg") + j.get("vzw")).toLowerCase().contains(x)))
					js.add(j.get("vid"));
			return js;
		default:
			return new ArrayList<String>();
		}
	}

	/** Query words used for relevance sorting. */
	private static List<String> words(Map<String, String> r) {
		List<String> w = new ArrayList<String>();
		for (Map.Entry<String, String> e : r.entrySet())
			if (e.getKey().matches("post_word.*|adv_word\\d|JKWords|En|word1") && e.getValue() != null)
				for (String x : e.getValue().replaceAll("[()\"]", " ").trim().split("\\s+"))
					if (!x.isEmpty() && !x.matches("(?i)AND|OR|NOT|#\\d+"))
						w.add(x.toLowerCase());
		return w;
	}

	private List<String> filter(List<String> ids, String f) {
		Map<String, Set<String>> groups = new HashMap<String, Set<String>>();
		for (String k : f.toLowerCase().split(","))
			if (!k.trim().isEmpty())
				groups.computeIfAbsent(keyGroup.getOrDefault(k.trim(), k.trim()), x -> new HashSet<String>()).add(k.trim());
		List<String> out = new ArrayList<String>();
		for (String id : ids) {
			List<String> pk = Arrays.asList(papers.get(id).get("keys").split(","));
			if (groups.values().stream().allMatch(g -> !Collections.disjoint(g, pk)))
				out.add(id);
		}
		return out;
	}

	// ---------------------------------------------------------------- stored searches and lists

	/** The search the request asks for: the same query (pages and sort aside) gets the same searchno. */
	Search search(String kind, Map<String, String> r, Sess s) {
		String go = v(r, "GoName");
		TreeMap<String, String> k = new TreeMap<String, String>(r);
		k.keySet().removeAll(Arrays.asList("PageNo", "PageSize", "DispSort"));
		Search base = null;
		if (go.equals("Brower")) {
			base = searches.get(v(r, "SearchNo"));
			base = base != null ? base : s.fmrs != null ? s.fmrs : glob.fmrs;
			k.put("SearchNo", base == null ? "" : base.no);
		}
		Search S = byKey.get(kind + k);
		if (S == null) {
			S = new Search();
			S.words = base != null ? base.words : words(r);
			S.all = base != null ? base.all : new ArrayList<String>(run(go, r, kind));
			S.ids = kind.equals("jour") ? S.all : filter(S.all, v(r, "Filter"));
			if (kind.equals("febm")) {
				int by = num(v(r, "post_byear"), 0), ey = num(v(r, "post_eyear"), 9999);
				S.ids.removeIf(id -> num(papers.get(id).get("year"), 0) < by || num(papers.get(id).get("year"), 0) > ey);
				String kw = go.equals("top_pico") ? ("P:" + v(r, "post_wordP") + " I:" + v(r, "post_wordI") + " C:" + v(r, "post_wordC") + " O:" + v(r, "post_wordO"))
						: go.equals("top_hist") ? v(r, "cexp") : go.equals("top_icd10") ? v(r, "Code") : go.equals("ClassSearch") ? v(r, "En") : v(r, "post_words");
				S.sname = NAMES.containsKey(go) ? NAMES.get(go) : go;
				S.kword = kw + (go.equals("top_free") ? " [" + v(r, "Post_Field") + "]" : "") + (v(r, "Post_AQ").isEmpty() ? "" : "/" + v(r, "Post_AQ"))
						+ (v(r, "Filter").isEmpty() ? "" : " 限定:" + v(r, "Filter")) + (v(r, "post_byear").isEmpty() && v(r, "post_eyear").isEmpty() ? "" : " " + v(r, "post_byear") + "-" + v(r, "post_eyear"));
				S.stext = k.toString();
			}
			S.no = String.valueOf(searches.size() + 1);
			searches.put(S.no, S);
			byKey.put(kind + k, S);
		}
		for (Sess x : Arrays.asList(s, glob))
			if (kind.equals("febm") && !x.hist.contains(S.no))
				x.hist.add(S.no);
		if (kind.equals("fmrs"))
			s.fmrs = glob.fmrs = S;
		if (kind.equals("febm"))
			s.febm = glob.febm = S;
		return S;
	}

	/** DispSort: 1 evidence (FEBM default), 2 relevance, 3 publication date, 5 impact factor, else newest entry first. */
	private List<String> sorted(Search S, String disp, String kind) {
		List<String> l = new ArrayList<String>(S.ids);
		if (kind.equals("jour")) {
			Collections.sort(l, disp.equals("5") ? Comparator.comparingDouble(id -> -Double.parseDouble(journals.get(id).get("vif")))
					: Comparator.comparing(id -> journals.get(id).get("vkm")));
			return l;
		}
		Collections.sort(l, Collections.reverseOrder());
		final List<String> w = S.words;
		if (disp.equals("2"))
			Collections.sort(l, Comparator.comparingInt(id -> -score(papers.get(id), w)));
		else if (disp.equals("3"))
			Collections.sort(l, Comparator.comparingInt(id -> -num(papers.get(id).get("year") + papers.get(id).get("no"), 0)));
		else if (disp.equals("5"))
			Collections.sort(l, Comparator.comparingDouble(id -> -Double.parseDouble(papers.get(id).get("vif"))));
		else if (disp.equals("1") || disp.isEmpty() && kind.equals("febm"))
			Collections.sort(l, Comparator.comparingInt(id -> -num(papers.get(id).get("vba"), 0)));
		return l;
	}

	private static int score(Map<String, String> p, List<String> words) {
		int n = 0;
		for (String w : words)
			n += (text(p, "TI").toLowerCase().contains(w) ? 3 : 0) + (text(p, "AB").toLowerCase().contains(w) ? 1 : 0)
					+ (p.get("mh").toLowerCase().contains(w) ? 2 : 0);
		return n;
	}

	private Map<String, Object> list(String kind, Map<String, String> r, Sess s, String... keys) {
		Search S = search(kind, r, s);
		List<String> ids = page(sorted(S, v(r, "DispSort"), kind), r, "PageSize");
		return Json.o("searchno", S.no, "total", S.ids.size(), "Result", picks(ids, kind.equals("jour") ? journals : papers, keys));
	}

	Map<String, Object> fmrsMain(Map<String, String> r, Sess s) {
		if (v(r, "GoName").equals("get_content"))
			return Json.o("Result", one(papers.get(v(r, "vid")), "vid", "vti", "vyv", "vta", "vpg", "vif", "vau", "vab", "vu1", "vad"));
		return list("fmrs", r, s, "vid", "vti", "cti", "vyv", "vjt", "vpg", "vif", "vau");
	}

	Map<String, Object> febmMain(Map<String, String> r, Sess s) {
		if (v(r, "GoName").equals("get_content"))
			return Json.o("Result", one(papers.get(v(r, "vid")), "vid", "vti", "vyv", "vau", "vtb", "vab", "vu1"));
		return list("febm", r, s, "vid", "vti", "cti", "vyv", "vjt", "vpg", "vif", "vau", "vba");
	}

	Map<String, Object> journals(Map<String, String> r, Sess s) {
		if (v(r, "GoName").equals("get_content"))
			return Json.o("Result", one(journals.get(v(r, "vid")), "vid", "vsx", "vkm", "vck", "vqz", "vzq", "vcs", "vcg", "vyz", "vin",
					"vjj", "vfl", "vyg", "vzw", "vil", "vrc"));
		return list("jour", r, s, "vid", "vkm", "vsx");
	}

	/** febm_class: Class 10 counts the FEBM filter keys, 11-14 give the clusters of a search's results. */
	Map<String, Object> cluster(Map<String, String> r, Sess s) {
		String cls = v(r, "Class");
		Search S = searches.get(v(r, "SearchNo"));
		if (S == null && !r.containsKey("SearchNo"))
			S = s.febm != null ? s.febm : glob.febm;
		List<Object> words = new ArrayList<Object>();
		if (cls.equals("10")) {
			for (String[] c : config)
				if (c[0].equals("febmfilter") && !c[1].equalsIgnoreCase("Class")) {
					int n = 0;
					for (String id : S == null ? new ArrayList<String>() : S.all)
						n += Arrays.asList(papers.get(id).get("keys").split(",")).contains(c[1]) ? 1 : 0;
					words.add(Json.o("key", c[1], "total", n));
				}
			return Json.o("statistic", Json.o("sf", Json.o("words", words)));
		}
		final Map<String, String[]> f = new LinkedHashMap<String, String[]>();
		final Map<String, Integer> n = new HashMap<String, Integer>();
		for (String id : S == null ? new ArrayList<String>() : S.ids)
			for (String[] x : facet(cls, papers.get(id))) {
				f.put(x[0], x);
				n.merge(x[0], 1, Integer::sum);
			}
		List<String> keys = new ArrayList<String>(f.keySet());
		Collections.sort(keys, Comparator.comparingInt((String k) -> -n.get(k)).thenComparing(k -> k));
		for (String k : page(keys, r, "iCount"))
			words.add(Json.o("en", f.get(k)[1], "cn", f.get(k)[2], "key", k, "total", n.get(k)));
		String grp = cls.equals("12") ? "mdr" : cls.equals("13") ? "mdg" : cls.equals("14") ? "mdy" : "mdi";
		return Json.o("statistic", Json.o(grp, Json.o("words", words)));
	}

	/** febm_hist: the session's FEBM searches, newest first. */
	Map<String, Object> history(Map<String, String> r, Sess s) {
		List<String> h = new ArrayList<String>(s.hist);
		Collections.reverse(h);
		List<Object> out = new ArrayList<Object>();
		for (String no : page(h, r, "PageSize")) {
			Search S = searches.get(no);
			out.add(Json.o("SeaNo", no, "Total", S.ids.size(), "SName", S.sname, "KWord", S.kword, "SText", S.stext));
		}
		return Json.o("Result", out);
	}

	// ---------------------------------------------------------------- CTEBM

	/** ctebm_main: by keyword (word1) or by tree node (GoName=search, Tree), Filter = question category. */
	Map<String, Object> ctebm(Map<String, String> r) {
		List<String> ids = new ArrayList<String>();
		List<String> w = words(Collections.singletonMap("word1", v(r, "word1")));
		for (Map<String, String> q : questions.values()) {
			boolean hit = v(r, "Filter").isEmpty() || v(r, "Filter").contains(q.get("cat"));
			if (v(r, "GoName").equals("search"))
				hit &= within(q.get("tree").replace(' ', ','), v(r, "Tree"));
			else
				for (String x : w)
					hit &= (q.get("lcwt") + q.get("cnlcwt") + q.get("da") + q.get("cnda")).toLowerCase().contains(x);
			if (hit)
				ids.add(q.get("vid"));
		}
		return Json.o("total", ids.size(), "Result", picks(page(ids, r, "PageSize"), questions, "vid", "lcwt", "cnlcwt"));
	}

	/** ctebm_brow: a question, its answers and its graded evidence (paged). */
	Map<String, Object> ctebmContent(Map<String, String> r) {
		Map<String, String> q = questions.get(v(r, "cqid"));
		List<Object> ev = new ArrayList<Object>();
		for (String e : q == null ? new String[0] : q.get("evi").split(" ")) {
			String[] x = e.split(":");
			Map<String, Object> m = Json.pick(papers.get(x[0]), "vti", "cti", "vjt", "vyv");
			m.put("pid", x[0]);
			m.put("evi", x[1]);
			ev.add(m);
		}
		Map<String, Object> m = Json.pick(q, "lcwt", "cnlcwt", "da", "cnda");
		m.put("cqid", q == null ? "" : q.get("vid"));
		m.put("Result", page(ev, r, "PageSize"));
		return m;
	}
}
