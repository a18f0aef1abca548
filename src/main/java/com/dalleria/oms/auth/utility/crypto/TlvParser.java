/*
 * Parses an encoded name: a sequence of sets, each holding a sequence with an object identifier
 * and a string. Known identifiers are matched by exact bytes, and their strings are kept as first,
 * second or third values or added to a list of repeated values; unknown sets are skipped. The
 * constructor records the total bytes consumed and then builds a comma-separated text form, so the
 * getters return results of that single parse.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.priretec.fido.tlv.KeyRegistrationRecord;
import com.dalleria.oms.asm.db.KeyMaterial;

public class TlvParser {
	public static final int MAX_FIELDS = 10;

	int totalLength;

	Asn1Codec reader = new Asn1Codec();
	byte[] encoded = null;
	byte[] secondValue = null;
	/**
	 * Repeated list values, of which the first count entries are filled.
	 */
	byte[][] values = new byte[MAX_FIELDS][];
	byte[] firstValue = null;
	byte[] thirdValue = null;
	int count = 0;

	public TlvParser(byte[] data_, int offset_) throws ParseException {
		TlvResult header = reader.decodeSequence(data_, offset_);
		int contentLength = header.length;
		int fieldStart = header.consumed + offset_;
		// totalLength covers the sequence header plus its parsed content, measured from offset_.
		int consumed = parseUntil(data_, fieldStart, contentLength);
		setTotalLength(fieldStart + consumed - offset_);
		encode();
	}

	/**
	 * Calls parseField at least once, then repeats until the bytes consumed reach limit_, and
	 * returns the total consumed.
	 */
	public int parseUntil(byte[] data_, int start_, int limit_) throws ParseException {
		int total = 0;

		do {
			int consumed = parseField(data_, start_ + total);
			total += consumed;
		} while (total < limit_ && total >= 0);

		return total;
	}

	public int parseField(byte[] data_, int offset_) throws ParseException {
		TlvResult setHeader = reader.decodeSet(data_, offset_);
		int contentStart = setHeader.consumed + offset_;
		// This holds the whole set size, header plus content, and is returned to skip an
		// unrecognized set.
		int contentLength = setHeader.consumed + setHeader.length;

		// Steps past the set header and the inner sequence header, so sequenceStart points at the
		// identifier bytes.
		int sequenceStart = contentStart + reader.decodeSequence(data_, contentStart).consumed;
		int endPosition;

		if (reader.compareRange(CmsConstants.thirdValueOid, 0, data_, sequenceStart, CmsConstants.thirdValueOid.length) == 0) {
			int valueStart = sequenceStart + CmsConstants.thirdValueOid.length;
			thirdValue = readString(data_, valueStart);
			// The end adds two bytes for the string's one-byte tag and one-byte length, matching
			// the short form readString accepts. A 5-byte value at valueStart 20 ends the field at
			// 27.
			endPosition = valueStart + 2 + thirdValue.length;
		} else if (reader.compareRange(CmsConstants.firstValueOid, 0, data_, sequenceStart, CmsConstants.firstValueOid.length) == 0) {
			int valueStart = sequenceStart + CmsConstants.firstValueOid.length;
			firstValue = readString(data_, valueStart);
			endPosition = valueStart + 2 + firstValue.length;
		} else if (reader.compareRange(CmsConstants.listValueOid, 0, data_, sequenceStart, CmsConstants.listValueOid.length) == 0) {
			int valueStart = sequenceStart + CmsConstants.listValueOid.length;
			values[count] = readString(data_, valueStart);
			endPosition = valueStart + 2 + values[count].length;
			count++;

			// The check runs after storing, so a tenth list value throws and at most nine are kept
			// by a successful parse.
			if (count >= MAX_FIELDS) {
				throw new ParseException(KeyRegistrationRecord.unscramble(""));
			}
		} else if (reader.compareRange(CmsConstants.secondValueOid, 0, data_, sequenceStart, CmsConstants.secondValueOid.length) == 0) {
			int valueStart = sequenceStart + CmsConstants.secondValueOid.length;
			secondValue = readString(data_, valueStart);
			endPosition = valueStart + 2 + secondValue.length;
		} else {
			// Unknown attribute: skip the whole set
			return contentLength;
		}

		return endPosition - offset_;
	}

	/**
	 * Accepts tag 0x13 or 0x0c with a one-byte length below 0x80 and returns a copy of the content
	 * bytes. Any other tag, or a value running past the array end, throws.
	 */
	public byte[] readString(byte[] data_, int offset_) throws ParseException {
		int index = offset_;
		byte[] result = null;

		if (index < 0 || index + 2 > data_.length) {
			throw new ParseException(KeyMaterial.unmask(""));
		}

		if (data_[index] == (byte)0x13 || data_[index] == (byte)0x0c) {
			index++;
			byte length = data_[index];
			index++;
			if (length < 0 || index + length > data_.length) {
				throw new ParseException(KeyMaterial.unmask(""));
			}
			result = new byte[length];
			System.arraycopy(data_, index, result, 0, length);
		} else {
			throw new ParseException(KeyMaterial.unmask(""));
		}

		return result;
	}

	public void setTotalLength(int totalLength_) {
		this.totalLength = totalLength_;
	}

	public int getTotalLength() {
		return totalLength;
	}

	public byte[] getEncoded() {
		return encoded;
	}

	public byte[] getSecondValue() {
		return secondValue;
	}

	public byte[][] getValues() {
		return values;
	}

	public byte[] getFirstValue() {
		return firstValue;
	}

	public byte[] getThirdValue() {
		return thirdValue;
	}

	// Builds a comma-separated name string from the parsed values
	public void encode() throws ParseException {
		// Each part is preceded by a prefix from an unmask or unscramble call. A missing single
		// value is appended as the text null, because StringBuffer writes a null String that way.
		// List values appear in parse order between the second and first values.
		StringBuffer sb = new StringBuffer();

		sb.append(KeyMaterial.unmask(""));
		sb.append(secondValue == null ? null : new String(secondValue));
		sb.append(',');

		for (int i = 0; i < count; i++) {
			sb.append(KeyRegistrationRecord.unscramble(""));
			sb.append(new String(values[i]));
			sb.append(',');
		}

		sb.append(KeyMaterial.unmask(""));
		sb.append(firstValue == null ? null : new String(firstValue));
		sb.append(',');
		sb.append(KeyRegistrationRecord.unscramble(""));
		sb.append(thirdValue == null ? null : new String(thirdValue));

		encoded = sb.toString().getBytes();
	}

	/**
	 * Uses the same alternating XOR as CertificateParser.unscramble, but with 0x35 for the last
	 * character and 0x5d for the one before it.
	 */
	public static String unscramble(String s) {
        int length = s.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            int ch = s.charAt(i) ^ 0x35;
            chars[i] = (char) ch;
            i--;
            if (i < 0) {
            	break;
            }
            ch = s.charAt(i) ^ 0x5d;
            chars[i] = (char) ch;
            i--;
        }
        return new String(chars);
    }

	public static String decode(String s) { return unscramble(s); }
}
