package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.application.GJson;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.ObjectCheck;

import java.util.ArrayList;
import java.util.Arrays;

public class RegistrationResponse implements UAFObject {
	private OperationHeader header;
	private String fcParams;
	private AuthenticatorRegistrationAssertion[] assertions = new AuthenticatorRegistrationAssertion[0];

	@Override
	public void validate() throws InvalidException {
		ObjectCheck check = new ObjectCheck(this.getClass().getName());
		check.setObj(header);
		check.checkPresent();
		header.validate();
		check.setObj(fcParams);
		check.checkPresent();
		check.checkNotEmpty();
		check.setObj(assertions);
		check.checkPresent();
	}

	@Override
	public String toJson() {
		return GJson.gson.toJson(new RegistrationResponse[] { this });
	}

	@Override
	public void fromJson(String json) throws InvalidException {
		RegistrationResponse response = GJson.gson.fromJson(json, RegistrationResponse[].class)[0];
		this.header = response.header;
		this.fcParams = response.fcParams;
		this.assertions = response.assertions;
	}

	public OperationHeader getHeader() {
		return header;
	}

	public void setHeader(OperationHeader header) {
		this.header = header;
	}

	public String getFcParams() {
		return fcParams;
	}

	public void setFcParams(String fcParams) {
		this.fcParams = fcParams;
	}

	public AuthenticatorRegistrationAssertion[] getAssertions() {
		return assertions;
	}

	public void addAssertion(AuthenticatorRegistrationAssertion assertion) {
		ArrayList<AuthenticatorRegistrationAssertion> list = new ArrayList<AuthenticatorRegistrationAssertion>(Arrays.asList(assertions));
		list.add(assertion);
		assertions = list.toArray(new AuthenticatorRegistrationAssertion[0]);
	}
}
