package com.dalleria.oms.auth.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import com.priretec.fido.rsa.SecureRandomSource;
import com.priretec.fido.uaf.exception.TlvException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RawKeyHandleTest {
    /** A handle wrapped under the wrap key unwraps back; content too short for the key blob's length is refused. */
    @Test
    public void aWrappedHandleUnwrapsBackAndShortContentIsRefused() throws Exception {
        byte[] wrapKey = "wrap-key".getBytes();
        RawKeyHandle handle = new RawKeyHandle();
        handle.setKeyHandleId(new byte[]{1, 2, 3});
        handle.setKeyBlob(new byte[300]);
        handle.setNonce(new byte[]{4, 5});
        handle.setTag(new byte[]{6});

        RawKeyHandle back = RawKeyHandle.unwrap(wrapKey, handle.wrap(wrapKey));
        assertArrayEquals(handle.getKeyHandleId(), back.getKeyHandleId());
        assertArrayEquals(handle.getKeyBlob(), back.getKeyBlob());
        assertArrayEquals(handle.getNonce(), back.getNonce());
        assertArrayEquals(handle.getTag(), back.getTag());

        assertThrows(TlvException.class, () -> RawKeyHandle.unwrap(wrapKey, SecureRandomSource.encrypt(wrapKey, new byte[]{1, 9})));
    }
}
