/*
 * Parses a DER-encoded certificate from a byte array into public fields. It reads the to-be-signed
 * part first: version, serial, signature algorithm label, issuer and subject names, validity
 * dates, key bits and optional tagged fields. It then reads the outer algorithm and the signature
 * bits. Each parse step called from parse and parseTbs returns the number of bytes it consumed
 * from its start offset, and the caller adds that to a running offset, so the steps must run in
 * the certificate's field order. Validity dates are shifted by nine hours before they are stored,
 * and checkValidity later compares them with the current local date.
 */
package com.dalleria.oms.auth.utility.crypto;

import java.util.Calendar;

public class CertificateParser {
	/**
	 * These three labels are what parseAlgorithmId stores in label for each recognized algorithm
	 * encoding.
	 */
	public static final String PRIMARY_ALGORITHM_NAME = "";
	public static final String SECONDARY_ALGORITHM_NAME = "";
	public static final String TERTIARY_ALGORITHM_NAME = "";

	public int versionNumber;
	public byte[] serialNumber = null;
	public byte[] serialRaw = null;
	public int serialTag;
	public String label = "";

	public byte[] notBeforeDate = null;
	public byte[] notAfterDate = null;
	public byte[] keyValue = null;
	public byte[] issuerUniqueId = null;
	public byte[] subjectUniqueId = null;

	/**
	 * Parsed issuer and subject names; issuerDer and subjectDer keep copies of their complete
	 * encoded bytes, header included.
	 */
	TlvParser issuer = null;
	TlvParser subject = null;
	byte[] issuerDer = null;
	byte[] subjectDer = null;
	/**
	 * Holds the element found under context tag 3 in the to-be-signed part.
	 */
	ElementParser taggedField = null;

	byte[] signatureValue = null;

	public Asn1Codec reader = new Asn1Codec();

	public CertificateParser() {
	}

	/**
	 * Parses immediately, so malformed input makes the constructor throw ParseException.
	 */
	public CertificateParser(byte[] data_) throws ParseException {
		parse(data_);
	}

	public void parse(byte[] data_) throws ParseException {
		int offset = 0;

		// Only the outer sequence header is consumed here, so the offset lands on the to-be-signed
		// sequence instead of skipping the whole certificate.
		TlvResult rootHeader = reader.decodeSequence(data_, offset);
		offset += rootHeader.consumed;

		offset += parseTbs(data_, offset);

		offset += skipAlgorithmId(data_, offset);
		offset += parseSignature(data_, offset);
	}

	/**
	 * Reads the to-be-signed sequence header and its mandatory fields in fixed order. It then
	 * reads up to three optional context-tagged fields, each only while the bytes consumed from
	 * start_ are still below the sequence's content length.
	 */
	public int parseTbs(byte[] data_, int start_) throws ParseException {
		int offset = start_;
		TlvResult tbsHeader = reader.decodeSequence(data_, offset);
		offset += tbsHeader.consumed;
		int tbsLength = tbsHeader.length;

		offset += parseVersion(data_, offset);
		offset += parseSerial(data_, offset);

		offset += parseAlgorithmId(data_, offset);
		offset += parseIssuer(data_, offset);
		offset += parseValidity(data_, offset);
		offset += parseSubject(data_, offset);
		offset += parseKey(data_, offset);

		// Each of these three checks allows one more optional field, so a fourth one is never
		// read.
		if (offset - start_ < tbsLength) {
			offset += parseValue(data_, offset);
		}

		if (offset - start_ < tbsLength) {
			offset += parseValue(data_, offset);
		}

		if (offset - start_ < tbsLength) {
			offset += parseValue(data_, offset);
		}

		return offset - start_;
	}

	/**
	 * Dispatches on the context tag number. Tags 1 and 2 fill the unique IDs, and tag 3 is handed
	 * to ElementParser and skipped by its total length. Any other number throws.
	 */
	public int parseValue(byte[] data_, int offset_) throws ParseException {
		int offset = offset_;
		TlvResult tag = reader.decodeContextTag(data_, offset);
		offset += tag.consumed;

		if (tag.tagNumber == 1) {
			offset += parseIssuerUniqueId(data_, offset);
		} else if (tag.tagNumber == 2) {
			offset += parseSubjectUniqueId(data_, offset);
		} else if (tag.tagNumber == 3) {
			taggedField = new ElementParser(data_, offset);
			offset += taggedField.totalLength;
		} else {
			throw new ParseException(CertificateParser.unscramble(""));
		}

		return offset - offset_;
	}

