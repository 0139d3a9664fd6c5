package com.quanebex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanebex.utils.AppmsgEntity;
import com.quanebex.utils.Constants;
import com.quanebex.utils.SysmsgEntity;

import java.util.ArrayList;
import java.util.List;

//数据库帮助类
public class DBHelper {
	private Context mContext;
	private SQLiteDatabase database;
	private String PACKAGE_NAME = "com.quanebex.hnsdandroid";
	private String PATH = Constants.PATH;

	/***
	 * 构造函数
	 */
	public DBHelper(Context context) {
		mContext = context;
	}

	/**
	 * @param name
	 *            数据库名
	 * */
	public void creatDatabase(String name) {
		database = SQLiteDatabase.openOrCreateDatabase(PATH + "/" + name, null);
	}

	/**
	 * 创建信息数据库
	 * */
	public void createMsgTable() {
		final String msg_table_create[] = {
				"create table if not exists sysmsg(" + "id  INTEGER PRIMARY KEY AUTOINCREMENT ,"// 系统自动生成的id
						+ "userid varchar(20)  "// 用户id
						+ ",sysmsgid varchar(32) " // 消息的id
						+ ",title varchar(50)," + "source varchar(10)," // 消息来源
						+ "time lARGEINT," + "content text," + "timecreate Integer,"// 创建时间
						+ "isread boolean DEFAULT false" + ")",
				"create table if not exists appmsg(" + "id  INTEGER PRIMARY KEY AUTOINCREMENT ,"
						+ "userid varchar(20) " + ",appmsgid varchar(32)," // 消息的id
						+ "nums INTEGER," +// 消息条数
						"type varchar(10)," + "title varchar(50),"
						+ "source varchar(10)," // 消息来源
						+ "time lARGEINT," + "content text,"
						+ "timeload Integer,"// 消息加载时间
						+ "iconpath varchar(50)," + "hrefpath varchar(50),"
						+ "codeApp varchar(10)," + "nameapp varchar(10),"
						+ "isread boolean DEFAULT false" + ")" };

		for (String s : msg_table_create) {
			database.execSQL(s);
		}

	}

	/***
	 * @param sysmsglist
	 *            系统信息实体列表
	 * */
	public void insertSysmsg(List<SysmsgEntity> sysmsglist, String userid) {
		for (int i = 0; i < sysmsglist.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put("userid", userid);// 用户Id
			cv.put("sysmsgid", sysmsglist.get(i).getId());// 系统信息id
			cv.put("source", sysmsglist.get(i).getSource());// 系统消息来源
			cv.put("title", sysmsglist.get(i).getTitle());
			cv.put("time", sysmsglist.get(i).getTime());
			cv.put("content", sysmsglist.get(i).getContent());
			cv.put("timecreate", sysmsglist.get(i).getTimecreate());
			cv.put("isread", "false");// 未读，与查询条件的"false"一致
			database.insert("sysmsg", null, cv);
		}
	}

	/***
	 * @param appmsglist
	 *            应用信息实体列表
	 * */
	public void insertAppmsg(List<AppmsgEntity> appmsglist, String userid) {
		for (int i = 0; i < appmsglist.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put("userid", userid);// 用户Id
			cv.put("source", appmsglist.get(i).getSource());// app消息来源
			cv.put("nums", appmsglist.get(i).getNewNum());// 未读信息数量
			cv.put("appmsgid", appmsglist.get(i).getIdRemind());// app信息id
			cv.put("title", appmsglist.get(i).getTitle());
			cv.put("time", appmsglist.get(i).getTimePublish());
			cv.put("iconpath", appmsglist.get(i).getIconPath());// 图标路径
			cv.put("hrefpath", appmsglist.get(i).getHrefPath());

			cv.put("codeApp", appmsglist.get(i).getCodeApp());
			cv.put("nameapp", appmsglist.get(i).getNameApp());
			cv.put("isread", "false");
			database.insert("appmsg", null, cv);
		}
	}

	/***
	 * 将指定应用的消息标记为已读
	 * 
	 * @param userid
	 *            用户id
	 * @param codeapp
	 *            应用编码
	 * */
	public void updateAppmsg(String userid, String codeapp) {
		ContentValues cv = new ContentValues();
		cv.put("isread", "true");
		String update = " userid=? and  codeapp=? ";
		String[] args = { userid, codeapp };
		database.update("appmsg", cv, update, args);
	}

