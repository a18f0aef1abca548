/*
 * Generates EC key pairs, signs and verifies messages through the JCA, and converts between the
 * DER SEQUENCE of two INTEGERs that the provider's signatures use and a fixed 64-byte r||s form in
 * which each half is 32 bytes, big-endian. Public keys travel as an uncompressed point:
 * extractPublicKeyBits pulls the point bytes out of an X.509 SubjectPublicKeyInfo after checking
 * its two object identifiers, and parsePublicKey rebuilds a PublicKey from those bytes on a named
 * curve. Caught exceptions are logged through OnePassLogger and rethrown as TlvException, with
 * only their message kept in the log.
 */
package com.priretec.fido.rsa;

import com.priretec.fido.uaf.exception.TlvException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.FailAuthContext;
import com.dalleria.oms.asm.utility.StringUnscrambler;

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

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.interfaces.ECPublicKey;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECParameterSpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;
import org.spongycastle.math.ec.ECCurve;
import org.spongycastle.math.ec.ECPoint;

/**
 * 여러가지 signature 타입 변환
 */

public class EcdsaSigning
{
  static
  {
    // Registers the BouncyCastleProvider with the JCA once, when the class is first loaded, so it
    // is in place before any method below asks for a provider.
    Security.addProvider( new BouncyCastleProvider() );
  }
  public static final String EMPTY_VALUE="";
  
  private final static String EMPTY_PRIVATE="";
  public static final String EMPTY_PUBLIC="";
  /**
   * Initialises a generator with a named curve's parameters and a SecureRandom instance, and
   * returns a fresh pair on each call; any failure to find the algorithm, provider, curve or
   * random source becomes a TlvException.
   */
  protected static KeyPair generateKeyPair()
    throws TlvException
  {
    try
    {
      KeyPairGenerator g = KeyPairGenerator.getInstance( "" , "" );  
      ECParameterSpec ecSpec = ECNamedCurveTable.getParameterSpec( "" );  
      g.initialize( ecSpec, SecureRandom.getInstance("") );
      return g.generateKeyPair();
    } catch( Exception ex ) {
      OnePassLogger.e( "" , StringUnscrambler.unscramble(""), ex.getMessage() );
      throw new TlvException( FailAuthContext.unscrambleString("") );
    }
  }
  
  /**
   * Converts a raw 64-byte r||s signature into a DER encoded sequence.
   */
  public static byte[] encodeSignature( byte[] signature )
    throws TlvException
  {
    // Only the first 64 bytes are read, so a longer array is accepted and its tail ignored; null
    // or a shorter array is rejected.
    if( signature==null || signature.length < 64 ) throw new TlvException();
    byte[] ar = new byte[32];
    byte[] as = new byte[32];
    System.arraycopy( signature, 0, ar, 0, 32 );
    System.arraycopy( signature, 32, as, 0, 32 );
    // Signum 1 reads each 32-byte half as an unsigned magnitude, so a half that starts with 0x80
    // stays positive; DER then adds a leading 0x00, giving a 33-byte INTEGER body.
    BigInteger r = new BigInteger( 1, ar );
    BigInteger s = new BigInteger( 1, as );
    ASN1EncodableVector v = new ASN1EncodableVector();
    v.add( new ASN1Integer(r) );
    v.add( new ASN1Integer(s) );
    try
    {
      return new DERSequence(v).getEncoded( FailAuthContext.unscrambleString("") );
    } catch( IOException ex ) {
      OnePassLogger.e( "", StringUnscrambler.unscramble(""), ex.getMessage() );
      throw new TlvException( FailAuthContext.unscrambleString("") );
    }
  }
  
  /**
   * Expects PKCS#8 encoded bytes, the form PrivateKey.getEncoded returns for such keys; malformed
   * or mismatched input surfaces as TlvException.
   */
  public static PrivateKey parsePrivateKey( byte[] keyBits )
    throws TlvException
  {
    try
    {
      KeyFactory kf = KeyFactory.getInstance( "" , "" );
      PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec( keyBits );  
      return kf.generatePrivate(encodedKeySpec);
    } catch( Exception ex ) {
      OnePassLogger.e( "", FailAuthContext.unscrambleString(""), ex.getMessage() );
      throw new TlvException( StringUnscrambler.unscramble("") );
    }
  }
  
