/*
 * Tests the journal screens: JournalSearchResultActivity with its grid, letter index bar and
 * subject drawer; JournalInfoActivity; and JournalDateActivity's holdings. Each path ends on the
 * TextSearchResultActivity that lists one issue's articles. grid() waits for an item count before
 * a list is read, and issue() taps an issue in either a grid or a list and then checks the result
 * screen. The expected counts, names and follow records rest on the test server's fixed journal
 * data.
 */
package com.jalrebex.metstr.fmrs;

import static org.junit.Assert.*;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalrebex.metstrhd.R;

/** Journals: search, A-Z index, subject tree, details, holdings, an issue's articles, following. */
public class JournalTest extends FmrsTestBase {

	private JournalSearchResultActivity journals(String keyword) {
		return open(JournalSearchResultActivity.class, new Intent(app, JournalSearchResultActivity.class).putExtra("keyword", keyword));
	}

	private AbsListView grid(Activity a, int id, final int n) {
		final AbsListView g = (AbsListView) a.findViewById(id);
		// Works for both grids and lists because both are AbsListViews, and it returns once the
		// adapter reaches exactly n items.
		waitFor(n + " items", () -> g.getCount() == n);
		return g;
	}

	private boolean drawerOpen(Activity a) {
		return ((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT);
	}

	/** Slides a finger onto a letter of the index bar and lifts it. */
	private void letter(Activity a, char c) {
		settle();
		View bar = a.findViewById(R.id.letterIndicator);
		// The bar's first child is taken to hold one view per letter from A on, so 'C' gives index
		// 2.
		View tv = ((ViewGroup) ((ViewGroup) bar).getChildAt(0)).getChildAt(c - 'A');
		// The touch lands at the letter's vertical centre and 5 px in from the bar's left edge.
		float y = tv.getTop() + tv.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
	}

	/** Taps an issue and opens its articles: the result screen shows the one article of that issue. */
	private void issue(Activity a, View holdings, String issue, String title) {
		// In a grid, an issue is an adapter item and is tapped as a row; in a ListView it is found
		// by its text and its clickable ancestor is tapped.
		if (holdings instanceof AbsListView && !(holdings instanceof ListView))
			tap((AbsListView) holdings, issue);
		else
			tapText(holdings, issue);
		Intent i = next(a, TextSearchResultActivity.class);
		assertEquals("journal", i.getStringExtra("intent"));
		final ListView lv = (ListView) open(TextSearchResultActivity.class, i).findViewById(R.id.listview);
		waitFor("the issue's article", () -> rows(lv) == 1);
		find(lv, title);
	}

	@Test
	public void journalsAreFoundByWordLetterAndSubject() {
		JournalSearchResultActivity a = journals("Chinese");
		AbsListView g = grid(a, R.id.journalGrid, 2);
		// The search also shows a total-count toast, read through the inherited totalToast().
		assertEquals("共检索到 2 条结果", totalToast());
		find(g, "Chinese Journal of General Practice");
		// Picking C reloads the same grid with three journals, and the search label shows "C".
		letter(a, 'C');
		grid(a, R.id.journalGrid, 3);
		assertEquals("C", text(a, R.id.showSearch));
		find(g, "Clinical Pharmacology Bulletin");

		click(a, R.id.treeLinear);
		assertTrue(drawerOpen(a));
		ListView tree = (ListView) grid(a, R.id.treeLv, 11);
		// Tapping a subject filters the grid to its journals and closes the drawer.
		tap(tree, "内分泌学");
		grid(a, R.id.journalGrid, 1);
		find(g, "Diabetes and Metabolism Reports");
		assertFalse(drawerOpen(a));
		click(a, R.id.treeLinear);
		// A long tap on 临床医学 also searches, giving six journals with the subject as the label.
		longTap(tree, "临床医学");
		grid(a, R.id.journalGrid, 6);
		assertEquals("临床医学", text(a, R.id.showSearch));
	}

	@Test
	public void journalShowsDetailsAndHoldingsOpensAnIssueAndIsFollowed() throws Exception {
		logIn("13900000004", "pw4", "B");
		final JournalSearchResultActivity a = journals("diabetes");
		tap(grid(a, R.id.journalGrid, 1), "Diabetes and Metabolism Reports");
		waitFor("details", () -> text(a, R.id.showJournalName).equals("Diabetes and Metabolism Reports"));
		assertEquals("1000-0003", text(a, R.id.showIssn));
		ListView years = (ListView) grid(a, R.id.dateList, 6);
		find(years, "35(4)");
		// Issue 33(3) is not shown until its year, 2022, is expanded.
		assertNull(findOrNull(years, "33(3)"));
		tapText(years, "2022");
		issue(a, years, "33(3)", "Metformin as first-line therapy in type 2 diabetes: a randomized trial of glycaemic control");

		click(a, R.id.collectBtn);
		waitFor("followed", () -> "关注成功".equals(toast()));
		// The follow record carries type jour, the journal id J03, and the logged-in phone number
		// as user.
		assertEquals("jour J03 13900000004", server.records.get(0).get("type") + " " + server.records.get(0).get("vid") + " "
				+ server.records.get(0).get("user"));
	}

	@Test
	public void journalScreenFollowsAndItsHoldingsOpenAnIssue() throws Exception {
		logIn("13900000005", "pw5", "B");
		final JournalInfoActivity a = open(JournalInfoActivity.class, new Intent(app, JournalInfoActivity.class).putExtra("id", "J03"));
		waitFor("details", () -> text(a, R.id.showJournalName).equals("Diabetes and Metabolism Reports"));
		click(a, R.id.collectBtn);
		waitFor("followed", () -> "关注成功".equals(toast()));
		// A second follow tap gets a different toast, so the journal is followed only once.
		click(a, R.id.collectBtn);
		waitFor("followed once", () -> "该期刊已关注".equals(toast()));

		click(a, R.id.dateBtn);
		JournalDateActivity d = open(JournalDateActivity.class, next(a, JournalDateActivity.class));
		AbsListView g = (AbsListView) d.findViewById(R.id.dateGrid);
		// Holdings for both years are shown before an issue is chosen.
		find(g, "2024");
		find(g, "2023");
		issue(d, g, "35(2)", "Lifestyle intervention for obesity and prevention of type 2 diabetes: a meta-analysis");
	}
}
