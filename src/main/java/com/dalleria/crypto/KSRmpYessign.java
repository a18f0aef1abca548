/*
 * Builds a '$'-delimited text request out of fixed strings and digits taken from the clock, puts a
 * 29-byte ASCII header carrying lengths and a timestamp in front of it, sends it over a KSNet
 * connection and extracts two values from the reply. raProcIssue and raProcUpdateBill each pass a
 * freshly built message to sendRAmsg. sendRAmsg opens the connection, writes the message, reads a
 * reply prefixed by its length in 4 digits, and stores authCode and refNum for the getters. The
 * builders overwrite the instance fields timestamp, secondTimestamp and timeDigits on every call,
 * so concurrent calls on one instance overwrite each other's values.
 */
package com.dalleria.crypto;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Per-instance fields hold timing and response state, while the static strings fix the body fields
 * shared by every instance.
 */
public final class KSRmpYessign {

    /**
     * First field of every body, written before the first '$'.
     */
    private static String header = "internet";

    private static String vendorName = "lumensoft";

    private static String pad = "";

    private static String moduleName = "yessign";

    private static String productName = "Mobisign";

    /**
     * extraInfo, reserveInfo, trailerInfo and trailerCode are each written between '$' separators;
     * while empty, each adds only its delimiter.
     */
    private static String extraInfo = "";

    private static String reserveInfo = "";

    private static String trailerInfo = "";

    private static String trailerCode = "";

    // 앞 20바이트만 메세지에 들어감
    private static String addressText = "123 Example Street, Sample City";

    /**
     * Written after the 20-byte address slice and followed by three '$'.
     */
    private static String tailField = "";

    /**
     * Each builder fills this with the 13 lowest decimal digits of the current epoch milliseconds
     * as ASCII, least significant digit first; for example, 1234567890123 gives "3210987654321".
     */
    private byte[] timeDigits = new byte[13];

    private String refNum = null; // 응답 메세지로 날라오는값.

    private String authCode = null; // 응답 메세지로 날라오는값.

    private String secondTimestamp; // 실제 메세지 보낼때 쓰이는거

    private String timestamp; // makeMSG시 쓰는거

    /**
     * Created anew by every sendRAmsg call and closed there on success and on each of its three
     * explicit checks.
     */
    private KSNet connection;

