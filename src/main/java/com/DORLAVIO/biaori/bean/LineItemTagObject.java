package com.DORLAVIO.biaori.bean;

import java.io.Serializable;

/**
 * One &lt;tag&gt; of a line's markup: XmlTagParser sets each attribute through the setter of the
 * same name and the element's text as content; an attribute that is absent stays null.
 */
public class LineItemTagObject implements Serializable {

	/**
	 * Fixed, so a serialized tag still reads back after a build that leaves the fields as they
	 * are.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every value stays a string as written in the markup, textsize included; reading one as a
	 * number is left to the code that draws it.
	 */
	private String name;
	private String header;
	private String box;
	private String light;
	private String shadow;
	private String textsize;
	private String img;
	private String subline;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getBox() {
		return box;
	}

	public void setBox(String box) {
		this.box = box;
	}

	public String getLight() {
		return light;
	}

	public void setLight(String light) {
		this.light = light;
	}

	public String getShadow() {
		return shadow;
	}

	public void setShadow(String shadow) {
		this.shadow = shadow;
	}

	public String getTextsize() {
		return textsize;
	}

	public void setTextsize(String textsize) {
		this.textsize = textsize;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSubline() {
		return subline;
	}

	public void setSubline(String subline) {
		this.subline = subline;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
