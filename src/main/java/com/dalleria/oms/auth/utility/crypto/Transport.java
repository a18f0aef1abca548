package com.dalleria.oms.auth.utility.crypto;

/** A secure channel to a server (SecureChannel). */
public interface Transport {
}
