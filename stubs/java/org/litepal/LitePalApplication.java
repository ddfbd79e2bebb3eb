/*
 * Stand-in for LitePal's LitePalApplication (LitePal is not served by Maven Central): keeps the application
 * context for the small ORM in org.litepal.crud.DataSupport.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	public static Context getContext() {
		// Gives null before onCreate has run; LitePal throws instead.
		return sContext;
	}
}
