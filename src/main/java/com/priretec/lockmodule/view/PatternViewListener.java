/*
 * Reacts to events from the pattern grid. Each added cell produces a message built from that
 * cell's row and column. A finished pattern is stored on the view and checked. Starting a new
 * stroke cancels the shared timer and marks input as begun.
 */
package com.priretec.lockmodule.view;

import com.priretec.lockmodule.core.FilePropertyStore;
import com.priretec.lockmodule.core.PatternMessages;
import com.priretec.lockmodule.patternlock.Cell;
import com.priretec.lockmodule.patternlock.PatternListener;
import com.dalleria.common.logger.OnePassLogger;

import java.util.List;

class PatternViewListener implements PatternListener
{
	PatternViewListener(PatternAuthView authView)
	{
		view = authView;
	}

	final PatternAuthView view;

	@Override
	public void onPatternCellAdded(List<Cell> cells)
	{
		String sMessage = "";
		
		// 마지막으로 추가된 셀의 위치에 따라 메시지 구성
		Cell cellLast = cells.get(cells.size() - 1);
		switch (cellLast.getRow())
		{
		case 0:
			switch (cellLast.getColumn())
			{
			case 0:
				sMessage = PatternMessages.decodeString("");
				break;
			case 1:
				sMessage = FilePropertyStore.xorDecode("");
				break;
			case 2:
				sMessage = PatternMessages.decodeString("");
				break;
			}
			break;
		case 1:
			switch (cellLast.getColumn())
			{
			case 0:
				sMessage = FilePropertyStore.xorDecode("");
				break;
			case 1:
				sMessage = PatternMessages.decodeString("");
				break;
			case 2:
				sMessage = FilePropertyStore.xorDecode("");
				break;
			}
			break;
		case 2:
			switch (cellLast.getColumn())
			{
			case 0:
				sMessage = PatternMessages.decodeString("");
				break;
			case 1:
				sMessage = FilePropertyStore.xorDecode("");
				break;
			case 2:
				sMessage = PatternMessages.decodeString("");
			}
			break;
		}
		// The cell text is wrapped between a fixed prefix and suffix, then sent in mode 4 with the
		// current wrong count.
		sMessage = new StringBuilder().insert(0,
				FilePropertyStore.xorDecode("")).append(sMessage)
				.append(PatternMessages.decodeString("")).toString();
		this.view.iAuthenViewResult.AuthenMessage(4, sMessage, this.view.nWrongCnt);
	}

	@Override
	public void onPatternClear()
	{
	}

	@Override
	public void onPatternDetected(List<Cell> cells)
	{
		OnePassLogger.d("", FilePropertyStore.xorDecode(""), PatternMessages.decodeString(""));

		this.view.pattern = cells;
		// A one-cell pattern is not checked. Instead the view shows its input message, and a 1
		// second timer in mode 5 with no pattern is stored in the static field and started.
		if (this.view.pattern.size() == 1)
		{
			this.view.iAuthenViewResult.AuthenMessage(PatternAuthView.MODE_DESC, this.view.patternUiHelper.getInputMessage(), this.view.nWrongCnt);

			PatternAuthView.timer = new PatternTimer(this.view, 1000L, 1000L, 5, null);
			PatternAuthView.timer.start();
		}
		else
		{
			this.view.setPatternDetected();
		}
	}

	@Override
	public void onPatternStart()
	{
		OnePassLogger.d("", PatternMessages.decodeString(""), FilePropertyStore.xorDecode(""));

		this.view.iAuthenViewResult.AuthenMessage(PatternAuthView.MODE_REMOVE_DESC, "", this.view.nWrongCnt);

		// The timer is static and shared, so a new stroke stops any timer left over from a
		// single-cell attempt.
		if (PatternAuthView.timer != null) {
			PatternAuthView.timer.stop();
		}

		if (this.view.isTimerStarted)
			this.view.isTimerStarted = false;
		this.view.isPatternInputed = true;
	}
}
