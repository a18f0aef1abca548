/*
 * Adds file-based and Base64-based entry points over CmsBase. The keyed constructors load the
 * password-protected private key once per process for decryption. The encrypt methods read
 * certificate and key files and call encryptMessage, the sign methods call signMessage, and the
 * decrypt methods undo Base64 before calling decryptEnvelope. buildEnvelope packs the input with a
 * Signer result built from the session that encryptMessage left on the same instance.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.utility.StringDecoder;
import com.dalleria.oms.auth.db.AuthenticatorState;

import java.io.IOException;

public class CmsEnvelope extends CmsBase{
	final static String signPriFileName = "signPri.key";
	final static String signCertFileName = "signCert.der";
	/**
	 * Read once at class load from a system property; the two-argument constructor inserts it
	 * between the given path and the key file name.
	 */
	final static String basePath = System.getProperty(AuthenticatorState.decode(""));
	/**
	 * Static, so once one constructor succeeds, every later keyed constructor returns at once and
	 * keeps the first key, ignoring its own path and password.
	 */
	static boolean initialized = false;

	/**
	 * Leaves the static key as it is, so decryption works only if a keyed constructor or
	 * setPrivateKey ran earlier.
	 */
	public CmsEnvelope(){
		
	}

	/**
	 * Reads the key file, unlocks it with the password through PasswordPolicy, and installs it as
	 * the shared private key. A null result from processWithString throws and leaves initialized
	 * false, so a later call tries again.
	 */
	public CmsEnvelope(String basePath, String signPriPath, String signPriPassword) throws IOException, CryptoException{
		if(initialized == true){
			return;
		}
		byte[] raw_key = CryptoUtil.readFile(signPriPath);
		PasswordPolicy p = new PasswordPolicy();
		byte[] decrytedpri = p.processWithString(raw_key, signPriPassword);

		if(decrytedpri == null){
			throw new CryptoException(StringDecoder.decode(""));
		}
		setPrivateKey(decrytedpri);
		initialized = true;
	}

	public CmsEnvelope(String basePath, String signPriPassword) throws IOException, CryptoException{
		if(initialized == true){
			return;
		}
		// The parameter shadows the static field, so this.basePath reaches the system-property
		// value.
		byte[] raw_key = CryptoUtil.readFile(basePath + this.basePath + CmsEnvelope.signPriFileName);
		PasswordPolicy p = new PasswordPolicy();
		byte[] decrytedpri = p.processWithString(raw_key, signPriPassword);

		if(decrytedpri == null){
			throw new CryptoException(StringDecoder.decode(""));
		}
		setPrivateKey(decrytedpri);
		initialized = true;
	}
	
	/**
	 * serverCert becomes the certificate placed in the record, and clientCert the protected key
	 * bytes unlocked with privatePassword.
	 */
	public byte[] encryptBytes(byte[] input, byte[] serverCert, byte[] clientCert, String privatePassword) throws CryptoException{
		return encryptMessage(input, serverCert, clientCert, privatePassword);
	}
	
	public byte[] encryptWithCertFiles(byte[] input, String serverCertPath, String clientSnkPath, String privatePassword)throws IOException, CryptoException{
		byte[] serverCert = CryptoUtil.readFile(serverCertPath);
		byte[] clientCert = CryptoUtil.readFile(clientSnkPath);
		
		return encryptMessage(input, serverCert, clientCert, privatePassword);
	}
	/**
	 * Reads the certificate file and the key file, each path joined from basePath, a decoded
	 * segment and a fixed file name.
	 */
	public byte[] encryptInDir(byte[] input, String basePath, String privatePassword) throws IOException, CryptoException{
		return encryptMessage(input, 
				CryptoUtil.readFile(basePath+AuthenticatorState.decode("")+CmsEnvelope.signCertFileName), 
				CryptoUtil.readFile(basePath+StringDecoder.decode("")+CmsEnvelope.signPriFileName), 
				privatePassword);
	}
	
	
	/**
	 * Passes the envelope through Base64Decoder.decode and builds a String with the platform
	 * default charset.
	 */
	public String encryptToText(byte[] input, byte[] serverCert, byte[] clientCert, String privatePassword) throws CryptoException{
		return new String(Base64Decoder.decode(encryptBytes(input, serverCert, clientCert, privatePassword)));
	}
	
	public String encryptToTextFromFiles(byte[] input, String serverCertPath, String clientSnkPath, String privatePassword)throws IOException, CryptoException{
		return new String(Base64Decoder.decode(encryptWithCertFiles(input, serverCertPath, clientSnkPath, privatePassword)));
	}
	public String encryptInDirToText(byte[] input, String basePath, String privatePassword) throws IOException, CryptoException{
		return new String(Base64Decoder.decode(encryptInDir(input, basePath, privatePassword)));
	}
	
	
	// base64encoded based
	public String encryptToBase64(byte[] input, byte[] serverCert, byte[] clientCert, String privatePassword) throws CryptoException{
		return Base64Encoder.encode(encryptBytes(input, serverCert, clientCert, privatePassword));
	}
	
	public String encryptFilesToBase64(byte[] input, String serverCertPath, String clientSnkPath, String privatePassword)throws IOException, CryptoException{
		return Base64Encoder.encode(encryptWithCertFiles(input, serverCertPath, clientSnkPath, privatePassword));
	}
	public String encryptInDirToBase64(byte[] input, String basePath, String privatePassword) throws IOException, CryptoException{
		return Base64Encoder.encode(encryptInDir(input, basePath, privatePassword));
	}	
	
	
	
	
	
	public byte[] signAndWrap(byte[] content, byte[] signPri) throws CryptoException{
		return signMessage(content, signPri);
	}
	
	public String signToText(byte[] content, byte[] signPri) throws CryptoException{
		return new String(Base64Decoder.decode(signMessage(content, signPri)));
	}
	
	public String signToBase64(byte[] content, byte[] signPri) throws CryptoException{
		return Base64Encoder.encode(signMessage(content, signPri));
	}
	
	/**
	 * Null input is rejected here; decryption also needs the static private key to be installed.
	 */
	public byte[] decryptBytes(byte[] dataEnvelope) throws CryptoException{
		if(dataEnvelope == null){
			throw new CryptoException(AuthenticatorState.decode(""));
		}else{
			return decryptEnvelope(dataEnvelope);
		}
	}
	
	public byte[] decryptEncoded(byte[] base64Data) throws CryptoException{
		byte[] decodedData = Base64Encoder.decodeBytes(base64Data);
		return decryptBytes(decodedData);
	}
	
	public byte[] decryptFromString(String base64Data) throws CryptoException{
		byte[] decodedData = Base64Encoder.decodeString(base64Data);
		return decryptBytes(decodedData);
	}
	
	public byte[] encryptInDirNoMeta(byte[] input, String basePath, String privatePassword) throws IOException, CryptoException{
		// no meta
		return encryptInDirWithMeta(input, basePath, privatePassword, null);
	}
	
	
	/**
	 * Reads the same two files as encryptInDir but calls buildEnvelope instead of encryptMessage,
	 * so session comes from an earlier encryptMessage call on this instance, if any.
	 */
	public byte[] encryptInDirWithMeta(byte[] input, String basePath, String privatePassword, String meta) throws IOException, CryptoException{
		return buildEnvelope(input, 
				CryptoUtil.readFile(basePath+AuthenticatorState.decode("")+CmsEnvelope.signCertFileName), 
				CryptoUtil.readFile(basePath+StringDecoder.decode("")+CmsEnvelope.signPriFileName), 
				privatePassword, meta);
	}
	/**
	 * Passes this.session, which only a prior encryptMessage on this instance sets, to Signer.sign
	 * together with meta.
	 */
	public byte[] buildEnvelope(byte[] input, byte[] signCert, byte[] signPri, String privatePassword, String meta) throws IOException, CryptoException{
		Signer signer = new Signer();
		byte[] signed = signer.sign(signCert, this.session, meta);
		// header attachaed: 0x01, input length (2 bytes), input, signed length (2 bytes), signed
		byte[] tmpBody = new byte[input.length+5+signed.length];
		// Both lengths are big-endian two-byte fields, so each must stay below 65536. For a
		// 300-byte input and a 128-byte signature the array is 433 bytes, with bytes 1 and 2 equal
		// to 0x01 and 0x2C.
		tmpBody[0] = 0x01;
		
		tmpBody[1] = (byte) ((input.length >>> 8) & 0xff);
		tmpBody[2] = (byte) ((input.length) & 0xff);
		System.arraycopy(input, 0, tmpBody, 3, input.length);
	
		tmpBody[3+input.length] = (byte)((signed.length >>> 8) & 0xFF);
		tmpBody[3+input.length+1] = (byte) ((signed.length) & 0xff);
		System.arraycopy(signed, 0, tmpBody, 3+input.length+2, signed.length);
		
		return tmpBody;
	}
	
}
