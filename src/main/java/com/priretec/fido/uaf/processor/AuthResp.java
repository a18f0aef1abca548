/*
 * Processes an authentication response. processResponse parses the JSON, validates it, checks the
 * header op, decodes and validates the final challenge params, copies the sign assertions into a
 * list and parses each one. Every failure along that path becomes UAFException 1400. Most getters
 * read the parsed response or the decoded fcp, so they need processResponse to have run first. The
 * setters only store values supplied from outside.
 */
package com.priretec.fido.uaf.processor;

import com.priretec.fido.uaf.application.Authenticator;
import com.priretec.fido.uaf.application.StatusCode;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.MetadataStatement;
import com.priretec.fido.uaf.protocol.AAIDList;
import com.priretec.fido.uaf.protocol.AuthenticationResponse;
import com.priretec.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.priretec.fido.uaf.protocol.FinalChallengeParams;
import com.priretec.fido.uaf.protocol.ServerData;
import com.priretec.fido.uaf.protocol.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AuthResp {

	/**
	 * Null until processResponse runs, so getters that read it throw NullPointerException before
	 * then.
	 */
	private AuthenticationResponse authResp = null;
	private FinalChallengeParams fcp;
	private boolean channelBindingOn = true;

	private FinalChallengeParams fcpFromServer;
	private Map<String, AuthPubKey> pubkeyMap;
	private Map<String, MetadataStatement> mStatements;
	
	/**
	 * processResponse does not clear this list, so a second call on the same instance keeps the
	 * first call's assertions alongside the new ones.
	 */
	private ArrayList<AuthenticatorSignAssertion> assertions = new ArrayList<AuthenticatorSignAssertion>();

	/**
	 * Filled by setTransactions with two hashes per transaction.
	 */
	private byte[][] cachedTRHashList;

	public void processResponse(String resp) throws UAFException {
		// A fresh response object is made on every call, unlike the assertion list.
		authResp = new AuthenticationResponse();

		try {
			authResp.fromJson(resp);
		} catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}

		try {
			authResp.validate();
		} catch (InvalidException e) {
			throw new UAFException(1400, e.getMessage());
		}

		String requestType = authResp.getHeader().getOp();
		if ( ! requestType.equals(""))
			throw new UAFException(1400, StatusCode.unscramble(""));

		String b64FcParams = authResp.getFcParams();
		// The base64 fcParams from the response are decoded into a new object, replacing any
		// earlier one.
		fcp = new FinalChallengeParams();

		try {
			fcp.decode(b64FcParams);
		} catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}

		try {
			fcp.validate();
		} catch (InvalidException e) {
			throw new UAFException(1400, e.getMessage());
		}

		// The count is read from the parsed response before anything is copied, so an empty
		// response fails before the assertion list changes.
		if (getAssertionCount() == 0){
			throw new UAFException(1400, Authenticator.unscramble(""));
		}

		// add assertions
		addAssertions( authResp.getAssertionArray() );

		// Runs over the whole accumulated list, including any assertions kept from earlier calls.
		verifyAssertions();
	}

	
	int verifyAssertions() throws UAFException {
		for (int i = 0; i < assertions.size(); i++) {
			// Stops at the first assertion whose parse returns false, so later assertions are not
			// parsed. The method returns 0 only when every assertion parses.
			if ( !assertions.get(i).parseAssertion() ) {
				throw	new UAFException(1400, StatusCode.unscramble(""));
			}
		}
		return 0;
	}

	public void setPubkeyMap(Map<String, AuthPubKey> bkMaps) {
		this.pubkeyMap = bkMaps;
	}
	
	public void setFcpFromServer(FinalChallengeParams fcpFromServer) {
		this.fcpFromServer = fcpFromServer;
	}

	public void setMStatements(Map<String, MetadataStatement> mStatements) {
		this.mStatements = mStatements;
	}
	
	public void setTransactions(Transaction[] trs) {
		// A null array leaves any earlier cached list unchanged.
		if (trs != null) {
			ArrayList<byte[]> trlist = new ArrayList<byte[]>();
			
			for (int i=0;i<trs.length;i++) {
				trlist.add(trs[i].getContentHash());
				// Hashes go in pairs per transaction, so two transactions give [content0,
				// display0, content1, display1].
				trlist.add(trs[i].getDisplayCharacteristicsHash());
			}
			this.cachedTRHashList = trlist.toArray(new byte[trlist.size()][]);
		}
	}

	public AuthenticatorSignAssertion[] getAssertions() {
		return assertions.toArray(new AuthenticatorSignAssertion[assertions.size()]);
	}

	public FinalChallengeParams getFcp() {
		return fcp;
	}
	
	public String getAppId() {
		return fcp.getAppId();
	}
	
	public boolean hasKeyId() {
		return authResp.getHeader().getKeyId() != null;
	}
	
	public String getKeyId() {
		return authResp.getHeader().getKeyId();
	}
	
	public String getUsername() {
		return authResp.getHeader().getUsername();
	}

	public int getAssertionCount() {
		return authResp.getAssertions().size();
	}

	public AAIDList getAaidList() {
		AAIDList list = new AAIDList();
		for (int i = 0; i < assertions.size(); i++) {					
			list.add(assertions.get(i).getAaid());
		}
		return list;
	}
	public String[] getAssertionIds() {
		// Returns null rather than an empty array when there are no assertions.
		if (assertions.size() < 1) return null;
		String[] ids = new String[assertions.size()];
		for (int i = 0; i < assertions.size(); i++) {
			ids[i] = assertions.get(i).getKeyId();
		}
		return ids;
	}
	
	public Map<String, String> getAssertionMap() {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < assertions.size(); i++) {					
			// Keyed by AAID, so when two assertions share an AAID the later one's key id replaces
			// the earlier one.
			map.put(assertions.get(i).getAaid(), assertions.get(i).getKeyId());
		}
		return map;
	}

	public int verifyServerData(String sessionKey, String b64ServerData) {
		//calculate server data and check signature of it.
		ServerData sd = new ServerData(sessionKey, getAppId());
		if (sd.verify(authResp.getHeader().getKeyId(), b64ServerData)) {
			return 0;
		}
		return 1491;
	}

	public void addAssertions(AuthenticatorSignAssertion[] asas) {
		for (int i = 0; i < asas.length; i++) {
			assertions.add(asas[i]);
		}
	}

	public void disableChannelBinding() {
		channelBindingOn = false;
	}	
}
