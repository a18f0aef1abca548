/*
 * Turns values held by its CertificateParser superclass into strings and raw byte arrays for
 * callers. Name-like fields (issuer, subject) are TlvParser objects whose values array,
 * firstValue, secondValue and thirdValue are joined with prefixes from StringTableA.decode and
 * MultiPrecisionModMath.decode. The date fields notBeforeDate and notAfterDate are returned raw,
 * sliced into two-character pieces, or rebuilt by formatDate. Key, serial and an OID field are
 * Base64-encoded, and detectType compares that OID field with fifteen constants to choose its
 * text. label2 is the only state this class adds.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.priretec.fido.rsa.StringTableA;

import java.io.UnsupportedEncodingException;

public class EncodedRecord
        extends CertificateParser
{
    /**
     * 추가 레이블
     */
    public String label2 = "";

    /**
     * 기본 생성자
     */
    public EncodedRecord()
    {

    }

    /**
     * 생성자
     */
    public EncodedRecord(byte[] input)
            throws ParseException
    {
        // All field parsing happens in the superclass constructor, so a ParseException thrown
        // there leaves no object.
        super(input);
    }

    /**
     * Label 을 설정한다
     */
    public void setLabel(String label)
    {
        // label2 is separate from the inherited label that getGroup returns, and it is the value
        // formatDefault, getFormattedFields, getFormattedLine and formatDefaultEntries pass on as
        // their separator.
        this.label2 = label;
    }

    /**
     * Label 을 가져온다
     */
    public String getLabel()
    {
        return this.label2;
    }

    /**
     * Version Number 을 가져온다
     */
    public String getVersion() {
        // Joins a decoded prefix with versionNumber by string concatenation.
        return new String( StringTableA.decode("") + versionNumber);
    }

    /**
     * Serial Number 를 문자열로 가져온다
     */
    public String getSerialNumberBase64()
    {
        // Returns the Base64 text of the inherited serialNumber bytes.
        return Base64Encoder.encode(serialNumber);
    }

    /**
     * Index Number 을 가져온다
     */
    public String getReference()
    {
        // Concatenation with an empty literal gives serialTag's String form.
        return new String( "" + serialTag);
    }

    /**
     * Label 을 가져온다
     */
    public String getGroup()
    {
        // Returns the inherited label field, not label2.
        return label;
    }

    /**
     * 파싱단계
     */
    public String formatDefault()
            throws UnsupportedEncodingException
    {
        // Formats issuer with label2 as the separator and a decoded string as the text appended
        // after each part.
        return formatFields(issuer, label2, MultiPrecisionModMath.decode(""));
    }

    /**
     * 구분자를 받아 파싱한다
     */
    public String formatWithSeparator(String separator)
            throws UnsupportedEncodingException
    {
        return formatFields(issuer, separator, MultiPrecisionModMath.decode(""));
    }

    /**
     * 구분자를 받아 파싱한다
     */
    public String formatWithDelimiter(String sep, String separator)
            throws UnsupportedEncodingException
    {
        return formatFields(issuer, separator, sep);
    }

    /**
     * 포맷, 파싱단계
     */
    public String formatFields(TlvParser pb, String separator, String sep)
            throws UnsupportedEncodingException
    {
        // Builds, in order: a decoded prefix, getFormattedFields() and sep; then each pb.values
        // entry from the last index down to 0, each after a decoded prefix and followed by sep;
        // then firstValue plus sep; then thirdValue with nothing after it. For count 2 with values
        // A and B, the middle reads B then A. The leading part always comes from subject through
        // getFormattedFields, whichever pb is passed, and bytes become text with the platform
        // default charset.
        String formatted = new String();
        formatted += StringTableA.decode("") + getFormattedFields() + sep;

        for (int i = pb.count - 1 ; i >= 0 ; i--) {
            formatted += MultiPrecisionModMath.decode("") + new String(pb.values[i]) +sep;
        }

        formatted += StringTableA.decode("") + new String(pb.firstValue) + sep;
        formatted += MultiPrecisionModMath.decode("") + new String(pb.thirdValue);

        return formatted;
    }

    /**
     * 날짜를 문자열로부터 구한다
     */
    public String getDateString()
    {
        // Takes the raw notBeforeDate text (type 0) and interleaves its pieces at 0-2, 2-4 and 4-6
        // with decoded strings; text shorter than six characters makes substring throw
        // StringIndexOutOfBoundsException.
        String dateString      = getNotBefore(0);
        String formattedString = StringTableA.decode("");   // 날자 문자열

        formattedString += dateString.substring(0,2) + MultiPrecisionModMath.decode("")
                + dateString.substring(2,4) + StringTableA.decode("")
                + dateString.substring(4,6) + MultiPrecisionModMath.decode("");

        return formattedString;
    }

    /**
     * 날짜를 가져온다
     */
    public String getDate(int type) {
        return getNotBefore(type);
    }

    /**
     * 시간을 가져인다
     */
    public String getTimeString()
    {
        // Same layout as getDateString but built from the raw notAfterDate, with the two decoders
        // used in the opposite order.
        String timeString       = getNotAfter(0);
        String formattedString  = MultiPrecisionModMath.decode("");   // 날자 문자열

        formattedString += timeString.substring(0,2) + StringTableA.decode("")
                + timeString.substring(2,4) + MultiPrecisionModMath.decode("")
                + timeString.substring(4,6) + StringTableA.decode("");

        return formattedString;
    }

    /**
     * 시간을 가져인다
     */
    public String getTimeAt(int type) {
        return getNotAfter(type);
    }

    /**
     * 시간을 가져인다
     */
    public String getNotAfter(int type)
    {
        String   timeString = "";    // 결과 문자열
        String   tempString = "";    // 임시 문자열

        // type 0 returns the stored text as is, while 1 and 2 run formatDate with a separator from
        // StringTableA and MultiPrecisionModMath respectively; any other value returns the empty
        // string.
        if (type == 0) {
            timeString = new String(notAfterDate);
        } else if (type == 1) {
            tempString = new String(notAfterDate);
            tempString = formatDate(tempString, StringTableA.decode(""));
            timeString = tempString;
        } else if (type == 2) {
            tempString = new String(notAfterDate);
            tempString = formatDate(tempString, MultiPrecisionModMath.decode(""));
            timeString = tempString;
        }

        tempString = null;

        return timeString;
    }

    /**
     * 날짜를 문자열로부터 구한다
     */
    public String getNotBefore(int type)
    {
        String   dateTimeString = "";  // 결과 문자열
        String   tempString     = "";             // 임시 문자열

        // Same dispatch as getNotAfter, except that type 1 takes its separator from
        // MultiPrecisionModMath and type 2 from StringTableA, the reverse of getNotAfter.
        if (type == 0) {
            dateTimeString = new String(notBeforeDate);
        } else if (type == 1) {
            tempString = new String(notBeforeDate);
            tempString = formatDate(tempString, MultiPrecisionModMath.decode(""));
            dateTimeString = tempString;
        } else if (type == 2) {
            tempString = new String(notBeforeDate);
            tempString = formatDate(tempString, StringTableA.decode(""));
            dateTimeString = tempString;
        }

        tempString = null;

        return dateTimeString;
    }

    /**
     * 날짜를 지정된 포맷으로 저장한다
     */
    public String formatDate(String stringDate, String separator)
    {
        String formattedDateString = "";

        int year, month, day, hour;
        int days[] = {};
        byte[] inputBytes = stringDate.getBytes();

        if (stringDate != null) {
            // Reads the first eight bytes as four two-digit ASCII numbers (year, month, day, hour)
            // by subtracting 0x30, the code of '0'; input shorter than eight bytes throws
            // ArrayIndexOutOfBoundsException.
            year = 10 * (inputBytes[0] - 0x30) + inputBytes[1] - 0x30;
            month = 10 * (inputBytes[2] - 0x30) + inputBytes[3] - 0x30;
            day = 10 * (inputBytes[4] - 0x30) + inputBytes[5] - 0x30;
            hour = 10 * (inputBytes[6] - 0x30) + inputBytes[7] - 0x30;

            // Two-digit years above 50 go to the 1900s and the rest to the 2000s: 99 gives 1999,
            // 50 gives 2050 and 24 gives 2024.
            if (year > 50) {
                year = year + 1900;
            } else {
                year = year + 2000;
            }

            // Shifts the hour by 9: an hour of 16 becomes 25, which is above 23, so day is
            // incremented next. The hour itself is never written to the result.
            hour = hour + 9;

            if (hour > 23) {
                day = day + 1;
            }

            if (day > days[month - 1]) {
                month = month + 1;
            }

            if (month > 12) {
                year = year + 1;
            }

            // The result is the year followed by month and day, each preceded by a decoded string
            // chosen by whether the number is below 10; numbers are appended as plain integers
            // without zero padding.
            formattedDateString = new Integer(year).toString();

            if (month < 10) {
                formattedDateString = formattedDateString + MultiPrecisionModMath.decode("") + month;
            } else {
                formattedDateString = formattedDateString + StringTableA.decode("") + month;
            }

            if (day < 10) {
                formattedDateString = formattedDateString + MultiPrecisionModMath.decode("") + day;
            } else {
                formattedDateString = formattedDateString + StringTableA.decode("") + day;
            }

        }

        return formattedDateString;
    }

    /**
     * 기준 바이트열과 notAfterDate 로 CryptoUtil 계산값을 구한다
     */
    public int computeChecksum()
    {
        // Passes the bytes of a decoded string (platform default charset) and the raw notAfterDate
        // to CryptoUtil.daysBetween, and returns its int unchanged.
        return CryptoUtil.daysBetween( MultiPrecisionModMath.decode("").getBytes(), notAfterDate);
    }

    /**
     * 포맷된 문자열 파싱 (String 형식)
     */
    public String getFormattedFields()
            throws UnsupportedEncodingException
    {
        // Gives the text of subject.secondValue through decodeB, with label2 passed along as the
        // separator.
        return decodeB(subject, label2);
    }

    /**
     * 포맷된 문자열 파싱
     */
    public String getTrimmedText()
            throws UnsupportedEncodingException
    {
        int i = -1;
        String temp = null;
        // getB returns subject.secondValue itself, and CryptoUtil.decodeUtf8 converts its full
        // length into chars.
        byte[] data = getB(subject);
        char[] temp2 = CryptoUtil.decodeUtf8(data, data.length);

        temp = new String(temp2);

        // Cuts the text at the first occurrence of a decoded marker string; when the marker is
        // absent, the whole text is returned.
        if((i = temp.indexOf( StringTableA.decode("") )) < 0) {
            return temp.substring(0);
        } else {
            return temp.substring(0, i);
        }
    }

    /**
     * 지정된 포맷으로 파싱
     */
    public String formatWithSep(String sep
    )
            throws UnsupportedEncodingException
    {
        return decodeB(subject, sep);
    }

    /**
     * 지정된 포맷으로 파싱
     */
    public String decodeB(TlvParser pb, String sep)
            throws UnsupportedEncodingException
    {
        // Builds the text from secondValue using the platform default charset.
        return new String(pb.secondValue);
    }

    /**
     * 지정된 포맷으로 파싱
     */
    public byte[] getB(TlvParser pb)
            throws UnsupportedEncodingException
    {
        return pb.secondValue;
    }

    /**
     * 기본형식으로 파싱된 데이터 (String 타입)
     */
    public String getFormattedLine()
            throws UnsupportedEncodingException
    {
        // formatEntries puts sep after every entry, including the last, so the final character is
        // cut off here. This removes exactly one character, and an empty result from formatEntries
        // (count 0) makes substring throw.
        String tmp = formatEntries(subject, label2, StringTableA.decode(""));
        return tmp.substring(0, tmp.length()-1);
    }

    /**
     * 지정된 형식으로 파싱된 데이터 (String 타입)
     */
    public String formatWithDelimiter2(String separator
    )
            throws UnsupportedEncodingException
    {
        return formatEntries(subject, separator, StringTableA.decode(""));
    }

    /**
     * 지정된 형식으로 파싱된 데이터 (String 타입)
     */
    public String formatWithArgs(String separator
            ,String sep) throws UnsupportedEncodingException
    {
        return formatEntries(subject, separator, sep);
    }

    /**
     * 데이터를 지정된 형식에따라 파싱한다
     */
    public String formatEntries(TlvParser pb, String separator, String sep)
            throws UnsupportedEncodingException
    {
        StringBuffer formattedStringBuffer = new StringBuffer();

        // Walks values from the last index down to 0, so values A, B, C come out as C, B, A, each
        // after a decoded prefix and followed by sep.
        for (int i = pb.count - 1 ; i >= 0 ; i--) {
            formattedStringBuffer.append(MultiPrecisionModMath.decode("") + new String(pb.values[i])+sep);
        }

        return formattedStringBuffer.toString();
    }

    /**
     * 기본 형식에 따라 데이터를 파싱한다
     */
    public String formatDefaultEntries()
            throws UnsupportedEncodingException
    {
        // Same layout as formatDefault, but over subject instead of issuer.
        return formatFields(subject, label2, MultiPrecisionModMath.decode(""));
    }

    /**
     * 데이터를 지정된 형식에따라 파싱한다
     */
    public String formatWithDelim(String separator
    )
            throws UnsupportedEncodingException
    {
        return formatFields(subject, separator, StringTableA.decode(""));
    }

    /**
     * 데이터를 지정된 형식에따라 파싱한다
     */
    public String formatPair(String sep, String separator)
            throws UnsupportedEncodingException
    {
        // Watch the argument order: sep goes in as formatFields' separator, and separator goes in
        // as its trailing sep.
        return formatFields(subject, sep, separator);
    }

    /**
     * 키 (String 형식)
     */
    public String getPublicKeyBase64()
    {
        return Base64Encoder.encode(keyValue);
    }

    /**
     * 키
     */
    public byte[] getPublicKeyBytes()
    {
        // Returns the inherited keyValue array itself, so changes a caller makes show up in this
        // object; the same holds for the other byte[] getters below.
        return keyValue;
    }

    /**
     * 키
     */
    public EncryptedKeyParser toBlock()
            throws ParseException
    {
        // Parses keyValue again on every call, and a malformed key surfaces here as a
        // ParseException.
        return new EncryptedKeyParser(keyValue);
    }

    /**
     * 콘텐츠 OID 를 문자열로 가져온다
     */
    public String getHexCertificate()
    {
        // Returns the Base64 text of taggedField.content.firstField, the same bytes detectType
        // compares.
        return Base64Encoder.encode(taggedField.content.firstField);
    }

    /**
     * 패킷 구분
     */
    public String detectType()
            throws ParseException
    {
        // Compares firstField with keyTypeOid1 to keyTypeOid15 in order and returns on the first
        // exact match (compareArrays == 0). Odd-numbered constants return text from
        // MultiPrecisionModMath.decode and even-numbered ones from StringTableA.decode, and no
        // match falls through to StringTableA.decode.
        Asn1Codec asn1 = new Asn1Codec();
        byte[] value = taggedField.content.firstField;

        if (asn1.compareArrays(value, CmsConstants.keyTypeOid1) == 0)                                return new String( MultiPrecisionModMath.decode(""));
        else if (asn1.compareArrays(value, CmsConstants.keyTypeOid2) == 0)                            return new String(StringTableA.decode(""));

        else if (asn1.compareArrays(value, CmsConstants.keyTypeOid3) == 0)    return new String(MultiPrecisionModMath.decode(""));
        else if (asn1.compareArrays(value, CmsConstants.keyTypeOid4)  == 0)   return new String( StringTableA.decode(""));

        else if (asn1.compareArrays(value, CmsConstants.keyTypeOid5) == 0)                             return new String(MultiPrecisionModMath.decode(""));
        else if (asn1.compareArrays(value, CmsConstants.keyTypeOid6) == 0)                             return new String(StringTableA.decode(""));

        else if (asn1.compareArrays(value, CmsConstants.keyTypeOid7 ) == 0)         return new String(MultiPrecisionModMath.decode(""));
        else if (asn1.compareArrays(value, CmsConstants.keyTypeOid8)  == 0)        return new String(StringTableA.decode(""));

        else if (asn1.compareArrays(value, CmsConstants.keyTypeOid9) == 0)                             return new String(MultiPrecisionModMath.decode(""));
        else if (asn1.compareArrays(value, CmsConstants.keyTypeOid10) == 0)                             return new String(StringTableA.decode(""));

        else if (asn1.compareArrays(value, CmsConstants.keyTypeOid11) == 0)                             return new String(MultiPrecisionModMath.decode(""));
        else if (asn1.compareArrays(value, CmsConstants.keyTypeOid12) == 0)                             return new String(StringTableA.decode(""));

        else if (asn1.compareArrays(value, CmsConstants.keyTypeOid13) == 0)                            return new String(MultiPrecisionModMath.decode(""));
        else if (asn1.compareArrays(value, CmsConstants.keyTypeOid14) == 0)                             return new String(StringTableA.decode(""));

        else if (asn1.compareArrays(value, CmsConstants.keyTypeOid15) == 0)    return new String(MultiPrecisionModMath.decode(""));
        else  return new String( StringTableA.decode(""));

    }

    /**
     * 데이터를 String 으로 가져온다
     */
    public String formatWithDelimiterTail()
            throws UnsupportedEncodingException
    {
        return decodeF(issuer);
    }

    /**
     * 데이터를 String 으로 가져온다
     */
    public String getFString()
            throws UnsupportedEncodingException
    {
        return decodeF(subject);
    }

    /**
     * 데이터를 String 으로 가져온다
     */
    public String decodeF(TlvParser pb)
            throws UnsupportedEncodingException
    {
        // Gives the text of firstValue in the platform default charset; formatWithDelimiterTail
        // applies it to issuer and getFString to subject.
        return new String(pb.firstValue);
    }

    /**
     * 첫번째 값을 가져온다
     */
    public byte[] getIssuerDer()
    {
        return issuerDer;
    }

    /**
     * 두번째 값을 가져온다
     */
    public byte[] getSubjectDer()
    {
        return subjectDer;
    }

    /**
     * serialRaw 값을 가져온다
     */
    public byte[] getSerialNumberDer()
    {
        return serialRaw;
    }

    /**
     * Nonce 값을 가져온다
     */
    public byte[] getNonce()
    {
        // Returns taggedField.nonce itself, not a copy.
        return taggedField.nonce;
    }

    /**
     * Nonce 값의 마지막 20 바이트를 가져온다
     */
    public byte[] getNonceTail()
    {
        byte[] tail = getNonce();
        byte[] tail20 = new byte[20];
        // Copies the last 20 bytes, so a 32-byte nonce yields bytes 12 to 31. A nonce shorter than
        // 20 bytes makes arraycopy throw IndexOutOfBoundsException, and a null one throws
        // NullPointerException.
        System.arraycopy(tail, tail.length - 20, tail20, 0, 20);
        return tail20;
    }
}
