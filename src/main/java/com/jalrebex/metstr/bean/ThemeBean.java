/*
 * Represents a subject heading with Chinese and English words and notes, a category number, a flag
 * and a list of sub-heading entries. The sub-heading list can be replaced directly. It can also be
 * filled from a comma-separated code string, where each code is looked up in a map to find its
 * display text.
 */
package com.jalrebex.metstr.bean;

import com.jalrebex.metstr.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class ThemeBean implements Serializable{
	/**主键*/
	private String id;
	/**分类编号*/
	private String categoryNo;
	/**备注*/
	private String cnNotes;
	/**英文*/
	private String enNotes;
	/**主题词 */
	private String wordCn;
	/**主题词英文 */
	private String wordEn;
	/**符号标记 +-*/
	private String flag;
	/**副主题*/
	private ArrayList<SwitchType> viceThemeList = new ArrayList<SwitchType>();
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWordEn() {
		return wordEn;
	}
	public void setWordEn(String wordEn) {
		this.wordEn = wordEn;
	}
	public String getWordCn() {
		return wordCn;
	}
	public void setWordCn(String wordCn) {
		this.wordCn = wordCn;
	}
	public String getEnNotes() {
		return enNotes;
	}
	public void setEnNotes(String enNotes) {
		this.enNotes = enNotes;
	}
	public String getCnNotes() {
		return cnNotes;
	}
	public void setCnNotes(String cnNotes) {
		this.cnNotes = cnNotes;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getCategoryNo() {
		return categoryNo;
	}
	public void setCategoryNo(String categoryNo) {
		this.categoryNo = categoryNo;
	}
	public ArrayList<SwitchType> getViceThemeList() {
		return viceThemeList;
	}
	public void setViceThemeList(ArrayList<SwitchType> viceThemeList) {
		this.viceThemeList = viceThemeList;
	}
	/**
	 * Appends to the existing list rather than replacing it, so calling this twice adds every
	 * entry twice. For example, str "a,b" with map {a=X} adds SwitchType(false, "X") with arg1
	 * "a", then SwitchType(false, "b") with arg1 "b". A null str adds nothing.
	 */
	public void setViceThemeList(String str, Map<String,String> map) {
		if(str != null){
			String[] tem = str.split(",");
			for(int i=0; i<tem.length; i++){
				String v = map.get(tem[i]);
				// Falls back to the raw code when StringUtils.isEmpty reports the looked-up text
				// as empty.
				if(StringUtils.isEmpty(v)){
					v = tem[i];
				}
				SwitchType s = new SwitchType(false, v);
				// arg1 always receives the raw code, whichever text was passed to the constructor.
				s.setArg1(tem[i]);
				viceThemeList.add(s);
			}
		}
	}
	
	
}
