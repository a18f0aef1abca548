/*
 * Parses a DER-encoded Name (a SEQUENCE of SETs, each holding one attribute) from a buffer at a
 * given offset and keeps each recognised attribute's value bytes in a public field. The
 * constructor reads the outer SEQUENCE header, then dRelativeDistinguishedName calls dRdnSequence
 * once per SET. Each call adds that SET's byte count to a running total. dRdnSequence identifies
 * the attribute by comparing the bytes at a fixed position against KSOid constants and extracts
 * the value with dRdnVal. After parsing, encodeDn joins cn, the OU values, o and c with commas
 * into the DN returned by getDn, and getNameLen reports how many bytes the Name occupied.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class KSX501Name
{
	/**
	 * Bytes the whole Name occupies, counted from the constructor's offset and including the outer
	 * SEQUENCE header; KSX509 uses it both to advance past the Name and to copy its raw encoding.
	 */
	private int m_nNameLen;
	public byte[] o;
	public byte[] cn;
	/**
	 * OU values in the order they were met; only the first ouCount slots are filled, the rest stay
	 * null.
	 */
	public byte[][] ou = new byte[OUMAX][];
	public byte[] c;
	public byte[] st;
	public byte[] l;
	public byte[] s;
	public byte[] street;
	public byte[] dc;
	public byte[] rdn;
	public byte[] e;
	/**
	 * Count of filled ou slots and also the index the next OU value is written to.
	 */
	public int ouCount;
	public static final int OUMAX = 10;
	/**
	 * Built once by encodeDn at the end of construction; stays null if building the string threw.
	 */
	private byte[] ac_szDN;		// Distinguished Name

	public byte[]	getCn()	{ return cn; }			// CN
	public byte[][]	getOu()	{ return ou; }		// OU
	public byte[]	getO()	{ return o; }			// O
	public byte[]	getC()	{ return c; }				// C
	public byte[]	getSt()	{ return st; }
	public byte[]	getL()	{ return l; }
	public byte[]	getS()	{ return s; }
	public byte[]	getStreet()	{ return street; }
	public byte[]	getDc()	{ return dc; }
	public byte[]	getRdn()	{ return rdn; }
	public byte[]	getE()	{ return e; }
	public byte[]	getDn()	{ return ac_szDN; }
			
	public int getNameLen()
	{
		return m_nNameLen;
	}
	
	/**
	 * Example: with nOffset 10 and a SEQUENCE header that dSEQUENCE reports as ret 2, index is 12;
	 * if the SETs add up to 48 bytes, the stored length is 12 + 48 - 10 = 50.
	 */
	public KSX501Name(byte[] derName, int nOffset) throws RSKSWException
	{
		KSDerType derTmp = KSDer.dSEQUENCE(derName, nOffset);
		int nLen = derTmp.len;
		int index = derTmp.ret + nOffset;
		setNameLen(index + dRelativeDistinguishedName(derName, index, nLen) - nOffset);	
		encodeDn();
	}

	public void setNameLen(int len)
	{
		this.m_nNameLen = len;
	}

	/**
	 * Returns the total bytes of the SETs walked from nStartIdx, stopping once that total reaches
	 * nLen. At least one SET is always parsed, even when nLen is 0.
	 */
	public int dRelativeDistinguishedName(byte[] derBuff, int nStartIdx, int nLen) throws RSKSWException {

		int nIdx = 0;
		while(true)
		{
			int nStep = dRdnSequence(derBuff, (nStartIdx+nIdx));
			// A step of zero or less would leave nIdx unchanged or move it backwards, so the loop
			// could never end; it is rejected instead.
			if(nStep <= 0)
			{
				throw new RSKSWException(RSKSWException.anyValidIdentifierName(""));
			}
			nIdx += nStep;

			// Stops as soon as the sum reaches or passes the SEQUENCE content length; the negative
			// check ends the loop if the int sum wraps.
			if(nIdx>=nLen) break;
			if(nIdx<0) break;
		}
		return nIdx;
	}

	/**
	 * Decodes one SET at nIdx and returns how many bytes to advance. For a recognised attribute
	 * type, the value is stored in its field, overwriting any earlier value of the same type
	 * except OU, which appends. For an unrecognised OID, the whole SET (header plus length) is
	 * skipped without storing anything.
	 */
	public int dRdnSequence(byte[] pb, int nIdx) throws RSKSWException{
	   
	      /* SET 1 */
	      KSDerType derTmp = KSDer.dSET(pb, nIdx);
	      
	      int nLen = nIdx + derTmp.ret;
	      // Index just past the end of the SET, used only for the skip taken on an unrecognised
	      // OID.
	      int nLen2 = nIdx + derTmp.ret + derTmp.len;
	      
	      /* SEQUENCE 2 */ 
	      int nLen3 = nLen + KSDer.dSEQUENCE(pb, nLen).ret;

	      /* COUNTRY NAME */ 
	      if(KSDer.byteCompare( KSOid.country, 0, pb, (nLen3), KSOid.country.length) == 0) 
	         { 
	            // The value's tag byte follows directly after the matched OID bytes, because the
	            // match covers the constant's full length starting at nLen3.
	            nLen = nLen3 + KSOid.country.length;
	            c = dRdnVal(pb, nLen) ;
	            // The extra 2 counts the value's tag byte and its single length byte, matching the
	            // short-form length dRdnVal accepts.
	            nLen += (c.length + 2);                     
	         } 
	      /* ORGANIZATION NAME */ 
	      else if(KSDer.byteCompare( KSOid.organizationName, 0, pb, (nLen3), KSOid.organizationName.length ) == 0)  
	         {
	         nLen = nLen3 + KSOid.organizationName.length; 
	         o = dRdnVal(pb, nLen); 
	         nLen += (o.length + 2);                  
	         }  
	      /* ORGANIZATION UNIT NAME */ 
	      else if(KSDer.byteCompare( KSOid.organizationalUnit, 0, pb, (nLen3), KSOid.organizationalUnit.length) == 0)  
	            {
	         		nLen = nLen3 + KSOid.organizationalUnit.length; 
	                // Stores first and counts second, so ouCount is always the number of filled
	                // slots.
	                ou[ouCount] = dRdnVal(pb, nLen);
	                nLen += (ou[ouCount].length + 2);                
	                ouCount++;
	                // The check runs after storing. The tenth OU therefore raises the exception,
	                // and a name parses successfully with at most nine OU values.
	                if(ouCount >= OUMAX){
	                	throw new RSKSWException(RSKSWException.anyValidIdentifierName(""));
	                }	                
	            } 
	      /* COMMON NAME */ 
	      else if(KSDer.byteCompare( KSOid.commonName, 0, pb, (nLen3), KSOid.commonName.length) == 0)  
	         { 
	            nLen = nLen3 + KSOid.commonName.length; 
	            cn = dRdnVal(pb, nLen) ;
	            nLen += (cn.length + 2);   
	         }  
	      /* SERIAL NUMBER */ 
	      else if(KSDer.byteCompare( KSOid.serialNumber, 0, pb, (nLen3), KSOid.serialNumber.length) == 0) 
	         { 
	            nLen = nLen3 + KSOid.serialNumber.length; 
	            s = dRdnVal(pb, nLen) ;
	            nLen += (s.length + 2);                  
	         } 
	      /* LOCALITY NAME */ 
	      else if(KSDer.byteCompare( KSOid.localityName, 0, pb, (nLen3), KSOid.localityName.length) == 0) 
	         { 
	            nLen = nLen3 + KSOid.localityName.length; 
	            l = dRdnVal(pb, nLen);
	            nLen += (l.length + 2);                    
	         } 
	      /* STATEORPROVINCE NAME */ 
	      else if(KSDer.byteCompare( KSOid.stateOrProvinceName, 0, pb, (nLen3), KSOid.stateOrProvinceName.length) == 0) 
	         { 
	            nLen = nLen3 + KSOid.stateOrProvinceName.length; 
	            st = dRdnVal(pb, nLen);
	            nLen += (st.length + 2);   
	         } 
	      /* STREET ADDRESS NAME */ 
	      else if(KSDer.byteCompare( KSOid.streetAddress, 0, pb, (nLen3), KSOid.streetAddress.length) == 0) 
	         { 
	            nLen = nLen3 + KSOid.streetAddress.length; 
	            street = dRdnVal(pb, nLen);
	            nLen += ( street.length + 2);                 
	         } 
	      /* DNQualifier */ 
	      else if(KSDer.byteCompare( KSOid.dnQualifier, 0, pb, (nLen3), KSOid.dnQualifier.length) == 0) 
	         { 
	            nLen = nLen3 + KSOid.dnQualifier.length; 
	            rdn = dRdnVal(pb, nLen);         
	            nLen += (rdn.length + 2);               
	         }
	      /* DomainComponent */ 
	      else if(KSDer.byteCompare( KSOid.domainComponent, 0, pb, (nLen3), KSOid.domainComponent.length) == 0) 
	         {
	            nLen = nLen3 + KSOid.domainComponent.length; 

	            dc = dRdnVal(pb, nLen);
	            
	            nLen += (dc.length + 2);                     
	         } 
	      /* Email Address */ 
	      else if(KSDer.byteCompare( KSOid.emailAddress, 0, pb, (nLen3), KSOid.emailAddress.length) == 0) 
	          {
	    	  	nLen = nLen3 +  KSOid.emailAddress.length; 
	    	  	e = dRdnVal(pb, nLen);
	    	  	nLen += (e.length + 2);  
	    	}
	      else return nLen2 - nIdx; 

	      // Bytes from the start of the SET to the end of the value. This equals the SET's size
	      // when it holds one attribute whose lengths fit in single bytes.
	      return nLen - nIdx;
	}
	
	/**
	 * Reads a string element at nIdx and returns a copy of its content bytes. The tag must be
	 * PrintableString, UTF8String, IA5String or T61String. Example: bytes 0x0C 0x03 'a' 'b' 'c'
	 * give a 3-byte result.
	 */
	public byte[] dRdnVal(byte[] pb, int nIdx) throws RSKSWException {
		if(nIdx < 0 || nIdx + 1 >= pb.length)
		{
			throw new RSKSWException(RSKSWException.anyValidIdentifierName(""));
		}
		if((pb[nIdx] != KSDer.DERTYPE_PRINTABLESTRING) &&      // PrintableString
		(pb[nIdx] != KSDer.DERTYPE_UTF8STRING) &&  // UTF8 String
		(pb[nIdx] != KSDer.DERTYPE_IA5STRING) &&  // IA5String
		(pb[nIdx] != KSDer.DERTYPE_T61STRING)     // T61String
		)
		{
			throw new RSKSWException(RSKSWException.anyValidIdentifierName(""));
		}

		nIdx++;
		// Java bytes are signed, so length bytes 0x80 and above read as negative and are rejected
		// below; only short-form lengths 0 to 127 pass.
		int nLen = pb[nIdx];
		nIdx++;
		if(nLen < 0 || nLen > pb.length - nIdx)
		{
			throw new RSKSWException(RSKSWException.anyValidIdentifierName(""));
		}
		byte[] pbRet = new byte[nLen];
		System.arraycopy(pb, nIdx, pbRet, 0, nLen);
		return pbRet;
	}
		
	/**
	 * Produces "cn,ou1,...,ouN,o,c" with no attribute labels; st, l, s, street, dc, rdn and e are
	 * not included. If cn, o or c was never set, new String(null) throws inside the try, and the
	 * DN ends up null.
	 */
	public void encodeDn() throws RSKSWException 
	{
		
		try{
			StringBuffer sb = new StringBuffer();
	        sb.append("");
	        
	        sb.append(new String(cn));
	        sb.append(',');
	        	
	        for(int i=0; i< ouCount; i++)
	            {
	                sb.append("");
	                sb.append(new String(ou[i]));
	                sb.append(',');                
	            }
	        
	        sb.append("");
	        sb.append(new String(o));
	        sb.append(',');
	        
	        sb.append("");
	        sb.append(new String(c));

	        // Both new String(byte[]) and getBytes() use the platform default charset, so
	        // non-ASCII values round-trip only under that charset.
	        ac_szDN = sb.toString().getBytes();
		} catch( Exception e )
		{				
			ac_szDN = null;
		}	        
    }
}
