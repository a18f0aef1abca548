/*
 * Runs the client side of a push-import exchange over KSNet connections and hands the received
 * certificate and key material to RSKSWCertManager. pushImport1 sends the caller's hash strings
 * under a freshly generated seed, which it keeps in SharedPreferences. pushImport2 reloads that
 * seed, derives a 16-byte key and 16-byte IV from it, fetches the server's body and then checks a
 * password before saving. readResponse is the shared reader: it fills the response and
 * hasSecondary fields that loadCertificateState later decrypts. The state between calls lives in
 * the instance, including a wrong-password counter checked against a limit shared by the whole
 * class.
 */
package com.dalleria.ksw;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalleria.crypto.KSICRProtocolTools;
import com.dalleria.crypto.KSNet;
import com.dalleria.crypto.KSNetException;
import com.dalleria.crypto.KSPkcs1;
import com.dalleria.crypto.KSPkcs5;
import com.dalleria.crypto.KSPkcs8Util;
import com.dalleria.crypto.KSSha1;
import com.dalleria.crypto.KSSha2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

final public class RSKSWPushRelay extends KSICRProtocolTools
{
    /**
     * Used twice in deriveKeyFromSeed: as the length of the digest chain that builds the salt, and
     * as the PBKDF2 iteration count.
     */
    static final int PBKDF2_ITERATIONS = 1024;
    /**
     * The 32 derived bytes are split in pushImport2: bytes 0-15 go to encKey and bytes 16-31 go to
     * encIv.
     */
    static final int DERIVED_KEY_LENGTH = 32;
    /**
     * readResponse reads exactly this many header bytes before it parses the command and the
     * payload length.
     */
    static final int HEADER_LENGTH = 44;
    static final int DIGEST_PREFIX_LENGTH = 4;
    /**
     * Static, so setMaxPasswordAttemptCount on any instance changes the limit for every instance.
     */
    private static int maxAttemptCount = 5;
    /**
     * Counts wrong passwords for this instance. It is reset only by a successful save or by
     * resetPasswordAttemptCount.
     */
    private int attemptCount					= 0;


	private byte[]	seed						= null;
    private byte[]  encIv                       = new byte[16];
    private byte[]  encKey                      = new byte[16];

    /**
     * Five ASCII '0' bytes, sent with every packet unless the constructor is given a non-empty
     * secret.
     */
    private byte[]  defaultSecret               = { '0' , '0' , '0' , '0' , '0' };
	private Context context						= null;

	private String	host						= null;
	private int 	port 						= 0;

	/**
	 * Each of the three connections is opened and closed by one exchange: primary and secondary by
	 * pushImport1, tertiary by pushImport2.
	 */
	KSNet primaryConnection						= null;
	KSNet secondaryConnection					= null;
	KSNet tertiaryConnection                    = null;

	/**
	 * Overwritten at the start of each public import call and replaced by every readResponse, so
	 * it holds only the latest exchange.
	 */
	Hashtable result							= null;

    /**
     * These four arrays are filled by loadCertificateState and zeroed and nulled by
     * clearSensitiveData after each password check.
     */
    private byte[] certificate                  = null;
    private byte[] encryptedKey                 = null;
    private byte[] certificateB                 = null;
    private byte[] keyB                         = null;

    /**
     * Body kept by readResponse. While it is non-null, pushImport2 skips the network step and goes
     * straight to password verification.
     */
    private byte[] response                     = null;

    /**
     * Set by readResponse for one result code, so that loadCertificateState also reads the third
     * and fourth fields.
     */
    private boolean hasSecondary                = false;

	public void close()
	{
		// Null checks skip connections that were never opened. A KSNetException is swallowed, so
		// close never reports a failure.
		try
		{
			if(primaryConnection != null) primaryConnection.close();
			if(secondaryConnection != null) secondaryConnection.close();
			if(tertiaryConnection != null) tertiaryConnection.close();
		}
		catch(KSNetException ex)
		{
		}
	}

