package com.priretec.fido.client.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.priretec.fido.client.asm.process.ASMRequester;

/**
 * The client's window to ASMs of other apps: it sends them GetInfo, and hands each answer
 * (request code, result, extras) to the UAF client's handler.
 */
public class UAFClientActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ASMRequester.discoverAsms(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Message msg = Message.obtain();
		msg.what = requestCode;
		Bundle bundle = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
		bundle.putInt("resultCode", resultCode);
		msg.setData(bundle);
		UAFClient.getInstance().getUAFHandler().sendMessage(msg);
	}
}
