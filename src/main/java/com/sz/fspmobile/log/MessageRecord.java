/*
 * Holds one parsed message line (code, template and level) and builds log text by substituting
 * embed values into the template, then prefixing a timestamp and the code. MessageHelper calls
 * loadMessage once per line. Logger reads the level name and number to gate output and calls
 * makeMessage for the final text.
 */
package com.sz.fspmobile.log;

import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.StringOperator;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MessageRecord 
{
	private static final String DELIMETER = ",";
	private static final String EMBED_STRING = "@";
	private static final String SINGLE_EMBED_STRING = "@0";
	
	protected String messageCode = null;
	protected String messageLevel = null;
	protected String templateMessage = null;
	protected int	 level;
	
	protected void loadMessage( String message ) throws Exception
	{
		try
		{
			String[] str = message.split(DELIMETER);
			
			if( str.length < 2 )
			{
				throw new Exception("Message record was invalid. : " + message );
			}
			
			this.messageCode = str[0];
			this.templateMessage = str[1];
			
			if(str.length >= 3){
				this.messageLevel = str[2];
			}
			
			if(messageLevel == null || messageLevel.trim().equals("")){
				messageLevel = Logger.VERBOSE;
			}
			
			if( messageLevel.equals( Logger.ERROR ) )
			{
				this.level = Logger.INT_ERROR;
			}
			else if( messageLevel.equals( Logger.INFO ) )
			{
				this.level = Logger.INT_INFO;
			}
			else if( messageLevel.equals( Logger.WARN ) )
			{
				this.level = Logger.INT_WARN;
			}
			else if( messageLevel.equals( Logger.DEBUG ) )
			{
				this.level = Logger.INT_DEBUG;
			}
			else if( messageLevel.equals( Logger.FATAL ) )
			{
				this.level = Logger.INT_FATAL;
			}
			else
			{
				this.level = Logger.INT_VERBOSE;
			}
			
			
		}
		catch(Exception e )
		{
			throw e;
		}
	}

	
	public String getMessage()
	{
		return this.templateMessage;
	}
	
	public String getMessage( Object[] embedValues )
	{
		String retStr = StringOperator.replaceString(this.templateMessage, MessageRecord.EMBED_STRING, embedValues );
		
		return retStr;
	}

	public String getMessage( Object embedValue )
	{
		String tmp = this.templateMessage;
		
		if( embedValue instanceof Throwable )
		{
			try
			{
				StringWriter sw = new StringWriter();
		        PrintWriter pw = new PrintWriter( sw );
				((Throwable)embedValue).printStackTrace( pw );
				pw.close();
		        sw.close();
		        embedValue = sw.toString();
			}
			catch(Exception e )
			{
				
			}
		}
		
		
		String retStr = StringOperator.replaceString(tmp, MessageRecord.SINGLE_EMBED_STRING, embedValue );
		
		return retStr;
	}

	
	public String makeMessage()
	{
		return this.makeMessageFormat(this.templateMessage);
	}
	
	public String makeMessage( Object[] embedValues )
	{
		String retStr = this.getMessage(embedValues);
		
		return this.makeMessageFormat(retStr);
	}
	
	public String makeMessage( Object embedValue )
	{
		String retStr = this.getMessage(embedValue);
		
		return this.makeMessageFormat( retStr );
	}
	
	/**
	 * Produces "[" plus a date-time string in pattern yyyy-MM-dd HH:mm:ss from AppDataUtility,
	 * then "] CODE text".
	 */
	protected String makeMessageFormat( String template )
	{
		StringBuffer buf = new StringBuffer("[");
		buf.append( AppDataUtility.getDateTimeString("yyyy-MM-dd HH:mm:ss") );
		buf.append( "] " );
		buf.append( this.messageCode );
		buf.append(" ").append(template );
		
		return buf.toString();
	}
	
	public String getMessageCode()
	{
		return this.messageCode;
	}
	
	/**
	 * Raw third field or VERBOSE, not upper-cased; Logger upper-cases it before matching.
	 */
	public String getStringLevel()
	{
		return this.messageLevel;
	}
	
	public int getLevel()
	{
		return this.level;
	}
}
