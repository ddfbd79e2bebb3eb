/*
 * Wraps a list of StrategyBean that starts empty and is filled through the live list its getter
 * returns.
 */
package com.jalrebex.metstr.bean;

import java.util.ArrayList;

public class StrategyList {

	private ArrayList<StrategyBean> strategyList = new ArrayList<StrategyBean>();

	public ArrayList<StrategyBean> getStrategyList() {
		return strategyList;
	}

}
