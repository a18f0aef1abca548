/*
 * Forwards a click on any dialog button to the view's onDialogClick, without looking at which
 * button was pressed.
 */
package com.priretec.lockmodule.view;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener
{
	final PatternCustomView view;
	
	DialogClickListener(PatternCustomView customView)
	{
		this.view = customView;
	}

	@Override
	public void onClick(DialogInterface dialog,
			int which){
		this.view.onDialogClick();
	}
}
