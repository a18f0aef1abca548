package com.dalleria.oms.auth.utility.crypto;

/** One decoded (or length-encoded) DER element of Asn1Codec: its value and how many bytes it took. */
public class TlvResult {
    /** Bytes read: the whole element, or the tag and length of a constructed one. */
    public int consumed;
    /** Length of the value (or of the encoded length, from encodeLength). */
    public int length;
    public byte[] value;
    public boolean booleanValue;
    public int intValue;
    public int unusedBits;
    /** Number of a context-specific tag. */
    public int tagNumber;
}
