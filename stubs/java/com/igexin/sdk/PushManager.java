/*
 * Stand-in for the Getui push SDK's PushManager (not served by any registry). The push service is an outside
 * server and is not rebuilt: initialize only records that the app asked for it.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();
	private boolean initialized;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		initialized = true;
		Log.i("PushManager", "push stand-in initialised for " + context.getPackageName());
	}

	public boolean isInitialized() {
		return initialized;
	}
}
