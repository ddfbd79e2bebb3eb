/*
 * Drives TextSearchResultActivity against the stub server's article data. Each test opens the
 * screen through the base class's search intent and waits on the main looper until the list holds
 * an expected row count. It then sorts, filters, taps or scrolls as a user would and checks rows,
 * toasts and labels. The list fills in pages, so each count that results() waits for marks one
 * finished load.
 */
package com.jalrebex.metstr.fmrs;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrebex.metstr.ui.MultipleTextView;
import com.jalrebex.metstrhd.R;

/** Article results: pages, recommendations, sort, filter and Chinese titles. */
public class TextResultTest extends FmrsTestBase {

	/**
	 * Requires exactly n rows, not at least n, so a count that runs past n without stopping there
	 * makes the wait time out after 10 s.
	 */
	private ListView results(final TextSearchResultActivity a, final int n) {
		final ListView lv = (ListView) a.findViewById(R.id.listview);
		waitFor(n + " rows", () -> rows(lv) == n);
		settle();
		return lv;
	}

	private TextSearchResultActivity fmrs(String keyword) {
		return open(TextSearchResultActivity.class, search(TextSearchResultActivity.class, "fmrs", keyword));
	}

	/** The title of the nth article row on screen. */
	private String title(ListView lv, int n) {
		// Child views exist only for visible rows, so the position is shifted by the first visible
		// one, and the +1 skips position 0. For example, with the first visible position 0 and n =
		// 0, child 1 is read.
		return ((TextView) lv.getChildAt(n + 1 - lv.getFirstVisiblePosition()).findViewById(R.id.showTitle)).getText().toString();
	}

	@Test
	public void resultsComeInPagesWithTheirTotal() {
		TextSearchResultActivity a = fmrs("with");
		// The first page holds 15 of the 24 matches. Scrolling to the end loads the remaining 9 in
		// one more page, after which the footer says everything is loaded.
		ListView lv = results(a, 15);
		assertEquals("共检索到 24 条结果", totalToast());
		scrollToEnd(lv);
		results(a, 24);
		assertEquals("已加载全部", text(a, R.id.listview_foot_more));

		// With a keyword that matches nothing, the translate button turning invisible marks the
		// empty state, and the list stays at zero rows.
		TextSearchResultActivity none = fmrs("zzzz");
		waitFor("empty state", () -> none.findViewById(R.id.translateBtn).getVisibility() == View.INVISIBLE);
		assertEquals(0, rows((ListView) none.findViewById(R.id.listview)));
	}

	@Test
	public void aLoneAuthorShowsBeforeTheJournal() {
		TextSearchResultActivity a = fmrs("guideline");
		final ListView lv = (ListView) a.findViewById(R.id.listview);
		waitFor("rows", () -> rows(lv) > 0);
		// With a single author, the row text joins the author and the journal with a semicolon,
		// followed directly by the year.
		find(lv, "Guideline Group;Evid Based Med Dig.2023");
	}

	@Test
	public void termsAreRecommendedAndSearchedOnTap() {
		TextSearchResultActivity a = fmrs("asthma");
		final MultipleTextView chips = (MultipleTextView) a.findViewById(R.id.mulTextView);
		// An English keyword yields one chip. Tapping it replaces the search text with the bare
		// term, without the bracketed part, and reruns the search, which gives 3 rows.
		waitFor("recommendation", () -> chips.getChildCount() == 1);
		assertEquals("主题词推荐", text(a, R.id.showRecommandText));
		tapText(chips, "Asthma(哮喘)");
		assertEquals("Asthma", text(a, R.id.showSearch));
		results(a, 3);

		TextSearchResultActivity cn = fmrs("高血压");
		final MultipleTextView cnChips = (MultipleTextView) cn.findViewById(R.id.mulTextView);
		// A Chinese keyword yields three English suggestions, both plain phrases and terms with
		// their Chinese name.
		waitFor("translations", () -> cnChips.getChildCount() == 3);
		assertEquals("英文检索词推荐", text(cn, R.id.showRecommandText));
		find(cnChips, "blood pressure");
		find(cnChips, "Hypertension(高血压)");
		results(cn, 4);
	}

	@Test
	public void sortFilterAndChineseTitlesChangeTheList() {
		// Sort and filter choices come from the cached config, so it is loaded before the screen
		// opens.
		cacheConfig();
		TextSearchResultActivity a = fmrs("hypertension");
		ListView lv = results(a, 4);
		assertTrue(title(lv, 0).startsWith("Amlodipine combined"));

		click(a, R.id.sortLinear);
		// The sort options open in a popup list. Choosing one relabels the sort field and reorders
		// the rows, which shows as a changed first title.
		tap((ListView) popup().getContentView().findViewById(R.id.contentLv), "影响因子");
		assertEquals("影响因子", text(a, R.id.showSortType));
		waitFor("sorted by impact factor", () -> title(lv, 0).startsWith("Blood pressure lowering"));

		click(a, R.id.filterLinear);
		// In the filter dialog, ticking one study type and confirming narrows the four rows to
		// two.
		Dialog d = ShadowDialog.getLatestDialog();
		tapText(d.getWindow().getDecorView(), "随机对照试验");
		d.findViewById(R.id.confirmBtn).performClick();
		results(a, 2);
		assertTrue(title(lv, 0).startsWith("Intensive versus standard"));

		// The translate button toggles Chinese titles: the first click adds them to the rows and
		// the second removes them, checked after settle() so the list has redrawn.
		click(a, R.id.translateBtn);
		find(lv, "老年高血压患者强化与标准降压治疗的随机对照试验");
		click(a, R.id.translateBtn);
		settle();
		assertNull(findOrNull(lv, "老年高血压患者强化与标准降压治疗的随机对照试验"));
	}
}
