package kr.co.quavilor.mcardsdk;

import java.util.Arrays;

/**
 * A short command APDU (ISO/IEC 7816-4 cases 1 to 4), read the way javax.smartcardio reads it,
 * except that a malformed one doesn't throw: missing header bytes read as 0, and a body that
 * doesn't match its Lc gives Nc the count of bytes after Lc, so the service's length checks
 * answer it.
 */
class CommandAPDU {
    private final byte[] apdu;
    private int nc;
    private int ne;

    CommandAPDU(byte[] apdu) {
        this.apdu = Arrays.copyOf(apdu, Math.max(apdu.length, 4));
        if (apdu.length <= 4) {
            return;
        }
        int l1 = apdu[4] & 0xff;
        if (apdu.length == 5) {
            ne = l1 == 0 ? 256 : l1;
            return;
        }
        if (l1 == 0 || (apdu.length != 5 + l1 && apdu.length != 6 + l1)) {
            nc = apdu.length - 5;
            return;
        }
        nc = l1;
        if (apdu.length == 6 + l1) {
            int l2 = apdu[apdu.length - 1] & 0xff;
            ne = l2 == 0 ? 256 : l2;
        }
    }

    int getCLA() { return apdu[0] & 0xff; }

    int getINS() { return apdu[1] & 0xff; }

    int getP1() { return apdu[2] & 0xff; }

    int getP2() { return apdu[3] & 0xff; }

    int getNc() { return nc; }

    int getNe() { return ne; }

    byte[] getData() { return Arrays.copyOfRange(apdu, 5, 5 + nc); }
}
