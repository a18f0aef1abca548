package kr.ac.caldania.kmobile.context;

/**
 * Result variant that holds accepted AAIDs and registered entries as two top-level arrays instead
 * of a nested AAIDListContext; arrays are null until set.
 */
public class ResultDataContext2 {
    private String regYn;
    private String regMsg;

    private AcceptedAaidListContext[] acceptedAaidList;
    private RegisteredListContext[] registeredList;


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

    public AcceptedAaidListContext[] getAcceptedAaidList() {
        return acceptedAaidList;
    }

    public void setAcceptedAaidList(AcceptedAaidListContext[] acceptedAaidList) {
        this.acceptedAaidList = acceptedAaidList;
    }

    public RegisteredListContext[] getRegisteredList() {
        return registeredList;
    }

    public void setRegisteredList(RegisteredListContext[] registeredList) {
        this.registeredList = registeredList;
    }
}
