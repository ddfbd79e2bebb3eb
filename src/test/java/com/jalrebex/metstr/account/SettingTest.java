/*
 * Checks the settings screens against the test server. It covers email and password changes, both
 * inline in SettingActivity and in their own screens; the font size the abstract screen then uses;
 * feedback with text and an optional photo; and the version, update, about and share items. Each
 * change is checked in the server's user or feedback records and, where kept, in the stored
 * logged-in user. Tests that redirect a static ConstVar URL restore it in a finally block.
 */
package com.jalrebex.metstr.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrebex.metstr.bean.UserInfo;
import com.jalrebex.metstr.fmrs.AbstractActivity;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstrhd.R;

public class SettingTest extends AccountTestBase {

	@Test
	public void settingsChangesTheEmailAndThePasswordInline() throws Exception {
		logIn(PHONE, PWD, "B");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.modifyLinear);
		assertEquals("原始邮箱:zhang@example.com", text(s, R.id.showOldEmail));
		type(s, R.id.inputNewEmail, "new@example.com");
		click(s, R.id.modifyEmailBtn);
		waitFor("email changed", () -> toast().equals("邮箱修改成功"));
		// BZ_vcgh is the server field that must now hold the new email, and the stored user must
		// match it.
		assertEquals("new@example.com", server.users.get(PHONE).get("BZ_vcgh"));
		assertEquals("new@example.com", ((UserInfo) stored("user")).getEmail());

