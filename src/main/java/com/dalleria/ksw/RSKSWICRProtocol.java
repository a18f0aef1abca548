/*
 * Runs the client side of a certificate relay exchange over KSNet connections, with one connection
 * per call. import1 builds a seed table and keeps its encrypted request, user random value,
 * session IV and session key in fields. import2 resends that stored request on a new connection.
 * Both export1 overloads pack certificate and key material into a packet and send it. Every
 * exchange ends in readResponse, which reads a fixed header and then the payload length it
 * announces; for one message type it decrypts a field with the stored session key and IV and
 * splits it into certificate and key fields. import1 must therefore run before import2, and before
 * any reply that needs decrypting.
 */
package com.dalleria.ksw;

import android.content.Context;

import com.dalleria.crypto.KSICRProtocolTools;
import com.dalleria.crypto.KSNet;
import com.dalleria.crypto.KSNetException;
import com.dalleria.crypto.KSPkcs1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Helpers called here without a receiver, such as buildPacket, readPayloadLength and
 * decryptThirdField, and the securityLevel field are not declared in this class, so they come from
 * KSICRProtocolTools or its supertypes.
 */
public final class RSKSWICRProtocol extends KSICRProtocolTools {
    /**
     * Set by import1 from the seed table and reused unchanged by import2, so import2 sends
     * whatever import1 last produced.
     */
    private byte[] encryptedRequest = null;
    /**
     * Filled by import1 from the seed table and written back into the result table only when the
     * import reply carries the expected code prefix.
     */
    public String userRandomValue = null;
    /**
     * Replaced by import1 with the key from the seed table; readResponse decrypts the reply's
     * third field with this key and sessionIv.
     */
    private byte[] sessionKey = new byte[16];
    private byte[] sessionIv = new byte[16];
    /**
     * Sent in every import packet and in the five-argument export1 packet; a constructor replaces
     * it only when given a non-empty array.
     */
    private byte[] defaultIdentifier = {'0','0','0','0','0'};
    private Context context = null;
    private String host = null;
    private int port = 0;
    /**
     * Number of header bytes readResponse reads before it knows the payload length.
     */
    static final int RESPONSE_SIZE = 44;
    static final int PROTOCOL_VERSION = 4;
    /**
     * Each operation keeps its own connection field so close() can release any that are still
     * open.
     */
    KSNet importNet = null;
    KSNet altImportNet = null;
    KSNet exportNet = null;
    /**
     * Holds the last import reply; the getters and generatedNumber read it, and both export1
     * overloads leave it untouched.
     */
    Hashtable resultTable = null;

    /**
     * Closes each non-null connection in order; a KSNetException from one close is swallowed and
     * skips the closes after it.
     */
    public void close() {
        try {
            if (importNet != null) {
                importNet.close();
            }
            if (altImportNet != null) {
                altImportNet.close();
            }
            if (exportNet != null) {
                exportNet.close();
            }
        } catch (KSNetException ignored) {
        }
    }

    @SuppressWarnings("ConstantConditions")
    public RSKSWICRProtocol(Context context, String host, int port, byte[] identifier) throws RSKSWException {
        // Creating the singleton first runs the license check, so the state read next reflects the
        // license rather than the initial -8010.
        RSKSWLibrary.getInstance(null);

        int libraryState = RSKSWLibrary.getLibraryState(RSKSWLibrary.FLAG_ICRP);
        // For example, a state of 9 with flag 8 gives 8 and passes; a state of 1 gives -8013 and
        // the constructor throws with that code.
        if (libraryState < 0) {
            throw new RSKSWException(libraryState);
        }

        this.context = context;
        this.host = host;
        this.port = port;

        if (identifier != null && identifier.length > 0) {
            defaultIdentifier = identifier;
        }
    }