	public Hashtable pushImport1(String hash1, String hash2)
    {
		result = new Hashtable();

		// Both hashes are needed because the second exchange sends them together. Any null is
		// rejected before any network activity.
		if(hash1 == null || hash2 == null)
		{
			result.put(KSPkcs1.anyValidIdentifierName(""), Integer.toString(RSKSWException.RSKSW_ERR_INVALID_INPUT));
			result.put(RSKSWSidManager.anyValidIdentifierName(""), new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT).getMessage());
			return result;
		}
		
		// A seed saved by an earlier call means that registration has happened before. It is sent
		// once more, with hash1 only, before a new seed replaces it.
		String seedStr = context.getSharedPreferences(KSPkcs1.anyValidIdentifierName(""), Context.MODE_PRIVATE).getString(RSKSWSidManager.anyValidIdentifierName(""),null);
		
		if(seedStr != null) {
			try
			{
				primaryConnection = new KSNet(this.host, this.port);
			}
			catch(KSNetException ex)
			{
				return errorResult("");
			}

			byte[] req1;
			try
			{
				// The stored seed is Base64 text, so it is decoded to bytes before it goes into
				// the packet.
				req1 = buildPacket(KSPkcs1.anyValidIdentifierName(""), RSKSWUtils.decode(seedStr, RSKSWUtils.RSKSW_ENCODING_BASE64), defaultSecret);
				req1 = appendField(req1, hash1);
			}
			catch(RSKSWException ex)
			{
				result.put(RSKSWSidManager.anyValidIdentifierName(""), Integer.toString(ex.errorCode));
				result.put(KSPkcs1.anyValidIdentifierName(""), ex.getMessage());
				return result;
			}

			try
			{
				primaryConnection.write(req1);
			}
			catch(IOException ex)
			{
				result.put(RSKSWSidManager.anyValidIdentifierName(""), "");
				result.put(KSPkcs1.anyValidIdentifierName(""), RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));

				try
				{
					primaryConnection.close();
				}
				catch(KSNetException ex1)
				{
					return errorResult("");
				}
				return result;
			}

			// The reply from this first exchange is not checked. It stays in result only if a
			// later step fails before the second readResponse replaces it.
			result = readResponse(primaryConnection);

