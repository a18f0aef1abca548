/*
 * Reads and writes events in the Android calendar content provider, translating between JSON
 * objects used by the API layer and provider rows. query turns a JSON rule set into a
 * parameterized selection, runs it against the events URI sorted by dtstart, and passes the cursor
 * to fetch. fetch pages through the cursor and builds one JSON object per row from the requested
 * columns. save goes to insert or update depending on whether _id is empty; both build their
 * ContentValues through getContentValues, which fills defaults for flags and time zone. The events
 * URI is chosen once in the constructor and shared by every later call.
 */
package com.sz.fspmobile.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.JSONHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calendar Provider 접근을 클래스
 * 
 */
public class SchedulerAccessor {
	
	/**
	 * Column names of the provider's events table; the same strings serve as JSON keys in both
	 * directions, so keys in query output match keys save reads.
	 */
	public static final String COL_ID = "_id";
	public static final String COL_CALENDAR_ID = "calendar_id";
	public static final String COL_DT_START = "dtstart";
	public static final String COL_DT_END = "dtend";
	public static final String COL_TITLE = "title";
	public static final String COL_EVENT_LOCATION = "eventLocation";
	public static final String COL_EVENT_STATUS = "eventStatus";
	public static final String COL_EVENT_TIMEZONE = "eventTimezone";
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_DURATION = "duration";
	public static final String COL_ALL_DAY = "allDay";
	public static final String COL_HAS_ALARM = "hasAlarm";
	public static final String COL_SELF_ATTENDEE_STATUS = "selfAttendeeStatus";
	public static final String COL_HAS_EXTENDED_PROPERTIES = "hasExtendedProperties";
	public static final String COL_RRULE = "rrule";
	public static final String COL_RDATE = "rdate";
	public static final String COL_EXRULE = "exrule";
	public static final String COL_EXDATE = "exdate";
	public static final String COL_LAST_DATE = "lastDate";
	public static final String COL_HAS_ATTENDEE_DATA = "hasAttendeeData";
	public static final String COL_ORGANIZER = "organizer";
	public static final String COL_ORIGINAL_ALL_DAY = "originalAllDay";
	public static final String COL_ORIGINAL_INSTANCE_TIME ="originalInstanceTime";
	public static final String COL_GUESTS_CAN_MODIFY = "guestsCanModify";
	public static final String COL_GUESTS_CAN_INVITE_OTHERS = "guestsCanInviteOthers";
	public static final String COL_GUESTS_CAN_SEE_GUESTS = "guestsCanSeeGuests";
	public static final String COL_DELETED = "deleted";
	public static final String COL_HTML_URI = "htmlUri";
	public static final String COL_COMMENTS_URI = "commentsUri";
	public static final String COL_VISIBILITY = "visibility";
	public static final String COL_TRANSPARENCY = "transparency";

	public static final String OPTION_DATE_FORMAT = "dateFormat";
	
	/**
	 * Legacy authority used only when the device runs exactly API level 7 (ECLAIR_MR1); every
	 * other level uses CALENDAR_URI_8.
	 */
	private static final String CALENDAR_URI_7 = "content://calendar/events";
	private static final String CALENDAR_URI_8 = "content://com.android.calendar/events";	

	/**
	 * Default projection when the caller asks for "*" or passes no columns; it omits deleted,
	 * htmlUri, commentsUri, visibility and transparency, so those are returned only when named
	 * explicitly.
	 */
	public static final String[] allColumns = {
		COL_ID, COL_CALENDAR_ID,
		COL_DT_START,COL_DT_END, COL_TITLE, COL_EVENT_LOCATION,
		COL_EVENT_STATUS, COL_EVENT_TIMEZONE, COL_DESCRIPTION,
		COL_DURATION, COL_ALL_DAY, COL_HAS_ALARM,
		COL_SELF_ATTENDEE_STATUS, COL_HAS_EXTENDED_PROPERTIES, 
		COL_RRULE, COL_RDATE, COL_EXRULE, COL_EXDATE,
		COL_LAST_DATE, COL_HAS_ATTENDEE_DATA, COL_ORGANIZER,
		COL_ORIGINAL_ALL_DAY, COL_ORIGINAL_INSTANCE_TIME, COL_GUESTS_CAN_MODIFY,
		COL_GUESTS_CAN_INVITE_OTHERS, COL_GUESTS_CAN_SEE_GUESTS };
	/**
	 * Set once by the constructor and used as the target URI for every query, insert, update and
	 * delete.
	 */
	private Uri calUri = null;
	private Context context = null; 

