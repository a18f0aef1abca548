package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.application.GJson;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.ObjectCheck;

public class DeregistrationRequest implements UAFObject {
	private OperationHeader header;
	private DeregisterAuthenticator[] authenticators;

	@Override
	public void validate() throws InvalidException {
		ObjectCheck check = new ObjectCheck(this.getClass().getName());
		check.setObj(header);
		check.checkPresent();
		header.validate();
		check.setObj(authenticators);
		check.checkPresent();
	}

	@Override
	public String toJson() {
		return GJson.gson.toJson(new DeregistrationRequest[] { this });
	}

	@Override
	public void fromJson(String json) throws InvalidException {
		DeregistrationRequest request = GJson.gson.fromJson(json, DeregistrationRequest[].class)[0];
		this.header = request.header;
		this.authenticators = request.authenticators;
	}

	public OperationHeader getHeader() {
		return header;
	}

	public DeregisterAuthenticator[] getAuthenticators() {
		return authenticators;
	}
}
