/*
 * Adds a list of tag items parsed from the answer text to an exercise record. The copying
 * constructor takes line type, question and answer from a base record and then parses that answer.
 */
package com.DORLAVIO.biaori.mid.bean;

import java.io.IOException;
import java.util.ArrayList;

import app.download.ContentParser;

public class SeniorExesDataObject extends MidExesDataObject {
	private ArrayList<ItemTagObject> tagAnswer;

	public SeniorExesDataObject() {
		super();
	}

	public SeniorExesDataObject(MidExesDataObject baseExesData) {
		super();
		ContentParser tagXmlParser = new ContentParser();
		this.setLinetype(baseExesData.getLinetype());
		this.setQuestion(baseExesData.getQuestion());
		this.setAnswer(baseExesData.getAnswer());
		try {
			// This runs after setAnswer, so getAnswer returns the copied text, wrapped in an XML
			// envelope. On IOException the stack trace is printed and tagAnswer stays null.
			this.setTagAnswer((tagXmlParser.parseTags("<xml><tag>"
					+ getAnswer() + "</tag></xml>")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<ItemTagObject> getTagAnswer() {
		return tagAnswer;
	}

	public void setTagAnswer(ArrayList<ItemTagObject> tagAnswer) {
		this.tagAnswer = tagAnswer;
	}
}