	private final Logger logger = Logger.getLogger();
	

	/**
	 * Keeps the context for all later ContentResolver calls and fixes the events URI by an exact
	 * SDK level match.
	 */
	public SchedulerAccessor(Context context) {
		this.context = context;
		if( Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) calUri = Uri.parse(CALENDAR_URI_7);
		else calUri = Uri.parse(CALENDAR_URI_8);
	}

	/**
	 * 스케쥴 데이터를 조회 한다.
	 * @param inColumns 조회할 칼럼 목록 ex) [ _id, calendar_id, title, deleted , .... ]
	 * @param inRules 조회 조건 정보
	 * 
	 * <pre>
	 *  
	 * 조회 조건은 기본적으로 condKeys, condValues, condOp를 이용하여, 조건 목록을 만들고, 조건간 AND, OR 문이 들어 갈 경우 condKeys의 경우 'dtstart;AND' 처럼 AND, OR 문을 같이 넣어 준다.<br>
	 * 또한, 시간의 경우 현재 타입별로 시간이 다르기 때문에 condDateFormat을 이용하여 입력 시간의 타입을 지정을 하여야 한다.<br>
	 * 조회 조건의 비교 연산자의 종류는 (=, <>(!=), >, <, >=, <=) 등을 지원 한다.  <br><br>
	 *  
	 * 
	 * 
	 *    inRules {
	 *       startPos : 조회시 시작 페이지 (Default : 0) Option<br>
	 *       fetchSize : 조회시 한페이지에 표시할 데이터 수 (Default : 0) Option<br>
	 *       condKeys : [ 조회 조건 key, ... ]<br>
	 *       condValues : [ 조회 조건 value, ...]<br>
	 *       condOp : [ 조회 조건 연산자 (=, <>(!=), >, <, >=, <=) ]<br>
	 *       condDateFormat : 조회 dtstart, dtend 조건일 경우 날자 변경형식 지정, default는 dateFormat의 형식을 따른다.<br>
	 *       dateFormat : 날자 변경형식 지정<br>
	 *    }<br><br>
	 * </pre>
	 *   
	 * @throws Exception
	 */	
	public JSONArray query(JSONArray inColumns, JSONObject inRules) throws Exception{

		// This set decides both the projection and which keys fetch writes; _id and calendar_id
		// are always added to it.
		HashMap<String, Boolean> columns = getFetchColumns(inColumns);

		JSONArray scheduler = null;
		int startNum = JSONHelper.getJsonInt(inRules, "startPos");
		int fetchSize = JSONHelper.getJsonInt(inRules, "fetchSize");
		JSONArray condKeys = JSONHelper.getJsonArray(inRules, "condKeys");
		JSONArray condValues = JSONHelper.getJsonArray(inRules, "condValues");
		JSONArray condOp = JSONHelper.getJsonArray(inRules, "condOp");
		String condDateFormat = JSONHelper.getJsonStringNull(inRules, "condDateFormat");
		String dateFormat = JSONHelper.getJsonStringNull(inRules, "dateFormat");
		
		// Both patterns default to a year-to-second digits-only format; condition dates fall back
		// to the output pattern, so one pattern serves both unless condDateFormat is given.
		if(dateFormat == null) dateFormat = "yyyyMMddHHmmss";
        if(condDateFormat == null) condDateFormat = dateFormat;
		
        SimpleDateFormat dateDf = getSimpleDateFormat(dateFormat);
        SimpleDateFormat condDf = getSimpleDateFormat(condDateFormat);
        
		StringBuffer query = new StringBuffer();
		ArrayList<String> whereCond =  new ArrayList<String>();
		//조회 조건을 만들기 위해 
		if( condKeys != null && condKeys.length() > 0 && condValues != null && condValues.length() > 0){
			int len = condKeys.length();
			String col, andKey, condValue, op;
			op = null;
			for (int i=0; i<len; i++) {
				col = condKeys.getString(i);

				// Blank keys are skipped together with the value and operator at the same index.
				if(col == null || col.equals("")) continue;
				andKey = "AND";
				// 'column;AND' 형식이면 컬럼명과 연결 연산자를 분리한다.
				if(col.indexOf(";") != -1){
					// For "title;OR" the text after the first semicolon becomes the connector and
					// the text before it the column.
					andKey = col.substring(col.indexOf(";") + 1).trim();
					col = col.substring(0, col.indexOf(";"));
				}
				col = col.trim();
				// Only bare identifiers pass because the column name is concatenated into the
				// selection text; values are never concatenated and go through ? placeholders.
				if(!isColumnName(col)){
					throw new IllegalArgumentException("Invalid condition key : " + col);
				}
				if(!andKey.equalsIgnoreCase("AND") && !andKey.equalsIgnoreCase("OR")){
					throw new IllegalArgumentException("Invalid condition connector : " + andKey);
				}
				// The connector joins this condition to the previous one, so on the first kept key
				// it is validated but not emitted.
				if( query.length() != 0){
					query.append(" ");
					query.append(andKey);
					query.append(" ");
				}
				condValue = condValues.getString(i);
				// optString returns an empty string past the end of condOp, so a shorter or empty
				// operator array leaves the remaining conditions as equality.
				if(condOp != null && condOp.length() >= i){
					op = condOp.optString(i);
					if(op == null || op.equals("")){
						op = "=";
					}
				}
				if(op == null){
					op = "=";
				}
				op = op.trim();
				if(!isConditionOperator(op)){
					throw new IllegalArgumentException("Invalid condition operator : " + op);
				}

				query.append(col);
				query.append(op);
				query.append(" ? ");


				// dtstart and dtend values arrive as text in condDateFormat and are converted with
				// AppDataUtility.getTime using condDf before binding; other values are bound as
				// given.
				if(col.equals(COL_DT_START)){
					whereCond.add(String.valueOf( AppDataUtility.getTime(condValue, condDf) ));
				}else if(col.equals(COL_DT_END)){
					whereCond.add(String.valueOf( AppDataUtility.getTime(condValue, condDf) ));
				}else{
					whereCond.add(condValue);
				}
			}
		}

		String[] whereCondArray = new String[whereCond.size()];
		whereCond.toArray(whereCondArray);  
		// HashMap iteration order is unspecified, so projection order varies; fetch reads every
		// column by name, so the order does not matter.
		String[] colArray = new String[columns.size()];

		Iterator<String> ir = columns.keySet().iterator();
		int cnt = 0;
		while(ir.hasNext()){
			colArray[cnt++] = ir.next();
		}
		// Results are ordered by start time ascending, which is the order the paging in fetch
		// counts through.
		Cursor cV = context.getContentResolver()
				.query(calUri, colArray, query.toString(), whereCondArray,            
						COL_DT_START + " ASC");
		scheduler = fetch(cV, columns, startNum, fetchSize, dateDf);
		cV.close();

		return scheduler;
	}