			try
			{
				primaryConnection.close();
			}
			catch(KSNetException ex)
			{
				return errorResult("");
			}
		}

		// The new seed is made on every call, so the key later derived in pushImport2 depends on
		// the most recent pushImport1.
		seed = getValueBytes(generateSeedTable());
		
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(RSKSWSidManager.anyValidIdentifierName(""), Context.MODE_PRIVATE).edit();
			editor.putString(KSPkcs1.anyValidIdentifierName(""), RSKSWUtils.encode(seed, RSKSWUtils.RSKSW_ENCODING_BASE64));
			// apply writes asynchronously. A pushImport2 in the same process still reads the new
			// value through the in-memory preferences.
			editor.apply();
		}
		catch (RSKSWException e)
		{
			e.printStackTrace();
			result.put(RSKSWSidManager.anyValidIdentifierName(""), Integer.toString(e.errorCode));
			result.put(KSPkcs1.anyValidIdentifierName(""), e.getMessage());
			return result;
		}

		byte[] req;
		try
		{
			req = buildPacket(RSKSWSidManager.anyValidIdentifierName(""), seed, defaultSecret);
			// The packet carries hash1 and hash2, each with a 2-byte length prefix. The header
			// length is then patched to cover both.
			req = appendTwoFields(req, hash1, hash2);
		}
		catch(RSKSWException ex)
		{
			result.put(KSPkcs1.anyValidIdentifierName(""), Integer.toString(ex.errorCode));
			result.put(RSKSWSidManager.anyValidIdentifierName(""), ex.getMessage());
			return result;
		}

		try
		{
			secondaryConnection = new KSNet(this.host, this.port);
		}
		catch(KSNetException ex)
		{
			return errorResult("");
		}

		try
		{
			secondaryConnection.write(req);
		}
		catch(IOException ex)
		{
			result.put(KSPkcs1.anyValidIdentifierName(""), "");
			result.put(RSKSWSidManager.anyValidIdentifierName(""), RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));

			try
			{
				secondaryConnection.close();
			}
			catch(KSNetException ex1)
			{
				return errorResult("");
			}
			return result;
		}

		result = readResponse(secondaryConnection);

		try
		{
			secondaryConnection.close();
		}
		catch(KSNetException ex)
		{
			return errorResult("");
		}

		return result;
    }
	
	public RSKSWPushRelay(Context context, String host, int port, byte[] secret) throws RSKSWException
	{
		RSKSWLibrary _instance = RSKSWLibrary.getInstance(null);
		// A negative library state is thrown as the exception's error code, so no instance exists
		// when the push feature is unavailable.
		int ret = RSKSWLibrary.getLibraryState(RSKSWLibrary.FLAG_PUSH);

		if(ret < 0)
			throw new RSKSWException(ret);
		
		this.context = context;
		this.host = host;
		this.port = port;

		// A null or empty secret leaves the default five '0' bytes in place.
		if(secret != null && secret.length > 0) {
			this.defaultSecret = secret;
		}
	}
	
	/**
	 * Same check as the constructor, but it passes the context to getInstance and returns the code
	 * instead of throwing.
	 */
	public static int getLibraryState(Context context){
		RSKSWLibrary _instance = RSKSWLibrary.getInstance(context);
		int ret = RSKSWLibrary.getLibraryState(RSKSWLibrary.FLAG_PUSH);
		return ret;
	}

	/**
	 * Builds a new table, leaving the result field untouched: the code goes under one key and its
	 * translated message under the other.
	 */
	private Hashtable errorResult(String error)
	{
		Hashtable result = new Hashtable();
		result.put(RSKSWSidManager.anyValidIdentifierName(""), error);
		result.put(KSPkcs1.anyValidIdentifierName(""), RSKSWUtils.getTranslator().TranslateICRPErrorMessage(error));
		return result;
	}

	public RSKSWPushRelay(Context context, String host, int port) throws RSKSWException {
		this(context, host, port, null);
	}

	public Hashtable pushImport2(byte[] data) {
		result = new Hashtable();

		if(data == null || data.length == 0)
		{
			result.put(RSKSWSidManager.anyValidIdentifierName(""), Integer.toString(RSKSWException.RSKSW_ERR_INVALID_INPUT));
			result.put(KSPkcs1.anyValidIdentifierName(""), new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT).getMessage());
			return result;
		}

		// The key, the IV and the server body are loaded only once per instance. Later calls after
		// a wrong password reuse them and cost no network round trip.
		if(response == null) {
			try {
				SharedPreferences sharedPreferences = context.getSharedPreferences(RSKSWSidManager.anyValidIdentifierName(""), Context.MODE_PRIVATE);
				String seedStr = sharedPreferences.getString(KSPkcs1.anyValidIdentifierName(""),null);
				seed = RSKSWUtils.decode(seedStr, RSKSWUtils.RSKSW_ENCODING_BASE64);
				// Uses the seed just decoded into the field, which deriveKeyFromSeed reads
				// directly.
				byte[] key = deriveKeyFromSeed();
				System.arraycopy(key, 0, this.encKey, 0, 16);
				System.arraycopy(key, 16, this.encIv, 0, 16);
			} catch (RSKSWException e) {
				e.printStackTrace();
				result.put(RSKSWSidManager.anyValidIdentifierName(""), Integer.toString(e.errorCode));
				result.put(KSPkcs1.anyValidIdentifierName(""), e.getMessage());
				return result;
			}

			byte[] req = null;
			try
			{
				// This packet carries only the seed and the secret. Unlike pushImport1, no hash
				// fields are appended.
				req = buildPacket(RSKSWSidManager.anyValidIdentifierName(""), seed, defaultSecret);
			}
			catch(RSKSWException ex)
			{
				return errorResult("");
			}

			try
			{
				tertiaryConnection = new KSNet(this.host, this.port);
			}
			catch(KSNetException ex)
			{
				return errorResult("");
			}

			try
			{
				tertiaryConnection.write(req);
			}
			catch(IOException ex)
			{
				result.put(KSPkcs1.anyValidIdentifierName(""), "");
				result.put(RSKSWSidManager.anyValidIdentifierName(""), RSKSWUtils.getTranslator().TranslateICRPErrorMessage(""));

				try
				{
					tertiaryConnection.close();
				}
				catch(KSNetException ex1)
				{
					return result;
				}
				return result;
			}

			result = readResponse(tertiaryConnection);

			try
			{
				tertiaryConnection.close();
			}
			catch(KSNetException ex)
			{
				return errorResult("");
			}

			// Any result code other than the accepted values returns the server's answer and
			// leaves the password unchecked.
			String resCode = (String)result.get(KSPkcs1.anyValidIdentifierName(""));
			if(!resCode.equals("") && !resCode.equals(""))
			{
				return result;
			}
		}

		// Reached either after a fresh fetch or directly when response was already stored.
		result = verifyPasswordAndSave(data);
		return result;
	}

	private byte[] appendTwoFields(byte[] msg, String key, String value) throws RSKSWException
	{
		// getBytes uses the platform default charset, so the encoded length depends on it.
		byte[] buf1 = key.getBytes();
		byte[] buf2 = value.getBytes();

		// Each length must fit the 2-byte prefix, so at most 65535 bytes.
		if(buf1.length > 0xffff)
			throw new RSKSWException(KSPkcs1.anyValidIdentifierName(""));

		if(buf2.length > 0xffff)
			throw new RSKSWException(RSKSWSidManager.anyValidIdentifierName(""));

		// Two 2-byte length prefixes, one per field.
		final int headerLength = 2 * 2;
		int requestLen = headerLength + buf1.length + buf2.length;
		int totalLen = msg.length + requestLen;

		byte[] buf = new byte[totalLen];
		System.arraycopy(msg, 0, buf, 0, msg.length);

		int loc = msg.length;

		// field1 length (ignoring its header)
		buf[loc++] = (byte)((buf1.length >>> 8) & 0xff);
		buf[loc++] = (byte)(buf1.length & 0xff);

		// field1
		System.arraycopy(buf1, 0, buf, loc, buf1.length);
		loc += buf1.length;

		// field2 length (ignoring its header)
		buf[loc++] = (byte)((buf2.length >>> 8) & 0xff);
		buf[loc++] = (byte)(buf2.length & 0xff);

		// field2
		System.arraycopy(buf2, 0, buf, loc, buf2.length);
		loc += buf2.length;

		// total length
		int len = loc - 4;
		buf[2] = (byte)((len >>> 8) & 0xff);
		buf[3] = (byte)(len & 0xff);

		// cleanup
		Arrays.fill(buf1, (byte)0);
		Arrays.fill(buf2, (byte)0);

		return buf;
	}

	/**
	 * Single-field version of appendTwoFields, with the same 2-byte big-endian prefix and header
	 * patch. For example, 44 bytes plus "abc" gives 49 bytes, and 45 is written at bytes 2-3.
	 */
	private byte[] appendField(byte[] buf, String field) throws RSKSWException
	{
		byte[] buf1 = field.getBytes();
		if(buf1.length > 0xffff)
			throw new RSKSWException(RSKSWSidManager.anyValidIdentifierName(""));

		final int headerLength = 2;
		int requestLen = headerLength + buf1.length;
		int totalLen = buf.length + requestLen;

		byte[] buf2 = new byte[totalLen];
		System.arraycopy(buf, 0, buf2, 0, buf.length);

		int loc = buf.length;

		// field length (ignoring its header)
		buf2[loc++] = (byte)((buf1.length >>> 8) & 0xff);
		buf2[loc++] = (byte)(buf1.length & 0xff);

		// field
		System.arraycopy(buf1, 0, buf2, loc, buf1.length);
		loc += buf1.length;

		// total length
		int len = loc - 4;
		buf2[2] = (byte)((len >>> 8) & 0xff);
		buf2[3] = (byte)(len & 0xff);

		return buf2;
	}

	private Hashtable readResponse(KSNet server)
	{
		byte[] msg = new byte[HEADER_LENGTH];
		Hashtable result = new Hashtable();

		try
		{
			server.readFully(msg);
		}
		catch(IOException ex)
		{
			return errorResult("");
		}

		// The header starts with a command name. Only the listed names are accepted, so an
		// unexpected reply is rejected before its length is trusted.
		String cmd = readPrefixString(msg);
		if (!cmd.equals(RSKSWSidManager.anyValidIdentifierName("")) && !cmd.equals(KSPkcs1.anyValidIdentifierName("")) && !cmd.equals(RSKSWSidManager.anyValidIdentifierName(""))) {
			return errorResult("");
		}
		
		int len = 0;
		try
		{
			len = readPayloadLength(msg);
		}
		catch(RSKSWException ex)
		{
			return errorResult("");
		}

		// A negative length would make readBody return an empty array, so it is rejected here as
		// an error instead.
		if(len < 0)
		{
			return errorResult("");
		}

		byte[] body;
		try
		{
			body = readBody(server, len);
		}
		catch(IOException ex)
		{
			return errorResult("");
		}

		// The body is parsed twice: once for its leading result code and once for its decrypted
		// message.
		String code = readFirstFieldAsString(body);
		String res = decryptToString(body);

		result.put(KSPkcs1.anyValidIdentifierName(""), code);
		result.put(RSKSWSidManager.anyValidIdentifierName(""), res);

		// The body is kept only for this command and for certain codes. The second code also marks
		// that certificateB and keyB will follow.
		if (cmd.equals(KSPkcs1.anyValidIdentifierName(""))) {
			if (code.equals(""))
			{
				response = body;
				return result;
			}
			else if (code.equals(""))
			{
				response = body;
				hasSecondary = true;
			}
		}

		return result;
	}

	/**
	 * Reads the body in chunks of at most 8192 bytes. For example, a length of 20000 reads 8192,
	 * 8192 and then 3616. A length of 0 returns an empty array without reading.
	 */
	private static byte[] readBody(KSNet server, int len) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
		int remaining = len;
		while(remaining > 0)
		{
			byte[] part = new byte[Math.min(remaining, 8192)];
			server.readFully(part);
			out.write(part, 0, part.length);
			remaining -= part.length;
		}
		return out.toByteArray();
	}

    private Hashtable loadCertificateState()
    {
        Hashtable result = new Hashtable();

        // These keys are written in the opposite order from readResponse's table.
        String code = readFirstFieldAsString(response);
        String res = decryptToString(response);

        result.put(RSKSWSidManager.anyValidIdentifierName(""), code);
        result.put(KSPkcs1.anyValidIdentifierName(""), res);

		byte[] data;
        try
        {
            // The stored body is decrypted with the key and IV that pushImport2 derived from the
            // seed.
            data = decryptSeedPadded(response, encIv, encKey);
        }
        catch(Exception ex)
        {
            return errorResult("");
        }

        try
        {
            this.certificate = readLeadingField(data);
        }
        catch(Exception ex)
        {
            return errorResult(Integer.toString(RSKSWException.RSKSW_ERR_ICRP_IMPORT_INVALID_CERT));
        }

        try
        {
            this.encryptedKey = readSecondField(data);
        }
        catch(Exception ex)
        {
            return errorResult(Integer.toString(RSKSWException.RSKSW_ERR_ICRP_IMPORT_INVALID_KEY));
        }

        // The readers may return null instead of throwing, so both cases are checked.
        if(this.certificate == null)
        {
            return errorResult("");
        }

        if(this.encryptedKey == null)
        {
            return errorResult("");
        }

        // The third and fourth fields are expected only when readResponse saw the code that sets
        // hasSecondary.
        if(hasSecondary)
        {
            try
            {
                this.certificateB = readThirdField(data);
            }
            catch(Exception ex)
            {
                return errorResult(Integer.toString(RSKSWException.RSKSW_ERR_ICRP_IMPORT_INVALID_KMCERT));
            }

            try
            {
                this.keyB = readFourthField(data);
            }
            catch(Exception ex)
            {
                return errorResult(Integer.toString(RSKSWException.RSKSW_ERR_ICRP_IMPORT_INVALID_KMKEY));
            }

            if(this.certificateB == null)
            {
                return errorResult("");
            }

            if(this.keyB == null)
            {
                return errorResult("");
            }
        }

        return result;
    }

	private byte[] deriveKeyFromSeed() throws RSKSWException
	{
		// The salt is made from the seed itself by repeated hashing, with one chain per security
		// level.
		byte[] salt = new byte[20];

		// SHA-1: 1 digest of the seed plus 1023 further digests, 1024 in total. The 20-byte result
		// becomes the salt.
		if(securityLevel == RSKSWConstCRSecLevel_SHA1) {
			int i;

			KSSha1 sha1 = new KSSha1();
			byte[] tmp = sha1.digest(seed);
			for(i = 0; i < PBKDF2_ITERATIONS - 1; i++) {
				tmp = sha1.digest(tmp);
			}
			System.arraycopy(tmp, 0, salt, 0, 20);
		} else if(securityLevel == RSKSWConstCRSecLevel_SHA256) {
			int i;

			KSSha2 sha2 = new KSSha2();
			byte[] tmp = sha2.digest(seed);
			for(i = 0; i < PBKDF2_ITERATIONS - 1; i++) {
				// For SHA-256, each round hashes only the first 20 bytes of the previous digest.
				// The salt is the first 20 bytes of the last digest.
				tmp = sha2.digest(Arrays.copyOf(tmp, 20));
			}
			System.arraycopy(tmp, 0, salt, 0, 20);
		}

		KSPkcs5 pbdkf2 = new KSPkcs5();
		// Note that the seed is both the PBKDF2 password and the source of the salt.
		return pbdkf2.PBKDF2(this.seed, salt, PBKDF2_ITERATIONS, DERIVED_KEY_LENGTH);
	}

    private Hashtable verifyPasswordAndSave(byte[] password)
    {
		/* Validate password max count */
		if(attemptCount >= maxAttemptCount) {
			response = null;
			hasSecondary = false;
			clearSensitiveData();
			return errorResult("");
		}

	    // Decoded anew on each attempt, because clearSensitiveData wipes the arrays after every
	    // check.
	    Hashtable result = loadCertificateState();
		String resCode = (String)result.get(KSPkcs1.anyValidIdentifierName(""));
		if(!resCode.equals("") && !resCode.equals("")) {
			clearSensitiveData();
			return result;
		}

	    KSPkcs8Util importer = new KSPkcs8Util();
	    RSKSWCertManager manager = RSKSWCertManager.getInstance(context);

	    try
		{
			byte[] pass = null;
			// In MTRANSKEY mode the password is first decrypted from transkey data. Otherwise the
			// caller's bytes are used as they are.
			if(RSKSWCertManager.getCertPwdMode() == RSKSWShared.RSKSWConstCertPwdMode.MTRANSKEY) {
				pass = RSKSWUtils.getPasswdFromTranskeyEncData(RSKSWCertManager.keyFileSuffix.getBytes(), password);
			} else {
				pass = password;
			}

		    boolean ret = importer.checkPwd(this.encryptedKey, pass);

			// Without MTRANSKEY, pass is the caller's data array, so the caller's password bytes
			// are zeroed too.
			if(pass != null) Arrays.fill(pass, (byte)0);

		    if(ret)
            {
                // Four-part save when either secondary part exists, otherwise a two-part save.
                if(this.certificateB != null || this.keyB != null)
                {
                    ret = manager.saveCert(this.certificate, this.encryptedKey, this.certificateB, this.keyB);
                    clearSensitiveData();

                    if(ret)
                    {
						// The counter restarts only after a successful save. A failed save does
						// not count as a wrong password.
						attemptCount = 0;
						return errorResult("");
                    }
                    else
                    {
                        return errorResult("");
                    }
                }
                else
                {
                    ret = manager.saveCert(this.certificate, this.encryptedKey);
                    clearSensitiveData();

                    if(ret)
                    {
						attemptCount = 0;
						return errorResult("");
                    }
                    else
                    {
                        return errorResult("");
                    }
                }
            }
	    }
	    catch (IOException ex)
	    {
	        ex.printStackTrace();
			// The entries are added to the table returned by loadCertificateState, overwriting its
			// code and message.
			result.put(RSKSWSidManager.anyValidIdentifierName(""), Integer.toString(RSKSWException.RSKSW_ERR_IO));
			result.put(KSPkcs1.anyValidIdentifierName(""), new RSKSWException(RSKSWException.RSKSW_ERR_IO).getMessage());
			clearSensitiveData();
			return result;
	    }
		catch(RSKSWException ex)
		{
			ex.printStackTrace();
			result.put(RSKSWSidManager.anyValidIdentifierName(""), Integer.toString(ex.errorCode));
			result.put(KSPkcs1.anyValidIdentifierName(""), ex.getMessage());
			clearSensitiveData();
			return result;
		}

	    // report that the password is incorrect
		result.put(RSKSWSidManager.anyValidIdentifierName(""), Integer.toString(RSKSWException.RSKSW_ERR_INVALID_PASSWORD));
		result.put(KSPkcs1.anyValidIdentifierName(""), RSKSWUtils.getTranslator().TranslateKSExceptionErrorMessage(RSKSWException.RSKSW_ERR_INVALID_PASSWORD));
		// Only a wrong password raises the counter. The stored response stays, so the next
		// pushImport2 retries without network traffic.
		++attemptCount;
		clearSensitiveData();
        return result;
    }

    private void clearSensitiveData()
    {
	    // Null checks are needed because a failed load can leave only some of the arrays set.
	    if(this.certificate != null)
	        Arrays.fill(this.certificate, (byte)0);

	    if(this.encryptedKey != null)
	        Arrays.fill(this.encryptedKey, (byte)0);

	    if(this.certificateB != null)
	        Arrays.fill(this.certificateB, (byte)0);

	    if(this.keyB != null)
	        Arrays.fill(this.keyB, (byte)0);

	    this.certificate = null;
	    this.encryptedKey = null;
	    this.certificateB = null;
	    this.keyB = null;
    }
	public int getMaxPasswordAttemptCount() {
		return maxAttemptCount;
	}



	/**
	 * This is the only way, other than a successful save, to lift the lockout that
	 * verifyPasswordAndSave enforces.
	 */
	public void resetPasswordAttemptCount() {
		attemptCount = 0;
	}



	/**
	 * The value goes into a static field, so it applies to all instances. It is compared with
	 * attemptCount on the next verification.
	 */
	public void setMaxPasswordAttemptCount(int _maxAttemptCount) {
		maxAttemptCount = _maxAttemptCount;
	}



	/**
	 * The number of wrong passwords since the last reset or successful save.
	 */
	public int getCurrentPasswordAttemptCount() {
		return attemptCount;
	}
}
