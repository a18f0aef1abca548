/*
 * Holds the integer result codes and string command keys used across the app's flows, with the
 * integers grouped by their leading digits in series 1, 2, 3, 4, 6 and 7. Consumers compare
 * received values against these fields, so changing a value changes what every such comparison
 * matches.
 */
package kr.ac.caldania.kmobile;

public class RespCode {
	public static final int SAVETOKEN = 10001;
	public static final int GETTOKEN = 10002;

	/**
	 * INITDEVICE, REG and INITAUTHNR all equal 20001, so the value 20001 alone cannot tell which
	 * of them was meant.
	 */
	public static final int INITDEVICE = 20001;
	public static final int REG = 20001;
	public static final int INITAUTHNR = 20001;
	public static final int QR = 20002;
	public static final int PUSH = 20003;

	/**
	 * DREG and DELETETOKEN share 30001, just as REGPUSH and INITISSUE share 60001 below.
	 */
	public static final int DREG = 30001;
	public static final int DELETETOKEN = 30001;

	public static final int AUTH = 40001;

	public static final int REGPUSH = 60001;
	public static final int INITISSUE = 60001;

	public static final int ISSUE = 70001;
	public static final int SIGN = 70002;
	public static final int REVOKE = 70003;
	public static final int UPDATECERT = 70004;
	public static final int MULTISIGN = 70005;

	/**
	 * Unlike some integer codes above, every command string here is distinct from every other.
	 */
	public static final String CMD_REG_CONFIRM = "command_reg_confirm";
	public static final String CMD_DREG_CONFIRM = "command_dreg_confirm";
	public static final String CMD_CHANGE_PATTERN = "command_change_pattern";
	public static final String CMD_CHANGE_PINNUMBER = "command_change_pinnumber";

	public static final String CMD_AUTHCHANGE_CONFIRM = "command_authchange_confirm";
	public static final String CMD_P7SIGN_CONFIRM = "command_p7sign_confirm";

	public static final String CMD_ISSUE_CONFIRM = "command_issue_confirm";
	public static final String CMD_INITISSUE_CONFIRM = "command_initissue_confirm";
	public static final String CMD_UPDATE_CONFIRM = "command_update_confirm";
	public static final String CMD_REVOKE_CONFIRM = "command_revoke_confirm";

	public static final String CMD_TOKEN_GET_CONFIRM = "command_token_get_confirm";
	public static final String CMD_TOKEN_SAVE_CONFIRM = "command_token_save_confirm";
	public static final String CMD_TOKEN_DELETE_CONFIRM = "command_token_delete_confirm";

	public static final String CMD_ALLOWED_AAID = "command_allowed_aaid";
}
