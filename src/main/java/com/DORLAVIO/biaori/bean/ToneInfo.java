/*
 * Holds the data for one kana sound as a serializable bean: an id, an integer tone value and a
 * romaji string with its audio, then two parallel groups of fields, one for hiragana and one for
 * katakana. Each group carries the character, a picture, a gif and an example word with its sound,
 * translation and Japanese text. All members are plain field accessors except toString, which
 * prints only the first four fields.
 */
package com.DORLAVIO.biaori.bean;

import java.io.Serializable;

public class ToneInfo implements Serializable{
	private static final long serialVersionUID = 814455255903028811L;
	
	/**
	 * Both int fields start at 0 when unset, so an unset id can't be told apart from an id of 0 by
	 * its value.
	 */
	private int id;         // id值		
	private int soundType;  // 音调信息
	private String ramon;   // 罗马音
	private String ramonSound; // 罗马音发音
	private String pingWord; // 平假名
	/**
	 * The pic and gif fields have no format rule here; the setters store whatever string they
	 * receive.
	 */
	private String pingPic;
	private String pingGif;
	private String pingExmText;  // 平假名(例词)
	private String pingExmSound;  // 平假名(例词)发音
	private String pingExmTranslate; // 平假名(例词)翻译
	private String pingExmJapanese; // 平假名(例词)日文
	/**
	 * Each pian field mirrors the ping field with the same suffix, so the two groups stay parallel
	 * only if a field added to one gets its partner in the other.
	 */
	private String pianWord; // 片假名
	private String pianPic;
	private String pianGif;
	private String pianExmText;  // 片假名(例词)
	private String pianExmSound;  // 片假名(例词) 发音
	private String pianExmTranslate; // 片假名(例词)翻译
	private String pianExmJapanese; // 片假名(例词)日文
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSoundType() {
		return soundType;
	}
	public void setSoundType(int soundType) {
		this.soundType = soundType;
	}
	public String getRamon() {
		return ramon;
	}
	public void setRamon(String ramon) {
		this.ramon = ramon;
	}
	public String getRamonSound() {
		return ramonSound;
	}
	public void setRamonSound(String ramonSound) {
		this.ramonSound = ramonSound;
	}
	public String getPingWord() {
		return pingWord;
	}
	public void setPingWord(String pingWord) {
		this.pingWord = pingWord;
	}
	public String getPingPic() {
		return pingPic;
	}
	public void setPingPic(String pingPic) {
		this.pingPic = pingPic;
	}
	public String getPingGif() {
		return pingGif;
	}
	public void setPingGif(String pingGif) {
		this.pingGif = pingGif;
	}
	public String getPingExmText() {
		return pingExmText;
	}
	public void setPingExmText(String pingExmText) {
		this.pingExmText = pingExmText;
	}
	public String getPingExmSound() {
		return pingExmSound;
	}
	public void setPingExmSound(String pingExmSound) {
		this.pingExmSound = pingExmSound;
	}
	public String getPianWord() {
		return pianWord;
	}
	public void setPianWord(String pianWord) {
		this.pianWord = pianWord;
	}
	public String getPianPic() {
		return pianPic;
	}
	public void setPianPic(String pianPic) {
		this.pianPic = pianPic;
	}
	public String getPianGif() {
		return pianGif;
	}
	public void setPianGif(String pianGif) {
		this.pianGif = pianGif;
	}
	public String getPianExmText() {
		return pianExmText;
	}
	public void setPianExmText(String pianExmText) {
		this.pianExmText = pianExmText;
	}
	public String getPianExmSound() {
		return pianExmSound;
	}
	public void setPianExmSound(String pianExmSound) {
		this.pianExmSound = pianExmSound;
	}
	/**
	 * The translate and Japanese accessors for both groups sit here, after the rest, not beside
	 * their group's other accessors.
	 */
	public String getPingExmTranslate() {
		return pingExmTranslate;
	}
	public void setPingExmTranslate(String pingExmTranslate) {
		this.pingExmTranslate = pingExmTranslate;
	}
	public String getPingExmJapanese() {
		return pingExmJapanese;
	}
	public void setPingExmJapanese(String pingExmJapanese) {
		this.pingExmJapanese = pingExmJapanese;
	}
	public String getPianExmTranslate() {
		return pianExmTranslate;
	}
	public void setPianExmTranslate(String pianExmTranslate) {
		this.pianExmTranslate = pianExmTranslate;
	}
	public String getPianExmJapanese() {
		return pianExmJapanese;
	}
	public void setPianExmJapanese(String pianExmJapanese) {
		this.pianExmJapanese = pianExmJapanese;
	}
	/**
	 * Appends id, soundType, ramon and ramonSound with no separator, so id 3, soundType 1 and
	 * ramon "a" start as "id=3soundType=1ramon=a"; none of the kana or example fields are printed.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("id="+this.id);
		sb.append("soundType="+this.soundType);
		sb.append("ramon="+this.ramon); //罗马音
		sb.append("ramonSound="+this.ramonSound); //罗马音发音
		return sb.toString();

	}
	
	
}
