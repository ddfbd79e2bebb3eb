/*
 * Drives the collection screens end to end against the test server. Each test seeds collected
 * papers, followed journals, full-text requests or downloaded PDFs, then builds
 * MyCollectionActivity or UserAccountActivity and pages, opens and deletes rows through the real
 * list widgets. Tabs are switched by clicking the head strip. More rows are loaded by telling the
 * list's own scroll listener that the list went idle. Deletes go through a long press, a tick and
 * the remove button, and results are checked on screen and in the server's records or the local
 * download database.
 */
package com.jalrebex.metstr.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrebex.metstr.db.DBHelper;
import com.jalrebex.metstr.db.DBManager;
import com.jalrebex.metstr.fmrs.AbstractActivity;
import com.jalrebex.metstr.fmrs.JournalInfoActivity;
import com.jalrebex.metstr.fmrs.ShowPdfActivity;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstrhd.R;

public class CollectionTest extends AccountTestBase {

	@Test
	public void myCollectionPagesOpensAndDeletesCollectedPapers() throws Exception {
		MyCollectionActivity a = sixteenCollectedPapers();
		ListView lv = list(a, 0);
		// With 16 papers and a page of 15, the footer still offers more before the scroll.
		assertEquals("加载更多", footer(lv));
		scrollToEnd(lv);
		// 15 rows plus 1 from the second page makes 16, after which the footer says everything is
		// loaded.
		waitFor("second page", () -> rows(lv) == 16);
		assertEquals("已加载全部", footer(lv));
		assertTrue(row(lv, 15).startsWith("Intensive versus standard blood pressure"));

		// The list runs newest first: row 0 opens P16, while row 15 carries the title checked
		// above.
		assertOpens(a, lv, AbstractActivity.class, "P16");
		deleteFirst(a, 0, lv);
		waitFor("deleted on the server", () -> server.records.size() == 15);
		assertEquals(15, rows(lv));
		// Deleting row 0 removed P16, so the server's last record is P15 at index 14.
		assertEquals("P15", server.records.get(14).get("vid"));
	}

	@Test
	public void rowsDeletedBeforeLoadingMoreDoNotHideTheRowsThatMovedUp() throws Exception {
		MyCollectionActivity a = sixteenCollectedPapers();
		ListView lv = list(a, 0);
		// Deleting before paging leaves 14 rows on screen and 15 records on the server.
		deleteFirst(a, 0, lv);
		waitFor("deleted on the server", () -> server.records.size() == 15);
		scrollToEnd(lv);
		// Paging in must bring the one remaining paper so the list reaches 15; the next lines
		// check its title appears at the end and not also one row above.
		waitFor("the last paper listed once", () -> rows(lv) == 15);
		assertTrue(row(lv, 14).startsWith("Intensive versus standard blood pressure"));
		assertFalse(row(lv, 13).startsWith("Intensive versus standard blood pressure"));
	}

	@Test
	public void longPressOnAPaperShowsTheCheckBoxesWithoutTickingOrOpeningIt() throws Exception {
		logIn(PHONE, PWD, "B");
		paper("collect", "P01");
		// Only the tests that send real touch events give the window focus here.
		MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().windowFocusChanged(true).get();
		ListView lv = list(a, 0);
		waitFor("paper listed", () -> rows(lv) == 1);
		assertLongPressOnlySelects(a, 0, lv);
	}

	@Test
	public void myCollectionListsOpensAndDeletesFollowedJournalsAndRequests() throws Exception {
		logIn(PHONE, PWD, "AB");
		journal("J01");
		paper("submit", "P02");
		MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		// Tab 1 holds the followed journals in a grid rather than a ListView, so it is handled as
		// a plain AdapterView.
		tab(a, 1);
		AdapterView<?> grid = (AdapterView<?>) pageView(a, 1).findViewById(R.id.journalGrid);
		waitFor("journal listed", () -> grid.getAdapter().getCount() == 1);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Journal of Clinical Cardiology Research", ((TextView) cell.findViewById(R.id.showName)).getText().toString());
		// assertOpens takes any AdapterView, so the same tap-and-check serves the grid and the
		// lists.
		assertOpens(a, grid, JournalInfoActivity.class, "J01");
		deleteFirst(a, 1, grid);
		// Two records were seeded, the journal and the request, so one is left after the unfollow.
		waitFor("unfollowed on the server", () -> server.records.size() == 1);

		tab(a, 2);
		ListView requests = list(a, 2);
		waitFor("request listed", () -> rows(requests) == 1);
		// Full-text requests open the abstract screen, as collected papers do.
		assertOpens(a, requests, AbstractActivity.class, "P02");
		deleteFirst(a, 2, requests);
		waitFor("request deleted on the server", () -> server.records.isEmpty());
	}

