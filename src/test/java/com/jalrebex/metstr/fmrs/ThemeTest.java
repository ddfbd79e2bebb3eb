/*
 * Exercises the MeSH term screens against the stub server, with the config cached before every
 * test. Terms are reached three ways: the navigation entry of the search type popup, a term
 * search, and ThemeInfoActivity opened by term id. Each path ends by pressing search and checking
 * that the started intent names the theme search and the term. The test then counts the articles
 * on the result screen, a number that changes with the expansion, main-heading and subheading
 * options.
 */
package com.jalrebex.metstr.fmrs;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import com.jalrebex.metstrhd.R;

/** MeSH terms: the paged list, the tree drawer, a term's details and the article search by a term. */
public class ThemeTest extends FmrsTestBase {

	/**
	 * Every test here picks subheadings or options, so the presets are cached before each one.
	 */
	@Before
	public void config() {
		cacheConfig();
	}

	/**
	 * Waits for exactly n rows in the list with that id. Unlike the article results, it does not
	 * settle afterwards.
	 */
	private ListView list(Activity a, int id, final int n) {
		final ListView lv = (ListView) a.findViewById(id);
		waitFor(n + " rows", () -> rows(lv) == n);
		return lv;
	}

	private boolean drawerOpen(Activity a) {
		return ((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT);
	}

	/** Searches articles with the term as set on the screen: the result screen shows n articles. */
	private void articles(Activity a, int n) {
		click(a, R.id.searchBtn);
		// Whatever options are set, the intent that the search button started must carry the theme
		// intent and the same term keyword.
		Intent i = next(a, TextSearchResultActivity.class);
		assertEquals("theme", i.getStringExtra("intent"));
		assertEquals("Cardiovascular Diseases", i.getStringExtra("keyword"));
		list(open(TextSearchResultActivity.class, i), R.id.listview, n);
	}

	@Test
	public void navigationPagesTermsAndTheTreeOpensOne() {
		FmrsActivity f = Robolectric.buildActivity(FmrsActivity.class).setup().get();
		click(f, R.id.showFmrsTypePop);
		tap((ListView) popup().getContentView().findViewById(R.id.selectLv), "主题词导航");
		final ThemeSearchResultActivity a = open(ThemeSearchResultActivity.class, next(f, ThemeSearchResultActivity.class));
		// The tree drawer starts open on this screen. Picking a leaf term closes it, which the
		// test checks at the end.
		assertTrue(drawerOpen(a));
		// The 36 terms arrive 15 per page, so the first scroll to the end brings the list to 30.
		ListView lv = list(a, R.id.listview, 15);
		assertEquals("共检索到 36 条结果", totalToast());
		find(lv, "Anti-Infective Agents");
		scrollToEnd(lv);
		list(a, R.id.listview, 30);

		// The tree grows as nodes expand: 4 roots, then 10 after the first tap adds 6 children,
		// then 12 after the second adds 2. Tapping a leaf loads its details instead of expanding.
		ListView tree = list(a, R.id.treeLv, 4);
		tap(tree, "疾病");
		list(a, R.id.treeLv, 10);
		tap(tree, "感染");
		list(a, R.id.treeLv, 12);
		tap(tree, "流行性感冒");
		waitFor("details", () -> text(a, R.id.showThemeTitle).equals("Influenza, Human(流行性感冒)"));
		assertEquals("An acute viral infection caused by influenza viruses.", text(a, R.id.showEnNotes));
		assertFalse(drawerOpen(a));
	}

	@Test
	public void termSearchesArticlesWithSubheadingsAndOptions() {
		final ThemeSearchResultActivity a = open(ThemeSearchResultActivity.class,
				search(ThemeSearchResultActivity.class, "fmrs_theme_result", "cardiovascular"));
		// Two terms match. Tapping one loads its details into this same screen.
		tap(list(a, R.id.listview, 2), "Cardiovascular Diseases");
		waitFor("details", () -> text(a, R.id.showThemeTitle).equals("Cardiovascular Diseases(心血管疾病)"));
		assertEquals("心脏和血管的疾病。", text(a, R.id.showCnNotes));
		// Article counts by option: 11 by default, 1 with expansion turned off, 9 with the main
		// heading only, and 3 with one subheading. Each option is clicked again before the next
		// one, so only one is on at a time.
		articles(a, 11);
		click(a, R.id.noExpansionLinear);
		articles(a, 1);
		click(a, R.id.noExpansionLinear);
		click(a, R.id.justMainLinear);
		articles(a, 9);
		click(a, R.id.justMainLinear);
		tapText(a.findViewById(R.id.viceThemeList), "Prevention & Control(预防和控制)");
		articles(a, 3);
	}

	@Test
	public void termScreenSearchesWithTheChosenSubheadings() {
		// Opened with only a term id, so the title appearing shows that the details were fetched.
		final ThemeInfoActivity a = open(ThemeInfoActivity.class,
				new Intent(app, ThemeInfoActivity.class).putExtra("id", "M01").putExtra("intent", "fmrs_theme_result"));
		waitFor("details", () -> text(a, R.id.showThemeTitle).equals("Cardiovascular Diseases(心血管疾病)"));
		click(a, R.id.selectViceThemeLinear);
		assertTrue(drawerOpen(a));
		tapText(a.findViewById(R.id.viceThemeList), "Prevention & Control(预防和控制)");
		// Confirm closes the drawer and copies the ticked subheading into the selected list.
		// Together with main heading only, this gives 2 articles.
		click(a, R.id.confirmBtn);
		assertFalse(drawerOpen(a));
		find(a.findViewById(R.id.selectedViceThemeLv), "Prevention & Control(预防和控制)");
		click(a, R.id.justMainLinear);
		articles(a, 2);
	}
}
