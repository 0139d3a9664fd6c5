/*
 * A plain serializable bean that holds one application entry's name, icon URL, type flag and
 * action string. It is filled through setters and read through getters with no checks, and any
 * field never set reads as null.
 */
package com.quanebex.utils;

import java.io.Serializable;

/**
 * OA应用死数据的简单JavaBean
 */
public class appEntity implements Serializable{
	private String mName;                //应用名称
	private String mIconNormalUrl;       //应用图标的Url
	private String mType;                //应用是否选中标识
	private String mAction;              //应用事件点击处理
	public void setName(String name){
		mName = name;
	}
	public void setIconUrl(String url){
		mIconNormalUrl = url;
	}
	public void setType(String type){
		mType= type;
	}
	public void setAction(String action){
		mAction= action;
	}
	
	public String getName(){
		return mName;
	}
	public String getIconUrl(){
		return mIconNormalUrl ;
	}
	public String getType(){
		return mType;
	}
	public String getAction(){
		return mAction;
	}
}
