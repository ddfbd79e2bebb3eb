package com.jalrebex.metstr.smoke;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.jalrebex.metstrhd.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(a.findViewById(com.jalrebex.metstrhd.R.id.imageView));
	}
}