	/**
	 * Scheduler 데이터를 Cursor로 부터 Fetch 하다.
	 * @param c  Schedule Cursor Provider 로부터 데이터를 조회한 Cursor 객체
	 *           cursor는 orderBy를 이용하여 조회하였을 경우 조회조건에 이용한 order column으로 ordering 되어 있어야 함.
	 * @param fectchColumns fetch를 원하는 column 정보
	 * @param startNum fetch시작 위치 0 부터 시작 한다.
	 * @param size fetch 하여 가져오는 데이터 수
	 * @param df 날자 format 
	 * @return 검색된 schedule 를 JSON Array 형태로 리턴 한다.
	 */
	private JSONArray fetch(Cursor c, HashMap<String, Boolean> fectchColumns, int startNum, int size, SimpleDateFormat df) {
		long st;
		int totCount, i;
		JSONArray schedulers = new JSONArray();
		totCount = c.getCount();
		// An empty cursor yields an empty array, never null.
		if (totCount <= 0) {
			return schedulers;
		}
		
		
		String eventLocationColumn = COL_EVENT_LOCATION;
		
		// startNum is a row offset, not a page index: positioning at startNum - 1 makes the first
		// moveToNext land on row startNum. Example: 25 rows, startNum 20, size 10 returns rows 20
		// to 24; startNum 25 or more returns an empty array.
		if (startNum > 0) {
			if (totCount < startNum) {
				return schedulers;
			}
			c.moveToPosition(startNum - 1);
		}
		i=0;
		
		while (c.moveToNext()) {
				// size 0 or below means no limit; otherwise the loop stops once size objects have
				// been added.
				if(size > 0 && i == size) break;
			JSONObject scheduler = new JSONObject();  
			try {
				// _id and calendar_id are written unconditionally; getFetchColumns puts them in
				// the projection so their indexes exist.
				scheduler.put(COL_ID, c.getString(c.getColumnIndex(COL_ID)));
				scheduler.put(COL_CALENDAR_ID, c.getString(c.getColumnIndex(COL_CALENDAR_ID)));
				
				if(isFectch(fectchColumns, COL_ALL_DAY))
					scheduler.put(COL_ALL_DAY, c.getString(c.getColumnIndex(COL_ALL_DAY)));
				if(isFectch(fectchColumns, COL_DT_START)){
					// Time columns are read as longs and formatted with the output pattern;
					// lastDate further down is handled the same way.
					st = c.getLong(c.getColumnIndex(COL_DT_START));
					scheduler.put(COL_DT_START,AppDataUtility.getDateTimeString(df, st));
				}
				if(isFectch(fectchColumns, COL_DT_END)){
					st = c.getLong(c.getColumnIndex(COL_DT_END));
					scheduler.put(COL_DT_END, AppDataUtility.getDateTimeString(df, st));
				}
				if(isFectch(fectchColumns, COL_COMMENTS_URI))
					scheduler.put(COL_COMMENTS_URI, c.getString(c.getColumnIndex(COL_COMMENTS_URI)));
				if(isFectch(fectchColumns, COL_DELETED))
					scheduler.put(COL_DELETED, c.getInt(c.getColumnIndex(COL_DELETED)));
				if(isFectch(fectchColumns, COL_DESCRIPTION))
					scheduler.put(COL_DESCRIPTION, c.getString(c.getColumnIndex(COL_DESCRIPTION)));
				if(isFectch(fectchColumns, COL_TITLE))
					scheduler.put(COL_TITLE, c.getString(c.getColumnIndex(COL_TITLE)));
				if(isFectch(fectchColumns, COL_DURATION))
					scheduler.put(COL_DURATION, c.getString(c.getColumnIndex(COL_DURATION)));
				if(isFectch(fectchColumns, eventLocationColumn))
					scheduler.put(eventLocationColumn, c.getString(c.getColumnIndex(eventLocationColumn)));
				if(isFectch(fectchColumns, COL_EVENT_STATUS))
					scheduler.put(COL_EVENT_STATUS, c.getInt(c.getColumnIndex(COL_EVENT_STATUS)));
				if(isFectch(fectchColumns, COL_EVENT_TIMEZONE))
					scheduler.put(COL_EVENT_TIMEZONE, c.getString(c.getColumnIndex(COL_EVENT_TIMEZONE)));
				if(isFectch(fectchColumns, COL_EXDATE))
					scheduler.put(COL_EXDATE, c.getString(c.getColumnIndex(COL_EXDATE)));
				if(isFectch(fectchColumns, COL_EXRULE))  
					scheduler.put(COL_EXRULE, c.getString(c.getColumnIndex(COL_EXRULE)));
				if(isFectch(fectchColumns, COL_RDATE))
					scheduler.put(COL_RDATE, c.getString(c.getColumnIndex(COL_RDATE)));  
				if(isFectch(fectchColumns, COL_RRULE))
					scheduler.put(COL_RRULE, c.getString(c.getColumnIndex(COL_RRULE)));
				if(isFectch(fectchColumns, COL_GUESTS_CAN_INVITE_OTHERS))
					scheduler.put(COL_GUESTS_CAN_INVITE_OTHERS, c.getInt(c.getColumnIndex(COL_GUESTS_CAN_INVITE_OTHERS)));
				if(isFectch(fectchColumns, COL_GUESTS_CAN_MODIFY))
					scheduler.put(COL_GUESTS_CAN_MODIFY, c.getInt(c.getColumnIndex(COL_GUESTS_CAN_MODIFY)));
				if(isFectch(fectchColumns, COL_GUESTS_CAN_SEE_GUESTS))
					scheduler.put(COL_GUESTS_CAN_SEE_GUESTS, c.getInt(c.getColumnIndex(COL_GUESTS_CAN_SEE_GUESTS)));
				if(isFectch(fectchColumns, COL_HAS_ALARM))
					scheduler.put(COL_HAS_ALARM, c.getInt(c.getColumnIndex(COL_HAS_ALARM)));
				if(isFectch(fectchColumns, COL_HAS_ATTENDEE_DATA))
					scheduler.put(COL_HAS_ATTENDEE_DATA, c.getInt(c.getColumnIndex(COL_HAS_ATTENDEE_DATA)));
				if(isFectch(fectchColumns, COL_HAS_EXTENDED_PROPERTIES))
					scheduler.put(COL_HAS_EXTENDED_PROPERTIES, c.getInt(c.getColumnIndex(COL_HAS_EXTENDED_PROPERTIES)));
				if(isFectch(fectchColumns, COL_HTML_URI))
					scheduler.put(COL_HTML_URI, c.getString(c.getColumnIndex(COL_HTML_URI)));
				if(isFectch(fectchColumns, COL_LAST_DATE)){
					st = c.getLong(c.getColumnIndex(COL_LAST_DATE)); 
					scheduler.put(COL_LAST_DATE, AppDataUtility.getDateTimeString(df, st));
				}
				if(isFectch(fectchColumns, COL_ORGANIZER))
					scheduler.put(COL_ORGANIZER, c.getString(c.getColumnIndex(COL_ORGANIZER)));
				if(isFectch(fectchColumns, COL_ORIGINAL_ALL_DAY))
					scheduler.put(COL_ORIGINAL_ALL_DAY, c.getInt(c.getColumnIndex(COL_ORIGINAL_ALL_DAY)));
				if(isFectch(fectchColumns, COL_ORIGINAL_INSTANCE_TIME))
					scheduler.put(COL_ORIGINAL_INSTANCE_TIME, c.getLong(c.getColumnIndex(COL_ORIGINAL_INSTANCE_TIME)));
				if(isFectch(fectchColumns, COL_SELF_ATTENDEE_STATUS))
					scheduler.put(COL_SELF_ATTENDEE_STATUS, c.getInt(c.getColumnIndex(COL_SELF_ATTENDEE_STATUS)));
					
					
			} catch (JSONException e) {
				// A JSON failure is only logged; the object keeps the fields put so far and is
				// still counted and appended.
				logger.writeException("SchedulerAccessor#fetch", e);

			}
			i++;

			schedulers.put(scheduler);
		}
		
		return schedulers;
	}
	
