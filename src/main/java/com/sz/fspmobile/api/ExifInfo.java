/*
 * Copies a fixed set of EXIF tags from one image file to another. Calls go setInImage,
 * readExifInfo, setOutImage, then writeExifInfo. Reading fills the string fields from the source,
 * and writing sets each non-null field on the target and saves it.
 */
package com.sz.fspmobile.api;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifInfo {
	private ExifInterface inFile = null;
	private ExifInterface outFile = null;
	
	private String datetime = null;
	private String flash = null;
	private String imageLength = null;
	private String imageWidth = null;
	private String gpsLatitude = null;
	private String gpsLatitudeRef = null;
	private String gpsLongitude = null;
	private String gpsLongitudeRef = null;
	private String make = null;
	private String model = null;
	/**
	 * Public, so a caller can read or replace the orientation between reading and writing.
	 */
	public  String orientation = null;
	private String whiteBalance = null;
	
	public void setInImage(String filePathName) throws Exception {
		inFile = new ExifInterface(filePathName);
	}
	
	public void readExifInfo() {
		// Without setInImage, nothing is read and every field stays null.
		if (inFile == null) return;
		datetime = inFile.getAttribute("DateTime");
		flash = inFile.getAttribute("Flash");
		gpsLatitude = inFile.getAttribute("GPSLatitude");
		gpsLatitudeRef = inFile.getAttribute("GPSLatitudeRef");
		gpsLongitude = inFile.getAttribute("GPSLongitude");
		gpsLongitudeRef = inFile.getAttribute("GPSLongitudeRef");
		make = inFile.getAttribute("Make");
		model = inFile.getAttribute("Model");
		orientation = inFile.getAttribute("Orientation");
		whiteBalance = inFile.getAttribute("WhiteBalance");
		imageLength = inFile.getAttribute("ImageLength");
		imageWidth = inFile.getAttribute("ImageWidth");
	}
	
	public void setOutImage(String filePathName) throws Exception {
		outFile = new ExifInterface(filePathName);
	}
	
	public void writeExifInfo() throws IOException {
		if (outFile == null) return;
		// Tags missing in the source stay null and are skipped, which leaves the target's existing
		// values for those tags unchanged.
		if (datetime != null) outFile.setAttribute("DateTime", datetime);
		if (imageLength != null) outFile.setAttribute("ImageLength", imageLength);
		if (flash != null) outFile.setAttribute("Flash", flash);
		if (imageWidth != null) outFile.setAttribute("ImageWidth", imageWidth);
		if (gpsLatitude != null) outFile.setAttribute("GPSLatitude", gpsLatitude);
		if (gpsLatitudeRef != null) outFile.setAttribute("GPSLatitudeRef", gpsLatitudeRef);
		if (gpsLongitude != null) outFile.setAttribute("GPSLongitude", gpsLongitude);
		if (gpsLongitudeRef != null) outFile.setAttribute("GPSLongitudeRef", gpsLongitudeRef);
		if (make != null) outFile.setAttribute("Make", make);
		if (model != null) outFile.setAttribute("Model", model);
		if (orientation != null) outFile.setAttribute("Orientation", orientation);
		if (whiteBalance != null) outFile.setAttribute("WhiteBalance", whiteBalance);
		
		// Runs even when no field was set, for example when readExifInfo was never called.
		outFile.saveAttributes();
	}
}
