/*
 * Key set that keeps the base class's PBKDF2 derivation but uses HMAC-SHA1 for the MAC object and
 * MAC key.
 */
package com.quarira.transkey.crypto;

import com.quarira.transkey.pattern.zhanghai.PemStrings;

public class HmacSha1KeyDerivation extends KeyDerivationBase {

    @Override
    public String getName()
    {

        return PemStrings.decode("");
    }
	
	 @Override
    protected String getMacAlgorithm() {
        return "HmacSHA1";
    }
	
    /**
     * Returns this subclass rather than the base, so copies keep HMAC-SHA1.
     */
    @Override
    public com.quarira.transkey.crypto.StringTable newInstance() {
		return new HmacSha1KeyDerivation();
	}
    
}