	@Test
	public void longPressOnAJournalShowsTheCheckBoxesWithoutTickingOrOpeningIt() throws Exception {
		logIn(PHONE, PWD, "AB");
		journal("J01");
		MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().windowFocusChanged(true).get();
		tab(a, 1);
		AdapterView<?> grid = (AdapterView<?>) pageView(a, 1).findViewById(R.id.journalGrid);
		waitFor("journal listed", () -> grid.getAdapter().getCount() == 1);
		assertLongPressOnlySelects(a, 1, grid);
	}

	@Test
	public void downloadedPdfsAreListedFromTheirRecordsOpenedAndDeleted() throws Exception {
		DBManager db = new DBManager(app);
		File dir = pdfDir();
		// Creates sixteen files, metstr_P11.pdf to metstr_P26.pdf, each with a download record
		// keyed by the same P number.
		for (int i = 1; i <= 16; i++) {
			assertTrue(new File(dir, "metstr_P" + (10 + i) + ".pdf").createNewFile());
			db.insertDownloadRecord("P" + (10 + i), "B", "下载的文献" + i, "2024-05-01 10:00");
		}
		MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		tab(a, 3);
		ListView lv = list(a, 3);
		waitFor("downloads listed", () -> rows(lv) == 16);
		// Unlike the server-backed tab, all 16 downloads show at once, and the footer says
		// everything is loaded.
		assertEquals("已加载全部", footer(lv));
		assertTrue(row(lv, 0).startsWith("下载的文献"));

		lv.performItemClick(null, 0, 0);
		Intent pdf = started(a);
		assertEquals(ShowPdfActivity.class.getName(), pdf.getComponent().getClassName());
		// The PDF viewer gets the file's path rather than an id.
		File file = new File(pdf.getStringExtra("path"));
		assertTrue(file.exists());
		deleteFirst(a, 3, lv);
		waitFor("file and record removed", () -> !file.exists()
				&& db.queryDownloadRecord(file.getName().replace("metstr_", "").replace(".pdf", "")) == null);
		// 16 - 1 = 15 rows after the delete.
		assertEquals(15, rows(lv));
	}

	@Test
	public void accountCentreShowsEachCollectionInItsPagerAndStaysLoggedInAfterADelete() throws Exception {
		logIn(PHONE, PWD, "AB");
		paper("collect", "P01");
		paper("collect", "P02");
		journal("J01");
		paper("submit", "P03");
		File dir = pdfDir();
		assertTrue(new File(dir, "metstr_P04.pdf").createNewFile());
		new DBManager(app).insertDownloadRecord("P04", "B", "下载的文献", "2024-05-01 10:00");
		UserAccountActivity a = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		waitFor("papers listed", () -> rows(list(a, 0)) == 2);
		// The head items switch the pager to pages 0, 1 and 2; the downloads page is reached
		// through the tab helper instead.
		click(a, R.id.collectJournalLinear);
		assertEquals(1, pager.getCurrentItem());
		AdapterView<?> grid = (AdapterView<?>) pageView(a, 1).findViewById(R.id.journalGrid);
		waitFor("journal listed", () -> grid.getAdapter().getCount() == 1);
		click(a, R.id.requestDocLinear);
		assertEquals(2, pager.getCurrentItem());
		waitFor("request listed", () -> rows(list(a, 2)) == 1);
		tab(a, 3);
		waitFor("download listed", () -> rows(list(a, 3)) == 1);
		list(a, 3).performItemClick(null, 0, 0);
		// The path is built under the external storage directory, so only its tail is checked.
		assertTrue(started(a).getStringExtra("path").endsWith("metstr/pdf/metstr_P04.pdf"));

		click(a, R.id.collectDocLinear);
		assertEquals(0, pager.getCurrentItem());
		deleteFirst(a, 0, list(a, 0));
		// The toast carries the server's reply for one deleted record.
		waitFor("server reply shown", () -> toast().equals("成功删除1条记录"));
		assertEquals(1, rows(list(a, 0)));
		// After the delete, the account view must still show the logged-in user's data and name.
		assertTrue(a.findViewById(R.id.dataLinear).isShown());
		assertEquals("张三", text(a, R.id.showAccount));
	}

