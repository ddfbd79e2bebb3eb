/*
 * Covers the home screen reached through the welcome screen: banners and their dots, the cached
 * news list, silent login on start, module tiles gated by the user's letters, the account and
 * settings buttons, the collection-count broadcast and pressing back twice to exit. Tests compare
 * the screen with the stub server's recorded state (users, actions) and with what the app stored,
 * waiting on the looper for replies from background threads.
 */
package com.jalrebex.metstrhd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrebex.metstr.account.LoginActivity;
import com.jalrebex.metstr.account.SettingActivity;
import com.jalrebex.metstr.account.UserAccountActivity;
import com.jalrebex.metstr.bean.HotNews;
import com.jalrebex.metstr.bean.UserInfo;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.ctebm.CTEBMActivity;
import com.jalrebex.metstr.fmrs.FmrsActivity;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.Tool;

import java.util.HashMap;

public class HomeTest extends HomeTestBase {

	@Test
	public void bannersShowWithOneDotEachAndAdvance() {
		MainActivity main = home();
		final LinearLayout dots = (LinearLayout) main.findViewById(R.id.dotLinear);
		// Three banners from the server give three dots, and the app also saves the list under
		// "ad".
		waitFor("banners", () -> dots.getChildCount() == 3);
		assertEquals(3, ((List<?>) stored("ad")).size());
		Gallery gallery = (Gallery) main.findViewById(R.id.bannerGallery);
		assertTrue(gallery.getChildAt(0) instanceof ImageView);
		// The enabled dot marks the banner on show: the first one at start, the second after 3 s
		// of looper time.
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());
		// Three seconds on the main looper's clock let the carousel's sleeping thread wake through
		// SimulatedSleep and post the next turn.
		advance(3000);
		waitFor("next banner", () -> dots.getChildAt(1).isEnabled() && !dots.getChildAt(0).isEnabled());
	}

	@Test
	public void bannersStopWhenTheHomeScreenCloses() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		advance(2000);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, started(welcome)).setup();
		final LinearLayout dots = (LinearLayout) home.get().findViewById(R.id.dotLinear);
		waitFor("banners", () -> dots.getChildCount() == 3);
		Gallery gallery = (Gallery) home.get().findViewById(R.id.bannerGallery);
		// Ends the home screen's life cycle, after which the carousel must stop turning.
		home.pause().stop().destroy();
		advance(3000); // the turn already under way still ends
		// A real sleep followed by advance(0) lets the background thread see the new time and post
		// anything pending before the position is read.
		Thread.sleep(300);
		advance(0);
		int shown = gallery.getSelectedItemPosition();
		advance(3000);
		Thread.sleep(300);
		advance(0);
		// Another 3 s with the same wait leaves the gallery where it was, so no turn follows the
		// destroy.
		assertEquals(shown, gallery.getSelectedItemPosition());
	}

	@Test
	public void newsShowsTheServersListAndOpensAnItem() {
		// A cached list with one old item is saved first, and the server's reply must replace it
		// on screen.
		ArrayList<HotNews> cached = new ArrayList<HotNews>();
		HotNews old = new HotNews();
		old.setTitle("旧消息");
		cached.add(old);
		Tool.saveObject(app, cached, "newslist");
		MainActivity main = home();
		final ListView news = (ListView) main.findViewById(R.id.news_lv);
		// Two rows are shown while the store holds 4 items, so the screen lists fewer items than
		// it saves.
		waitFor("server news", () -> news.getAdapter().getCount() == 2 && main.findViewById(R.id.newsLinear).isShown());
		assertEquals(4, ((List<?>) stored("newslist")).size());
		View row = news.getAdapter().getView(0, null, news);
		assertEquals("医学文献检索平台新增循证医学模块", ((android.widget.TextView) row.findViewById(R.id.showTitle)).getText().toString());
		// The row's right part starts WebActivity with the item's page on the stub server, and
		// that screen loads the URL into its WebView.
		row.findViewById(R.id.rightLinear).performClick();
		Intent web = started(main);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.base() + "/news/2.htm", web.getStringExtra("url"));
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		assertEquals("新闻", text(page, R.id.showTitle));
		assertEquals(server.base() + "/news/2.htm", shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void homeKeepsCachedBannersAndNewsWhenTheServerFails() {
		// The first run fills the cache. The second screen, built without the welcome screen,
		// finds the server stopped and must fall back to that cache.
		MainActivity first = home();
		waitFor("first load", () -> ((LinearLayout) first.findViewById(R.id.dotLinear)).getChildCount() == 3
				&& first.findViewById(R.id.newsLinear).isShown());
		server.stop();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("cached banners and news", () -> ((LinearLayout) main.findViewById(R.id.dotLinear)).getChildCount() == 3
				&& ((ListView) main.findViewById(R.id.news_lv)).getAdapter().getCount() == 2);
		assertEquals(3, ((List<?>) stored("ad")).size());
	}

	@Test
	public void silentLoginShowsTheModulesNotOpened() throws Exception {
		// With letter B the fmrs marker is hidden, while the febm and ctebm markers still show.
		MainActivity main = loggedInHome("B");
		assertTrue(((UserInfo) stored("user")).isLogin());
		assertEquals(R.drawable.head_login, shadowOf(main.findViewById(R.id.leftBtn).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, main.findViewById(R.id.showFmrsOpen).getVisibility());
		assertTrue(main.findViewById(R.id.showFebmOpen).isShown());
		assertTrue(main.findViewById(R.id.showCtebmOpen).isShown());
	}

	@Test
	public void silentLoginWithAChangedPasswordShowsTheServersMessage() throws Exception {
		logIn("13800000001", "pw1", "BCD");
		// Changing the password on the server makes the silent login with the saved one fail. The
		// server's message is shown and the stored user is marked logged out.
		server.users.get("13800000001").put("pwd", "pw2");
		MainActivity main = home();
		waitForToast("密码错误");
		assertFalse(((UserInfo) stored("user")).isLogin());
		assertEquals(R.drawable.head_logout, shadowOf(main.findViewById(R.id.leftBtn).getBackground()).getCreatedFromResId());
	}

	@Test
	public void tilesOpenTheLoginScreenWhenLoggedOut() {
		MainActivity main = home();
		click(main, R.id.fmrs_linear);
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		// The tile reports its action to the server even when logged out, under key 6.
		waitFor("action reported", () -> server.actions.containsKey("6"));
	}

	@Test
	public void tilesOpenOnlyTheModulesOfTheUsersLetters() throws Exception {
		MainActivity main = loggedInHome("BD");
		click(main, R.id.fmrs_linear);
		assertEquals(FmrsActivity.class.getName(), started(main).getComponent().getClassName());
		click(main, R.id.febm_linear);
		// A tile without its letter starts nothing and shows the no-permission toast, but its
		// action is still reported, so three clicks give three actions.
		assertNull(started(main));
		assertEquals("您没有权限对此进行操作", ShadowToast.getTextOfLatestToast());
		click(main, R.id.ctebm_linear);
		assertEquals(CTEBMActivity.class.getName(), started(main).getComponent().getClassName());
		waitFor("actions reported", () -> server.actions.size() == 3);
		assertEquals("{18=1, 19=1, 6=1}", server.actions.toString());
	}

	@Test
	public void accountAndSettingsButtonsOpenTheirScreens() {
		MainActivity main = home();
		click(main, R.id.leftBtn);
		Intent account = started(main);
		assertEquals(UserAccountActivity.class.getName(), account.getComponent().getClassName());
		// Each started screen is also built, to check that it sets up without error.
		Robolectric.buildActivity(UserAccountActivity.class, account).setup();
		click(main, R.id.settingBtn);
		Intent settings = started(main);
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
		Robolectric.buildActivity(SettingActivity.class, settings).setup();
	}

	@Test
	public void collectBroadcastRefreshesTheStoredCounts() throws Exception {
		// Logs in without letters. The collect request then adds one document for this account on
		// the server.
		loggedInHome("");
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("GoName", "collect");
		p.put("UserName", "13800000001");
		p.put("PassWord", "pw1");
		p.put("Product", "b");
		p.put("vid", "P01");
		assertTrue(Parse.parseResult(app, ConstVar.REQUEST_COLLECT_URL, p).isSuccess());
		Intent update = new Intent("update_collect_num");
		update.putExtra("category", 1);
		update.putExtra("num", 1);
		// The broadcast makes the home screen fetch fresh counts and rewrite the stored user.
		app.sendBroadcast(update);
		// read while the refresh may be writing the file, so a read may miss it
		waitFor("counts refreshed", () -> {
			Object user = stored("user");
			// Counts are stored as strings, so the check compares with "1".
			return user instanceof UserInfo && "1".equals(((UserInfo) user).getCollectDocNum());
		});
	}

	@Test
	public void twoBackPressesWithinASecondCloseTheApp() throws Exception {
		MainActivity main = home();
		click(main, R.id.settingBtn);
		// Settings is opened first so that the exit can be seen to finish it as well.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(main)).setup().get();
		back(main);
		assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1100); // the app reads the wall clock
		// More than a second after the first press, this one counts as a new first press and only
		// shows the toast again. The next press, within the second, finishes both the home screen
		// and settings.
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
	}

	private void back(MainActivity main) {
		// A key-down event sent through dispatchKeyEvent, the way the hardware back key arrives.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
