package kr.ac.caldania.kmobile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.quavilor.mcardsdk.util.ConvertUtil;
import kr.co.s1.mobilecard.s1mobilecard.ByteUtil;
import kr.co.s1.mobilecard.s1mobilecard.JniS1Pass;

@RunWith(RobolectricTestRunner.class)
public class BaseApduServiceTest {

    @Test
    public void commandsGoToTheNativeSessionWithTheCardHoldersDataAndRefusalsGetTheirStatusWords() {
        BaseApduService s1 = start("1234567890123");
        // expiry, qualification, card number length and ASCII hex, degree, then 80 padding to 32 bytes
        String person = "99999999" + "16" + "0D" + "31323334353637383930313233" + "01" + "80" + "00".repeat(11);
        // SelectFile and the commands after it hand the native session this data and answer what it makes
        for (String apdu : new String[] {"00A4040007A000000000000100", "8050000000"}) {
            byte[] made = new JniS1Pass().makeCommandAPDU(ConvertUtil.hexStringToByteArray(apdu), "site-1", person);
            assertEquals(ByteUtil.toHexString(made), apdu(s1, apdu));
        }
        assertEquals("6B00", apdu(s1, "00A4000007A000000000000100"));
        assertEquals("6985", apdu(start("123456789012"), "00A4040000"));
    }

    private static BaseApduService start(String cardNum) {
        Intent intent = new Intent().putExtra(BaseApduService.SITE_KEY, "site-1")
                .putExtra(BaseApduService.CARD_NUM, cardNum).putExtra(BaseApduService.DEGREE, 1);
        return Robolectric.buildService(BaseApduService.class, intent).create().startCommand(0, 1).get();
    }

    private static String apdu(BaseApduService service, String hex) {
        return ByteUtil.toHexString(service.processCommandApdu(ConvertUtil.hexStringToByteArray(hex), null));
    }
}
