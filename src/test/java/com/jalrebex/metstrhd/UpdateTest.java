/*
 * Checks the app's update flow against the test server. When a newer version is published, the
 * check at home start must show a notice dialog with that version and its notes, and must set the
 * "update" flag in the "config" preferences. Confirming replaces the notice with a download
 * dialog. That dialog closes at 100% once an install intent for a non-empty package file has been
 * started. With nothing newer, the check from the settings screen must only toast, open no dialog
 * and leave the flag false.
 */
package com.jalrebex.metstrhd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jalrebex.metstr.account.SettingActivity;

public class UpdateTest extends HomeTestBase {

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() {
		server.publishVersion("2.0.2", "修复若干问题");
		MainActivity main = home();
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("最新版本：2.0.2", ((TextView) notice.findViewById(R.id.showVersion)).getText().toString());
		assertEquals("修复若干问题", ((TextView) notice.findViewById(R.id.showUpdateContent)).getText().toString());
		assertTrue(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("update", false));
		notice.findViewById(R.id.certain_btn).performClick();
		final Dialog download = ShadowDialog.getLatestDialog();
		assertNotSame(notice, download);
		waitFor("install started", () -> !download.isShowing());
		assertEquals("100%", ((TextView) download.findViewById(R.id.update_progress_text)).getText().toString());
		Intent install = started(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void settingsCheckWithNoNewerVersionSaysSo() {
		MainActivity main = home();
		click(main, R.id.settingBtn);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(main)).setup().get();
		click(settings, R.id.updateLinear);
		waitForToast("当前已是最新版本");
		assertNull(ShadowDialog.getLatestDialog());
		// The default of true makes this fail unless the app has explicitly stored false under
		// "update".
		assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("update", true));
	}
}