		// A fresh activity starts from the settings list again before the password panel is
		// opened.
		s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.modifypwdLinear);
		// Each invalid case is rejected on the spot, so its toast is read without waiting. Each
		// case passes the earlier checks: first a wrong old password, then a new password equal to
		// the old one, then a mismatched confirmation.
		assertEquals("原始密码输入有误", changePwd(s, R.id.modifyPwdBtn, "bad", "pw2", "pw2"));
		assertEquals("新密码不能与老密码一样", changePwd(s, R.id.modifyPwdBtn, PWD, PWD, PWD));
		assertEquals("新密码和确认密码不同", changePwd(s, R.id.modifyPwdBtn, PWD, "pw2", "pw3"));
		changePwd(s, R.id.modifyPwdBtn, PWD, "pw2", "pw2");
		waitFor("password changed", () -> toast().equals("密码修改成功"));
		assertEquals("pw2", server.users.get(PHONE).get("pwd"));
		assertEquals("pw2", ((UserInfo) stored("user")).getPwd());
		// The password change must not touch the email set above.
		assertEquals("new@example.com", server.users.get(PHONE).get("BZ_vcgh"));
	}

	@Test
	public void emailAndPasswordScreensChangeThem() throws Exception {
		logIn(PHONE, PWD, "B");
		ModifyEmailActivity e = Robolectric.buildActivity(ModifyEmailActivity.class).setup().get();
		assertEquals("原始邮箱:zhang@example.com", text(e, R.id.showOldEmail));
		type(e, R.id.inputNewEmail, "new@example.com");
		click(e, R.id.modifyBtn);
		// The standalone screen finishes itself once the change succeeds.
		waitFor("email changed", () -> toast().equals("邮箱修改成功") && e.isFinishing());
		assertEquals("new@example.com", server.users.get(PHONE).get("BZ_vcgh"));

		ModifyPwdActivity p = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		assertEquals("原始密码输入有误", changePwd(p, R.id.modifyBtn, "bad", "pw2", "pw2"));
		changePwd(p, R.id.modifyBtn, PWD, "pw2", "pw2");
		waitFor("password changed", () -> toast().equals("密码修改成功") && p.isFinishing());
		assertEquals("pw2", server.users.get(PHONE).get("pwd"));
		assertEquals("pw2", ((UserInfo) stored("user")).getPwd());
	}

	@Test
	public void fontSizeChosenInSettingsIsUsedByTheAbstract() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.fontLinear);
		ListView fonts = (ListView) s.findViewById(R.id.fontListView);
		// Row 0 is the largest size and stores 22 under textSize in the config preferences.
		fonts.performItemClick(null, 0, 0);
		assertEquals(22, app.getSharedPreferences("config", 0).getInt("textSize", 0));
		View first = fonts.getAdapter().getView(0, null, fonts);
		assertEquals("特大", ((TextView) first.findViewById(R.id.showType)).getText().toString());
		// The chosen row is marked with the hook image.
		assertEquals(View.VISIBLE, first.findViewById(R.id.hookImage).getVisibility());

		AbstractActivity a = Robolectric.buildActivity(AbstractActivity.class, new Intent().putExtra("id", "P01")).setup().get();
		float sp = a.getResources().getDisplayMetrics().scaledDensity;
		// getTextSize is in pixels, so 22 sp becomes 22 × scaledDensity; for example, 44 at a
		// scaled density of 2.0.
		assertEquals(22 * sp, ((TextView) a.findViewById(R.id.showAbstractContent)).getTextSize(), 0.01);
	}

	@Test
	public void feedbackUploadsTheTextAndAPickedPhoto() throws Exception {
		logIn(PHONE, PWD, "B");
		// Writes a 400 × 300 JPEG into DCIM for the picker to return.
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/p1.jpg");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.feedbackLinear);
		type(s, R.id.inputContent, "希望增加中文文献");
		click(s, R.id.addImage);
		// The dialog's second button picks from the gallery; its started intent gets the photo's
		// file Uri back as the result.
		ShadowDialog.getLatestDialog().findViewById(R.id.secondBtn).performClick();
		Intent pick = started(s);
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ImageView add = (ImageView) s.findViewById(R.id.addImage);
		Drawable icon = add.getDrawable();
		// The add button's drawable is replaced by the thumbnail, so the test waits for it to
		// differ from the icon captured before the pick.
		waitFor("thumbnail shown", () -> add.getDrawable() != icon);
		click(s, R.id.confirmBtn);
		waitFor("thanks shown", () -> toast().equals("提交成功，感谢您的反馈"));
		assertEquals("希望增加中文文献", server.feedback.get(0).get("contents"));
		assertEquals(PHONE, server.feedback.get(0).get("uid"));
		assertTrue(server.feedback.get(0).get("fileimg").length() > 0);
		// A thumbnail copy is kept under metstr/Camera with a thumb_ prefix.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "metstr/Camera/thumb_p1.jpg").exists());
	}

	@Test
	public void feedbackSendsAGalleryPhotoWithoutAFilePathNotTheCameraPhotoBeforeIt() throws Exception {
		logIn(PHONE, PWD, "B");
		// Storage is marked mounted before the camera option is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.feedbackLinear);
		type(s, R.id.inputContent, "希望增加中文文献");
		ImageView add = (ImageView) s.findViewById(R.id.addImage);
		click(s, R.id.addImage);
		ShadowDialog.getLatestDialog().findViewById(R.id.firstBtn).performClick();
		Intent camera = started(s);
		// Acts as the camera: a 400 × 300 landscape JPEG is written to the EXTRA_OUTPUT path the
		// screen asked for, and the result comes back with no data.
		jpeg(400, 300, new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		Drawable icon = add.getDrawable();
		shadowOf(s).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor("camera photo shown", () -> add.getDrawable() != icon);

		// A content Uri has no file path, so the 200 × 600 portrait image is served through the
		// shadow content resolver instead.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream portrait = new ByteArrayOutputStream();
		jpeg(200, 600, portrait);
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(portrait.toByteArray()));
		click(s, R.id.addImage);
		ShadowDialog.getLatestDialog().findViewById(R.id.secondBtn).performClick();
		// Captured before the pick so the wait sees the gallery image replace the camera one.
		Drawable photo = add.getDrawable();
		shadowOf(s).receiveResult(started(s), Activity.RESULT_OK, new Intent().setData(picked));
		waitFor("gallery photo shown", () -> add.getDrawable() != photo);
		click(s, R.id.confirmBtn);
		waitFor("thanks shown", () -> toast().equals("提交成功，感谢您的反馈"));
		// ISO-8859-1 maps each char from 0 to 255 back to one byte, restoring the uploaded JPEG
		// bytes.
		byte[] sent = server.feedback.get(0).get("fileimg").getBytes(StandardCharsets.ISO_8859_1);
		Bitmap image = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		// Taller than wide shows that the 200 × 600 gallery image was sent, not the 400 × 300
		// camera photo.
		assertTrue(image.getHeight() > image.getWidth());
	}

	@Test
	public void feedbackThatFailsToReachTheServerSaysSo() throws Exception {
		logIn(PHONE, PWD, "B");
		String url = ConstVar.FEEDBACK_URL;
		// Points feedback at another path on the test server, for which the failure toast is
		// expected; it is restored in finally.
		ConstVar.FEEDBACK_URL = server.base() + "/App/gone.aspx";
		try {
			SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
			click(s, R.id.feedbackLinear);
			type(s, R.id.inputContent, "希望增加中文文献");
			click(s, R.id.confirmBtn);
			waitFor("failure shown", () -> toast().equals("反馈失败，请稍后再试"));
			// Nothing may reach the server's feedback list.
			assertTrue(server.feedback.isEmpty());
		} finally {
			ConstVar.FEEDBACK_URL = url;
		}
	}

	@Test
	public void settingsShowsVersionChecksForUpdatesShowsAboutAndShares() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("版本号:2.0.1", text(s, R.id.showVersionCode));
		click(s, R.id.updateLinear);
		waitFor("no update", () -> toast().equals("当前已是最新版本"));
		click(s, R.id.aboutLinear);
		assertTrue(s.findViewById(R.id.aboutusLayout).isShown());
		// The about panel loads the ConstVar.ABOUT address into its WebView.
		assertEquals(ConstVar.ABOUT, shadowOf((WebView) s.findViewById(R.id.webView)).getLastLoadedUrl());
		click(s, R.id.shareLinear);
		// Share starts a chooser, with the ACTION_SEND intent carried inside it as EXTRA_INTENT.
		Intent send = started(s).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("推荐你试试"));
	}

	private static void jpeg(int width, int height, OutputStream out) throws IOException {
		// Writes a plain bitmap as JPEG at quality 90, then closes the stream so a file is
		// complete before the screen reads it.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/**
	 * Fills the three password fields, presses the given button and returns the latest toast at
	 * once. Validation toasts are there immediately, while callers wait separately for the success
	 * toast.
	 */
	private String changePwd(Activity a, int btn, String old, String pwd, String again) {
		type(a, R.id.inputOldPwd, old);
		type(a, R.id.inputNewPwd, pwd);
		type(a, R.id.inputNewAgain, again);
		click(a, btn);
		return toast();
	}
}
