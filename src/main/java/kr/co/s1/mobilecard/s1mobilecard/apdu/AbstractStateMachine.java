package kr.co.s1.mobilecard.s1mobilecard.apdu;

/**
 * Command states of one card session: the command being handled and the last one answered.
 * -1 is no command.
 */
public abstract class AbstractStateMachine {
	private int curCommandState = -1;
	private int lastCommandState = -1;

	public abstract boolean checkAPDUState();

	public int getCurCommandState() {
		return curCommandState;
	}

	public void setCurCommandState(int curCommandState) {
		this.curCommandState = curCommandState;
	}

	public int getLastCommandState() {
		return lastCommandState;
	}

	public void setLastCommandState(int lastCommandState) {
		this.lastCommandState = lastCommandState;
	}
}
