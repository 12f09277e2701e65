/*
 * Plain holder for the text and display attributes of one tagged piece of content, read and
 * written only through its getters and setters. Every field starts as an empty string, so a getter
 * returns null only after a setter was given null.
 */
package com.DORLAVIO.biaori.mid.bean;

public class ItemTagObject {
	private String name = "", span = "", header = "", box = "", light = "",
			shadow = "", textsize = "", img = "";
	private String superscript = "", subline = "", content = "", width = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpan() {
		return span;
	}

	public void setSpan(String span) {
		this.span = span;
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

	public String getSuperscript() {
		return superscript;
	}

	public void setSuperscript(String superscript) {
		this.superscript = superscript;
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

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	@Override
	public String toString() {
		// Only content appears in the string. The builder starts at capacity 0 and grows as text
		// is appended, so the output looks like "content          =" followed by the content
		// value.
		StringBuilder str = new StringBuilder(0);
		str.append("content          =").append(content);
		return str.toString();
	}
}
