package kr.co.quavilor.mcardsdk;

/**
 * A response APDU: data followed by the status word.
 */
class ResponseAPDU {
    private final byte[] apdu;

    ResponseAPDU(byte[] apdu) {
        this.apdu = apdu.clone();
    }

    byte[] getBytes() { return apdu.clone(); }
}
