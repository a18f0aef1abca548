/*
 * Whole-file copy, read and write helpers for bytes and text. Every method catches I/O failures
 * and reports them as null or false, closing its streams in finally blocks, and the aliases at the
 * end forward to these methods.
 */
package com.priretec.fido.uaf.util;

import com.priretec.fido.uaf.metadata.MetadataStatement;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileHelper {

	public static boolean copyFile( String srcFilename, String destFilename ) {
		FileInputStream fis = null;
		FileOutputStream fos = null;	
		try {
			File srcFile = new File(srcFilename);
			File destFile = new File(destFilename);
			
			fis = new FileInputStream( srcFile );
			fos = new FileOutputStream( destFile );
			
			int read;
			byte[] buffer = new byte[4096];
			// Data is copied 4096 bytes at a time until read returns no more, so an empty source
			// gives an empty destination.
			while((read = fis.read(buffer)) > 0) {
				fos.write(buffer, 0, read);
			}
			// The streams are closed here on success and again in finally, which covers the
			// exception paths; a second close on these streams has no effect.
			fis.close();
			fos.close();

			return true;
		} 
		catch (FileNotFoundException fe) {
			// Failures are printed to standard output rather than thrown.
			System.out.println(fe);
			return false;
		} 
		catch (IOException ie) {
			System.out.println(ie);
			return false;
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				}
				catch (Exception ie) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				}
				catch (Exception ie) {
				}
			}
		}
	}
	
	public static byte[] readFileBytes( String fileName ) {
		InputStream is = null;
		byte[] fileData = null;
		
		int read = 0;
		try {
			File f = new File(fileName);
			is = new FileInputStream( f );
			
			// The buffer is sized to the file length, cast to int, and filled by a single read
			// call.
			fileData = new byte[(int)f.length()];
			read = is.read(fileData);
		}
		catch (IOException ie) {
			return null;
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
				}
			}
		}
		
		// Only an end-of-stream result from that read gives null; otherwise the buffer is returned
		// as allocated.
		if (read == -1) {
			return null;
		}
		
		return fileData;
	}
	
	public static boolean writeFileBytes( byte[] fileData, String destFilename ) {
		FileOutputStream fos = null;

		try {
			File destFile = new File(destFilename);
			fos = new FileOutputStream( destFile );
			// A failure to open or write returns false; close errors are ignored, so the result
			// stays true after them.
			fos.write(fileData);
		}
		catch (IOException ie) {
			return false;
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
				}
			}
		}
		
		return true;
	}	

	public static String readFileText( String fileName, String encoding ) {
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		String res = null;
		try {
			File f = new File(fileName);
			fis = new FileInputStream( f );
			// An unsupported encoding name throws UnsupportedEncodingException, which is an
			// IOException, so the method returns null.
			isr = new InputStreamReader( fis, encoding );
			reader = new BufferedReader( isr );
			StringBuffer text = new StringBuffer();
			String str ;
			
			while( (str = reader.readLine()) != null ) {
				text.append(str);
				// Each line is followed by the decoded separator, so the file's own line
				// terminators are replaced, and a trailing separator is added even when the file
				// had none.
				text.append(MetadataStatement.decodeString(""));
			}
			res = text.toString() ;
		}
		catch (IOException ie) {
			return null;
		}
		finally {
			// Closing the buffered reader also closes the wrapped reader and file stream.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (Exception ex) {
				}
			}
		}
		return res;
	}

	public static boolean writeFileText( String text, String fileName, String encoding ) {
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter writer = null;
		
		try {
			File f = new File(fileName);
			fos = new FileOutputStream( f );
			osw = new OutputStreamWriter( fos, encoding );
			writer = new BufferedWriter( osw );
			// Text goes straight to the encoding writer; closing the buffered writer in finally
			// also flushes and closes it.
			osw.write(text);
		}
		catch (IOException ie) {
			return false;
		}
		finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ex) {
				}
			}
			if (osw != null) {
				try {
					osw.close();
				} catch (Exception ex) {
				}
			}
		}
		
		return true;
	}	
	

	public static byte[] readBytes(String fileName) { return readFileBytes(fileName); }
	public static String readString(String fileName, String encoding) { return readFileText(fileName, encoding); }
	public static boolean writeBytes(byte[] fileData, String destFilename) { return writeFileBytes(fileData, destFilename); }
	public static boolean writeText(String text, String fileName, String encoding) { return writeFileText(text, fileName, encoding); }
	/**
	 * The file name comes before the text here, unlike in writeText.
	 */
	public static boolean writeString(String fileName, String text, String encoding) { return writeFileText(text, fileName, encoding); }
}
