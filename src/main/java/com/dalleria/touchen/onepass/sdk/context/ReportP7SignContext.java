/*
 * Holds the outcome of a signing step for reporting: the transaction id, the result code and
 * message, and the signed output in one of three shapes. Those shapes are a single signedData
 * string, a signedDataList array, or an array of ResponseMultiSignDataContext entries. command is
 * preset from COMMAND_REPORTP7SIGN and has a getter but no setter. toJSON serializes whatever was
 * set through the shared Gson instance.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.context.data.ResponseMultiSignDataContext;
import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class ReportP7SignContext implements JsonConvertible {

    public static final String COMMAND_REPORTP7SIGN = "";
    private String command = COMMAND_REPORTP7SIGN;
    private String trId;
    private String resultCode;
    private String resultMessage;
	private String signedData;
    /**
     * The setter and getter share the caller's array reference without copying it, so later
     * changes to that array show up in the serialized output.
     */
    private String[] signedDataList;
	private ResponseMultiSignDataContext[] multiSignedData;

    public String getCommand() {
        return command;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public String getTrId() {
        return this.trId;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

	public void setSignedData(String signedData) {
		this.signedData = signedData;
	}

	public String getSignedData() {
		return this.signedData;
	}

    public void setSignedDataList(String[] signedDataList) {
        this.signedDataList = signedDataList;
    }

    public String[] getSignedDataList() {
        return this.signedDataList;
    }

	public void setMultiSignedData(ResponseMultiSignDataContext[] multiSignedData) {
		this.multiSignedData = multiSignedData;
	}

	public ResponseMultiSignDataContext[] getMultiSignedData() {
		return this.multiSignedData;
	}

    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }

}
