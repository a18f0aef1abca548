/*
 * Holds an ordered list of InfoJob steps parsed from a JSON array and hands them out one at a
 * time. It also keeps per-session strings (session id, job data, sign data, response, auth data)
 * behind plain setters and getters. parseJobs fills jobs and jobCount and resets the cursor.
 * nextJob then advances nextIndex and records currentIndex, which getCurrentJob reads. setMainJob
 * must be called before parseJobs, because each parsed InfoJob copies the mainJob held at that
 * moment.
 */
package com.dalleria.touchen.onepass.sdk.state;

import android.content.Context;

import com.priretec.fido.uaf.application.SendUAFResponse;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.QrParser;
import com.dalleria.touchen.onepass.sdk.common.RaonUtil;
import com.dalleria.touchen.onepass.sdk.structs.InfoJob;
import com.dalleria.touchen.onepass.sdk.tokenmanager.TokenManagerText;

import org.json.JSONArray;
import org.json.JSONException;

public class JobListManager {

	private final static String TAG = "OPJobListManager";

	private final String keyAppendJobLists = "appendJobLists",
			keyJob = "job",
			keyOrder = "order",
			keyFidoClientType = "fidoClientType",
			keyTransaction = "transaction",
			keyTransactionList = "transactionList",
			keyTransType = "transType",
			keySignReqDt = "signReqDt",
			keyMultiSignData = "multiSignData",
			keyIssueType = "issueType";

	/**
	 * Sentinel job name that nextJob returns, in a freshly built InfoJob, once every parsed job
	 * has been handed out.
	 */
	public final static String JOB_COMPLETE = "complete";


	private String mainJob;
	public InfoJob[] jobs;
	/**
	 * Taken from the input array's length in parseJobs and set to 0 when parsing throws; nextJob
	 * compares against this count, not jobs.length.
	 */
	private int jobCount;
	/**
	 * Index of the job most recently returned by nextJob; it is -1 after reset, so getCurrentJob
	 * returns null until the first nextJob call.
	 */
	private int currentIndex;
	private int nextIndex;
	
	private String sessionId;

	private String jobData;
	
	private String signData;
	
	private String response;

	private String authData;

    /**
     * reset leaves jobCount at its default 0, so nextJob on a new instance returns null until
     * parseJobs has run.
     */
    public JobListManager() {
		reset();
	}

	public void setMainJob(String mainJob) {
		this.mainJob = mainJob;
	}

	public String getMainJob() {
		return this.mainJob;
	}

	public String parseMainJob(Context context) {
		return QrParser.parse(mainJob, context);
	}

	public void reset() {
		jobs = null;
		nextIndex = 0;
		currentIndex = -1;
	}

	public InfoJob[] getJobs() {
		return jobs;
	}

	public int getJobCount() {
		return jobCount;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return this.sessionId;
	}
	
	public String getJobData() {
		return jobData;
	}


	public void setJobData(String jobData) { this.jobData = jobData; }


	public void setSignData(String signData) {
		this.signData = signData;
	}

	public String getSignData() { return signData;}

	public void setResponse(String response) { this.response = response; }

	public String getResponse() {
		return response;
	}

	public void setAuthData(String authData) { this.authData = authData; }

	public String getAuthData() {
		return authData;
	}

	public InfoJob getCurrentJob() {
		// currentIndex is not moved when nextJob returns the complete sentinel, so after the list
		// is exhausted this keeps returning the last real job.
		if (jobs != null && jobs.length > 0 && currentIndex >= 0) {
			return jobs[currentIndex];
		} else {
			return null;
		}
	}

	public int getNextIndex() {
		return nextIndex;
	}

	public InfoJob nextJob() {
		OnePassLogger.d(TAG, TokenManagerText.decodeText(""), SendUAFResponse.decodeString(""));

		InfoJob ret = new InfoJob();
		// The list is exhausted or empty. With 0 jobs there is nothing to finish, so the method
		// returns null; otherwise it returns the sentinel. For example, with 3 jobs the calls
		// return jobs[0], jobs[1] and jobs[2], then "complete" on every later call while nextIndex
		// stays at 3.
		if (jobCount <= nextIndex) {
			if (jobCount == 0) {
				OnePassLogger.w(TAG, TokenManagerText.decodeText(""),
						SendUAFResponse.decodeString(""));
				OnePassLogger.d(TAG, TokenManagerText.decodeText(""), SendUAFResponse.decodeString(""));
				return null;
			} else {
				OnePassLogger.i(TAG, TokenManagerText.decodeText(""), SendUAFResponse.decodeString(""));
				ret.setJob(JOB_COMPLETE);
			}
		} else {
			currentIndex = nextIndex;
			ret = jobs[nextIndex++];
		}

		// ret is null here only when the jobs slot it was taken from was never filled.
		if (ret != null) {
			OnePassLogger.i(TAG, TokenManagerText.decodeText(""), SendUAFResponse.decodeString("")
					+ ret.getJob());
		}
		
		OnePassLogger.d(TAG, TokenManagerText.decodeText(""), SendUAFResponse.decodeString(""));
		return ret;
	}

