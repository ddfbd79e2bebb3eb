/*
 * Robolectric tests for the account screens: login, the account centre with its inline login and
 * registration, registration with its disclaimer, password recovery, the introduction list and the
 * help screen. Helpers and the server object come from AccountTestBase, and the assertions check
 * toasts, visible views, stored objects and what the server received. When a screen starts another
 * activity, the test builds that activity from the started intent and hands its result back with
 * receiveResult.
 */
package com.jalrebex.metstr.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrebex.metstr.bean.UserInfo;
import com.jalrebex.metstr.fmrs.AbstractActivity;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstrhd.R;
import com.jalrebex.metstrhd.WebActivity;

public class AccountTest extends AccountTestBase {

	/**
	 * The failures are checked in order: no account, then no password, then a wrong password whose
	 * message comes from the server and leaves the screen open; only the right password closes it
	 * with result code 1 and stores a logged-in user.
	 */
	@Test
	public void loginScreenRefusesEmptyFieldsShowsServerTextAndReturnsOne() throws Exception {
		signUp(PHONE, PWD, "B");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.loginBtn);
		assertEquals("输入账号不能为空", toast());
		type(a, R.id.inputName, PHONE);
		click(a, R.id.loginBtn);
		assertEquals("输入密码不能为空", toast());
		type(a, R.id.inputPwd, "wrong");
		click(a, R.id.loginBtn);
		// The server's answer arrives asynchronously, so the toast is polled with waitFor rather
		// than read right after the click.
		waitFor("server text", () -> toast().equals("密码错误"));
		assertFalse(a.isFinishing());
		type(a, R.id.inputPwd, PWD);
		click(a, R.id.loginBtn);
		waitFor("login screen closed", a::isFinishing);
		assertEquals(1, shadowOf(a).getResultCode());
		UserInfo u = (UserInfo) stored("user");
		assertTrue(u.isLogin());
		assertEquals(PHONE, u.getLoginAccount());
		assertEquals("B", u.getUserAccess());
	}

	/**
	 * Uses the account centre's own login fields and loginLoginBtn instead of LoginActivity, then
	 * expects the header and the one collected paper.
	 */
	@Test
	public void accountCentreLogsInInlineAndShowsNameCountsAndCollections() throws Exception {
		signUp(PHONE, PWD, "B");
		paper("collect", "P01");
		UserAccountActivity a = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
		click(a, R.id.loginBtn);
		type(a, R.id.inputName, PHONE);
		type(a, R.id.inputPwd, PWD);
		click(a, R.id.loginLoginBtn);
		waitFor("collected paper listed", () -> rows(list(a, 0)) == 1);
		assertHeader(a);
		assertTrue(row(list(a, 0), 0).startsWith("Intensive versus standard blood pressure"));
	}

	/**
	 * This time login runs in a separate LoginActivity built from the intent the account centre
	 * started, and its result is handed back with receiveResult.
	 */
	@Test
	public void accountCentreTakesTheLoginScreensResultThenLogsOut() throws Exception {
		signUp(PHONE, PWD, "B");
		paper("collect", "P01");
		UserAccountActivity a = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
		click(a, R.id.accountLinear);
		Intent login = started(a);
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		type(l, R.id.inputName, PHONE);
		type(l, R.id.inputPwd, PWD);
		click(l, R.id.loginBtn);
		waitFor("login screen closed", l::isFinishing);
		shadowOf(a).receiveResult(login, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		waitFor("collected paper listed", () -> rows(list(a, 0)) == 1);
		assertHeader(a);

		// After logout the login buttons return, the shown account is blank, the collection area
		// is hidden and the stored user is no longer logged in.
		click(a, R.id.loginoutLinear);
		advance(0);
		assertTrue(a.findViewById(R.id.btnLinear).isShown());
		assertEquals("", text(a, R.id.showAccount));
		assertFalse(a.findViewById(R.id.myCollectLayout).isShown());
		assertFalse(((UserInfo) stored("user")).isLogin());
	}

	/**
	 * Each submit fixes only the field the previous toast named, so the test also fixes the order
	 * of the checks: disclaimer, blank fields, account format, Chinese name, email format.
	 */
	@Test
	public void registerScreenNeedsTheDisclaimerChecksFieldsAndShowsTheAnswer() throws Exception {
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(r, R.id.inputAccount, R.id.inputPwd, R.id.inputName, R.id.inputOffice, R.id.inputEmail, R.id.inputPublicAccount);
		click(r, R.id.registerBtn);
		assertEquals("您尚未同意免责声明", toast());
		acceptDisclaimer(r, R.id.showDeclaration);
		// A single space counts as blank, not as a value.
		type(r, R.id.inputOffice, " ");
		click(r, R.id.registerBtn);
		assertEquals("输入不能有空", toast());
		type(r, R.id.inputOffice, "内科");
		type(r, R.id.inputAccount, "zhang");
		click(r, R.id.registerBtn);
		assertEquals("账号应为邮箱或手机号码", toast());
		type(r, R.id.inputAccount, PHONE);
		type(r, R.id.inputName, "Zhang");
		click(r, R.id.registerBtn);
		assertEquals("姓名输入应为中文", toast());
		type(r, R.id.inputName, "张三");
		type(r, R.id.inputEmail, "zhang@");
		click(r, R.id.registerBtn);
		assertEquals("邮箱格式错误", toast());
		// None of the rejected submits reached the server.
		assertTrue(server.users.isEmpty());
		type(r, R.id.inputEmail, "zhang@example.com");
		click(r, R.id.registerBtn);
		waitFor("registered", () -> toast().equals("注册成功") && r.isFinishing());
		// The server stores the registered name under the field key BZ_lomr.
		assertEquals("张三", server.users.get(PHONE).get("BZ_lomr"));
	}

	@Test
	public void accountCentreRegistersInlineAndShowsTheServersAnswer() throws Exception {
		UserAccountActivity a = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
		click(a, R.id.registerBtn);
		fill(a, R.id.registerInputAccount, R.id.registerInputPwd, R.id.registerInputName, R.id.registerInputOffice,
				R.id.registerInputEmail, R.id.registerInputPublicAccount);
		acceptDisclaimer(a, R.id.showDeclaration);
		click(a, R.id.registerRegisterBtn);
		waitFor("registered", () -> toast().equals("注册成功"));
		assertTrue(server.users.containsKey(PHONE));
		// Submitting the same data again must show the server's own refusal text.
		click(a, R.id.registerRegisterBtn);
		waitFor("server refusal shown", () -> toast().equals("该账号已被注册"));
	}

	/**
	 * The password is mailed only when the name matches the account; a mismatch keeps the screen
	 * open.
	 */
	@Test
	public void getBackPasswordMailsItOnlyWhenTheNameMatches() throws Exception {
		signUp(PHONE, PWD, "");
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(l, R.id.getbackBtn);
		GetbackPwdActivity g = Robolectric.buildActivity(GetbackPwdActivity.class, started(l)).setup().get();
		type(g, R.id.inputAccount, PHONE);
		type(g, R.id.inputName, "李四");
		click(g, R.id.confirmBtn);
		waitFor("refusal shown", () -> toast().equals("姓名与账号不符"));
		assertFalse(g.isFinishing());
		type(g, R.id.inputName, "张三");
		click(g, R.id.confirmBtn);
		waitFor("screen closed", g::isFinishing);
		assertEquals("密码已发送至您的邮箱zhang@example.com", toast());
		// The mail body carries the stored password.
		assertEquals("您的密码是：" + PWD, server.mails.get(0).get("text"));
	}

	@Test
	public void accountCentreShowsCaseSharingAndOpensAnIntroduction() throws Exception {
		UserAccountActivity a = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
		click(a, R.id.shareLinear);
		// The case-sharing page loads in the account centre's own WebView, not in a new activity.
		assertTrue(a.findViewById(R.id.webLayout).isShown());
		assertEquals(ConstVar.CASE_SHARE_URL, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
		click(a, R.id.introduceLinear);
		assertIntroductionOpens(a, (ListView) a.findViewById(R.id.introduceListview));
	}

	@Test
	public void introductionScreenListsAndOpensIntroductions() throws Exception {
		IntroduceActivity a = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
		assertIntroductionOpens(a, (ListView) a.findViewById(R.id.listview));
	}

	@Test
	public void readingScreensMoreMenuOpensHelp() {
		AbstractActivity ab = Robolectric.buildActivity(AbstractActivity.class, new Intent().putExtra("id", "P01")).setup().get();
		click(ab, R.id.moreBtn);
		// The help entry is inside a PopupWindow, so it is found through the latest popup's
		// content view.
		shadowOf((Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.helpLinear).performClick();
		HelpActivity h = Robolectric.buildActivity(HelpActivity.class, started(ab)).setup().get();
		assertTrue(h.findViewById(R.id.backLinear).isShown());
		click(h, R.id.backLinear);
		assertTrue(h.isFinishing());
	}

	/**
	 * Shared by the account centre and IntroduceActivity: it waits for the list to load, expects
	 * three entries, and checks that clicking the first starts WebActivity with the first
	 * introduction's URL and title.
	 */
	private void assertIntroductionOpens(Activity a, ListView lv) {
		waitFor("introductions listed", () -> lv.getAdapter().getCount() > 0);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(3, lv.getAdapter().getCount());
		assertFalse(((TextView) row.findViewById(R.id.showContent)).getText().toString().isEmpty());
		lv.performItemClick(row, 0, 0);
		Intent web = started(a);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.base() + "/intro/1.htm", web.getStringExtra("url"));
		assertEquals("功能价值介绍", web.getStringExtra("title"));
	}

	private void assertHeader(UserAccountActivity a) {
		assertTrue(a.findViewById(R.id.dataLinear).isShown());
		assertEquals("张三", text(a, R.id.showAccount));
		assertEquals("(1)", text(a, R.id.showCollectDocNum));
		assertEquals("(0)", text(a, R.id.showCollectJournalNum));
	}

	/**
	 * Fills every registration field with a valid value, so a test can then break one field at a
	 * time.
	 */
	private void fill(Activity a, int account, int pwd, int name, int office, int email, int publicAccount) {
		type(a, account, PHONE);
		type(a, pwd, PWD);
		type(a, name, "张三");
		type(a, office, "内科");
		type(a, email, "zhang@example.com");
		type(a, publicAccount, "gzh");
	}

	/**
	 * Follows the disclaimer link to DeclareActivity with the bundled rule.html, confirms there
	 * and hands the result back, after which the screen's checkbox must be checked.
	 */
	private void acceptDisclaimer(Activity a, int link) {
		click(a, link);
		Intent declare = started(a);
		assertEquals("file:///android_asset/rule.html", declare.getStringExtra("url"));
		DeclareActivity d = Robolectric.buildActivity(DeclareActivity.class, declare).setup().get();
		click(d, R.id.confirmBtn);
		shadowOf(a).receiveResult(declare, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertTrue(((CheckBox) a.findViewById(R.id.checkBox)).isChecked());
	}
}