    /**
     * Writes the body into a 250-byte scratch buffer, with index as the write cursor. It then
     * allocates 29 header bytes plus index and copies the body in after the header. The body plus
     * its trailing '$' must fit in 250 bytes, or the array writes throw.
     */
    public byte[] makeMSGIssue() {
        // 먼저, 본문을 만든다
        byte[] contentArray = new byte[250];
        int index = 0;

        System.arraycopy(header.getBytes(), 0, contentArray, index,
                header.length());
        index += header.length();

        contentArray[index++] = 36;// '$'

        // Stored in the field as well; the header later reads the clock again, so the two
        // timestamps differ if the second changes between the calls.
        timestamp = dateParsing();
        System.arraycopy(timestamp.getBytes(), 0, contentArray, index,
                timestamp.length());
        index += timestamp.length();

        contentArray[index++] = 36;

        contentArray[index++] = 36;

        contentArray[index++] = 49;// '1'

        contentArray[index++] = 36;

        System.arraycopy(vendorName.getBytes(), 0, contentArray, index,
                vendorName.length());
        index += vendorName.length();

        contentArray[index++] = 36;

        System.arraycopy(moduleName.getBytes(), 0, contentArray, index,
                moduleName.getBytes().length);
        index += moduleName.getBytes().length;

        contentArray[index++] = 40;// '('

        System.arraycopy(productName.getBytes(), 0, contentArray, index,
                productName.length());
        index += productName.length();

        contentArray[index++] = 41;// ')'

        // 현재 시각(ms)의 아래 13자리를 역순 아스키로 저장
        long nanoTimming = new Date().getTime();

        // Repeated %10 and /10 leave timeDigits[0] holding the ones digit of the millisecond
        // count.
        for (int i = 0; i < 13; i++) {
            long calM = nanoTimming % 10;
            int temp = (int) (calM + 48);
            nanoTimming = nanoTimming / 10;
            timeDigits[i] = (byte) temp;
        }

        contentArray[index++] = 36;// '$'

        contentArray[index++] = 48;// '0'

        contentArray[index++] = 52;// '4'

        // timeDigits[5] is the hundred-thousands digit of the milliseconds; for 1234567890123 the
        // array is "3210987654321" and this byte is '8'.
        contentArray[index++] = timeDigits[5];

        byte[] padingArray = new byte[12];

        for (int i = 0; i < 12; i++) {
            padingArray[i] = timeDigits[i];
        }
        System.arraycopy(padingArray, 0, contentArray, index, 12);
        index += pad.length();

        contentArray[index++] = 36;// '$'

        // All 13 reversed digits form a field of their own.
        System.arraycopy(timeDigits, 0, contentArray, index, timeDigits.length);
        index += timeDigits.length;

        contentArray[index++] = 36;// '$'

        contentArray[index++] = 48;// '0'

        contentArray[index++] = 52;// '4'

        contentArray[index++] = 36; // '$'

        System.arraycopy(extraInfo.getBytes(), 0, contentArray, index,
                extraInfo.length());
        index += extraInfo.length();

        contentArray[index++] = 36;// '$'
        System.arraycopy(reserveInfo.getBytes(), 0, contentArray, index,
                reserveInfo.length());
        index += reserveInfo.length();

        contentArray[index++] = 36;// '$'
        System.arraycopy(trailerInfo.getBytes(), 0, contentArray, index,
                trailerInfo.length());
        index += trailerInfo.length();

        contentArray[index++] = 36;// '$'

        System.arraycopy(trailerCode.getBytes(), 0, contentArray, index,
                trailerCode.length());
        index += trailerCode.length();

        contentArray[index++] = 36;// '$'

        // Copies exactly 20 bytes, so addressText must encode to at least 20 bytes or arraycopy
        // throws IndexOutOfBoundsException.
        System.arraycopy(addressText.getBytes(), 0, contentArray, index, 20);
        index += 20;

        contentArray[index++] = 36;// '$'

        System.arraycopy(tailField.getBytes(), 0, contentArray, index,
                tailField.length());
        index += tailField.length();

        contentArray[index++] = 36;// '$'

        contentArray[index++] = 36;// '$'

        contentArray[index++] = 36;// '$'

        // 마지막 '$'는 본문 길이에 포함되지 않는다
        contentArray[index] = 36;// '$'


        // 이제, Yessign Protocol Header 만들자

        byte[] protocolHeader = new byte[index + 29];
        // The 29 header bytes are 4 total-length digits, 2 type digits, the timestamp (14
        // characters), 4 fixed digits, 4 body-length digits and a '$'. The total-length value is
        // the array length minus one; for example, index 130 gives an array of 159 and the field
        // "0158".
        int indexProtocol = protocolHeader.length - 1;

        // 지금 메세지길이를 구하자.
        int sizeTotal = indexProtocol;

        // Only the four lowest decimal digits are kept, so values of 10000 or more would wrap; a
        // 250-byte body plus 29 header bytes stays well below that.
        byte[] serialArray = new byte[4];
        // 숫자를 byte로 바꾸기
        for (int i = 0; i < 4; i++) {
            int a = sizeTotal % 10;
            int temp = a + 48;
            sizeTotal = sizeTotal / 10;
            serialArray[i] = (byte) temp;
        }

        // 아스키로 변경된 숫자를 네트워크 바이트 오더에 맞게 맞춘다.
        protocolHeader[0] = serialArray[3];
        protocolHeader[1] = serialArray[2];
        protocolHeader[2] = serialArray[1];
        protocolHeader[3] = serialArray[0];

        protocolHeader[4] = 50; // '2'
        protocolHeader[5] = 48; // '0'

        // Reads the clock a second time, so the header's timestamp can be one second later than
        // the body's.
        secondTimestamp = dateParsing();
        System.arraycopy(secondTimestamp.getBytes(), 0, protocolHeader, 6,
                secondTimestamp.length());

        // Derives the cursor from the timestamp's actual length rather than assuming 14.
        indexProtocol = 6 + secondTimestamp.length();

        protocolHeader[indexProtocol++] = 48; // '0'
        protocolHeader[indexProtocol++] = 48; // '0'
        protocolHeader[indexProtocol++] = 48; // '0'
        protocolHeader[indexProtocol++] = 49; // '1'

        // The body-length field counts index bytes, leaving out the final '$' at
        // contentArray[index]; index 130 is written as "0130".
        int temp = index;

        serialArray = new byte[4];
        // 숫자를 byte로 바꾸기
        for (int i = 0; i < 4; i++) {
            int a = temp % 10;
            int keyInt = a + 48;
            temp = temp / 10;
            serialArray[i] = (byte) keyInt;
        }

        // 아스키로 변경된 숫자를 네트워크 바이트 오더에 맞게 맞춘다.
        protocolHeader[indexProtocol++] = serialArray[3];
        protocolHeader[indexProtocol++] = serialArray[2];
        protocolHeader[indexProtocol++] = serialArray[1];
        protocolHeader[indexProtocol++] = serialArray[0];
        protocolHeader[indexProtocol++] = 36; // '$'

        // 본문 붙이기
        System.arraycopy(contentArray, 0, protocolHeader, indexProtocol, index);

        return protocolHeader;
    }


