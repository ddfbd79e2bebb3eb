package com.jalrebex.metstrhd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;

import com.jalrebex.metstr.testing.AppTestBase;

public class WelcomeTest extends AppTestBase {

	@Test
	public void welcomeOpensHomeAfterTwoSeconds() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor("phone info sent", () -> !server.devices.isEmpty());
		advance(2100);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
