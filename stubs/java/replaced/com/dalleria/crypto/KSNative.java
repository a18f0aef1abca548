/*
 * Stand-in (stubs/java/replaced: a folder of its own, so that the compiler exclude of the
 * original does not hide it too) for the project's com.dalleria.crypto.KSNative, whose native libraries
 * (libKeySharpCryptoV1_3, libRSKSW_Android_Core) are not in the tree and can't be had. The original
 * file stays in src/main/java and is left out of the compiler (README, stubs/). This copy keeps its
 * Java wrappers that the app calls; the native methods become plain Java: getRandom (SecureRandom), getVersion (the
 * stand-in's own version) and getState (0) work, every other crypto-core call answers UNAVAILABLE
 * (void ones do nothing, boolean ones say false).
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWDefine;
import com.dalleria.ksw.RSKSWException;

@SuppressWarnings("static-access")
public final class KSNative
{
  /** Result of every crypto-core call this stand-in can't make */
  public static final int UNAVAILABLE = -8008;
  private static final String VERSION = "java-stand-in";
  private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();
  public static final String CRYPTO_NAME = "KeySharpCryptoV1_3";
  public static final String KSW_JNI_NAME = "RSKSW_Android_Core";
  private static final int bufferSize = 512;
  private static KSNative instance = null;


  private final int modeCode = 3;
  /**
   * Native key-info output is written into buffers of these sizes and copied out by the returned
   * length, so a result must fit in 2048 or 6144 bytes.
   */
  private final int mediumBufferSize = 2048;
  private final int largeBufferSize = 6144;

  /**
   * Maps a certificate to the algorithm code passed to the native signers: a KCDSA public key
   * gives 9 or 6, sha1RSA gives 2 and sha256RSA gives 20. Any other algorithm, or a certificate
   * whose parsing throws RSKSWException, gives -8141.
   */
  public int getSignAlg(byte[] bCert)
  {
    int nAlg = -8141;

    try
    {
      KSX509Util cert = new KSX509Util(bCert);
      if (KSDer.byteCompare(cert.vbSubjectPublicKeyAlgId, 0, KSOid.publickeyIDKCDSA, 0, KSOid.publickeyIDKCDSA.length) == 0)
      {
        KSDerType sno = KSDer.dINTEGER(cert.vbSubjectPublicKey, 0);

        // Both 256 and 257 select code 9. A DER INTEGER carries one extra leading zero byte when
        // its top bit is set, so the same size can show either length.
        if (sno.len == 257 || sno.len == 256)
          nAlg = 9;
        else
          nAlg = 6;
      }
      else if (cert.m_szSignatureAlgorithm.equals("sha1RSA"))
        nAlg = 2;
      else if (cert.m_szSignatureAlgorithm.equals("sha256RSA"))
        nAlg = 20;
    }
    catch(RSKSWException e)
    {
      return -8141;
    }

    return nAlg;
  }

  private KSNative( )
  {
  }

  /**
   * Creates the shared instance on the first call and returns that same one afterwards.
   */
  public static KSNative getInstance( )
  {
    if( null == instance )
    {
      instance = new KSNative( );
    }

    return instance;
  }

  public int checkSign( byte[] acCert, byte[] bt )
  {
    return checkSign(acCert, acCert.length, bt, bt.length );
  }

  /**
   * Finishes with no output buffer, zero length, the default certificate mode and no transaction
   * ID.
   */
  public int cmpFinal( )
  {
    return cmpFinal(null, 0, RSKSWDefine.RSKSWConstCertMode_DEFAULT, null );
  }

  /**
   * Attached signature with no signing time and no digest. A null certificate or key gives -8002,
   * a throw -8008, and every negative native result -8351.
   */
  public int CMSSign(byte[] out, byte[] binMulti, byte[] aucUserCert, byte[] aucUserKey )
  {
    if( null == aucUserCert || null == aucUserKey )
      return -8002;

    int nRet = 0;

    try
    {
      int iSignAlg = getSignAlg( aucUserCert );
      nRet = CmsSignAll( out, binMulti, binMulti.length, aucUserCert, aucUserCert.length, aucUserKey, aucUserKey.length, null, 0, null, 0, iSignAlg, false, null, 0 );
    }
    catch( Exception e )
    {
      return -8008;
    }

    if( nRet < 0 )
      return -8351;

    return nRet;
  }

  /**
   * Only the key is checked up front; a null certificate or out_len fails inside the try and
   * yields -8008. The algorithm comes from getRsaSignAlg, so only RSA certificates give a valid
   * code.
   */
  public int KoscomSign(byte[] out, byte[] out_len, byte[] aucUserCert, byte[] aucUserKey)
  {
    if( null == aucUserKey )
    	return -8501;
    int nRet = 0;

    try
    {
      nRet = KoscomSign(out, out_len, out_len.length, aucUserCert, aucUserCert.length, aucUserKey, aucUserKey.length, getRsaSignAlg(aucUserCert));
    }
    catch( Exception e )
    {
      return -8008;
    }

    if( nRet < 0 )
      return -8351;

    return nRet;
  }

  /**
   * The certificate only selects the algorithm; the native call receives the key alone.
   */
  public int KoscomBriefSign(byte[] out, byte[] out_len, byte[] aucUserCert, byte[] aucUserKey)
  {
    if( null == aucUserKey )
      return -8501;
    int nRet = 0;

    try
    {
      nRet = KoscomBriefSign(out, out_len, out_len.length, aucUserKey, aucUserKey.length, getRsaSignAlg(aucUserCert));
    }
    catch( Exception e )
    {
      return -8008;
    }

    if( nRet < 0 )
      return -8351;

    return nRet;
  }

  public int BriefSign(byte[] out, byte[] out_len, byte[] aucUserCert, byte[] aucUserKey) {
    if (null == aucUserKey)
      return -8501;
    int nRet = 0;

    // Codes 6 and 9, the KCDSA results of getSignAlg, go to GpkiBriefSign, which also takes the
    // certificate. Every other code goes to BriefSign with the key only.
    int signAlg = getSignAlg(aucUserCert);

    try {
      if (signAlg == 6 || signAlg == 9)
        nRet = GpkiBriefSign(out, out_len, out_len.length, aucUserCert, aucUserCert.length, aucUserKey, aucUserKey.length, signAlg);
      else
        nRet = BriefSign(out, out_len, out_len.length, aucUserKey, aucUserKey.length, signAlg);
    }
    catch (Exception e) {
      return -8008;
    }

    if (nRet < 0)
      return -8351;

    return nRet;
  }

  /**
   * Like getSignAlg but without the KCDSA branch, so a KCDSA certificate yields -8141.
   */
  private int getRsaSignAlg( byte[] bCert )
  {
    int nAlg = -8141;

    try
    {
      KSX509Util cert = new KSX509Util(bCert);

      if (cert.m_szSignatureAlgorithm.equals("sha1RSA"))
        nAlg = 2;
      else if (cert.m_szSignatureAlgorithm.equals("sha256RSA"))
        nAlg = 20;
    }
    catch(RSKSWException e)
    {
      return -8141;
    }

    return nAlg;
  }

  /**
   * Signing-time variant of CMSSign: the detached flag is true and a null signing time is sent
   * with length 0.
   */
  public int CMSSign(byte[] out, byte[] binMulti, byte[] aucUserCert, byte[] aucUserKey, byte[] aucSigningTime)
  {
    if( null == aucUserCert || null == aucUserKey )
      return -8002;

    int nRet = 0;

    try
    {
      int iSignAlg = getSignAlg( aucUserCert );
      nRet = CmsSignAll( out, binMulti, binMulti.length, aucUserCert, aucUserCert.length, aucUserKey, aucUserKey.length, null, 0, aucSigningTime, aucSigningTime == null ? 0 : aucSigningTime.length, iSignAlg, true, null, 0 );
    }
    catch( Exception e )
    {
      e.printStackTrace();
      return -8008;
    }

    if( nRet < 0 )
      return -8351;

    return nRet;
  }

  /**
   * No null checks and no try block here. A null certificate, key or digest throws
   * NullPointerException, and the native result is returned unmapped, so negative codes reach the
   * caller directly. The digest takes the place of the content, which is sent as null.
   */
  public int CMSSignDetached(byte[] out, byte[] pbMessageDigest, byte[] aucUserCert, byte[] aucUserKey, byte[] aucSigningTime)
  {
    return CmsSignAll( out, null, 0, aucUserCert, aucUserCert.length, aucUserKey, aucUserKey.length, null, 0, aucSigningTime, aucSigningTime == null ? 0 : aucSigningTime.length, getSignAlg(aucUserCert), true, pbMessageDigest, pbMessageDigest.length );
  }

  /**
   * nEncFile reaches the native call as its mode code; the input length comes from bEncFile. A
   * negative result is thrown as RSKSWException carrying that code. Otherwise the first nRet bytes
   * are returned, which is an empty array when nRet is 0.
   */
  public byte[] delEncryptedPrivateKeyInfo( byte[] bEncFile, int nEncFile ) throws RSKSWException
  {
    byte[] outKeyInfo = new byte[largeBufferSize];
    int nRet = DelEncryptedPrivateKeyInfo(outKeyInfo, bEncFile, bEncFile.length, nEncFile);
    if( 0 > nRet )
      throw new RSKSWException(nRet);

    byte[] ret = new byte[nRet];
    System.arraycopy(outKeyInfo, 0, ret, 0, nRet);

    return ret;
  }

  private int DelEncryptedPrivateKeyInfo( byte[] out_pri_key_info, byte[] enc_pri_key_file, int enc_pri_key_file_len, final int mode_code ) { return UNAVAILABLE; }

  public byte[] addEncryptedPrivateKeyInfo( byte[] bPinfo, byte[] bPwd, final int nPwd, byte[] aucSalt, int iterator, String oid ) throws RSKSWException
  {
    byte[] outPriKeyInfo = new byte[largeBufferSize]; // 6k

    // Arguments map by position: nPwd goes to the native mode parameter, bPwd to request_info, and
    // the constant 15 to the native parameter named nPwd.
    int nRet = this.AddEncryptedPrivateKeyInfo(outPriKeyInfo, bPinfo, bPinfo.length, nPwd, bPwd, bPwd.length, 15, iterator, aucSalt, aucSalt.length, oid);
    if( 0 > nRet )
      throw new RSKSWException(nRet);

    byte[] ret = new byte[nRet];
    System.arraycopy(outPriKeyInfo, 0, ret, 0, nRet);

    return ret;
  }
  private int AddEncryptedPrivateKeyInfo(byte[] out_enc_pri_key_info, byte[] pri_key_info, int pri_key_info_len, int mode, byte[] request_info, int request_info_len, int nPwd, int iterator, byte[] aucSalt, int saltLen, String oid ) { return UNAVAILABLE; }

  public byte[] getEncryptedPrivateKeyInfoByOid(byte[] aucEncKeyInfo, int nEncKeyInfo) throws RSKSWException
  {
    // Output is capped at 2048 bytes; error handling and trimming match
    // delEncryptedPrivateKeyInfo.
    byte[] outEncPriKeyInfo = new byte[mediumBufferSize];

    int nRet = this.GetEncryptedPrivateKeyInfoByOid(outEncPriKeyInfo, aucEncKeyInfo, aucEncKeyInfo.length, nEncKeyInfo);

    if( 0 > nRet )
      throw new RSKSWException(nRet);

    byte[] ret = new byte[nRet];
    System.arraycopy(outEncPriKeyInfo, 0, ret, 0, nRet);

    return ret;
  }
  private int GetEncryptedPrivateKeyInfoByOid(byte[] out_enc_pri_key_info, byte[] enc_pri_key_info, int enc_pri_key_info_len, int mode_code) { return UNAVAILABLE; }

  public int[] getOidList(byte[] aucKeyInfo) throws RSKSWException
  {
    // The native side fills at most three entries; a returned count above 3 would make the copy
    // loop throw ArrayIndexOutOfBoundsException.
    final int nBuffer = 3;
    int[] outOidList = new int[nBuffer];

    int nRet = this.GetOidList(outOidList, aucKeyInfo, aucKeyInfo.length);

    if( 0 > nRet )
      throw new RSKSWException(nRet);

    int[] ret = new int[nRet];

    for( int i = 0; i < nRet; i++ )
    {
      ret[i] = outOidList[i];
    }

    return ret;
  }
  private int GetOidList(int[] out_list, byte[] key_info, int key_info_len) { return UNAVAILABLE; }

  /**
   * Native entry points take each length separately from its array. The wrappers above derive it
   * from array.length; direct callers supply both themselves.
   */
  public int BriefSign(byte[] out, byte[] out_len, int out_len_len, byte[] key_buffer, int key_buffer_len, int alg_code) { return UNAVAILABLE; }
  public int GpkiBriefSign(byte[] out, byte[] out_len, int out_len_len, byte[] cert, int cert_len, byte[] key_buffer, int key_buffer_len, int alg_code) { return UNAVAILABLE; }
  public int KSVerifyChain(byte[] root, int root_len, byte[] cert, int cert_len) { return UNAVAILABLE; }
  public int KoscomBriefSign(byte[] out, byte[] out_len, int out_len_len, byte[] key_buffer, int key_buffer_len, int alg_code) { return UNAVAILABLE; }
  public int KoscomSign(byte[] out, byte[] out_len, int out_len_len, byte[] aucUserCert, int userCert_len, byte[] aucUserKey, int userKey_len, int iAlgCode) { return UNAVAILABLE; }

  /**
   * Callers pass either content or, for the detached variant, a precomputed digest in mdvalue;
   * whichever is unused goes as null with length 0.
   */
  public int CmsSignAll( final byte[] out, final byte[] content, final int content_len, final byte[] sign_cert, final int sign_cert_len, final byte[] sign_priv_key, final int sign_priv_key_len,final byte[] env_cacert, final int env_cacert_len, final byte[] signing_time, final int signing_time_len, final int sign_alg, final boolean detached, final byte[] mdvalue, final int mdvalue_len ) { return UNAVAILABLE; }

  public void setRSAPSS( final boolean bUsePSS ) { }
  public void setRSAOAEP( final boolean bUseOAEP ) { }

  public boolean getRSAPSS( ) { return false; }
  public boolean getRSAOAEP( ) { return false; }

  public int cmsEnv( final byte[] out, final byte[] user_pub_cert, final int user_pub_cert_len, final byte[] content, final int content_len ) { return UNAVAILABLE; }
  public int cmp_dPKIMessage( final byte[] random_data, final int random_data_len, final int idn_len ) { return UNAVAILABLE; }
  public void cmpInitCtx() { }
  public int cmpIssueInit( final String serverUrl, final String referenceNo, final int idn_len, final byte[] pin, final int pin_len, final byte[] caCert, final int caCert_len, final int attatch_cert, final int mode_code ) { return UNAVAILABLE; }
  public int cmpIssue1( final byte[] out_random_data ) { return UNAVAILABLE; }
  public int cmpIssue2( final byte[] out, final byte[] random_challenge, final int random_challenge_len, final int signGen ) { return UNAVAILABLE; }
  public void cmp_setPOPOSign( final byte[] sign, final int sign_len ) { }
  public int cmpPOPOSignSrc( final byte[] out_pkcs10, final byte[] in_publickey, final int in_publickey_len ) { return UNAVAILABLE; }
  public int cmpIssue3( final byte[] out, final byte[] random_data, final int random_data_len, final int idn_len ) { return UNAVAILABLE; }
  public int cmpGetUserCert( final byte[] out_user_cert ) { return UNAVAILABLE; }
  public int cmpGetCaCert( final byte[] out_ca_cert ) { return UNAVAILABLE; }
  public int cmpGetErrMsg( final byte[] out_err_msg ) { return UNAVAILABLE; }

  public int generateKeyPairRSA( final byte[] pub, final byte[] prv, final int[] prv_len, final int mode_code ) { return UNAVAILABLE; }
  public int checkKeyPairRSA( final byte[] keyBuffer, final int keyBufferLen, final byte[] certByte, final int certByteLen ) { return UNAVAILABLE; }
  public int SubjectPublicKeyInfo( final byte[] certBuffer, final byte[] spki, final int certBufferLen ) { return UNAVAILABLE; }

  public int asym_encrypt( final byte[] out, final byte[] plainText, final int plainText_len, final byte[] pri_key_buffer, final int pri_key_len, final int alg_code ) { return UNAVAILABLE; }
  public int asym_decrypt( final byte[] out, final byte[] cipherText, final int cipherText_len, final byte[] key_buffer, final int key_len, final int alg_code ) { return UNAVAILABLE; }
  public int asym_sign_kcdsa( final byte[] out, final byte[] hash, final int hash_len, final byte[] der_cert_buffer, final int der_cert_len, final byte[] der_pri_key_buffer, final int der_pri_key_len, final byte[] der_param, final int param_len, final int paramIdFlag, final int alg_code ) { return UNAVAILABLE; }
  public int asym_verify_kcdsa( final byte[] der_cert_buffer, final int der_cert_len, final byte[] hash, final int hash_len, final byte[] signdata, final int signdata_len, final byte[] der_param, final int param_len, final int paramIdFlag, final int alg_code ) { return UNAVAILABLE; }

  public int cmp_PKIMessage( final byte[] out, final int output_len ) { return UNAVAILABLE; }
  public void cmp_setPKIProtectionSign( final byte[] binSignedData, final int signedData_len, final int mode_code ) { }
  public int cmp_PKIProtectionSrc( final byte[] out_signed_data, final int user_cert_len ) { return UNAVAILABLE; }

  public int icrpcore(final byte[] in_param, final byte[] content, final byte[] content_len, final byte[] tsa_certBuffer, final int iModeCode) { return UNAVAILABLE; }
  public int icrpcore2(final byte[] in_param, final byte[] content, final byte[] content_len, final byte[] tsa_certBuffer, final int iModeCode) { return UNAVAILABLE; }
  public int changeState(final int state) { return UNAVAILABLE; }

  public int checkSign(byte[] acCert, int cert_len, byte[] bt, int bt_len ) { return UNAVAILABLE; }
  public int hash(byte[] out_msg, byte[] msg, int msg_len, int alg_code) { return UNAVAILABLE; }
  public int hash_init(int alg_code) { return UNAVAILABLE; }
  public int hash_update(byte[] msg, int msg_len) { return UNAVAILABLE; }
  public int hash_final(byte[] out_msg) { return UNAVAILABLE; }
  public int hmac(byte[] out_msg, byte[] msg, int msg_len, byte[] key, int key_len, int alg_code) { return UNAVAILABLE; }
  public int hmac_init(byte[] key, int key_len, int alg_code) { return UNAVAILABLE; }
  public int hmac_update(byte[] msg, int msg_len) { return UNAVAILABLE; }
  public int hmac_final(byte[] out_msg) { return UNAVAILABLE; }

  public int sym_encrypt(byte[] iv, byte[] key, int ivlen, byte[] data, int data_len, byte[] out, int out_len, int alg_code, int padding, int usePadding) { return UNAVAILABLE; }
  public int sym_decrypt(byte[] iv, byte[] key, int ivlen, byte[] data, int data_len, byte[] out, int out_len, int alg_code, int padding, int usePadding) { return UNAVAILABLE; }

  public int asym_sign(byte[] key_buffer, byte[] msg_buffer, int msg_len, byte[] out_msg, int out_len, int padding, int alg_code) { return UNAVAILABLE; }
  public int asym_verify(byte[] key_buffer, int key_len, byte[] msg_buffer, int msg_len, byte[] sign_buffer, int sign_len, int padding, int alg_code) { return UNAVAILABLE; }

  public int afkdf1(byte[] out_key, byte[] por, int por_len) { return UNAVAILABLE; }
  public int afkdf2(byte[] out_key, byte[] por, int por_len) { return UNAVAILABLE; }
  public int afkdf3(byte[] out_key, byte[] por, int por_len) { return UNAVAILABLE; }

  public int getVersion(byte[] out) {
    byte[] v = VERSION.getBytes();
    int n = Math.min(v.length, out.length);
    System.arraycopy(v, 0, out, 0, n);
    return n;
  }
  public int getState() { return 0; }

  public int cmpUpdateInit( final byte[] oldcertByte, final int oldcertByteLen, final byte[] oldkeyBuffer, final int oldkeyBufferLen, final byte[] caCert, final int caCert_len, final byte[] transId, final int transId_len, final int signGen, final int modeCode ) { return UNAVAILABLE; }
  public int cmpUpdate1( final byte[] out_random_data ) { return UNAVAILABLE; }
  public int cmpUpdate2( final byte[] out, final byte[] random_challenge, final int random_challenge_len ) { return UNAVAILABLE; }
  public int cmpUpdate3( final byte[] out, final byte[] random_data, final int random_data_len ) { return UNAVAILABLE; }
  public int cmpFinal( final byte[] out, final int out_len, final int mode_code, final String szTransactionID ) { return UNAVAILABLE; }
  public void cmpGetRandom4Exkey(byte[] b) { }
  public int cmpGetKmCert(byte[] out) { return UNAVAILABLE; }
  public int cmpGetKmKey(byte[] out) { return UNAVAILABLE; }
  public int cmpGetUserKey(byte[] out) { return UNAVAILABLE; }

  public int pkcs8UtilChangePassword( byte[] newKeyInfo, final byte[] aucEncPriKeyInfo, final int nEncPriKeyInfo, final byte[] aucNewPwd, final int iNewPwdLength, final byte[] aucOldPwd, final int iOldPwdLength ) { return UNAVAILABLE; }
  public int pkcs8PbesDecode( final byte[] out_pri_key_info, final byte[] key, final int key_len, final byte[] enc_pri_key_info, final int enc_pri_key_info_len ) { return UNAVAILABLE; }
  public int pkcs8PbesEncode( final byte[] out_enc_pri_key_info, final byte[] pri_key_info, final int pri_key_info_len, final byte[] key, final int key_len, final byte[] aucSalt, final int saltLen, final int nIterationCount, final int mode_code, final String oid) { return UNAVAILABLE; }
  public int pkcs12PFXEncode(final byte[] out_pfx_of_p12, final byte[] pbPrivateKey, final int key_len, final byte[] pbCertificate, final int certificate_len, final byte[] pbPassword, final int password_len) { return UNAVAILABLE; }
  public int pkcs12PFXEncodeEx(final byte[] out_pfx_of_p12, final byte[] pbPrivateKey, final int key_len, final byte[] pbCertificate, final int certificate_len, final byte[] used_ca_cert, final int used_ca_cert_len, final byte[] pbPassword, final int password_len, final byte[] pbSalt, final int salt_len) { return UNAVAILABLE; }
  public int pkcs12PFXDecode( final byte[] out_sdp_or_pfx, final byte[] out_cert, final byte[] password, final int password_len, final byte[] sdp_or_pfx, final int sdp_or_pfx_len ) { return UNAVAILABLE; }
  public int pkcs12PFXDecodeEx( final byte[] out_private_key_info, final byte[] out_private_key_info_len, final byte[] out_private_cert, final byte[] out_private_cert_len, final byte[] password, final int password_len, final byte[] pfx, final int pfx_len, final int macVerify ) { return UNAVAILABLE; }

  public int EnvIDNandRandom( byte[] out_buf, //out_buf(flag)
                                     byte[] idn, //in_idn
                                     int idn_len,
                                     byte[] certBuf, //in_cert(svrCert)
                                     int certBufLen,
                                     byte[] str_host,
                                     int str_host_len) { return UNAVAILABLE; }

  public int EnvIDNandRandomWhitoutIDN ( byte[] out_buf, //out_buf(flag)
                                         byte[] idn, //in_idn
                                         int idn_len,
                                         byte[] certBuf, //in_cert(svrCert)
                                         int certBufLen ) { return UNAVAILABLE; }


  public int qrdecrypt( byte[] out_buf, byte[] in_buf, int inBufLen, int mode_code ) { return UNAVAILABLE; }

  public int seed_decrypt_init( byte[] iv, byte[] key, int key_len ) { return UNAVAILABLE; }
  public int seed_decrypt_update( byte[] out, byte[] in, int in_len ) { return UNAVAILABLE; }
  public int seed_decrypt_final() { return UNAVAILABLE; }
  public int seed_encrypt_init( byte[] iv, byte[] key, int key_len ) { return UNAVAILABLE; }
  public int seed_encrypt_update( byte[] out, byte[] in, int in_len ) { return UNAVAILABLE; }
  public int seed_encrypt_final( byte[] out ) { return UNAVAILABLE; }

  public int getRandom(byte[] out, int out_len) {
    byte[] r = new byte[out_len];
    RANDOM.nextBytes(r);
    System.arraycopy(r, 0, out, 0, out_len);
    return out_len;
  }
}
