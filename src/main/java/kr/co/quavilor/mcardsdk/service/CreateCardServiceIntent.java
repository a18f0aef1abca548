/*
 * Validates four hex-string parameters, then packs them as byte arrays into an Intent aimed at
 * McardHceService, together with one length byte. All length checks run before any hex check, so a
 * string that is both too short and non-hex fails with invalidLength. The returned Intent is only
 * built, not started; the caller must send it.
 */
package kr.co.quavilor.mcardsdk.service;

import android.content.Context;
import android.content.Intent;

import kr.co.quavilor.mcardsdk.McardHceService;
import kr.co.quavilor.mcardsdk.exception.McardException;
import kr.co.quavilor.mcardsdk.util.ConvertUtil;

public class CreateCardServiceIntent {

    public static final int M_MID_LENGTH = 16;
    public static final int MM_KEY_LENGTH = 32;
    public static final int M_UID_LENGTH = 16;
    public static final int M_B_TYPE_LENGTH = 2;

    /**
     * A null string argument throws NullPointerException from length() before any McardException
     * is raised.
     */
    public static Intent getCardServiceIntent(Context context, String M_MID, String MM_KEY, String M_UID, String M_B_TYPE, byte M_LC) throws McardException {
        if(M_MID.length() != CreateCardServiceIntent.M_MID_LENGTH) {
            throw new McardException("M_MID." + "length() length must be " + M_MID_LENGTH, McardException.ErrorType.invalidLength);
        }
        if(MM_KEY.length() != CreateCardServiceIntent.MM_KEY_LENGTH) {
            throw new McardException("MM_KEY." + "length() length must be " + MM_KEY_LENGTH, McardException.ErrorType.invalidLength);
        }
        if(M_UID.length() != CreateCardServiceIntent.M_UID_LENGTH) {
            throw new McardException("M_UID." + "length() length must be " + M_UID_LENGTH, McardException.ErrorType.invalidLength);
        }
        if(M_B_TYPE.length() != CreateCardServiceIntent.M_B_TYPE_LENGTH) {
            throw new McardException("M_B_TYPE." + "length() length must be " + M_B_TYPE_LENGTH, McardException.ErrorType.invalidLength);
        }
        if(!CreateCardServiceIntent.isHexString(M_MID)) {
            throw new McardException("M_MID must be composed of hex string.", McardException.ErrorType.invalidDataFormat);
        }
        if(!CreateCardServiceIntent.isHexString(MM_KEY)) {
            throw new McardException("MM_KEY must be composed of hex string.", McardException.ErrorType.invalidDataFormat);
        }
        if(!CreateCardServiceIntent.isHexString(M_UID)) {
            throw new McardException("M_UID must be composed of hex string.", McardException.ErrorType.invalidDataFormat);
        }
        if(!CreateCardServiceIntent.isHexString(M_B_TYPE)) {
            throw new McardException("M_B_TYPE must be composed of hex string.", McardException.ErrorType.invalidDataFormat);
        }

        // The extra names are the only link to whatever reads this Intent, so renaming one here
        // alone leaves that reader without its value.
        Intent serviceIntent = new Intent(context, McardHceService.class);
        serviceIntent.putExtra("MOBILE_M_KEY", ConvertUtil.hexStringToByteArray(MM_KEY));
        serviceIntent.putExtra("MOBILE_UID", ConvertUtil.hexStringToByteArray(M_UID));
        serviceIntent.putExtra("MOBILE_MID", ConvertUtil.hexStringToByteArray(M_MID));
        serviceIntent.putExtra("MOBILE_B_TYPE", ConvertUtil.hexStringToByteArray(M_B_TYPE));
        // M_LC is not validated and is wrapped as a one-element byte array, so it travels in the
        // same form as the other extras.
        serviceIntent.putExtra("MOBILE_LC", new byte[] {M_LC});
        return serviceIntent;
    }

    /**
     * Character.digit with radix 16 accepts both upper and lower case a to f; an empty string
     * would return true, but the length checks above never let one through.
     */
    private static boolean isHexString(String data) {
        for(int i=0; i<data.length(); i++) {
            if(Character.digit(data.charAt(i),16) == -1) {
                return false;
            }
        }
        return true;
    }
}
