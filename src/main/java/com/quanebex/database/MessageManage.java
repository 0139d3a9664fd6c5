package com.quanebex.database;

import android.content.Context;

import com.quanebex.utils.AppmsgEntity;
import com.quanebex.utils.SysmsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息管理类
 * */
public class MessageManage {
	private Context mContext;
	private JSONObject json;
	private SysmsgEntity mSysmsg;
	private AppmsgEntity mAppmsg;
	private List<SysmsgEntity> mSysmsgList = new ArrayList<SysmsgEntity>();
	private List<AppmsgEntity> mAppmsgList = new ArrayList<AppmsgEntity>();
	private DBHelper db;
	private String userid = "";

	public MessageManage(Context c, String userid) {
		this.mContext = c;
		this.userid = userid;
	}

	/**
	 * 系统消息与应用消息数据解析
	 * */
	private void resolutionJsonData() {

		if (json != null && !json.toString().equals("")) {

			json = json.optJSONObject("data");
			JSONArray jsonAppmsg = json.optJSONArray("appMsg");
			JSONArray jsonSysmsg = json.optJSONArray("sysMsg");
			if (null != jsonSysmsg && !jsonSysmsg.equals("")) {
				for (int i = 0; i < jsonSysmsg.length(); i++) {
					mSysmsg = new SysmsgEntity();
					mSysmsg.setId(jsonSysmsg.optJSONObject(i).optString(
							"idSysmessage"));
					mSysmsg.setSource(jsonSysmsg.optJSONObject(i).optString(
							"source"));
					mSysmsg.setContent(jsonSysmsg.optJSONObject(i).optString(
							"content"));
					mSysmsg.setTime(jsonSysmsg.optJSONObject(i).optLong(
							"timePublish"));
					mSysmsg.setTitle(jsonSysmsg.optJSONObject(i).optString(
							"title"));
					mSysmsgList.add(mSysmsg);
				}
			}

			if (null != jsonAppmsg && !jsonAppmsg.equals("")) {
				for (int j = 0; j < jsonAppmsg.length(); j++) {
					mAppmsg = new AppmsgEntity();
					mAppmsg.setIdRemind(jsonAppmsg.optJSONObject(j).optString(
							"idRemind"));
					mAppmsg.setType(jsonAppmsg.optJSONObject(j).optString(
							"type"));
					mAppmsg.setTitle(jsonAppmsg.optJSONObject(j).optString(
							"title"));
					mAppmsg.setSource(jsonAppmsg.optJSONObject(j).optString(
							"source"));
					mAppmsg.setTimePublish(jsonAppmsg.optJSONObject(j)
							.optLong("timePublish"));
					mAppmsg.setTimeLoad(jsonAppmsg.optJSONObject(j).optInt(
							"timeLoad"));
					mAppmsg.setContent(jsonAppmsg.optJSONObject(j).optString(
							"content"));
					mAppmsg.setNewNum(jsonAppmsg.optJSONObject(j).optInt(
							"newNum"));
					mAppmsg.setIconPath(jsonAppmsg.optJSONObject(j).optString(
							"iconPath"));
					mAppmsg.setHrefPath(jsonAppmsg.optJSONObject(j).optString(
							"hrefPath"));
					mAppmsg.setCodeApp(jsonAppmsg.optJSONObject(j).optString(
							"codeApp"));
					mAppmsg.setNameApp(jsonAppmsg.optJSONObject(j).optString(
							"nameApp"));
					mAppmsgList.add(mAppmsg);
				}
			}
		}
	}

	// 保存新消息
	public void saveMessage(JSONObject json) {
		this.json = json;
		resolutionJsonData();
		db = new DBHelper(mContext);
		db.creatDatabase("hnsd.db");
		db.createMsgTable();
		saveAppmsg();
		saveSysmsg();
		db.close();
	}

	// 保存appmsg
	private void saveAppmsg() {
		if (mAppmsgList.size() > 0) {
			db.insertAppmsg(mAppmsgList, userid);
			mAppmsgList.clear();
		}
	}

	// 保存sysmsg
	private void saveSysmsg() {
		if (mSysmsgList.size() > 0) {
			db.insertSysmsg(mSysmsgList, userid);
			mSysmsgList.clear();
		}
	}

	/** 获取未读的信息总数 **/
	public int getNewsNum() {
		db = new DBHelper(mContext);
		db.creatDatabase("hnsd.db");
		db.createMsgTable();
		int i = db.getNewNums(userid);
		db.close();
		return i;
	}

	// 获取新的系统消息
	public List<SysmsgEntity> getSysNewMsg() {
		List<SysmsgEntity> sysnewmsg = new ArrayList<SysmsgEntity>();
		db = new DBHelper(mContext);
		db.creatDatabase("hnsd.db");
		db.createMsgTable();
		sysnewmsg = db.selectNewSysmsg(userid);
		db.close();
		return sysnewmsg;
	}

	// 获取已读的系统消息
	public List<SysmsgEntity> getSysOldMsg() {
		List<SysmsgEntity> sysoldmsg = new ArrayList<SysmsgEntity>();
		db = new DBHelper(mContext);
		db.creatDatabase("hnsd.db");
		db.createMsgTable();
		sysoldmsg = db.selectSysmsg(userid);
		db.close();
		return sysoldmsg;
	}

	/** 获取全部的消息中最新的时间 **/
	public long getNewmsgTime() {
		long time;
		db = new DBHelper(mContext);
		db.creatDatabase("hnsd.db");
		db.createMsgTable();
		time = db.getNewmsgTime(userid);
		db.close();
		return time;
	}

	/** 更新系统信息状态 **/
	public void updateSysMsg(List<SysmsgEntity> list) {
		db = new DBHelper(mContext);
		db.creatDatabase("hnsd.db");
		db.createMsgTable();
		db.updateSysmsg(list, userid);
		db.close();
	}

	// 获取新的业务消息
	public List<AppmsgEntity> getAppmsg() {
		List<AppmsgEntity> appmsg = new ArrayList<AppmsgEntity>();
		db = new DBHelper(mContext);
		db.creatDatabase("hnsd.db");
		db.createMsgTable();
		appmsg = db.selectNewAppmsg(userid);
		db.close();
		return appmsg;
	}

	// 更新业务消息
	public void updateAppmsg(String codeapp) {
		db = new DBHelper(mContext);
		db.creatDatabase("hnsd.db");
		db.createMsgTable();
		db.updateAppmsg(userid, codeapp);
		db.close();
	}
}
