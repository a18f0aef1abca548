package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.exception.InvalidException;

public interface UAFObject {
	void validate() throws InvalidException;

	String toJson();

	void fromJson(String json) throws InvalidException;
}
