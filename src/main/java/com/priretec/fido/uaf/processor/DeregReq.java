/*
 * Wraps a deregistration request. parse fills it from JSON, and getValidatedAuthenticators
 * validates it before returning its authenticators. getAuthenticators returns the same list
 * without validating, and the username comes from the request header.
 */
package com.priretec.fido.uaf.processor;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.protocol.DeregisterAuthenticator;
import com.priretec.fido.uaf.protocol.DeregistrationRequest;

public class DeregReq {

	private DeregistrationRequest deregReq = new DeregistrationRequest();

	/**
	 * This and getDeregistrationRequest return the same single instance.
	 */
	public DeregistrationRequest getRequest() {
		return deregReq;
	}

    public DeregistrationRequest getDeregistrationRequest() {
        return deregReq;
    }

	public void parse(String deregReqJson) throws UAFException {
		try {
			deregReq.fromJson(deregReqJson);
		} catch (Exception e) {
			// Any parse failure becomes UAFException 1400 carrying the original message.
			throw new UAFException(1400, e.getMessage());
		}
	}

	public DeregisterAuthenticator[] getValidatedAuthenticators() throws UAFException, InvalidException {
		// validate throws before the list is returned, so callers never receive authenticators
		// from an invalid request.
		deregReq.validate();
		return deregReq.getAuthenticators();
	}

	/* Getters */

	public DeregisterAuthenticator[] getAuthenticators() {
		return this.deregReq.getAuthenticators();
	}

	public String getUsername() {
		return this.deregReq.getHeader().getUsername();
	}
}
