/*
 * Runs a request/response client over a socket to a key server. Each request is framed as a
 * one-byte command plus a two-byte big-endian length, and replies are read the same way.
 * handshake, decryptAes and the two count methods open the connection themselves; decryptAes and
 * the count methods also run a two-step setup exchange once per connection through ensureSession.
 * getStatus, buildHeader, readText and signWithKey use the connection directly, so a
 * session-opening call must come first. Packets are built and parsed by inherited SecureSession
 * methods, which leave results in inherited fields such as protocolVersion, signature, certChain
 * and serverNonce. Failures mostly come back as negative codes: -101 for I/O, -1 for parse or
 * other errors, -200 for an empty reply.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.command.UserNameKeyHandle;
import com.dalleria.oms.auth.db.KeyInfoReader;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class KSHsmNet extends SecureSession implements Parcelable {
    private static final String EMPTY_STRING_A = "";
    private static final String EMPTY_STRING_B = "";

    /**
     * Parcelable factory required by Android to recreate instances from a Parcel.
     */
    public static final Creator<KSHsmNet> CREATOR = new KSHsmNetCreator();

    /**
     * Assigned by both constructors, so it refers to the most recently constructed instance, not
     * to one per connection.
     */
    static KSHsmNet instance = null;
    public boolean done;
    /**
     * Returned by getResponse; no method in this class assigns it.
     */
    private AuthRecord response;
    /**
     * Set only by the mode 1 branch of signWithKey, after the name passes PasswordPolicy
     * validation.
     */
    private String lastInput;

    private String host = null;
    private SocketClient connection = null;
    private int port;
    /**
     * Becomes true once both setup exchanges in ensureSession return non-negative codes; close
     * resets it so a new connection repeats the setup.
     */
    private boolean initialized;

    /**
     * Both constructors only store the address; no socket is opened until a method calls
     * handshake, ensureSession or a method that uses them.
     */
    public KSHsmNet(String ip, int port, Context context) {
        super(context);
        this.host = ip;
        this.port = port;
        this.initialized = false;
        instance = this;
    }

    public KSHsmNet(String ip, int port, String password, Context context) {
        super(password, context);
        this.host = ip;
        this.port = port;
        this.initialized = false;
        instance = this;
    }

    /**
     * Opens the socket if needed but skips the setup exchanges, then sends the header packet as
     * command 2. It returns the third byte of the reply body, so a reply shorter than three bytes
     * throws ArrayIndexOutOfBoundsException.
     */
    public byte handshake() throws IOException, Exception, ParseException {
        if (this.connection == null) {
            this.connection = new SocketClient(this.host, this.port);
        } else {
            DebugLog.error(KeyInfoReader.xorDecode(""));
        }
        byte[] in = buildHeaderPacket();
        DebugLog.dumpBytes(UserNameKeyHandle.unscramble(""), in);
        sendFrame(in, 2);
        byte[] buff = receiveFrame();
        DebugLog.dumpBytes(KeyInfoReader.xorDecode(""), buff);
        return buff[2];
    }

    /**
     * If connection is null or close throws, the exception is caught and logged. In that case
     * connection and initialized keep their previous values.
     */
    public void close() {
        try {
            this.connection.close();
            this.connection = null;
            this.initialized = false;
        } catch (Exception e) {
            DebugLog.error(UserNameKeyHandle.unscramble(""));
        }
    }

    public AuthRecord getResponse() {
        return this.response;
    }

    /**
     * Sends the encoded input as command 230 and returns whatever decodePacket extracts from the
     * single reply frame.
     */
    public byte[] decryptAes(byte[] input) throws IOException, Exception, ParseException {
        ensureSession();
        DebugLog.error(KeyInfoReader.xorDecode(""));
        byte[] in = encodePacket(input);
        sendFrame(in, 230);
        DebugLog.error(UserNameKeyHandle.unscramble(""));
        byte[] buff = receiveFrame();
        byte[] plain = decodePacket(buff);
        DebugLog.error(KeyInfoReader.xorDecode(""));
        return plain;
    }

    /**
     * Returns the number of non-expired records from CertificateStore after loadKeys succeeds, or
     * a negative code. For example, three loaded records with one expired give 2.
     */
    public int countUndone() {
        int ret = -100;
        int undoneCount = 0;
        try {
            // loadKeys opens the session and completes the command 101 exchange; its non-zero code
            // is returned unchanged, for example -200 when the reply is empty.
            ret = loadKeys();
            if (ret != 0) {
                return ret;
            }
            // The store is queried with this session, so it relies on state set by
            // parseServerHello in loadKeys.
            Vector<AuthRecord> result = CertificateStore.loadCertificatesFor(this);
            for (int i = 0; i < result.size(); i++) {
                if (!result.elementAt(i).isExpired()) {
                    undoneCount++;
                }
            }
            if (ret != 0) {
                ret = -1;
            } else {
                ret = undoneCount;
            }
        } catch (ParseException e) {
            DebugLog.error(e.toString());
            ret = -1;
        } catch (IOException e2) {
            DebugLog.error(e2.toString());
            ret = -101;
        } catch (Exception e3) {
            DebugLog.error(e3.toString());
            ret = -1;
        }
        return ret;
    }

    /**
     * Same counting as countUndone, except that the preliminary exchange checks the given password
     * with command 111. Any of checkPassword's specific negative codes is returned as is.
     */
    public int countUndoneWith(String password) {
        int ret = -100;
        int undoneCount = 0;
        try {
            ret = checkPassword(password);
            StringBuilder sb = new StringBuilder();
            DebugLog.error(sb.insert(0, UserNameKeyHandle.unscramble("")).append(ret).append(KeyInfoReader.xorDecode("")).toString());
            if (ret != 0) {
                StringBuilder sb2 = new StringBuilder();
                DebugLog.error(sb2.insert(0, UserNameKeyHandle.unscramble("")).append(ret).append(KeyInfoReader.xorDecode("")).toString());
                return ret;
            }
            Vector<AuthRecord> result = CertificateStore.loadCertificatesFor(this);
            for (int i = 0; i < result.size(); i++) {
                if (!result.elementAt(i).isExpired()) {
                    undoneCount++;
                }
            }
            if (ret != 0) {
                ret = -1;
            } else {
                ret = undoneCount;
            }
        } catch (ParseException e) {
            DebugLog.error(e.toString());
            ret = -1;
        } catch (IOException e2) {
            DebugLog.error(e2.toString());
            ret = -101;
        } catch (Exception e3) {
            DebugLog.error(e3.toString());
            ret = -1;
        }
        return ret;
    }

    /**
     * Sends the Y variant of the encrypted key as command 102 and maps the reply through
     * checkEmptyResponse. Exceptions become -1 or -101 instead of propagating.
     */
    public int getStatus() {
        try {
            byte[] in = buildEncryptedKeyY();
            sendFrame(in, 102);
            byte[] buff = receiveFrame();
            return checkEmptyResponse(buff);
        } catch (ParseException e) {
            DebugLog.error(e.toString());
            return -1;
        } catch (IOException e2) {
            DebugLog.error(e2.toString());
            return -101;
        } catch (Exception e3) {
            DebugLog.error(e3.toString());
            return -1;
        }
    }

    /**
     * Sends the N variant of the encrypted key as command 102, then verifies the reply's MAC.
     * Whatever verifyMac returns, a failure to persist the keys replaces the result with -100.
     */
    public int buildHeader() throws IOException, Exception, ParseException {
        byte[] in = buildEncryptedKeyN();
        sendFrame(in, 102);
        byte[] buff = receiveFrame();
        DebugLog.dumpBytes(KeyInfoReader.xorDecode(""), buff);
        int ret = verifyMac(buff);
        if (!persistKeys()) {
            return -100;
        }
        return ret;
    }

    /**
     * Mode 1 performs a command 103 exchange and formats the parsed session info by
     * protocolVersion. Mode 2 performs a command 10 exchange and returns the server nonce. Any
     * other mode returns null without any network traffic.
     */
    public String readText() throws IOException, Exception, ParseException {
        if (this.mode == 1) {
            StringBuffer result = new StringBuffer();
            byte[] in = buildSimplePacket();
            DebugLog.warn("", new StringBuilder().insert(0, UserNameKeyHandle.unscramble("")).append(in).toString());
            sendFrame(in, 103);
            byte[] buff = receiveFrame();
            DebugLog.warn("", new StringBuilder().insert(0, KeyInfoReader.xorDecode("")).append(buff).toString());
            parseSessionInfo(buff);
            DebugLog.warn("", new StringBuilder().insert(0, UserNameKeyHandle.unscramble("")).append(this.protocolVersion).toString());
            // A protocolVersion not listed here leaves result empty, so an empty string is
            // returned.
            switch (this.protocolVersion) {
                case -1:
                case 1:
                case 2:
                    StringBuilder sb = new StringBuilder();
                    // Uses the platform default charset, unlike the other branches, which pass a
                    // charset name.
                    result.append(sb.insert(0, new String(this.certChain[0])).toString());
                    DebugLog.warn("", new StringBuilder().insert(0, KeyInfoReader.xorDecode("")).append(this.certChain).toString());
                    DebugLog.warn("", new StringBuilder().insert(0, UserNameKeyHandle.unscramble("")).append((Object) result).toString());
                    break;
                case 3:
                case 4:
                case 19:
                case 20:
                    StringBuilder sb2 = new StringBuilder();
                    String str = new String(this.signature, KeyInfoReader.xorDecode(""));
                    result.append(sb2.insert(0, str).toString());
                    DebugLog.warn("", new StringBuilder().insert(0, UserNameKeyHandle.unscramble("")).append(this.signature).toString());
                    DebugLog.warn("", new StringBuilder().insert(0, KeyInfoReader.xorDecode("")).append((Object) result).toString());
                    break;
                case 17:
                case 18:
                    // Joins the first partCount chain entries, each followed by a newline. With
                    // partCount 2 and entries "A" and "B", the result is "A\nB\n".
                    for (int i = 0; i < this.partCount; i++) {
                        StringBuilder sb3 = new StringBuilder();
                        result.append(sb3.insert(0, new String(this.certChain[i], UserNameKeyHandle.unscramble(""))).append('\n').toString());
                    }
                    DebugLog.warn("", new StringBuilder().insert(0, KeyInfoReader.xorDecode("")).append(this.certChain).toString());
                    DebugLog.warn("", new StringBuilder().insert(0, UserNameKeyHandle.unscramble("")).append((Object) result).toString());
                    break;
            }
            return result.toString();
        } else if (this.mode == 2) {
            byte[] in2 = buildPingPacket();
            sendFrame(in2, 10);
            parseServerNonce(receiveFrame());
            return new String(this.serverNonce);
        } else {
            return null;
        }
    }

    /**
     * Formats state left by an earlier readText or parse without any network exchange. Unlike
     * readText, it returns null for versions 1 and 17.
     */
    public String readString() {
        StringBuffer result = new StringBuffer();
        DebugLog.warn("", new StringBuilder().insert(0, UserNameKeyHandle.unscramble("")).append(this.protocolVersion).toString());
        if (this.mode == 1) {
            switch (this.protocolVersion) {
                case 1:
                case 17:
                    return null;
                case -1:
                case 2:
                    StringBuilder sb = new StringBuilder();
                    try {
                        result.append(sb.insert(0, new String(this.certChain[0], KeyInfoReader.xorDecode(""))).toString());
                    } catch (UnsupportedEncodingException e) {
                        OnePassLogger.e("", UserNameKeyHandle.unscramble(""), e.getMessage());
                    }
                    DebugLog.warn("", new StringBuilder().insert(0, KeyInfoReader.xorDecode("")).append((Object) result).toString());
                    break;
                case 3:
                case 4:
                case 19:
                case 20:
                    try {
                        result.append(new String(this.signature, UserNameKeyHandle.unscramble("")));
                        DebugLog.warn("", new StringBuilder().insert(0, KeyInfoReader.xorDecode("")).append((Object) result).toString());
                        break;
                    } catch (UnsupportedEncodingException e2) {
                        OnePassLogger.e("", UserNameKeyHandle.unscramble(""), e2.getMessage());
                        break;
                    }
                case 18:
                    for (int i = 0; i < this.partCount; i++) {
                        try {
                            StringBuilder sb2 = new StringBuilder();
                            result.append(sb2.insert(0, new String(this.certChain[i], KeyInfoReader.xorDecode(""))).append('\n').toString());
                        } catch (UnsupportedEncodingException e3) {
                            OnePassLogger.e("", UserNameKeyHandle.unscramble(""), e3.getMessage());
                        }
                    }
                    break;
            }
            DebugLog.warn("", new StringBuilder().insert(0, KeyInfoReader.xorDecode("")).append(result.toString()).toString());
            return result.toString();
        } else if (this.mode == 2) {
            return new String(this.serverNonce);
        } else {
            return null;
        }
    }

    /**
     * Validates the name and password with PasswordPolicy, sends the encrypted data as command 105
     * and returns 0 on success or the first non-zero code. The caller's password array is
     * overwritten with zeros once the packet has been built.
     */
    public int signWithKey(String name, byte[] password) {
        int ret;
        PasswordPolicy pe = new PasswordPolicy();
        if (this.mode == 1) {
            try {
                int ret2 = pe.encryptFileName(name, password);
                DebugLog.warn(KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, UserNameKeyHandle.unscramble("")).append(Integer.valueOf(ret2)).toString());
                if (ret2 != 0) {
                    return ret2;
                }
                // Recorded before the packet is built, so getLastInput reflects this name even if
                // the later exchange fails.
                this.lastInput = name;
                byte[] in = buildEncryptedDataPacket(name, password);
                for (int i = 0; i < password.length; i++) {
                    password[i] = 0;
                }
                // A null packet means the builder failed and left its reason in errorCode, which
                // is returned without sending anything.
                if (in == null) {
                    DebugLog.warn(KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, UserNameKeyHandle.unscramble("")).append(this.errorCode).toString());
                    return this.errorCode;
                }
                sendFrame(in, 105);
                ret = checkResultCode(receiveFrame());
                DebugLog.warn(KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, UserNameKeyHandle.unscramble("")).append(Integer.valueOf(ret)).toString());
            } catch (ParseException e) {
                DebugLog.error(e.toString());
                return -1;
            } catch (IOException e2) {
                DebugLog.error(e2.toString());
                return -101;
            } catch (Exception e3) {
                DebugLog.error(e3.toString());
                return -1;
            }
        } else {
            try {
                ret = pe.encryptFileName(name, password);
                DebugLog.warn(KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, UserNameKeyHandle.unscramble("")).append(Integer.valueOf(ret)).toString());
                if (ret != 0) {
                    return ret;
                }
                // Outside mode 1, a command 12 exchange with the user data runs first and its
                // reply is parsed before the encrypted packet is built. This branch does not
                // update lastInput.
                byte[] in2 = buildUserDataPacket(name);
                sendFrame(in2, 12);
                parseVersionedBody(receiveFrame());
                byte[] in3 = buildEncryptedDataPacket(name, password);
                for (int i2 = 0; i2 < password.length; i2++) {
                    password[i2] = 0;
                }
                sendFrame(in3, 105);
                ret = checkResultCode(receiveFrame());
            } catch (ParseException e4) {
                DebugLog.error(e4.toString());
                return -1;
            } catch (IOException e5) {
                DebugLog.error(e5.toString());
                return -101;
            } catch (Exception e6) {
                DebugLog.error(e6.toString());
                return -1;
            }
        }
        if (ret != 0) {
            DebugLog.warn(KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, UserNameKeyHandle.unscramble("")).append(Integer.valueOf(ret)).toString());
            return ret;
        }
        return 0;
    }

    public boolean isDone() {
        return this.done;
    }

    /**
     * Decodes the inherited signature bytes with the platform default charset.
     */
    public String getPayloadText() {
        return new String(this.signature);
    }

    /**
     * Returns the protocol version parsed from the last reply, not a transport status.
     */
    public int getStatusCode() {
        StringBuilder sb = new StringBuilder();
        DebugLog.error(sb.insert(0, UserNameKeyHandle.unscramble("")).append(this.protocolVersion).toString());
        return this.protocolVersion;
    }

    public String getLastInput() {
        return this.lastInput;
    }

    /**
     * Exposes the inherited segments array directly, so changes by the caller affect this object.
     */
    public byte[][] getBlocks() {
        return this.segments;
    }

    public int getCode() {
        return this.segmentCount;
    }

    /**
     * Opens the socket if needed and, on a connection not yet initialized, runs the command 1
     * exchange twice and logs each result.
     */
    private void ensureSession() throws IOException, Exception, ParseException {
        if (this.connection == null) {
            this.connection = new SocketClient(this.host, this.port);
        } else {
            DebugLog.error(UserNameKeyHandle.unscramble(""));
        }
        if (!this.initialized) {
            DebugLog.error(KeyInfoReader.xorDecode(""));
            int ret = buildDeviceId();
            StringBuilder sb = new StringBuilder();
            DebugLog.error(sb.insert(0, UserNameKeyHandle.unscramble("")).append(ret).toString());
            DebugLog.error(KeyInfoReader.xorDecode(""));
            int ret2 = buildDeviceId();
            StringBuilder sb2 = new StringBuilder();
            DebugLog.error(sb2.insert(0, UserNameKeyHandle.unscramble("")).append(ret2).toString());
            // If either exchange returns a negative code, initialized stays false. The next call
            // to ensureSession then repeats both exchanges on the same socket.
            if (ret < 0 || ret2 < 0) {
                return;
            }
        } else {
            DebugLog.error(UserNameKeyHandle.unscramble(""));
        }
        this.initialized = true;
    }

    /**
     * Returns -101 without sending when readPacket yields null; otherwise it returns the code
     * checkPacket derives from the command 1 reply.
     */
    private int buildDeviceId() throws IOException, Exception, ParseException {
        byte[] in = readPacket();
        if (in == null) {
            return -101;
        }
        sendFrame(in, 1);
        byte[] buff = receiveFrame();
        return checkPacket(buff);
    }

    /**
     * Reads a three-byte header of command, high length byte and low length byte, then reads
     * exactly that many body bytes. For example, length bytes 0x01 and 0x02 give 1*256+2 = 258.
     */
    private byte[] receiveFrame() throws EOFException, IOException, Exception, ParseException {
        byte[] buff = new byte[3];
        this.connection.readFully(buff);
        // For carrier code 76, headers whose first byte is 15 are discarded and the next three
        // bytes are read in their place.
        if (CarrierInfo.carrierCode == 76) {
            while (buff[0] == 15) {
                this.connection.readFully(buff);
            }
        }
        DebugLog.dumpBytes(UserNameKeyHandle.unscramble(""), buff);
        int size = (buff[1] & 255) * 256;
        int size2 = size + (buff[2] & 255);
        // Lengths above 8192 are rejected with an exception before any buffer is allocated, so a
        // corrupt header cannot force a large allocation.
        if (size2 < 0 || size2 > 8192) {
            StringBuilder sb = new StringBuilder();
            throw new Exception(sb.insert(0, KeyInfoReader.xorDecode("")).append(size2).toString());
        }
        byte[] buff2 = new byte[size2];
        this.connection.readFully(buff2);
        DebugLog.dumpBytes(UserNameKeyHandle.unscramble(""), buff2);
        StringBuilder sb2 = new StringBuilder();
        DebugLog.warn("", sb2.insert(0, KeyInfoReader.xorDecode("")).append(buff2).toString());
        return buff2;
    }

    /**
     * Only the low 16 bits of the length are written, so payloads must stay below 65536 bytes. A
     * 300-byte payload gets length bytes 0x01 and 0x2C.
     */
    private void sendFrame(byte[] in, int command) throws IOException, ParseException {
        byte[] out = new byte[(in.length + 3)];
        out[0] = (byte) command;
        int len = in.length;
        out[1] = (byte) ((len >>> 8) & 255);
        out[2] = (byte) (len & 255);
        System.arraycopy(in, 0, out, 3, in.length);
        this.connection.writeBytes(out);
    }

    /**
     * Returns -1 when no header packet can be built, -200 for an empty command 101 reply, and 0
     * after parseServerHello has consumed the reply.
     */
    private int loadKeys() throws IOException, Exception, ParseException {
        ensureSession();
        byte[] in = encodeHeaderOnly();
        DebugLog.dumpBytes(KeyInfoReader.xorDecode(""), in);
        if (in == null) {
            return -1;
        }
        sendFrame(in, 101);
        byte[] buff = receiveFrame();
        DebugLog.dumpBytes(UserNameKeyHandle.unscramble(""), buff);
        if (buff.length == 0) {
            return -200;
        }
        parseServerHello(buff);
        return 0;
    }

    private int checkPassword(String key) throws IOException, Exception, ParseException {
        ensureSession();
        byte[] in = buildStringPacket(key);
        DebugLog.dumpBytes(KeyInfoReader.xorDecode(""), in);
        if (in == null) {
            return -1;
        }
        sendFrame(in, 111);
        byte[] buff = receiveFrame();
        DebugLog.dumpBytes(UserNameKeyHandle.unscramble(""), buff);
        if (buff.length == 0) {
            return -200;
        }
        // Only the six listed codes from parseResponse are passed through; every other value,
        // including positive ones, counts as success and becomes 0.
        switch (parseResponse(buff)) {
            case -507:
                return -507;
            case -506:
                return -506;
            case -505:
                return -505;
            case -504:
                return -504;
            case -502:
                return -502;
            case -501:
                return -501;
            default:
                return 0;
        }
    }

    /**
     * Derives a storage directory from the first value parsed out of sessionId and writes
     * sessionId and hmacKey into two files there. Both arrays are then zeroed and set to null, so
     * a second call without a new exchange fails and returns false.
     */
    private boolean persistKeys() throws IOException {
        String dest;
        try {
            BaseAuthData cert = new BaseAuthData(this.sessionId);
            String issuerOrg = new String(cert.parser.getFirstValue());

            if (issuerOrg.equals("")) {
                dest = "";
            } else if (issuerOrg.equals("")) {
                dest = "";
            } else if (issuerOrg.equals("")) {
                dest = "";
            } else if (issuerOrg.equals("")) {
                dest = "";
            } else if (issuerOrg.equals("")) {
                dest = "";
            } else if (issuerOrg.equals("")) {
                dest = "";
            } else {
                // When no listed value matches, the per-issuer parent directory is created before
                // the destination. File.mkdir creates only the last path element and fails when
                // its parent does not exist.
                StringBuilder sb = new StringBuilder();
                dest = sb.insert(0, KeyInfoReader.xorDecode("")).append(issuerOrg).append(UserNameKeyHandle.unscramble("")).append("").toString();
                File f = new File(new StringBuilder().insert(0, KeyInfoReader.xorDecode("")).append(issuerOrg).toString());
                if (!f.exists()) {
                    f.mkdir();
                }
                File f2 = new File(dest);
                if (!f2.exists()) {
                    f2.mkdir();
                }
            }
            CertificateStore.ensureCertDirectories();
            StringBuilder sb2 = new StringBuilder();
            // Each entry gets its own subdirectory under dest, named by the entry's formatted
            // default values, and both key files go inside it.
            String fk = sb2.insert(0, dest).append(UserNameKeyHandle.unscramble("")).append(cert.formatDefaultEntries()).toString();
            new File(fk).mkdir();
            CryptoUtil.writeFile(new StringBuilder().insert(0, fk).append(UserNameKeyHandle.unscramble("")).toString(), this.sessionId, false);
            CryptoUtil.writeFile(new StringBuilder().insert(0, fk).append(KeyInfoReader.xorDecode("")).toString(), this.hmacKey, false);
            // The key bytes are overwritten before the references are dropped, so the material
            // does not stay readable in the arrays after it has been written to disk.
            int len = this.sessionId.length;
            for (int i = 0; i < len; i++) {
                this.sessionId[i] = 0;
            }
            DebugLog.dumpBytes("", this.sessionId);
            this.sessionId = null;
            int len2 = this.hmacKey.length;
            for (int i2 = 0; i2 < len2; i2++) {
                this.hmacKey[i2] = 0;
            }
            DebugLog.dumpBytes(UserNameKeyHandle.unscramble(""), this.hmacKey);
            this.hmacKey = null;
            return true;
        } catch (Exception e) {
            OnePassLogger.e("", KeyInfoReader.xorDecode(""), e.getMessage());
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
