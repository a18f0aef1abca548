/*
 * Processes a registration response. processResponse parses and validates the JSON, requires the
 * header op "Reg", decodes and validates the final challenge params, copies the registration
 * assertions and parses each one. Every failure becomes UAFException 1400. Most getters need
 * processResponse first, because they read the parsed response or fcp. The remaining setters and
 * disable methods only store values or flags.
 */
package com.priretec.fido.uaf.processor;

import com.priretec.fido.uaf.application.StatusCode;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.MetadataStatement;
import com.priretec.fido.uaf.protocol.AAIDList;
import com.priretec.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.priretec.fido.uaf.protocol.FinalChallengeParams;
import com.priretec.fido.uaf.protocol.Policy;
import com.priretec.fido.uaf.protocol.RegistrationResponse;
import com.priretec.fido.uaf.protocol.ServerData;
import com.dalleria.touchen.onepass.sdk.Strings;

import java.util.ArrayList;
import java.util.Map;

public class RegResp {

	private RegistrationResponse regResp = null;
	private FinalChallengeParams fcp;

	private FinalChallengeParams fcpFromServer;
	private Policy serverPolicy;
	private Map<String, MetadataStatement> mStatements;
	
	/**
	 * Not cleared between processResponse calls, so assertions from repeated calls accumulate.
	 */
	private ArrayList<AuthenticatorRegistrationAssertion> assertions = new ArrayList<AuthenticatorRegistrationAssertion>();
	private boolean channelBindingOn = true;
	private boolean pathValidationOn = true;

	public void processResponse(String resp) throws UAFException {
		regResp = new RegistrationResponse();
		
		try {
			regResp.fromJson(resp);
		} catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
		
		try {
			regResp.validate();
		} catch (InvalidException e) {
			throw new UAFException(1400, e.getMessage());
		}

		String requestType = regResp.getHeader().getOp();
		// Any op other than "Reg" is rejected with code 1400.
		if ( ! requestType.equals("Reg") )
			throw new UAFException(1400, Strings.decodeString(""));
		
		String b64FcParams = regResp.getFcParams();
		fcp = new FinalChallengeParams();
		
		try {
			// Decodes the base64 fcParams into a fresh object, replacing any earlier one.
			fcp.decode(b64FcParams);
		} catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
		
		try {
			fcp.validate();
		} catch (InvalidException e) {
			throw new UAFException(1400, e.getMessage());
		}
		
		// The count is checked on the parsed response before copying, so an empty response leaves
		// the list unchanged.
		if (getAssertionCount() == 0){
			throw new UAFException(1400, StatusCode.unscramble(""));
		}
		
		addAssertions(regResp.getAssertions());

		// Covers every accumulated assertion, not only the ones just added.
		verifyAssertions();
	}

	int verifyAssertions() throws UAFException {
		for (int i = 0; i < assertions.size(); i++) {
			// Stops at the first assertion that fails to parse, so later ones are left unparsed.
			if ( !assertions.get(i).parseAssertion() ) {
				throw	new UAFException(1400, StatusCode.unscramble(""));
			}

		}
		return 0;
	}
	
	public int verifyServerData(String sessionKey, String b64ServerData) {
		//calculate server data and check signature of it.
		ServerData sd = new ServerData(sessionKey, getAppId());
		if (sd.verify(regResp.getHeader().getKeyId(), b64ServerData)) {
			return 0;
		}
		return 1491;
	}
	
	public void setFcpFromServer(FinalChallengeParams fcpFromServer) {
		this.fcpFromServer = fcpFromServer;
	}

	public FinalChallengeParams getFcp() {
		return fcp;
	}
	
	public void setServerPolicy(Policy policy) {
		this.serverPolicy = policy;
	}

	private void addAssertions(AuthenticatorRegistrationAssertion[] asas) {
		for (int i = 0; i < asas.length; i++) {
			assertions.add(asas[i]);
		}
	}

	
	public void setMStatements(Map<String, MetadataStatement> mStatements) {
		this.mStatements = mStatements;
	}
	

	public AuthenticatorRegistrationAssertion[] getAssertions() {
		return assertions.toArray(new AuthenticatorRegistrationAssertion[assertions.size()]);
	}

	
	public int getAssertionCount() {
		// Reads the parsed response's array, so it throws NullPointerException before
		// processResponse has run.
		return regResp.getAssertions().length;
	}

	public String getAppId() {
		return fcp.getAppId();
	}

	public String getUsername() {
		return regResp.getHeader().getUsername();
	}

	
	public String getKeyId() {
		return regResp.getHeader().getKeyId();
	}
	
	public boolean containsSupportedCode(short[] codes, short supported) {
		for (int i = 0; i < codes.length; i++) {
			// The AND never has bits outside supported, so true needs supported to contain all
			// bits of one of the two values. For example, code 15879 with supported 15879 gives n
			// = 15879 and returns true, and an empty array returns false.
			int n = codes[i]&supported;
			if (n == 15879) {
				return true;
			}
			else if (n == 15880) {
				return true;
			}
			
		}
		return false;
	}
	
	public boolean hasKeyId() {
		return regResp.getHeader().getKeyId() != null;
	}
	
	public AAIDList getAaidList() {
		AAIDList list = new AAIDList();
		for (int i = 0; i < assertions.size(); i++) {					
			list.add(assertions.get(i).getAaid());
		}
		return list;
	}

	/**
	 * Only clears the flag.
	 */
	public void disablePathValidation() {
		this.pathValidationOn = false;
	}

	/**
	 * Only clears the flag.
	 */
	public void disableChannelBinding() {
		this.channelBindingOn = false;
	};
}