	/**
	 * scheduler정보를 저장 또는 수정 한다. <br>
	 * id 값이 있으면 수정이 되고  없으면 새로 새로 생성 된다.
	 * @param scheduler scheduler 정보  
	 * @return
	 */
	public long save(JSONObject scheduler){
		// An empty _id selects insert; any other value is treated as the row id to update. The
		// result is the new row id for an insert or the number of rows changed for an update, and
		// -1 on failure in both cases.
		String id = JSONHelper.getJsonString(scheduler, "_id");

		if(id.equals("")){ // 신규 일 경우
			return insert(scheduler);
		}else{ //수정일 경우 
			return update(id, scheduler);
		}
	}

	/**
	 * 신규 scheduler을 생성 한다.
	 * @param inParam
	 * @return 
	 */
	private long insert(JSONObject inParam){
		ContentValues cv = getContentValues(inParam);		
		long rtnId;
		Uri rtnUri;

		try {

			// Any exception here, including one from parsing the returned Uri, is logged and
			// reported as -1.
			rtnUri = context.getContentResolver().insert(calUri, cv);
			rtnId = ContentUris.parseId(rtnUri);
		} catch (Exception e) {
			logger.writeException("SchedulerAccessSdk5#insert", e);
			rtnId = -1;
		}

		return rtnId;
	}

