/*
 * Replaces SystemClock.sleep. On the main thread the paused clock advances as before, while any
 * other thread polls until the test's clock reaches its deadline. reset, run between tests, bumps
 * a generation counter that strands threads left over from earlier tests.
 */
package com.jalrebex.metstr.testing;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's clock moves on at once when any thread calls SystemClock.sleep, so a background loop that
 * sleeps (the home screen's banner carousel, Bugly's upload retries) would spin or push the test's clock forward
 * at random. Here a background thread waits instead until the test's clock has passed its sleep; a thread left
 * over from an earlier test waits for good. Installed for every test by robolectric.properties.
 */
@Implements(SystemClock.class)
public class SimulatedSleep extends ShadowPausedSystemClock {

	/**
	 * Generation of the current test. It is volatile so that polling threads see reset's
	 * increment.
	 */
	private static volatile int run;

	@Implementation
	protected static void sleep(long millis) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowPausedSystemClock.sleep(millis);
			return;
		}
		int mine = run;
		long end = SystemClock.uptimeMillis() + millis;
		// A stale generation keeps the loop going forever, polling every 1 s instead of every 10
		// ms.
		while (run != mine || SystemClock.uptimeMillis() < end) {
			try {
				Thread.sleep(run != mine ? 1000 : 10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Resetter
	public static void reset() {
		ShadowPausedSystemClock.reset();
		run++;
	}
}
