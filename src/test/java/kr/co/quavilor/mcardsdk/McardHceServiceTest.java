package kr.co.quavilor.mcardsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kr.ac.caldania.kmobile.AppRun;
import kr.ac.caldania.kmobile.MyWebMainFrameActivity;
import kr.ac.caldania.kmobile.caps.CardIssueRes;
import kr.ac.caldania.kmobile.caps.QuaviLorNotificationService;
import kr.ac.caldania.kmobile.extend.ExtIntroActivity;
import kr.ac.caldania.kmobile.server.AppServer;
import kr.co.quavilor.mcardsdk.serverapi.ApiModuleTest;
import kr.co.quavilor.mcardsdk.service.CreateCardServiceIntent;
import kr.co.quavilor.mcardsdk.stub.CardServerStub;

@RunWith(RobolectricTestRunner.class)
public class McardHceServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readerAuthenticatesTheIssuedCardAndReadsItsId() throws Exception {
        CardServerStub server = new CardServerStub();
        server.start();
        CardIssueRes card;
        try {
            card = ApiModuleTest.issueCard(server, app);
        } finally {
            server.stop();
        }
        // A page of the web main frame asks the bridge's FSPmobileAppApi.callWebMainMethod to start the card.
        AppRun.restartApp();
        AppServer appServer = new AppServer().start();
        try {
            AppRun run = new AppRun(appServer);
            run.start(new Intent(app, ExtIntroActivity.class));
            WebView web = run.runUntilScreen(MyWebMainFrameActivity.class).getWebview().getWebView();
            JSONObject json = new JSONObject().put("mid", card.mid).put("m2key", card.m2key).put("uid", card.uid);
            AppRun.pagePrompt(web, "FSPmobileAppApi", "callWebMainMethod", new JSONArray().put(json).toString(), "cb1", false);
        } finally {
            appServer.stop();
        }
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(QuaviLorNotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(QuaviLorNotificationService.class, started).create().startCommand(0, 1);
        McardHceService hce = startHce(shadowOf(app).getNextStartedService());
        byte[] key = hex(card.m2key);

        byte[] select = hce.processCommandApdu(hex("00A4040009D4100126384341505300"), null);
        assertEquals("6F17A515BF0C12" + card.uid + "0202", hexString(Arrays.copyOf(select, 17)));
        assertEquals("9000", hexString(Arrays.copyOfRange(select, 25, 27)));
        byte[] rnd = Arrays.copyOfRange(select, 17, 25);

        byte[] seed = hce.processCommandApdu(hex("0084000008"), null);
        assertEquals("9000", hexString(Arrays.copyOfRange(seed, 8, 10)));
        byte[] s = Arrays.copyOf(seed, 8);

        byte[] sess = new byte[8];
        new SecureRandom().nextBytes(sess);
        byte[] skey = aes(aes(key, x16(rnd)), x16(sess));
        byte[] chk = Arrays.copyOf(aes(skey, x16(rnd)), 8);
        assertEquals("9000", hexString(hce.processCommandApdu(hex("808A000010" + hexString(sess) + hexString(chk)), null)));

        byte[] mac = Arrays.copyOf(aes(aes(skey, key), x16(s)), 8);
        assertEquals("9000", hexString(hce.processCommandApdu(hex("0082000008" + hexString(mac)), null)));

        byte[] d = aes(skey, x16(hex(card.mid)));
        String expected = hexString(d) + hexString(Arrays.copyOfRange(aes(skey, d), 12, 16)) + "9000";
        assertEquals(expected, hexString(hce.processCommandApdu(hex("A4B0000014"), null)));
    }

    @Test
    public void wrongApdusGetTheirStatusWords() throws Exception {
        McardHceService hce = startHce(CreateCardServiceIntent.getCardServiceIntent(app,
                "0102030405060708", "000102030405060708090A0B0C0D0E0F", "1112131415161718", "02", (byte) 2));
        assertEquals("6A82", hexString(hce.processCommandApdu(hex("0084000008"), null)));
        hce.processCommandApdu(hex("00A4040009D41001263843415053"), null);
        assertEquals("6E00", hexString(hce.processCommandApdu(hex("008A000010" + "00".repeat(16)), null)));
        assertEquals("6C10", hexString(hce.processCommandApdu(hex("808A000008" + "00".repeat(8)), null)));
        assertEquals("6C10", hexString(hce.processCommandApdu(hex("808A000010" + "000102"), null)));
        assertEquals("6985", hexString(hce.processCommandApdu(hex("808A000010" + "00".repeat(16)), null)));
        assertEquals("6982", hexString(hce.processCommandApdu(hex("0082000008" + "00".repeat(8)), null)));
        assertEquals("6E00", hexString(hce.processCommandApdu(hex("00B0000014"), null)));
        assertEquals("6C14", hexString(hce.processCommandApdu(hex("A4B0000010"), null)));
        assertEquals("6C14", hexString(hce.processCommandApdu(hex("A4B0"), null)));
        assertEquals("6982", hexString(hce.processCommandApdu(hex("A4B0000014"), null)));
        assertEquals("6D00", hexString(hce.processCommandApdu(hex("00CA000000"), null)));
        assertEquals("6A82", hexString(hce.processCommandApdu(hex("0084000008"), null)));
    }

    /**
     * onCreate is left out: it asks the NFC system whether the service is the AID's default, which
     * the host can't answer.
     */
    private McardHceService startHce(Intent intent) {
        assertEquals(McardHceService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(McardHceService.class, intent).startCommand(0, 1).get();
    }

    private static byte[] aes(byte[] key, byte[] block) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(block);
    }

    /** b8, then its bytes bit-reversed in reverse order. */
    private static byte[] x16(byte[] b8) {
        byte[] out = Arrays.copyOf(b8, 16);
        for (int i = 0; i < 8; i++) {
            out[15 - i] = (byte) (Integer.reverse(b8[i] & 0xff) >>> 24);
        }
        return out;
    }

    private static byte[] hex(String s) {
        return kr.co.quavilor.mcardsdk.util.ConvertUtil.hexStringToByteArray(s);
    }

    private static String hexString(byte[] b) {
        return kr.co.s1.mobilecard.s1mobilecard.ByteUtil.toHexString(b);
    }
}
