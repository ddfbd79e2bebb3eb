/*
 * Keeps one stub server at a time and rewrites ConstVar's static String URLs to point at its base,
 * so the app's requests reach it without other changes.
 */
package com.jalrebex.metstr.testing;

import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.stubserver.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Starts the replacement server (stubs/server) on a free loopback port and points every URL field of
 * {@link ConstVar} at it, keeping each URL's path and query. Call {@link #stop()} when done.
 */
public class TestServer {

	private static StubServer server;

	public static StubServer start() {
		// Stops any server still running, so a repeated start never leaves two running.
		stop();
		try {
			server = new StubServer(new File("stubs/server/data")).start();
			for (Field f : ConstVar.class.getFields())
				if (f.getType() == String.class && Modifier.isStatic(f.getModifiers())) {
					String url = (String) f.get(null);
					if (url != null && url.matches("https?://.*"))
						f.set(null, url.replaceFirst("^https?://[^/]+", server.base()));
				}
		} catch (Exception e) {
			throw new IllegalStateException("replacement server did not start", e);
		}
		return server;
	}

	public static void stop() {
		if (server != null)
			server.stop();
		server = null;
	}
}
