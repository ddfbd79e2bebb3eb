/*
 * Exercises FebmActivity's four search pages, PICO, clinical question, theme word and free text,
 * along with the standalone clinical and theme search screens. The tests check the keyword each
 * page builds, the results it opens, and the history it stores through DBManager and shows again.
 * The word lookup and autocomplete are covered as well. febm keeps the controller of the activity
 * it builds, so historyAfterReturn can pause and resume that same activity and make it reload its
 * history.
 */
package com.jalrebex.metstr.febm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrebex.metstr.db.DBManager;
import com.jalrebex.metstrhd.MainActivity;
import com.jalrebex.metstrhd.R;

/** The four search pages of FebmActivity, their history, the word lookup and autocomplete. */
public class FebmSearchTest extends FebmTestBase {

	/**
	 * Holds the controller of the activity the last febm call built; historyAfterReturn needs it,
	 * so it must follow such a call.
	 */
	private ActivityController<FebmActivity> febm;

	private FebmActivity febm() {
		febm = Robolectric.buildActivity(FebmActivity.class).setup();
		return febm.get();
	}

	private View screen(FebmActivity a) {
		return a.getWindow().getDecorView();
	}

	/**
	 * Sets the text on the view directly, without focus or key events.
	 */
	private void type(FebmActivity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Back from the result list: FebmActivity resumes and reloads the page's history. */
	private ListView historyAfterReturn(int listId) {
		// Pausing and resuming the kept controller makes FebmActivity reload the history shown on
		// its current page.
		febm.pause().resume();
		final ListView lv = (ListView) febm.get().findViewById(listId);
		// The reload is asynchronous, so the list must be both shown and filled before it is
		// returned.
		waitFor("history", () -> lv.isShown() && lv.getAdapter().getCount() > 0);
		return lv;
	}

	@Test
	public void picoSearchFromHomeTileListsMatchingEvidence() throws Exception {
		logIn("13800000001", "pw1", "C");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.febm_linear);
		FebmActivity febm = open(nextStarted(main));
		touch(febm.findViewById(R.id.inputP));
		type(febm, R.id.inputP, "hypertension");
		type(febm, R.id.inputO, "stroke");
		click(febm, R.id.searchBtn);
		Intent i = nextStarted(febm);
		assertEquals("hypertension AND stroke", i.getStringExtra("keyword"));
		ListView lv = loaded(open(i), R.id.listview);
		assertEquals(1, count(lv, "Blood pressure lowering for prevention of cardiovascular disease"));
		assertEquals(3, lv.getAdapter().getCount()); // the spacer, one paper, the footer
		// Both action keys must reach the server; they arrive after the results, so they are
		// awaited.
		waitFor("usage counted", () -> server.actions.containsKey("7") && server.actions.containsKey("18"));
	}

