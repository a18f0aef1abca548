/*
 * When the dialog closes, sets the controller's wrong count to 0 and then reports the try count,
 * using the Bundle captured at construction.
 */
package com.priretec.lockmodule.view;

import android.content.DialogInterface;
import android.os.Bundle;

class DialogDismissListener implements DialogInterface.OnDismissListener
{
	final PatternCustomView view;
	final Bundle args;
	
	DialogDismissListener(PatternCustomView customView, Bundle bundle)
	{
		this.view = customView;
		this.args = bundle;
	}

	@Override
	public void onDismiss(DialogInterface dialog){
		this.view.patternController.setWrongCount(0);
		this.view.patternController.sendTryCnt(args);
	}
}
