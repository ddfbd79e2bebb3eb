/*
 * Provides the FEBM screen tests with Robolectric helpers for a few jobs: launching the activity
 * an Intent names, waiting for a paged list's reply, turning view trees and adapter rows into
 * text, and tapping rows, views, dialogs and popups. The text helpers build on one another: texts
 * walks a view tree, rows applies it to each adapter view, and count and tapRow search the joined
 * strings. textSearch fills the shared IntentData map before it builds the result screen, because
 * the screen is built with whatever the map holds at that point. Members such as app and waitFor
 * are inherited from AppTestBase.
 */
package com.jalrebex.metstr.febm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrebex.metstr.common.IntentData;
import com.jalrebex.metstr.testing.AppTestBase;
import com.jalrebex.metstrhd.R;

/** What the FEBM tests share: the cached FEBM config, starting screens from their callers' Intents, reading lists. */
public abstract class FebmTestBase extends AppTestBase {

	/** Starts the activity the Intent names, as the system would for the screen that put it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) throws Exception {
		assertNotNull("no screen started", intent);
		// The class is loaded by the name in the Intent's component, so the Intent must name its
		// component explicitly; an implicit Intent has a null component and fails here.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() drives the activity through creation to resumed and visible, so its views exist
		// and any loads begun in onCreate or onResume have started.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected Intent nextStarted(Activity a) {
		// Robolectric hands out each started Intent once, oldest first, so repeated calls move
		// through the started screens in order and give null when none are left.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The result list of a free-text search, opened as FebmActivity's text search opens it. */
	protected ClinicalSearchResultActivity textSearch(String words) throws Exception {
		// IntentData is a single shared instance, so clearing it first keeps parameters left by an
		// earlier search or test out of this one.
		IntentData.getInstance().getParamMap().clear();
		IntentData.getInstance().getParamMap().put("GoName", "top_free");
		IntentData.getInstance().getParamMap().put("post_words", words);
		IntentData.getInstance().getParamMap().put("Post_Field", "ALL");
		ClinicalSearchResultActivity r = open(new Intent(app, ClinicalSearchResultActivity.class).putExtra("intent", "febm_text")
				.putExtra("keyword", words).putExtra("title", "文本词查询"));
		loaded(r, R.id.listview);
		return r;
	}

	/** Waits until the paged list has its reply (its tag holds the paging state). */
	protected ListView loaded(Activity a, int id) {
		final ListView lv = (ListView) a.findViewById(id);
		// The wait goes on while the tag is null or converts to 2; any other paging value counts
		// as a reply.
		waitFor("list reply", () -> lv.getTag() != null && com.jalrebex.metstr.util.StringUtils.toInt(lv.getTag()) != 2);
		return lv;
	}


	/** The texts of every visible TextView under v. */
	protected List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A hidden or gone view adds nothing and neither do its children, so collapsed parts of a
		// row never show up in the text.
		if (v == null || v.getVisibility() != View.VISIBLE)
			return out;
		// Buttons and edit fields are TextView subclasses, so their texts are collected as well.
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** Each row of a list as its adapter draws it (headers and footers included), texts joined by "|". */
	protected List<String> rows(AdapterView<?> lv) {
		List<String> out = new ArrayList<String>();
		Adapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			out.add(String.join("|", texts(a.getView(i, null, lv))));
		return out;
	}

	/** The number of rows whose text holds the given text. */
	protected int count(AdapterView<?> lv, String text) {
		int n = 0;
		for (String r : rows(lv))
			n += r.contains(text) ? 1 : 0;
		return n;
	}

	/** Taps the row that shows just the given text, else the first row that holds it. */
	protected void tapRow(AdapterView<?> lv, String text) {
		List<String> rows = rows(lv);
		// An exact match on a whole joined row beats earlier rows that only contain the text: with
		// rows ["A|b", "A"] and text "A", index 1 is tapped, not 0.
		int exact = rows.indexOf(text);
		for (int i = 0; i < rows.size(); i++)
			if (exact < 0 ? rows.get(i).contains(text) : i == exact) {
				// getChildAt takes an on-screen index, hence the first visible position is
				// subtracted; a row off screen gives a null view, while its position and id still
				// reach the listener.
				lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, lv.getItemIdAtPosition(i));
				return;
			}
		throw new AssertionError("no row " + text + " in " + rows);
	}

	/** Taps the shown view whose text starts with the given text (or the clickable view around it). */
	protected void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull("not shown: " + text, v);
		// Climbs to the nearest ancestor with a click listener; if there is none, it stops at the
		// topmost View and clicks that.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
	}

	protected TextView find(View v, String text) {
		// isShown is false if this view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!v.isShown())
			return null;
		// Prefix match, searched depth first in child order; the first hit wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** A finger down and up on v. */
	protected void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Both events fall at (2, 2) inside v, and the release comes 50 ms after the press, which
		// makes a short tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
	}

	protected Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is checked, so one already dismissed fails here even if an
		// older dialog is still open.
		assertTrue("no dialog shown", d != null && d.isShowing());
		return d;
	}

	/** Picks the entry with the given text from the drop-down list last shown. */
	protected void pickFromPopup(int listId, String entry) {
		// Reads the popup through the application's shadow, which tracks the last popup shown by
		// any screen.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("no drop-down shown", p != null && p.isShowing());
		tapRow((AdapterView<?>) p.getContentView().findViewById(listId), entry);
	}

	protected void waitForToast(final String text) {
		// String.valueOf keeps the check from throwing while no toast has been shown yet.
		waitFor("toast " + text, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text));
	}
}
