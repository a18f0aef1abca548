/*
 * Routes application log output to android.util.Log through one lazily created shared instance,
 * whose per-level on/off flags come from a semicolon-separated level string. Coded messages are
 * looked up in MessageHelper and filled with embed values by MessageRecord. They are then gated
 * first by the record's level name and again by its numeric level in writeMessage, and tagged with
 * the site key from AppConfig. The category overloads take the tag and level from the caller
 * instead. getLogger must run before any coded write, since it attaches the message table and
 * applies the configured level.
 */
package com.sz.fspmobile.log;

import android.content.Context;
import android.util.Log;

import com.sz.fspmobile.Disposable;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.util.FSPEnvironment;

import java.util.StringTokenizer;

public class Logger implements Disposable
{
	/**
	 * Numeric levels equal android.util.Log's priority values from VERBOSE (2) to ASSERT (7), with
	 * FATAL taking ASSERT's 7; MessageRecord maps level names onto these.
	 */
	public static final int INT_VERBOSE = 2;
	public static final int INT_DEBUG = 3;
	public static final int INT_INFO = 4;
	public static final int INT_WARN = 5;
	public static final int INT_ERROR = 6;
	public static final int INT_FATAL = 7;

	/**
	 * Level names matched against upper-cased input in isEnabled(String) and against the third
	 * field of a message line in MessageRecord.
	 */
	public static final String VERBOSE = "VERBOSE";
	public static final String DEBUG = "DEBUG";
	public static final String INFO = "INFO";
	public static final String WARN = "WARN";
	public static final String ERROR = "ERROR";
	public static final String FATAL = "FATAL";
	
	/**
	 * These initial values last only until changeLogLevel runs, which getLogger does on creation
	 * and which resets every flag to its own baseline.
	 */
	protected boolean 	exceptionEnabled = true;
	protected boolean 	debugEnabled = false;
	protected boolean 	infoEnabled = true;
	protected boolean 	warnEnabled = true;
	protected boolean 	errorEnabled = true;
	protected boolean 	fatalEnabled = true;
	protected boolean 	verboseEnabled = true;
	/**
	 * Gates debugJsMessage only; set through the JS key of the level string.
	 */
	protected boolean jsEnabled = true;

	private static Logger logger = null;
	
	/**
	 * Supplies MessageRecords by code; null until getLogger assigns it.
	 */
	private MessageHelper 		messageFactory;
	
	
	private Logger( )
	{ 
		
	}

	public static Logger getLogger()
	{
		if( logger == null )
		{	
			// The instance is published before MessageHelper is created because MessageHelper's
			// file loading calls getLogger itself; that nested call receives this same instance,
			// whose messageFactory is still null, instead of recursing.
			logger = new Logger();
			logger.messageFactory = MessageHelper.getSharedInstance();
			// Its write of FMSVC00028 happens while the declared field defaults still hold, before
			// the new level is parsed.
			logger.changeLogLevel( AppConfig.getSharedInstance().getLogLevel() );
		}
		
		return logger;
	}

	@Override
	public void dispose() 
	{
		// Acts on the shared static instance rather than on this, so the next getLogger call
		// creates and configures a new logger.
		if( logger != null )
		{
			logger.messageFactory = null;
			logger = null;
		}
		
	}