	/**
	 * scheduler 정보를 수정 한다.
	 * @param id
	 * @param inParam
	 * @return 
	 */
	private int update(String id,  JSONObject inParam){
		ContentValues cv = getContentValues(inParam);
		int rtnId;
		try {
			// Rows are matched by _id through a bound argument, so the result is 0 when no event
			// has that id.
			rtnId = context.getContentResolver().update(calUri, cv, COL_ID + " = ?", new String[]{id});
		} catch (Exception e) {
			logger.writeException("SchedulerAccessSdk5#update", e);
			rtnId = -1;
		}

		return rtnId;
	}

	/**
	 * scheduler 정보를 Content Values 객체로 변환 한다.
	 * @param inParam SE scheuler 정보
	 * @return contentValues
	 */
	private ContentValues getContentValues(JSONObject inParam){
		 
		
		// The save payload carries its own dateFormat key, defaulting to the same pattern as
		// query.
		String dateFormat = JSONHelper.getJsonStringNull(inParam, "dateFormat");
        if(dateFormat == null) dateFormat = "yyyyMMddHHmmss"; 
         
        SimpleDateFormat df = getSimpleDateFormat(dateFormat);
        
		
		ContentValues cv = new ContentValues();
		String calenderId = JSONHelper.getJsonStringNull(inParam, COL_CALENDAR_ID);
		
		// The given calendar id wins; an insert without one (empty _id) gets getDefaultCalendarId;
		// an update without one leaves the stored calendar untouched.
		if( calenderId != null){
			cv.put(COL_CALENDAR_ID, calenderId); 
		}else if(JSONHelper.getJsonString(inParam, COL_ID).equals("")){ 
			// On insert without calendar_id, the default visible calendar is used.
			cv.put(COL_CALENDAR_ID, getDefaultCalendarId(context));
		}
			 
		
		String timezone = JSONHelper.getJsonStringNull(inParam, COL_EVENT_TIMEZONE);
		// A missing time zone is written as Asia/Seoul, on updates as well as inserts.
		if (timezone != null) {
			cv.put(COL_EVENT_TIMEZONE, timezone);
		}else{ 
			cv.put(COL_EVENT_TIMEZONE, "Asia/Seoul");
		}
		
		// Text fields and times are written only when present, so an update leaves absent ones
		// unchanged.
		String title = JSONHelper.getJsonStringNull(inParam, COL_TITLE);
		if( title != null){
			cv.put(COL_TITLE, title);
		}
		
		String eventLocation = JSONHelper.getJsonStringNull(inParam, COL_EVENT_LOCATION);
		if( eventLocation != null){
			cv.put(COL_EVENT_LOCATION, eventLocation);
		}
		
		String description = JSONHelper.getJsonStringNull(inParam, COL_DESCRIPTION);
		if( description != null){
			cv.put(COL_DESCRIPTION, description);
		}
		
		String stTime = JSONHelper.getJsonStringNull(inParam, COL_DT_START);
		if( stTime != null){
			cv.put(COL_DT_START, AppDataUtility.getTime(stTime, df));
		} 
		String endTime = JSONHelper.getJsonStringNull(inParam, COL_DT_END);
		if( endTime != null){
			cv.put(COL_DT_END, AppDataUtility.getTime(endTime, df));
		}

		// The flags from here on are always written, so an update that omits one resets it to its
		// default. allDay is 1 for "1" or "true" in any letter case, 0 otherwise.
		String allDay =  JSONHelper.getJsonString(inParam, COL_ALL_DAY);
		//TODO FALSE체크 보완 필요 
		if(allDay != null && (allDay.equals("1") || allDay.equalsIgnoreCase("true"))){
			cv.put(COL_ALL_DAY, 1);
		}else{
			cv.put(COL_ALL_DAY, 0);
		}
		
		
		// This flag and hasAlarm, hasExtendedProperties, hasAttendeeData and guestsCanModify are 1
		// only for the exact string "1"; anything else, including "true", writes 0.
		String selfAttendeeStatus =  JSONHelper.getJsonString(inParam, COL_SELF_ATTENDEE_STATUS);
		if(selfAttendeeStatus != null && selfAttendeeStatus.equals("1")){
			cv.put(COL_SELF_ATTENDEE_STATUS, 1);
		}else{
			cv.put(COL_SELF_ATTENDEE_STATUS, 0);
		}

		
		String hasAlarm =  JSONHelper.getJsonString(inParam, COL_HAS_ALARM);
		if(hasAlarm != null && hasAlarm.equals("1")){
			cv.put(COL_HAS_ALARM, 1);
		}else{
			cv.put(COL_HAS_ALARM, 0);
		}
		
		String hasExtendedProperties =  JSONHelper.getJsonString(inParam, COL_HAS_EXTENDED_PROPERTIES);
		if(hasExtendedProperties != null && hasExtendedProperties.equals("1")){
			cv.put(COL_HAS_EXTENDED_PROPERTIES, 1);
		}else{
			cv.put(COL_HAS_EXTENDED_PROPERTIES, 0);
		}
		
		// eventStatus, guestsCanInviteOthers and guestsCanSeeGuests default the other way: only
		// the exact string "0" writes 0, anything else writes 1.
		String eventStatus = JSONHelper.getJsonString(inParam, COL_EVENT_STATUS);
		if(eventStatus != null && eventStatus.equals("0")){
			cv.put(COL_EVENT_STATUS, 0);
		} else {
			cv.put(COL_EVENT_STATUS, 1);
		}

		String hasAttendeeData =  JSONHelper.getJsonString(inParam, COL_HAS_ATTENDEE_DATA);
		if(hasAttendeeData != null && hasAttendeeData.equals("1")){
			cv.put(COL_HAS_ATTENDEE_DATA, 1);
		}else{
			cv.put(COL_HAS_ATTENDEE_DATA, 0);
		}
		
		String guestsCanModify =  JSONHelper.getJsonString(inParam, COL_GUESTS_CAN_MODIFY);
		if(guestsCanModify != null && guestsCanModify.equals("1")){
			cv.put(COL_GUESTS_CAN_MODIFY, 1);
		}else{
			cv.put(COL_GUESTS_CAN_MODIFY, 0);
		}
		
		String guestsCanInviteOthers =  JSONHelper.getJsonString(inParam, COL_GUESTS_CAN_INVITE_OTHERS);
		if(guestsCanInviteOthers != null && guestsCanInviteOthers.equals("0")){
			cv.put(COL_GUESTS_CAN_INVITE_OTHERS, 0);
		}else{
			cv.put(COL_GUESTS_CAN_INVITE_OTHERS, 1);
		}
		
		String guestsCanSeeGuests =  JSONHelper.getJsonString(inParam, COL_GUESTS_CAN_SEE_GUESTS);
		if(guestsCanSeeGuests != null && guestsCanSeeGuests.equals("0")){
			cv.put(COL_GUESTS_CAN_SEE_GUESTS, 0);
		}else{
			cv.put(COL_GUESTS_CAN_SEE_GUESTS, 1);
		}
		
		// deleted is set to 0 on every insert and update.
		cv.put(COL_DELETED, 0); 
		return cv;
	}

