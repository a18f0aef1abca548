package com.dalleria.common.util;

/**
 * Generator of random and sequential keys.
 */
public interface OPKeyGenerator {
    String nextKey();

    String nextNumberKey();

    String nextSeqNumberKey();
}
