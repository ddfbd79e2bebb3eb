/*
 * Opens the FEBM menu's screens as a user does, from FebmActivity's popup or straight from an
 * intent, and checks them against the test server. The MeSH tree screen expands branches and opens
 * term details that start a literature search. The navigation screen opens papers from ICD-10
 * codes and term lists from MeSH classes, and the strategy screen combines earlier searches. menu
 * builds a fresh FebmActivity for each call and returns the intent its chosen entry started.
 * listShowing tells apart lists that share an id by the text they show.
 */
package com.jalrebex.metstr.febm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrebex.metstr.common.IntentData;
import com.jalrebex.metstr.fmrs.ThemeInfoActivity;
import com.jalrebex.metstrhd.R;

/** The FEBM menu's screens: the MeSH tree with term details, navigation by trees, and the search strategy. */
public class FebmMenuTest extends FebmTestBase {

	/** FebmActivity's menu entry, opened as the user picks it. */
	private Intent menu(String entry) {
		FebmActivity febm = Robolectric.buildActivity(FebmActivity.class).setup().get();
		click(febm, R.id.showTypePop);
		pickFromPopup(R.id.selectLv, entry);
		return nextStarted(febm);
	}

	/** The list (of several with one id) that shows the given text. */
	private ListView listShowing(View v, String text) {
		// A ListView is tested before any children are searched, the tree is searched depth-first,
		// and null is returned when no list shows the text.
		if (v instanceof ListView && count((ListView) v, text) > 0)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView lv = listShowing(((ViewGroup) v).getChildAt(i), text);
				if (lv != null)
					return lv;
			}
		return null;
	}

	@Test
	public void meshTreeOpensTermDetailsThatSearchLiterature() throws Exception {
		cacheConfig();
		FebmThemeResultActivity t = open(menu("主题词导航"));
		ListView tree = (ListView) t.findViewById(R.id.treeLv);
		assertTrue(tree.isShown()); // no keyword: the tree drawer opens at once
		waitFor("tree", () -> count(tree, "疾病") > 0);
		tapRow(tree, "疾病");
		waitFor("categories", () -> count(tree, "呼吸道疾病") == 1);
		tapRow(tree, "呼吸道疾病");
		waitFor("terms", () -> count(tree, "哮喘") == 1);
		tapRow(tree, "哮喘");
		waitFor("details", () -> text(t, R.id.showThemeTitle).equals("Asthma(哮喘)"));
		// Choosing a term closes the tree and shows its details.
		assertFalse(tree.isShown());
		assertTrue(text(t, R.id.showEnNotes).startsWith("Chronic airway inflammation"));
		tap(t.findViewById(R.id.viceThemeList), "Drug Therapy(药物疗法)");
		// The subheading and the major-topic switch narrow the search the details button starts.
		click(t, R.id.justMainLinear);
		click(t, R.id.contentSearchBtn);
		ListView lv = loaded(open(nextStarted(t)), R.id.listview);
		assertEquals(3, lv.getAdapter().getCount()); // asthma as major topic, with drug therapy
		assertEquals(1, count(lv, "Inhaled corticosteroid plus albuterol"));
	}

	@Test
	public void meshTreeBranchesOpenedTogetherEachListTheirOwnChildren() throws Exception {
		FebmThemeResultActivity t = open(menu("主题词导航"));
		ListView tree = (ListView) t.findViewById(R.id.treeLv);
		waitFor("tree", () -> count(tree, "化学品和药物") == 1);
		tapRow(tree, "疾病");
		// The loop waits until work is queued on the main looper without running it, so the
		// diseases have arrived but are not shown when the second branch is tapped; it gives up
		// after ten seconds.
		shadowOf(Looper.getMainLooper()).idle(); // the tap itself
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
			Thread.sleep(10); // the diseases have arrived but are not shown yet
		tapRow(tree, "化学品和药物");
		waitFor("drugs", () -> count(tree, "降血糖药") == 1 && count(tree, "呼吸道疾病") == 1);
		List<String> rows = rows(tree);
		int diseases = rows.indexOf("|疾病"), drugs = rows.indexOf("|化学品和药物");
		// The offsets show that each branch's children sit right below their own parent. The next
		// top-level row comes six rows after the drugs, so that branch lists five children.
		assertTrue(rows.get(diseases + 3).endsWith("|呼吸道疾病"));
		assertTrue(rows.get(drugs + 1).endsWith("|降血糖药"));
		assertTrue(rows.get(drugs + 5).endsWith("|支气管扩张药"));
		assertEquals("|分析、诊断和治疗技术及设备", rows.get(drugs + 6));
		tapRow(tree, "化学品和药物"); // loaded and expanded: folds up
		waitFor("drugs folded", () -> count(tree, "降血糖药") == 0);
	}

	@Test
	public void termListOfAClassSearchesTheTypedWord() throws Exception {
		// IntentData is a shared singleton, so its map is cleared before the class and code the
		// term list needs are put in.
		IntentData.getInstance().getParamMap().clear();
		IntentData.getInstance().getParamMap().put("GoName", "disease");
		IntentData.getInstance().getParamMap().put("Code", "C14");
		FebmThemeResultActivity t = open(new Intent(app, FebmThemeResultActivity.class).putExtra("intent", "navigation_disease")
				.putExtra("keyword", "心血管疾病 (5)").putExtra("title", "MESH疾病").putExtra("id", "C14"));
		ListView lv = loaded(t, R.id.listview);
		assertEquals(1, count(lv, "Hypertension|高血压"));
		type(t, R.id.inputKeyword, "asthma");
		click(t, R.id.searchBtn);
		// A typed word replaces the class's term list, so hypertension must then be gone.
		waitFor("typed search", () -> count(lv, "Asthma|哮喘") == 1);
		assertEquals(0, count(lv, "Hypertension"));
	}

	@Test
	public void navigationTreesOpenPapersByIcdAndTermsByClass() throws Exception {
		NavigationActivity n = open(menu("导航检索"));
		View screen = n.getWindow().getDecorView();
		waitFor("ICD-10", () -> listShowing(screen, "循环系统疾病") != null);
		ListView icd = listShowing(screen, "循环系统疾病");
		tapRow(icd, "循环系统疾病");
		// The chosen chapter's codes are shown with their paper counts.
		waitFor("codes", () -> count(icd, "原发性高血压 (4)") == 1);
		tapRow(icd, "原发性高血压");
		Intent papers = nextStarted(n);
		assertEquals("ICD-10疾病", papers.getStringExtra("title"));
		ListView lv = loaded(open(papers), R.id.listview);
		assertEquals(6, lv.getAdapter().getCount());
		assertEquals(1, count(lv, "Home blood pressure monitoring"));

		click(n, R.id.showSecondTab);
		waitFor("MeSH classes", () -> listShowing(screen, "心血管疾病 (5)") != null);
		tapRow(listShowing(screen, "心血管疾病 (5)"), "心血管疾病");
		NavigationResultActivity terms = open(nextStarted(n));
		ListView tl = loaded(terms, R.id.listview);
		assertEquals("MESH疾病", text(terms, R.id.showTitle));
		assertEquals(6, tl.getAdapter().getCount()); // five terms and the footer
		tapRow(tl, "Hypertension");
		Intent info = nextStarted(terms);
		assertEquals(ThemeInfoActivity.class.getName(), info.getComponent().getClassName());
		// The term details are opened with intent "clinical_theme_result" and the term's id.
		assertEquals("clinical_theme_result", info.getStringExtra("intent"));
		assertEquals("M02", info.getStringExtra("id"));
	}

	@Test
	public void strategyCombinesEarlierSearchesAndSearchesAgain() throws Exception {
		// These two searches become #1 and #2 in the history, with the newest first.
		textSearch("asthma");
		textSearch("children");
		StrategyActivity s = open(menu("检索历史"));
		ListView lv = loaded(s, R.id.listview);
		assertEquals(3, lv.getAdapter().getCount());
		assertTrue(rows(lv).get(0).startsWith("#2|children"));
		tapRow(lv, "#1");
		dialog().findViewById(R.id.confirm_btn).performClick();
		tapRow(lv, "#2");
		dialog().findViewById(R.id.confirm_btn).performClick(); // no logic chosen: both terms must hold
		// The two chosen searches are joined with two spaces and no operator.
		assertEquals("#1  #2", text(s, R.id.showStrategy));
		click(s, R.id.confirmBtn);
		ListView res = loaded(open(nextStarted(s)), R.id.listview);
		// Only the paper matching both asthma and children is found, not the one about children
		// alone.
		assertEquals(1, count(res, "Predicting asthma exacerbations in children"));
		assertEquals(0, count(res, "pneumonia in children"));
		click(s, R.id.clearBtn);
		assertEquals("", ((TextView) s.findViewById(R.id.showStrategy)).getText().toString());
	}
}