	@Test
	public void accountCentreSaysWhenADeleteFails() throws Exception {
		logIn(PHONE, PWD, "B");
		paper("collect", "P01");
		UserAccountActivity a = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
		waitFor("paper listed", () -> rows(list(a, 0)) == 1);
		String url = ConstVar.COLLECT_DOC_URL;
		// COLLECT_DOC_URL is a mutable static, pointed here at another path on the test server,
		// for which the failure toast is expected. The finally block restores it so later tests
		// see the real address.
		ConstVar.COLLECT_DOC_URL = server.base() + "/App/gone.aspx";
		try {
			deleteFirst(a, 0, list(a, 0));
			waitFor("failure shown", () -> toast().equals("数据请求错误"));
		} finally {
			ConstVar.COLLECT_DOC_URL = url;
		}
		// The failed delete must leave the server's one record in place.
		assertEquals(1, server.records.size());
	}

	@Test
	public void clearingAHistoryStartsItsNumberingAgain() {
		DBManager db = new DBManager(app);
		db.insertNewRecord("高血压", "1", "2024-05-01");
		db.insertClinicalNewRecord("糖尿病", "2024-05-01");
		db.insertFebmTextNewRecord("哮喘", "1", "2024-05-01");
		db.insertFebmThemeNewRecord("卒中", "2024-05-01");
		db.removeHistoryRecord();
		db.removeClinicalHistoryRecord();
		db.removeFebmTextHistoryRecord();
		db.removeFebmThemeHistoryRecord();
		// sqlite_sequence holds the last id given out for each AUTOINCREMENT table; no row with a
		// nonzero seq means every history table numbers from 1 again.
		Cursor c = DBHelper.getInstance(app).getWritableDatabase().rawQuery("SELECT name FROM sqlite_sequence WHERE seq <> 0", null);
		assertEquals(0, c.getCount());
		c.close();
	}

	/** The folder downloads go to, on storage that is mounted. */
	/** Sixteen collected papers, with the first tab showing its first page of 15. */
	private MyCollectionActivity sixteenCollectedPapers() throws Exception {
		logIn(PHONE, PWD, "B");
		// Vids P01 to P16, zero-padded by %02d.
		for (int i = 1; i <= 16; i++)
			paper("collect", String.format("P%02d", i));
		MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		// The first page holds 15, so one paper stays unlisted until more are loaded.
		waitFor("first page", () -> rows(list(a, 0)) == 15);
		return a;
	}

	private void scrollToEnd(ListView lv) {
		// Selects the last position and idles the main looper so the list lays out there. The
		// listener is then read from AbsListView's private mOnScrollListener field and told the
		// scroll went idle (state 0).
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(lv, "mOnScrollListener")).onScrollStateChanged(lv, 0);
	}

	private File pdfDir() {
		// Marks the shadow storage as mounted before the folder under the external storage
		// directory is made.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "metstr/pdf");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Each head item is a group whose first child is the clickable label; position 3 reaches the
	 * downloads tab.
	 */
	private void tab(Activity a, int position) {
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.headLinear)).getChildAt(position)).getChildAt(0).performClick();
	}

	private String footer(ListView lv) {
		// The footer is the adapter's last item, so it is read at position count - 1.
		View f = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		return ((TextView) f.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	private void assertOpens(Activity a, AdapterView<?> list, Class<?> screen, String id) {
		// Taps row 0, then checks the class and id extra of the activity it started.
		list.performItemClick(null, 0, 0);
		Intent open = started(a);
		assertEquals(screen.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getStringExtra("id"));
	}

	/** A finger held on the first row past the long-press time: check boxes and delete bar, nothing ticked or opened. */
	private void assertLongPressOnlySelects(Activity a, int page, AdapterView<?> list) {
		advance(100); // rows laid out
		View row = list.getChildAt(0);
		// Centre of the first visible row, in the list's coordinates.
		float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
		// The down and up events share this down time, as one real gesture does.
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// the list's tap check posts its long-press check when it runs
		advance(ViewConfiguration.getTapTimeout());
		// The held finger passes the long-press timeout before it lifts.
		advance(ViewConfiguration.getLongPressTimeout());
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		advance(100);
		// The delete bar shows once the list is in selection mode.
		assertTrue(pageView(a, page).findViewById(R.id.footLinear).isShown());
		// The press must not have started any screen.
		assertNull(started(a));
		pageView(a, page).findViewById(R.id.removeBtn).performClick();
		// Removing with nothing ticked gives this toast and sends nothing, so the single seeded
		// record remains.
		assertEquals("您尚未选择删除项", toast());
		assertEquals(1, server.records.size());
	}

	/** Long press for the check boxes, tick the first row, delete. */
	private void deleteFirst(Activity a, int page, AdapterView<?> list) {
		// Calls the long-click listener directly with a null view, skipping the touch timing that
		// assertLongPressOnlySelects covers; the click that follows then ticks row 0 rather than
		// opening it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		list.performItemClick(null, 0, 0);
		pageView(a, page).findViewById(R.id.removeBtn).performClick();
	}
}
