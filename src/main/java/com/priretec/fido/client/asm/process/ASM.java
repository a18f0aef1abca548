package com.priretec.fido.client.asm.process;

import android.content.Intent;

import com.dalleria.oms.asm.command.AppRegistration;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** One ASM the client talks to: the intent that reaches it, its authenticators and their app registrations. */
public class ASM {
	private final Intent intent;
	private final Vector<AuthenticatorInfo> authenticatorInfos = new Vector<AuthenticatorInfo>();
	private final Map<Integer, AppRegistration[]> appRegs = new HashMap<Integer, AppRegistration[]>();
	private AuthenticatorInfo selected;

	public ASM(Intent intent) {
		this.intent = intent;
	}

	/** A fresh copy of the intent, so that extras of one request never leak into the next. */
	public Intent getIntent() {
		return new Intent(intent);
	}

	public void refresh() {
		appRegs.clear();
		selected = null;
	}

	public Vector<AuthenticatorInfo> getAuthenticatorInfos() {
		return authenticatorInfos;
	}

	public void setAuthenticatorInfos(AuthenticatorInfo[] infos) {
		authenticatorInfos.clear();
		for (AuthenticatorInfo info : infos) {
			if (info != null) {
				authenticatorInfos.add(info);
			}
		}
	}

	public void setAuthenticatorInfo(AuthenticatorInfo info) {
		selected = info;
	}

	public AuthenticatorInfo getAuthenticatorInfo() {
		return selected;
	}

	public Short getAuthenticatorIndex(String aaid) {
		for (AuthenticatorInfo info : authenticatorInfos) {
			if (info.getAaid() != null && info.getAaid().equals(aaid)) {
				return info.getAuthenticatorIndex();
			}
		}
		return null;
	}

	public void setAppRegs(int index, AppRegistration[] regs) {
		appRegs.put(index, Arrays.copyOf(regs, regs.length));
	}
}
