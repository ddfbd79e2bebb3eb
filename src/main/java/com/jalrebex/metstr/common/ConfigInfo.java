/*
 * Stores and reads string settings in the app's private SharedPreferences file named config,
 * through one shared instance. Each call opens the preferences again from the Context it is given.
 */
package com.jalrebex.metstr.common;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigInfo {
	
	public final static String COOKIE = "cookie";
	
	private static ConfigInfo configInfo = new ConfigInfo();
	
	private ConfigInfo(){
		
	}
	
	public static ConfigInfo getInstance(){
		return configInfo;
	}
	
	public void setProperty(Context context, String key, String data){
		SharedPreferences.Editor sharedata = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
		sharedata.putString(key, data);
		// commit writes to storage synchronously before returning, so a getProperty call that
		// follows sees the new value.
		sharedata.commit();
	}
	
	public String getProperty(Context context, String key){
		SharedPreferences sharedata = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Returns null when the key has never been set.
		return sharedata.getString(key, null);
	}
}
