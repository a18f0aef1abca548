package com.dalleria.crypto;

/** Marker interface of the crypto entry point (KSCrypto). */
public interface KSCryptoConst {
}
