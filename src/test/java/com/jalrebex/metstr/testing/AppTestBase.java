/*
 * Every test gets a new stub server before it runs and stops it afterwards, with the application
 * context kept in app. Helpers act on the app as a user would: clicks that first require the view
 * to be shown, text reads and typing. waitFor bridges background threads fetching from the server
 * and the main looper where their results are posted, so assertions read the screen only after a
 * reply is handled. signUp and logIn go through the app's own Parse calls, so a logged-in test
 * starts with the user stored as the app stores it.
 */
package com.jalrebex.metstr.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.R;
import com.jalrebex.stubserver.StubServer;

/**
 * Base of the app's tests: a fresh replacement server for each test with ConstVar pointed at it, and the
 * waiting that background threads posting to the main looper need.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;
	protected Context app;

	@Before
	public void startServer() {
		server = TestServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		TestServer.stop();
	}

	/** Runs the main looper until the condition holds (10 s at most), as the user would wait for a reply. */
	protected void waitFor(String what, Callable<Boolean> condition) {
		// The deadline uses the wall clock, not the looper clock, because replies come from real
		// threads making real network calls, which simulated time cannot hurry.
		long end = System.currentTimeMillis() + 10000;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			// Running posted tasks first lets the condition see whatever the main thread has
			// applied since the last round.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call()))
					return;
				// A condition that ran and returned false clears the earlier exception, so a
				// timeout reports only an exception from the latest attempt.
				last = null;
			} catch (Exception e) {
				last = e; // what it reads may not be there yet
			}
			try {
				// The real sleep gives background threads time to finish and post before the next
				// idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		// The last exception becomes the cause, for example a ClassCastException or
		// NullPointerException from reading a view that is not there yet.
		throw new AssertionError("timed out waiting for " + what, last);
	}

	/** Lets time pass on the main looper, for delayed posts. */
	protected void advance(long millis) {
		// Only the main looper's clock moves. Background threads sleeping through SimulatedSleep
		// wake once this clock has passed their end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Registers an account on the server through the register endpoint, then grants it the given letters. */
	protected void signUp(String account, String pwd, String letters) throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("Post_zwfd", account);
		p.put("Post_oaiq", pwd);
		p.put("Post_lomr", "张三");
		p.put("Post_yfjk", "内科");
		p.put("Post_vcgh", "zhang@example.com");
		p.put("Post_uxej", "");
		// Fails the test at once if the server does not report success.
		assertTrue(Parse.parseResult(app, ConstVar.REGISTER_URL, p).isSuccess());
		// An empty string grants nothing, which leaves the account without module letters.
		if (letters.length() > 0)
			server.grantAccess(account, letters);
	}

	/** Signs up and logs in through the app's login parsing, which stores the user as the app does. */
	protected void logIn(String account, String pwd, String letters) throws Exception {
		signUp(account, pwd, letters);
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("username", account);
		p.put("password", pwd);
		assertTrue(Parse.parseLoginResult(app, ConstVar.LOGIN_URL, p).isSuccess());
	}

	/** The activity that the given one started last, or null. */
	protected Intent started(Activity from) {
		// Each call takes the intent off Robolectric's queue, so a second call returns the next
		// one or null.
		return shadowOf(from).getNextStartedActivity();
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		// A click on a missing or hidden view fails with the view's resource name, instead of
		// clicking something a user could not reach.
		assertTrue("view not shown: " + a.getResources().getResourceEntryName(id), v != null && v.isShown());
		v.performClick();
	}

	/** The filter, year and subheading presets that WelcomeActivity caches at start. */
	protected void cacheConfig() {
		Parse.parseConfig(app, ConstVar.FMRS_CONFIG_URL, ConstVar.FEBM_CONFIG_URL);
	}

	protected String toast() {
		// String.valueOf turns a missing toast into "null", so comparisons with it never throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The "found n results" toast of the result screens. */
	protected String totalToast() {
		// Reads the message view inside the latest toast's own layout. It throws if no toast has
		// been shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.new_toast_message)).getText().toString();
	}

	protected void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected Object stored(String name) {
		return Tool.readObject(app, name);
	}
}
