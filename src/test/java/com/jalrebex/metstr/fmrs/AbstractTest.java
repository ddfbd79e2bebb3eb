/*
 * Tests an article's abstract, both in the results pane of TextSearchResultActivity and on
 * AbstractActivity, against the test server from the base class. pane() runs the fixed
 * "hypertension" search and opens one article, and downloadAndRead() takes the PDF button through
 * download and then reading. The tests check shown texts, toasts, the records the server received,
 * files on external storage and stored preferences. The expected titles, ids P01, P02 and P99, and
 * record counts rest on that server's fixed data.
 */
package com.jalrebex.metstr.fmrs;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrebex.metstr.account.HelpActivity;
import com.jalrebex.metstr.account.MyCollectionActivity;
import com.jalrebex.metstr.db.DBManager;
import com.jalrebex.metstrhd.MainActivity;
import com.jalrebex.metstrhd.R;

/** An article's abstract, in the results pane and on its own screen: translate, request, collect, PDF, font. */
public class AbstractTest extends FmrsTestBase {

	/**
	 * Runs before each test so that the PDF downloads find external storage mounted.
	 */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The "hypertension" results with the given article's abstract open in the pane. */
	private TextSearchResultActivity pane(String title) {
		final TextSearchResultActivity a = open(TextSearchResultActivity.class,
				search(TextSearchResultActivity.class, "fmrs", "hypertension"));
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// rows counts data rows only, leaving out headers and footers, so this waits for four
		// articles.
		waitFor("results", () -> rows(lv) == 4);
		tap(lv, title);
		// Tapping a row loads the abstract asynchronously, so the test waits until the pane shows
		// this title.
		waitFor("abstract", () -> text(a, R.id.showAbstractTitle).equals(title));
		return a;
	}

	/** Downloads with the PDF button until it offers reading, then reads: ShowPdfActivity shows page 1 of 3. */
	private void downloadAndRead(final Activity a, String id) {
		click(a, R.id.downloadPdfBtn);
		// Waiting for the button's new label keeps the file and database checks from running
		// before the download has finished.
		waitFor("downloaded", () -> text(a, R.id.downloadPdfBtn).equals("阅读全文"));
		// The expected file is metstr/pdf/metstr_<id>.pdf under external storage, for example
		// metstr/pdf/metstr_P02.pdf for id P02.
		File pdf = new File(Environment.getExternalStorageDirectory(), "metstr/pdf/metstr_" + id + ".pdf");
		assertTrue(pdf.length() > 0);
		// A finished download also leaves a record in the local database, keyed by the article id.
		assertNotNull(new DBManager(app).queryDownloadRecord(id));
		// Now that the label has changed, the same button starts ShowPdfActivity instead of
		// downloading again.
		click(a, R.id.downloadPdfBtn);
		Intent read = next(a, ShowPdfActivity.class);
		assertEquals(pdf.getAbsolutePath(), read.getStringExtra("path"));
		assertEquals("1 / 3", text(open(ShowPdfActivity.class, read), R.id.showPage));
	}

	@Test
	public void paneShowsDetailsAndTranslatesEachArticle() {
		TextSearchResultActivity a = pane("Amlodipine combined with low-dose diuretic in resistant hypertension");
		click(a, R.id.showAuthorBtn);
		// The author block is joined with ";\n", starting with the author list and ending with the
		// article id.
		assertTrue(text(a, R.id.showAuthor).startsWith("Zhou X, Huang F, Wu D;\n"));
		assertTrue(text(a, R.id.showAuthor).endsWith(";\nP04"));
		// translateBtn1 toggles: the first tap shows the Chinese title and the second brings back
		// the English one.
		click(a, R.id.translateBtn1);
		waitFor("Chinese", () -> text(a, R.id.showAbstractTitle).equals("氨氯地平联合小剂量利尿剂治疗难治性高血压"));
		click(a, R.id.translateBtn1);
		waitFor("English again", () -> text(a, R.id.showAbstractTitle).startsWith("Amlodipine"));

		// Tapping another row reloads the pane with that article, and translation works for it as
		// well.
		tap((ListView) a.findViewById(R.id.listview), "Home blood pressure monitoring for the diagnosis of hypertension in primary care");
		waitFor("next abstract", () -> text(a, R.id.showAbstractTitle).startsWith("Home blood pressure"));
		click(a, R.id.translateBtn1);
		waitFor("its Chinese", () -> text(a, R.id.showAbstractTitle).equals("家庭血压监测在基层高血压诊断中的应用"));
	}

