/*
 * Wraps the bytes of an encoded record together with the path it came from, and checks the
 * record's inherited notAfterDate against the current time. Each read method calls the matching
 * EncodedRecord accessor, stores the result in a field and returns it. isExpired and getDateStatus
 * both read notAfterDate as YYMMDDhhmmss text, build a local-time GregorianCalendar from it and
 * compare that with now.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.priretec.fido.codec.ByteCodec;
import com.dalleria.oms.asm.context.FailAuthContext;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AuthRecord extends EncodedRecord {
	private String path;
	private String firstValue;
	private String secondValue;
	private String thirdValue;
	private String fourthValue;
	/**
	 * Holds the last result of getDateStatus (1, 0 or -1); it stays 0 until that method runs.
	 */
	private int dateStatus;
	/**
	 * Set only by isExpired, which recomputes it on every call.
	 */
	private boolean expired;
	private boolean valid;

	public AuthRecord(byte[] in, String path)
			throws ParseException {
		super(in);

		this.path = path;
	}

	public String getPath() {
		return this.path;
	}

	@Override
	public String detectType() throws ParseException {
		firstValue = super.detectType();
		return firstValue;
	}

	public String readSecondBlock() throws UnsupportedEncodingException {
		secondValue = super.getTrimmedText();

		return secondValue;
	}

	public String readThirdBlock() throws UnsupportedEncodingException {
		thirdValue = super.formatWithDelimiterTail();

		return thirdValue;
	}

	public String readFourthBlock() {
		fourthValue = super.getTimeString();
		return fourthValue;
	}

	public boolean isExpired() {


		// notAfterDate must hold at least 12 ASCII digits, or substring throws
		// StringIndexOutOfBoundsException and parseInt throws NumberFormatException.
		String yymmddhhmmss = new String(notAfterDate);

		// The two-digit year is prefixed with the string that ByteCodec.decode returns before it
		// is parsed.
		int year = Integer.parseInt(ByteCodec.decode("") + yymmddhhmmss.substring(0, 2));
		// Calendar months start at zero, so the text "03" becomes 2 (March).
		int month = Integer.parseInt(yymmddhhmmss.substring(2, 4)) - 1;
		int date = Integer.parseInt(yymmddhhmmss.substring(4, 6));
		int hour = Integer.parseInt(yymmddhhmmss.substring(6, 8));
		int minute = Integer.parseInt(yymmddhhmmss.substring(8, 10));
		int second = Integer.parseInt(yymmddhhmmss.substring(10, 12));

		GregorianCalendar certCalDate = new GregorianCalendar(year, month, date);
		certCalDate.set(Calendar.HOUR_OF_DAY, hour);
		certCalDate.set(Calendar.MINUTE, minute);
		certCalDate.set(Calendar.SECOND, second);

		GregorianCalendar nowCalDate = new GregorianCalendar();

		// Because after() is strict, an expiry instant equal to now counts as expired.
		this.expired = !certCalDate.after(nowCalDate);

		return this.expired;

	}

	public boolean isValid() {
		return this.valid;
	}
	
	// 1: more than 31 days left, 0: within 31 days, -1: already past
	public int getDateStatus() {
		String yymmddhhmmss = new String(notAfterDate);
		
		int year = Integer.parseInt(FailAuthContext.unscrambleString("") + yymmddhhmmss.substring(0, 2));
		int month = Integer.parseInt(yymmddhhmmss.substring(2, 4)) - 1;
		int date = Integer.parseInt(yymmddhhmmss.substring(4, 6));
		int hour = Integer.parseInt(yymmddhhmmss.substring(6, 8));
		int minute = Integer.parseInt(yymmddhhmmss.substring(8, 10));
		int second = Integer.parseInt(yymmddhhmmss.substring(10, 12));

		GregorianCalendar certCalDate = new GregorianCalendar(year, month, date);
		certCalDate.set(Calendar.HOUR_OF_DAY, hour);
		certCalDate.set(Calendar.MINUTE, minute);
		certCalDate.set(Calendar.SECOND, second);
		
		GregorianCalendar nowCalDate = new GregorianCalendar();
		
		// Positive while the record is still in date; the value is the number of milliseconds
		// left.
		long gap = certCalDate.getTimeInMillis() - nowCalDate.getTimeInMillis();
		
		if (gap >= 0) {
			// The 31-day threshold is 2,678,400,000 ms, which is above Integer.MAX_VALUE, hence
			// the long literal; 40 days left gives 1 and exactly 31 days gives 0.
			if(gap > (31L * 24 * 60 * 60 * 1000)) 
				dateStatus = 1;
			else dateStatus = 0;
		} else if(gap < 0) 
			dateStatus = -1;
		return dateStatus;
	}
}
