package com.DORLAVIO.biaori.bean;

/**
 * Plain holder that neither extends BaseLineObject nor is Serializable, so it keeps its own
 * linetype field.
 */
public class LineGramDataObject {

	private String wordtype;
	private String linetype;
	private String content;

	public String getLinetype() {
		return linetype;
	}

	public void setLinetype(String linetype) {
		this.linetype = linetype;
	}

	/**
	 * @return the wordtype
	 */
	public String getWordtype() {
		return wordtype;
	}

	/**
	 * @param wordtype the wordtype to set
	 */
	public void setWordtype(String wordtype) {
		this.wordtype = wordtype;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}
	
	
}
