/*
 * Carries one unit's download record as plain fields with getters and setters and no checks, so a
 * new record has null strings and zero sizes until each field is set.
 */
package com.DORLAVIO.biaori.bean;

/**
 * 单元下载记录：所属的书、压缩包、大小、下载状态（"0" 已下载 … "4" 未下载）和存放路径
 */
public class DownLoadUnitInfo {
	private String bookId;
	private String bookName;
	private String fileName;
	/**
	 * Sizes are longs, so an archive over Integer.MAX_VALUE bytes still fits; nothing here keeps
	 * downloadedSize at or below fileSize.
	 */
	private long fileSize;
	private long downloadedSize;
	/**
	 * The state is a string code, so callers must compare it with equals rather than ==; a record
	 * never given a state returns null.
	 */
	private String downState;
	private String urlIdentifier;
	private String targetPath;
	private String tempPathDownload;
	private String tempPathZip;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public String getDownState() {
		return downState;
	}

	public void setDownState(String downState) {
		this.downState = downState;
	}

	public String getUrlIdentifier() {
		return urlIdentifier;
	}

	public void setUrlIdentifier(String urlIdentifier) {
		this.urlIdentifier = urlIdentifier;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public String getTempPathDownload() {
		return tempPathDownload;
	}

	public void setTempPathDownload(String tempPathDownload) {
		this.tempPathDownload = tempPathDownload;
	}

	public String getTempPathZip() {
		return tempPathZip;
	}

	public void setTempPathZip(String tempPathZip) {
		this.tempPathZip = tempPathZip;
	}
}
