/*
 * Exchanges length-prefixed tokens over a TCP socket. Each token is a one-byte type, a two-byte
 * big-endian body length, then the body. netOpen must run first to create the socket and its data
 * streams. writeToken and readToken then send or receive one token per call, and netClose releases
 * the streams and the socket.
 */
package com.dalleria.cert;

import com.dalleria.crypto.KSNet;
import com.dalleria.ksw.RSKSWException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public final class SocketClient {
    public static final int TIMEOUT = 300000;
    /**
     * Holds the type byte of the last token read by readToken; read it only after that call
     * returns.
     */
    public byte type;
    public Socket cs = null;
    public DataOutputStream outBound = null;
    public DataInputStream inBound = null;

    public void netOpen(String host, int port) throws Exception {
        try {
            InetAddress address = InetAddress.getByName(host);
            this.cs = new Socket(address, port);
            this.outBound = new DataOutputStream(this.cs.getOutputStream());
            this.inBound = new DataInputStream(this.cs.getInputStream());
        } catch (IOException e) {
            throw new Exception(KSNet.decodeString(""));
        }
    }

    // 1바이트 타입 + 2바이트 길이(빅엔디언) 헤더를 붙여 전송
    public void writeToken(byte[] data, byte tokenType) throws Exception {
        try {
            byte[] packet = new byte[data.length + 3];
            packet[0] = tokenType;
            // The length field keeps only the low 16 bits of data.length, so bodies must be at
            // most 65535 bytes. For a 300-byte body, these two bytes are 0x01 and 0x2C.
            packet[1] = (byte)(data.length >> 8 & 255);
            packet[2] = (byte)(data.length & 255);
            System.arraycopy(data, 0, packet, 3, data.length);
            // The header and body go out together in one write of a single array.
            this.outBound.write(packet);
        } catch (IOException e) {
            throw new Exception(RSKSWException.decodeString(""));
        }
    }

    public void netClose() throws IOException {
        // Closes the input stream, then the output stream, then the socket. An IOException at any
        // step skips the remaining closes and is rethrown with the decoded prefix plus the
        // original message.
        try {
            if(this.inBound != null) {
                this.inBound.close();
            }

            if(this.outBound != null) {
                this.outBound.close();
            }

            if(this.cs != null) {
                this.cs.close();
            }

        } catch (IOException e) {
            throw new IOException(RSKSWException.decodeString("") + e.getMessage());
        }
    }

    public byte[] readToken() throws Exception {
        try {
            byte[] header = new byte[3];
            // readFully blocks until all three header bytes arrive. It throws EOFException, which
            // is an IOException, if the stream ends first, and that surfaces as the generic
            // exception below.
            this.inBound.readFully(header);
            this.type = header[0];
            // Rebuilds the big-endian length, masking each byte with 255 to stop sign extension;
            // bytes 0x01 0x00 give 256, not a negative value. Two bytes reach at most 65535, so
            // the upper bound never rejects a value and only a zero length is refused.
            int length = (header[1] & 255) * 256 + (header[2] & 255);
            if(length > 0 && length <= 65536) {
                byte[] body = new byte[length];
                this.inBound.readFully(body);
                return body;
            } else {
                throw new Exception(RSKSWException.decodeString("") + length);
            }
        } catch (IOException e) {
            throw new Exception(KSNet.decodeString(""));
        }
    }
}
