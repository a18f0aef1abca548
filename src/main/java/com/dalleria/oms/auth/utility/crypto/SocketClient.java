/*
 * A TCP client that exchanges length-prefixed packets with a server. One constructor connects to a
 * single host; the other tries a primary host, falls back to a secondary one, and sets a read
 * timeout. readPacket and sendPacket use a 3-byte header, while receive, writeBytes and readFully
 * move raw bytes over the same streams. close releases both streams and then the socket. It also
 * has a static XOR string transform.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.change.DeregisterProcessor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class SocketClient {
    /**
     * 300,000 ms is five minutes; only the two-host constructor applies it.
     */
    public static final int DEFAULT_TIMEOUT_MS = 300000;

    protected Socket socket = null;
    protected DataOutputStream outputStream = null;
    protected DataInputStream inputStream = null;

    /**
     * The type byte from the most recent header read by readPacket.
     */
    protected byte lastType;
    /**
     * True only when the primary host connected; it stays false after a successful fallback.
     */
    private boolean connected = false;

    public SocketClient(String host, int port) throws CryptoException {
        try {
            InetAddress inetAddr = InetAddress.getByName(host);
            socket = new Socket(inetAddr, port);
            outputStream = new DataOutputStream(socket.getOutputStream());
            inputStream = new DataInputStream(socket.getInputStream());
        } catch (IOException e) {
            // Any IOException, including an unknown host, becomes a CryptoException without the
            // original cause.
            throw new CryptoException(DeregisterProcessor.decodeString(""));
        }
    }

    public SocketClient(String host1, int port1, String host2, int port2)
            throws CryptoException {
        try {
            InetAddress inetAddr = InetAddress.getByName(host1);
            socket = new Socket(inetAddr, port1);
            outputStream = new DataOutputStream(socket.getOutputStream());
            inputStream = new DataInputStream(socket.getInputStream());
            this.connected = true;
        } catch (IOException e) {
            // fall back to the secondary host below
        }
        DebugLog.warn("", DeregisterProcessor.decodeString(
                 "") + this.connected);

        // Reached after any failure on the primary; a failure here ends construction with
        // CryptoException.
        if (!this.connected) {
            try {
                InetAddress inetAddr = InetAddress.getByName(host2);
                DebugLog.warn("", CertificateParser.unscramble(""));
                DebugLog.warn("", DeregisterProcessor.decodeString(
                         "") + inetAddr
                                + CertificateParser.unscramble("")
                                + port2);
                socket = new Socket(inetAddr, port2);
                DebugLog.warn("", DeregisterProcessor.decodeString(
                         ""));
                outputStream = new DataOutputStream(socket.getOutputStream());
                inputStream = new DataInputStream(socket.getInputStream());
            } catch (IOException e) {
                throw new CryptoException(CertificateParser.unscramble(""));
            }
        }

        try {
            // A blocked read then ends with SocketTimeoutException, which readPacket reports as
            // CryptoException.
            socket.setSoTimeout(DEFAULT_TIMEOUT_MS);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public void close() throws CryptoException {
        try {
            // Closes the input, the output, then the socket; the first IOException skips the
            // remaining closes.
            if (inputStream != null)
                inputStream.close();
            if (outputStream != null)
                outputStream.close();
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            throw new CryptoException(DeregisterProcessor.decodeString(
             "") + e.getMessage());
        }
    }

    // Packet layout: 1 type byte, 2 bytes big-endian body length, then the body.
    public byte[] readPacket() throws CryptoException {
        byte[] header = new byte[3];
        try {
            inputStream.readFully(header);
            lastType = header[0];
            // Masking with 0xff reads both length bytes as unsigned, so {type, 0x01, 0x02} gives
            // 258.
            int count = (header[1] & 0xff) * 256 + (header[2] & 0xff);
            if (count < 0 || count > 65536) {
                throw new CryptoException(CertificateParser.unscramble("")
                        + count);
            }
            // An empty body returns null rather than an empty array, and lastType is still
            // updated.
            if (count == 0) {
                return null;
            }
            byte[] body = new byte[count];
            inputStream.readFully(body);
            return body;
        } catch (IOException e) {
            throw new CryptoException(DeregisterProcessor.decodeString(""));
        }
    }

    public void sendPacket(byte[] body, byte type) throws CryptoException {
        try {
            // The header carries only 16 bits of length, so a body must be at most 65,535 bytes
            // for the receiver to frame it correctly.
            byte[] packet = new byte[body.length + 3];
            packet[0] = type;
            packet[1] = (byte) (body.length >> 8 & 0xff);
            packet[2] = (byte) (body.length & 0xff);
            System.arraycopy(body, 0, packet, 3, body.length);
            outputStream.write(packet);
        } catch (IOException e) {
            throw new CryptoException(CertificateParser.unscramble(""));
        }
    }

    public void receive(byte[] buffer) throws Exception, IOException {
        // Makes a single read call and does not report how many bytes arrived.
        inputStream.read(buffer);
    }

    public void writeBytes(byte[] buffer) throws IOException {
        outputStream.write(buffer);
    }

    /**
     * Loops until the buffer is full; at end of stream it returns quietly with the rest of the
     * buffer unchanged, where DataInputStream.readFully would throw EOFException.
     */
    public void readFully(byte[] buffer) throws IOException {
        int left = buffer.length;
        int offset = 0;
        while (left > 0) {
            int count = inputStream.read(buffer, offset, left);
            if (count == -1) {
                return;
            }
            left -= count;
            offset += count;
        }
    }

    // Walks the string from the end, XOR-ing characters alternately with 0x24 and 0x20.
    public static String xorString(String str) {
        // Works from the end in pairs: the last character is XORed with 0x24 and the one before it
        // with 0x20, so "AB" becomes "af", and an odd-length string's first character gets 0x24.
        // Applying it twice restores the input.
        int strlen = str.length();
        char[] buff = new char[strlen];
        int index = strlen - 1;
        while (index >= 0) {
            buff[index] = (char) (str.charAt(index) ^ 0x24);
            if (index - 1 < 0) {
                break;
            }
            buff[(index - 1)] = (char) (str.charAt((index - 1)) ^ 0x20);
            index = index - 1 - 1;
        }

        return new String(buff);
    }

    /**
     * Same result as xorString.
     */
    public static String unscrambleString(String s) { return xorString(s); }
}
