package kr.co.quavilor.mcardsdk.serverapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.ac.caldania.kmobile.caps.CardIssueRes;
import kr.ac.caldania.kmobile.caps.CardListRes;
import kr.ac.caldania.kmobile.caps.UidRequestRes;
import kr.co.quavilor.mcardsdk.stub.CardServerStub;

@RunWith(RobolectricTestRunner.class)
public class ApiModuleTest {
    static final String PHONE = "01012345678";
    private final CardServerStub server = new CardServerStub();
    private final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachCallReachesTheServerAndItsReplyTheCaller() throws Exception {
        String mid = server.addCard(PHONE, "C001", "Main campus", "Hong");
        ApiModule api = ApiModule.getInstance(RuntimeEnvironment.getApplication());
        Reply r;
        api.uidRequest(null, PHONE, "push-token", r = new Reply());
        UidRequestRes user = gson.fromJson(r.await(), UidRequestRes.class);
        api.cardValidCheck(user.uid, r = new Reply());
        assertEquals(ApiModule.API_WHAT.apiCardValidCheck, r.awaitApiError());
        api.acceptTerms(user.uid, "Y", "Y", r = new Reply());
        r.await();
        api.smsNumRequest(user.uid, r = new Reply());
        r.await();
        api.smsVerify(user.uid, "wrong", r = new Reply());
        assertEquals(ApiModule.API_WHAT.apiSmsVerify, r.awaitApiError());
        api.smsVerify(user.uid, server.smsNumber(user.uid), r = new Reply());
        r.await();
        api.cardList(user.uid, r = new Reply());
        assertEquals(mid, gson.fromJson(r.await(), CardListRes.class).card_list.get(0).getMid());
        api.cardIssue(user.uid, mid, "C001", r = new Reply());
        CardIssueRes card = gson.fromJson(r.await(), CardIssueRes.class);
        assertEquals(mid, card.mid);
        api.cardValidCheck(user.uid, r = new Reply());
        r.await();
    }

    /**
     * A card of site C001 issued to this phone by the card server, as the cardIssue reply.
     */
    public static CardIssueRes issueCard(CardServerStub server, Context context) throws Exception {
        String mid = server.addCard(PHONE, "C001", "Main campus", "Hong");
        ApiModule api = ApiModule.getInstance(context);
        Reply r;
        api.uidRequest(null, PHONE, "push-token", r = new Reply());
        String uid = new Gson().fromJson(r.await(), UidRequestRes.class).uid;
        api.acceptTerms(uid, "Y", "Y", r = new Reply());
        r.await();
        api.smsNumRequest(uid, r = new Reply());
        r.await();
        api.smsVerify(uid, server.smsNumber(uid), r = new Reply());
        r.await();
        api.cardIssue(uid, mid, "C001", r = new Reply());
        return new Gson().fromJson(r.await(), CardIssueRes.class);
    }

    /**
     * One call's reply as it reaches the caller on the main thread.
     */
    static class Reply implements ApiModule.UidRequestListener, ApiModule.CardListListener,
            ApiModule.CardValidCheckListener, ApiModule.CardIssueListener, ApiModule.SmsNumRequestListener,
            ApiModule.SmsVerifyListener, ApiModule.AcceptTermsListener {
        String res;
        ApiModule.API_WHAT apiError;
        String error;

        String await() throws InterruptedException {
            waitForReply();
            if (res == null) {
                fail("no reply: api error " + apiError + " " + error);
            }
            return res;
        }

        ApiModule.API_WHAT awaitApiError() throws InterruptedException {
            waitForReply();
            assertNotNull("api error expected, got " + res + " " + error, apiError);
            return apiError;
        }

        private void waitForReply() throws InterruptedException {
            for (int i = 0; i < 1000 && res == null && apiError == null && error == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        public void onUidRequest(String s) { res = s; }
        public void onCardList(String s) { res = s; }
        public void onCardValidCheck(String s) { res = s; }
        public void onCardIssue(String s) { res = s; }
        public void onSmsNumRequest(String s) { res = s; }
        public void onSmsVerify(String s) { res = s; }
        public void onAcceptTerms(String s) { res = s; }
        public void onApiError(ApiModule.API_WHAT what, int code, String s) { apiError = what; }
        public void onHttpError(ApiModule.API_WHAT what, int status, String s) { error = "http " + status + " " + s; }
        public void onOtherError(ApiModule.API_WHAT what, Exception e) { error = e.toString(); }
    }
}