	/**
	 * Scheduler를 삭제 한다.
	 * @param id 삭제 Id
	 * @return
	 */
	public boolean delete(String id){
		// Returns true when at least one row with that _id was removed.
		int rtn = context.getContentResolver().delete(calUri, COL_ID + " = ?", new String[]{id});
		return rtn > 0;
	}
	 
	 
	/**
	 * Accepts only letters, digits and underscores, not starting with a digit.
	 */
	private static boolean isColumnName(String name){
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
	}

	/**
	 * Whitelist of comparison operators; <> and != are both passed to the provider as written.
	 */
	private static boolean isConditionOperator(String op){
		return op.equals("=") || op.equals("<>") || op.equals("!=")
				|| op.equals(">") || op.equals("<") || op.equals(">=") || op.equals("<=");
	}

	/**
	 * Patterns use the device's default time zone, independent of the eventTimezone written to
	 * rows.
	 */
	private SimpleDateFormat getSimpleDateFormat(String dateFormat){
		SimpleDateFormat df = new SimpleDateFormat(dateFormat);
		TimeZone mytimezone = TimeZone.getDefault();
		df.setTimeZone(mytimezone);
		return df;
	}
	
	/**
	 * 해당 column에 fetch 처리가 되었는지 여부를 리턴  
	 * @param columns
	 * @param columnName
	 * @return
	 */
	protected static boolean isFectch(HashMap<String, Boolean> columns, String columnName){
		// Missing keys and false values both count as not fetched.
		Boolean b = columns.get(columnName);
		return b!=null && b.booleanValue();
	}
	
