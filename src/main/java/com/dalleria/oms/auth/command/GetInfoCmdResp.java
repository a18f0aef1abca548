/*
 * Encodes and decodes a tag-length-value response made of an outer tag and length, a status
 * element, and, only when the status is zero, a version element followed by zero or more nested
 * entry elements handled by AuthMessage. parse walks a byte array with a single cursor, checking
 * each tag and length in turn and turning any out-of-range read into a TlvException. toBytes goes
 * the other way: it sizes its buffer with computeLength, which first runs validate. parse,
 * computeLength and toBytes all stop after the status element for a nonzero status, so the short
 * and full layouts must stay in step across the three.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteReader;
import com.priretec.fido.uaf.util.ByteHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.db.KeyMaterial;
import com.dalleria.oms.auth.utility.crypto.ElementParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetInfoCmdResp {
    
    private static final String TAG = "GetInfoCmdResp";

    /**
     * Boxed so that validate can tell an unset status (null) from a zero status.
     */
    private Short status;
    private Byte version;
    /**
     * Stays null when a zero-status message ends right after the version, or when the status is
     * nonzero.
     */
    private AuthMessage[] entries;
    
    /**
     * Builds the response by reading fixed-order elements; each element takes two bytes of tag and
     * two bytes of length before its value, so the cursor advances by 2 after each of these
     * fields.
     */
    public static GetInfoCmdResp parse(byte[] data) throws TlvException {
    	OnePassLogger.d(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
    	try {
            GetInfoCmdResp resp = new GetInfoCmdResp();
            
            // A null array is rejected up front rather than left to fail inside the first read.
            if(data == null) {
            	OnePassLogger.e(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
            	OnePassLogger.d(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
            	throw new TlvException();
            }
            
            int curPos = 0;
            
            int tagVal = ByteReader.readUInt16(data, curPos);
            if(tagVal != 13825) {
            	OnePassLogger.e(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
            	OnePassLogger.d(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
            	throw new TlvException(ElementParser.xorDecode("")); 
            }
                
            curPos += 2;
            int valueLen = ByteReader.readInt16(data, curPos);
            // The outer length counts everything after the 4-byte outer header, so a 15-byte
            // message must declare 11 here; any trailing or missing bytes fail this check.
            if(valueLen + 4 != data.length) {
            	OnePassLogger.e(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
            	OnePassLogger.d(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
            	throw new TlvException(KeyMaterial.unmask(""));
            }
            
            curPos += 2;        
            
            tagVal = ByteReader.readUInt16(data, curPos);
            if(tagVal != 10248) {
            	OnePassLogger.e(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
            	OnePassLogger.d(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
            	throw new TlvException(ElementParser.xorDecode("")); 
            }
                
            curPos += 2;
            valueLen = ByteReader.readInt16(data, curPos);
            // The status value is fixed at two bytes, which the later cursor skip by valueLen
            // relies on.
            if(valueLen != 2) {
            	OnePassLogger.e(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
            	OnePassLogger.d(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
            	throw new TlvException(KeyMaterial.unmask(""));
            }
            
            curPos += 2;
            short statusVal = ByteReader.readStatusCode(data, curPos);
            resp.setStatus(statusVal);
            // A nonzero status ends the message: the response is returned with only the status
            // set, and version and entries stay null.
            if(statusVal != 0) {
            	OnePassLogger.w(TAG, ElementParser.xorDecode(""), new StringBuilder().insert(0, KeyMaterial.unmask("")).append(statusVal).toString());
            	OnePassLogger.d(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
            	return resp;
            }
            
            // Skip the status value to reach the version TLV
            curPos += valueLen;
            tagVal = ByteReader.readUInt16(data, curPos);
            if(tagVal != 10254) {
            	OnePassLogger.e(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
            	OnePassLogger.d(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
            	throw new TlvException(ElementParser.xorDecode(""));
            }
            
            curPos += 2;
            valueLen = ByteReader.readUInt16(data, curPos);
            if(valueLen != 1) {
            	OnePassLogger.e(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
            	OnePassLogger.d(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
            	throw new TlvException(KeyMaterial.unmask(""));
            }
            
            curPos += 2;
            resp.setVersion(data[curPos++]);
            // A message that ends right after the one-byte version is complete with no entries.
            if(curPos == data.length) {
            	OnePassLogger.i(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
            	OnePassLogger.d(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
            	return resp;
            }
            
            tagVal = ByteReader.readUInt16(data, curPos);
            // Anything after the version must begin with an entry tag; the do-while below reads at
            // least one entry once this check passes.
            if(tagVal != 14353) {
            	OnePassLogger.e(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
            	OnePassLogger.d(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
            	throw new TlvException(ElementParser.xorDecode(""));
            }
            
            List<AuthMessage> msgList = new ArrayList<AuthMessage>();
            do {
            	// Each entry is cut out whole, header included: an entry whose length field says
            	// 10 spans 14 bytes and is handed to AuthMessage.parse as a 14-byte array.
            	valueLen = ByteReader.readUInt16(data, curPos + 2);
                byte[] entryBytes = ByteHelper.subArray(data, curPos, valueLen + 4);        	
                msgList.add(AuthMessage.parse(entryBytes));
                
                curPos += valueLen + 4;

                // Stops before reading a tag past the end of the array when the last entry fills
                // the buffer exactly.
                if(curPos == data.length)
                	break;
                
               tagVal = ByteReader.readUInt16(data, curPos);
            } while(tagVal == 14353);
            
            AuthMessage[] authMsgs = msgList.toArray(new AuthMessage[0]);
            resp.setEntries(authMsgs);
            
            // The loop also exits on a tag that is not an entry tag; the bytes left over then fail
            // this end-of-data check.
            if(curPos != data.length) {
            	OnePassLogger.e(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
            	OnePassLogger.d(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
            	throw new TlvException(KeyMaterial.unmask(""));
            }
            
            OnePassLogger.d(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
            return resp;
		} catch (IndexOutOfBoundsException e) {
			// Short arrays or lengths that point past the end surface as IndexOutOfBoundsException
			// from the reads and sub-array copy, and are rethrown as TlvException.
			OnePassLogger.e(TAG, ElementParser.xorDecode(""), new StringBuilder().insert(0, KeyMaterial.unmask("")).append(e.getMessage()).toString());
			OnePassLogger.e(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
			
			throw new TlvException(ElementParser.xorDecode(""));
		}
    }
    
    /**
     * Returns the exact byte count toBytes will write, mirroring the layout parse reads: 10 bytes
     * for a nonzero status, 15 for a zero status with no entries, plus each entry's encodedLength.
     * The result is a short, so the total must fit in that type.
     */
    private short computeLength() throws TlvException {
    	OnePassLogger.d(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
    	
    	try {
    		validate();    		
		} catch (TlvException e) {
			OnePassLogger.e(TAG, KeyMaterial.unmask(""), new StringBuilder().insert(0, ElementParser.xorDecode("")).append(e.getMessage()).toString());
			OnePassLogger.d(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
			throw e;
		}
        // Header (tag + length)
        short len = 4;

        // Status TLV (tag + length + 2-byte value)
        len += (short)(2 + 4);
        // Matches the early return in parse and toBytes: for a nonzero status, nothing past the
        // status element is counted.
        if(status != 0) {
        	OnePassLogger.w(TAG, KeyMaterial.unmask(""), new StringBuilder().insert(0, ElementParser.xorDecode("")).append(status).toString());
    		OnePassLogger.d(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
    		
    		return len;
    	}
        
        // Version TLV (tag + length + 1-byte value)
        len += (short)(2 + 2 + 1);
        
        // With no entries array, the message ends at the version element, as parse accepts.
        if(entries == null) {
        	OnePassLogger.w(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
    		OnePassLogger.d(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
    		
    		return len;
        }
        
        for(int i = 0; i < entries.length; i++) {
        	len += entries[i].encodedLength();
        }
        
        OnePassLogger.d(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
        return len;
    }    
    
    /**
     * Checks the fields before encoding: status must be set, and for a zero status the version
     * must be 1 and every entry must be non-null and pass its own validate. A nonzero status skips
     * the remaining checks, since those fields are not encoded.
     */
    boolean validate() throws TlvException {
    	OnePassLogger.d(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
    	
        if(status == null) {
        	OnePassLogger.e(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
        	OnePassLogger.d(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
            throw new TlvException(ElementParser.xorDecode(""));
        }
        
        if(status != 0) {
        	OnePassLogger.w(TAG, KeyMaterial.unmask(""), new StringBuilder().insert(0, ElementParser.xorDecode("")).append(status).toString());
    		OnePassLogger.d(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
            return true;
        }
        
        if(version != 1) {
        	OnePassLogger.e(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
        	OnePassLogger.d(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
            throw new TlvException(KeyMaterial.unmask(""));
        }
        
        if(entries != null) {
        	for(int i = 0; i < entries.length; i++) {
        		if(entries[i] == null) {
        			OnePassLogger.e(TAG, ElementParser.xorDecode(""), i + KeyMaterial.unmask(""));
        			OnePassLogger.d(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
        			throw new TlvException(i + ElementParser.xorDecode(""));
        		}
        		
        		// Wraps an entry failure with the entry's index so the caller can tell which
        		// element was rejected.
        		try {
					entries[i].validate();
				} catch (TlvException e) {
					OnePassLogger.e(TAG, KeyMaterial.unmask(""), new StringBuilder().insert(0, ElementParser.xorDecode("")).append(e.getMessage()).toString());
	        		OnePassLogger.e(TAG, KeyMaterial.unmask(""), i + ElementParser.xorDecode(""));
	        		OnePassLogger.d(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
					throw new TlvException(i + KeyMaterial.unmask("") + e.getMessage());
				}
        	}
        }
        
        OnePassLogger.d(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
        return true;
    }
    
    /**
     * Writes the fields in the same order parse reads them, into a buffer sized by computeLength
     * so that each write lands at a known offset.
     */
    public byte[] toBytes() throws TlvException {
    	OnePassLogger.d(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
    	
    	try {
			byte[] data;
			short len = computeLength();
	        data = new byte[len];

	        int curPos = 0;
	        
	        ByteReader.writeUInt16((short)13825, data, curPos);
	        curPos += 2;
	        
	        // The outer length excludes the 4-byte header, so a 15-byte buffer carries 11 here,
	        // which is what parse checks against.
	        ByteReader.writeInt16((short)(len - 4), data, curPos);
	        curPos += 2;
	        
	        ByteReader.writeUInt16((short)10248, data, curPos);
	        curPos += 2;
	        
	        ByteReader.writeInt16((short)2, data, curPos);
	        curPos += 2;
	        
	        ByteReader.writeStatusCode(status, data, curPos);
	        curPos += 2;
	        
	        // A nonzero status yields the 10-byte short form, which matches the size computeLength
	        // returned for this case.
	        if(status != 0) {
	        	OnePassLogger.w(TAG, KeyMaterial.unmask(""), new StringBuilder().insert(0, ElementParser.xorDecode("")).append(status).toString());
	    		OnePassLogger.d(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
	    		return data;
	    	}
	        
	        ByteReader.writeUInt16((short)10254, data, curPos);
	        curPos += 2;
	        
	        ByteReader.writeInt16((short)1, data, curPos);
	        curPos += 2;
	        
	        data[curPos++] = version;
	        
	        // The buffer is already full when no entries were counted, which covers a null entries
	        // array before the loop could dereference it.
	        if(curPos == data.length) {
	        	OnePassLogger.i(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
	    		OnePassLogger.d(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
	        	return data;
	        }
	        
	        byte[] msgData;
	        // Each entry's encode output is copied in order; its length is expected to match the
	        // encodedLength that computeLength added.
	        for(int i = 0; i < entries.length; i++) {
	        	msgData = entries[i].encode();
	            ByteReader.writeBytes(msgData, data, curPos);
	            curPos += msgData.length;
	        }
	        
	        // Catches a mismatch between the sizes counted in computeLength and the bytes each
	        // entry actually encoded.
	        if(curPos != data.length) {
	        	OnePassLogger.e(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
	        	OnePassLogger.d(TAG, KeyMaterial.unmask(""), ElementParser.xorDecode(""));
	            throw new TlvException(KeyMaterial.unmask(""));
	        }
	        
	        OnePassLogger.d(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
	        return data;	        
		} catch (IndexOutOfBoundsException e) {
			// A write past the buffer end is reported as a TlvException, the same as in parse.
			OnePassLogger.e(TAG, ElementParser.xorDecode(""), new StringBuilder().insert(0, KeyMaterial.unmask("")).append(e.getMessage()).toString());
			OnePassLogger.e(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
			OnePassLogger.d(TAG, ElementParser.xorDecode(""), KeyMaterial.unmask(""));
			throw new TlvException(ElementParser.xorDecode(""));
		}
    }

    public Byte getVersion() {
        return version;
    }

    /**
     * Returns the stored array itself, so changes to it are visible to later calls to validate and
     * toBytes.
     */
    public AuthMessage[] getEntries() {
        return entries;
    }
    
    public Short getStatus() {
    	return status;
    }

    public void setVersion(Byte version) {
        this.version = version;
    }

    public void setEntries(AuthMessage[] entries) {
        this.entries = entries;
    }
    
    public void setStatus(Short status) {
    	this.status = status;
    }

    @Override
    public String toString() {
        // Arrays.toString renders a null entries array as "null" instead of throwing.
        return new StringBuilder().insert(0, ElementParser.xorDecode("")).append(status).append(KeyMaterial.unmask("")).append(version).append(ElementParser.xorDecode("")).append(Arrays.toString(entries)).append(KeyMaterial.unmask("")).toString();
    }
}
