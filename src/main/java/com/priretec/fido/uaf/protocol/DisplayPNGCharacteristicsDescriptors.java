package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.application.GJson;
import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;

public class DisplayPNGCharacteristicsDescriptors {
	private DisplayPNGCharacteristicsDescriptor[] descriptors;

	public void setDescriptors(DisplayPNGCharacteristicsDescriptor[] descriptors) {
		this.descriptors = descriptors;
	}

	public String toJson() {
		return GJson.gson.toJson(descriptors);
	}
}
