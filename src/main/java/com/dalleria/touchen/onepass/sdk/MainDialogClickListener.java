/*
 * Ends the main result dialog: any button frees the parent activity's resources and then sends the
 * parent's result bundle to the app under the activity's requestKey.
 */
package com.dalleria.touchen.onepass.sdk;

import android.content.DialogInterface;

import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.fido.uaf.processor.AuthPubKey;
import com.dalleria.common.logger.OnePassLogger;

class MainDialogClickListener implements DialogInterface.OnClickListener {
	final MainResultDialog owner;

	MainDialogClickListener(MainResultDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		OnePassLogger.i("OPMainActivity", AuthPubKey.decodeText(""),
				MetadataTOCJwt.decodeLabel(""));

		owner.parent.activity.releaseResources();
		OnePassManager.ResponseToApp(owner.parent.activity.requestKey, owner.parent.resultBundle);
		OnePassLogger.d("OPMainActivity", AuthPubKey.decodeText(""),
				MetadataTOCJwt.decodeLabel(""));
	}
}
