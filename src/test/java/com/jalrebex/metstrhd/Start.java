/*
 * A runnable start-up rather than a check. It boots the stub server and shows the welcome screen,
 * then the home screen once banners and news have loaded, printing each screen's visible text and
 * saving a PNG of it. Native graphics mode and the 1280x800dp landscape qualifiers give a real
 * pixel render at tablet size. The server is stopped in finally, so a failure still stops it.
 */
package com.jalrebex.metstrhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.jalrebex.metstr.testing.TestServer;

/**
 * Starts the program as a tablet would: the replacement server, then WelcomeActivity; after its 2 s the
 * MainActivity it opens. Prints the texts of each screen and draws it to target/screens/<activity>.png.
 * Run with {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Start {

	@Test
	public void start() throws Exception {
		TestServer.start();
		try {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			// A condition that never holds simply idles for 1 s of real time, letting the welcome
			// screen's images arrive before it is drawn.
			idleUntil(() -> false, 1000);
			show(welcome);
			// Two seconds of looper time run the welcome screen's delay, after which it has
			// started MainActivity.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			Intent next = shadowOf(welcome).getNextStartedActivity();
			final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			// Waits up to 10 s for the first banner dot and the news block, then another 1.5 s so
			// images can finish loading.
			idleUntil(() -> ((ViewGroup) main.findViewById(R.id.dotLinear)).getChildCount() > 0
					&& main.findViewById(R.id.newsLinear).isShown(), 10000);
			idleUntil(() -> false, 1500);
			show(main);
		} finally {
			TestServer.stop();
		}
	}

	/** Idles the main looper until the condition holds or the time (real ms) is up, as images load. */
	private static void idleUntil(Callable<Boolean> done, long millis) throws Exception {
		long end = System.nanoTime() / 1000000 + millis;
		// The condition is checked before each idle. A last idle after the loop runs tasks posted
		// during the final sleep before drawing.
		while (!done.call() && System.nanoTime() / 1000000 < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		System.out.println("== " + a.getClass().getSimpleName());
		print(root);
		// The bitmap takes the root's size as laid out by setup under the configured qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// mkdirs does nothing when the folder exists, and each run overwrites the file named after
		// the activity.
		dir.mkdirs();
		File png = new File(dir, a.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("-> " + png);
	}

	private static void print(View v) {
		// A hidden view and its whole subtree are skipped, and empty texts are not printed.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
