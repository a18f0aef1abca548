/*
 * Splits a raw command APDU into CLA, INS, P1, P2, Lc, data and Le following the four ISO 7816-4
 * command cases, chosen by apduType 0 to 3. Parsing happens once, in the constructor; the setters
 * only replace parts afterwards, and nothing rebuilds requestAPDU from them. Any other apduType
 * leaves CLA to P2 as zeroed one-byte arrays and Lc, data and Le null.
 */
package kr.co.s1.mobilecard.s1mobilecard.apdu;

import java.util.Arrays;

import kr.co.s1.mobilecard.s1mobilecard.ByteUtil;

public class BaseReqAPDU extends AbstractStateMachine{
	private  byte[] cla = new byte[1];
	private  byte[] ins = new byte[1];
	private  byte[] p1 = new byte[1];
	private  byte[] p2 = new byte[1];
	private  byte[] lc;
	private  byte[] data;
	private  byte[] le;
	
	@Deprecated
	private boolean preCondition = false;
	 
	/**
	 * Held by reference, not copied, so later changes to the caller's array are visible here but
	 * are never re-parsed.
	 */
	private byte[] requestAPDU;

	public BaseReqAPDU(byte[] requestAPDU, int apduType) {
		this.requestAPDU = requestAPDU;
		makeTypeReqAPDU(apduType);
	}
	
	public byte[] getLc() {
		return lc;
	}

	public void setLc(byte[] lc) {
		this.lc = lc;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getLe() {
		return le;
	}

	public void setLe(byte[] le) {
		this.le = le;
	}
	
	private void makeTypeReqAPDU(int apduType) {
		
		switch (apduType) {
		case 0:
			makeType1();
			break;
		case 1:
			makeType2();
			break;
		case 2:
			makeType3();
			break;
		case 3:
			makeType4();
			break;

		default:
			break;
		}
		
	}
	
	public void setCla(byte[] cla) {
		this.cla = cla;
	}
	public void setIns(byte[] ins) {
		this.ins = ins;
	}
	public void setP1(byte[] p1) {
		this.p1 = p1;
	}
	public void setP2(byte[] p2) {
		this.p2 = p2;
	}
	public byte[] getCla() {
		return cla;
	}
	public byte[] getIns() {
		return ins;
	}
	public byte[] getP1() {
		return p1;
	}
	public byte[] getP2() {
		return p2;
	}	
	
	@Override
	public boolean checkAPDUState() {
		return false;
	}

	@Override
	public String toString() {
		return "{this.cla:"+ByteUtil.changeString(cla)+
				", this.ins:"+ByteUtil.changeString(ins)+
				", this.p1:"+ByteUtil.changeString(p1)+
				", this.p2:"+ByteUtil.changeString(p2)+
				", this.lc:"+ByteUtil.changeString(lc)+
				", this.data:"+ByteUtil.changeString(data)+
				", this.le:"+ByteUtil.changeString(le)+
				
				"}";
	}
	
	
	/*****************************************************************************************
	 * TYPE 1 = CLA
			INS
			P1
			P2
			
			makeType1()
	 ****************************************************************************************/
	private void makeType1() {
		// Needs at least four bytes; a shorter array makes System.arraycopy throw an
		// IndexOutOfBoundsException out of the constructor.
		System.arraycopy(requestAPDU, 0, cla, 0, cla.length);
		System.arraycopy(requestAPDU, 1, ins, 0, ins.length);
		System.arraycopy(requestAPDU, 2, p1, 0, p1.length);
		System.arraycopy(requestAPDU, 3, p2, 0, p2.length);
	}
	
	/*****************************************************************************************
	 * TYPE 2 = CLA
				INS
				P1
				P2
				Le
			makeType2()
	 ****************************************************************************************/
	private void makeType2() {
		
		System.arraycopy(requestAPDU, 0, cla, 0, cla.length);
		System.arraycopy(requestAPDU, 1, ins, 0, ins.length);
		System.arraycopy(requestAPDU, 2, p1, 0, p1.length);
		System.arraycopy(requestAPDU, 3, p2, 0, p2.length);
		
		try {
			le = new byte[1];
			
			// Le is taken from the last byte whatever the length, so a four-byte array yields P2
			// again as Le.
			System.arraycopy(requestAPDU, requestAPDU.length-1, le, 0, le.length);
			
		} catch (Exception e) {
			throw e;
		}   
	}
	
	/*****************************************************************************************
	 * TYPE 3 = CLA
			INS
			P1
			P2
			Lc
			Data
			
			makeType3()
	 ****************************************************************************************/
	private void makeType3() {
		
		System.arraycopy(requestAPDU, 0, cla, 0, cla.length);
		System.arraycopy(requestAPDU, 1, ins, 0, ins.length);
		System.arraycopy(requestAPDU, 2, p1, 0, p1.length);
		System.arraycopy(requestAPDU, 3, p2, 0, p2.length);
		try {
			lc = new byte[1];
			// On a four-byte array nothing is left to copy, so Lc stays 0 and data becomes an
			// empty array.
			System.arraycopy(requestAPDU, 4, lc, 0, copyableLength(4, lc.length, 0));
			
			
			data = new byte[ByteUtil.toInt(lc[0])];
			
			if(!Arrays.equals(lc, new byte[]{0})){
				// copyableLength truncates when the array is shorter than Lc says: with 7 bytes
				// and Lc 5, only 7-5-0 = 2 bytes are copied and the other 3 stay zero.
				System.arraycopy(requestAPDU, 5, data, 0, copyableLength(5, data.length, 0));
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	/*****************************************************************************************
	 * 
	 * TYPE 4 = CLA
			INS
			P1
			P2
			Lc
			Data
			Le
			
			makeType4()
	 ****************************************************************************************/
	private void makeType4() {
		
		System.arraycopy(requestAPDU, 0, cla, 0, cla.length);
		System.arraycopy(requestAPDU, 1, ins, 0, ins.length);
		System.arraycopy(requestAPDU, 2, p1, 0, p1.length);
		System.arraycopy(requestAPDU, 3, p2, 0, p2.length);
		try {
			lc = new byte[1];
			le = new byte[1];
			
			System.arraycopy(requestAPDU, 4, lc, 0, copyableLength(4, lc.length, 0));  //Lc
			
			// When Lc is 0, data is left null here, whereas case 3 makes it an empty array.
			if(!Arrays.equals(lc, new byte[]{0})){
				data = new byte[ByteUtil.toInt(lc[0])]; //Data
				// One trailing byte is reserved for Le: with 9 bytes and Lc 3, available is 9-5-1
				// = 3, so bytes 5 to 7 become data and byte 8 becomes Le.
				System.arraycopy(requestAPDU, 5, data, 0, copyableLength(5, data.length, le.length));
			}
			
			System.arraycopy(requestAPDU, requestAPDU.length-1, le, 0, le.length); //Le
			
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Clamps a copy to the bytes left after offset and the trailing reserve, never below 0, so a
	 * short array gives a partial or empty copy instead of an exception.
	 */
	private int copyableLength(int offset, int count, int trailing) {
		int available = requestAPDU.length - offset - trailing;
		return Math.max(0, Math.min(count, available));
	}
}