	/**
	 * Parses a string such as "debug=y;INFO=N;js=n": tokens split on ';' are upper-cased and split
	 * at '='. Any value other than Y turns the flag off. For that example DEBUG ends on, INFO and
	 * JS off, and WARN, ERROR, FATAL and EX keep their baseline of on. Tokens without '=' and
	 * unknown keys are skipped.
	 */
	public void changeLogLevel( String newLevel )
	{
		if( newLevel == null || newLevel.equals("") )
		{
			newLevel = AppConfig.getSharedInstance().getLogLevel();
		}
		
		write( Messages.FMSVC00028, newLevel );
		
		// Baseline applied before parsing: VERBOSE, DEBUG and INFO off, every other flag on; keys
		// absent from the string keep these values.
		verboseEnabled = false;
		debugEnabled = false;;
		infoEnabled = false;;
		warnEnabled = true;
		errorEnabled = true;
		fatalEnabled = true;
		exceptionEnabled = true;
		jsEnabled = true;
		
		// Reached only when AppConfig also supplies no level, leaving the baseline in place.
		if( newLevel == null || newLevel.equals("") )
		{
			return;
		}
		
		StringTokenizer st = new StringTokenizer( newLevel, ";");
		while( st.hasMoreTokens() )
		{
			String str = st.nextToken();
			
			if( str == null || str.equals("") )
			{
				continue;
			}
			
			str = str.toUpperCase();
			
			int idx = str.indexOf("=");
			if( idx == -1 )
			{
				continue;
			}
			
			// Split at the first '=', so "INFO=Y=X" yields value "Y=X", which counts as off.
			String key = str.substring(0, idx );
			String value = str.substring( idx + 1 );
			
			if( key.equals("INFO") )
			{
				infoEnabled = value.equals("Y");
			}
			else if( key.equals("JS") )
			{
				jsEnabled = value.equals("Y");
			}
			else if( key.equals("DEBUG") )
			{
				debugEnabled = value.equals("Y");
			}
			else if( key.equals("EX") )
			{
				exceptionEnabled = value.equals("Y");
			}
			else if( key.equals("ERROR") )
			{
				errorEnabled = value.equals("Y");
			}
			else if( key.equals("FATAL") )
			{
				fatalEnabled = value.equals("Y");
			}
			else if( key.equals("VERBOSE") )
			{
				verboseEnabled = value.equals("Y");
			}
			else if( key.equals("WARN") )
			{
				warnEnabled = value.equals("Y");
			}
		}
	}
	
	/**
	 * Case-insensitive name lookup; null, empty or unrecognised names, including EX and JS, report
	 * false.
	 */
	public boolean isEnabled( String level  )
	{
		if( level == null || level.equals("") )
		{
			return false;
		}
		
		level = level.toUpperCase();
		
		if( level.equals( Logger.INFO ) )
		{
			return isInfoEnabled();
		}
		else if( level.equals( Logger.DEBUG ) )
		{
			return isDebugEnabled();
		}
		else if( level.equals( Logger.ERROR ) )
		{
			return isErrorEnabled();
		}
		else if( level.equals( Logger.WARN ) )
		{
			return isWarnEnabled();
		}
		else if( level.equals( Logger.FATAL ) )
		{
			return isFatalEnabled();
		}
		else if( level.equals( Logger.VERBOSE ) )
		{
			return isVerboseEnabled();
		}
		
		return false;
	}
	
	/**
	 * Values outside INT_VERBOSE..INT_FATAL fall through the switch and report false.
	 */
	public boolean isEnabled( int level )
	{
		if( level < 0 )
		{
			return false;
		}
		
		boolean isEnable = false;
		switch( level )
		{
		case Logger.INT_INFO:
			isEnable = isInfoEnabled();
			break;
		case Logger.INT_DEBUG:
			isEnable = isDebugEnabled();
			break;
		case Logger.INT_ERROR:
			isEnable = isErrorEnabled();
			break;
		case Logger.INT_WARN:
			isEnable = isWarnEnabled();
			break;
		case Logger.INT_FATAL:
			isEnable = isFatalEnabled();
			break;
		case Logger.INT_VERBOSE:
			isEnable = isVerboseEnabled();
			break;
		}
		
		return isEnable;
	}
	
	/**
	 * Returns the raw template, or an empty string when the code is absent, so a missing code
	 * looks like an empty template.
	 */
	public String getMessage( String messageCode )
	{
		MessageRecord msgRecord = this.messageFactory.getMessage( messageCode );
		if( msgRecord == null )
		{
			return "";	
		}
		
		return msgRecord.getMessage();
	}

	
	public String getMessage( String messageCode, Object embedValue )
	{
		MessageRecord msgRecord = messageFactory.getMessage( messageCode );
		
		if( msgRecord == null )
		{
			return "";	
		}
		
		return msgRecord.getMessage( embedValue );
	}
	
