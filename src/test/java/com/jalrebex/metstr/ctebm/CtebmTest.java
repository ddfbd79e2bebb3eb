/*
 * Exercises the clinical-question screens: the category trees in CTEBMActivity, keyword search
 * with suggestions, CTEBMResultActivity with paged results, six filter tabs and a content pane,
 * and CTEBMContentActivity on its own. Pages are found by their place inside the ViewPager. Rows
 * are rebuilt from each list's adapter, skipping headers and footers, so checks read what the
 * adapter would draw. Evidence levels are counted as the star views whose background came from the
 * light_star drawable.
 */
package com.jalrebex.metstr.ctebm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrebex.metstr.testing.AppTestBase;
import com.jalrebex.metstrhd.MainActivity;
import com.jalrebex.metstrhd.R;

public class CtebmTest extends AppTestBase {

	@Test
	public void homeTileOpensTreesThatExpandCollapseAndOpenLeaves() throws Exception {
		logIn("13900000013", "pw1313", "D");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.ctebm_linear);
		Intent tile = started(main);
		assertEquals(CTEBMActivity.class.getName(), tile.getComponent().getClassName());
		CTEBMActivity a = Robolectric.buildActivity(CTEBMActivity.class, tile).setup().get();
		final ListView first = (ListView) page(a, 0).findViewById(R.id.listview);
		// The first tree starts with four top-level rows.
		waitFor("first tree", () -> rows(first, R.id.showContent).size() == 4);
		assertEquals(Arrays.asList("心血管系统", "内分泌与代谢", "呼吸系统", "神经与精神"), rows(first, R.id.showContent));
		// Tapping a parent loads its children, so 4 rows become 6 with the two children right
		// under it.
		first.performItemClick(null, 0, 0);
		// The loader adds the rows on its own thread; the parent is marked expanded when the dialog goes.
		waitFor("children", () -> rows(first, R.id.showContent).size() == 6 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList("心血管系统", "高血压", "冠心病与心力衰竭", "内分泌与代谢"), rows(first, R.id.showContent).subList(0, 4));
		// A second tap on the expanded parent collapses it back to 4 at once, with no wait.
		first.performItemClick(null, 0, 0);
		assertEquals(4, rows(first, R.id.showContent).size());
		// Expanding again loads the children a second time.
		first.performItemClick(null, 0, 0);
		waitFor("children again", () -> rows(first, R.id.showContent).size() == 6 && !ShadowDialog.getLatestDialog().isShowing());
		// Row 1 is now the first child, a leaf, which opens results with flag 1 and its code as
		// keyword.
		first.performItemClick(null, 1, 0);
		Intent leaf = started(a);
		assertEquals(CTEBMResultActivity.class.getName(), leaf.getComponent().getClassName());
		assertEquals(1, leaf.getIntExtra("flag", 0));
		assertEquals("S01.1", leaf.getStringExtra("keyword"));

