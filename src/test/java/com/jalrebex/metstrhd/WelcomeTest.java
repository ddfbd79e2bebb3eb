/*
 * Checks what application start and the welcome screen do. The application instance and the image
 * loader must be ready, and the server's splash image must replace the layout's. MainActivity must
 * open after two seconds. A launch must also cache the server's filter configuration, drop
 * download records whose PDF is missing, leave the stored user logged out, record the screen size,
 * and send the phone info to the server only once.
 */
package com.jalrebex.metstrhd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.jalrebex.metstr.bean.UserInfo;
import com.jalrebex.metstr.db.DBManager;
import com.jalrebex.metstr.testing.AppTestBase;
import com.jalrebex.metstr.util.ConstVar;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WelcomeTest extends AppTestBase {

	@Test
	public void appStartSetsUpItsServices() {
		assertSame(app, MyApplication.getInstance());
		assertTrue(ImageLoader.getInstance().isInited());
	}

	@Test
	public void welcomeOpensHomeAfterTwoSeconds() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor("phone info sent", () -> !server.devices.isEmpty());
		// The 1900 and 200 steps bracket the two-second delay: nothing may have started just
		// before it, and MainActivity must have started just after it.
		advance(1900);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		advance(200);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void welcomeShowsTheServersImage() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		final ImageView image = (ImageView) welcome.findViewById(R.id.imageView);
		// the layout's own image is 96x48, the server's 96x64
		waitFor("server image shown", () -> ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 64);
	}

	@Test
	public void downloadRecordsStayWhileStorageIsUnmounted() throws Exception {
		// With storage unmounted the P01 file cannot be looked for, so its record must be kept. A
		// fixed sleep is used because a record that stays gives no change to wait for.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		DBManager db = new DBManager(app);
		db.insertDownloadRecord("P01", "fmrs", "有文件", "2024-01-01");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Thread.sleep(500);
		assertEquals("[P01]", db.queryDownloadRecordIdList().toString());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void welcomeDoesTheStartupHousekeeping() throws Exception {
		logIn("13800000001", "pw1", "");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File pdf = new File(Environment.getExternalStorageDirectory(), "metstr/pdf/metstr_P01.pdf");
		pdf.getParentFile().mkdirs();
		pdf.createNewFile();
		DBManager db = new DBManager(app);
		db.insertDownloadRecord("P01", "fmrs", "有文件", "2024-01-01");
		db.insertDownloadRecord("P02", "fmrs", "文件已删", "2024-01-01");

		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// A list of one means the record for P02, whose file was never created, has been removed
		// while P01's was kept.
		waitFor("config cached", () -> stored("febm_main_filter") != null && db.queryDownloadRecordIdList().size() == 1);
		for (String file : new String[] {"vice_theme", "high_search_item", "filter", "high_search_limit", "febm_year"})
			assertTrue(file, ((String) stored(file)).startsWith("["));
		assertEquals("P01", db.queryDownloadRecordIdList().get(0));
		assertFalse(((UserInfo) stored("user")).isLogin());
		// The landscape qualifier gives a 1280 by 800 screen, yet the app is expected to store 800
		// as width and 1280 as height, and to report the size as "1280*800".
		assertEquals(800, ConstVar.screenWidth);
		assertEquals(1280, ConstVar.screenHeight);
		waitFor("phone info sent", () -> !server.devices.isEmpty());
		assertEquals("1280*800", server.devices.get(0).get("fbl"));

		// the phone info goes out once only
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// A second launch must not send the phone info again; the sleep gives it time to try, and
		// the count must still be one.
		Thread.sleep(300);
		assertEquals(1, server.devices.size());
	}
}
