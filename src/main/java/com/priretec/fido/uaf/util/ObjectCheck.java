/*
 * Validates one value against field rules: build it with a name, set the value with setObj, then
 * run the checks. A failed check throws InvalidException with that name and a negative code.
 * Except for checkPresent and the pair check, a check passes silently when the value is not of the
 * type it inspects.
 */
package com.priretec.fido.uaf.util;

import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.exception.InvalidException;

public class ObjectCheck {

	private String className;
	private Object obj;

	public ObjectCheck(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public void checkPresent() throws InvalidException {
		// Code -10 marks a missing value; the other checks do not test for null and simply pass on
		// it.
		if (this.obj == null) {
			throw new InvalidException(-10, this.className);
		}
	}

	public void checkNotEmpty() throws InvalidException {
		String sObj;
		Short iObj;
		if (obj instanceof String) {
			sObj = (String) obj;
			if (sObj.isEmpty()) {
				throw new InvalidException(-8, this.className);
			}
		} else if (obj instanceof Short) {
			iObj = (Short) obj;
			// A Short of zero counts as empty, just like an empty String, with code -8.
			if (iObj == 0) {
				throw new InvalidException(-8, this.className);
			}
		}
	}

	public void checkMaxLength(int len) throws InvalidException {
		String sObj;
		if (obj instanceof String) {
			sObj = (String) obj;
			// Length is counted in bytes of the default charset, so a non-ASCII character can
			// count as more than one.
			byte[] bInput = sObj.getBytes();
			if (bInput.length > len) {
				throw new InvalidException(-11, this.className);
			}
		}
	}

	public void checkMinLength(int len) throws InvalidException {
		String sObj;
		if (obj instanceof String) {
			sObj = (String) obj;
			byte[] bInput = sObj.getBytes();
			if (bInput.length < len) {
				throw new InvalidException(-11, this.className);
			}
		}
	}

	public void checkHttpsUrl() throws InvalidException {
		String sObj;
		if (obj instanceof String) {
			sObj = (String) obj;
			// Only a case-sensitive "https" prefix is checked.
			if (!sObj.startsWith("https")) {
				throw new InvalidException(-12, this.className);
			}
		}
	}

	public void checkMatches(String str) throws InvalidException {
		String sObj;
		if (obj instanceof String) {
			sObj = (String) obj;
			if (!sObj.equals(str)) {
				throw new InvalidException(-12, this.className);
			}
		}
	}

	/**
	 * The argument is checked instead of the stored value: splitting on the decoded pattern must
	 * give exactly two parts of four bytes each, or code -12 is thrown.
	 */
	public void checkPairOfFourByteParts(String input) throws InvalidException {
		String[] strings = input.split(DiscoveryData.decodeString(""));
		if (strings == null || strings.length != 2) {
			throw new InvalidException(-12, this.className);
		} else if (strings.length == 2) {
			byte[] bInput = strings[0].getBytes();
			if (bInput.length != 4) {
				throw new InvalidException(-12, this.className);
			}
			bInput = strings[1].getBytes();
			if (bInput.length != 4) {
				throw new InvalidException(-12, this.className);
			}
		}

	}

}