  public static PublicKey parsePublicKey( byte[] keyBits )
    throws TlvException
  {
    // Only the uncompressed point form is accepted: the leading byte 4 followed by both
    // coordinates.
    if( keyBits == null || keyBits[0] != (byte)4 ) 
      throw new TlvException( StringUnscrambler.unscramble("") );
    KeyFactory kf = null;
    try
    {
      kf = KeyFactory.getInstance( "" , "" );
    } catch( Exception ex ) {
      OnePassLogger.e( "", FailAuthContext.unscrambleString(""), ex.getMessage() );
      throw new TlvException( StringUnscrambler.unscramble("") );
    }
    ECParameterSpec params = ECNamedCurveTable.getParameterSpec( "" );
    ECCurve curve = params.getCurve();
    // decodePoint sits outside both try blocks, so any exception it throws reaches the caller
    // without being converted to TlvException.
    ECPoint ecPoint = curve.decodePoint( keyBits );  
    ECPublicKeySpec pubKeySpec = new ECPublicKeySpec( ecPoint, params );
    try
    {
      ECPublicKey pk = (ECPublicKey)kf.generatePublic( pubKeySpec );
      return pk;
    } catch( Exception ex ) {
      OnePassLogger.e( "", FailAuthContext.unscrambleString(""), ex.getMessage() );
      throw new TlvException( StringUnscrambler.unscramble("") );
    }
  }
  
  public static byte[] extractPublicKeyBits( byte[] encodedPublicKey )
    throws TlvException
  {
    ASN1Sequence s = null;
    try
    {
      // Expected shape: SEQUENCE { SEQUENCE { algorithm OID, curve OID }, BIT STRING point }.
      s = (ASN1Sequence)ASN1Primitive.fromByteArray( encodedPublicKey );
    } catch( Exception ex ) {
      OnePassLogger.e( "" , StringUnscrambler.unscramble(""), ex.getMessage() );
      throw new TlvException( FailAuthContext.unscrambleString("") );
    }

    // The shape is checked before the casts below, so a wrong structure is reported as
    // TlvException rather than as ClassCastException.
    if( !( s.getObjectAt(0) instanceof ASN1Sequence ) 
        || !( s.getObjectAt(1) instanceof DERBitString ) )
    {
      throw new TlvException( FailAuthContext.unscrambleString("") );
    }
    
    ASN1Sequence x = (ASN1Sequence)s.getObjectAt(0);  
    if( ! (x.getObjectAt(0) instanceof ASN1ObjectIdentifier) )
      throw new TlvException( StringUnscrambler.unscramble("") );
    ASN1ObjectIdentifier oid1 = (ASN1ObjectIdentifier)x.getObjectAt(0);
    // Both identifiers must equal fixed strings exactly, which pins the key algorithm and the
    // curve that parsePublicKey assumes.
    if( ! oid1.toString().equals( "" ) )
      throw new TlvException( StringUnscrambler.unscramble("") );
    ASN1ObjectIdentifier oid2 = (ASN1ObjectIdentifier)x.getObjectAt(1);
    if( ! oid2.toString().equals( "" ) )
      throw new TlvException( FailAuthContext.unscrambleString( "") );
    // The bit string content is the encoded point that parsePublicKey takes as input.
    return ( (DERBitString)s.getObjectAt(1) ).getBytes();
    
  }
  
