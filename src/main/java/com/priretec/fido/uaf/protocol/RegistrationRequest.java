package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.application.GJson;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.ObjectCheck;

public class RegistrationRequest implements UAFObject {
	private OperationHeader header;
	private String challenge;
	private String username;
	private Policy policy;

	@Override
	public void validate() throws InvalidException {
		ObjectCheck check = new ObjectCheck(this.getClass().getName());
		check.setObj(header);
		check.checkPresent();
		header.validate();
		check.setObj(challenge);
		check.checkPresent();
		check.checkNotEmpty();
		check.setObj(username);
		check.checkPresent();
		check.setObj(policy);
		check.checkPresent();
	}

	@Override
	public String toJson() {
		return GJson.gson.toJson(new RegistrationRequest[] { this });
	}

	@Override
	public void fromJson(String json) throws InvalidException {
		RegistrationRequest request = GJson.gson.fromJson(json, RegistrationRequest[].class)[0];
		this.header = request.header;
		this.challenge = request.challenge;
		this.username = request.username;
		this.policy = request.policy;
	}

	public OperationHeader getHeader() {
		return header;
	}

	public String getChallenge() {
		return challenge;
	}

	public String getUsername() {
		return username;
	}

	public Policy getPolicy() {
		return policy;
	}
}
