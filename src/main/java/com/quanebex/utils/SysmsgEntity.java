/*
 * Serializable holder for one system message, so a list of them can travel in an Intent extra, as
 * MessageActivity sends it.
 */
package com.quanebex.utils;

import java.io.Serializable;

/**
 * 系统消息
 */
public class SysmsgEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String source;
	private String title;
	private long time;                                          //发布时间(毫秒)
	private String content;
	/**
	 * Set once on construction and has no setter; serialization carries it along with the object.
	 */
	private long timecreate = System.currentTimeMillis();       //创建时间

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Returns the millisecond time as a decimal string; MessageActivity parses it back with
	 * Long.parseLong.
	 */
	public String getTime() {
		return String.valueOf(time);
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getTimecreate() {
		return timecreate;
	}
}