  /**
   * Converts a DER encoded signature into a raw 64-byte r||s signature.
   */
  public static byte[] decodeSignature( byte[] rawSignature )
    throws TlvException
  {
    ASN1Sequence s = null;
    try
    {
      s = (ASN1Sequence)ASN1Primitive.fromByteArray(rawSignature);
    } catch( Exception ex ) {
      OnePassLogger.e( "", FailAuthContext.unscrambleString(""), ex.getMessage() );
      throw new TlvException( StringUnscrambler.unscramble("") );
    }
    BigInteger r = ASN1Integer.getInstance(s.getObjectAt(0)).getValue(); 
    BigInteger x = ASN1Integer.getInstance(s.getObjectAt(1)).getValue(); 
    byte[] ar = r.toByteArray();
    byte[] as = x.toByteArray();
    byte[] signature = new byte[64];
    
    // toByteArray gives minimal two's-complement bytes, so a 256-bit value with its top bit set
    // comes out as 33 bytes beginning with 0; anything longer cannot fit in 32 bytes.
    if ( ar.length > 33 || as.length > 33 )
      throw new TlvException( FailAuthContext.unscrambleString("") );
    // Each value is right-aligned in its 32-byte half, with leading zeros left in place. Example:
    // 33 bytes with ar[0]==0 copies 32 bytes to offset 0; 31 bytes with a nonzero first byte
    // copies to offsets 1..31, and byte 0 stays 0.
    if( ar[0] == 0 ) System.arraycopy(ar, 1, signature, 32-(ar.length-1), ar.length-1);
    else System.arraycopy(ar, 0, signature, 32-ar.length, ar.length  );
    if( as[0] == 0 ) System.arraycopy(as, 1, signature, 64-(as.length-1), as.length-1);
    else System.arraycopy(as, 0, signature, 64-as.length, as.length  );
    return signature;
  }
    
  /** Generates key pairs and runs 1000 signature
  *  and verification cycles with conversions
  * @throws Exception
  */
  public static void main( String[] args )
    throws Exception
  {
    // Round trip repeated 1000 times with fresh keys: the DER signature goes to raw 64 bytes and
    // back, the public key goes to point bits and back, and then the signature is verified; a
    // failed check prints both signature lengths.
    for( int i=0; i<1000; i++ )
    {
      KeyPair pair = generateKeyPair();
      byte[] plainMessage = StringUnscrambler.unscramble("").getBytes("");
      byte[] encodedSignature = sign(plainMessage, pair.getPrivate());
      byte[] decodedSignature=null;
      decodedSignature = decodeSignature( encodedSignature );
      // Turns the raw form back into DER, because verify takes the DER form.
      decodedSignature = encodeSignature( decodedSignature );
      byte[] publicBits=null;
      publicBits = pair.getPublic().getEncoded();
      publicBits = extractPublicKeyBits( publicBits );
      PublicKey pkey = parsePublicKey(publicBits);
      boolean ok = verify(FailAuthContext.unscrambleString("").getBytes(""), decodedSignature, pkey );
      if( !ok ) System.out.println( StringUnscrambler.unscramble("") + encodedSignature.length + FailAuthContext.unscrambleString("") + decodedSignature.length );
    }
    System.out.println( StringUnscrambler.unscramble("") );
  }

  /**
   * Returns the provider's output unchanged; main and SignatureFacade pass it to decodeSignature,
   * which expects a DER SEQUENCE of two INTEGERs.
   */
  public static byte[] sign(byte[] message, PrivateKey privateKey)
    throws TlvException
  {
    byte[] signatureBits=null;  
    try
    {
      Signature ecdsa = Signature.getInstance( "" , "" );
      ecdsa.initSign(privateKey);
      ecdsa.update(message);  
      signatureBits = ecdsa.sign();
    } catch( Exception ex ) {
      OnePassLogger.e( "", StringUnscrambler.unscramble(""), ex.getMessage() );
      throw new TlvException( FailAuthContext.unscrambleString("") );
    }
    return signatureBits;
  }
  
  /**
   * signatureBits must be in the form sign returns, so 64-byte r||s input has to go through
   * encodeSignature first. A false result means a mismatch, while a TlvException means
   * verification could not run, for example when the signature bytes are malformed.
   */
  public static boolean verify( byte[] message, byte[] signatureBits, PublicKey publicKey )
    throws TlvException
  {
    try
    {
      Signature ecdsa = Signature.getInstance( "", "" );
      ecdsa.initVerify( publicKey );
      ecdsa.update(message);  
      return ecdsa.verify(signatureBits);
    } catch( Exception ex) {
      OnePassLogger.e( "", FailAuthContext.unscrambleString( ""), ex.getMessage() );
      throw new TlvException( StringUnscrambler.unscramble("") );
    }
  }
  
}
