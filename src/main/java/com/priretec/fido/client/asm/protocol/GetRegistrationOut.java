package com.priretec.fido.client.asm.protocol;

import com.dalleria.oms.asm.command.AppRegistration;

public class GetRegistrationOut {
	private AppRegistration[] appRegs;

	public AppRegistration[] getAppRegs() {
		return appRegs;
	}
}
