package com.sz.fspmobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.sz.fspmobile.Disposable;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.net.DefaultRequestHelper;
import com.sz.fspmobile.net.HttpMessageHelper;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.AppHelper;
import com.sz.fspmobile.util.JSONHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * PUSH メッセージを操作するためののデータベース操作マネージャーです。<br>
 * データベース上の PUSH メッセージを操作するマネージャーです。<br>
 * ユーザーがクリア、削除 またはインストールの再実行を行うまで、
 * データベースからのメッセージの削除は行われません。
 *
 * <p>
 * 
 * @see com.sz.fspmobile.db.DatabaseAdapter 
 * 
 *
 */
public class PushMessageMgr implements Disposable {
	
	/**
	 * PUSH メッセージテーブル.<br>
	 */
	public final static String TABLE_NAME = "sz_msg";
	/**
	 * _id （主キー）.<br>
	 */
	public final static String COL_ID     = "_id";
	public final static String COL_MSG_TYPE = "msg_type";
	public final static String COL_MSG_ID   = "msg_id";
	public final static String COL_RECV_TIME = "recv_time";
	public final static String COL_READ_TIME = "read_time";
	public final static String COL_MSG   = "msg";  
	public final static String COL_TITLE  = "title";
	public final static String COL_READ_YN = "read_yn";
	public final static String COL_LOGGING_YN = "logging_yn";
	public final static String COL_CONFIRM_YN = "confirm_yn";
	public final static String COL_CREATE_NM = "create_nm";
	public final static String COL_CREATE_ID = "create_id";
	public final static String COL_START_DT  = "start_dt";
	public final static String COL_END_DT  = "end_dt";
	public final static String COL_LOC   = "loc";
	public final static String COL_MSG_DTL   = "msg_dtl";
	
	public final static String MSG_TYPE_NORMAL  = "N";  
	public final static String MSG_TYPE_TODO    = "T";
	public final static String MSG_TYPE_URGENT  = "U";
	public final static String MSG_TYPE_NOTICE  = "O";
	
	
	/**
	 * 画面上に表示用カラム.<br>
	 */
	public final static String[] displayColumns = {COL_ID, COL_MSG_ID, COL_MSG_TYPE, COL_LOGGING_YN, COL_CONFIRM_YN,COL_TITLE, 
													COL_CREATE_NM, COL_READ_YN,COL_RECV_TIME,
													COL_READ_TIME};
	/**
	 * 全て項目.<br>
	 */
	public final static String[] allColumns = {COL_ID, COL_MSG_ID, COL_MSG_TYPE, COL_LOGGING_YN, COL_CONFIRM_YN, COL_TITLE, COL_MSG,
											COL_CREATE_NM, COL_READ_YN,COL_RECV_TIME, COL_READ_TIME,COL_START_DT, COL_END_DT,COL_LOC,COL_MSG_DTL};
	
	/** PushMessage Manager（シングルトン） */
	private static PushMessageMgr sharedInstance;
	
	/**
	 * Shared across instances; queryNewPushData overwrites it, and the insert and read methods
	 * adjust it.
	 */
	private static int newMessageCount = 0;

	/** 選択されたメッセージ ID */
	public static String selectMessageID = null;
	
	/**
	 * Push メッセージマネージャー「シングルトン」を取得します。<br>
	 * @return Push メッセージマネージャー「シングルトン」
	 */
	public static PushMessageMgr getSharedInstance(){
		if(sharedInstance == null){
			sharedInstance = new PushMessageMgr();
			FSPConfig.getInstance().addResource(sharedInstance);
			// The first access, and the first access after dispose, reloads the unread count from
			// the database before the instance is used.
			sharedInstance.getRealNewPushCount();
		}
		return sharedInstance;
	}

	/**
	 * 未読ＰＵＳＨ数を取得します。<br>
	 * @return 未読ＰＵＳＨ数
	 */
	public static int getNewPushCount() {
		// Makes sure the counter has been loaded from the database before it is read.
		PushMessageMgr.getSharedInstance();
		return newMessageCount;
	}

	/**
	 * 未読ＰＵＳＨ数を変更します。
	 * @param newPushCount 未読ＰＵＳＨ数
	 * 
	 */
	public static void updateNewPushCount(int newPushCount) { 
		// Makes sure the singleton is created first, so its initial recount runs now and does not
		// later replace the value set here.
		PushMessageMgr.getSharedInstance();
		PushMessageMgr.newMessageCount = newPushCount;
	}

	/**
	 * Constructor.<br>
	 */
	private PushMessageMgr(){
		super();
	}
	