	public int parseJobs(JSONArray job) {
		OnePassLogger.d(TAG, TokenManagerText.decodeText(""), SendUAFResponse.decodeString(""));
		int cnt = 0;
		// Cleared before counting so that an empty input leaves no stale jobs; the early return
		// below does not touch nextIndex or currentIndex.
		jobs = null;

		cnt = job.length();
		jobCount = cnt;

		if (cnt <= 0) {
			OnePassLogger.d(TAG, TokenManagerText.decodeText(""), SendUAFResponse.decodeString(""));
			return cnt;
		}
    	
    	// index 초기화
    	reset();   	
		
		try {
			JSONArray array = new JSONArray();
			// Steps are read from the array that RaonUtil.sortJsonArray returns for the order key,
			// so jobs follows that result rather than the input positions.
			array = RaonUtil.sortJsonArray(job, keyOrder);
			
			cnt = array.length();
			
			jobs = new InfoJob[cnt];
			OnePassLogger.i(TAG, TokenManagerText.decodeText(""), SendUAFResponse.decodeString("") + cnt);
			for (int i = 0; i < cnt; i++) {
				InfoJob infoJob = new InfoJob();
				infoJob.setMainJob(mainJob);

				// getString throws JSONException when the job key is absent, which ends the whole
				// parse in the catch below; every other key is optional.
				infoJob.setJob(array.getJSONObject(i).getString(keyJob));
				
				if (array.getJSONObject(i).has(keyFidoClientType)) {
					infoJob.setFidoClientType(array.getJSONObject(i).getString(keyFidoClientType));
				}
				
				if (array.getJSONObject(i).has(keyIssueType)) {
					infoJob.setIssueType(array.getJSONObject(i).getString(keyIssueType));
				}
				
				// appendJobLists 옵션이 있으면 정렬해서 저장한다.
				if (array.getJSONObject(i).has(keyAppendJobLists)) {
					// A nested appendJobLists array goes through the same sort on the order key
					// before it is stored.
					infoJob.setAppendJobList(RaonUtil.sortJsonArray(array.getJSONObject(i).getJSONArray(keyAppendJobLists), keyOrder));
				}

				if  (array.getJSONObject(i).has(keyTransaction)) {
					infoJob.setTransaction(array.getJSONObject(i).getString(keyTransaction));
				}

				if (array.getJSONObject(i).has(keyTransactionList)) {
					JSONArray transactionJsonArray = array.getJSONObject(i).getJSONArray(keyTransactionList);
					int sz = transactionJsonArray.length();
					String[] transactions = new String[sz];
					// optString does not throw for a missing element, unlike the getString calls
					// elsewhere in this loop.
					for (int j = 0; j < sz; j++)
						transactions[j] = transactionJsonArray.optString(j);
					infoJob.setTransactionList(transactions);
				}

				if (array.getJSONObject(i).has(keyTransType)) {
					infoJob.setTransType(array.getJSONObject(i).getString(keyTransType));
				}

				if (array.getJSONObject(i).has(keySignReqDt)) {
					// getBytes() with no argument encodes with the platform default charset.
					infoJob.setSignReqDt(array.getJSONObject(i).getString(keySignReqDt).getBytes());
				}

				if (array.getJSONObject(i).has(keyMultiSignData)) {
					infoJob.setMultiSignDataFromJSON(array.getJSONObject(i).getString(keyMultiSignData));
				}

				jobs[i] = infoJob;
			}
		} catch (JSONException e) {
			OnePassLogger.e(TAG, TokenManagerText.decodeText(""),
					SendUAFResponse.decodeString("") + e.getMessage());
			// Zeroing the count makes nextJob return null afterwards, even though jobs may still
			// hold the entries built before the failure.
			jobCount = 0;
		}

		OnePassLogger.d(TAG, TokenManagerText.decodeText(""), SendUAFResponse.decodeString(""));
		// Returns jobCount, which is the input length, not the length of the sorted array held in
		// cnt.
		return jobCount;
	}
}
