/*
 * Runs certificate issuance and update exchanges with a CA server over TCP, while KSNative builds
 * and parses every protocol message and keeps the exchange state between calls. issueInternal and
 * update each start with an init call, then run three native steps. Each step's output goes out
 * through writePacket, and readPacket feeds each server reply into the next step. A cmpFinal
 * result of 1 or 2 then picks saveCert or saveKmCert, which pull the results through the KSNative
 * getters and store them with RSKSWCertManager; cmpInitCtx follows. The fields caType and net are
 * shared across a run: caType must be set before writePacket, and net stays open across
 * updateWithExkeypair_init, sendPKIMessage, recvPKIMessage and updateWithExkeypair_final.
 */
package com.dalleria.crypto;

import android.content.Context;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public final class KSCmp {
    /**
     * Body type codes passed to the native message builders and used as keys of cmpBodyType; the
     * numbers follow the PKIBody choice tags of the CMP standard, which is why the numbering has
     * gaps.
     */
    public static final int CMP_BODYTYPE_CONF = 19;
    public static final int CMP_BODYTYPE_ERROR = 23;
    public static final int CMP_BODYTYPE_GENM = 21;
    public static final int CMP_BODYTYPE_GENP = 22;
    public static final int CMP_BODYTYPE_IP = 1;
    public static final int CMP_BODYTYPE_IR = 0;
    public static final int CMP_BODYTYPE_KRP = 10;
    public static final int CMP_BODYTYPE_KRR = 9;
    public static final int CMP_BODYTYPE_KUP = 8;
    public static final int CMP_BODYTYPE_KUR = 7;
    public static final int CMP_BODYTYPE_RP = 12;
    public static final int CMP_BODYTYPE_RR = 11;
    /**
     * CA type codes stored in caType. writePacket accepts 200, 400, 600 and any value from 300 to
     * 399, so both 300 and 310 pass through IS_SIGNKOREA.
     */
    public static final int CMP_CA_INITECH = 600;
    public static final int CMP_CA_SIGNGATE = 400;
    public static final int CMP_CA_SIGNKOREA = 300;
    public static final int CMP_CA_SIGNKOREA_4BANK = 310;
    public static final int CMP_CA_YESSIGN = 200;
    /**
     * Values for the fifth header byte of the framing handled by readPacket and writePacket;
     * writePacket always sends 0, the CMP_TCPFLAG_PKIMSG value.
     */
    public static final byte CMP_TCPFLAG_ERRORMSGREP = (byte) 6;
    public static final byte CMP_TCPFLAG_FINALMSGREP = (byte) 5;
    public static final byte CMP_TCPFLAG_NEGPOLLREP = (byte) 3;
    public static final byte CMP_TCPFLAG_PARTIALMSGREP = (byte) 4;
    public static final byte CMP_TCPFLAG_PKIMSG = (byte) 0;
    public static final byte CMP_TCPFLAG_POLLREP = (byte) 1;
    public static final byte CMP_TCPFLAG_POLLREQ = (byte) 2;
    public static final int NEW = 1;
    public static final int RECOVERY = 2;
    /**
     * Flag bits meant to be combined with OR: BIO_FINGERPRINT is 0x1000 | 0x0020 = 0x1020.
     */
    public static int DEFAULT = 0x0000;
    public static int BIO = 0x1000;
    public static int BIO_FINGERPRINT = BIO | 0x0020;
    /**
     * Maps an Integer body type to a text label that sendPKIMessage and recvPKIMessage use in
     * error messages. It is static and every constructor call refills it, so all instances share
     * the same entries.
     */
    public static Hashtable cmpBodyType = new Hashtable();
    /**
     * CA code set by the last issueInternal, update or updateWithExkeypair_init call. writePacket
     * reads it to decide whether it can frame a packet, and at its default of 0 it throws.
     */
    private int caType;
    public String certPath;
    private int lastError;
    RSKSWCertManager certManager = null;
    /**
     * Set only by saveKmCert, together with kmKey, userCert and key.
     */
    private byte[] kmCert;
    /**
     * Private key bytes set by saveCert and saveKmCert; public, so it can be read after an
     * exchange.
     */
    public byte[] key;
    private byte[] kmKey;
    /**
     * Connection for the current exchange, replaced by each issueInternal, update or
     * updateWithExkeypair_init call; readPacket, writePacket and closeAndReport assume it is
     * already set.
     */
    private KSNet net;
    /**
     * Last user certificate copied out of the native context by saveCert or saveKmCert.
     */
    private byte[] userCert;

    /**
     * Rebuilds the shared cmpBodyType labels on every construction. Each value is one common
     * prefix joined with a per-type suffix taken from one of the two decodeString helpers.
     */
    public KSCmp() {
        String prefix = KSBigInt.decodeString("");
        cmpBodyType.put(Integer.valueOf(CMP_BODYTYPE_IR), prefix + KSHmacSha.decodeString(""));
        cmpBodyType.put(Integer.valueOf(CMP_BODYTYPE_IP), prefix + KSBigInt.decodeString(""));
        cmpBodyType.put(Integer.valueOf(CMP_BODYTYPE_KUR), prefix + KSHmacSha.decodeString(""));
        cmpBodyType.put(Integer.valueOf(CMP_BODYTYPE_KUP), prefix + KSBigInt.decodeString(""));
        cmpBodyType.put(Integer.valueOf(CMP_BODYTYPE_KRR), prefix + KSHmacSha.decodeString(""));
        cmpBodyType.put(Integer.valueOf(CMP_BODYTYPE_KRP), prefix + KSBigInt.decodeString(""));
        cmpBodyType.put(Integer.valueOf(CMP_BODYTYPE_RR), prefix + KSHmacSha.decodeString(""));
        cmpBodyType.put(Integer.valueOf(CMP_BODYTYPE_RP), prefix + KSBigInt.decodeString(""));
        cmpBodyType.put(Integer.valueOf(CMP_BODYTYPE_CONF), prefix + KSHmacSha.decodeString(""));
        cmpBodyType.put(Integer.valueOf(CMP_BODYTYPE_GENM), prefix + KSBigInt.decodeString(""));
        cmpBodyType.put(Integer.valueOf(CMP_BODYTYPE_GENP), prefix + KSHmacSha.decodeString(""));
        cmpBodyType.put(Integer.valueOf(CMP_BODYTYPE_ERROR), prefix + KSBigInt.decodeString(""));
    }

    /**
     * Returns the bytes the native layer derives from SrcData for a POPO signature. A 4096-byte
     * scratch buffer is filled and only its first outLen bytes are copied out. Null or empty input
     * is rejected with code -8002 before any native call.
     */
    public byte[] cmpPOPOSignSrc(byte[] SrcData) throws RSKSWException {
        byte[] output = new byte[4096];
        if (SrcData == null || SrcData.length == 0) {
            throw new RSKSWException(-8002);
        }
        int outLen = KSNative.getInstance().cmpPOPOSignSrc(output, SrcData, SrcData.length);
        byte[] PopoSigSrc = new byte[outLen];
        System.arraycopy(output, 0, PopoSigSrc, 0, outLen);
        return PopoSigSrc;
    }

    // Packet header: 4-byte big-endian length (payload plus flag byte), then one flag byte.
    private byte[] readPacket() throws RSKSWException, IOException {
        // The five header bytes are read together, so the flag byte is consumed here and only the
        // payload is returned to callers.
        byte[] header = new byte[5];
        this.net.readFully(header);
        // Java bytes are signed, so each shifted byte is masked to its own octet before summing.
        // For header 00 00 01 05 this gives 256 + 5 = 261, and 0x85 in the third position
        // contributes 0x8500 rather than a sign-extended negative value.
        int packetLen = ((((header[0] << 24) & -16777216) + ((header[1] << 16) & 16711680)) + ((header[2] << 8) & 65280)) + (header[3] & 255);
        // A length of 0 would make the payload array size negative, and the 32768 cap bounds the
        // allocation; both cases throw with the bad length appended to the message.
        if (packetLen < 1 || packetLen > 32768) {
            throw new RSKSWException(KSBigInt.decodeString("") + packetLen);
        }
        // The length counts the flag byte already read with the header, so a length of 261 leaves
        // 260 payload bytes to read.
        byte[] packet = new byte[(packetLen - 1)];
        this.net.readFully(packet);
        return packet;
    }

    /**
     * Asks the native layer to build a SubjectPublicKeyInfo from Subject. It uses the same
     * fill-then-trim 4096-byte buffer pattern as cmpPOPOSignSrc and the same -8002 rejection of
     * null or empty input.
     */
    public byte[] cmpSubjectPublicKeyInfo(byte[] Subject) throws RSKSWException {
        byte[] retSPKI = new byte[4096];
        if (Subject == null || Subject.length == 0) {
            throw new RSKSWException(-8002);
        }
        int outLen = KSNative.getInstance().SubjectPublicKeyInfo(retSPKI, Subject, Subject.length);
        byte[] SubjectPublicKeyInfo = new byte[outLen];
        System.arraycopy(retSPKI, 0, SubjectPublicKeyInfo, 0, outLen);
        return SubjectPublicKeyInfo;
    }

    public int getLastError() {
        return this.lastError;
    }

    /**
     * Frames a payload as length, flag and body and sends it in one write. The length field counts
     * the payload plus the flag byte: a 100-byte payload gets packetLen 101 and header 00 00 00 65
     * 00, for 105 bytes on the wire, which is the layout readPacket expects.
     */
    private void writePacket(byte[] packet) throws RSKSWException, IOException {
        int packetLen = packet.length + 1;
        byte[] header = new byte[5];
        byte[] output = new byte[(packet.length + 5)];
        // Only the listed CA codes are framed. Any other caType, including the unset default of 0,
        // throws with the code appended to the message, and nothing is sent.
        if (this.caType == CMP_CA_YESSIGN || this.caType == CMP_CA_SIGNGATE || IS_SIGNKOREA(this.caType) || this.caType == CMP_CA_INITECH) {
            header[0] = (byte) ((packetLen >>> 24) & 255);
            header[1] = (byte) ((packetLen >>> 16) & 255);
            header[2] = (byte) ((packetLen >>> 8) & 255);
            header[3] = (byte) (packetLen & 255);
            // Flag 0 is CMP_TCPFLAG_PKIMSG.
            header[4] = (byte) 0;
            System.arraycopy(header, 0, output, 0, 5);
            System.arraycopy(packet, 0, output, 5, packet.length);
            this.net.write(output);
            return;
        }
        throw new RSKSWException(KSHmacSha.decodeString("") + this.caType);
    }

    /**
     * True for any value from 300 to 399. For example, 310 gives index 10 and passes, while 400
     * gives index 100 and fails.
     */
    public static final boolean IS_SIGNKOREA(int value) {
        int index = value - CMP_CA_SIGNKOREA;
        return index >= 0 && index < 100;
    }

    /**
     * Closes the current connection and returns an error table holding the given number and
     * message. If closing fails, the stack trace is logged and each value gets a suffix from a
     * decodeString helper appended. Callers use it only after net has been assigned.
     */
    private Hashtable closeAndReport(String errnum, String errmsg) {
        Hashtable result = new Hashtable();
        try {
            this.net.close();
            result.put(KSHmacSha.decodeString(""), errnum);
            result.put(KSBigInt.decodeString(""), errmsg);
        } catch (KSNetException knet) {
            RSKSWLog.printStackTrace(knet);
            result.put(KSHmacSha.decodeString(""), errnum + KSBigInt.decodeString(""));
            result.put(KSHmacSha.decodeString(""), new StringBuilder().insert(0, errmsg).append(KSBigInt.decodeString("")).toString());
        }
        return result;
    }

    /**
     * Runs one issuance exchange. A failure before the socket exists returns directly, while each
     * later failure up to cmpFinal goes through closeAndReport so the connection is closed. outBuf
     * is reused as the output of every native step, and each output is trimmed to outLen before
     * sending.
     */
    private Hashtable issueInternal(String refnum, String authcode, byte[] certInfo, String host, int port, int CA, byte[] ExKeypairPubKey, byte[] ExKeypairPriKey, int RandLen, int flag, Context mContext) {
        Hashtable result = new Hashtable();
        byte[] outBuf = new byte[3072];
        byte[] buf;
        // caType is set first so the writePacket calls below can frame packets for this CA.
        this.caType = CA;
        // Null external key arrays are passed with length 0 instead of being dereferenced.
        int outLen = KSNative.getInstance().cmpIssueInit(refnum, authcode, CA, ExKeypairPubKey, ExKeypairPubKey != null ? ExKeypairPubKey.length : 0, ExKeypairPriKey, ExKeypairPriKey != null ? ExKeypairPriKey.length : 0, RandLen, flag);
        if (outLen < 0) {
            result.put(KSBigInt.decodeString(""), Integer.toString(outLen));
            result.put(KSHmacSha.decodeString(""), cmpErrMsg(outLen, KSBigInt.decodeString("")));
            return result;
        }
        // A connection failure returns without a close, since no connection exists yet.
        try {
            this.net = new KSNet(host, port);
        } catch (KSNetException knet) {
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
            result.put(KSHmacSha.decodeString(""), knet.getMessage());
            return result;
        }
        // The first native step writes the opening request into outBuf; only outLen bytes are
        // copied into buf and sent.
        outLen = KSNative.getInstance().cmpIssue1(outBuf);
        if (outLen < 0) {
            return closeAndReport(Integer.toString(outLen), cmpErrMsg(outLen, KSBigInt.decodeString("")));
        }
        buf = new byte[outLen];
        System.arraycopy(outBuf, 0, buf, 0, outLen);
        try {
            writePacket(buf);
        } catch (IOException ioe) {
            RSKSWLog.printStackTrace(ioe);
            return closeAndReport(KSHmacSha.decodeString(""), ioe.getMessage());
        } catch (RSKSWException e) {
            return closeAndReport(KSBigInt.decodeString(""), e.getMessage());
        }
        try {
            buf = readPacket();
        } catch (IOException ioe) {
            RSKSWLog.printStackTrace(ioe);
            return closeAndReport(KSHmacSha.decodeString(""), ioe.getMessage());
        } catch (RSKSWException e) {
            return closeAndReport(KSBigInt.decodeString(""), e.getMessage());
        }
        // The server's first reply goes to the second step along with flag, which produces the
        // next request in the reused outBuf.
        outLen = KSNative.getInstance().cmpIssue2(outBuf, buf, buf.length, flag);
        if (outLen < 0) {
            return closeAndReport(Integer.toString(outLen), cmpErrMsg(outLen, KSHmacSha.decodeString("")));
        }
        buf = new byte[outLen];
        System.arraycopy(outBuf, 0, buf, 0, outLen);
        try {
            writePacket(buf);
        } catch (IOException ioe) {
            RSKSWLog.printStackTrace(ioe);
            return closeAndReport(KSBigInt.decodeString(""), ioe.getMessage());
        } catch (RSKSWException e) {
            return closeAndReport(KSHmacSha.decodeString(""), e.getMessage());
        }
        try {
            buf = readPacket();
        } catch (IOException ioe) {
            RSKSWLog.printStackTrace(ioe);
            return closeAndReport(KSBigInt.decodeString(""), ioe.getMessage());
        } catch (RSKSWException e) {
            return closeAndReport(KSHmacSha.decodeString(""), e.getMessage());
        }
        // The third step consumes the second reply. Its output is sent, but no further reply is
        // read on this path.
        outLen = KSNative.getInstance().cmpIssue3(outBuf, buf, buf.length, flag);
        if (outLen < 0) {
            return closeAndReport(Integer.toString(outLen), cmpErrMsg(outLen, KSBigInt.decodeString("")));
        }
        buf = new byte[outLen];
        System.arraycopy(outBuf, 0, buf, 0, outLen);
        try {
            writePacket(buf);
        } catch (IOException ioe) {
            RSKSWLog.printStackTrace(ioe);
            return closeAndReport(KSHmacSha.decodeString(""), ioe.getMessage());
        } catch (RSKSWException e) {
            return closeAndReport(KSBigInt.decodeString(""), e.getMessage());
        }
        // With an external key pair the connection stays open for the caller.
        if (ExKeypairPubKey != null && ExKeypairPubKey.length > 0) {
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
            return result;
        }
        // certInfo is dereferenced here, so callers that reach this point must supply it.
        outLen = KSNative.getInstance().cmpFinal(certInfo, certInfo.length, 0, null);
        if (outLen < 0) {
            return closeAndReport(Integer.toString(outLen), cmpErrMsg(outLen, KSHmacSha.decodeString("")));
        }
        // Closing before saving works because the save step only reads from KSNative and writes
        // through RSKSWCertManager.
        try {
            this.net.close();
        } catch (KSNetException knet) {
            RSKSWLog.printStackTrace(knet);
            result.put(KSBigInt.decodeString(""), "");
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
            return result;
        }
        // A result of 1 stores one certificate and key, and 2 also stores the km certificate and
        // key; any other value runs neither save.
        if (outLen == 1) {
            result = saveCert(mContext);
        } else if (outLen == 2) {
            result = saveKmCert(mContext);
        }
        // The native context is reinitialized after the save whether or not the save succeeded,
        // since the save has already pulled its data through the KSNative getters.
        cmpInitCtx();
        // Translates the save's entries into this method's result. A missing or unexpected error
        // number is copied through together with its message; otherwise fixed success entries are
        // written.
        String errnum = (String) result.get(KSHmacSha.decodeString(""));
        String errmsg = (String) result.get(KSBigInt.decodeString(""));
        if (errnum == null || !errnum.equals(KSHmacSha.decodeString(""))) {
            result.put(KSBigInt.decodeString(""), errnum);
            result.put(KSHmacSha.decodeString(""), errmsg);
            return result;
        }
        result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
        result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
        return result;
    }

    /**
     * Builds one message of the given body type natively into a 6144-byte buffer and sends it on
     * the connection already held in net. No reply is read, and success returns an empty table. An
     * unmapped bodyType puts the text null into the label, as Java string concatenation does with
     * a null reference.
     */
    public Hashtable sendPKIMessage(int bodyType) {
        byte[] buf = new byte[6144];
        byte[] outBuf = null;
        Hashtable result = new Hashtable();
        int outLen = KSNative.getInstance().cmp_PKIMessage(buf, bodyType);
        if (outLen < 0) {
            result.put(KSBigInt.decodeString(""), Integer.toString(outLen));
            result.put(KSHmacSha.decodeString(""), cmpErrMsg(outLen, ((String) cmpBodyType.get(new Integer(bodyType))) + KSBigInt.decodeString("")));
            return result;
        }
        try {
            outBuf = new byte[outLen];
            System.arraycopy(buf, 0, outBuf, 0, outLen);
            // An IOException from the write is handled here. An RSKSWException, such as the one
            // for an unsupported caType, falls through to the outer catch.
            try {
                writePacket(outBuf);
            } catch (IOException ioe) {
                RSKSWLog.printStackTrace(ioe);
                result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
                result.put(KSHmacSha.decodeString(""), ioe.getMessage());
            }
        } catch (RSKSWException e) {
            RSKSWLog.printStackTrace(e);
            result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
            result.put(KSBigInt.decodeString(""), e.getMessage());
        }
        return result;
    }

    /**
     * Reads one framed reply from net and has the native layer parse it as the given body type.
     * Success returns an empty table, and a read or parse failure returns error entries.
     */
    public Hashtable recvPKIMessage(int bodyType) {
        byte[] buf = null;
        Hashtable result = new Hashtable();
        try {
            buf = readPacket();
            int outLen = KSNative.getInstance().cmp_dPKIMessage(buf, buf.length, bodyType);
            if (outLen < 0) {
                result.put(KSBigInt.decodeString(""), Integer.toString(outLen));
                result.put(KSHmacSha.decodeString(""), cmpErrMsg(outLen, ((String) cmpBodyType.get(new Integer(bodyType))) + KSBigInt.decodeString("")));
            }
        } catch (IOException ioe) {
            RSKSWLog.printStackTrace(ioe);
            result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
            result.put(KSBigInt.decodeString(""), ioe.getMessage());
        } catch (RSKSWException e) {
            RSKSWLog.printStackTrace(e);
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
            result.put(KSHmacSha.decodeString(""), e.getMessage());
        }
        return result;
    }

    /**
     * Passes a POPO signature into the native context; PopoSig must be non-null because its length
     * is read.
     */
    public void cmpSetPOPOSign(byte[] PopoSig) {
        KSNative.getInstance().cmp_setPOPOSign(PopoSig, PopoSig.length);
    }

    /**
     * Returns the protection source bytes the native layer gives for bodyType, trimmed from a
     * 4096-byte buffer. A negative native result is thrown as an RSKSWException carrying that
     * code.
     */
    public byte[] cmpPKIProtectionSrc(int bodyType) throws RSKSWException {
        byte[] Srcdata = new byte[4096];
        int outLen = KSNative.getInstance().cmp_PKIProtectionSrc(Srcdata, bodyType);
        if (outLen < 0) {
            throw new RSKSWException(outLen);
        }
        byte[] signSrc = new byte[outLen];
        System.arraycopy(Srcdata, 0, signSrc, 0, outLen);
        return signSrc;
    }

    /**
     * Plain issuance with no external key pair, so issueInternal runs through cmpFinal, the save
     * step and cmpInitCtx.
     */
    public Hashtable issue(String refnum, String authcode, byte[] certInfo, String host, int port, int CA, int RandLen, int flag, Context mContext) {
        return issueInternal(refnum, authcode, certInfo, host, port, CA, null, null, RandLen, flag, mContext);
    }

    /**
     * Issuance with a caller-supplied key pair; certInfo is passed as null. When ExKeypairPubKey
     * is non-empty, issueInternal returns after the third message with the connection still open.
     */
    public Hashtable issueWithExKeypair(String refnum, String authcode, String host, int port, int CA, byte[] ExKeypairPubKey, byte[] ExKeypairPriKey, int RandLen, int flag, Context mContext) {
        return issueInternal(refnum, authcode, null, host, port, CA, ExKeypairPubKey, ExKeypairPriKey, RandLen, flag, mContext);
    }

    /**
     * Runs a certificate update exchange in the same shape as issueInternal, except that the first
     * native step runs before the socket is opened and the later native steps take no flag.
     */
    public Hashtable update(byte[] input_certinfo, byte[] input_userpriKey, byte[] cert, String host, int port, int CA, int flag, Context mContext) {
        Hashtable result = new Hashtable();
        // The argument checks run in this order: missing certificate info or private key, then a
        // missing cert, then an empty host. Each one yields fixed error entries with no native or
        // network call. host must not be null, since equals is called on it.
        if (input_certinfo == null || input_userpriKey == null) {
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
        } else if (cert == null) {
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
        } else if (host.equals("")) {
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
        } else {
            Integer portinteger = new Integer(port);
            Integer CAinteger = new Integer(CA);
            Integer flaginteger = new Integer(flag);
            byte[] buf;
            byte[] buf_outdata = new byte[6144];
            this.caType = CA;
            // The existing cert, its info and the private key fill the first three buffer slots.
            // The external key slot is passed as null with length 0, unlike in
            // updateWithExkeypair_init.
            int outLen = KSNative.getInstance().cmpUpdateInit(cert, cert.length, input_certinfo, input_certinfo.length, input_userpriKey, input_userpriKey.length, null, 0, CA, flag);
            if (outLen < 0) {
                result.put(KSHmacSha.decodeString(""), Integer.toString(outLen));
                result.put(KSBigInt.decodeString(""), cmpErrMsg(outLen, KSHmacSha.decodeString("")));
                return result;
            }
            // The first request is built before connecting, so a native failure here needs no
            // connection cleanup.
            outLen = KSNative.getInstance().cmpUpdate1(buf_outdata);
            if (outLen < 0) {
                result.put(KSBigInt.decodeString(""), Integer.toString(outLen));
                result.put(KSHmacSha.decodeString(""), new StringBuilder().insert(0, KSBigInt.decodeString("")).append(cmpErrMsg(outLen, KSHmacSha.decodeString(""))).toString());
                return result;
            }
            buf = new byte[outLen];
            System.arraycopy(buf_outdata, 0, buf, 0, outLen);
            try {
                this.net = new KSNet(host, port);
            } catch (KSNetException knet) {
                result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
                result.put(KSBigInt.decodeString(""), knet.getMessage());
                return result;
            }
            try {
                writePacket(buf);
            } catch (IOException ioe) {
                RSKSWLog.printStackTrace(ioe);
                result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
                result.put(KSHmacSha.decodeString(""), ioe.getMessage());
                return result;
            } catch (RSKSWException e) {
                result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
                result.put(KSBigInt.decodeString(""), e.getMessage());
                return result;
            }
            try {
                buf = readPacket();
            } catch (IOException ioe) {
                RSKSWLog.printStackTrace(ioe);
                result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
                result.put(KSHmacSha.decodeString(""), ioe.getMessage());
                return result;
            } catch (RSKSWException e) {
                result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
                result.put(KSBigInt.decodeString(""), e.getMessage());
                return result;
            }
            // Unlike the issuance steps, the update steps take only the reply bytes and no flag.
            outLen = KSNative.getInstance().cmpUpdate2(buf_outdata, buf, buf.length);
            if (outLen < 0) {
                result.put(KSHmacSha.decodeString(""), Integer.toString(outLen));
                result.put(KSBigInt.decodeString(""), cmpErrMsg(outLen, KSHmacSha.decodeString("")));
                return result;
            }
            buf = new byte[outLen];
            System.arraycopy(buf_outdata, 0, buf, 0, outLen);
            try {
                writePacket(buf);
            } catch (IOException ioe) {
                RSKSWLog.printStackTrace(ioe);
                result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
                result.put(KSBigInt.decodeString(""), ioe.getMessage());
                return result;
            } catch (RSKSWException e) {
                result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
                result.put(KSHmacSha.decodeString(""), e.getMessage());
                return result;
            }
            try {
                buf = readPacket();
            } catch (IOException ioe) {
                RSKSWLog.printStackTrace(ioe);
                result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
                result.put(KSBigInt.decodeString(""), ioe.getMessage());
                return result;
            } catch (RSKSWException e) {
                result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
                result.put(KSHmacSha.decodeString(""), e.getMessage());
                return result;
            }
            outLen = KSNative.getInstance().cmpUpdate3(buf_outdata, buf, buf.length);
            if (outLen < 0) {
                result.put(KSBigInt.decodeString(""), Integer.toString(outLen));
                result.put(KSHmacSha.decodeString(""), cmpErrMsg(outLen, KSBigInt.decodeString("")));
                return result;
            }
            buf = new byte[outLen];
            System.arraycopy(buf_outdata, 0, buf, 0, outLen);
            try {
                writePacket(buf);
            } catch (IOException ioe) {
                RSKSWLog.printStackTrace(ioe);
                result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
                result.put(KSHmacSha.decodeString(""), ioe.getMessage());
                return result;
            } catch (RSKSWException e) {
                result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
                result.put(KSBigInt.decodeString(""), e.getMessage());
                return result;
            }
            // The argument-free cmpFinal is used here, whereas issueInternal passes certInfo; a
            // result of 1 or 2 selects the save below.
            outLen = KSNative.getInstance().cmpFinal();
            if (outLen < 0) {
                result.put(KSHmacSha.decodeString(""), Integer.toString(outLen));
                result.put(KSBigInt.decodeString(""), cmpErrMsg(outLen, KSHmacSha.decodeString("")));
                return result;
            }
            try {
                this.net.close();
            } catch (KSNetException e) {
                result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
                result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
                return result;
            }
            if (outLen == 1) {
                result = saveCert(mContext);
            } else if (outLen == 2) {
                result = saveKmCert(mContext);
            } else {
                // Any other non-negative result is only logged, with its value.
                RSKSWLog.e("", new StringBuilder().insert(0, KSBigInt.decodeString("")).append(outLen).toString());
            }
            // The reset and the result translation follow the same pattern as the end of
            // issueInternal.
            cmpInitCtx();
            String errnum = (String) result.get(KSHmacSha.decodeString(""));
            String errmsg = (String) result.get(KSBigInt.decodeString(""));
            if (errnum == null || !errnum.equals(KSHmacSha.decodeString(""))) {
                result.put(KSBigInt.decodeString(""), errnum);
                result.put(KSHmacSha.decodeString(""), errmsg);
            } else {
                result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
                result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
            }
        }
        return result;
    }

    /**
     * Finishes an exchange opened by updateWithExkeypair_init: it runs cmpFinal and closes net but
     * saves nothing. The cmpFinal value is reported as text in the result, so the caller can tell
     * 1 from 2 and fetch certificates and keys through the getters.
     */
    public Hashtable updateWithExkeypair_final() {
        Hashtable result = new Hashtable();
        int outLen = KSNative.getInstance().cmpFinal();
        if (outLen < 0) {
            result.put(KSBigInt.decodeString(""), Integer.toString(outLen));
            result.put(KSHmacSha.decodeString(""), cmpErrMsg(outLen, KSBigInt.decodeString("")));
            return result;
        }
        try {
            this.net.close();
        } catch (KSNetException e) {
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
            return result;
        }
        result.put(KSHmacSha.decodeString(""), new StringBuilder().insert(0, KSBigInt.decodeString("")).append(outLen).toString());
        result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
        return result;
    }

    /**
     * Starts an update with an external key pair. After argument checks like those in update, it
     * initializes the native context and opens the connection kept in net for sendPKIMessage,
     * recvPKIMessage and finally updateWithExkeypair_final. No message is exchanged here.
     */
    public Hashtable updateWithExkeypair_init(byte[] ExKeypairPubKey, byte[] ExKeypairPriKey, String host, int port, int CA, int flag) {
        Hashtable result = new Hashtable();
        if (ExKeypairPubKey == null) {
            result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
            result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
        } else if (ExKeypairPriKey == null) {
            result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
            result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
        } else if (host.equals("")) {
            result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
            result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
        } else {
            Integer portinteger = new Integer(port);
            Integer CAinteger = new Integer(CA);
            Integer flaginteger = new Integer(flag);
            this.caType = CA;
            // The external public key goes into the second buffer slot and the private key into
            // the fourth, with the cert and user-key slots null and length 0; compare the call in
            // update.
            int outLen = KSNative.getInstance().cmpUpdateInit(null, 0, ExKeypairPubKey, ExKeypairPubKey.length, null, 0, ExKeypairPriKey, ExKeypairPriKey.length, CA, flag);
            if (outLen < 0) {
                result.put(KSBigInt.decodeString(""), Integer.toString(outLen));
                result.put(KSHmacSha.decodeString(""), cmpErrMsg(outLen, KSBigInt.decodeString("")));
            }
            try {
                this.net = new KSNet(host, port);
            } catch (KSNetException knet) {
                result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
                result.put(KSHmacSha.decodeString(""), knet.getMessage());
            }
        }
        return result;
    }

    /**
     * Hands a protection signature for bodyType to the native context; sig must be non-null
     * because its length is read.
     */
    public void cmpSetPKIProtectionSign(byte[] sig, int bodyType) throws RSKSWException {
        KSNative.getInstance().cmp_setPKIProtectionSign(sig, sig.length, bodyType);
    }

    /**
     * Copies the user certificate out of the native context from a 2048-byte buffer; both save
     * methods call it after cmpFinal. A negative native result is thrown as its code.
     */
    public byte[] getUserCertFromServer() throws RSKSWException {
        byte[] output = new byte[2048];
        int outLen = KSNative.getInstance().cmpGetUserCert(output);
        if (outLen < 0) {
            throw new RSKSWException(outLen);
        }
        byte[] userCert = new byte[outLen];
        System.arraycopy(output, 0, userCert, 0, outLen);
        return userCert;
    }

    /**
     * Builds error text for errno. Codes in the CMP error range use the native context's own
     * message, decoded from a 1024-byte buffer with a charset named by a decodeString helper and
     * then trimmed. Other codes get text made of a prefix, the number, a separator and aux. An
     * unsupported charset yields null.
     */
    public String cmpErrMsg(int errno, String aux) {
        String errMsg;
        if (RSKSWException.IS_RSKSW_CMP_ERR(errno)) {
            byte[] err_msg = new byte[1024];
            KSNative.getInstance().cmpGetErrMsg(err_msg);
            try {
                errMsg = new String(err_msg, KSHmacSha.decodeString("")).trim();
            } catch (UnsupportedEncodingException e) {
                RSKSWLog.printStackTrace(e);
                errMsg = null;
            }
        } else {
            errMsg = KSBigInt.decodeString("") + Integer.toString(errno) + KSHmacSha.decodeString("") + aux;
        }
        return errMsg;
    }

    /**
     * Stores a single-certificate result: it pulls the user cert, then the user key, from the
     * native context into userCert and key, and saves both through RSKSWCertManager. It stops at
     * the first step that fails or returns empty data, so nothing is saved unless both are
     * present.
     */
    public Hashtable saveCert(Context mContext) {
        Hashtable result = new Hashtable();
        try {
            this.userCert = getUserCertFromServer();
            if (this.userCert == null || this.userCert.length == 0) {
                result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
                result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
                return result;
            }
        } catch (RSKSWException e2) {
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
            result.put(KSHmacSha.decodeString(""), e2.getMessage());
            return result;
        }
        try {
            this.key = getUserKeyFromServer();
            if (this.key == null || this.key.length == 0) {
                result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
                result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
                return result;
            }
        } catch (RSKSWException e) {
            result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
            result.put(KSBigInt.decodeString(""), e.getMessage());
            return result;
        }
        try {
            RSKSWCertManager.getInstance(mContext).saveCert(this.userCert, this.key);
        } catch (IOException ioe) {
            RSKSWLog.printStackTrace(ioe);
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
            result.put(KSHmacSha.decodeString(""), ioe.getMessage());
            return result;
        }
        result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
        result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
        return result;
    }

    /**
     * Copies the CA certificate out of the native context from a 2048-byte buffer; a negative
     * native result is thrown as its code.
     */
    public byte[] getCACertFromServer() throws RSKSWException {
        byte[] output = new byte[2048];
        int outLen = KSNative.getInstance().cmpGetCaCert(output);
        if (outLen < 0) {
            throw new RSKSWException(outLen);
        }
        byte[] rootCACert = new byte[outLen];
        System.arraycopy(output, 0, rootCACert, 0, outLen);
        return rootCACert;
    }

    /**
     * Stores a two-certificate result. The user cert, km cert, user key and km key are fetched in
     * that order, each failure returns at once, and all four are saved together. userCert receives
     * a copy of tmpCert, while tmpCert itself is passed to the save.
     */
    public Hashtable saveKmCert(Context mContext) {
        Hashtable result = new Hashtable();
        byte[] tmpCert;
        try {
            tmpCert = getUserCertFromServer();
            this.userCert = new byte[tmpCert.length];
            System.arraycopy(tmpCert, 0, this.userCert, 0, this.userCert.length);
        } catch (RSKSWException e) {
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
            result.put(KSHmacSha.decodeString(""), e.getMessage());
            return result;
        }
        try {
            this.kmCert = getKmCertFromServer();
        } catch (RSKSWException e2) {
            result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
            result.put(KSBigInt.decodeString(""), e2.getMessage());
            return result;
        }
        try {
            this.key = getUserKeyFromServer();
        } catch (RSKSWException e3) {
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
            result.put(KSHmacSha.decodeString(""), e3.getMessage());
            return result;
        }
        try {
            this.kmKey = getKmKeyFromServer();
        } catch (RSKSWException e4) {
            result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
            result.put(KSBigInt.decodeString(""), e4.getMessage());
            return result;
        }
        try {
            RSKSWCertManager.getInstance(mContext).saveCert(tmpCert, this.key, this.kmCert, this.kmKey);
        } catch (IOException ioe) {
            RSKSWLog.printStackTrace(ioe);
            result.put(KSHmacSha.decodeString(""), KSBigInt.decodeString(""));
            result.put(KSHmacSha.decodeString(""), ioe.getMessage());
            return result;
        }
        result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
        result.put(KSBigInt.decodeString(""), KSHmacSha.decodeString(""));
        return result;
    }

    /**
     * Returns a new 20-byte array filled by the native layer.
     */
    public byte[] random4Exkey() {
        byte[] Random = new byte[20];
        KSNative.getInstance().cmpGetRandom4Exkey(Random);
        return Random;
    }

    /**
     * Same copy-out pattern as getUserCertFromServer, for the km certificate; saveKmCert calls it.
     */
    public byte[] getKmCertFromServer() throws RSKSWException {
        byte[] output = new byte[2048];
        int outLen = KSNative.getInstance().cmpGetKmCert(output);
        if (outLen < 0) {
            throw new RSKSWException(outLen);
        }
        byte[] kmCert = new byte[outLen];
        System.arraycopy(output, 0, kmCert, 0, outLen);
        return kmCert;
    }

    /**
     * Returns the native context's error text without checking any code, decoded as in cmpErrMsg,
     * or null if the charset is unsupported.
     */
    public String getCmpError() {
        byte[] err_msg = new byte[1024];
        KSNative.getInstance().cmpGetErrMsg(err_msg);
        try {
            return new String(err_msg, KSHmacSha.decodeString("")).trim();
        } catch (UnsupportedEncodingException e) {
            RSKSWLog.printStackTrace(e);
            return null;
        }
    }

    /**
     * Copies the km private key out of the native context; only saveKmCert calls it.
     */
    public byte[] getKmKeyFromServer() throws RSKSWException {
        byte[] output = new byte[2048];
        int outLen = KSNative.getInstance().cmpGetKmKey(output);
        if (outLen < 0) {
            throw new RSKSWException(outLen);
        }
        byte[] kmKey = new byte[outLen];
        System.arraycopy(output, 0, kmKey, 0, outLen);
        return kmKey;
    }

    /**
     * Copies the user private key out of the native context; both save methods call it after
     * fetching the user certificate.
     */
    public byte[] getUserKeyFromServer() throws RSKSWException {
        byte[] output = new byte[2048];
        int outLen = KSNative.getInstance().cmpGetUserKey(output);
        if (outLen < 0) {
            throw new RSKSWException(outLen);
        }
        byte[] userKey = new byte[outLen];
        System.arraycopy(output, 0, userKey, 0, outLen);
        return userKey;
    }

    /**
     * Reinitializes the native context through KSNative; issueInternal and update call it after
     * their save step.
     */
    public void cmpInitCtx() {
        KSNative.getInstance().cmpInitCtx();
    }
}
