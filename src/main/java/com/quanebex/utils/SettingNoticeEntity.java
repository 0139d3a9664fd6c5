/*
 * All three values are kept as plain strings with no checks, so their format and order are up to
 * the callers.
 */
package com.quanebex.utils;

/**
 * 通知设置：是否接收(on/off)及接收时段
 */
public class SettingNoticeEntity {
	private String toggle;
	private String startTime;
	private String endTime;

	public String getToggle() {
		return toggle;
	}
	public void setToggle(String toggle) {
		this.toggle = toggle;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
