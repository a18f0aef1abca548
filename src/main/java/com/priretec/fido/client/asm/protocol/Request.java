package com.priretec.fido.client.asm.protocol;

public enum Request {
	GetInfo, Register, Authenticate, Deregister, GetRegistrations, OpenSettings
}
