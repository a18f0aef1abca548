package com.quarira.transkey.crypto;

import com.quarira.transkey.CipherState;
import com.quarira.transkey.pattern.zhanghai.PemStrings;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key set that derives separate cipher and MAC keys from a password
 * using PBKDF2.
 */
public class KeyDerivationBase extends StringTable {

    private int iterationExponent = -1;

    @Override
    public String getName() {
        return PemStrings.decode("");
    }

	 protected String getCipherTransformation() {
        return PemStrings.decode("");
    }
	 
    protected String getCipherKeyAlgorithm() {
        return PemStrings.decode("");
    }
	 
	 protected int getCipherKeyBits() {
        return 256;
    }

    protected int getMacKeyBits() {
        return 256;
    }
    
    protected byte[] getSalt() {
        return new byte[0];
    }

    protected byte[] getMacSalt() {
        return new byte[0];
    }

    protected String getMacAlgorithm() {
        return "";
    }

    protected String getPrfAlgorithm() {
        return "";
    }

	 /**
     * Returns the iteration value used to make the keys for the key set.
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
	  * @param password Password in String format.
	  * @param iterationExponent Iteration parameter used in the creation of the key.
	 * @throws UnsupportedEncodingException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeySpecException 
	  */
	 @Override
	 public void init(String password, int iterationExponent)
	         throws NoSuchAlgorithmException, InvalidKeySpecException,
	         UnsupportedEncodingException, GeneralSecurityException {
	     cipher = Cipher.getInstance(getCipherTransformation());
	     encryptionKey = deriveKey(getPrfAlgorithm(), getCipherKeyAlgorithm(), password, getSalt(), iterationExponent, getCipherKeyBits());
	     mac = Mac.getInstance(getMacAlgorithm());
	     macKey = deriveKey(getPrfAlgorithm(), getMacAlgorithm(), password, getMacSalt(), iterationExponent, getMacKeyBits());
	     this.iterationExponent = iterationExponent;
	 }
	 
	 /**
	  * Creates a new, uninitialized key set of the same kind.
	  *
	  * @return New key set.
	  */
	@Override
	public StringTable newInstance() {
		return new KeyDerivationBase();
	}

	  /**
    * Derives a key from a passphrase using the PBKDF2
    * @param prfAlgorithm Name of the PRF algorithm.
    * @param keyAlgorithm Algorithm name of the resulting key.
    * @param password Password in String format.
    * @param salt Salt to use to derive the key.
    * @param exponent Iteration parameter used when creating the key.
    * @param bits Number of bits to use for the key.
    * @return Key object containing a passphrase based key.
    * @throws NoSuchAlgorithmException
    * @throws InvalidKeySpecException
    * @throws UnsupportedEncodingException
   * @throws GeneralSecurityException 
    */
   private static SecretKeySpec deriveKey(String prfAlgorithm, String keyAlgorithm, String password, byte[] salt, int exponent, int bits)
           throws NoSuchAlgorithmException, InvalidKeySpecException,
           UnsupportedEncodingException, GeneralSecurityException {
       if (password.length() == 0) {
           throw new IllegalArgumentException(CipherState.decode(""));
       }
       if (!(exponent >= 1 && (exponent < 32 || exponent >= 64))) {
           throw new IllegalArgumentException(PemStrings.decode(""));
       }
       final byte[] key = Pbkdf2Helper.derive(prfAlgorithm, password.getBytes(CipherState.decode("")),
    		   salt, (exponent < 64) ? (1 << exponent) : exponent, bits/8);
       return new SecretKeySpec(key, keyAlgorithm);
   }
   
   /**
    * Initializes this key set using the provided key material.
    * @param keyMaterial A raw byte array to be used to generate the keys.
    * @throws InvalidKeySpecException
    * @throws UnsupportedEncodingException
    * @throws NoSuchAlgorithmException
   * @throws GeneralSecurityException 
    */
   @Override
   public void init(final byte[] keyMaterial)
           throws NoSuchAlgorithmException, InvalidKeySpecException,
           UnsupportedEncodingException, GeneralSecurityException {
       final int encryptionKeyLen = getCipherKeyBits() / 8;
       final int macKeyLen = getMacKeyBits() / 8;
       if (keyMaterial.length != encryptionKeyLen + macKeyLen) {
           throw new InvalidKeySpecException(CipherState.decode(""));
       }
       cipher = Cipher.getInstance(getCipherTransformation());
       this.encryptionKey = new SecretKeySpec(keyMaterial, 0, encryptionKeyLen,
               getCipherKeyAlgorithm());
       mac = Mac.getInstance(getMacAlgorithm());
       this.macKey = new SecretKeySpec(keyMaterial, encryptionKeyLen,
               macKeyLen, getMacAlgorithm());
       this.iterationExponent = -1;
   }

   /**
    * Initializes this key set using the provided raw key objects.
    * @param encryptionKey Key used for encryption.
    * @param macKey Key used to perform a MAC operation.
    * @throws InvalidKeySpecException
    * @throws UnsupportedEncodingException
    * @throws NoSuchAlgorithmException
   * @throws GeneralSecurityException 
    */
   @Override
   public void init(SecretKeySpec encryptionKey, SecretKeySpec macKey)
           throws NoSuchAlgorithmException, InvalidKeySpecException,
           UnsupportedEncodingException, GeneralSecurityException {
       cipher = Cipher.getInstance(getCipherTransformation());
       {
             this.encryptionKey = encryptionKey;
             mac = Mac.getInstance(getMacAlgorithm());
             this.macKey = macKey;
       }
       this.iterationExponent = -1;
   }

}
