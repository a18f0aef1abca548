package com.dalleria.touchen.onepass.sdk.structs;

import com.dalleria.touchen.onepass.sdk.context.MultiSignDataContext;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 서버 job list 의 한 항목 (JobListManager.parseJobs)
 */
public class InfoJob {
    private String mainJob;
    private String job;
    private String fidoClientType;
    private String issueType;
    private JSONArray appendJobList;
    private String transaction;
    private String[] transactionList;
    private String transType;
    private byte[] signReqDt;
    private MultiSignDataContext[] multiSignData;

    public String getMainJob() { return mainJob; }

    public void setMainJob(String mainJob) { this.mainJob = mainJob; }

    public String getJob() { return job; }

    public void setJob(String job) { this.job = job; }

    public void setFidoClientType(String fidoClientType) { this.fidoClientType = fidoClientType; }

    public String getIssueType() { return issueType; }

    public void setIssueType(String issueType) { this.issueType = issueType; }

    public void setAppendJobList(JSONArray appendJobList) { this.appendJobList = appendJobList; }

    public String getTransaction() { return transaction; }

    public void setTransaction(String transaction) { this.transaction = transaction; }

    public String[] getTransactionList() { return transactionList; }

    public void setTransactionList(String[] transactionList) { this.transactionList = transactionList; }

    public String getTransType() { return transType; }

    public void setTransType(String transType) { this.transType = transType; }

    public byte[] getSignReqDt() { return signReqDt; }

    public void setSignReqDt(byte[] signReqDt) { this.signReqDt = signReqDt; }

    public MultiSignDataContext[] getMultiSignData() { return multiSignData; }

    /** multiSignData 항목 배열(JSON) 을 context 배열로 읽는다 */
    public void setMultiSignDataFromJSON(String json) {
        try {
            JSONArray array = new JSONArray(json);
            multiSignData = new MultiSignDataContext[array.length()];
            for (int i = 0; i < array.length(); i++) {
                multiSignData[i] = MultiSignDataContext.fromJSON(array.getString(i));
            }
        } catch (Exception e) {
            multiSignData = null;
        }
    }
}
