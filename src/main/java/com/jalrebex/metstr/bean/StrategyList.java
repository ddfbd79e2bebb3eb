package com.jalrebex.metstr.bean;

import java.util.ArrayList;

public class StrategyList {

	private int totalNum;
	private ArrayList<StrategyBean> strategyList = new ArrayList<StrategyBean>();

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public ArrayList<StrategyBean> getStrategyList() {
		return strategyList;
	}

	public void setStrategyList(ArrayList<StrategyBean> strategyList) {
		this.strategyList = strategyList;
	}

}