	@Test
	public void febmTileNeedsLetterC() throws Exception {
		// Rights "B" alone are refused at the home tile and nothing is started; an empty search on
		// FebmActivity is refused as well.
		logIn("13800000001", "pw1", "B");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.febm_linear);
		waitForToast("您没有权限对此进行操作");
		assertNull(nextStarted(main));
		FebmActivity febm = febm();
		click(febm, R.id.searchBtn);
		waitForToast("请输入后再进行检索");
		assertNull(nextStarted(febm));
	}

	@Test
	public void picoCheckScreenReturnsTheChosenTermToItsField() throws Exception {
		FebmActivity a = febm();
		type(a, R.id.inputI, "inhaled corticosteroid");
		// The check screen is started for a result by hand, with the field flag "i" and a Chinese
		// word to look up.
		a.startActivityForResult(new Intent(a, PICOCheckActivity.class).putExtra("flag", "i").putExtra("keyword", "哮喘"), 0);
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		PICOCheckActivity check = open(req.intent);
		waitFor("lookup", () -> text(check, R.id.showEnThemeWord).equals("Asthma"));
		assertTrue(check.findViewById(R.id.enRecommandLinear).isShown());
		tap(check.findViewById(R.id.mulTextView), "Asthma");
		Dialog d = dialog();
		d.findViewById(R.id.orRB).performClick();
		d.findViewById(R.id.confirm_btn).performClick();
		assertTrue(check.isFinishing());
		shadowOf(a).receiveResult(req.intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
		assertEquals("inhaled corticosteroid OR Asthma", text(a, R.id.inputI));
	}

	@Test
	public void clinicalQuestionSearchByCategoryAndScopeKeepsHistory() throws Exception {
		FebmActivity a = febm();
		tap(screen(a), "临床问题");
		type(a, R.id.inputKeyword, "heart failure");
		click(a, R.id.btn4); // 预后: P
		click(a, R.id.btn7); // 精确: P as the main category
		click(a, R.id.clinicalSearchBtn);
		ListView lv = loaded(open(nextStarted(a)), R.id.listview);
		assertEquals(1, count(lv, "Risk prediction of heart failure readmission"));
		assertEquals(1, count(lv, "Heart failure prognosis in diabetes"));
		assertEquals(4, lv.getAdapter().getCount()); // not the therapy papers where P comes second
		waitFor("stored", () -> new DBManager(app).queryClinicalHistoryRecord().size() == 1);
		ListView history = historyAfterReturn(R.id.historyRecordLv);
		// The field is emptied first so that the history tap is seen to fill it in.
		type(a, R.id.inputKeyword, "");
		tapRow(history, "heart failure");
		assertEquals("heart failure", text(a, R.id.inputKeyword));
	}

	@Test
	public void standaloneClinicalSearchOpensResultsAndShowsHistory() throws Exception {
		// The controller is kept so the screen can be paused and resumed to reload its history.
		ActivityController<ClinicalSearchActivity> c = Robolectric.buildActivity(ClinicalSearchActivity.class).setup();
		ClinicalSearchActivity s = c.get();
		((TextView) s.findViewById(R.id.inputKeyword)).setText("asthma");
		s.findViewById(R.id.btn5).performClick(); // 临床预测: C
		s.findViewById(R.id.clinicalSearchBtn).performClick();
		ListView lv = loaded(open(nextStarted(s)), R.id.listview);
		assertEquals(1, count(lv, "Predicting asthma exacerbations in children"));
		assertEquals(3, lv.getAdapter().getCount());
		waitFor("stored", () -> new DBManager(app).queryClinicalHistoryRecord().size() == 1);
		c.pause().resume();
		ListView history = (ListView) s.findViewById(R.id.historyRecordLv);
		waitFor("history", () -> history.isShown() && count(history, "asthma") == 1);
	}

	@Test
	public void themeWordSearchOpensTermListAndKeepsHistory() throws Exception {
		FebmActivity a = febm();
		tap(screen(a), "主题词");
		type(a, R.id.themeInputKeyword, "asthma");
		click(a, R.id.themeSearchBtn);
		FebmThemeResultActivity r = open(nextStarted(a));
		ListView lv = loaded(r, R.id.listview);
		assertEquals(1, count(lv, "Asthma|哮喘"));
		waitFor("stored", () -> new DBManager(app).queryFebmThemeHistoryRecord().size() == 1);
		ListView history = historyAfterReturn(R.id.themeHistoryRecordLv);
		assertFalse(a.findViewById(R.id.themeNorecordLinear).isShown());
		click(a, R.id.themeClearHistoryBtn);
		// Clearing shows the empty-history view at once, while the database is emptied
		// asynchronously and so is awaited.
		assertTrue(a.findViewById(R.id.themeNorecordLinear).isShown());
		waitFor("cleared", () -> new DBManager(app).queryFebmThemeHistoryRecord().isEmpty());
		assertEquals(0, history.getAdapter().getCount());
	}

	@Test
	public void standaloneThemeSearchOpensTheTermList() throws Exception {
		FebmThemeActivity s = Robolectric.buildActivity(FebmThemeActivity.class).setup().get();
		((TextView) s.findViewById(R.id.themeInputKeyword)).setText("cough");
		s.findViewById(R.id.themeSearchBtn).performClick();
		ListView lv = loaded(open(nextStarted(s)), R.id.listview);
		assertEquals(1, count(lv, "Cough|咳嗽"));
	}

	@Test
	public void freeTextSearchInTheChosenFieldRestoresFieldFromHistory() throws Exception {
		FebmActivity a = febm();
		tap(screen(a), "文本");
		click(a, R.id.textShowSelect);
		// The field is picked from a dialog list, and the history row records it with the word as
		// "标题:|asthma".
		tapRow((ListView) dialog().findViewById(R.id.listView), "标题");
		assertEquals("标题", text(a, R.id.textShowSelect));
		type(a, R.id.textInputKeyword, "asthma");
		click(a, R.id.textSearchBtn);
		ListView lv = loaded(open(nextStarted(a)), R.id.listview);
		assertEquals(1, count(lv, "Inhaled corticosteroid plus albuterol"));
		assertEquals(1, count(lv, "Predicting asthma exacerbations"));
		assertEquals(0, count(lv, "Chronic cough")); // asthma only in its abstract and MeSH terms
		waitFor("stored", () -> new DBManager(app).queryFebmTextHistoryRecord().size() == 1);
		ListView history = historyAfterReturn(R.id.textHistoryRecordLv);
		assertEquals(1, count(history, "标题:|asthma"));
		// The field is switched to "全部", so the history tap must bring back "标题" from the stored
		// entry.
		click(a, R.id.textSelectImage);
		tapRow((ListView) dialog().findViewById(R.id.listView), "全部");
		tapRow(history, "asthma");
		assertEquals("标题", text(a, R.id.textShowSelect));
	}

	@Test
	public void wordLookupInsertsTranslationIntoTheFieldItWasOpenedFor() throws Exception {
		FebmActivity a = febm();
		type(a, R.id.inputP, "心衰");
		// Focus on the P field is what sends the lookup's chosen term back to P.
		a.findViewById(R.id.inputP).requestFocus();
		click(a, R.id.pCheckBtn);
		assertEquals("心衰", text(a, R.id.checkInputKeyword));
		// A Chinese word shows the recommendation panel.
		assertTrue(a.findViewById(R.id.enRecommandLinear).isShown());
		click(a, R.id.checkSearchBtn);
		waitFor("lookup", () -> text(a, R.id.showEnThemeWord).equals("Heart Failure"));
		assertEquals("心力衰竭", text(a, R.id.showCnThemeWord));
		assertTrue(text(a, R.id.showThemeNotes).startsWith("Inability of the heart"));
		tap(a.findViewById(R.id.mulTextView), "heart failure");
		dialog().findViewById(R.id.notRB).performClick();
		dialog().findViewById(R.id.confirm_btn).performClick();
		// The chosen term is appended after the field's text with the NOT chosen in the dialog.
		assertEquals("心衰 NOT heart failure", text(a, R.id.inputP));
		// an English word needs no translations, whatever the P field holds
		tap(screen(a), "临床问题");
		type(a, R.id.inputKeyword, "asthma");
		a.findViewById(R.id.inputKeyword).requestFocus();
		click(a, R.id.clinicalCheckBtn);
		assertFalse(a.findViewById(R.id.enRecommandLinear).isShown());
	}

	@Test
	public void autocompleteSuggestsTermsInEachInput() throws Exception {
		FebmActivity a = febm();
		pick(a, R.id.inputKeyword, "hyper", "Hypertension(高血压)", "Hypertension");
		pick(a, R.id.inputC, "高血", "高血压(Hypertension)", "高血压");
	}

	private void pick(FebmActivity a, int id, String typed, String suggestion, String inserted) {
		// A typed fragment must bring an asynchronous list of suggestions, and the first
		// suggestion must be the expected one.
		final AutoCompleteTextView in = (AutoCompleteTextView) a.findViewById(id);
		in.setText(typed);
		waitFor("suggestions", () -> in.getAdapter() != null && in.getAdapter().getCount() > 0);
		assertEquals(suggestion, in.getAdapter().getItem(0));
		final Object shown = in.getAdapter();
		// The item-click listener is called directly with position 0, which inserts the term
		// without its bracketed translation.
		in.getOnItemClickListener().onItemClick(null, null, 0, 0); // the tap on the first suggestion
		assertEquals(inserted, in.getText().toString());
		// The inserted word starts a new lookup, seen as a different adapter object from the one
		// shown before.
		waitFor("suggestions for the inserted word", () -> in.getAdapter() != shown);
	}
}
