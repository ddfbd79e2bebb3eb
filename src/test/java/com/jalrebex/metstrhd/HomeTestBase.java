/*
 * Builds the home screen the way the app starts it, and a logged-in variant that waits for the
 * silent login's success toast.
 */
package com.jalrebex.metstrhd;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.jalrebex.metstr.testing.AppTestBase;

/** Starts the home screen as the app does: WelcomeActivity, and after its 2 s the MainActivity it opens. */
public abstract class HomeTestBase extends AppTestBase {

	protected MainActivity home() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		advance(2000);
		// Read after advancing 2 s, the point by which WelcomeActivity has started MainActivity.
		return Robolectric.buildActivity(MainActivity.class, started(welcome)).setup().get();
	}

	/** The home screen after the silent login with a stored account holding the given letters. */
	protected MainActivity loggedInHome(String letters) throws Exception {
		// Logs in before home(), because the stored account is what the silent login uses.
		logIn("13800000001", "pw1", letters);
		MainActivity main = home();
		waitFor("silent login", () -> "登陆成功".equals(ShadowToast.getTextOfLatestToast()));
		return main;
	}

	protected void waitForToast(final String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
