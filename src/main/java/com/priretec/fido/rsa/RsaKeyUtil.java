/*
 * Provides RSA helpers for 2048-bit keys: generating key pairs, signing and verifying, and
 * converting between DER structures and raw byte layouts. Public keys travel as a 256-byte modulus
 * followed by the exponent bytes. extractRawPublicKey builds that layout from a
 * SubjectPublicKeyInfo, and decodePublicKey turns it back into a PublicKey. Signatures can be
 * wrapped in a DER OCTET STRING and unwrapped again. Failures are mostly logged and rethrown as
 * TlvException, and the static block registers the provider before any getInstance call names
 * providerName.
 */
package com.priretec.fido.rsa;

import com.priretec.fido.uaf.exception.TlvException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.StringDecoder;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class RsaKeyUtil {

	private static final String signatureAlgorithm = "";
	public static final String providerName = "";

	static {
		// Runs once at class load, so every later getInstance call that passes providerName can
		// resolve the registered provider.
		Security.addProvider(new BouncyCastleProvider ());
	}

	/**
	 * RSA KeyPair를 생성한다.
	 */
	protected static KeyPair generateKeyPair() throws TlvException {

		try {

			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", providerName);
			// A 2048-bit key gives a 256-byte modulus and 256-byte signatures, which are the sizes
			// wrapOctets and decodePublicKey expect.
			generator.initialize(2048, SecureRandom.getInstance(""));
			return generator.generateKeyPair();
		} catch (Exception e) {
			OnePassLogger.e(providerName, StringDecoder.decode(""), e.getMessage());
			throw new TlvException(StringDecoder.decode(""));
		}
	}

	/**
	 * 256바이트 값을 DER OCTET STRING으로 인코딩한다. 길이가 256이 아니면 null을 반환한다.
	 */
	public static byte[] wrapOctets(byte[] origin) throws TlvException {
		// Only exactly 256 bytes, the size of a 2048-bit RSA signature, are encoded. Null or any
		// other length returns null instead of throwing.
		if(origin != null && origin.length == 256) {
			DEROctetString octetString = new DEROctetString(origin);

			try {
				return octetString.getEncoded();
			} catch (IOException e) {
				OnePassLogger.e(providerName, StringDecoder.decode(""), e.getMessage());
				throw new TlvException(StringDecoder.decode(""));
			}
		} else {
			return null;
		}

	}

	/**
	 * PKCS#8로 인코딩된 byte[]를 PrivateKey 객체로 복원
	 */
	public static PrivateKey decodePrivateKey(byte[] keyValue) throws TlvException {

		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyValue);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", providerName);
			return keyFactory.generatePrivate(keySpec);
		} catch (Exception e) {
			OnePassLogger.e(providerName, StringDecoder.decode(""), e.getMessage());
			throw new TlvException(StringDecoder.decode(""));
		}
	}

	/**
	 * modulus(256bytes) + exponent 형태의 byte[]로 PublicKey 객체를 구성
	 */
	public static PublicKey decodePublicKey(byte[] keyValue) throws TlvException {
		// At least 257 bytes are needed: 256 for the modulus and at least one exponent byte.
		if(keyValue == null || keyValue.length < 257) {
			throw new TlvException(StringDecoder.decode(""));
		}

		byte[] modulus = new byte[256];
		// The exponent takes every byte after the modulus, so its length varies. For example, a
		// 259-byte input gives a 3-byte exponent such as 01 00 01 (65537).
		byte[] pubExp = new byte[keyValue.length - 256];

		System.arraycopy(keyValue, 0, modulus, 0, 256);
		System.arraycopy(keyValue, 256, pubExp, 0, pubExp.length);

		// Signum 1 reads the bytes as unsigned big-endian, so a modulus whose top bit is set still
		// stays positive.
		BigInteger p = new BigInteger(1, modulus);
		BigInteger e = new BigInteger(1, pubExp);

		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(p, e);
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", providerName);
			return keyFactory.generatePublic(keySpec);
		} catch (Exception ex) {
			OnePassLogger.e(providerName, StringDecoder.decode(""), ex.getMessage());
			throw new TlvException(StringDecoder.decode(""));
		}
	}

	/**
	 * RSA Public Key 값을 추출한다.
	 *
	 * @return modulus(256bytes) + exponent
	 */
	public static byte[] extractRawPublicKey(byte[] pubKeyInfo) throws TlvException {
		ASN1Sequence pubKeyAsn1Seq;
		try {
			// The input is expected to be a SubjectPublicKeyInfo: a SEQUENCE holding an
			// AlgorithmIdentifier SEQUENCE and a BIT STRING.
			pubKeyAsn1Seq = (ASN1Sequence)ASN1Primitive.fromByteArray(pubKeyInfo);
		} catch (Exception e) {
			OnePassLogger.e(providerName, StringDecoder.decode(""), e.getMessage());
			throw new TlvException(StringDecoder.decode(""));
		}

		if(pubKeyAsn1Seq.getObjectAt(0) instanceof ASN1Sequence &&
			pubKeyAsn1Seq.getObjectAt(1) instanceof DERBitString) {
			//ok
		} else {
			throw new TlvException(StringDecoder.decode(""));
		}

		ASN1Sequence algTypeSeq = (ASN1Sequence)pubKeyAsn1Seq.getObjectAt(0);
		if(algTypeSeq.getObjectAt(0) instanceof ASN1ObjectIdentifier) {
			// The OID's string form must equal a fixed value, and any other algorithm is rejected.
			if(!((ASN1ObjectIdentifier)algTypeSeq.getObjectAt(0)).toString().equals("")) throw new TlvException(StringDecoder.decode(""));
		} else {
			throw new TlvException(StringDecoder.decode(""));
		}

		DERBitString bitStr = (DERBitString)pubKeyAsn1Seq.getObjectAt(1);

		ASN1Primitive ans1Primitive = null;
		// For RSA, the BIT STRING content is itself a DER SEQUENCE of modulus and public exponent.
		ASN1InputStream bis = new ASN1InputStream(bitStr.getBytes());
		try {
			ans1Primitive = bis.readObject();
		} catch (IOException e) {
			OnePassLogger.e(providerName, StringDecoder.decode(""), e.getMessage());
			throw new TlvException(StringDecoder.decode(""));
		} finally {
			// The stream is closed in finally even when reading fails, and an error from close is
			// ignored because the data is already read.
			try {
				bis.close();
			} catch (IOException e) {}
		}
		byte[] result = null;
		if(ans1Primitive instanceof ASN1Sequence) {
			ASN1Sequence ansSeq = (ASN1Sequence)ans1Primitive;
			if(ansSeq.size() == 2) {
				if(ansSeq.getObjectAt(0) instanceof ASN1Integer &&
						ansSeq.getObjectAt(1) instanceof ASN1Integer) {

					BigInteger modulus = ((ASN1Integer)ansSeq.getObjectAt(0)).getPositiveValue();
					BigInteger exponent = ((ASN1Integer)ansSeq.getObjectAt(1)).getPositiveValue();

					// toByteArray uses two's complement, so a 2048-bit modulus with its top bit
					// set comes out as 257 bytes with a leading 0x00.
					byte[] modBytes = modulus.toByteArray();
					byte[] expBytes = exponent.toByteArray();

					// The output is sized for the modulus plus the exponent, the same layout
					// decodePublicKey reads.
					result = new byte[256 + expBytes.length];

					// For example, 257 bytes starting with 0x00 are copied from index 1, dropping
					// the sign byte. Otherwise the first 256 bytes are copied as they are.
					if(modBytes.length == 257 && modBytes[0] == 0) {

						System.arraycopy(modBytes, 1, result, 0, 256);
						System.arraycopy(expBytes, 0, result, 256, expBytes.length);

					} else {

						System.arraycopy(modBytes, 0, result, 0, 256);
						System.arraycopy(expBytes, 0, result, 256, expBytes.length);

					}

					return result;
				}
			}
		}

		// This is reached when the inner structure is not a SEQUENCE of exactly two INTEGERs.
		throw new TlvException(StringDecoder.decode(""));

	}

	/**
	 * DER로 인코딩 된 SubjectPublicKeyInfo에서 공개키 데이터(BIT STRING)의 바이트를 추출
	 */
	public static byte[] extractPublicKeyBytes(byte[] der) throws TlvException {
		// Returns only the BIT STRING contents, without the algorithm identifier. For RSA this is
		// the DER modulus and exponent sequence.
		SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(der);
		return spki.getPublicKeyData().getBytes();
	}

	/**
	 * DER로 인코딩 된 PKCS#8 PrivateKeyInfo에서 내부 개인키의 DER 인코딩을 추출
	 */
	public static byte[] extractPrivateKeyBytes(byte[] der) throws TlvException {
		try {
			PrivateKeyInfo pkcs8PrivateKeyInfo = PrivateKeyInfo.getInstance(der);
			// Decodes the inner privateKey OCTET STRING. For RSA this yields the PKCS#1 private
			// key structure, which is then re-encoded as DER.
			ASN1Encodable privateKeyPrimitive = pkcs8PrivateKeyInfo.parsePrivateKey();
			return privateKeyPrimitive.toASN1Primitive().getEncoded();
		} catch (Exception ex) {
			// Unlike the other methods, this does not log; the underlying message is passed on in
			// the exception.
			throw new TlvException(ex.getMessage());
		}
	}

	/**
	 * DER OCTET STRING에서 내용 바이트를 꺼낸다.
	 */
	public static byte[] unwrapOctets(byte[] asn1Format) throws TlvException {
		DEROctetString derObject;

		try {
			// The cast assumes the top-level object is an OCTET STRING. This is the inverse of
			// wrapOctets.
			derObject = (DEROctetString)ASN1Primitive.fromByteArray(asn1Format);
		} catch (IOException e) {
			OnePassLogger.e(providerName, StringDecoder.decode(""), e.getMessage());
			throw new TlvException(StringDecoder.decode(""));
		}

		return derObject.getOctets();
	}

	/**
	 * Runs a round trip ten times, each with a fresh key pair: sign, wrap and unwrap the
	 * signature, rebuild the public key from its raw form, then verify.
	 */
	public  static void main(String[] args) throws Exception {

		KeyPair kp;
		byte[] origin = StringDecoder.decode("").getBytes("");
		byte[] preSignature;
		byte[] signature;
		PublicKey pk = null;

		for(int i=0;i < 10;i++)

		{
			kp = generateKeyPair();

			PrivateKey pr = kp.getPrivate();

			preSignature = sign(origin, pr);
			// Wrapping and then unwrapping must give back the same 256 bytes.
			signature = unwrapOctets(wrapOctets(preSignature));

			// getEncoded on the public key yields X.509 SubjectPublicKeyInfo DER, the input format
			// extractRawPublicKey parses.
			byte[] keyValue = kp.getPublic().getEncoded();

			byte[] keyValue_ = extractRawPublicKey(keyValue);
			pk = decodePublicKey(keyValue_);

			// Verifies with the rebuilt key rather than the generated one, so a false result means
			// the raw-key conversion or the wrapping changed something.
			boolean result = verify(origin, signature, pk);

			if(!result) {
				System.out.println(StringDecoder.decode(""));
			}
		}

		System.out.println(StringDecoder.decode(""));
	}

	/**
	 * RSA Sign. 
	 */
	public static byte[] sign(byte[] origin, PrivateKey key) throws TlvException {
		try {

			// A new Signature is created on every call, so calls share no signing state. The
			// algorithm comes from the class constant used by verify too.
			Signature sig = Signature.getInstance(signatureAlgorithm, providerName);

			sig.initSign(key);
			sig.update(origin);
			return sig.sign();

		} catch (Exception e) {
			OnePassLogger.e(providerName, StringDecoder.decode(""), e.getMessage());
			throw new TlvException(StringDecoder.decode(""));
		}
	}

	/**
	 * RSA Verify. 
	 */
	public  static boolean verify(byte[] origin, byte[] signature, PublicKey key) throws TlvException {
		try {
			Signature sig = Signature.getInstance(signatureAlgorithm, providerName);

			sig.initVerify(key);
			sig.update(origin);
			// A signature that does not match returns false, while exceptions raised during
			// verification are rethrown as TlvException.
			return sig.verify(signature);

		} catch (Exception e) {
			OnePassLogger.e(providerName, StringDecoder.decode(""), e.getMessage());
			throw new TlvException(StringDecoder.decode(""));
		}
	}

}
