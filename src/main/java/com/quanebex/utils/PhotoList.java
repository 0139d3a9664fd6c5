/*
 * Holds one photo's URLs and id, and builds lists of them from a JSON object. Both static
 * factories read the array stored under the key given as point and turn each element into one
 * entry; a missing or JSON-null field becomes an empty string. getPhotoList reads photoUrl,
 * largePhotoUrl and photoId, while getMovementPhotoList maps minUrl to the small URL and midUrl to
 * the large one and leaves photoId null.
 */
package com.quanebex.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务逻辑层实体类
 * 
 * 放非参与HTTP结构反应和响应的实体(dataobject)
 */
public class PhotoList implements Serializable{

	private static final long serialVersionUID = 1L;
	private String photoUrl;
	private String largePhotoUrl;
	private String photoId;

	public static List<PhotoList> getPhotoList(JSONObject obj,String point) throws JSONException{
		List<PhotoList> list = new ArrayList<PhotoList>();
		// Throws JSONException if point is absent or not an array, so callers get an exception,
		// not an empty list; an empty array gives an empty list.
		JSONArray array = obj.getJSONArray(point);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			PhotoList pl = new PhotoList();
			pl.setPhotoUrl(jo.isNull("photoUrl")?"":jo.getString("photoUrl"));
			pl.setLargePhotoUrl(jo.isNull("largePhotoUrl")?"":jo.getString("largePhotoUrl"));
			pl.setPhotoId(jo.isNull("photoId")?"":jo.getString("photoId"));
			list.add(pl);
		}
		return list;
	}
	
	public static List<PhotoList> getMovementPhotoList(JSONObject obj,String point) throws JSONException{
		List<PhotoList> list = new ArrayList<PhotoList>();
		JSONArray array = obj.getJSONArray(point);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			PhotoList pl = new PhotoList();
			pl.setPhotoUrl(jo.isNull("minUrl")?"":jo.getString("minUrl"));
			pl.setLargePhotoUrl(jo.isNull("midUrl")?"":jo.getString("midUrl"));
			list.add(pl);
		}
		return list;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getLargePhotoUrl() {
		return largePhotoUrl;
	}

	public void setLargePhotoUrl(String largePhotoUrl) {
		this.largePhotoUrl = largePhotoUrl;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}
}
