package kr.co.s1.mobilecard.s1mobilecard.apdu.state;

/**
 * Flags a session has earned: card random (Cr), terminal random (Tr), session key (Sk) and a
 * passed external authentication.
 */
public class APDUTransCondition {
	private boolean cr;
	private boolean tr;
	private boolean sk;
	private boolean successExternalAuth;

	public boolean isCr() {
		return cr;
	}

	public boolean isTr() {
		return tr;
	}

	public boolean isSk() {
		return sk;
	}

	public boolean isSuccessExternalAuth() {
		return successExternalAuth;
	}
}