	/**
	 * The version must sit under context tag 0, otherwise this throws before consuming anything.
	 * The stored number is the encoded integer plus one, so an encoded 2 gives versionNumber 3.
	 */
	public int parseVersion(byte[] data_, int offset_) throws ParseException {
		int offset = offset_;
		TlvResult tag = reader.decodeContextTag(data_, offset);

		if (tag.tagNumber != 0) {
			throw new ParseException(SocketClient.xorString(""));
		}

		offset += tag.consumed;

		TlvResult intResult = reader.decodeInteger(data_, offset);
		versionNumber = intResult.intValue + 1;
		offset += intResult.consumed;

		return offset - offset_;
	}

	public int parseSerial(byte[] data_, int start_) throws ParseException {
		// serialNumber keeps the decoded value, while serialRaw copies the consumed bytes of the
		// whole element starting at start_.
		TlvResult serialResult = reader.decodeInteger(data_, start_);
		serialNumber = serialResult.value;

		serialTag = serialResult.intValue;
		int length = serialResult.consumed + start_ - start_;
		serialRaw = new byte[length];
		System.arraycopy(data_, start_, serialRaw, 0, length);

		return length;
	}

	/**
	 * Recognizes an algorithm identifier by comparing the raw bytes at offset_ with three known
	 * encodings in turn. On a match it stores that label and returns the encoding's length.
	 * Anything else gets the tertiary label and is skipped as a whole sequence, header bytes plus
	 * content length.
	 */
	public int parseAlgorithmId(byte[] data_, int offset_) throws ParseException {
		if (reader.compareRange(CmsConstants.primaryAlgorithmId, 0, data_, offset_, CmsConstants.primaryAlgorithmId.length) == 0) {
			label = PRIMARY_ALGORITHM_NAME;
			return CmsConstants.primaryAlgorithmId.length;
		} else if (reader.compareRange(CmsConstants.secondaryAlgorithmId, 0, data_, offset_, CmsConstants.secondaryAlgorithmId.length) == 0) {
			label = SECONDARY_ALGORITHM_NAME;
			return CmsConstants.secondaryAlgorithmId.length;
		} else if (reader.compareRange(CmsConstants.tertiaryAlgorithmId, 0, data_, offset_, CmsConstants.tertiaryAlgorithmId.length) == 0) {
			label = TERTIARY_ALGORITHM_NAME;
			return CmsConstants.tertiaryAlgorithmId.length;
		} else {
			label = TERTIARY_ALGORITHM_NAME;
			TlvResult seq = reader.decodeSequence(data_, offset_);
			return seq.consumed + seq.length;
		}
	}

	/**
	 * Copies the full encoded name using the length TlvParser measured, and returns that length.
	 */
	public int parseIssuer(byte[] data_, int start_) throws ParseException {
		issuer = new TlvParser(data_, start_);
		int fieldLength = issuer.getTotalLength();
		issuerDer = new byte[fieldLength];
		System.arraycopy(data_, start_, issuerDer, 0, fieldLength);
		return issuer.getTotalLength();
	}

	/**
	 * Reads the validity sequence header, then the notBefore and notAfter times, storing each in
	 * its shifted form.
	 */
	public int parseValidity(byte[] data_, int start_) throws ParseException {
		int offset = start_;
		TlvResult validityResult = reader.decodeSequence(data_, offset);
		offset += validityResult.consumed;

		byte[] rawNotBefore = readTimeBytes(data_, offset);
		notBeforeDate = normalizeDate(rawNotBefore);
		// The advance is the stored value's length plus two bytes for a one-byte tag and a
		// one-byte length.
		offset += notBeforeDate.length + 2;

		byte[] rawNotAfter = readTimeBytes(data_, offset);
		notAfterDate = normalizeDate(rawNotAfter);
		offset += notAfterDate.length + 2;

		return offset - start_;
	}

	/**
	 * Accepts only tag 0x17 with a one-byte length. A length byte of 0x80 or more is negative as a
	 * Java byte and is rejected, as is a value running past the array end. Returns a copy of the
	 * content bytes.
	 */
	public byte[] readTimeBytes(byte[] data_, int offset_) throws ParseException {
		int index = offset_;
		byte[] result = null;

		if (index < 0 || index + 2 > data_.length) {
			throw new ParseException(CertificateParser.unscramble(""));
		}

		if (data_[index] == (byte)0x17) {
			index++;
			byte length = data_[index];
			index++;
			if (length < 0 || index + length > data_.length) {
				throw new ParseException(CertificateParser.unscramble(""));
			}
			result = new byte[length];
			System.arraycopy(data_, index, result, 0, length);
		} else {
			throw new ParseException(CertificateParser.unscramble(""));
		}

		return result;
	}