    /**
     * Produces the same layout as makeMSGIssue field for field. moduleName's span is measured in
     * chars here rather than encoded bytes, which agree for ASCII text.
     */
    public byte[] makeMSGUpdate() {
        // 먼저, 본문을 만든다
        byte[] contentArray = new byte[250];
        int index = 0;

        System.arraycopy(header.getBytes(), 0, contentArray, index,
                header.length());
        index += header.length();

        contentArray[index++] = 36;// '$'

        timestamp = dateParsing();
        System.arraycopy(timestamp.getBytes(), 0, contentArray, index,
                timestamp.length());
        index += timestamp.length();

        contentArray[index++] = 36;

        contentArray[index++] = 36;

        contentArray[index++] = 49;// '1'

        contentArray[index++] = 36;

        System.arraycopy(vendorName.getBytes(), 0, contentArray, index,
                vendorName.length());
        index += vendorName.length();

        contentArray[index++] = 36;

        System.arraycopy(moduleName.getBytes(), 0, contentArray, index,
                moduleName.length());
        index += moduleName.length();

        contentArray[index++] = 40;// '('

        System.arraycopy(productName.getBytes(), 0, contentArray, index,
                productName.length());
        index += productName.length();

        contentArray[index++] = 41;// ')'

        // 현재 시각(ms)의 아래 13자리를 역순 아스키로 저장
        long nanoTimming = new Date().getTime();

        for (int i = 0; i < 13; i++) {
            long calM = nanoTimming % 10;
            int temp = (int) (calM + 48);
            nanoTimming = nanoTimming / 10;
            timeDigits[i] = (byte) temp;
        }

        contentArray[index++] = 36;// '$'

        contentArray[index++] = 48;// '0'

        contentArray[index++] = 52;// '4'

        contentArray[index++] = timeDigits[5];


        byte[] padingArray = new byte[12];

        for (int i = 0; i < 12; i++) {
            padingArray[i] = timeDigits[i];
        }
        System.arraycopy(padingArray, 0, contentArray, index, 12);
        index += pad.length();

        contentArray[index++] = 36;// '$'

        System.arraycopy(timeDigits, 0, contentArray, index, timeDigits.length);
        index += timeDigits.length;

        contentArray[index++] = 36;// '$'

        contentArray[index++] = 48;// '0'

        contentArray[index++] = 52;// '4'

        contentArray[index++] = 36; // '$'

        System.arraycopy(extraInfo.getBytes(), 0, contentArray, index,
                extraInfo.length());
        index += extraInfo.length();

        contentArray[index++] = 36;// '$'
        System.arraycopy(reserveInfo.getBytes(), 0, contentArray, index,
                reserveInfo.length());
        index += reserveInfo.length();

        contentArray[index++] = 36;// '$'
        System.arraycopy(trailerInfo.getBytes(), 0, contentArray, index,
                trailerInfo.length());
        index += trailerInfo.length();

        contentArray[index++] = 36;// '$'

        System.arraycopy(trailerCode.getBytes(), 0, contentArray, index,
                trailerCode.length());
        index += trailerCode.length();

        contentArray[index++] = 36;// '$'

        System.arraycopy(addressText.getBytes(), 0, contentArray, index, 20);
        index += 20;

        contentArray[index++] = 36;// '$'

        System.arraycopy(tailField.getBytes(), 0, contentArray, index,
                tailField.length());
        index += tailField.length();

        contentArray[index++] = 36;// '$'

        contentArray[index++] = 36;// '$'

        contentArray[index++] = 36;// '$'

        // 마지막 '$'는 본문 길이에 포함되지 않는다
        contentArray[index] = 36;// '$'


        // 이제, Yessign Protocol Header 만들자

        byte[] protocolHeader = new byte[index + 29];
        int indexProtocol = protocolHeader.length - 1;

        // 지금 메세지길이를 구하자.
        int sizeTotal = indexProtocol;

        byte[] serialArray = new byte[4];
        // 숫자를 byte로 바꾸기
        for (int i = 0; i < 4; i++) {
            int a = sizeTotal % 10;
            int temp = a + 48;
            sizeTotal = sizeTotal / 10;
            serialArray[i] = (byte) temp;
        }

        // 아스키로 변경된 숫자를 네트워크 바이트 오더에 맞게 맞춘다.
        protocolHeader[0] = serialArray[3];
        protocolHeader[1] = serialArray[2];
        protocolHeader[2] = serialArray[1];
        protocolHeader[3] = serialArray[0];

        protocolHeader[4] = 50; // '2'
        protocolHeader[5] = 48; // '0'

        secondTimestamp = dateParsing();
        System.arraycopy(secondTimestamp.getBytes(), 0, protocolHeader, 6,
                secondTimestamp.length());

        indexProtocol = 6 + secondTimestamp.length();

        protocolHeader[indexProtocol++] = 48; // '0'
        protocolHeader[indexProtocol++] = 48; // '0'
        protocolHeader[indexProtocol++] = 48; // '0'
        protocolHeader[indexProtocol++] = 49; // '1'

        int temp = index;

        serialArray = new byte[4];
        // 숫자를 byte로 바꾸기
        for (int i = 0; i < 4; i++) {
            int a = temp % 10;
            int keyInt = a + 48;
            temp = temp / 10;
            serialArray[i] = (byte) keyInt;
        }

        // 아스키로 변경된 숫자를 네트워크 바이트 오더에 맞게 맞춘다.
        protocolHeader[indexProtocol++] = serialArray[3];
        protocolHeader[indexProtocol++] = serialArray[2];
        protocolHeader[indexProtocol++] = serialArray[1];
        protocolHeader[indexProtocol++] = serialArray[0];
        protocolHeader[indexProtocol++] = 36; // '$'

        // 본문 붙이기
        System.arraycopy(contentArray, 0, protocolHeader, indexProtocol, index);

        return protocolHeader;
    }

