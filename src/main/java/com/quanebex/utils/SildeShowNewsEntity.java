/*
 * Plain holder for one slide's image URL, title and ID, all strings, set and read only through the
 * accessors.
 */
package com.quanebex.utils;

/**
 * 幻灯片新闻
 */
public class SildeShowNewsEntity {
	private String imgurl;
	private String title;
	private String idSlide;

	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIdSlide() {
		return idSlide;
	}
	public void setIdSlide(String idSlide) {
		this.idSlide = idSlide;
	}
}