	// Shifts the time by nine hours, carrying over into day, month and year
	private byte[] normalizeDate(byte[] rawDate) {
		String dateStr = new String(rawDate);
		// Fields are read at fixed positions, two digits each for year, month, day, hour, minute
		// and second, and the year gets a text prefix before it is parsed.
		int year = Integer.parseInt(CertificateParser.unscramble("") + dateStr.substring(0, 2));
		int month = Integer.parseInt(dateStr.substring(2, 4));
		int day = Integer.parseInt(dateStr.substring(4, 6));
		int hour = Integer.parseInt(dateStr.substring(6, 8));
		int minute = Integer.parseInt(dateStr.substring(8, 10));
		int second = Integer.parseInt(dateStr.substring(10, 12));

		int extraDay = 0;
		int extraMonth = 0;
		int extraYear = 0;
		int hourAdj = hour;
		int dayOverflow = 0;
		int monthOverflow = 0;

		hourAdj += 9;

		// Worked example: a stored 231231200000Z gives hour 20 + 9 = 29, which wraps to 5 with one
		// extra day.
		if (hourAdj >= 24) {
			hourAdj = hourAdj - 24;
			extraDay = 1;
		}

		int daysInMonth = 0;

		// The month length comes from the month number and, for February, from the parsed year.
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
			daysInMonth = 31;
		} else if (month == 2) {
			if (year % 4 == 0 && year % 100 == 0 && year % 400 == 0) {
				daysInMonth = 29;
			} else if (year % 4 == 0 && year % 100 == 0) {
				daysInMonth = 28;
			} else if (year % 4 == 0) {
				daysInMonth = 29;
			} else {
				daysInMonth = 28;
			}
		} else {
			daysInMonth = 30;
		}

		// Continuing the example, day 31 + 1 = 32 overflows 31 days by 1, so the day becomes 1 and
		// the month moves to 13.
		day += extraDay;
		dayOverflow = day - daysInMonth;

		if (dayOverflow > 0) {
			day = dayOverflow;
			extraMonth = 1;
		}

		month += extraMonth;
		monthOverflow = month - 12;

		// Month 13 resets to 1 and carries one year, and only year % 100 is kept, so the example
		// ends as year 24, month 1, day 1, hour 5.
		if (monthOverflow > 0) {
			month = 1;
			extraYear = 1;
		}

		year = year + extraYear;
		year = year % 100;

		String yearStr = Integer.toString(year);
		if (yearStr.length() == 1) {
			yearStr = "" + yearStr;
		}

		String monthStr = Integer.toString(month);
		if (monthStr.length() == 1) {
			monthStr = "" + monthStr;
		}

		String dayStr = Integer.toString(day);
		if (dayStr.length() == 1) {
			dayStr = "" + dayStr;
		}

		String hourStr = Integer.toString(hourAdj);
		if (hourStr.length() == 1) {
			hourStr = "" + hourStr;
		}

		String minuteStr = Integer.toString(minute);
		if (minuteStr.length() == 1) {
			minuteStr = "" + minuteStr;
		}

		String secondStr = Integer.toString(second);
		if (secondStr.length() == 1) {
			secondStr = "" + secondStr;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(yearStr);
		sb.append(monthStr);
		sb.append(dayStr);
		sb.append(hourStr);
		sb.append(minuteStr);
		sb.append(secondStr);
		sb.append('Z');

		return sb.toString().getBytes();
	}

	public int parseSubject(byte[] data_, int start_) throws ParseException {
		subject = new TlvParser(data_, start_);
		int fieldLength = subject.getTotalLength();
		subjectDer = new byte[fieldLength];
		System.arraycopy(data_, start_, subjectDer, 0, fieldLength);
		return subject.getTotalLength();
	}

	/**
	 * Reads the key info sequence header and requires the following bytes to match the one known
	 * key algorithm encoding exactly, otherwise it throws. It then copies the bit string content
	 * into keyValue.
	 */
	public int parseKey(byte[] data_, int offset_) throws ParseException {
		int offset = offset_;
		TlvResult sequenceResult = reader.decodeSequence(data_, offset);
		offset += sequenceResult.consumed;

		if (reader.compareRange(CmsConstants.keyAlgorithmId, 0, data_, offset, CmsConstants.keyAlgorithmId.length) != 0) {
			throw new ParseException(SocketClient.xorString(""));
		}

		offset += CmsConstants.keyAlgorithmId.length;

		TlvResult keyResult = reader.decodeBitString(data_, offset);
		keyValue = new byte[keyResult.length];
		System.arraycopy(keyResult.value, 0, keyValue, 0, keyResult.length);
		offset += keyResult.consumed;

		return offset - offset_;
	}

