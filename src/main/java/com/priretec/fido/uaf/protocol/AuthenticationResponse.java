/*
 * Models one authentication response: a header labeled "Auth", the fcParams text and a list of
 * sign assertions. Assertions are appended one at a time or in bulk. validate checks the header,
 * then fcParams, then each assertion in list order, and getFcHash hashes fcParams. Like the
 * request, its JSON form is a one-element array.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.application.GJson;

import java.util.ArrayList;

public class AuthenticationResponse implements UAFObject {
	@Override
	public void validate() throws InvalidException {
		ObjectCheck check = new ObjectCheck(this.getClass().getName());
		check.setObj(header);
		check.checkPresent();
		header.validate();

		check.setObj(fcParams);
		check.checkPresent();
		check.checkNotEmpty();

		// An empty list fails with code -10 before any assertion is checked; otherwise the first
		// invalid assertion's exception stops the loop.
		if (assertions.size() == 0) {
			throw new InvalidException(-10, getClass().getName());
		} else {
			for (int i = 0; i < assertions.size(); i++) {
				assertions.get(i).validate();
			}
		}
	}

	private OperationHeader header;
	private String fcParams;
	private ArrayList<AuthenticatorSignAssertion> assertions;

	public AuthenticationResponse() {
		header = new OperationHeader();
		header.setOp("Auth");
		assertions = new ArrayList<AuthenticatorSignAssertion>();
	}

	public AuthenticatorSignAssertion[] getAssertionArray() {
		// Returns a fresh array, so replacing its slots leaves the list untouched, whereas
		// getAssertions hands out the live list.
		return assertions.toArray(new AuthenticatorSignAssertion[assertions.size()]);
	}

	/**
	 * @brief AssertionArray(ArrayList)을 리턴하는 함수이다.
	 * @return AssertionArray(ArrayList)
	 */
	public ArrayList<AuthenticatorSignAssertion> getAssertions() {
		return assertions;
	}
	
	/**
	 * @brief AssertionArray(ArrayList) 추가
	 * @param assertion	AuthenticatorSignAssertion
	 */
	public void addAll(AuthenticatorSignAssertion[] assertion) {
		// Appends in array order and keeps duplicates.
		for (int i = 0; i < assertion.length; i++) {
			assertions.add(assertion[i]);
		}
	}

	public void addAssertion(AuthenticatorSignAssertion assertion) {
		assertions.add(assertion);
	}

	public String getFcParams() {
		return fcParams;
	}

	public OperationHeader getHeader() {
		return header;
	}

	public void setHeader(OperationHeader h) {
		header = h;
	}

	public String getFcParamsString() {
		return fcParams;
	}

	public void setFcParams(String fcParams) {
		this.fcParams = fcParams;
	}

	public void setAppId(String appID) {
		this.header.setAppID(appID);
	}

	public byte[] getFcHash() {
		byte[] fcHash = null;
		try {
			// Uses the platform default charset and needs fcParams to be set; on AuthException the
			// stack trace is printed and null is returned.
			fcHash = CryptoHelper.hash(fcParams.getBytes());
		} catch (AuthException e) {
			e.printStackTrace();
		}
		return fcHash;
	}

	@Override
	public String toJson() {
		AuthenticationResponse[] responses = new AuthenticationResponse[1];
		responses[0] = this;
		return GJson.gson.toJson(responses);
	}

	@Override
	public void fromJson(String json) throws InvalidException {
		// Gson builds each element through the no-argument constructor, so a response without
		// "assertions" keeps an empty list rather than null.
		AuthenticationResponse[] responses = GJson.gson.fromJson(json, AuthenticationResponse[].class);
		this.header = responses[0].getHeader();
		this.fcParams = responses[0].getFcParamsString();
		this.assertions = responses[0].getAssertions();
	}

}