    /**
     * On a negative state this constructor logs and returns instead of throwing, leaving host and
     * port unset; it also skips creating the library singleton.
     */
    @Deprecated
    public RSKSWICRProtocol(String host, int port, byte[] identifier) {
        int libraryState = RSKSWLibrary.getLibraryState(RSKSWLibrary.FLAG_ICRP);
        if (libraryState < 0) {
            RSKSWLog.e("", KSPkcs1.decodeString(""));
            return;
        }

        this.host = host;
        this.port = port;

        if (identifier != null && identifier.length > 0) {
            defaultIdentifier = identifier;
        }
    }

    @SuppressWarnings("ConstantConditions")
    public Hashtable import2() {
        // A fresh table per call means a failed import2 overwrites the previous import1 result
        // seen by the getters.
        resultTable = new Hashtable();

        byte[] sendData;
        try {
            // Packs the request stored by import1; if import1 has not run, encryptedRequest is
            // still null here.
            sendData = buildPacket(RSKSWSidManager.decodeString(""), encryptedRequest, defaultIdentifier);
        } catch (RSKSWException ex) {
            resultTable.put(KSPkcs1.decodeString(""), "");
            resultTable.put(RSKSWSidManager.decodeString(""),
                    RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));
            return resultTable;
        }

        try {
            altImportNet = new KSNet(host, port);
        } catch (KSNetException ex) {
            resultTable.put(KSPkcs1.decodeString(""), "");
            resultTable.put(RSKSWSidManager.decodeString(""),
                    RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));
            return resultTable;
        }

        try {
            altImportNet.write(sendData);
        } catch (IOException e) {
            resultTable.put(KSPkcs1.decodeString(""), "");
            resultTable.put(RSKSWSidManager.decodeString(""),
                    RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));

            try {
                altImportNet.close();
            } catch (KSNetException ignored) {
            }

            return resultTable;
        }

        // The parsed reply replaces resultTable; the connection is then closed on each path before
        // returning.
        resultTable = readResponse(altImportNet);

        //noinspection ConstantConditions
        if (!((String)resultTable.get(KSPkcs1.decodeString("")))
                .substring(0, 1).equals(RSKSWSidManager.decodeString(""))) {

            try {
                altImportNet.close();
            } catch (KSNetException ignored) {
            }

            return resultTable;
        }

        try {
            altImportNet.close();
        } catch (KSNetException ignored) {
        }

        return resultTable;
    }

    @SuppressWarnings("ConstantConditions")
    public Hashtable import1() {
        // Each error path below returns a new table, while resultTable keeps this empty one, so
        // the getters then return null.
        resultTable = new Hashtable();

        // The seed table supplies the request bytes and the session values that readResponse later
        // needs, so these assignments must precede the exchange.
        Hashtable requestInfo = generateSeedTable();
        encryptedRequest = getValueBytes(requestInfo);
        byte[] sendData;
        userRandomValue = (String)requestInfo.get(KSPkcs1.decodeString(""));
        sessionIv = (byte[])requestInfo.get(RSKSWSidManager.decodeString(""));
        sessionKey = (byte[])requestInfo.get(KSPkcs1.decodeString(""));

        try {
            sendData = buildPacket(RSKSWSidManager.decodeString(""), encryptedRequest, defaultIdentifier);
        } catch (RSKSWException ex) {
            return errorResult("");
        }

        try {
            importNet = new KSNet(host, port);
        } catch (KSNetException ex) {
            return errorResult("");
        }

        try {
            importNet.write(sendData);
        } catch (IOException e) {
            resultTable.put(KSPkcs1.decodeString(""), "");
            resultTable.put(RSKSWSidManager.decodeString(""),
                    RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));

            try {
                importNet.close();
            } catch (KSNetException ignored) {
            }

            return resultTable;
        }

        // The reply table becomes resultTable; userRandomValue is added to it only when the code
        // entry's first two characters match the expected prefix, and otherwise the table is
        // returned without it.
        resultTable = readResponse(importNet);

        //noinspection ConstantConditions
        if (!((String)resultTable.get(KSPkcs1.decodeString("")))
                .substring(0, 2).equals(RSKSWSidManager.decodeString(""))) {

            try {
                importNet.close();
            } catch (KSNetException ignored) {
            }

            return resultTable;
        }

        //noinspection ConstantConditions
        resultTable.put(KSPkcs1.decodeString(""), userRandomValue);

        try {
            importNet.close();
        } catch (KSNetException ignored) {
        }

        return resultTable;
    }

    @Deprecated
    public RSKSWICRProtocol(String host, int port) {
        // A null identifier keeps the five-character default.
        this(host, port, null);
    }

    /**
     * Builds an error table with the code under a RSKSWSidManager key and its translated message
     * under a KSPkcs1 key.
     */
    private Hashtable errorResult(String errorCode) {
        Hashtable table = new Hashtable();
        table.put(RSKSWSidManager.decodeString(""), errorCode);
        table.put(KSPkcs1.decodeString(""),RSKSWUtils.getTranslator().TranslateICRPErrorMessage(errorCode));
        return table;
    }

    public RSKSWICRProtocol(Context context, String host, int port) throws RSKSWException {
        this(context, host, port, null);
    }

    /**
     * Needs an earlier import call, because resultTable starts null and this method casts the
     * entry without a check.
     */
    public String generatedNumber() {
        //noinspection ConstantConditions
        return (String)resultTable.get(RSKSWSidManager.decodeString(""));
    }

    /**
     * Initializes the singleton with the given context, then returns 8 when the license grants the
     * feature, -8013 when it does not, or the negative startup error.
     */
    public static int getLibraryState(Context context) {
        RSKSWLibrary.getInstance(context);
        return RSKSWLibrary.getLibraryState(RSKSWLibrary.FLAG_ICRP);
    }

    @SuppressWarnings("ConstantConditions")
    public Hashtable export1(byte[] cmCert, byte[] cmKey, String uniqueValue) {
        Hashtable table = new Hashtable();
        // The certificate and key are packed as two fields; unlike the five-argument overload, no
        // option value or identifier is sent.
        byte[] kmBlob = packTwoFields(cmCert, cmKey);

        byte[] tmpBuf;
        try {
            tmpBuf = buildEncryptedPacket(KSPkcs1.decodeString(""), uniqueValue, kmBlob);
        } catch (RSKSWException ex) {
            table.put(RSKSWSidManager.decodeString(""), "");
            table.put(KSPkcs1.decodeString(""),
                    RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));
            return table;
        }

        try {
            exportNet = new KSNet(host, port);
        } catch (KSNetException e) {
            table.put(RSKSWSidManager.decodeString(""), "");
            table.put(KSPkcs1.decodeString(""),
                    RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));

            return table;
        }

        try {
            exportNet.write(tmpBuf);
        } catch (IOException e) {
            table.put(RSKSWSidManager.decodeString(""), "");
            table.put(KSPkcs1.decodeString(""),
                    RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));

            try {
                exportNet.close();
            } catch (KSNetException ex) {
                return table;
            }

            return table;
        }

        // The reply is returned but not stored, so getKmCert and the other getters still show the
        // last import.
        table = readResponse(exportNet);

        try {
            exportNet.close();
        } catch (KSNetException ex) {
            return table;
        }

        return table;
    }

    private Hashtable readResponse(KSNet net) {
        // readFully fills the whole header or throws, so a short header becomes an error table
        // rather than a partial parse.
        byte[] responseBuffer = new byte[RESPONSE_SIZE];
        Hashtable table = new Hashtable();

        try {
            net.readFully(responseBuffer);
        } catch (IOException ex) {
            table.put(RSKSWSidManager.decodeString(""), "");
            table.put(KSPkcs1.decodeString(""),
                    RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));
            return table;
        }

        // The header must start with one of two accepted message types; any other prefix returns
        // an error table before the length is read.
        String messageType = readPrefixString(responseBuffer);
        if (!(messageType.equals(RSKSWSidManager.decodeString("")) || messageType.equals(KSPkcs1.decodeString("")))) {
            if (!(messageType.equals(RSKSWSidManager.decodeString("")) || messageType.equals(KSPkcs1.decodeString("")))) {
                table.put(RSKSWSidManager.decodeString(""), "");
                table.put(KSPkcs1.decodeString(""),
                        RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));
                return table;
            }
        }

        int payloadLength;
        try {
            payloadLength = readPayloadLength(responseBuffer);
        } catch (RSKSWException ex) {
            table.put(RSKSWSidManager.decodeString(""), "");
            table.put(KSPkcs1.decodeString(""),
                    RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));
            return table;
        }

        // A negative announced length is rejected here, so readPayload only ever receives zero or
        // more.
        if (payloadLength < 0) {
            table.put(RSKSWSidManager.decodeString(""), "");
            table.put(KSPkcs1.decodeString(""),
                    RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));
            return table;
        }

        byte[] payloadBuffer;
        try {
            payloadBuffer = readPayload(net, payloadLength);
        } catch (IOException ex) {
            table.put(RSKSWSidManager.decodeString(""), "");
            table.put(KSPkcs1.decodeString(""),
                    RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));
            return table;
        }

        // The first payload field becomes the result code string and decryptToString supplies the
        // message; both go into the table before any decryption of the third field.
        String resultCodeStr = readFirstFieldAsString(payloadBuffer);
        String errorMessage = decryptToString(payloadBuffer);

        table.put(RSKSWSidManager.decodeString(""), resultCodeStr);
        table.put(KSPkcs1.decodeString(""), errorMessage);

        // Only one message type carries key material; depending on the result code, the decrypted
        // third field is split into two fields (certificate and key) or four (adding the
        // key-management certificate and key).
        if (messageType.equals(RSKSWSidManager.decodeString(""))) {
            byte[] decryptedPayload;

            if (resultCodeStr.equals("")) {
                try {
                    // The field is decrypted with the sessionKey and sessionIv left by import1, so
                    // a reply read after a different import1 call cannot be decrypted with the
                    // right values.
                    decryptedPayload = decryptThirdField(payloadBuffer, sessionKey, sessionIv);
                } catch (Exception ex) {
                    return errorResult("");
                }

                byte[] field1;
                try {
                    field1 = readLeadingField(decryptedPayload);
                } catch (Exception ex) {
                    // Each field that fails to parse maps to its own error code: certificate, key,
                    // key-management certificate, then key-management key.
                    return errorResult(Integer.toString(RSKSWException.RSKSW_ERR_ICRP_IMPORT_INVALID_CERT));
                }

                byte[] field2;
                try {
                    field2 = readSecondField(decryptedPayload);
                } catch (Exception ex) {
                    return errorResult(Integer.toString(RSKSWException.RSKSW_ERR_ICRP_IMPORT_INVALID_KEY));
                }

                table.put("", field1);
                table.put(KSPkcs1.decodeString(""), field2);
            } else if (resultCodeStr.equals("")) {
                try {
                    decryptedPayload = decryptThirdField(payloadBuffer, sessionKey, sessionIv);
                } catch (Exception ex) {
                    return errorResult("");
                }

                byte[] field1;
                try {
                    field1 = readLeadingField(decryptedPayload);
                } catch (Exception ex) {
                    return errorResult(Integer.toString(RSKSWException.RSKSW_ERR_ICRP_IMPORT_INVALID_CERT));
                }

                byte[] field2;
                try {
                    field2 = readSecondField(decryptedPayload);
                } catch (Exception ex) {
                    return errorResult(Integer.toString(RSKSWException.RSKSW_ERR_ICRP_IMPORT_INVALID_KEY));
                }

                byte[] field3;
                try {
                    field3 = readThirdField(decryptedPayload);
                } catch (Exception ex) {
                    return errorResult(Integer.toString(RSKSWException.RSKSW_ERR_ICRP_IMPORT_INVALID_KMCERT));
                }

                byte[] field4;
                try {
                    field4 = readFourthField(decryptedPayload);
                } catch (Exception ex) {
                    return errorResult(Integer.toString(RSKSWException.RSKSW_ERR_ICRP_IMPORT_INVALID_KMKEY));
                }

                table.put("", field1);
                table.put(RSKSWSidManager.decodeString(""), field2);
                table.put(KSPkcs1.decodeString(""), field3);
                table.put(RSKSWSidManager.decodeString(""), field4);
            }
        }

        return table;
    }

    /**
     * Reads in 4096-byte steps, reusing one buffer for full chunks and a new array for the last
     * partial one; for example, 10000 bytes are read as 4096, 4096 and 1808, and a length of 0
     * returns an empty array without reading.
     */
    private static byte[] readPayload(KSNet net, int length) throws IOException {
        byte[] chunk = new byte[4096];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            byte[] part = (n == chunk.length) ? chunk : new byte[n];
            net.readFully(part);
            out.write(part, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    @SuppressWarnings("ConstantConditions")
    public Hashtable export1(byte[] cmCert, byte[] cmKey, byte[] cmVid, byte[] cmVidRand, String uniqueValue) {
        Hashtable table = new Hashtable();
        byte[] kmBlob;
        // Option bits: 1 when cmVid is given (four packed fields) and 2 when the security level is
        // SHA-256; for example, a cmVid with SHA-256 sends option 3, and neither sends 0.
        int option = 0;

        if (cmVid == null) {
            kmBlob = packTwoFields(cmCert, cmKey);
        } else {
            option = 1;
            kmBlob = packFourFields(cmCert, cmKey, cmVid, cmVidRand);
        }

        if (securityLevel == RSKSWConstCRSecLevel_SHA256) {
            option = option + 2;
        }

        byte[] tmpBuf;
        try {
            // The certificate is parsed only to get its subject DN, which goes into the packet as
            // bytes; any parse or encoding failure returns an error table.
            RSKSWCertificate cert = new RSKSWCertificate(cmCert, null);
            String certDn = cert.getSubjectDn();
            tmpBuf = buildPacketWithIndex(RSKSWSidManager.decodeString(""), uniqueValue, defaultIdentifier,
                    option, certDn.getBytes(KSPkcs1.decodeString("")), kmBlob);
        } catch (RSKSWException ex) {
            table.put(RSKSWSidManager.decodeString(""), "");
            table.put(KSPkcs1.decodeString(""),
                    RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));
            return table;
        } catch (Exception ex) {
            table.put(RSKSWSidManager.decodeString(""), "");
            table.put(KSPkcs1.decodeString(""),
                    RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));
            return table;
        }

        try {
            exportNet = new KSNet(host, port);
        } catch (KSNetException e) {
            table.put(RSKSWSidManager.decodeString(""), "");
            table.put(KSPkcs1.decodeString(""),
                    RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));

            return table;
        }

        try {
            // Dumps the full packet as hex to the log before sending it.
            RSKSWLog.printHex(RSKSWSidManager.decodeString(""), tmpBuf);
            exportNet.write(tmpBuf);
        } catch (IOException e) {
            table.put(KSPkcs1.decodeString(""), "");
            table.put(RSKSWSidManager.decodeString(""),
                    RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));

            try {
                exportNet.close();
            } catch (KSNetException ex) {
                return table;
            }

            return table;
        }

        table = readResponse(exportNet);

        try {
            exportNet.close();
        } catch (KSNetException ex) {
            return table;
        }

        return table;
    }

    public byte[] getKmCert() {
        // Returns null before any import; the getters read only resultTable, so values from
        // export1 never appear here.
        return resultTable == null ? null : (byte[])resultTable.get(KSPkcs1.decodeString(""));
    }

    public byte[] getKmKey() {
        return resultTable == null ? null : (byte[])resultTable.get(KSPkcs1.decodeString(""));
    }

    public byte[] getCert() {
        return resultTable == null ? null : (byte[])resultTable.get("");
    }

    public byte[] getKey() {
        return resultTable == null ? null : (byte[])resultTable.get(RSKSWSidManager.decodeString(""));
    }
}
