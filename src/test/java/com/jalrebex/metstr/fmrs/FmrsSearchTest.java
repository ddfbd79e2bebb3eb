/*
 * Tests FmrsActivity: choosing a search type from its popup, typing words, searching, and checking
 * which result-screen Intent it starts; it also covers the stored search history and the
 * autocomplete screen. The fmrs field keeps the controller so that history() can pause and resume
 * the same activity after searches are stored through DBManager. The autocomplete screen is opened
 * by hand from the Intent it was asked for, and its result is handed back with receiveResult.
 */
package com.jalrebex.metstr.fmrs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalrebex.metstr.db.DBManager;
import com.jalrebex.metstrhd.MainActivity;
import com.jalrebex.metstrhd.R;

/** The FMRS entry screen: search of each type, the history, autocomplete. */
public class FmrsSearchTest extends FmrsTestBase {

	/**
	 * Set by fmrs() or directly in a test; history() needs it to pause and resume the screen under
	 * test.
	 */
	private ActivityController<FmrsActivity> fmrs;

	private FmrsActivity fmrs() {
		fmrs = Robolectric.buildActivity(FmrsActivity.class).setup();
		return fmrs.get();
	}

	private Intent searchAs(FmrsActivity a, String type, String words) {
		// The type is chosen before the words are typed and the search is tapped, and the button's
		// label confirms the choice took effect.
		click(a, R.id.selectTypeBtn);
		tap((ListView) popup().getContentView().findViewById(R.id.selectLv), type);
		assertEquals(type, text(a, R.id.selectTypeBtn));
		type(a, R.id.inputContent, words);
		click(a, R.id.searchLinear);
		// Returns the Intent the search tap started, read through the inherited started().
		return started(a);
	}

	/** Resumes the screen once the searches are stored, as on coming back from a result screen. */
	private ListView history(final int n) {
		// Searches are stored asynchronously, so the test waits until the database holds exactly n
		// of them.
		waitFor("searches stored", () -> new DBManager(app).queryHistoryRecord().size() == n);
		// Pausing and then resuming reloads the history list from the database, as happens on
		// coming back from a result screen.
		fmrs.pause().resume();
		final ListView lv = (ListView) fmrs.get().findViewById(R.id.historyRecordLv);
		waitFor("history shown", () -> lv.isShown() && lv.getCount() == n);
		return lv;
	}

	@Test
	public void homeTileOpensSearchAndEachTypeOpensItsResultsAndIsSaved() throws Exception {
		logIn("13900000001", "pw1", "B");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.fmrs_linear);
		fmrs = Robolectric.buildActivity(FmrsActivity.class, next(main, FmrsActivity.class)).setup();
		FmrsActivity a = fmrs.get();

		click(a, R.id.searchLinear);
		// An empty search box is refused with a toast and starts no screen.
		assertEquals("请输入搜索内容", toast());
		assertNull(started(a));

		Intent text = searchAs(a, "文本词", "asthma");
		assertEquals(TextSearchResultActivity.class.getName(), text.getComponent().getClassName());
		assertEquals("fmrs", text.getStringExtra("intent"));
		assertEquals("asthma", text.getStringExtra("keyword"));
		Intent theme = searchAs(a, "主题词", "hypertension");
		assertEquals(ThemeSearchResultActivity.class.getName(), theme.getComponent().getClassName());
		assertEquals("hypertension", theme.getStringExtra("keyword"));
		// The padded " Chinese " arrives trimmed as "Chinese".
		Intent jour = searchAs(a, "期刊", " Chinese ");
		assertEquals(JournalSearchResultActivity.class.getName(), jour.getComponent().getClassName());
		assertEquals("Chinese", jour.getStringExtra("keyword"));

		ListView lv = history(3);
		// The newest search, the journal one, is row 0, shown with its type label "期刊:".
		find(lv, "期刊:");
		assertEquals("Chinese", ((android.widget.TextView) lv.getChildAt(0).findViewById(R.id.showContent)).getText().toString());
	}

	@Test
	public void historyRowIsReusedCombinedAndCleared() {
		FmrsActivity a = fmrs();
		searchAs(a, "文本词", "asthma");
		searchAs(a, "主题词", "hypertension");
		ListView lv = history(2);

		// Clearing the box and switching the type to 期刊 means the history tap below must overwrite
		// both.
		type(a, R.id.inputContent, "");
		click(a, R.id.selectTypeBtn);
		tap((ListView) popup().getContentView().findViewById(R.id.selectLv), "期刊");
		tap(lv, "hypertension");
		assertEquals("hypertension", text(a, R.id.inputContent));
		assertEquals("主题词", text(a, R.id.selectTypeBtn));

		// The long tap opens the combine dialog; choosing OR joins the box text and the pressed
		// row with " OR ", so "hypertension" and "asthma" become "hypertension OR asthma".
		longTap(lv, "asthma");
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.orRB).performClick();
		d.findViewById(R.id.confirm_btn).performClick();
		assertEquals("hypertension OR asthma", text(a, R.id.inputContent));

		click(a, R.id.clearHistoryBtn);
		// The history block hides at once, but the database rows are deleted later, hence the
		// wait.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.historyLinear).getVisibility());
		waitFor("history deleted", () -> new DBManager(app).queryHistoryRecord().isEmpty());
	}

	@Test
	public void autocompleteFillsTheSearchBox() {
		FmrsActivity a = fmrs();
		click(a, R.id.searchboxBtn);
		// The search box button starts AutoCompleteActivity for a result.
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		AutoCompleteActivity auto = open(AutoCompleteActivity.class, asked.intent);
		type(auto, R.id.inputSearch, "asth");
		final ListView lv = (ListView) auto.findViewById(R.id.listView);
		waitFor("suggestions", () -> lv.getCount() == 1);
		find(lv, "哮喘");
		tap(lv, "Asthma");
		assertEquals("Asthma", text(auto, R.id.inputSearch));
		click(auto, R.id.confirmBtn);
		assertTrue(auto.isFinishing());
		// The autocomplete screen answers this caller with result code 1; HighSearchActivity's
		// rows get 2.
		assertEquals(1, shadowOf(auto).getResultCode());
		// Robolectric does not deliver the result by itself, so the finished screen's code and
		// Intent are passed back to the caller here.
		shadowOf(a).receiveResult(asked.intent, 1, shadowOf(auto).getResultIntent());
		assertEquals("Asthma", text(a, R.id.inputContent));
	}
}
