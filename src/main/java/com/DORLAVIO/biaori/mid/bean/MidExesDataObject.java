/*
 * Pairs an answer string with the list of tagged question items that make up one exercise entry,
 * on top of the shared BaseLineObject base.
 */
package com.DORLAVIO.biaori.mid.bean;

import com.DORLAVIO.biaori.bean.BaseLineObject;

import java.util.ArrayList;

public class MidExesDataObject extends BaseLineObject {
	private static final long serialVersionUID = -4869906975725506583L;

	private String answer;
	/**
	 * Stays null until setQuestion is called, so callers must check it before iterating.
	 */
	private ArrayList<ItemTagObject> question;;

	public MidExesDataObject() {
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public ArrayList<ItemTagObject> getQuestion() {
		return question;
	}

	public void setQuestion(ArrayList<ItemTagObject> question) {
		this.question = question;
	}

}