		click(a, R.id.showSecondTab);
		// Gives the pager time to settle on the second page before it is looked up.
		advance(500);
		final ListView second = (ListView) page(a, 1).findViewById(R.id.listview);
		waitFor("second tree", () -> rows(second, R.id.showContent).size() == 5);
		assertEquals("全科医学", rows(second, R.id.showContent).get(1));
		second.performItemClick(null, 1, 0);
		assertEquals("K02", started(a).getStringExtra("keyword"));
		// Both action codes must have reached the server.
		waitFor("actions logged", () -> server.actions.containsKey("20") && server.actions.containsKey("21"));
	}

	@Test
	public void swipingAwayAndBackDuringTheFirstLoadShowsEachTopRowOnce() throws Exception {
		CTEBMActivity a;
		synchronized (server) { // the server answers once the user has swiped, as on a slow network
			a = Robolectric.buildActivity(CTEBMActivity.class).setup().get();
			click(a, R.id.showSecondTab);
			click(a, R.id.showFirstTab);
		}
		final ListView first = (ListView) page(a, 0).findViewById(R.id.listview);
		final ListView second = (ListView) page(a, 1).findViewById(R.id.listview);
		// The >= 4 here tolerates duplicate roots while waiting; the exact check follows.
		waitFor("both trees", () -> rows(first, R.id.showContent).size() >= 4 && rows(second, R.id.showContent).size() == 5);
		Thread.sleep(1000); // a second root load, if one started, has answered by now
		advance(100);
		// Exactly four roots, each once, even if swiping back started another root load.
		assertEquals(Arrays.asList("心血管系统", "内分泌与代谢", "呼吸系统", "神经与精神"), rows(first, R.id.showContent));
	}

	@Test
	public void searchRefusesEmptyInputAndOffersSuggestions() {
		CTEBMActivity a = Robolectric.buildActivity(CTEBMActivity.class).setup().get();
		click(a, R.id.searchBtn);
		// An empty keyword gives a toast and starts nothing.
		assertEquals("请输入检索内容", ShadowToast.getTextOfLatestToast());
		assertNull(started(a));
		final AutoCompleteTextView input = (AutoCompleteTextView) a.findViewById(R.id.inputKeyword);
		input.setText("二甲");
		// Each suggestion pairs a name with its other-language name in brackets; Chinese input
		// puts the Chinese name first.
		waitFor("Chinese suggestions", () -> input.getAdapter() != null && "二甲双胍(Metformin)".equals(input.getAdapter().getItem(0)));
		input.setText("metf");
		// English input puts the English name first.
		waitFor("English suggestions", () -> "Metformin(二甲双胍)".equals(input.getAdapter().getItem(0)));
		input.getOnItemClickListener().onItemClick(null, null, 0, 0);
		// Picking a suggestion keeps only the part before the bracket.
		assertEquals("Metformin", input.getText().toString());
		click(a, R.id.searchBtn);
		Intent search = started(a);
		assertEquals(CTEBMResultActivity.class.getName(), search.getComponent().getClassName());
		// A typed search sends flag 0, where a tree leaf sent flag 1.
		assertEquals(0, search.getIntExtra("flag", 1));
		assertEquals("Metformin", search.getStringExtra("keyword"));
	}

	@Test
	public void resultsPageByFifteenAndFilterBySixTabs() {
		Intent i = new Intent(app, CTEBMResultActivity.class).putExtra("flag", 1).putExtra("keyword", "K02");
		CTEBMResultActivity a = Robolectric.buildActivity(CTEBMResultActivity.class, i).setup().get();
		final ListView all = (ListView) page(a, 0);
		// Results come 15 to a page, and the total of 16 is reported in a toast.
		waitFor("first page", () -> rows(all, R.id.showEn).size() == 15);
		assertEquals("共检索到 16 条结果", totalToast());
		assertEquals("加载更多", footer(all));
		// Scrolls to position 15, the footer, then tells the scroll listener the list went idle,
		// after which the second page is expected.
		all.setSelection(15);
		advance(100);
		shadowOf(all).getOnScrollListener().onScrollStateChanged(all, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("second page", () -> rows(all, R.id.showEn).size() == 16);
		assertEquals("已加载全部", footer(all));

		// Row counts and opening words per filter tab. Index 0 is the unfiltered tab already
		// checked, so its entries go unused. The five filters split the 16 results as 1 + 4 + 6 +
		// 4 + 1 = 16.
		int[] counts = { 0, 1, 4, 6, 4, 1 };
		String[] firsts = { "", "Is metformin linked", "How should chronic cough", "In older adults", "Do statins",
				"Which patients with heart failure" };
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.headLinear);
		for (int t = 1; t < 6; t++) {
			final TextView tab = (TextView) ((ViewGroup) tabs.getChildAt(t)).getChildAt(0);
			tab.performClick();
			// Lets the pager finish moving before page(a, t) looks for the page t widths along.
			advance(500);
			final ListView lv = (ListView) page(a, t);
			final int n = counts[t];
			waitFor("tab " + t, () -> rows(lv, R.id.showEn).size() == n);
			assertTrue(tab.getText() + ": " + rows(lv, R.id.showEn).get(0), rows(lv, R.id.showEn).get(0).startsWith(firsts[t]));
			// The selected tab's text turns orange.
			assertEquals(a.getResources().getColor(R.color.orange), tab.getCurrentTextColor());
		}
	}

	@Test
	public void questionContentBesideResultsWithChineseAndToTop() {
		Intent i = new Intent(app, CTEBMResultActivity.class).putExtra("flag", 0).putExtra("keyword", "metformin");
		final CTEBMResultActivity a = Robolectric.buildActivity(CTEBMResultActivity.class, i).setup().get();
		ListView results = (ListView) page(a, 0);
		waitFor("results", () -> rows(results, R.id.showEn).size() == 2);
		click(a, R.id.translateBtn);
		results.performItemClick(null, 0, 0);
		waitFor("content", () -> text(a, R.id.showQuestionEn).contains("What is the first-line drug"));
		assertTrue(text(a, R.id.showAnswerEn).contains("Metformin, unless contraindicated"));
		assertEquals(View.GONE, a.findViewById(R.id.norecordLinear).getVisibility());
		// The content list is the first child of the pane that also holds the empty-state layout.
		ListView content = (ListView) ((ViewGroup) a.findViewById(R.id.norecordLinear).getParent()).getChildAt(0);
		assertEquals(4, rows(content, R.id.showEnContent).size());
		assertEquals("Clinical practice guideline on type 2 diabetes management in adults", rows(content, R.id.showEnContent).get(0));
		// The first evidence row shows five light stars.
		assertEquals(5, lightStars(row(content, 0)));
		assertEquals(View.GONE, row(content, 0).findViewById(R.id.showCnContent).getVisibility());

		// Scrolls down first so the to-top button has something to undo.
		content.setSelection(2);
		advance(100);
		assertTrue(content.getFirstVisiblePosition() > 0);
		click(a, R.id.totopBtn);
		advance(100);
		assertEquals(0, content.getFirstVisiblePosition());

		// The Chinese text becomes visible in both the question and the evidence rows.
		click(a, R.id.translateBtn);
		assertEquals(View.VISIBLE, a.findViewById(R.id.showQuestionCn).getVisibility());
		assertTrue(text(a, R.id.showQuestionCn).contains("新诊断2型糖尿病成人的一线用药"));
		assertEquals(View.VISIBLE, row(content, 0).findViewById(R.id.showCnContent).getVisibility());
		// The Chinese text stays shown when another result is opened.
		results.performItemClick(null, 1, 0);
		waitFor("next content", () -> text(a, R.id.showQuestionEn).contains("lactic acidosis"));
		assertTrue(text(a, R.id.showQuestionCn).contains("二甲双胍与老年患者乳酸酸中毒有关吗"));
		assertTrue(text(a, R.id.showAnswerCn).contains("肾功能"));
		click(a, R.id.translateBtn);
		// One more press hides the Chinese text again.
		assertEquals(View.GONE, a.findViewById(R.id.showQuestionCn).getVisibility());
	}

	@Test
	public void contentScreenShowsQuestionEvidenceLevelsAndChinese() {
		Intent i = new Intent(app, CTEBMContentActivity.class).putExtra("searchId", "Q02");
		final CTEBMContentActivity a = Robolectric.buildActivity(CTEBMContentActivity.class, i).setup().get();
		assertEquals("问题和结论", text(a, R.id.showTitle));
		waitFor("content", () -> text(a, R.id.showQuestionEn).contains("What is the first-line drug"));
		ListView lv = (ListView) a.findViewById(R.id.listview);
		int[] stars = new int[4];
		for (int k = 0; k < 4; k++)
			stars[k] = lightStars(row(lv, k));
		// The four evidence rows show 5, 4, 3 and 1 light stars.
		assertArrayEquals(new int[] { 5, 4, 3, 1 }, stars);
		// Row 1's message ends in a dot and four digits.
		assertTrue(rows(lv, R.id.showMsg).get(1).matches(".+\\.\\d{4}"));
		assertEquals("已加载全部", footer(lv));
		click(a, R.id.translateBtn);
		assertTrue(text(a, R.id.showAnswerCn).contains("如无禁忌首选二甲双胍"));
		assertTrue(rows(lv, R.id.showCnContent).get(1).startsWith("二甲双胍作为2型糖尿病一线治疗"));
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.showCnContent).getVisibility());
		click(a, R.id.translateBtn);
		assertEquals(View.GONE, a.findViewById(R.id.showAnswerCn).getVisibility());
	}

	/** The view pager's page at index i (laid out side by side). */
	private View page(Activity a, int i) {
		// Advances time first so the pager has laid out its children.
		advance(100);
		ViewPager vp = (ViewPager) a.findViewById(R.id.viewPager);
		// ViewPager places page i at left = i × width; for example, page 2 of a 480-pixel pager
		// sits at 960. A page the pager has not attached is not found and raises the error.
		for (int k = 0; k < vp.getChildCount(); k++)
			if (vp.getChildAt(k).getLeft() == i * vp.getWidth())
				return vp.getChildAt(k);
		throw new AssertionError("page " + i + " not shown");
	}

	/** Data row k of the list, as the list's adapter draws it. */
	private static View row(ListView lv, int k) {
		// Skips header views so that k counts data rows only.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + k, null, lv);
	}

	/** The texts of view id in each data row of the list. */
	private static List<String> rows(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		// Data rows are the adapter's count minus headers and footers; for example, 15 results
		// plus one footer give 16 - 0 - 1 = 15.
		for (int k = 0; k < lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount(); k++)
			out.add(((TextView) row(lv, k).findViewById(id)).getText().toString());
		return out;
	}

	private static int lightStars(View row) {
		ViewGroup level = (ViewGroup) row.findViewById(R.id.levelLinear);
		int n = 0;
		for (int k = 0; k < level.getChildCount(); k++)
			n += shadowOf(level.getChildAt(k).getBackground()).getCreatedFromResId() == R.drawable.light_star ? 1 : 0;
		return n;
	}

	private static String footer(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		// The footer is the adapter's last item.
		return ((TextView) ad.getView(ad.getCount() - 1, null, lv).findViewById(R.id.listview_foot_more)).getText().toString();
	}

}
