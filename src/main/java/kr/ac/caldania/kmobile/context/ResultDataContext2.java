/*
 * Variant of ResultDataContext that keeps regYn and regMsg. It holds accepted authenticators as a
 * flat AuthenticatorInfoContext array rather than inside an AAIDListContext, and RegisteredInfo
 * entries in place of issued certificates. Fields are stored by reference with no checks, so unset
 * ones read as null.
 */
package kr.ac.caldania.kmobile.context;

import com.dalleria.common.context.struct.RegisteredInfo;

public class ResultDataContext2 {
    private String regYn;
    private String regMsg;

    private AuthenticatorInfoContext[] acceptedAaidList;
    private RegisteredInfo[] registeredList;


    public void setRegYn(String regYn) {
        this.regYn = regYn;
    }

    public void setRegMsg(String regMsg) {
        this.regMsg = regMsg;
    }

    public String getRegYn() {
        return regYn;
    }

    public String getRegMsg() {
        return regMsg;
    }

    public AuthenticatorInfoContext[] getAcceptedAaidList() {
        return acceptedAaidList;
    }

    public void setAcceptedAaidList(AuthenticatorInfoContext[] acceptedAaidList) {
        this.acceptedAaidList = acceptedAaidList;
    }

    public RegisteredInfo[] getRegisteredList() {
        return registeredList;
    }

    public void setRegisteredList(RegisteredInfo[] registeredList) {
        this.registeredList = registeredList;
    }
}
