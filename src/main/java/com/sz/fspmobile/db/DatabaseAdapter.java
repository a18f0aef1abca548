/*
 * Opens the app's SQLite database fsp_mobile.db through one shared SQLiteOpenHelper whose schema
 * version comes from AppConfig. On first creation, and again on every version upgrade, onCreate
 * reads the raw resource "db" as text and runs each semicolon-separated statement in turn.
 * getDatabase opens a writable connection on demand and reopens it if it has been closed, while
 * dispose closes it.
 */
package com.sz.fspmobile.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sz.fspmobile.Disposable;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.log.Logger;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * FSP database adapter.<br>
 * 1.This class uses fsp_mobile.db as database name.<br>
 * 2.This class reads the raw resource "db" and executes its sql statements
 * to create the database tables.<br>
 * 
 */

public class DatabaseAdapter extends SQLiteOpenHelper implements Disposable {
    private static final String defaultDbName = "fsp_mobile.db";

    private static DatabaseAdapter instance = null;

    private SQLiteDatabase db;

    private DatabaseAdapter(Context context, int dbVersion) {
	super(context, defaultDbName, null, dbVersion);
    }

    public static DatabaseAdapter getSharedInstance() {
	if (instance == null) {
	    FSPConfig fspMobile = FSPConfig.getInstance();

	    Context context = fspMobile.getApplication();
	    AppConfig appConfig = AppConfig.getSharedInstance();

	    int dbVersion = appConfig.getDatabaseVersion();
	    instance = new DatabaseAdapter(context, dbVersion);

	    // Registered with FSPConfig as a resource; its dispose closes the open connection.
	    fspMobile.addResource(instance);
	}

	return instance;
    }

    public SQLiteDatabase getDatabase() {
	try {
	    // A closed or never-opened connection is replaced by a fresh writable one; if opening
	    // throws SQLException, it is logged and the current value of db, possibly null, is
	    // returned.
	    if (instance.db == null || instance.db.isOpen() == false) {
		instance.db = instance.getWritableDatabase();
	    }
	} catch (SQLException sqle) {
	    Logger logger = Logger.getLogger();

	    logger.write("FMSVC00009", instance.getClass().getSimpleName()
		    + ".getDatabase()", sqle);
	}

	return db;
    }

    @Override
    public void dispose() {
	if (db != null) {
	    db.close();
	    db = null;
	}
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	Logger logger = Logger.getLogger();
	String sql = null;
	InputStream in = null;

	try {
	    in = FSPConfig
		    .getInstance()
		    .getApplication()
		    .getResources()
		    .openRawResource(
			    FSPConfig.getInstance().getResourceHelper()
				    .getRawId("db"));
	    
	    // If the resource cannot be read, sql stays null and the else branch only logs that the
	    // script is empty.
	    sql = IOUtils.toString(in);
	    
	} catch (Exception e) {
	    logger.write("FMSVC00009",
		    getClass().getSimpleName() + ".onCreate()", e);
	} finally {
	    if (in != null) {
		IOUtils.closeQuietly(in);
	    }
	}

	if (sql != null) {
	    // Statements are the text between semicolons, so no single statement in the script may
	    // hold a semicolon; blank pieces, such as the one after the final semicolon, are skipped.
	    String[] sqls = sql.split(";");

	    for (int i = 0; i < sqls.length; i++) {
		String tmp = sqls[i].trim();

		if (tmp.equals("") == false) {
		    try {
			db.execSQL(tmp);
			logger.write("FMSVC00010", "sql (" + tmp + ")");
		    } catch (SQLException sqle) {
			// A failing statement is logged and the loop goes on with the next one.
			logger.write("FMSVC00009", getClass().getSimpleName()
				+ ".onCreate()", sqle);
		    }
		}
	    }

	    logger.write("FMSVC00011", "create database");
	} else {
	    logger.write("FMSVC00014", "create database(sql is empty.)");
	}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// An upgrade reruns the whole creation script on the existing database, and onCreate logs
    	// and skips any statement that fails there.
    	onCreate(db);
    }
}