	/**
	 * fetch 대상 column 정보를 map 형태로 리턴 
	 * @param inColumns fetch시 이용할 column 정보
	 * @return
	 */
	protected HashMap<String, Boolean> getFetchColumns( JSONArray inColumns ){ 
		HashMap<String, Boolean> columns = new HashMap<String, Boolean>(16);
		try {
			// null, an empty array, or a first element of "*" selects allColumns; otherwise each
			// given name is trimmed and kept, duplicates collapsing into one key.
			if( inColumns != null && inColumns.length() > 0 && !inColumns.getString(0).equals("*")){
				String key ;
				for (int i = 0; i < inColumns.length(); i++) {
					key = inColumns.getString(i);
					
					if(key != null) key = key.trim();
					columns.put(key, true);					
				} 
 			} else {
 				for (int i = 0; i < allColumns.length; i++) {
 					columns.put(allColumns[i], true);
 				}
			}
			
			// _id and calendar_id are added after either branch so fetch can read them.
			if (!isFectch(columns, COL_ID)) columns.put( COL_ID, true );
            if (!isFectch(columns, COL_CALENDAR_ID)) columns.put( COL_CALENDAR_ID, true );
            
		} catch (JSONException e) {
			//무시
		}
		
		return columns;
	}
	
	protected Long getDefaultCalendarId( Context context ) {
		Cursor calCursor;
		String[] projection = new String[]{
				CalendarContract.Calendars._ID,
				CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
		};
		
		// Prefers the visible primary calendar with the lowest _ID; isPrimary is matched as a
		// literal column name.
		calCursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, 
                projection,
                CalendarContract.Calendars.VISIBLE + " = 1 AND isPrimary=1",
                null,
                CalendarContract.Calendars._ID + " ASC");
		
		// When no visible primary calendar exists, falls back to any visible calendar, again
		// lowest _ID first.
		if (calCursor.getCount()<=0) {
			calCursor.close();
			calCursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, 
	                projection,
	                CalendarContract.Calendars.VISIBLE + " = 1",
	                null,
	                CalendarContract.Calendars._ID + " ASC");
		}
		if (calCursor.moveToNext()) {
			long calId = 0;
			int idCol = calCursor.getColumnIndex(projection[0]);
			calId = calCursor.getLong(idCol);
			calCursor.close();
		    return calId;
		}
		calCursor.close();
		// 0 is returned when no visible calendar exists; the cursor is closed on both paths.
		return 0L;
	}
}