    /**
     * Sends the request in one write, then reads a reply framed by a 4-byte ASCII decimal length.
     * Fields are found by scanning backwards for '$', so only the tail of the reply decides what
     * is extracted.
     */
    public void sendRAmsg(byte[] sendDataBytes, String ip, int port) throws IOException, Exception {
        int readSize = 0;
        this.connection = new KSNet(ip, port);

        String recvData;
        byte[] recvDataBytes;

        connection.write(sendDataBytes);

        readSize = 4;
        byte[] tempLength = new byte[readSize];

        // The length bytes are read in full before any of the digits is checked.
        connection.readFully(tempLength);

        // 응답 길이는 4자리 아스키 숫자
        for (int i = 0; i < readSize; i++) {
            // A non-digit byte closes the connection and aborts before the length is used to size
            // an array.
            if (tempLength[i] < 48 || tempLength[i] > 57) {
                connection.close();
                throw new IOException("invalid response length");
            }
        }
        int respLength = 0;
        // Four ASCII digits give a range of 0 to 9999; for example, "0123" yields 123.
        respLength = 1000 * (tempLength[0] - 48) +
                100 * (tempLength[1] - 48) +
                10 * (tempLength[2] - 48) +
                1 * (tempLength[3] - 48);

        recvDataBytes = new byte[respLength];

        connection.readFully(recvDataBytes);

        // Decoded with the platform default charset.
        recvData = new String(recvDataBytes);
        // indexAuth, indexAuth2 and indexAuth3 are the last, second-last and third-last '$'. If
        // fewer exist, lastIndexOf returns -1 and each later search also returns -1.
        int indexAuth = recvData.lastIndexOf(36);
        int indexAuth2 = recvData.lastIndexOf(36, indexAuth - 1);
        int indexAuth3 = recvData.lastIndexOf(36, indexAuth2 - 1);

        // authCode is the 19 characters after the third-last '$'; this check keeps that slice
        // inside the reply.
        if (indexAuth3 + 20 > recvData.length()) {
            connection.close();
            throw new IOException("invalid response");
        }
        authCode = recvData.substring(indexAuth3 + 1, indexAuth3 + 20);

        // refNum is the 8 characters after the fourth-last '$', guarded the same way.
        int indexAuth4 = recvData.lastIndexOf(36, indexAuth3 - 1);
        if (indexAuth4 + 9 > recvData.length()) {
            connection.close();
            throw new IOException("invalid response");
        }
        refNum = recvData.substring(indexAuth4 + 1, indexAuth4 + 9);
        connection.close();
    }


