/*
 * Adapts a BackWork_Type task to BackgroundWorker: doWork runs the task and then posts empty
 * message 0 to the inherited handler, while updateGUI forwards to the task's updateGUI.
 */
package com.quarira.transkey.cmvp;

import android.content.Context;
import android.os.Message;

public class CMVPWork extends BackgroundWorker {
	/**
	 * Must be set through the two-argument constructor or setWork before doWork or updateGUI,
	 * which call it without a null check.
	 */
	BackWork_Type work = null;
	public Boolean finished = false;

	public CMVPWork(Context context) {
		super(context);
	}

	public CMVPWork(Context context, BackWork_Type work) {
		super(context);
		this.work = work;
	}

	@Override
	public void doWork() {
		finished = false;
		work.doWork();
		handler.sendEmptyMessage(0);

	}

	@Override
	public void updateGUI() {
		work.updateGUI();
	}

	@Override
	public void doHandleMsg(Message message) {
		final int what = message.what;
	}

	@Override
	public void StartWork(boolean showDialog) {
		super.StartWork(showDialog);
	}

	public void setWork(BackWork_Type inWork) {
		work = inWork;
	}
}