	/***
	 * @param sysmsglist
	 *            系统信息实体列表
	 * */
	public void updateSysmsg(List<SysmsgEntity> sysmsglist, String userid) {

		for (int i = 0; i < sysmsglist.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put("isread", "true");
			String update = "sysmsgid=? and userid=?";
			String[] args = { sysmsglist.get(i).getId(), userid };
			database.update("sysmsg", cv, update, args);
		}

	}

	/** 查询未读的系统信息 **/
	public List<SysmsgEntity> selectNewSysmsg(String userid) {
		List<SysmsgEntity> sysmsglist = new ArrayList<SysmsgEntity>();
		String[] columns = { "sysmsgid", "time", "content" };
		String selection = "userid=? and isread=?";
		String[] selectionArgs = { userid, "false" };
		String orderBy = "time desc";
		Cursor c = database.query("sysmsg", columns, selection, selectionArgs,
				null, null, orderBy);

		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				SysmsgEntity sysmsg = new SysmsgEntity();
				sysmsg.setId(c.getString(0));
				sysmsg.setTime(c.getLong(1));
				sysmsg.setContent(c.getString(2));
				sysmsglist.add(sysmsg);
				c.moveToNext();
			}
		}
		c.close();
		return sysmsglist;
	}

	/** 查询已读的系统信息 **/
	public List<SysmsgEntity> selectSysmsg(String userid) {
		List<SysmsgEntity> sysmsglist = new ArrayList<SysmsgEntity>();
		String[] columns = { "sysmsgid", "time", "content" };
		String selection = "userid=? and isread=? ";
		String[] selectionArgs = { userid, "true" };
		String orderBy = "time desc limit 100";
		Cursor c = database.query("sysmsg", columns, selection, selectionArgs,
				null, null, orderBy);

		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				SysmsgEntity sysmsg = new SysmsgEntity();
				sysmsg.setId(c.getString(0));
				sysmsg.setTime(c.getLong(1));
				sysmsg.setContent(c.getString(2));
				sysmsglist.add(sysmsg);
				c.moveToNext();
			}
		}
		c.close();
		return sysmsglist;
	}

	/** 查询未读的消息总数 **/
	public int getNewNums(String userid) {
		int i = 0;
		int j = 0;
		String[] columns = { "count(*)" };
		String selection = "userid=? and isread=? ";
		String[] selectionArgs = { userid, "false" };

		Cursor c = database.query("sysmsg", columns, selection, selectionArgs,
				null, null, null);
		if (c.moveToFirst()) {
			i = c.getInt(0);
		}
		c.close();

		String[] appcolumns = { "nums" };
		Cursor appc = database.query("appmsg", appcolumns, selection,
				selectionArgs, null, null, null);
		if (appc.moveToFirst()) {
			for (int k = 0; k < appc.getCount(); k++) {
				j = j + appc.getInt(0);
				appc.moveToNext();
			}
		}
		appc.close();
		return i + j;
	}

	/**
	 * 获取消息表中时间最大的时间戳
	 */
	public long getNewmsgTime(String userid) {
		long time = 0L;
		String[] columns = { "time" };
		String selection = "userid=? ";
		String[] selectionArgs = { userid };
		String orderBy = "time desc limit 1";
		Cursor c = database.query("sysmsg", columns, selection, selectionArgs,
				null, null, orderBy);

		if (c.moveToFirst()) {
			time = c.getLong(0);
		}
		c.close();
		Cursor appc = database.query("appmsg", columns, selection,
				selectionArgs, null, null, orderBy);
		if (appc.moveToFirst()) {
			if (appc.getLong(0) > time) {
				time = appc.getLong(0);
			}
		}
		appc.close();

		return time;
	}

	/** 查询未读的应用消息 **/
	public List<AppmsgEntity> selectNewAppmsg(String userid) {
		List<AppmsgEntity> appmsglist = new ArrayList<AppmsgEntity>();
		String[] columns = { "sum(nums)", "time", "title", "nameapp", "codeapp" };
		String selection = "userid=? and isread=?";
		String[] selectionArgs = { userid, "false" };
		String groupBy = "codeapp";
		String orderBy = "time desc";
		Cursor c = database.query("appmsg", columns, selection, selectionArgs,
				groupBy, null, orderBy);

		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				AppmsgEntity appmsg = new AppmsgEntity();
				appmsg.setNewNum(c.getInt(0));
				appmsg.setTimePublish(c.getLong(1));
				appmsg.setTitle(c.getString(2));
				appmsg.setNameApp(c.getString(3));
				appmsg.setCodeApp(c.getString(4));
				appmsglist.add(appmsg);
				c.moveToNext();
			}
		}
		c.close();
		return appmsglist;
	}

	/** 关闭数据库 **/
	public void close() {
		database.close();
	}
}
