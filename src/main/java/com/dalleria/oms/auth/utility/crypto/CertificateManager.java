/*
 * Receives a certificate and its key over a framed socket connection and writes them as files
 * under external storage. connect lazily opens the SocketClient and runs a session-key exchange.
 * fetchCertificate then sends a type 101 request, returns the unwrapped reply and sends a type 103
 * frame. loadCertificate reads a server frame, sends a type 105 request, parses the key response
 * and saves the certificate and publicKey fields inherited from the superclass. Failures are
 * turned into null or negative result codes, and keepOpen decides whether disconnect runs.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;
import android.os.Environment;

import com.priretec.fido.codec.ByteCodec;
import com.dalleria.oms.asm.command.DeregisterIn;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

public class CertificateManager extends SecureChannel {
	public boolean getReady() {
		return this.ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	private Context context;
	private SocketClient connection;
	private String host;
	private int port;
	private boolean keepOpen;

	private String certType;
	private int timeout;
	private int result;
	private boolean initialized;

	private static final String EMPTY = "";
	
	private boolean ready;

	public CertificateManager(String serverId, String host, int port, String certType, int timeout, Context context) {
		super(serverId, context);
		this.context = context;
		this.host = host;
		this.port = port;
		this.certType = certType;
		this.timeout = timeout;
	}

	public CertificateManager(String host, int port, String certType, int timeout, Context context) {
		super(context);
		this.context = context;
		this.host = host;
		this.port = port;
		this.certType = certType;
		this.timeout = timeout;
	}

	public void setKeepOpen(boolean keepOpen) {
		this.keepOpen = keepOpen;
	}

	// Frame layout: 1 type byte, 2 length bytes (big-endian), then the body.
	private byte[] readFrame() throws EOFException, IOException, Exception, CryptoException {
        byte[] header = new byte[3];
        this.connection.readFully(header);
        int length = (header[1] & 0xFF) * 256 + (header[2] & 0xFF);
        if ((length < 0) || (length > 8192) ) {
            throw new Exception(ByteCodec.decodeString("") + length);
        }

        byte[] body = new byte[length];
        this.connection.readFully(body);
        return body;
    }

	/**
	 * The length is written big-endian in two bytes, so the payload must fit in 65535 bytes; for
	 * example, a 300-byte payload gives 0x01 0x2C.
	 */
	private void writeFrame(byte[] payload, int type) throws IOException, CryptoException, Exception {
        byte[] frame = new byte[payload.length + 3];
        frame[0] = ((byte) type);
        int length = payload.length;
        frame[1] = ((byte) (length >>> 8 & 0xFF));
        frame[2] = ((byte) (length & 0xFF));
        System.arraycopy(payload, 0, frame, 3, payload.length);
        this.connection.writeBytes(frame);
    }

	/**
	 * Sends the session key as a type 1 frame and returns processResponse's code; connect treats
	 * -100 as a request to try once more.
	 */
	public int exchange() throws IOException, Exception, CryptoException {
        writeFrame(generateSessionKey(), 0x1);
        return processResponse(readFrame());
    }

	public void connect() throws IOException, Exception, CryptoException {
		// A new connection sets keepOpen, so any later failure path disconnects it.
		if (this.connection == null) {
			this.connection = new SocketClient(this.host, this.port, this.certType, this.timeout);
			this.setKeepOpen(true);
		}
		if (this.initialized == false) {
			this.result = this.exchange();
			if (this.result == -100) {
				this.result = this.exchange();
			} else if (this.result > 0) {
				this.initialized = true;
			}
			if (this.result <= 0) {
				throw new CryptoException(this.result);
			}
		}

		this.initialized = true;
	}

	public String fetchCertificate() throws CryptoException {
		Logger2.warn(EMPTY, DeregisterIn.decodeString(""));
		// The storage check sits outside the try, so its CryptoException reaches the caller
		// instead of becoming a null return.
		if (!Environment.getExternalStorageState().equals(ByteCodec.decodeString(""))) {
			throw new CryptoException(DeregisterIn.decodeString(""));
		}

		Logger2.warn(EMPTY, ByteCodec.decodeString(""));
		try {
			Logger2.error(DeregisterIn.decodeString(""));
			this.connect();
			Logger2.error(ByteCodec.decodeString(""));
			this.writeFrame(this.buildHandshakeRequest(), 101);
			Logger2.error(DeregisterIn.decodeString(""));
			String response = new String(this.unwrapResponse(this.readFrame()));
			Logger2.error(ByteCodec.decodeString("") + response);
			this.initialized = true;
			Logger2.error(DeregisterIn.decodeString(""));
			this.writeFrame(this.encryptHeader(), 103);
			Logger2.error(ByteCodec.decodeString(""));
			return response;
		} catch (IOException e) {
			// Each failure path clears keepOpen before disconnecting, so a repeated failure does
			// not close the connection twice; the caller sees null.
			if (this.keepOpen) {
				this.keepOpen = false;
				this.disconnect();
			}

			return null;
		} catch (CryptoException e) {
			if (this.keepOpen) {
				this.keepOpen = false;
				this.disconnect();
			}

			return null;
		} catch (Exception e) {
			if (this.keepOpen) {
				this.keepOpen = false;
				this.disconnect();
			}

			return null;
		}
	}

	/**
	 * Result codes: -207 if connect fails, -208 if saving fails or an IOException occurs while
	 * keepOpen is set, -209 for an IOException when it is not, -210 for any other exception,
	 * otherwise the value from parseKeyResponse. The early return of -208 still runs the finally
	 * block.
	 */
	public int loadCertificate() {
		try {
			this.connect();
		} catch (Exception e) {
			return -207;
		}

		try {
			this.setReady(true);
			this.verifyServerResponse(this.readFrame());
			this.writeFrame(this.buildAuthRequest(), 105);
			this.result = this.parseKeyResponse(this.readFrame());
			if (!this.saveCertificate()) {
				return -208;
			}
		} catch (IOException e) {
			if (this.keepOpen) {
				this.result = -208;
			} else {
				this.result = -209;
			}
		} catch (Exception e) {
			this.result = -210;
		} finally {
			if (this.keepOpen) {
				this.disconnect();
			}
		}

		return this.result;
	}

	private boolean saveCertificate() throws IOException {

		try {
			// The first parsed value names the issuer. Each recognised name maps to a fixed
			// directory, and the empty name maps to a fixed directory as well. Any other name must
			// pass isPathComponent before it is used to build and create a directory.
			BaseAuthData certData = new BaseAuthData(certificate);
			String crTypeText;
			String certPath;
			Logger2.error(DeregisterIn.decodeString(""));
			crTypeText = new String(certData.parser.getFirstValue());
			Logger2.error(ByteCodec.decodeString(""));
			if (crTypeText.equals("yessign")) {
				certPath = "/sdcard/NPKI/yessign/USER";
			} else if (crTypeText.equals("SignKorea")) {
				certPath = "/sdcard/NPKI/SignKorea/USER";
			} else if (crTypeText.equals("KICA")) {
				certPath = "/sdcard/NPKI/KICA/USER";
			} else if (crTypeText.equals("CrossCert")) {
				certPath = "/sdcard/NPKI/CrossCert/USER";
			} else if (crTypeText.equals("TradeSign")) {
				certPath = "/sdcard/NPKI/TradeSign/USER";
			} else if (crTypeText.equals(EMPTY)) {
				certPath = "/sdcard/NPKI/NCASign/USER";
			} else {
				if (!isPathComponent(crTypeText)) {
					return false;
				}
				certPath = DeregisterIn.decodeString("") + crTypeText + ByteCodec.decodeString("") + "USER";
				File crType = new File(DeregisterIn.decodeString("") + crTypeText);
				if (!crType.exists()) {
					crType.mkdir();
				}

				crType = new File(certPath);
				if (!crType.exists()) {
					crType.mkdir();
				}
			}

			Logger2.error(ByteCodec.decodeString(""));

			CertificateStore.ensureCertDirectories();

			Logger2.error(DeregisterIn.decodeString(""));
			// The entry folder name comes from the certificate's own data, so the canonical-path
			// check below keeps it inside certPath.
			String certFilePath = certPath + ByteCodec.decodeString("") + certData.formatDefaultEntries();
			if (!isInside(new File(certPath), new File(certFilePath))) {
				return false;
			}
			(new File(certFilePath)).mkdir();
			Logger2.error(DeregisterIn.decodeString("") + certFilePath + ByteCodec.decodeString(""));
			Logger2.dumpBytes("cert", certificate);
			Logger2.dumpBytes(DeregisterIn.decodeString(""), publicKey);
			CryptoUtil.writeFile(certFilePath + ByteCodec.decodeString(""), certificate, false);
			CryptoUtil.writeFile(certFilePath + DeregisterIn.decodeString(""), publicKey, false);
			int i;
			int length;
			// wipe key material from memory once written
			for (i = 0, length = certificate.length; i < length; ++i) {
				certificate[i] = 0;
			}

			Logger2.error(ByteCodec.decodeString(""));
			Logger2.dumpBytes("cert", certificate);
			certificate = null;
			i = 0;
			length = publicKey.length;
			while (i < length) {
				publicKey[i] = 0;
				++i;
			}

			Logger2.error(DeregisterIn.decodeString(""));
			Logger2.dumpBytes(ByteCodec.decodeString(""), publicKey);
			publicKey = null;
			Logger2.error(DeregisterIn.decodeString(""));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Accepts only a single non-empty path segment with no separator or NUL and other than "." or
	 * ".."; for example, "../x" and "a/b" are both rejected.
	 */
	private static boolean isPathComponent(String name) {
		return name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0 && !name.equals(".") && !name.equals("..");
	}

	/**
	 * Compares canonical paths with a trailing separator, so a base of /a/b accepts /a/b/c but
	 * rejects /a/bc and /a/b itself.
	 */
	private static boolean isInside(File base, File child) throws IOException {
		String basePath = base.getCanonicalPath();
		String childPath = child.getCanonicalPath();
		return childPath.startsWith(basePath + File.separator);
	}

	public void disconnect() {
		try {
			// A failure to close is printed and swallowed, so disconnect never throws
			// CryptoException.
			this.connection.close();
		} catch (CryptoException e) {
			e.printStackTrace();
		}
	}
}
