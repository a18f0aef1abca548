/*
 * Emulates a contactless card over Android host card emulation: after a start intent supplies a
 * key, identifiers and two configuration bytes, it answers a reader's SELECT with a fixed template
 * that carries the UID, those bytes and a fresh 8-byte random. It then runs a staged
 * authentication before releasing a 20-byte value derived from the MID. onStartCommand must run
 * before anything else, because it sets running and fills m_key, m_uid, m_mid, m_b_type and m_lc;
 * until then processCommandApdu answers SW_FILE_NOT_FOUND. The state shared between APDUs is the
 * selected flag, the authState bits, the session key aes_skey, and the randoms in aes_seed and
 * c_apdu[17..24]; resetSession clears most of it. Every encryption is one 16-byte AES-CBC block
 * with the zero IV, keyed by 16-byte values or by 8-byte values widened through expandKey16.
 */
package kr.co.quavilor.mcardsdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.nfc.cardemulation.HostApduService;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class McardHceService extends HostApduService {
    /**
     * SELECT compares only the byte length of this hex string, AID.length() / 2 (18 characters
     * give 9), with the command's data length.
     */
    protected static String AID = "D41001263843415053";

    private static final String TAG = McardHceService.class.getSimpleName();

    private static final byte[] SW_SUCCESS = {(byte) 0x90, 0x00};
    private static final byte[] SW_FILE_NOT_FOUND = {0x6A, (byte) 0x82};
    private static final byte[] SW_UNKNOWN = {0x6F, 0x00};
    private static final byte[] SW_CLA_NOT_SUPPORTED = {0x6E, 0x00};
    private static final byte[] SW_INS_NOT_SUPPORTED = {0x6D, 0x00};
    private static final byte[] SW_DATA_CORRUPTED = {0x62, (byte) 0x81};
    private static final byte[] SW_AUTH_FAILED = {0x69, (byte) 0x85};
    private static final byte[] SW_SECURITY_NOT_SATISFIED = {0x69, (byte) 0x82};
    /**
     * Not final: processCommandApdu writes the expected length into its second byte (0x08, 0x10 or
     * 20) just before returning it.
     */
    private static byte[] SW_WRONG_LENGTH = {0x6C, 0x00};
    /**
     * Holds the most recent SELECT response; resetSession sets it to null.
     */
    private ResponseAPDU lastResponse;
    /**
     * Bit set of completed steps: 0x1 after the 0x8A proof matches, 0x2 once 0x84 has issued a
     * challenge, 0x4 after the 0x82 MAC matches. 0x82 needs at least 3 and 0xB0 needs 7; SELECT
     * and resetSession set it back to 0.
     */
    private int authState;
    /**
     * SELECT response template of 25 bytes: bytes 7..14 receive the UID in onStartCommand, byte 15
     * the B_TYPE, byte 16 the LC, and bytes 17..24 a new random on each SELECT, which 0x8A later
     * reads back as its session seed.
     */
    private byte[] c_apdu = {
            0x6F, 0x17, (byte) 0xA5, 0x15, (byte) 0xBF,
            0x0C, 0x12, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x02, 0x00, 0x11, 0x22,
            0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88
    };
    /**
     * Session key written by 0x8A, read by 0x82 and 0xB0, zeroed by resetSession.
     */
    private byte[] aes_skey = new byte[16];
    /**
     * Challenge issued by 0x84 and consumed by 0x82.
     */
    private byte[] aes_seed = new byte[8];
    /**
     * Zero IV passed to every encryptAes call.
     */
    private byte[] aes_vector = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00
    };
    /**
     * Set in onStartCommand and cleared in onDestroy; while it is false every APDU gets
     * SW_FILE_NOT_FOUND.
     */
    boolean running;
    /**
     * Set by a matching SELECT; until then every other instruction gets SW_FILE_NOT_FOUND.
     */
    boolean selected;
    NotificationCompat.Builder builder;
    public static final String NOTIFICATION_CHANNEL_ID = "10001"; //notification channel

    //----------------------------------------
    public static final String MOBILE_M_KEY = "MOBILE_M_KEY";
    /**
     * Intent extra names read in onStartCommand, with expected lengths of 16 bytes for the key, 8
     * for UID and MID, and 1 each for B_TYPE and LC.
     */
    public static final String MOBILE_UID = "MOBILE_UID";
    public static final String MOBILE_MID = "MOBILE_MID";
    public static final String MOBILE_LC = "MOBILE_LC";
    public static final String MOBILE_B_TYPE = "MOBILE_B_TYPE";
    //----------------------------------------
    private byte[] m_key;
    /**
     * When an extra is missing or has the wrong length, a zero array of the right size replaces
     * it, except that B_TYPE falls back to 0x02 and LC to 0x01.
     */
    private byte[] m_uid;
    private byte[] m_mid;
    private byte[] m_b_type;
    private byte[] m_lc;
    /**
     * Counts how many of key, UID and MID were missing or had the wrong length; it is only ever
     * incremented here, and any nonzero value makes every command after SELECT return SW_UNKNOWN.
     */
    private int v_byte_cnt = 0;
    //----------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("test", "test ==> HERE!! START HCE SERVICE!");

        //default Service 설정인지 확인합니다.
        if (!CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(this)).isDefaultServiceForAid(
                new ComponentName(this, McardHceService.class), AID)) {
            // When CardEmulation reports that this component is not the default handler for AID,
            // service creation fails here.
            throw new IllegalArgumentException("Expected default service for AID " + AID);
        }
        Log.i(TAG, "Service AID is " + AID);
        // Notification channels exist only from API 26 on; the channel is created once and reused
        // if it is already registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = getString(R.string.app_name);
            NotificationManager mNotificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);

            if (mChannel == null) {
                mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Must happen before any APDU is served; see the check at the top of processCommandApdu.
        running = true;
        Log.i(TAG, "onStartCommand " + flags + " " + startId + " " + intent);

        // The channel check is repeated so that every start makes sure the channel exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = getString(R.string.app_name);
            NotificationManager mNotificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);

            if (mChannel == null) {
                mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        try {
            // Only a failure while reading the key also records svc_err=Y in the "device"
            // preferences.
            m_key = intent.getByteArrayExtra(MOBILE_M_KEY);//16 bytes
        } catch (Exception e) {
            e.printStackTrace();
            m_key = new byte[16];
            setSPreferences("device", "svc_err", "Y");
        }
        // Covers both a missing extra and a wrong length; a 16-byte zero key keeps encryptAes
        // usable, while v_byte_cnt blocks the commands that follow SELECT.
        if (m_key == null || m_key.length != 16) {
            Log.e(TAG, "Key length is 16 bytes ");
            v_byte_cnt++;
            m_key = new byte[16];
        }

        try {
            m_uid = intent.getByteArrayExtra(MOBILE_UID);
        } catch (Exception e) {
            e.printStackTrace();
            m_uid = new byte[8];
        }
        if (m_uid == null || m_uid.length != 8) {
            Log.e(TAG, "UID length is 8 bytes ");
            v_byte_cnt++;
            m_uid = new byte[8];
        }
        // The UID is copied into the template now, so SELECT responses carry the value from the
        // most recent start.
        System.arraycopy(m_uid, 0, c_apdu, 7, 8);

        try {
            m_mid = intent.getByteArrayExtra(MOBILE_MID);
        } catch (Exception e) {
            e.printStackTrace();
            m_mid = new byte[8];
        }
        if (m_mid == null || m_mid.length != 8) {
            Log.e(TAG, "MID length is 8 bytes ");
            v_byte_cnt++;
            m_mid = new byte[8];
        }

        try {
            m_b_type = intent.getByteArrayExtra(MOBILE_B_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
            m_b_type = new byte[1];
        }
        // B_TYPE and LC use fixed defaults and do not count toward v_byte_cnt.
        if (m_b_type == null || m_b_type.length != 1) {
            Log.e(TAG, "B_TYPE length is 1 bytes ");
            m_b_type = new byte[1];
            m_b_type[0] = 0x02;
        }

        try {
            m_lc = intent.getByteArrayExtra(MOBILE_LC);
        } catch (Exception e) {
            e.printStackTrace();
            m_lc = new byte[1];
        }
        // With the default LC of 0x01, SELECT still succeeds but the m_lc[0] != 0x02 check then
        // answers SW_UNKNOWN to everything else.
        if (m_lc == null || m_lc.length != 1) {
            Log.e(TAG, "LC length is 1 bytes ");
            m_lc = new byte[1];
            m_lc[0] = 0x01;
        }

        // shown only in dev builds
        if ("product".equals("dev")) {
            Toast.makeText(getApplicationContext(), "NFC 카드 서비스 실행됨", Toast.LENGTH_SHORT).show();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // Any APDU that still arrives after this point gets SW_FILE_NOT_FOUND.
        running = false;
        Log.i(TAG, "============>onDestroy ");
        // shown only in dev builds
        if ("product".equals("dev")) {
            Toast.makeText(getApplicationContext(), "NFC 카드 서비스 종료됨.", Toast.LENGTH_SHORT).show();
        }
        // On API 26 and above the service leaves the foreground and its notification is removed;
        // on older versions it stops itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            stopSelf();
        }
        super.onDestroy();
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {

        Log.d(TAG, "Process command Apdu " + toHexString(commandApdu));
        if (!running) {
            return SW_FILE_NOT_FOUND;
        }

        CommandAPDU command = new CommandAPDU(commandApdu);
        int ins = command.getINS();

        // SELECT by name: CLA 00, INS A4, P1 04, P2 00, and a data length equal to AID's byte
        // count of 9.
        if (ins == 0xA4 && command.getCLA() ==  0x00 && 0x04 == command.getP1() && command.getP2() == 0x00 &&
                (AID.length() / 2) == command.getNc()) {
            selected = true;

            // Each SELECT draws a new random and resets authState, so earlier progress is dropped
            // and 0x8A must be computed over this random; the reply is the 25 template bytes plus
            // 9000, 27 bytes in all.
            c_apdu[15] = m_b_type[0];
            c_apdu[16] = m_lc[0];
            System.arraycopy(generateRandom8(), 0, c_apdu, 17, 8);

            lastResponse = new ResponseAPDU(concat2(c_apdu, SW_SUCCESS));
            Log.d(TAG, "--------------------------------------");
            Log.d(TAG, "Response APDU by acmesoft " + toHexString(lastResponse.getBytes()));
            authState = 0;
            return lastResponse.getBytes();
        }
        if (!selected) {
            return SW_FILE_NOT_FOUND;
        }

        // Commands after SELECT need the LC byte to be 0x02 and the key, UID and MID all present
        // with correct lengths.
        if (m_lc[0] != 0x02 || v_byte_cnt != 0) {
            return SW_UNKNOWN;
        }

        switch (ins) {

            // MAC check: it takes 8 data bytes and needs authState 3, meaning both 0x8A and 0x84
            // are done. The expected value is temp = AES under aes_skey over m_key, then AES under
            // temp over expandKey16(aes_seed); the first 8 of those 16 bytes must equal the data.
            case 0x82:
                if (8 == command.getNc()) {
                    if (authState < 3) {
                        return SW_SECURITY_NOT_SATISFIED;
                    }
                    byte[] mac = command.getData();
                    byte[] temp = encryptAes(m_key, aes_skey, aes_vector);
                    if (temp == null) {
                        return SW_DATA_CORRUPTED;
                    }
                    Log.d(TAG, "Temp derived");
                    byte[] data = encryptAes(expandKey16(aes_seed), temp, aes_vector);
                    if (data == null) {
                        return SW_DATA_CORRUPTED;
                    }
                    Log.d(TAG, "MAC Data " + toHexString(data));
                    if (matches(mac, data)) {
                        authState |=  0x4;
                        return SW_SUCCESS;
                    }
                    return SW_AUTH_FAILED;
                }
                // Reports 6C08, the expected data length in the second byte.
                SW_WRONG_LENGTH[1] = 0x08;
                return SW_WRONG_LENGTH;

            case 0x84:
                // Any selected session can ask for a new challenge; the reply is the 8 seed bytes
                // plus 9000, 10 bytes in all.
                System.arraycopy(generateRandom8(), 0, aes_seed, 0, 8);
                authState |= 0x2;
                return concat2(aes_seed, SW_SUCCESS);

            case 0x8A:
                // 0x8A needs CLA 0x80 and 16 data bytes: an 8-byte reader value followed by an
                // 8-byte proof.
                if (command.getCLA() !=  0x80) {
                    return SW_CLA_NOT_SUPPORTED;
                }
                if (16 == command.getNc()) {
                    byte[] session_seed = new byte[8];
                    System.arraycopy(c_apdu, 17, session_seed, 0, 8);
                    byte[] session = new byte[8];
                    System.arraycopy(command.getData(), 0, session, 0, 8);
                    byte[] origin_data = new byte[8];
                    System.arraycopy(command.getData(), 8, origin_data, 0, 8);

                    // temp = AES under m_key over expandKey16 of the random sent in the SELECT
                    // response.
                    byte[] temp = encryptAes(expandKey16(session_seed), m_key, aes_vector);
                    if (temp == null) {
                        return SW_DATA_CORRUPTED;
                    }
                    Log.d(TAG, "Temp derived");
                    byte[] key;
                    // The session key is AES under temp over expandKey16 of the reader value; it
                    // goes into aes_skey even if the proof check below then fails.
                    key = encryptAes(expandKey16(session), temp, aes_vector);
                    if (key == null) {
                        return SW_DATA_CORRUPTED;
                    }
                    Log.d(TAG, "Session Key derived");
                    System.arraycopy(key, 0, aes_skey, 0, 16);
                    byte[] data;
                    // Proof = AES under the session key over expandKey16 of the SELECT random; its
                    // first 8 bytes must equal the reader's last 8.
                    data = encryptAes(expandKey16(session_seed), key, aes_vector);
                    if (data == null) {
                        return SW_DATA_CORRUPTED;
                    }
                    Log.d(TAG, "Encryption Data " + toHexString(data));
                    if (matches(origin_data, data)) {
                        authState |=  0x1;
                        return SW_SUCCESS;
                    }
                    return SW_AUTH_FAILED;
                }
                // Reports 6C10, since 16 data bytes are expected.
                SW_WRONG_LENGTH[1] = 0x10;
                return SW_WRONG_LENGTH;
            case 0xB0:
                // The read needs CLA 0xA4, an Ne of 20 and authState 7.
                if (command.getCLA() !=  0xA4) {
                    return SW_CLA_NOT_SUPPORTED;
                }
                if (command.getNe() == 20) {
                    if (authState < 0x7) {
                        return SW_SECURITY_NOT_SATISFIED;
                    }
                    // Returns AES under aes_skey over expandKey16(m_mid), 16 bytes, then bytes
                    // 12..15 of a second encryption of that block, then 9000: 22 bytes in all.
                    byte[] source = expandKey16(m_mid);
                    byte[] data;
                    byte[] key1;
                    data = encryptAes(source, aes_skey, aes_vector);
                    key1 = encryptAes(data, aes_skey, aes_vector);
                    if (data == null || key1 == null) {
                        return SW_DATA_CORRUPTED;
                    }
                    byte[] fixData = new byte[20];
                    System.arraycopy(data, 0, fixData, 0, 16);
                    System.arraycopy(key1, 12, fixData, 16, 4);
                    return concat2(fixData, SW_SUCCESS);
                }
                // Reports 6C14, since 20 is 0x14.
                SW_WRONG_LENGTH[1] = 20;
                return SW_WRONG_LENGTH;

            default:
                Log.d(TAG, "Received unknown command " + Integer.toHexString(ins));
                // An unknown instruction ends the session, so the reader must SELECT again.
                resetSession();
                return SW_INS_NOT_SUPPORTED;
        }
    }

    /**
     * Zeroes the key and challenge and clears selection and progress; running, the m_ values and
     * the random held in c_apdu stay as they are.
     */
    private void resetSession() {
        Arrays.fill(aes_skey, (byte) 0x00);
        Arrays.fill(aes_seed, (byte) 0x00);
        selected = false;
        lastResponse = null;
        authState = 0;
    }


    /**
     * The platform calls this when the link is lost or another AID is selected, and the session
     * then has to start again from SELECT.
     */
    @Override
    public void onDeactivated(int reason) {
        Log.i(TAG, "onDeactivated " + reason);
        resetSession();
    }

    /**
     * Returns a new array of buf1 followed by buf2.
     */
    private static byte[] concat2(byte[] buf1, byte[] buf2) {
        try {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            ba.write(buf1);
            ba.write(buf2);
            return ba.toByteArray();
        } catch (IOException e) {
            // -- should never happen
            throw new RuntimeException();
        }
    }

    /**
     * A new SecureRandom is used on each call; it supplies the SELECT random and the 0x84
     * challenge.
     */
    private static byte[] generateRandom8() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    /**
     * Mirrors the 8 bits: bit k of the input becomes bit 7-k. For example 0x01 gives 0x80 and 0x07
     * gives 0xE0; the += never carries because each power of two is added at most once.
     */
    private static byte reverseBits(byte b) {
        byte result = 0;
        for (int i = 7; i >= 0; --i) {
            result += (b & 1) << i;
            b >>= 1;
        }
        return result;
    }

    // 8-byte block followed by its bit-reversed bytes in reverse order
    private static byte[] expandKey16(byte[] key8) {
        // Callers get null for any other length; encryptAes then fails inside its try and returns
        // null.
        if (key8.length != 8) {
            return null;
        }
        // For 01 02 03 04 05 06 07 08 the result is those 8 bytes followed by 10 E0 60 A0 20 C0 40
        // 80.
        byte key16[] = new byte[16];
        System.arraycopy(key8, 0, key16, 0, 8);
        key16[8] = reverseBits(key8[7]);
        key16[9] = reverseBits(key8[6]);
        key16[10] = reverseBits(key8[5]);
        key16[11] = reverseBits(key8[4]);
        key16[12] = reverseBits(key8[3]);
        key16[13] = reverseBits(key8[2]);
        key16[14] = reverseBits(key8[1]);
        key16[15] = reverseBits(key8[0]);
        return key16;
    }

    /**
     * origin is the plaintext and key the AES key. NoPadding needs a multiple of 16 bytes, and
     * every caller passes exactly 16 and gets 16 back. Any exception, including one caused by a
     * null or wrong-length argument, is logged and turned into null, which callers answer with
     * SW_DATA_CORRUPTED.
     */
    private static byte[] encryptAes(byte[] origin, byte[] key, byte[] siv) {
        try {
            //Cipher library:
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            //Key specifications:
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            //Provide the cipher with the initialization vector (IV) bytes:
            IvParameterSpec iv = new IvParameterSpec(siv);

            //Initialize the cipher:
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);

            // Encryption:
            return cipher.doFinal(origin);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The full length of b1 is compared with the start of b2, so 8 received bytes are checked
     * against the first 8 of a 16-byte block.
     */
    private static boolean matches(byte[] b1, byte[] b2) {
        return prefixMatches(b1, b2, b1.length);
    }

    private static boolean prefixMatches(byte[] b1, byte[] b2, int len) {
        if (b1 == null || b2 == null) {
            return false;
        }
        // b1 must be exactly len bytes long, while b2 may be longer.
        if (b1.length != len) {
            return false;
        }
        if (b2.length < len) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (b1[i] != b2[i]) {
                return false;
            }
        }
        return true;
    }

    private static String toHexString(byte[] buffer) {
        return toHexString(buffer, buffer.length);
    }

    /**
     * Two uppercase hex digits per byte, so {0x0a, 0xff} gives "0AFF".
     */
    private static String toHexString(byte[] buffer, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            byte b = buffer[i];
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString().toUpperCase();
    }

    private void setSPreferences(String name, String key, String val) {
        SharedPreferences pref = getSharedPreferences(name, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, val);
        // commit writes synchronously before returning.
        editor.commit();
    }

    private String getSPreferences(String name, String key) {
        SharedPreferences pref = getSharedPreferences(name, MODE_PRIVATE);
        // Gives "" when the key is absent.
        return pref.getString(key, "");
    }

    /**
     * Uses the stored curr_site_name and falls back to a fixed label when that value is empty.
     */
    private String getSiteName() {
        String site_name = getSPreferences("device", "curr_site_name");
        if (site_name == null || site_name.length() == 0) {
            site_name = "Acme 모바일출입카드";
        }
        return site_name;
    }
}
