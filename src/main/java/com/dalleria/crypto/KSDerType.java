/*
 * A mutable result holder that the KSDer decoders fill with lengths, consumed counts, content and
 * decoded values.
 */
package com.dalleria.crypto;

public final class KSDerType {
	public boolean bool;
	public int ret;
	public int spec;
	public int num;
	public int len;
	public int unusedBit;
	public byte[] dest;

	public KSDerType(int len) {
		this.dest = new byte[len];
	}

	public KSDerType() {
	}
}
