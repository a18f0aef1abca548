package com.priretec.fido.uaf.metadata;

public class DisplayPNGCharacteristicsDescriptor {
	public long width;
	public long height;
	public int bitDepth;
	public int colorType;
	public int compression;
	public int filter;
	public int interlace;
	public rgbPalletteEntry[] plte;
}
