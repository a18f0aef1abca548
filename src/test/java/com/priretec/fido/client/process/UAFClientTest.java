package com.priretec.fido.client.process;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priretec.fido.uaf.application.UAFMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UAFClientTest {
    private final List<Message> replies = new ArrayList<>();
    private final Handler app = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    };

    /**
     * A UAF registration request goes through UAFClient, UAFProcessor and the in-app ASM's GetInfo;
     * the ASM's answer is read by a hidden request-type name, so no authenticator list comes out and
     * the client answers the app's what with error 255.
     */
    @Test
    public void registrationReachesTheAsmAndAnswersTheApp() {
        UAFMessage message = new UAFMessage();
        message.setUafProtocolMessage("[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\","
                + "\"appID\":\"https://127.0.0.1/facets\"},\"challenge\":\"Y2hhbGxlbmdl\",\"username\":\"student\","
                + "\"policy\":{\"accepted\":[[{\"userVerification\":1}]]}}]");
        Intent intent = new Intent();
        intent.putExtra("UAFIntentType", "UAF_OPERATION");
        intent.putExtra("message", message.toJson());

        UAFClient.getInstance().setResponseHandler(app, 7);
        UAFClient.getInstance().start(RuntimeEnvironment.getApplication(), intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, replies.size());
        assertEquals(7, replies.get(0).what);
        Bundle reply = replies.get(0).getData();
        assertEquals("UAF_OPERATION", reply.getString("UAFIntentType"));
        assertEquals(255, reply.getShort("errorCode"));
    }

    /** An activity that answers through the result receiver without data still reaches the app's handler. */
    @Test
    public void aResultWithoutDataReachesTheApp() {
        UAFClient.getInstance().setResponseHandler(app, 9);
        UAFClient.getInstance().resultReceiver.send(Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, replies.size());
        assertEquals(Activity.RESULT_CANCELED, replies.get(0).getData().getInt("resultCode"));
    }
}
