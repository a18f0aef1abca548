package com.quarira.transkey.crypto;

import com.quarira.transkey.Utils;
import com.quarira.transkey.crypto2.Sha1;
import com.quarira.transkey.pattern.zhanghai.PemStrings;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DerivedKeySet extends StringTable {

    protected int iterationExponent;

    public DerivedKeySet() {
        iterationExponent = -1;
    }

    protected String getCipherTransformation() {
        return PemStrings.decode("");
    }

    protected String getMacAlgorithm() {
        return "";
    }

    /**
     * Algorithm for generating a key set.
     * 
     * @return Key set algorithm name.
     */
    @Override
    public String getName() {
        return PemStrings.decode("");
    }

    /**
     * Returns the iteration value used to make the keys for the key set.
     *
     * @return Iteration parameter, or -1 if the keys were not derived from a password.
     */
	@Override
	public int getIterationExponent() {
	    return iterationExponent;
	}
	
    /**
     * Returns the length of each key in bytes.
     * @return Length of key.
     */
	 @Override
	 public int getKeyLength() {
	     return (getCipherKeyBits() + getMacKeyBits()) / 8;
	 }

	 /**
	  * Determine if the key set is available on this system.
	  * @return True if key set is available, false if not.
	  */
	 @Override
	 public boolean isAvailable() {
        try {
            cipher = Cipher.getInstance(getCipherTransformation());
        }
        catch (Exception e) {
            return false;
        }
	     return true;
	 }
	 
	 /**
	    * Initializes the keys in this set using passphrase-based keys
	    * @param password
	    * @param iterationExponent
		* @throws java.io.UnsupportedEncodingException
		* @throws NoSuchAlgorithmException
		* @throws InvalidKeySpecException
		*/
	 @Override
	 public void init(String password, int iterationExponent)
	         throws NoSuchAlgorithmException, InvalidKeySpecException,
	         UnsupportedEncodingException, GeneralSecurityException {
		 if (password.length() == 0) {
	           throw new IllegalArgumentException(Sha1.xorString(""));
	       }
	       if (!(iterationExponent >= 1 && (iterationExponent < 32 || iterationExponent >= 64))) {
	           throw new IllegalArgumentException(PemStrings.decode(""));
	       }
		 final byte[] key = Pbkdf2Helper.derive(getPrfAlgorithm(), password.getBytes(Sha1.xorString("")),
	    		   getSalt(), (iterationExponent < 64) ? (1 << iterationExponent) : iterationExponent, 64);
	     cipher = Cipher.getInstance(getCipherTransformation());
	     encryptionKey = new SecretKeySpec(Utils.copyOfRange(key, 0, 32), getCipherKeyAlgorithm());
	     mac = Mac.getInstance(getMacAlgorithm());
	     macKey = new SecretKeySpec(Utils.copyOfRange(key, 32, 64), getMacAlgorithm());
	     this.iterationExponent = iterationExponent;
	 }

	 /**
	  * Creates a new, uninitialized key set of the same kind.
	  *
	  * @return New key set.
	  */
	 @Override
	 public StringTable newInstance() {
		return new DerivedKeySet();
	}

    protected byte[] getSalt() {
        return new byte[0];
    }

    protected int getCipherKeyBits() {
        return 256;
    }

    protected int getMacKeyBits() {
        return 256;
    }

    protected String getPrfAlgorithm() {
        return Sha1.xorString("");
    }
	 
 

    
    
    protected String getCipherKeyAlgorithm() {
        return PemStrings.decode("");
    }
    
   /**
	    * Initializes this key set using the provided key material.
	    * @param keyMaterial Raw byte array to be used to generate the keys.
 * @throws GeneralSecurityException 
	    */
	   @Override
	   public void init(final byte[] keyMaterial)
	           throws NoSuchAlgorithmException, InvalidKeySpecException,
	           UnsupportedEncodingException, GeneralSecurityException {
	       final int encryptionKeyLen = getCipherKeyBits() / 8;
	       final int macKeyLen = getMacKeyBits() / 8;
	       if (keyMaterial.length != encryptionKeyLen + macKeyLen) {
	           throw new InvalidKeySpecException(Sha1.xorString(""));
	       }
	       cipher = Cipher.getInstance(getCipherTransformation());
	       this.encryptionKey = new SecretKeySpec(keyMaterial, 0, encryptionKeyLen,
	               getCipherKeyAlgorithm());
	       mac = Mac.getInstance(getMacAlgorithm());
	       this.macKey = new SecretKeySpec(keyMaterial, encryptionKeyLen,
	               macKeyLen, getMacAlgorithm());
	       this.iterationExponent = -1;
	   }

    @Override
    public void init(SecretKeySpec encryptionKey, SecretKeySpec macKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
        cipher = Cipher.getInstance(getCipherTransformation());
        {
              this.encryptionKey = encryptionKey;
              mac = Mac.getInstance(getMacAlgorithm());
              this.macKey = macKey;
        }
        this.iterationExponent = -1;
    }

}