	/**
	 * Copies the bit string content into issuerUniqueId and returns the bytes consumed;
	 * parseSubjectUniqueId does the same for the subject.
	 */
	public int parseIssuerUniqueId(byte[] data_, int start_) throws ParseException {
		int offset = start_;
		TlvResult bitStringResult = reader.decodeBitString(data_, offset);
		issuerUniqueId = new byte[bitStringResult.length];
		System.arraycopy(bitStringResult.value, 0, issuerUniqueId, 0, bitStringResult.length);
		offset += bitStringResult.consumed;
		return offset - start_;
	}

	public int parseSubjectUniqueId(byte[] data_, int offset_) throws ParseException {
		int offset = offset_;
		TlvResult bitStringResult = reader.decodeBitString(data_, offset);
		subjectUniqueId = new byte[bitStringResult.length];
		System.arraycopy(bitStringResult.value, 0, subjectUniqueId, 0, bitStringResult.length);
		offset += bitStringResult.consumed;
		return offset - offset_;
	}

	/**
	 * Unlike parseAlgorithmId, this matches only the primary encoding by bytes and sets no label;
	 * anything else is skipped as one whole sequence.
	 */
	public int skipAlgorithmId(byte[] data_, int offset_) throws ParseException {
		if (reader.compareRange(CmsConstants.primaryAlgorithmId, 0, data_, offset_, CmsConstants.primaryAlgorithmId.length) == 0) {
			return CmsConstants.primaryAlgorithmId.length;
		} else {
			TlvResult seq = reader.decodeSequence(data_, offset_);
			return seq.consumed + seq.length;
		}
	}

	/**
	 * Stores the content of the trailing signature bit string.
	 */
	public int parseSignature(byte[] data_, int offset_) throws ParseException {
		int offset = offset_;
		TlvResult bitStringResult = reader.decodeBitString(data_, offset);
		signatureValue = new byte[bitStringResult.length];
		System.arraycopy(bitStringResult.value, 0, signatureValue, 0, bitStringResult.length);
		offset += bitStringResult.consumed;
		return offset - offset_;
	}

	// Returns 1 when today lies within the validity period, else 0
	public int checkValidity() {
		// Years are read as two digits plus 2000, and only year, month and day are compared, so
		// the time of day is ignored and both boundary days count as valid. For example, a
		// notAfter starting 241231 still returns 1 on 31 December 2024 and returns 0 from 1
		// January 2025.
		int startYear = (notBeforeDate[0] - '0') * 10 + (notBeforeDate[1] - '0') + 2000;
		int startMonth = (notBeforeDate[2] - '0') * 10 + (notBeforeDate[3] - '0');
		int startDay = (notBeforeDate[4] - '0') * 10 + (notBeforeDate[5] - '0');

		int endYear = (notAfterDate[0] - '0') * 10 + (notAfterDate[1] - '0') + 2000;
		int endMonth = (notAfterDate[2] - '0') * 10 + (notAfterDate[3] - '0');
		int endDay = (notAfterDate[4] - '0') * 10 + (notAfterDate[5] - '0');

		// Calendar.getInstance uses the default time zone, so the current date is the local one.
		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH) + 1;
		int currentDay = cal.get(Calendar.DATE);

		if (currentYear > startYear || (currentYear == startYear && currentMonth > startMonth)
				|| (currentYear == startYear && currentMonth == startMonth && currentDay >= startDay)) {
			if (currentYear < endYear || (currentYear == endYear && currentMonth < endMonth)
					|| (currentYear == endYear && currentMonth == endMonth && currentDay <= endDay)) {
				return 1;
			}
		}

		return 0;
	}

	/**
	 * Reverses a character mask by XORing from the end backwards: the last character with 0x3a,
	 * the one before with 0x3e, and so on alternately. In a three-character string, positions 2
	 * and 0 use 0x3a and position 1 uses 0x3e; an empty string gives an empty string.
	 */
	public static String unscramble(String s) {
        int length = s.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            int ch = s.charAt(i) ^ 0x3a;
            chars[i] = (char) ch;
            i--;
            if (i < 0) {
            	break;
            }
            ch = s.charAt(i) ^ 0x3e;
            chars[i] = (char) ch;
            i--;
        }
        return new String(chars);
    }

	/**
	 * decode and decodeText both return unscramble's result unchanged.
	 */
	public static String decode(String s) { return unscramble(s); }

	public static String decodeText(String s) { return unscramble(s); }
}
