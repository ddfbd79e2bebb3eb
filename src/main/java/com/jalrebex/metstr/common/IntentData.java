/*
 * Shares one mutable string map across the process through a single static instance. getParamMap
 * returns that same map, so every caller sees every change.
 */
package com.jalrebex.metstr.common;

import java.util.HashMap;

public class IntentData {
	
	private static IntentData intentData = new IntentData();
	
	private IntentData(){
		
	}
	
	public static IntentData getInstance(){
		return intentData;
	}
	
	HashMap<String, String> paramMap = new HashMap<String, String>();

	public HashMap<String, String> getParamMap() {
		return paramMap;
	}

}
