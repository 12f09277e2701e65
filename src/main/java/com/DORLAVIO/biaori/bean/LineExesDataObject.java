/*
 * Holds one exercise entry: a question made of LineItemTagObject entries, an answer string and a
 * link back to a LineExesObject.
 */
package com.DORLAVIO.biaori.bean;

import java.util.ArrayList;

/**
 * 单词练习data
 *
 */
public class LineExesDataObject extends BaseLineObject {

    private static final long serialVersionUID = -4869906975725506583L;
	
	private ArrayList<LineItemTagObject> question;
	
	private String answer;
	//标题对象
	private LineExesObject titleData = null;

	/**
	 * Returns null until setTitleData is called; LineExesObject.setData does not set this link, so
	 * the caller must set each back-reference.
	 */
	public LineExesObject getTitleData() {
		return titleData;
	}

	public void setTitleData(LineExesObject titleData) {
		this.titleData = titleData;
	}

	public String getAnswer() {
		return this.answer;
	}

	public void setAnswer(String aAnswer){
		this.answer = aAnswer;
	}

	public ArrayList<LineItemTagObject> getQuestion() {
		return this.question;
	}

	public void setQuestion(ArrayList<LineItemTagObject> aQuestion) {
		this.question = aQuestion;
	}
	
	
}
