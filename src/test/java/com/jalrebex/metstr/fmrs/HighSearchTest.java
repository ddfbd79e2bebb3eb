/*
 * Tests HighSearchActivity, where each ListView row is one condition with a field, a term and a
 * logic operator, and the rows are combined into the keyword sent to TextSearchResultActivity.
 * term() fills a row's term by going through AutoCompleteActivity and handing its result back by
 * hand. Row indexes are on-screen child indexes, so a row scrolled out of view needs the first
 * visible position subtracted. The expected keywords read "(field = term) OP (field = term)": a
 * row with no term is left out, the default field is 全部字段, and the default operator is AND.
 */
package com.jalrebex.metstr.fmrs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrebex.metstrhd.R;

/** Advanced search: condition rows with fields, terms from autocomplete and AND/OR/NOT, limits. */
public class HighSearchTest extends FmrsTestBase {

	private View row(ListView rows, int n) {
		// Settles first so the rows are laid out; n is a child index, not an adapter position.
		settle();
		return rows.getChildAt(n);
	}

	/** Picks the row's term on the autocomplete screen, which answers with code 2 and the row. */
	private void term(HighSearchActivity a, ListView rows, int n, String word) {
		row(rows, n).findViewById(R.id.inputSearchWord).performClick();
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		AutoCompleteActivity auto = open(AutoCompleteActivity.class, asked.intent);
		type(auto, R.id.inputSearch, word);
		click(auto, R.id.confirmBtn);
		// Result code 2 marks a term for an advanced-search row, unlike the 1 the FmrsActivity
		// search box gets.
		assertEquals(2, shadowOf(auto).getResultCode());
		shadowOf(a).receiveResult(asked.intent, 2, shadowOf(auto).getResultIntent());
		// The row is looked up again after settling, because the list may rebuild its children
		// when the result arrives.
		assertEquals(word, ((TextView) row(rows, n).findViewById(R.id.inputSearchWord)).getText().toString());
	}

	@Test
	@Config(qualifiers = "w1280dp-h340dp")
	public void rowsScrolledOutOfSightAreSearchedToo() {
		// Caches the config before the screen opens, since open() caches nothing itself.
		cacheConfig();
		HighSearchActivity a = open(HighSearchActivity.class, new Intent(app, HighSearchActivity.class).putExtra("intent", "fmrs"));
		final ListView rows = (ListView) a.findViewById(R.id.listView);
		waitFor("three rows", () -> rows.getCount() == 3);
		term(a, rows, 0, "Asthma");
		for (int i = 0; i < 3; i++)
			click(a, R.id.addBtn);
		waitFor("six rows", () -> rows.getCount() == 6);
		// For example, if the first visible position becomes 2, the sixth row's child index is 5 -
		// 2 = 3.
		rows.setSelection(5);
		settle();
		assertTrue(rows.getFirstVisiblePosition() > 0);
		term(a, rows, 5 - rows.getFirstVisiblePosition(), "hypertension");
		click(a, R.id.searchBtn);
		// Only rows 0 and 5 have terms, so the four empty rows in between add nothing, and the
		// unset field and operator give 全部字段 and AND.
		assertEquals("(全部字段 = Asthma) AND (全部字段 = hypertension)", next(a, TextSearchResultActivity.class).getStringExtra("keyword"));
	}

	@Test
	public void conditionRowsWithLimitsSearchArticles() {
		cacheConfig();
		FmrsActivity f = Robolectric.buildActivity(FmrsActivity.class).setup().get();
		click(f, R.id.showFmrsTypePop);
		tap((ListView) popup().getContentView().findViewById(R.id.selectLv), "高级检索");
		HighSearchActivity a = open(HighSearchActivity.class, next(f, HighSearchActivity.class));
		final ListView rows = (ListView) a.findViewById(R.id.listView);
		waitFor("three rows", () -> rows.getCount() == 3);
		click(a, R.id.searchBtn);
		// With no term in any row, the search gives a toast and starts nothing.
		assertEquals("您尚未输入搜索条件", toast());
		assertNull(started(a));

		term(a, rows, 0, "Asthma");
		row(rows, 0).findViewById(R.id.itemLinear).performClick();
		Dialog fields = ShadowDialog.getLatestDialog();
		tap((ListView) fields.findViewById(R.id.listView), "标题");
		assertEquals("标题", ((TextView) row(rows, 0).findViewById(R.id.showSearchItem)).getText().toString());
		// The operator is set on row 1, and it joins row 1 to the row before it.
		row(rows, 1).findViewById(R.id.logicLinear).performClick();
		tap((ListView) popup().getContentView().findViewById(R.id.selectLv), "OR");
		term(a, rows, 1, "hypertension");
		// The added fourth row stays empty, so it does not show in the keyword.
		click(a, R.id.addBtn);
		waitFor("four rows", () -> rows.getCount() == 4);

		click(a, R.id.limitBtn);
		Dialog limits = ShadowDialog.getLatestDialog();
		// The chosen limit does not show in the keyword checked below.
		tapText(limits.getWindow().getDecorView(), "随机对照试验");
		limits.findViewById(R.id.confirmBtn).performClick();

		click(a, R.id.searchBtn);
		Intent i = next(a, TextSearchResultActivity.class);
		assertEquals("high", i.getStringExtra("intent"));
		assertEquals("(标题 = Asthma) OR (全部字段 = hypertension)", i.getStringExtra("keyword"));
		final ListView lv = (ListView) open(TextSearchResultActivity.class, i).findViewById(R.id.listview);
		// The result screen for this keyword lists three articles.
		waitFor("articles", () -> rows(lv) == 3);
		find(lv, "Amlodipine combined with low-dose diuretic in resistant hypertension");
	}
}
