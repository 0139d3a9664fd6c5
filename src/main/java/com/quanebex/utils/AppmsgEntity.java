/*
 * Mutable holder for one app message as MessageActivity reads it: codeApp picks the row it belongs
 * to, newNum is its unread count, title its newest text and timePublish its time. type, timeLoad
 * and content have setters only and cannot be read back through this class.
 */
package com.quanebex.utils;

/**
 * 应用消息
 */
public class AppmsgEntity {
	private String idRemind;
	private String type;
	private String title;
	private String source;
	/**
	 * Kept and returned as long milliseconds, which MessageActivity passes straight to Date,
	 * unlike SysmsgEntity, which returns its time as a string.
	 */
	private long timePublish;
	private int timeLoad;
	private String content;
	private int newNum;
	private String iconPath;
	private String hrefPath;
	private String codeApp;
	private String nameApp;

	public String getIdRemind() {
		return idRemind;
	}
	public void setIdRemind(String idRemind) {
		this.idRemind = idRemind;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public long getTimePublish() {
		return timePublish;
	}
	public void setTimePublish(long timePublish) {
		this.timePublish = timePublish;
	}
	public void setTimeLoad(int timeLoad) {
		this.timeLoad = timeLoad;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getNewNum() {
		return newNum;
	}
	public void setNewNum(int newNum) {
		this.newNum = newNum;
	}
	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public String getHrefPath() {
		return hrefPath;
	}
	public void setHrefPath(String hrefPath) {
		this.hrefPath = hrefPath;
	}
	public String getCodeApp() {
		return codeApp;
	}
	public void setCodeApp(String codeApp) {
		this.codeApp = codeApp;
	}
	public String getNameApp() {
		return nameApp;
	}
	public void setNameApp(String nameApp) {
		this.nameApp = nameApp;
	}
}
