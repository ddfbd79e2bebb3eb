/*
 * Drives the clinical result screen, its record detail, the cluster and statistics screens and the
 * abstract screen against the test server, then checks both what the views show and what the
 * server has stored. Most tests start from a text search. Each action is made by view id or shown
 * text, and each waits until the view's content has arrived before asserting. settled follows
 * every change that reloads the list, so rows are read only after the loading dialog has closed.
 * years, drag, page and collect turn rows and view trees into values the assertions can compare,
 * and record reads back what a collect or a full-text request left on the server.
 */
package com.jalrebex.metstr.febm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrebex.metstr.fmrs.ShowPdfActivity;
import com.jalrebex.metstrhd.R;
import com.jalrebex.metstrhd.WebActivity;

/** The clinical result list and its record detail, the cluster and statistics screens, and the abstract screen. */
public class ClinicalResultTest extends FebmTestBase {

	/** Waits for the loading dialog of a reload to close. */
	private void settled() {
		// The condition holds both when no dialog was ever shown and when the latest one has been
		// dismissed, so a reload that ended before the first check still passes.
		waitFor("reply", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
	}

	/** The publication years the rows show ("author;journal.year"). */
	private List<Integer> years(ListView lv) {
		List<Integer> out = new ArrayList<Integer>();
		for (String r : rows(lv)) {
			// Only the first dot followed by four digits counts, so "author;journal.2021" gives
			// 2021. Rows without such a match, such as the spacer or footer, add nothing, so the
			// list can be shorter than the row count.
			Matcher m = Pattern.compile("\\.(\\d{4})").matcher(r);
			if (m.find())
				out.add(Integer.parseInt(m.group(1)));
		}
		return out;
	}

	/** A drag on the list, as a user pulls it past its last row. */
	private void drag(ListView lv) {
		// All three events share the down time t, and the up event comes 1000 ms after it; the
		// move goes 100 px up from the list's centre, which moves the content up as a pull past
		// the end does.
		long t = SystemClock.uptimeMillis();
		int x = lv.getWidth() / 2, y = lv.getHeight() / 2;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 100, 0));
	}

	private Map<String, String> record(String type, String vid) {
		// The first record whose "type" and "vid" both match is returned, and null when none does,
		// which the tests assert to show that nothing was stored.
		for (Map<String, String> r : server.records)
			if (r.get("type").equals(type) && r.get("vid").equals(vid))
				return r;
		return null;
	}

	@Test
	public void resultListPagesSortsAndLimitsYears() throws Exception {
		cacheConfig();
		ClinicalSearchResultActivity r = textSearch("with");
		ListView lv = (ListView) r.findViewById(R.id.listview);
		assertEquals(17, lv.getAdapter().getCount()); // the spacer, a page of 15, the footer
		// Selecting position 16, the footer and last of the 17 rows, and waiting until it is the
		// last visible row puts the list at its end before the drag.
		lv.setSelection(16);
		waitFor("footer shown", () -> lv.getLastVisiblePosition() == 16);
		drag(lv);
		// A second page shows as more than 17 rows with "已加载全部" in the last row.
		waitFor("second page", () -> lv.getAdapter().getCount() > 17 && "已加载全部".equals(rows(lv).get(lv.getAdapter().getCount() - 1)));

		click(r, R.id.sortLinear);
		pickFromPopup(R.id.contentLv, "出版日期");
		settled();
		assertEquals("出版日期", text(r, R.id.showSortType));
		List<Integer> y = years(lv);
		// Each year must be no later than the one above it, and the whole list is the failure
		// message so a break in order can be seen.
		for (int i = 1; i < y.size(); i++)
			assertTrue(y.toString(), y.get(i) <= y.get(i - 1));

		click(r, R.id.yearLinear);
		pickFromPopup(R.id.contentLv, "2023年以来");
		settled();
		assertEquals("2023年以来", text(r, R.id.showYearLimit));
		// The size check matters because allMatch on an empty list is true, which would pass
		// without a single row from 2023 on.
		assertTrue(years(lv).size() > 0 && years(lv).stream().allMatch(v -> v >= 2023));

		click(r, R.id.yearLinear);
		// The popup's range fields are filled in directly, so its view is taken from the
		// application's latest popup window rather than picked from a list.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) pop.findViewById(R.id.startYear)).setText("2020");
		((TextView) pop.findViewById(R.id.endYear)).setText("2019");
		pop.findViewById(R.id.confirmBtn).performClick();
		// Start 2020 with end 2019 is refused with this toast; the same popup views are then
		// edited for the second try.
		waitForToast("起始时间应小于截止时间");
		((TextView) pop.findViewById(R.id.endYear)).setText("2020");
		pop.findViewById(R.id.confirmBtn).performClick();
		settled();
		// Equal start and end years are accepted, shown as "自定义", and every row must then be from
		// 2020.
		assertEquals("自定义", text(r, R.id.showYearLimit));
		assertTrue(years(lv).size() > 0 && years(lv).stream().allMatch(v -> v == 2020));
	}

	/**
	 * The drawer's counts come from the server, and a confirm with nothing ticked is refused with
	 * a toast.
	 */
	@Test
	public void filterDrawerCountsEvidenceTypesAndFilters() throws Exception {
		cacheConfig();
		ClinicalSearchResultActivity r = textSearch("diabetes");
		ListView lv = (ListView) r.findViewById(R.id.listview);
		touch(r.findViewById(R.id.filterLinear));
		assertTrue(r.findViewById(R.id.right_drawer).isShown());
		View drawer = r.findViewById(R.id.right_drawer);
		// The counts arrive after the drawer opens, so the label is awaited before its number is
		// checked.
		waitFor("counts", () -> find(drawer, "队列研究(") != null);
		assertEquals("队列研究(3)", find(drawer, "队列研究(").getText().toString());
		click(r, R.id.confirmBtn);
		waitForToast("您尚未选择");
		touch(r.findViewById(R.id.filterLinear));
		tap(drawer, "队列研究(");
		click(r, R.id.confirmBtn);
		assertFalse(drawer.isShown());
		settled();
		// Five rows are the spacer, the three cohort studies and the footer.
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals(1, count(lv, "Timing of insulin initiation"));
	}

	/**
	 * A refused empty confirm must leave the cohort filter in place, so the later re-sort still
	 * returns only those three papers.
	 */
	@Test
	public void confirmingAnEmptyDrawerKeepsTheFilterForLaterLoads() throws Exception {
		cacheConfig();
		ClinicalSearchResultActivity r = textSearch("diabetes");
		ListView lv = (ListView) r.findViewById(R.id.listview);
		View drawer = r.findViewById(R.id.right_drawer);
		touch(r.findViewById(R.id.filterLinear));
		waitFor("counts", () -> find(drawer, "队列研究(") != null);
		tap(drawer, "队列研究(");
		click(r, R.id.confirmBtn);
		settled();
		touch(r.findViewById(R.id.filterLinear));
		click(r, R.id.confirmBtn);
		waitForToast("您尚未选择");
		click(r, R.id.sortLinear);
		pickFromPopup(R.id.contentLv, "出版日期");
		settled();
		assertEquals(5, lv.getAdapter().getCount()); // still the three cohort studies
	}

	@Test
	public void recordDetailTranslatesCollectsRequestsAndDownloads() throws Exception {
		// The third argument is the user's rights; this user may request full text, which the user
		// with only "C" in fullTextRequestNeedsLetterA may not.
		logIn("13800000002", "pw2", "CA");
		ClinicalSearchResultActivity r = textSearch("blood pressure lowering");
		tapRow((ListView) r.findViewById(R.id.listview), "Blood pressure lowering");
		waitFor("record", () -> text(r, R.id.showAbstractTitle).startsWith("Blood pressure lowering for prevention"));
		// The translate button toggles the title: the first press shows the Chinese title and the
		// second brings back the English one.
		click(r, R.id.contentTranslateBtn);
		waitFor("Chinese", () -> text(r, R.id.showAbstractTitle).equals("降压治疗预防心血管疾病：40项试验的Meta分析"));
		click(r, R.id.contentTranslateBtn);
		waitFor("English", () -> text(r, R.id.showAbstractTitle).startsWith("Blood pressure lowering"));

		click(r, R.id.collectLinear);
		waitForToast("收藏成功");
		assertNotNull(record("coll", "P02"));
		click(r, R.id.requestLinear);
		dialog().findViewById(R.id.positiveButton).performClick();
		waitForToast("原文索取成功");
		// The request is confirmed in the dialog, and the stored "mail" must be the logged-in
		// user's address.
		assertEquals("zhang@example.com", record("requ", "P02").get("mail"));

		// External storage is set as mounted before the download is started.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(r, R.id.downloadPdfBtn);
		// The label changing to "阅读全文" marks a finished download; a second press then opens the
		// reader with the saved file's path.
		waitFor("downloaded", () -> text(r, R.id.downloadPdfBtn).equals("阅读全文"));
		File pdf = new File(Environment.getExternalStorageDirectory(), "metstr/pdf/metstr_P02.pdf");
		assertTrue(pdf.length() > 0);
		click(r, R.id.downloadPdfBtn);
		Intent show = nextStarted(r);
		assertEquals(ShowPdfActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(pdf.getAbsolutePath(), show.getStringExtra("path"));
	}

	@Test
	public void failedDownloadIsNotShownAsReadable() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ClinicalSearchResultActivity r = textSearch("blood pressure lowering");
		tapRow((ListView) r.findViewById(R.id.listview), "Blood pressure lowering");
		waitFor("record", () -> text(r, R.id.showAbstractTitle).startsWith("Blood pressure lowering for prevention"));
		// The server stops only after the record has loaded, so the download is the one request
		// that fails.
		server.stop(); // the network goes down
		click(r, R.id.downloadPdfBtn);
		waitForToast("下载失败");
		// The label keeps its download text and no file may remain at the path a finished download
		// would use.
		assertEquals("免费全文链接", text(r, R.id.downloadPdfBtn));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "metstr/pdf/metstr_P02.pdf").exists());
	}

	@Test
	public void fullTextRequestNeedsLetterA() throws Exception {
		logIn("13800000003", "pw3", "C");
		ClinicalSearchResultActivity r = textSearch("blood pressure lowering");
		tapRow((ListView) r.findViewById(R.id.listview), "Blood pressure lowering");
		waitFor("record", () -> text(r, R.id.showAbstractTitle).startsWith("Blood pressure lowering"));
		click(r, R.id.requestLinear);
		// With rights "C" alone the request is refused and the server stores no request.
		waitForToast("您没有权限对此进行操作");
		assertNull(record("requ", "P02"));
	}

	@Test
	public void abstractScreenShowsTranslatesCollectsAndOpensFreeText() throws Exception {
		logIn("13800000004", "pw4", "C");
		// The abstract screen is opened straight from an intent holding the record id, without a
		// search.
		FebmAbstractActivity a = open(new Intent(app, FebmAbstractActivity.class).putExtra("id", "P01"));
		waitFor("record", () -> text(a, R.id.showAbstractTitle).startsWith("Intensive versus standard blood pressure"));
		click(a, R.id.translateBtn);
		waitFor("Chinese", () -> text(a, R.id.showAbstractTitle).equals("老年高血压患者强化与标准降压治疗的随机对照试验"));
		click(a, R.id.collectLinear);
		waitForToast("收藏成功");
		assertNotNull(record("coll", "P01"));
		// For P01 the download button opens WebActivity at the server's PMC link instead of
		// downloading a file.
		click(a, R.id.downloadPdfBtn);
		Intent web = nextStarted(a);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.base() + "/pmc/articles/PMC10001/", web.getStringExtra("url"));
	}

	@Test
	public void abstractScreenCollectWithoutLoginKeepsTheAbstract() throws Exception {
		// No user is logged in here, so the collect fails with "数据请求错误", the abstract stays on
		// screen and the server stores nothing.
		FebmAbstractActivity a = open(new Intent(app, FebmAbstractActivity.class).putExtra("id", "P01"));
		waitFor("record", () -> text(a, R.id.showAbstractTitle).startsWith("Intensive versus standard blood pressure"));
		click(a, R.id.collectLinear);
		waitForToast("数据请求错误");
		assertTrue(a.findViewById(R.id.showAbstractTitle).isShown());
		assertNull(record("coll", "P01"));
	}

	@Test
	public void abstractScreenDownloadsAPdfAndReadsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FebmAbstractActivity a = open(new Intent(app, FebmAbstractActivity.class).putExtra("id", "P02"));
		waitFor("record", () -> text(a, R.id.showAbstractTitle).startsWith("Blood pressure lowering"));
		click(a, R.id.downloadPdfBtn);
		waitFor("downloaded", () -> text(a, R.id.downloadPdfBtn).equals("阅读全文"));
		click(a, R.id.downloadPdfBtn);
		assertEquals(ShowPdfActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void abstractScreenFailedDownloadIsNotShownAsReadable() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FebmAbstractActivity a = open(new Intent(app, FebmAbstractActivity.class).putExtra("id", "P02"));
		waitFor("record", () -> text(a, R.id.showAbstractTitle).startsWith("Blood pressure lowering"));
		server.stop(); // the network goes down
		click(a, R.id.downloadPdfBtn);
		waitForToast("下载失败");
		// On the abstract screen the label that stays after a failed download is "免费文献".
		assertEquals("免费文献", text(a, R.id.downloadPdfBtn));
	}

	/** The list on the cluster page that shows the given text. */
	private ListView page(Activity c, String text) {
		List<ListView> found = new ArrayList<ListView>();
		// Every ListView under the view pager is gathered and the first one showing the text is
		// returned; null until that page has loaded, which the callers' waits poll on.
		collect(c.findViewById(R.id.viewPager), found);
		for (ListView lv : found)
			if (count(lv, text) > 0)
				return lv;
		return null;
	}

	private void collect(View v, List<ListView> out) {
		// Descent stops at a ListView, so lists nested inside a list's rows are not gathered.
		if (v instanceof ListView)
			out.add((ListView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** From the result menu to a cluster term and back with the chosen button. */
	private void cluster(ClinicalSearchResultActivity r, String button) throws Exception {
		click(r, R.id.showTypePop);
		pickFromPopup(R.id.selectLv, "聚类关联");
		// The cluster screen is started for a result, and this request's intent is passed back
		// with the result later.
		ShadowActivity.IntentForResult req = shadowOf(r).getNextStartedActivityForResult();
		ClusterActivity c = open(req.intent);
		waitFor("MeSH topics", () -> page(c, "Stroke(卒中)") != null);
		tap(c.getWindow().getDecorView(), "药物");
		waitFor("drugs", () -> page(c, "Aspirin(阿司匹林)") != null);
		tapRow(page(c, "Aspirin(阿司匹林)"), "Aspirin(阿司匹林)");
		// The dialog's button picks between searching within the current results and searching
		// anew; either choice finishes the cluster screen.
		tap(dialog().getWindow().getDecorView(), button);
		assertTrue(c.isFinishing());
		// The result is delivered by hand to the result screen, whose list then reloads.
		shadowOf(r).receiveResult(req.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		settled();
	}

	@Test
	public void clusterSearchesWithinResultsOrAnew() throws Exception {
		ClinicalSearchResultActivity r = textSearch("stroke");
		ListView lv = (ListView) r.findViewById(R.id.listview);
		cluster(r, "二次检索(Aspirin)");
		assertEquals("Aspirin", text(r, R.id.inputKeyword));
		// Within the stroke results Aspirin leaves three rows: the spacer, one paper and the
		// footer.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals(1, count(lv, "Aspirin for secondary prevention after stroke"));
		cluster(r, "重新检索(Aspirin)");
		// A new search for Aspirin also finds a paper that has nothing to do with stroke, giving
		// four rows.
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals(1, count(lv, "Early aspirin after acute myocardial infarction"));
	}

	@Test
	public void statisticsFromResultMenuCountTopicsOfThisSearch() throws Exception {
		ClinicalSearchResultActivity r = textSearch("stroke");
		click(r, R.id.showTypePop);
		pickFromPopup(R.id.selectLv, "统计");
		StatisticsActivity s = open(nextStarted(r));
		ListView lv = loaded(s, R.id.listview);
		assertEquals(1, count(lv, "Stroke(卒中)|(4)"));
		// "Diabetes" must not appear, so the counts cover only the topics of this search.
		assertEquals(0, count(lv, "Diabetes"));
	}
}
