package com.priretec.fido.uaf.metadata;

public class PatternAccuracyDescriptor {
	private long minComplexity;
	private short maxRetries;
	private short blockSlowdown;
}
