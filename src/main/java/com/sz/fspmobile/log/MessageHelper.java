/*
 * Loads a language-specific message table from a raw resource into a code-keyed map once, when the
 * shared instance is first requested, and serves MessageRecords from it. The instance registers
 * itself with FSPConfig as a resource. dispose clears the map and the static instance, so the next
 * request reloads the file.
 */
package com.sz.fspmobile.log;

import com.sz.fspmobile.Disposable;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.util.UnicodeHexBufferedReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class MessageHelper  implements Disposable
{
	private Map<String,MessageRecord> messageMap;
	private static MessageHelper instance = null;
		
	private MessageHelper( )
	{ 
		
	}
	
	public static MessageHelper getSharedInstance()
	{
		if( instance == null )
		{
			instance = new MessageHelper();
			
			FSPConfig config = FSPConfig.getInstance();
			if( config != null ) 
			{
				config.addResource( instance );
			}
			
			// Assigned before loading so loadMessageFile has a map to fill.
			instance.messageMap = new HashMap<String, MessageRecord>(16);
			instance.loadMessageFile();	
		}
		
		return instance;
	}

	/**
	 * Tries raw resource "message_" plus the AppConfig language, e.g. message_en for "en", then
	 * plain "message"; -1 from getRawId means not found and nothing is loaded.
	 */
	protected void loadMessageFile()
	{
		InputStream input = null;
		UnicodeHexBufferedReader reader = null;
		
		Logger logger = Logger.getLogger();
		try
		{
			AppConfig config = AppConfig.getSharedInstance();
			String lang = config.getLang();
			
			int msgResID = -1;
			
			if( lang != null && lang.equals("") == false ) 
			{
				msgResID = FSPConfig.getInstance().getResourceHelper().getRawId("message_" + lang );
			}
			
			if( msgResID == -1 )
			{
				msgResID = FSPConfig.getInstance().getResourceHelper().getRawId("message");
			}
			
			if( msgResID == -1 )
			{
				logger.debug("log message file [raw/fsp_message.def] must be specfied.");
				return;
			}

			input = FSPConfig.getInstance().getApplication().getResources().openRawResource( msgResID );
			
			reader = new UnicodeHexBufferedReader(new InputStreamReader( input ));
			
			String message = null;
			while( (message = reader.readLine()) != null )
			{
				// Blank lines and lines starting with '#' are skipped; a malformed line is dropped
				// by the empty catch, and a later line with the same code replaces the earlier
				// record.
				if( message.length() == 0 || message.charAt(0) == '#' )
				{
					continue;
				}
				
				MessageRecord r = new MessageRecord();
				
				try
				{
					r.loadMessage(message);
					
					if( r.getMessageCode() != null )
					{
						this.messageMap.put( r.getMessageCode(), r);
					}
				
				}
				catch(Exception ex) {
				}					
			}
		}
		catch(Throwable ex)
		{
			// A failure here ends loading, keeping the records already read.
			logger.writeException("MessageHelper#loadMessageFile", ex);
		}
		finally
		{
			if( input != null )
			{
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			
			if( reader != null )
			{
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Null when the code is absent or after dispose.
	 */
	public MessageRecord getMessage(String messageCode)
	{
		if( messageMap != null )
		{
			return messageMap.get( messageCode );
		}
		
		return null;
	}

	@Override
	public void dispose() {
		if( messageMap != null )
		{
			messageMap.clear();
		}
		
		messageMap = null;
		instance = null;
	}

}
