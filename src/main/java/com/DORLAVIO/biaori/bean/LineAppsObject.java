/*
 * Holds one line with a word type, start and end time strings, a translation string and a list of
 * LineItemTagObject entries, on top of the line type from BaseLineObject. All members are plain
 * accessors with no checks.
 */
package com.DORLAVIO.biaori.bean;

import java.util.ArrayList;

public class LineAppsObject extends BaseLineObject {

    private static final long serialVersionUID = 3980439494105953054L;
	private String wordType;

	private String startTime;

	private String endTime;

	private String trans;

	/**
	 * The setter stores the caller's list reference itself, so later changes to that list show up
	 * here and the getter returns null until it is set.
	 */
	private ArrayList<LineItemTagObject> lineItemList;

	public String getStartTime() {
		return this.startTime;
	}

	public void setStartTime(String aStartTime){
		this.startTime = aStartTime;
	}

	public ArrayList<LineItemTagObject> getLineItemList() {
		return this.lineItemList;
	}

	public void setLineItemList(ArrayList<LineItemTagObject> aLineItemList){
		this.lineItemList = aLineItemList;
	}

	public String getEndTime() {
		return this.endTime;
	}

	public void setEndTime(String aEndTime){
		this.endTime = aEndTime;
	}
	/**
	 * @return the wordType
	 */
	public String getWordType() {
		return this.wordType;
	}
	
	/**
	 * @param aWordType the wordType to set
	 */
	public void setWordType(String aWordType){
		this.wordType = aWordType;
	}
	
	public String getTrans() {
		return this.trans;
	}

	public void setTrans(String aTrans){
		this.trans = aTrans;
	}

}
