package com.priretec.fido.client.asm.process;

import android.content.Context;
import android.content.Intent;

import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;

import java.util.Vector;

/**
 * The ASMs of the current UAF operation, in the order their GetInfo requests went out
 * (request code 0x8000000 + index), and the counters of requests sent and answers received.
 */
public class ASMManager {
	public static int availableASMCount = 0;
	public static int currentASMCount = 0;
	public static int availableAppRegisterCount = 0;
	public static int currentAppRegisterCount = 0;

	private static final Vector<ASM> asmList = new Vector<ASM>();

	/** Starts a new operation with no ASM known; without a context no ASM can be reached. */
	public static void initialize(Context context) throws UAFException {
		reset();
		if (context == null) {
			throw new UAFException(255);
		}
	}

	public static void reset() {
		availableASMCount = 0;
		currentASMCount = 0;
		availableAppRegisterCount = 0;
		currentAppRegisterCount = 0;
		asmList.clear();
	}

	public static void clear() {
		for (ASM asm : asmList) {
			asm.refresh();
		}
	}

	public static Vector<ASM> getAsmList() {
		return asmList;
	}

	public static void putRequestIntent(int requestCode, Intent intent) {
		int index = requestCode - 134217728;
		while (asmList.size() <= index) {
			asmList.add(null);
		}
		asmList.set(index, new ASM(intent));
	}

	public static ASM getAsm(AuthenticatorInfo info) {
		for (ASM asm : asmList) {
			if (asm != null && asm.getAuthenticatorInfos().contains(info)) {
				return asm;
			}
		}
		return info == null ? null : getAsmByAaid(info.getAaid());
	}

	public static ASM getAsmByAaid(String aaid) {
		for (ASM asm : asmList) {
			if (asm != null && asm.getAuthenticatorIndex(aaid) != null) {
				return asm;
			}
		}
		return null;
	}

	/** The AAIDs of all authenticators the ASMs reported. */
	public static String[] getAsmInfoArray() {
		Vector<String> aaids = new Vector<String>();
		for (ASM asm : asmList) {
			if (asm != null) {
				for (AuthenticatorInfo info : asm.getAuthenticatorInfos()) {
					aaids.add(info.getAaid());
				}
			}
		}
		return aaids.toArray(new String[0]);
	}
}