	public String getMessage( String messageCode, Object[] embedValue )
	{
		MessageRecord msgRecord = messageFactory.getMessage( messageCode );
		
		if( msgRecord == null )
		{
			return "";	
		}
		
		return msgRecord.getMessage( embedValue );
	}
	
	public void write( String messageCode )
	{
		this.write(messageCode, (Throwable)null);
	}
	
	/**
	 * Gates on the record's level name here and on its numeric level again in writeMessage. A file
	 * level of "info" passes the INFO check but maps to INT_VERBOSE, so it also needs VERBOSE on
	 * and is logged with Log.v. An unknown code logs nothing.
	 */
	public void write( String messageCode, Throwable ex )
	{
		MessageRecord msgRecord = messageFactory.getMessage( messageCode );
		
		if( msgRecord == null )
		{
			return;	
		}
		
		if( isEnabled( msgRecord.getStringLevel() ) == false )
		{
			return;
		}
		
		writeMessage( msgRecord.getLevel(), msgRecord.makeMessage(), ex );
	}
	
	/**
	 * Skips the message table and every flag but EX, logging "caller -" plus the caller name at
	 * error priority under the site key, with Log.e attaching the stack trace.
	 */
	public void writeException( String caller, Throwable ex )
	{
		//to show the log message according to user's setting
		if( isExceptionEnabled() == false )
		{
			return;
		}
		
		StringBuffer buf = new StringBuffer();
		
		AppConfig config = AppConfig.getSharedInstance();
		String siteKey = config.getSiteKey();
		
		buf.append("caller -").append(caller);
		
		Log.e(siteKey, buf.toString(), ex);
	}
	
	public void write( String messageCode, Object embedValue )
	{
		write( messageCode, embedValue, null );
	}
	
	public void write( String messageCode, Object[] embedValue )
	{
		write( messageCode, embedValue, null );
	}
	
	public void write( String messageCode, Object embedValue, Throwable ex )
	{
		if( embedValue == null )
		{
			write( messageCode, ex );
			return;
		}
		
		if( messageFactory == null )
		{
			return;
		}
		
		MessageRecord msgRecord = messageFactory.getMessage( messageCode );
		
		if( msgRecord == null )
		{
			return;	
		}
		
		if( isEnabled( msgRecord.getStringLevel() ) == false )
		{
			return;
		}
		
		writeMessage( msgRecord.getLevel(), msgRecord.makeMessage(embedValue), ex );
	}
	
	
	/**
	 * An empty array is treated like null and logs the template without substitution.
	 */
	public void write( String messageCode, Object[] embedValue, Throwable ex )
	{
		if( embedValue == null || embedValue.length <= 0 )
		{
			write( messageCode, ex );
			return;
		}
		
		MessageRecord msgRecord = messageFactory.getMessage( messageCode );
		
		if( msgRecord == null )
		{
			return;	
		}
		
		if( isEnabled( msgRecord.getStringLevel() ) == false )
		{
			return;
		}
		
		writeMessage( msgRecord.getLevel(), msgRecord.makeMessage(embedValue), ex );
	}
	
	/**
	 * Reads the site key from AppConfig on every call to use as the tag.
	 */
	protected void writeMessage( int lvl, String msg, Throwable ex )
	{
		AppConfig config = AppConfig.getSharedInstance();
		String siteKey = config.getSiteKey();
		
		writeMessage( lvl, siteKey, msg, ex );
	}
	
