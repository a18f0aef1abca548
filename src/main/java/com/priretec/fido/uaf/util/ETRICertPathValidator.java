/*
 * Certificate checks: a self-signature test on an X.509 certificate, and a private CRL fetch that
 * parses a revocation list read from a URL. Failures other than a bad signature or key are
 * rethrown as AuthException carrying only the message.
 */
package com.priretec.fido.uaf.util;

import com.priretec.fido.uaf.application.Authenticator;
import com.priretec.fido.uaf.application.StatusCode;
import com.priretec.fido.uaf.auth.common.AuthException;

import java.io.InputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

public class ETRICertPathValidator {

	public static boolean isSelfSigned(X509Certificate cert) throws  AuthException
    {
        try
        {
            PublicKey key = cert.getPublicKey();
            // Verifying with the certificate's own key succeeds only when the certificate signed
            // itself, so a signature or key mismatch returns false.
            cert.verify(key);
            return true;
        }
        catch (SignatureException sigEx)
        {
        	return false;
        }
        catch (InvalidKeyException keyEx)
        {
        	return false;
        }
        catch (CertificateException certEx)
        {
        	throw new AuthException(certEx.getMessage());
        }
        catch (NoSuchAlgorithmException noSaEx)
        {
        	throw new AuthException(noSaEx.getMessage());
        }
        catch (NoSuchProviderException noSpEx)
        {
        	throw new AuthException(noSpEx.getMessage());
        }
    }
	
	private static X509CRL downloadCrl(String crlURL) throws  AuthException
	{
		// Only URLs that start with one of the decoded prefixes are fetched; any other URL gives
		// null without opening a connection.
		if (!crlURL.startsWith(StatusCode.decodeString("")) &&
				!crlURL.startsWith(Authenticator.decodeString("")) &&
				!crlURL.startsWith(StatusCode.decodeString("")))
			return null;
			
		try
		{
		    URL    url  = new URL(crlURL);
		    InputStream crlStream = url.openStream();
		    try
		    {
		    	CertificateFactory cf = CertificateFactory.getInstance("");
		        return (X509CRL)cf.generateCRL(crlStream);
		    }
		    finally
		    {
		    	// Closing in finally releases the stream whether or not parsing succeeds.
		    	crlStream.close();
		    }
		} 
		catch (Exception e) 
		{
			throw new AuthException(e.getMessage());
		}
	}	

}
