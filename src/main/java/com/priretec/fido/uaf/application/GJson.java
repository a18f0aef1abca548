package com.priretec.fido.uaf.application;

import com.google.gson.Gson;

public class GJson {
	public static Gson gson = new Gson();
}
