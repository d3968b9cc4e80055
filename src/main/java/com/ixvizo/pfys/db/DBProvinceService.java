/*
 * Keeps the region tree in a local SQLite table behind one shared helper instance. insert writes a
 * batch of ZoneBean rows in one transaction, and select reads back the children of one parent, so
 * a caller walks the tree with select(0) and then select on a chosen id. insert and select are
 * synchronized on the helper, so a write batch and a read through it never interleave.
 */
package com.ixvizo.pfys.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvizo.pfys.bean.ZoneBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区数据库：一张 zone 表（id、title、pid），省的 pid 为 0，市的 pid 是省的 id，区的 pid 是市的 id
 */
public class DBProvinceService extends SQLiteOpenHelper {

	private static final String DB_NAME = "zone.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "zone";

	private static DBProvinceService instance;

	private DBProvinceService(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DBProvinceService getInstance(Context context) {
		if (instance == null) {
			// Holding the application context rather than the caller's keeps a short-lived
			// activity from being retained by the static instance.
			instance = new DBProvinceService(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (id INTEGER PRIMARY KEY, title TEXT, pid INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DB_VERSION drops every stored region, and the rows come back only when insert
		// runs again.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * 存入地区；id 已有的行被新数据替换
	 */
	public synchronized void insert(List<ZoneBean> list) {
		SQLiteDatabase db = getWritableDatabase();
		// One transaction makes the batch all or nothing: if a row throws, endTransaction runs
		// without setTransactionSuccessful and rolls back the rows already written.
		db.beginTransaction();
		try {
			for (ZoneBean zone : list) {
				ContentValues values = new ContentValues();
				values.put("id", zone.getId());
				values.put("title", zone.getTitle());
				values.put("pid", zone.getPid());
				// REPLACE on the id key means inserting the same list twice leaves one row per id,
				// holding the latest title and pid.
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 上级 id 为 pid 的地区；select(0) 是所有的省
	 */
	public synchronized ArrayList<ZoneBean> select(int pid) {
		ArrayList<ZoneBean> list = new ArrayList<ZoneBean>();
		Cursor cursor = getReadableDatabase().query(TABLE,
				new String[] { "id", "title", "pid" }, "pid = ?",
				new String[] { String.valueOf(pid) }, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				ZoneBean zone = new ZoneBean();
				// Indexes 0, 1 and 2 follow the projection order id, title, pid given in the
				// query.
				zone.setId(cursor.getInt(0));
				zone.setTitle(cursor.getString(1));
				zone.setPid(cursor.getInt(2));
				list.add(zone);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
