/*
 * A click on the attached view only delegates to the auth view's setTimer.
 */
package com.priretec.lockmodule.view;

import android.view.View;

class TimerStartListener implements View.OnClickListener
{
	final PatternAuthView view;
	
	TimerStartListener(PatternAuthView authView)
	{
		view = authView;
	}
	
	@Override
	public void onClick(View clickedView)
	{
		view.setTimer();
	}
}
