/*
 * Holds one grammar group: a group content string, a word type and a list of LineGramDataObject
 * items.
 */
package com.DORLAVIO.biaori.bean;

import java.util.ArrayList;

public class LineGramObject extends BaseLineObject {

	private ArrayList<LineGramDataObject> dataList;
	 
	private String groupContent;
	//私有参数 方便处理数据
	private String wordtype;

	public String getGroupContent() {
		return groupContent;
	}

	public void setGroupContent(String groupContent) {
		this.groupContent = groupContent;
	}

	public String getWordtype() {
		return this.wordtype;
	}
	
	public void setWordtype(String aWordType){
		this.wordtype = aWordType;
	}

	/**
	 * The accessors are named getData and setData, although the field is dataList.
	 */
	public ArrayList<LineGramDataObject> getData() {
		return this.dataList;
	}

	public void setData(ArrayList<LineGramDataObject> aData){
		this.dataList = aData;
	}

	
	
}