	@Test
	public void paneRequestsFullTextWithLetterAAndCollects() throws Exception {
		TextSearchResultActivity a = pane("Intensive versus standard blood pressure control in older adults with hypertension: a randomized controlled trial");
		// The account logged in with "B" is refused a full-text request, and the toast is checked
		// at once with no wait; the "AB" account below gets through.
		logIn("13900000002", "pw2", "B");
		click(a, R.id.requestLinear);
		assertEquals("您没有权限对此进行操作", toast());

		logIn("13900000003", "pw3", "AB");
		click(a, R.id.requestLinear);
		// The request goes out only after the confirm dialog's positive button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor("request sent", () -> "原文索取成功，全文将发送至zhang@example.com".equals(toast()));
		click(a, R.id.collectLinear);
		waitFor("collected", () -> "收藏成功".equals(toast()));
		// Both actions reach the server in order, first the request and then the collect, and each
		// carries vid P01.
		assertEquals(2, server.records.size());
		assertEquals("requ P01 coll P01", server.records.get(0).get("type") + " " + server.records.get(0).get("vid") + " "
				+ server.records.get(1).get("type") + " " + server.records.get(1).get("vid"));
	}

	@Test
	public void paneDownloadsThePdfAndReadsIt() {
		TextSearchResultActivity a = pane("Blood pressure lowering for prevention of cardiovascular disease: a meta-analysis of 40 trials");
		downloadAndRead(a, "P02");
	}

	@Test
	public void failedDownloadOffersTheLinkAgain() {
		final AbstractActivity a = open(AbstractActivity.class, new Intent(app, AbstractActivity.class).putExtra("id", "P02"));
		waitFor("abstract", () -> text(a, R.id.showAbstractTitle).startsWith("Blood pressure lowering"));
		// Stopping the server before the tap makes the download fail.
		server.stop();
		click(a, R.id.downloadPdfBtn);
		// The wait ends once the button is enabled again, which marks the end of the failed
		// download.
		waitFor("download ended", () -> a.findViewById(R.id.downloadPdfBtn).isEnabled());
		assertEquals("免费全文链接", text(a, R.id.downloadPdfBtn));
		assertEquals("数据请求错误", toast());
		// A failed download leaves no partial file behind.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "metstr/pdf/metstr_P02.pdf").exists());
	}

	@Test
	public void translationOfAnAbstractThatFailedToLoadTogglesBack() {
		// The server gives no abstract for id P99, so loading ends in the error toast.
		final AbstractActivity a = open(AbstractActivity.class, new Intent(app, AbstractActivity.class).putExtra("id", "P99"));
		waitFor("load error", () -> "数据请求错误".equals(toast()));
		click(a, R.id.translateBtn);
		// Translating shows a dialog, and the test waits for it to close before tapping again.
		waitFor("translated", () -> !ShadowDialog.getLatestDialog().isShowing());
		click(a, R.id.translateBtn);
		// Lets posted work run before checking that the button is still shown after the second
		// toggle.
		settle();
		assertTrue(a.findViewById(R.id.translateBtn).isShown());
	}

	@Test
	public void abstractScreenShowsTranslatesRequestsCollectsDownloadsAndSizesText() throws Exception {
		// Logging in before the screen opens lets the request and collect actions below succeed.
		logIn("13900000006", "pw6", "AB");
		final AbstractActivity a = open(AbstractActivity.class, new Intent(app, AbstractActivity.class).putExtra("id", "P01"));
		waitFor("abstract", () -> text(a, R.id.showAbstractTitle).startsWith("Intensive versus standard"));
		click(a, R.id.showAuthorBtn);
		assertEquals("Wang L, Zhang Y, Chen H;\nJ Clin Cardiol Res.2023;44(2);\nDepartment of Cardiology, Example Medical University, Beijing;\nP01",
				text(a, R.id.showAuthor));
		click(a, R.id.requestLinear);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor("request sent", () -> "原文索取成功，全文将发送至zhang@example.com".equals(toast()));
		click(a, R.id.collectLinear);
		waitFor("collected", () -> "收藏成功".equals(toast()));
		assertEquals(2, server.records.size());
		click(a, R.id.translateBtn);
		waitFor("Chinese", () -> text(a, R.id.showAbstractTitle).equals("老年高血压患者强化与标准降压治疗的随机对照试验"));
		downloadAndRead(a, "P01");

		// The "more" menu opens a popup; its frontLinear entry opens a second popup with the size
		// buttons.
		click(a, R.id.moreBtn);
		View more = popup().getContentView();
		more.findViewById(R.id.frontLinear).performClick();
		popup().getContentView().findViewById(R.id.sBtn).performClick();
		// getTextSize returns pixels, so the expected value is 14 sp times scaledDensity; with a
		// scaledDensity of 2 that is 28 px.
		assertEquals(14f * app.getResources().getDisplayMetrics().scaledDensity,
				((TextView) a.findViewById(R.id.showAbstractContent)).getTextSize(), 0.01);
		// The chosen size is kept under "textSize" in the "config" preferences; a default of 0
		// would show it was never saved.
		assertEquals(14, app.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("textSize", 0));
		// The view from the first popup, kept in "more", is used again for the remaining menu
		// entries.
		more.findViewById(R.id.helpLinear).performClick();
		next(a, HelpActivity.class);
		more.findViewById(R.id.collectLinear).performClick();
		next(a, MyCollectionActivity.class);
		more.findViewById(R.id.homeLinear).performClick();
		next(a, MainActivity.class);
	}
}
