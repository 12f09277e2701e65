/*
 * Holds one textbook's record as a serializable bean: its name and code, a sign, a local path, a
 * download URL, an integer state, an activation code and time, and a user flag. Apart from plain
 * accessors, it has two string builders, toString for every field and toContrast for a smaller
 * subset.
 */
package com.DORLAVIO.biaori.bean;

import java.io.Serializable;

/**
 * 教材详细信息
 *
 */
public class BookResourcesInfo implements Serializable {

    private static final long serialVersionUID = 506715691822825492L;
	private String sign;
	private String bookName;
	private String bookCode;
	/**
	 * State starts at -1, not 0, so an object whose state was never set reads as -1.
	 */
	private int state = -1;
	private String jhCode;
	private String sdPath;
	private String downloadUrl;
	private String activationTime;
	/**
	 * Defaults to false; its getter is isUser() and its setter is setIsUser, so bean tools that
	 * expect getIsUser will not find a getter.
	 */
	private boolean isUser = false;

	public String getSign() {
		return this.sign;
	}

	public void setSign(String aSign){
		this.sign = aSign;
	}

	public String getBookName() {
		return this.bookName;
	}

	public void setBookName(String aBookName){
		this.bookName = aBookName;
	}

	public String getBookCode() {
		return this.bookCode;
	}

	public void setBookCode(String aBookCode){
		this.bookCode = aBookCode;
	}

	public int getState() {
		return this.state;
	}

	public void setState(int aState){
		this.state = aState;
	}

	public String getJhCode() {
		return this.jhCode;
	}

	public void setJhCode(String aJhCode){
		this.jhCode = aJhCode;
	}

	public String getSdPath() {
		return this.sdPath;
	}

	public void setSdPath(String aSdPath){
		this.sdPath = aSdPath;
	}

	public String getDownloadUrl() {
		return this.downloadUrl;
	}

	public void setDownloadUrl(String aDownloadUrl){
		this.downloadUrl = aDownloadUrl;
	}

	public String getActivationTime() {
		return this.activationTime;
	}

	public void setActivationTime(String aActivationTime){
		this.activationTime = aActivationTime;
	}

	public boolean isUser(){
		return isUser;
	}
	
	public void setIsUser(boolean aBoolean){
		this.isUser = aBoolean;
	}
	
	/**
	 * Appends all nine fields with no separator between them, so bookName "A" and bookCode "B"
	 * print as "bookName=AbookCode=B…"; null fields print as "null".
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("bookName="+this.bookName);
		sb.append("bookCode="+this.bookCode);
		sb.append("sdPath="+this.sdPath);
		sb.append("downloadUrl="+this.downloadUrl);
		sb.append("state="+this.state);
		sb.append("jhCode="+this.jhCode); //激活码
		sb.append("activationTime="+this.activationTime);
		sb.append("sign="+this.sign);
		sb.append("isUser="+this.isUser);
		return sb.toString();
	}
	
	/**
	 * Uses only state, jhCode, sign and activationTime, so two records that differ only in name,
	 * code, path, URL or isUser give the same string.
	 */
	public String toContrast(){
		StringBuffer sb = new StringBuffer();
	
		sb.append("state="+this.state);
		sb.append("jhCode="+this.jhCode); //激活码
		sb.append("sign="+this.sign);
		sb.append("activationTime="+this.activationTime);
		
		return sb.toString();
	}
}