	/**
	 * DatabaseAdapter を返却します。
	 * @return セットされたDatabaseAdapter
	 * @see com.sz.fspmobile.db.DatabaseAdapter 
	 */
	public DatabaseAdapter getDatabase(){
		return DatabaseAdapter.getSharedInstance();
	}
	
	
	/**
	 * 通知画面により、Push メッセージを挿入します。<br>
	 * @param msgID 挿入するメッセージID
	 * @return 挿入された行番号、挿入エラーの場合、「-1」、既に存在する場合、「-2」を返します。
	 */
	public long insertByNotification(String msgID){ 
		Cursor c = this.getDatabase().getDatabase().query(TABLE_NAME, new String[]{COL_ID,COL_MSG_ID, COL_MSG_TYPE},
				 COL_MSG_ID +"= ? " , 
				new String[]{msgID},
				null,
				null,
				null );
		// The duplicate result -2 is returned only when exactly one row has this message ID.
		if(c.getCount() == 1){
			c.close();
			return -2;
		}
		c.close();
		newMessageCount++;
		
		ContentValues values = new ContentValues();
		values.put(COL_MSG_ID, msgID);
		values.put(COL_READ_YN, "N");
		values.put(COL_RECV_TIME, AppDataUtility.getDateTimeString("yyyyMMddHHmmss"));
		return 	this.getDatabase().getDatabase().insert(TABLE_NAME, null, values);
	}
	
