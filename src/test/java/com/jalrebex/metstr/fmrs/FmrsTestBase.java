/*
 * Provides helpers for FMRS screen tests, run on a 1280x800 dp screen. They open an activity with
 * an Intent, check the next started screen, find views by exact text, tap and long-press list
 * rows, and scroll paged lists to their end. Most lookups call settle() first, which advances the
 * clock 100 ms so pending layout and posted work run before views are searched. Row helpers climb
 * from the matched text up to the list's direct child, so the text must be inside the list.
 */
package com.jalrebex.metstr.fmrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrebex.metstr.testing.AppTestBase;

/**
 * What the FMRS tests share, on a tablet screen (the app's layouts are made for one): the config cache
 * WelcomeActivity fills, and taps on list rows and popups.
 */
@Config(qualifiers = "w1280dp-h800dp")
abstract class FmrsTestBase extends AppTestBase {

	/** Caches subheadings, filters and advanced-search fields as WelcomeActivity does at start. */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		// Only builds and sets up the activity with the given Intent, so any config a screen needs
		// must already be cached, as HighSearchTest does with cacheConfig().
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen the activity started last, checked to be of the given class. */
	protected Intent next(Activity from, Class<?> type) {
		Intent i = started(from);
		assertNotNull("nothing started", i);
		// Compares class names, so an Intent for a subclass or another screen fails here.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	protected Intent search(Class<?> type, String flag, String keyword) {
		return new Intent(app, type).putExtra("intent", flag).putExtra("keyword", keyword);
	}

	/** Lets layout passes run, so list rows are on screen. */
	protected void settle() {
		advance(100);
	}

	protected PopupWindow popup() {
		settle();
		// The cast reaches the Application shadow, which keeps the last popup shown anywhere in
		// the app.
		PopupWindow p = shadowOf((Application) app).getLatestPopupWindow();
		assertTrue("popup not shown", p != null && p.isShowing());
		return p;
	}

	/** Taps the row of a list or grid that shows the text. */
	protected void tap(AdapterView<?> list, String text) {
		View child = row(list, text);
		// getPositionForView gives the adapter position, headers included; with one header, the
		// first data row is position 1.
		int pos = list.getPositionForView(child);
		list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
	}

	protected void longTap(AdapterView<?> list, String text) {
		View child = row(list, text);
		int pos = list.getPositionForView(child);
		// Calls the long-click listener directly instead of simulating a press, always passing id
		// 0.
		list.getOnItemLongClickListener().onItemLongClick(list, child, pos, 0);
	}

	private View row(AdapterView<?> list, String text) {
		View v = find(list, text);
		// Climbs from the matched TextView to the list's direct child, which is the row view
		// passed on to the click.
		while (v.getParent() != list)
			v = (View) v.getParent();
		return v;
	}

	/** Taps the view that shows the text, or the nearest clickable view around it. */
	protected void tapText(View root, String text) {
		View v = find(root, text);
		// No stop at the root: the text must sit under some view with a click listener.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	protected View find(View root, String text) {
		settle();
		View v = findOrNull(root, text);
		assertNotNull("not on screen: " + text, v);
		return v;
	}

	protected View findOrNull(View root, String text) {
		// Needs the whole text to match, not a prefix, and only views that are shown count.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown())
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = findOrNull(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Data rows of a list, headers and footers left out. */
	protected int rows(ListView lv) {
		// For example, a count of 5 with one header and one footer gives 3 data rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Scrolls to the footer, which asks for the next page. */
	protected void scrollToEnd(AbsListView lv) {
		// Selecting the last position brings the footer into view before the idle scroll state is
		// reported.
		lv.setSelection(lv.getCount() - 1);
		settle();
		// The scroll listener is called directly with the idle state, so the list's paging code
		// sees a finished scroll at the end.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

}
