/*
 * Opens a named SQLite database through SQLiteOpenHelper, runs caller-supplied SQL against it and
 * turns query rows into JSON. onCreate and onUpgrade are empty, so tables exist only after callers
 * create them with exec. Each exec and query opens the database and closes it before returning.
 */
package com.sz.fspmobile.api;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sz.fspmobile.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String defaultDbName =  "fsp_mobile_app.db";
	private static final int  defaultDBVersion = 1;
	private final Logger logger = Logger.getLogger();

	public DatabaseHelper(Context context) {
		super(context, defaultDbName, null, defaultDBVersion);
	}

	public DatabaseHelper(Context context, int dbVersion) {
		// Versions below 1 are raised to the default of 1, so dbVersion 0 or -3 opens at version
		// 1.
		super(context, defaultDbName, null, (dbVersion < defaultDBVersion ? defaultDBVersion : dbVersion));
	}

	public DatabaseHelper(Context context, String dbName){
		super(context, dbName, null, defaultDBVersion);
	}

	public DatabaseHelper(Context context, String dbName, int dbVersion){
		super(context, dbName, null, (dbVersion < defaultDBVersion ? defaultDBVersion : dbVersion));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	public boolean exec(String sql) throws SQLException{
		SQLiteDatabase db;
		boolean result = true;
		db = this.getWritableDatabase();

		try{
			logger.write("DatabaseApi", Log.DEBUG, "execute sql:" + sql);
			db.execSQL(sql);
		}catch(SQLException e){
			logger.write("DatabaseApi", Log.ERROR, "It failed to execute sql :" + sql, e);
			// The SQLException is logged and rethrown, so this overload returns true or throws;
			// the overload with bind arguments returns false instead.
			throw e;
		}finally{
			db.close();
		}

		return result;
	}

	public boolean exec(String sql, Object[] bindObjs){
		SQLiteDatabase db;
		boolean result = true;
		db = this.getWritableDatabase();

		try{
			logger.write("DatabaseApi", Log.DEBUG, "execute sql:" + sql);
			db.execSQL(sql, bindObjs);
		}catch(SQLException e){
			logger.write("DatabaseApi", Log.ERROR, "It failed to execute sql :" + sql, e);
			result = false;
		}finally{
			db.close();
		}

		return result;
	}

	public JSONObject query(String sql){
		// Bounds of 0 and 0 return every row.
		return query(sql, 0, 0);
	}

	public JSONObject query(String sql, int stNum, int endNum){
		SQLiteDatabase db = this.getReadableDatabase();
		JSONObject rtnObj = new JSONObject();
		Cursor c = null;

		if(stNum < 0) stNum = 0;
		if(endNum < 0) endNum = 0;

		try{
			logger.write("DatabaseApi", Log.DEBUG, "query sql:" + sql);
			c = db.rawQuery(sql, null);
			int tot = c.getCount();
			rtnObj.put("count", tot);
			// Bounds are clamped to the row count, and an endNum of 0 means up to the end. With 10
			// rows, stNum 3 and endNum 0 give rows 3 to 9. With stNum 12 and endNum 5, stNum
			// becomes 10, no rows are emitted, and count still reports 10.
			if(tot < stNum) stNum = tot;
			if(tot < endNum || endNum <= 0) endNum = tot;
			c.moveToPosition(stNum);
			JSONArray arry = new JSONArray();
			JSONObject obj;
			String [] columnNames = new String[c.getColumnCount()];
			for(int i=0; i<columnNames.length; i++){
				columnNames[i] = c.getColumnName(i);
			}
			for(int i=stNum; i<endNum; i++){
				obj = new JSONObject();
				for(int r=0; r < columnNames.length; r++){
					// Every value is read as a string. A SQL NULL gives null, which JSONObject.put
					// treats as removing the key, so that column is left out of the row.
					obj.put(columnNames[r], c.getString(r));
				}
				arry.put(obj);
				c.moveToNext();
			}
			rtnObj.put("result", arry);
			return rtnObj;
		}catch(SQLException e){
			logger.write("DatabaseApi", Log.ERROR, "It failed to query sql :" + sql, e);
			throw e;
		}catch(Exception e){
			logger.write("DatabaseApi", Log.ERROR, "It failed to query sql :" + sql, e);
		}finally{
			if(c!=null) c.close();
			if(db!=null) db.close();
		}
		return rtnObj;
	}
}
