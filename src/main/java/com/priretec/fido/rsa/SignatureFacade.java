/*
 * Package-private sign and verify helpers route to RsaKeyUtil or EcdsaSigning and differ in
 * whether the signature bytes are converted on the way. The EcdsaSigning signers return either the
 * DER form or the 64-byte r||s form, and a verifier has to receive the form its paired signer
 * produced.
 */
package com.priretec.fido.rsa;

import com.priretec.fido.uaf.exception.TlvException;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Signing and verification variants that convert signature encodings where needed.
 */

class SignatureFacade
{
  /**
   * Applies unwrapOctets before verifying, which mirrors signEncoded, where wrapOctets is applied
   * to the RsaKeyUtil signature.
   */
  static boolean verifyUnwrapped(byte[] message, byte[] octets, PublicKey publicKey) throws TlvException
  {
	return RsaKeyUtil.verify( message, RsaKeyUtil.unwrapOctets(octets), publicKey );
  }

  static boolean verifyDirect(byte[] message, byte[] signature, PublicKey publicKey) throws TlvException
  {
    return RsaKeyUtil.verify( message, signature, publicKey );
  }

  static boolean verifyAlternate(byte[] message, byte[] signature, PublicKey publicKey) throws TlvException
  {
    return EcdsaSigning.verify( message, signature, publicKey );
  }

  /**
   * Takes the 64-byte r||s form that signAlternateConverted and signDecoded return and re-encodes
   * it to DER; input shorter than 64 bytes throws TlvException.
   */
  static boolean verifyAlternateConverted(byte[] message, byte[] signature, PublicKey publicKey) throws TlvException
  {
    return EcdsaSigning.verify( message, EcdsaSigning.encodeSignature(signature), publicKey );
  }

  /**
   * Passes the bytes on unchanged, so they must already be in the DER form sign returns, as with
   * verifyAlternate.
   */
  static boolean verifyRaw(byte[] message, byte[] rawSignature, PublicKey publicKey) throws TlvException
  {
    return EcdsaSigning.verify( message, rawSignature, publicKey );
  }

  static boolean verifyRawConverted(byte[] message, byte[] signature, PublicKey publicKey) throws TlvException
  {
	  // Does the same conversion as verifyAlternateConverted.
	  return EcdsaSigning.verify( message, EcdsaSigning.encodeSignature(signature), publicKey );
  }

  static byte[] signEncoded(byte[] message, PrivateKey privateKey) throws TlvException
  {
    return RsaKeyUtil.wrapOctets( RsaKeyUtil.sign( message, privateKey ) );
  }

  static byte[] signPlain(byte[] message, PrivateKey privateKey) throws TlvException
  {
    return RsaKeyUtil.sign( message, privateKey );
  }

  static byte[] signAlternate(byte[] message, PrivateKey privateKey) throws TlvException
  {
    return EcdsaSigning.sign( message, privateKey );
  }

  static byte[] signAlternateConverted(byte[] message, PrivateKey privateKey) throws TlvException
  {
    // Turns the DER signature into the 64-byte r||s form, which pairs with the Converted
    // verifiers.
    return EcdsaSigning.decodeSignature( EcdsaSigning.sign( message, privateKey ) );
  }

  static byte[] signRaw(byte[] message, PrivateKey privateKey) throws TlvException
  {
    return EcdsaSigning.sign( message, privateKey );
  }

  /**
   * Gives the same result as signAlternateConverted, in two steps.
   */
  static byte[] signDecoded(byte[] message, PrivateKey privateKey) throws TlvException
  {
    byte[] signature = EcdsaSigning.sign( message, privateKey );
    return EcdsaSigning.decodeSignature( signature );
  }
}