    /**
     * Runs one issue exchange; the results are then read with getAuthCode and getRefNum.
     */
    public void raProcIssue(String ip, int port) throws IOException, Exception {

        sendRAmsg(makeMSGIssue(), ip, port);
    }

    // ===============================================================
    // 현재 날짜/시간을 yyyyMMddHHmmss 순서로 이어 붙이는 메소드
    // ===============================================================

    public String dateParsing() {

        // 현재 날짜/시간 등의 각종 정보 얻기
        Calendar cal = Calendar.getInstance();

        // 월(Calendar.MONTH)은 0~11로 나타내므로 1을 더해줌
        final String strYear = Integer.toString(cal.get(Calendar.YEAR));
        // All parts come from one Calendar snapshot in the default time zone, so they describe the
        // same instant.
        String strMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);
        String strDate = Integer.toString(cal.get(Calendar.DATE));
        String strHour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
        String strMin = Integer.toString(cal.get(Calendar.MINUTE));
        String strSecond = Integer.toString(cal.get(Calendar.SECOND));

        // 10보다 작으면 KSDer에서 얻은 접두어를 붙임
        if ((cal.get(Calendar.MONTH) + 1) < 10) {
            // Values below 10 get the prefix returned by KSDer.unscramble(""), applied separately
            // to month, date, hour, minute and second; the year is used as it is.
            strMonth = KSDer.unscramble("") + strMonth;
        }
        if (cal.get(Calendar.DATE) < 10) {
            strDate = KSDer.unscramble("") + strDate;
        }
        if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
            strHour = KSDer.unscramble("") + strHour;
        }
        if (cal.get(Calendar.MINUTE) < 10) {
            strMin = KSDer.unscramble("") + strMin;
        }
        if (cal.get(Calendar.SECOND) < 10) {
            strSecond = KSDer.unscramble("") + strSecond;
        }
        // 컴퓨터 시간 이용해서..
        return strYear + strMonth + strDate + strHour + strMin + strSecond;
    }

    /**
     * Same exchange as raProcIssue, using the message from makeMSGUpdate.
     */
    public void raProcUpdateBill(String ip, int port) throws IOException, Exception {


        sendRAmsg(makeMSGUpdate(), ip, port);
    }


    /**
     * authCode is set before the refNum check, so it can hold a value even when sendRAmsg then
     * throws; it is null before any reply is parsed.
     */
    public String getAuthCode() {
        return authCode;
    }

    /**
     * Holds the value from the latest sendRAmsg call that reached the end of its parse, and null
     * before that.
     */
    public String getRefNum() {
        return refNum;
    }
}