	/**
	 * Push メッセージを挿入します。<br>
	 * <p>
	 * 
	 * @param pushMessage　受信されたMESSAGE種類、JSONObject タイプ
	 * 
	 * @return 挿入された行番号、挿入エラーの場合、「-1」を返します。
	 */
	public long insert(JSONObject pushMessage){ 
		if(pushMessage == null )
			return -1;
		
		ContentValues values = new ContentValues();
		values.put(COL_MSG_ID, JSONHelper.getJSONValue(pushMessage, "MessageID"));
		
		JSONObject msgJson = JSONHelper.getJSONObject(pushMessage, "Message");
		if(msgJson != null){
			String title = JSONHelper.getJSONValue(msgJson, "Title","");
			String msg = JSONHelper.getJSONValue(msgJson,"Body","");
			String stDt = JSONHelper.getJSONValue(msgJson,"StDt","");
			String endDt = JSONHelper.getJSONValue(msgJson,"EndDt","");
			String loc = JSONHelper.getJSONValue(msgJson,"Loc","");
			
			values.put(COL_MSG, msg);
			values.put(COL_TITLE, title);
			values.put(COL_START_DT, stDt);
			values.put(COL_END_DT, endDt);
			values.put(COL_LOC, loc);
		}else{
			// When "Message" is a plain string rather than an object, that string is stored as
			// both the body and the title.
			String msg = JSONHelper.getJSONValue(pushMessage, "Message"); 
			values.put(COL_MSG, msg);
			values.put(COL_TITLE, msg);
		}
		
		values.put(COL_MSG_TYPE, JSONHelper.getJSONValue(pushMessage, "MsgType","N"));
		values.put(COL_CONFIRM_YN, JSONHelper.getJSONValue(pushMessage, "ConfirmYN","N"));
		values.put(COL_LOGGING_YN, JSONHelper.getJSONValue(pushMessage, "LoggingYN","N"));
		values.put(COL_MSG_DTL, JSONHelper.getJSONValue(pushMessage, "MsgDtlType",""));
		
		values.put(COL_CREATE_ID, JSONHelper.getJSONValue(pushMessage, "FromUserID"));
		values.put(COL_CREATE_NM, JSONHelper.getJSONValue(pushMessage, "FromUserNm"));
		values.put(COL_READ_YN, "N");
		values.put(COL_RECV_TIME, AppDataUtility.getDateTimeString("yyyyMMddHHmmss"));
		try {
			long rowId = this.getDatabase().getDatabase().insert(TABLE_NAME, null, values);
			if(rowId >= 0){
				newMessageCount++;
			}
			return rowId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the insert throws; callers get -1 here as for a null message.
		return 	-1;
		
	}
	
	
	/**
	 * 主キー(メッセージID)は同じの場合、挿入せずに、アップデートを行います。<br>
	 * 
	 * @param jsonObject　受信されたMESSAGE種類、JSONObject タイプ
	 * 
	 * @return　挿入された行番号、挿入エラー、又は主キーはすでに存在するの場合、「-1」を返します。
	 */
	public long insertIfNotExist(JSONObject jsonObject) {
		if (jsonObject == null)
			return -1;

		// This path reads upper-case keys (MSG_ID, MSG, MSG_TYPE) instead of the keys that insert
		// reads.
		String msgID = JSONHelper.getJSONValue(jsonObject, "MSG_ID");
		
		if (msgID == null || msgID.equals("")) {
			return -1;
		}
		Cursor c = this.getDatabase().getDatabase().query(TABLE_NAME, new String[]{COL_ID,COL_MSG_ID, COL_MSG_TYPE},
				 COL_MSG_ID +"= ? " , 
				new String[]{msgID},
				null,
				null,
				null );
		long oldId = -1;
		// An existing row with an empty message type is treated as a placeholder, such as the row
		// insertByNotification writes without a type, and is filled in by an update. A row that
		// already has a type is left alone and -1 is returned.
		if(c.moveToFirst()){
			String msgType = c.getString(c.getColumnIndex(COL_MSG_TYPE));
			if(msgType == null || msgType.equals("")){
				oldId = c.getLong(c.getColumnIndex(COL_ID));
			}else{
				c.close();
				return -1;				
			}
		}
		c.close();
		ContentValues values = new ContentValues();
		values.put(COL_MSG_ID, msgID);
		
		JSONObject msgJson = JSONHelper.getJSONObject(jsonObject, "MSG");
		if(msgJson != null){
			String title = JSONHelper.getJSONValue(msgJson, "Title","");
			String msg = JSONHelper.getJSONValue(msgJson,"Body","");
			String stDt = JSONHelper.getJSONValue(msgJson,"StDt","");
			String endDt = JSONHelper.getJSONValue(msgJson,"EndDt","");
			String loc = JSONHelper.getJSONValue(msgJson,"Loc","");
			
			values.put(COL_MSG, msg);
			values.put(COL_TITLE, title);
			values.put(COL_START_DT, stDt);
			values.put(COL_END_DT, endDt);
			values.put(COL_LOC, loc);
		}else{
			String msg = JSONHelper.getJSONValue(jsonObject, "MSG"); 
			values.put(COL_MSG, msg);
			values.put(COL_TITLE, msg);
		}

		values.put(COL_MSG_TYPE, JSONHelper.getJSONValue(jsonObject, "MSG_TYPE",MSG_TYPE_NORMAL));
		values.put(COL_CONFIRM_YN, JSONHelper.getJSONValue(jsonObject, "CONFIRM_YN","N"));
		values.put(COL_LOGGING_YN, JSONHelper.getJSONValue(jsonObject, "LOGGING_YN","N"));
		values.put(COL_MSG_DTL, JSONHelper.getJSONValue(jsonObject, "MSG_DTL",""));
		values.put(COL_CREATE_ID, JSONHelper.getJSONValue(jsonObject, "CREATE_ID"));
		values.put(COL_CREATE_NM, JSONHelper.getJSONValue(jsonObject, "CREATE_NM"));
		
		values.put(COL_READ_YN, "N");
		// The payload's PUSH_TIME is used when present, otherwise the current time as a 14-digit
		// yyyyMMddHHmmss string. That layout sorts the same as text and by time, which the
		// "recv_time desc" orderings depend on.
		values.put(COL_RECV_TIME, JSONHelper.getJSONValue(jsonObject, "PUSH_TIME", AppDataUtility.getDateTimeString("yyyyMMddHHmmss")));

		if(oldId >= 0){
			//update
			return this.getDatabase().getDatabase().update(TABLE_NAME,values,COL_ID +"=" + oldId , null) > 0 ? oldId : -1;
		}else{
			//insert
			long rowId = this.getDatabase().getDatabase().insert(TABLE_NAME, null, values);
			if(rowId >= 0){
				newMessageCount++;
			}
			return rowId;
		}
	}

	/**
	 * Push メッセージを削除します。<br>
	 * @param id 削除するの主キー(_id)
	 * @return 成功場合、「true」と返却し、そうとも「false」と返却します。
	 */
	public boolean delete(long id){
		// Negative IDs are rejected, so passing getId's not-found value -1 returns false without
		// touching the database.
		if(id < 0){
			return false;
		}
		return this.getDatabase().getDatabase().delete(TABLE_NAME, 
				COL_ID+"="+id, 
				null ) > 0;
	}
	
	/**
	 * Push メッセージを既読にします。<br>
	 * @param id 既読メッセージの主キー
	 * @return　成功場合、「true」と返却し、そうとも「false」と返却します。
	 */
	public boolean updateReadStatus(long id){
		ContentValues values = new ContentValues();
		values.put(COL_READ_YN, "Y");
		values.put(COL_READ_TIME, AppDataUtility.getDateTimeString("yyyyMMddHHmmss"));
		// The counter is lowered and published before the row is updated; updateAndRead calls this
		// only for unread rows.
		AppHelper.setPushCount(--newMessageCount);
		return this.getDatabase().getDatabase().update(TABLE_NAME,values,COL_ID +"=" + id , null) > 0;
	}
	
	/**
	 * Push メッセージを既読にし、取得した Cursor を返します。<br>
	 * Push メッセージを既読にして、処理 handler に Push にレスポンスし、最後そのレコードカーソルを返却します。
	 * 取得したCursorが存在しない場合、「null」を返します。<br>
	 * <p>
	 * Push 受信したメッセージが確認必要なメッセージの場合、処理 handler によりサーバーに既読フラグを書き付けます。
	 * 
	 * @param id 取得するのメッセージ主キー
	 * @param context 活動コンテキスト
	 * @param handler 処理 handler
	 * @return Push メッセージのレコードカーソル
	*/
	public Cursor updateAndRead(long id,Context context, Handler handler) {
		Cursor c = select(id);
		// select never returns null here; an empty result is closed and turned into null.
		if (c.getCount() <= 0) {
			c.close();
			return null;
		}
		c.moveToFirst();
		// Only a message not yet read is marked and sent for confirmation, so opening it again
		// does not send the request a second time.
		if (!c.getString(c.getColumnIndex(COL_READ_YN)).equals("Y")) {
			this.updateReadStatus(id);
			String isConfirm = c.getString(c.getColumnIndex(COL_CONFIRM_YN));
			if(isConfirm != null && isConfirm.equals("Y")){
	    		DefaultRequestHelper confirmRequest = new DefaultRequestHelper(handler);
	    		// [DB]Push 既読メッセージ
	    		String url = FSPConfig.getInstance().getServerConfig().getPushConfirmMsgUrl();
	    		confirmRequest.setData(url, HttpMessageHelper.getPushConfirmMessage(c.getString(c.getColumnIndex(COL_MSG_ID))));
	    		// The confirmation request runs on the handler's thread after a 300 ms delay, so
	    		// it does not hold up the caller.
	    		handler.postDelayed(confirmRequest, 300);
			}
		}
		// The cursor is left on the message row and its columns were read before the update; the
		// caller owns it and must close it.
		return c;
	}
	

	/**
	 * 未読 PUSH 数を再取得します。<br>
	 * <p>
	 * @return　未読 PUSH 数
	*/
	public int getRealNewPushCount(){
		int cnt = 0;
		try {
			Cursor c = queryNewPushData();
			cnt = c.getCount();
			c.close();
		} catch (Exception e) {
			// [Error]PushMessage処理
			Logger.getLogger().write("FMSVC00009","PushMessageMgr#getRealNewPushCount()",e); 
		}
		return cnt;
	}
	
	/**
	 * 未読 PUSH メッセージを取得し、Cursor を返します。<br>
	 * <p>
	 * @return　未読 PUSH メッセージカーソル
	*/
	public Cursor queryNewPushData(){
		Cursor c = this.getDatabase().getDatabase().query(TABLE_NAME, displayColumns ,
				 COL_READ_YN +"= ? "  ,
				 new String[]{"N"},
				null, 
				null,
				 COL_RECV_TIME + " desc");
		// Every unread query also resets the shared counter to the real unread row count, so the
		// value held in memory is corrected here.
		newMessageCount = c.getCount();
		return c; 
	}
	
	/**
	 * Push メッセージを全て取得し、Cursor を返します。<br>
	 * @return　Push メッセージカーソル<br>
	 */
	public Cursor queryPushData(){
		Cursor c = this.getDatabase().getDatabase().query(TABLE_NAME, displayColumns ,
				null , 
				null,
				null, 
				null,
				COL_READ_YN + " asc,"+COL_RECV_TIME + " desc");
		return c; 
		
	}
	/**
	 * 既読メッセージを取得し、Cursor を返します。<br>
	 * @return Push メッセージカーソル<br>
	 */
	public Cursor queryPushDataForRead(){
		Cursor c = this.getDatabase().getDatabase().query(TABLE_NAME, displayColumns ,
				 COL_READ_YN +"= ? "  ,
				 new String[]{"Y"},
				null, 
				null,
				 COL_RECV_TIME + " desc");
		return c; 
	}
	
	/**
	 * 既読メッセージを全て削除します。<br>
	 * @return 削除されたメッセージ数
	 */
	
	public int deleteAllPushDataForRead(){
		return this.getDatabase().getDatabase().delete(TABLE_NAME,  
				COL_READ_YN +"= ? " , 
				new String[]{"Y"} );
	}
	
	/**
	 * 該当されたメッセージを削除します。<br>
	 * @param deletedIDs メッセージの主キー
	 * @return　削除されたメッセージ数
	 * @see com.sz.fspmobile.db.DatabaseAdapter 
	 */
	public int deletePushData(ArrayList<String> deletedIDs) {
		StringBuffer whereBuf = new StringBuffer();
		String[] param = new String[deletedIDs.size()];
		whereBuf.append(COL_ID);
		whereBuf.append(" IN ( ");
        
		for(int i = 0; i < deletedIDs.size();i++)
		{
			param[i] = deletedIDs.get(i);
			if(i >0){
				whereBuf.append(",");
			}
			// [PLACE HOLDER]
			whereBuf.append(" ? ");
		}
		whereBuf.append(" ) ");
		return this.getDatabase().getDatabase().delete(TABLE_NAME,  
				whereBuf.toString(), 
				param );
	}
	
	/**
	 * 検索条件に従い、メッセージを検索し、Cursor を返します。<br>
	 * <p>
	 * 
	 * @param title メッセージのタイトル
	 * @param msgTypeAry メッセージタイプフラグの配列
	 * 
	 * @return　Push メッセージカーソル
	 * 
	 * @see #MSG_TYPE_TODO 
	 * @see #MSG_TYPE_NORMAL 
	 * @see #MSG_TYPE_URGENT
	 * @see #MSG_TYPE_NOTICE
	 * 
	 */
	public Cursor queryPushData(String title, ArrayList<String> msgTypeAry){
		StringBuffer whereBuf = new StringBuffer();
		String[] param = null;
		if(msgTypeAry != null && msgTypeAry.size() > 0)
		{
			whereBuf.append(COL_MSG_TYPE);
			whereBuf.append(" IN (");
			// Sized for one slot per message type plus one more when a title is given; the title
			// always takes the last slot. With 2 types and a title, param has length 3 and the
			// title goes to index 2.
			param = new String[msgTypeAry.size() + (AppDataUtility.isNotNull(title) ? 1 : 0)];
			for(int i = 0; i < msgTypeAry.size();i++)
			{
				param[i] = msgTypeAry.get(i);
				if(i >0){
					whereBuf.append(",");
				}
				// [PLACE HOLDER]
				whereBuf.append("?");
			}
			whereBuf.append(" ) ");
		}
		if(AppDataUtility.isNotNull(title))
		{
			if(msgTypeAry != null && msgTypeAry.size() > 0)
				whereBuf.append(" AND ");
			else
				param = new String[1];
			whereBuf.append(COL_TITLE);
			// The wildcards are joined in SQL so the title stays a bound parameter. "abc" matches
			// any title that contains "abc".
			whereBuf.append(" LIKE '%' || ? || '%' ");
			param[param.length - 1] = title; 
		}
		
		Cursor c = this.getDatabase().getDatabase().query(TABLE_NAME, displayColumns ,
				whereBuf.toString() , 
				param,
				null, 
				null,
				COL_READ_YN + " asc,"+COL_RECV_TIME + " desc");
		return c; 
	}
	
	/**
	 * 指定の主キーにより、レコード情報（全項目）を取得し、Cursor を返します。<br>
	 * @param id メッセージの主キー
	 * @return 該当されたメッセージのCursor
	 */
	public Cursor select(long id){
		Cursor c = this.getDatabase().getDatabase().query(TABLE_NAME, allColumns ,
														  COL_ID+"= ? " , 
														  new String[]{String.valueOf(id)},
														   null, 
														   null,
														   null);
		return c; 
	}
	
	/**
	 * 指定のメッセージIDにより、レコード主キーを取得し、返します。<br>
	 * @param msgID メッセージID
	 * @return メッセージID に該当する主キー
	 */
	public long getId(String msgID){
		Cursor c = this.getDatabase().getDatabase().query(TABLE_NAME, new String[]{COL_ID} ,
				 COL_MSG_ID +"= ? "  , 
				 new String[]{String.valueOf(msgID)},
				null, 
				null,
				null );
		long id = -1;
		// Returns -1 unless exactly one row has this message ID.
		if(c.getCount() == 1){
			c.moveToFirst();
			id = c.getLong(0);
		}
		c.close();
		return id;
	}
	
	/*
	 * (非 Javadoc)
	 * @see com.sz.fspmobile.Disposable#dispose()
	 */
	@Override
	public void dispose() {
		// Only the reference is cleared. The static counter is kept, but it is recounted when the
		// next instance is created.
		sharedInstance = null;
	}

}
