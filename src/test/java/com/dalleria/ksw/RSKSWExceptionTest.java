package com.dalleria.ksw;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The message a certificate screen shows for a failed crypto call. */
public class RSKSWExceptionTest {
    @Test
    public void anErrorKeepsTheMessageItWasGiven() {
        assertEquals("no reply from the server",
                new RSKSWException(RSKSWException.RSKSW_ERR_CMP_CONNECT_FAIL, "no reply from the server").getMessage());
    }
}
