/*
 * Shared helpers for the account tests. paper and journal post straight to the collect endpoints
 * as the test user, and fail unless the parsed reply is a success, so a test can seed the server
 * before it opens a screen. The static helpers read the collection screens' pages through the
 * activity's pageViews field.
 */
package com.jalrebex.metstr.account;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.testing.AppTestBase;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstrhd.R;

/** What the account, settings and collection tests share: typing, the last toast, and posts to the collect paths. */
abstract class AccountTestBase extends AppTestBase {

	static final String PHONE = "13800000001", PWD = "pw1";

	/** Collects a paper (GoName collect) or requests its full text (submit), as the abstract screen does. */
	protected void paper(String go, String vid) throws Exception {
		// This map uses capitalised keys, unlike journal's lower-case ones; each map matches what
		// its own screen sends.
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("GoName", go);
		p.put("UserName", PHONE);
		p.put("PassWord", PWD);
		p.put("Product", "B");
		p.put("vid", vid);
		p.put("PostMail", "zhang@example.com");
		assertTrue(Parse.parseResult(app, ConstVar.REQUEST_COLLECT_URL, p).isSuccess());
	}

	/** Follows a journal, as the journal screen does. */
	protected void journal(String vid) throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("GoName", "collect");
		p.put("username", PHONE);
		p.put("password", PWD);
		p.put("product", "B");
		p.put("vid", vid);
		assertTrue(Parse.parseResult(app, ConstVar.COLLECT_JOURNAL, p).isSuccess());
	}

	/** The view of a collection tab, in the order the screen puts them into its pager. */
	@SuppressWarnings("unchecked")
	protected static View pageView(Activity a, int position) {
		// Reads the activity's private pageViews list by reflection. A position past its end
		// throws from List.get.
		return ((List<View>) ReflectionHelpers.getField(a, "pageViews")).get(position);
	}

	protected static ListView list(Activity a, int position) {
		return (ListView) pageView(a, position).findViewById(R.id.listview);
	}

	protected static int rows(ListView lv) {
		// The adapter counts footer views such as the load-more row, so they are subtracted: 15
		// papers plus one footer gives 16 - 1 = 15.
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	protected static String row(ListView lv, int position) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.showTitle)).getText().toString();
	}
}
