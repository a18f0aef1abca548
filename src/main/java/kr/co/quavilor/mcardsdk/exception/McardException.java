/*
 * Checked exception that the SDK's request methods throw before anything is sent. It pairs a
 * readable message with an ErrorType that names which input check or encryption step failed.
 */
package kr.co.quavilor.mcardsdk.exception;

public class McardException extends Exception {
    private ErrorType errorType;

    public McardException(String message, ErrorType err) {
        super(message);
        errorType = err;
    }

    public ErrorType getErrorType() { return errorType; }

    public enum ErrorType {
        invalidLength,

        invalidDataFormat,

        invalidDeviceKey,

        invalidToken,
        invalidUid,
        noApiRequestListener,

        encFail,
        invalidMid,
        invalidCuCode,

        invalidSmsNo,

        invalidTermsYN,
        invalidPrivacyYN,
    }
}
