/*
 * Forwards clicks on the cancel button to the owning activity's cancelPattern, which either
 * delegates the cancel or ends the activity.
 */
package com.quarira.transkey.pattern;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final TransKeyPatternActivity activity;
	@Override
    public void onClick(View view) {
    	activity.cancelPattern();
    }
    
    CancelClickListener(TransKeyPatternActivity unlockActivity) {
		this.activity = unlockActivity;
	}

}