	/**
	 * Common sink for every level-based path; the numeric check applies even after callers checked
	 * the name, and a level with no case, such as 0 or 8, logs nothing.
	 */
	protected void writeMessage( int lvl, String tag, String msg, Throwable ex )
	{
		if( isEnabled(lvl) == false )
		{
			return;
		}
		
		switch( lvl )
		{
		
		case Logger.INT_FATAL:
			Log.wtf( tag, msg, ex );
			break;
			
		case Logger.INT_ERROR:
			Log.e( tag, msg, ex );
			break;
			
		case Logger.INT_WARN:
			Log.w( tag, msg, ex );
			break;
			
		case Logger.INT_INFO:
			Log.i( tag, msg, ex );
			break;
			
		case Logger.INT_DEBUG:
			Log.d( tag, msg, ex );
			break;
			
		case Logger.INT_VERBOSE:
			Log.v( tag, msg, ex );
			break;
			
		}
	}
	
	/**
	 * Ignores every level flag: logs under tag "Logger" only when FSPConfig exists and
	 * FSPEnvironment reports the application debuggable, which lets MessageHelper use it before
	 * the message table is attached.
	 */
	public void debug( String msg )
	{
		if( msg == null )
		{
			return;
		}
		
		FSPConfig fsp = FSPConfig.getInstance();
		if( fsp != null )
		{
			Context ctx = fsp.getApplication();
			if( FSPEnvironment.isDebuggable( ctx ) )
			{
				Log.d("Logger", msg );
			}
		}
	}

	
	public boolean isInfoEnabled()
	{
		return infoEnabled;
	}

	public boolean isWarnEnabled() 
	{
		return warnEnabled;
	}
	
	public boolean isErrorEnabled() 
	{
		return errorEnabled;
	}
	
	public boolean isDebugEnabled() 
	{
		return debugEnabled;
	}

	public boolean isVerboseEnabled( ) 
	{
		return verboseEnabled;
	}
	
	public boolean isFatalEnabled( ) 
	{
		return fatalEnabled;
	}
	
	public boolean isExceptionEnabled( ) 
	{
		return exceptionEnabled;
	}

	public void debugJsMessage( String msg, int lineno, String sourceID )
	{
		if( isJsEnabled() == false )
		{
			return;
		}
		
		AppConfig config = AppConfig.getSharedInstance();
		String siteKey = config.getSiteKey();
		StringBuffer buf = new StringBuffer();
		buf.append("javascript log - ").append(sourceID).append("(line-").append(lineno).append(" ) : ").append(msg);
		
		Log.d( siteKey, buf.toString() );
	}

	public boolean isJsEnabled() {
		return jsEnabled;
	}

	/**
	 * Category overloads use the caller's category as the log tag instead of the site key and take
	 * the level number directly.
	 */
	public void write(String category, int logLevel, String msg) {
		writeMessage(logLevel, category, msg, null);		
	}
	
	public void write(String category, int logLevel, String msg, Throwable ex) {
		writeMessage(logLevel, category, msg, ex);		
	}
	
	/**
	 * Checks the level before looking up the text so a disabled level skips the lookup; an unknown
	 * code still logs an empty message.
	 */
	public void write(String category, int logLevel, String messageCode, Object embedValue )
	{
		if(isEnabled(logLevel)){
			String msg = getMessage(messageCode, embedValue);
			writeMessage( logLevel, category, msg, null );
		}
	}
	
	public void write(String category, int logLevel, String messageCode, Object[] embedValue )
	{
		if(isEnabled(logLevel)){
			String msg = getMessage(messageCode, embedValue);
			writeMessage( logLevel, category, msg, null );
		}
	}
	
	public void write(String category, int logLevel, String messageCode, Object embedValue, Throwable e)
	{
		if(isEnabled(logLevel)){
			String msg = getMessage(messageCode, embedValue);
			writeMessage( logLevel, category, msg, e );
		}
	}
	
	/**
	 * With no embed values the messageCode argument itself is written as the message text, without
	 * lookup.
	 */
	public void write(String category, int logLevel, String messageCode, Object[] embedValue, Throwable e)
	{
		if( embedValue == null || embedValue.length <= 0 )
		{
			writeMessage( logLevel, category, messageCode, e );
			return;
		}
		
		if(isEnabled(logLevel)){
			String msg = getMessage(messageCode, embedValue);
			writeMessage( logLevel, category, msg, e );
		}
	}
}
