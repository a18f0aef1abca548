package com.priretec.fido.uaf.metadata;

public class BiometricAccuracyDescriptor {
	private double FAR;
	private double FRR;
	private double EER;
	private double FAAR;
	private short maxReferenceDataSets;
	private short maxRetries;
	private short blockSlowdown;
}
