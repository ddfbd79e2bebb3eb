/*
 * Feeds QR codes to the scanner screen opened from the home screen. A logged-out user is refused,
 * a web login code is confirmed on the stub server, a code naming a different host sends no
 * password, and a paper's code requests its full text. The test draws each code into a preview
 * frame and hands it to the shadow camera's preview callback.
 */
package com.jalrebex.metstrhd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalrebex.metstr.account.CaptureActivity;

public class QrScanTest extends HomeTestBase {

	@Test
	public void scanNeedsALogin() {
		MainActivity main = home();
		click(main, R.id.qrBtn);
		// When logged out, the button starts nothing and only shows a toast.
		assertNull(started(main));
		assertEquals("您尚未登录，登陆后再进行扫描", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanningAWebPagesCodeLogsItIn() throws Exception {
		MainActivity main = loggedInHome("");
		String code = server.newQrLogin();
		CaptureActivity capture = scan(main, code);
		waitForToast("网页版登录成功");
		assertTrue(capture.isFinishing());
		// The server records which account confirmed the pending login code.
		assertEquals("[13800000001]", server.qrLogins.values().toString());
	}

	@Test
	public void aLoginCodeNamingAnotherHostGetsNoPassword() throws Exception {
		MainActivity main = loggedInHome("");
		// The same code with its host swapped is refused, and the server's pending login keeps an
		// empty value.
		scan(main, server.newQrLogin().replace("127.0.0.1", "localhost"));
		waitForToast("无法识别该二维码");
		assertEquals("", server.qrLogins.values().iterator().next());
	}

	@Test
	public void scanningAPapersCodeRequestsItsFullText() throws Exception {
		MainActivity main = loggedInHome("A");
		// A details code with category fmrs and a paper id stores a single request record, of type
		// requ, for product B.
		scan(main, "{\"types\":\"details\",\"Result\":{\"category\":\"fmrs\",\"id\":\"P01\"}}");
		waitForToast("原文索取成功，全文将发送至zhang@example.com");
		assertEquals(1, server.records.size());
		assertEquals("requ", server.records.get(0).get("type"));
		assertEquals("B", server.records.get(0).get("product"));
	}

	/** Opens the scanner from the home screen and shows its camera a frame (NV21) holding the QR code. */
	private CaptureActivity scan(MainActivity main, String text) throws Exception {
		click(main, R.id.qrBtn);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started(main)).setup().get();
		// The activity's private camera field, read by reflection, gives the preview size to draw
		// for.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is a square as tall as the preview, so it fits the frame's height. Columns
		// beyond its width stay white.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		// An NV21 frame is a full-size luminance plane followed by half as many chroma bytes,
		// width*height*3/2 in all. For example, 640x480 gives 307200 + 153600 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
		for (int i = size.width * size.height; i < frame.length; i++)
			frame[i] = (byte) 128;
		shadowOf(camera).invokePreviewCallback(frame);
		return capture;
	}
}
