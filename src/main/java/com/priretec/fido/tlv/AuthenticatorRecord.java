/*
 * Holds the fields of one authenticator record and writes them out as nested tag-length-value
 * bytes, where each tag and each length takes two bytes. serialize writes the record block, and
 * serializeWithData wraps that block and an extension-data element inside an outer element. Both
 * size their buffer through computeBodyLength, which runs validate and the flag/attestation rules.
 * They then write field by field and throw if the final offset differs from the computed size, so
 * the length arithmetic and the write order must change together.
 */
package com.priretec.fido.tlv;

import com.priretec.fido.uaf.util.FIDODebug;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteReader;
import com.dalleria.oms.asm.context.LockStatusContext;
import com.dalleria.oms.asm.db.AuthenticatorInfo2;

import java.util.Arrays;

public class AuthenticatorRecord {

  /**
   * Must hold exactly nine bytes; validate rejects null or any other length.
   */
  private byte[] authenticatorId;
  /**
   * Boxed so validate can reject an unset value; 0x01 forbids an attestation and 0x02 requires
   * one.
   */
  private Byte flags;
  private Short algorithm;
  private byte[] keyHandle;
  private byte[] publicKeyData;
  private byte[] attestation;
  private byte[] nonce;
  private Integer counter;
  /**
   * Needed only by serializeWithData and getLength, which both throw when it is null; serialize
   * ignores it.
   */
  private byte[] extensionData;

  /**
   * Neither serializer writes it; it is only printed by toString and can only be set from inside
   * this package.
   */
  private byte[] raw;
  private Short version;



  /**
   * Total size of serializeWithData's output: the data length plus the outer tag and length.
   * Example: a 151-byte body and 10 extension bytes give 155 + 14 = 169, plus 4 = 173.
   */
  public short getLength() throws TlvException {
    return (short) (computeDataLength() + 4);
  }

  /**
   * Value length of the outer element: the record block with its own tag and length, plus the
   * extension element with its tag and length.
   */
  private short computeDataLength() throws TlvException {
    // (Tag + Length) + AuthenticatorRecord
    short dataLength = (short) (computeBodyLength() + 4);

    if (this.extensionData == null) {
      throw new TlvException(LockStatusContext.unscrambleString(""));
    }

    // (Tag + Length) + Extension Data
    dataLength += (short) (4 + this.extensionData.length);

    return dataLength;
  }

  /**
   * Value length of the record block. It runs validate first, so every field used below is
   * non-null. Example: a 32-byte key handle, a 65-byte public key, no attestation and an 8-byte
   * nonce give 58 + 69 + 4 + 12 + 8 = 151.
   */
  private short computeBodyLength() throws TlvException {
    try {
      validate();
    } catch (TlvException tlvE) {
      throw tlvE;
    }

    // Flags are known to be non-null here because validate has passed.
    if (this.flags == 0x01 && this.attestation != null) {
      throw new TlvException(LockStatusContext.unscrambleString(""));
    }
    if (this.flags == 0x02 && this.attestation == null) {
      throw new TlvException(AuthenticatorInfo2.unmask(""));
    }

    // A null attestation still counts its 4-byte tag and length, which matches the empty element
    // that serialize writes.
    int attestationLength = this.attestation == null ? 0 : this.attestation.length;

    // Value length without the record's own Tag + Length
    return (short) (
        keyHandle.length + 26                     // AuthenticatorID(2+2+9) + SigInfo(2+2+5) + KeyHandle(Tag+Length)
            + 2 + 2 + publicKeyData.length
            + 2 + 2 + attestationLength
            + 2 + 2 + nonce.length
            + 2 + 2 + 4                           // Counter
    );
  }

  /**
   * Checks only that fields are present, plus the identifier length; attestation and extension
   * data may still be null after this.
   */
  private void validate() throws TlvException {
    // AuthenticatorID는 9byte
    if (this.authenticatorId == null || this.authenticatorId.length != 9) {
      throw new TlvException(LockStatusContext.unscrambleString(""));
    }
    if (this.algorithm == null) {
      throw new TlvException(AuthenticatorInfo2.unmask(""));
    }
    if (this.flags == null) {
      throw new TlvException(LockStatusContext.unscrambleString(""));
    }
    if (this.version == null) {
      throw new TlvException(AuthenticatorInfo2.unmask(""));
    }
    if (this.keyHandle == null) {
      throw new TlvException(LockStatusContext.unscrambleString(""));
    }
    if (this.publicKeyData == null) {
      throw new TlvException(AuthenticatorInfo2.unmask(""));
    }
    if (this.nonce == null) {
      throw new TlvException(LockStatusContext.unscrambleString(""));
    }
    if (this.counter == null) {
      throw new TlvException(AuthenticatorInfo2.unmask(""));
    }
  }

  /**
   * Writes the outer tag 0x3E02 and its length, then the complete record block from serialize,
   * then the extension element. extensionData must be set, or computeDataLength throws before
   * anything is written.
   */
  public byte[] serializeWithData() throws TlvException {
    short datalen = computeDataLength();
    byte[] buf = new byte[4 + datalen];
    int offset = 0;

    // Tag
    ByteReader.writeTag((short) 0x3E02, buf, offset);
    offset += 2;
    // Length
    ByteReader.writeLength(datalen, buf, offset);
    offset += 2;

    // AuthenticatorRecord
    byte[] body = this.serialize();
    ByteReader.writeBytes(body, buf, offset);
    offset += body.length;

    // Tag
    ByteReader.writeTag((short) 0x2E06, buf, offset);
    offset += 2;
    // Length
    ByteReader.writeLength((short) this.extensionData.length, buf, offset);
    offset += 2;
    // Value
    ByteReader.writeBytes(this.extensionData, buf, offset);
    offset += this.extensionData.length;

    // Confirms that computeDataLength and the writes below agree; a field added to one but not the
    // other is caught here.
    if (offset != (4 + datalen)) {
      throw new TlvException(AuthenticatorInfo2.unmask(""));
    }

    return buf;
  }

  /**
   * Writes the record tag 0x3E04 and its length, then seven child elements in a fixed order:
   * identifier, the algorithm/flags/version group, key handle, public key, attestation, nonce and
   * counter.
   */
  public byte[] serialize() throws TlvException {
    short length = computeBodyLength();
    byte[] buf = new byte[4 + length];
    int offset = 0;

    ByteReader.writeTag((short) 0x3E04, buf, offset);
    offset += 2;
    ByteReader.writeLength(length, buf, offset);
    offset += 2;

    ByteReader.writeTag((short) 0x2E0B, buf, offset);
    offset += 2;
    ByteReader.writeLength((short) this.authenticatorId.length, buf, offset);
    offset += 2;
    ByteReader.writeBytes(this.authenticatorId, buf, offset);
    offset += this.authenticatorId.length;

    // Tag
    ByteReader.writeTag((short) 0x2E0E, buf, offset);
    offset += 2;
    // Length
    ByteReader.writeLength((short) 5, buf, offset);
    offset += 2;
    // Value
    ByteReader.writeShort(this.algorithm, buf, offset);
    offset += 2;
    buf[offset] = this.flags;
    offset++;
    ByteReader.writeShort(this.version, buf, offset);
    offset += 2;

    // Tag
    ByteReader.writeTag((short) 0x2E0F, buf, offset);
    offset += 2;
    // Length
    ByteReader.writeLength((short) this.keyHandle.length, buf, offset);
    offset += 2;
    // Value
    ByteReader.writeBytes(this.keyHandle, buf, offset);
    offset += this.keyHandle.length;

    // Tag
    ByteReader.writeTag((short) 0x2E0A, buf, offset);
    offset += 2;
    // Length
    ByteReader.writeLength((short) this.publicKeyData.length, buf, offset);
    offset += 2;
    // Value
    ByteReader.writeBytes(this.publicKeyData, buf, offset);
    offset += this.publicKeyData.length;

    // Tag
    ByteReader.writeTag((short) 0x2E10, buf, offset);
    offset += 2;
    // The attestation element is always written; when there is no attestation it carries length 0
    // and no value, so the size still matches computeBodyLength.
    if (this.attestation == null) {
      // Length
      ByteReader.writeLength((short) 0, buf, offset);
      offset += 2;
    } else {
      // Length
      ByteReader.writeLength((short) this.attestation.length, buf, offset);
      offset += 2;
      // Value
      ByteReader.writeBytes(this.attestation, buf, offset);
      offset += this.attestation.length;
    }

    // Tag at Nonce
    ByteReader.writeTag((short) 0x2E09, buf, offset);
    offset += 2;
    // Length
    ByteReader.writeLength((short) this.nonce.length, buf, offset);
    offset += 2;
    // Value
    ByteReader.writeBytes(this.nonce, buf, offset);
    offset += this.nonce.length;

    // Tag at Counter
    ByteReader.writeTag((short) 0x2E0D, buf, offset);
    offset += 2;
    // Length
    ByteReader.writeLength((short) 4, buf, offset);
    offset += 2;
    // Value
    ByteReader.writeInt(this.counter, buf, offset);
    offset += 4;

    // The same consistency check for the record block, against computeBodyLength.
    if (offset != (4 + length)) {
      throw new TlvException(AuthenticatorInfo2.unmask(""));
    }

    return buf;
  }

  /**
   * Compares every stored field except raw, one by one. It returns false for a null argument or at
   * the first difference.
   */
  public boolean matches(AuthenticatorRecord o) {
    if (o == null) {
      return false;
    }

    if (!FIDODebug.equalBytes(this.authenticatorId, o.getAuthenticatorId())) {
      return false;
    }
    // The other record's flags are boxed back to Byte so that both sides compare as the same type.
    if (!FIDODebug.equalValues(this.flags, Byte.valueOf(o.getFlags()))) {
      return false;
    }
    if (!FIDODebug.equalValues(this.algorithm, o.getAlgorithm())) {
      return false;
    }
    if (!FIDODebug.equalBytes(this.keyHandle, o.getKeyHandle())) {
      return false;
    }
    if (!FIDODebug.equalBytes(this.publicKeyData, o.getPublicKeyData())) {
      return false;
    }
    if (!FIDODebug.equalBytes(this.nonce, o.getNonce())) {
      return false;
    }
    if (!FIDODebug.equalBytes(this.extensionData, o.getExtensionData())) {
      return false;
    }
    if (!FIDODebug.equalValues(this.version, o.getVersion())) {
      return false;
    }
    if (!FIDODebug.equalValues(this.counter, o.getCounter())) {
      return false;
    }
    if (!FIDODebug.equalBytes(this.attestation, o.getAttestation())) {
      return false;
    }
    return true;
  }

  public byte[] getAuthenticatorId() {
    return this.authenticatorId;
  }

  public byte getFlags() {
    return this.flags;
  }

  public Short getAlgorithm() {
    return this.algorithm;
  }

  public byte[] getKeyHandle() {
    return this.keyHandle;
  }

  public byte[] getPublicKeyData() {
    return this.publicKeyData;
  }

  public byte[] getNonce() {
    return this.nonce;
  }

  public byte[] getExtensionData() {
    return this.extensionData;
  }

  public Short getVersion() {
    return this.version;
  }

  public Integer getCounter() {
    return this.counter;
  }

  public byte[] getRaw() {
    return this.raw;
  }

  public byte[] getAttestation() {
    return this.attestation;
  }

  public void setAuthenticatorId(final byte[] authenticatorId) {
    this.authenticatorId = authenticatorId;
  }

  public void setFlags(final Byte flags) {
    this.flags = flags;
  }

  public void setAlgorithm(final Short algorithm) {
    this.algorithm = algorithm;
  }

  public void setKeyHandle(final byte[] keyHandle) {
    this.keyHandle = keyHandle;
  }

  public void setPublicKeyData(final byte[] publicKeyData) {
    this.publicKeyData = publicKeyData;
  }

  public void setNonce(final byte[] nonce) {
    this.nonce = nonce;
  }

  public void setExtensionData(final byte[] extensionData) {
    this.extensionData = extensionData;
  }

  public void setVersion(final Short version) {
    this.version = version;
  }

  public void setCounter(final Integer counter) {
    this.counter = counter;
  }

  void setRaw(final byte[] raw) {
    this.raw = raw;
  }

  public void setAttestation(final byte[] attestation) {
    this.attestation = attestation;
  }

    @Override
    public String toString() {
        // Appends every field, including raw, and prints array fields element by element through
        // Arrays.toString.
        StringBuilder sbBuf = new StringBuilder(300);
        sbBuf.append(AuthenticatorInfo2.unmask(""));
        sbBuf.append(Arrays.toString(this.authenticatorId)).append(LockStatusContext.unscrambleString("")).append(this.algorithm);
        sbBuf.append(AuthenticatorInfo2.unmask("")).append(this.flags).append(LockStatusContext.unscrambleString("")).append(this.version);
        sbBuf.append(AuthenticatorInfo2.unmask("")).append(Arrays.toString(this.keyHandle)).append(LockStatusContext.unscrambleString("")).append(Arrays.toString(this.publicKeyData));
        sbBuf.append(AuthenticatorInfo2.unmask("")).append(Arrays.toString(this.attestation)).append(LockStatusContext.unscrambleString("")).append(Arrays.toString(this.nonce));
        sbBuf.append(AuthenticatorInfo2.unmask("")).append(this.counter).append(LockStatusContext.unscrambleString("")).append(Arrays.toString(this.extensionData));
        sbBuf.append(AuthenticatorInfo2.unmask("")).append(Arrays.toString(this.raw)).append(LockStatusContext.unscrambleString(""));
        return sbBuf.toString();
    }

    // Decodes from the end, alternately XOR-ing characters with 0x05 and 0x5B
	public static String decryptString(String encssnr) {
	    // Fills the result from the last index down to index 0. The last character is XOR-ed with
	    // 0x05, the one before it with 0x5B, and so on. For a length of 3, index 2 gets 0x05,
	    // index 1 gets 0x5B and index 0 gets 0x05.
	    int pos = encssnr.length();     
	    char[] chars = new char[pos];
	    pos = pos - 1;
	    while(pos>=0) {
	    	char ch = encssnr.charAt(pos);
	        chars[pos--] = (char)(ch ^ 0x05);
	        // When the length is odd, index 0 is handled by the first XOR of a pass, so this break
	        // ends the loop before reading index -1.
	        if (pos < 0) {
	            break;
	        }
	        ch = encssnr.charAt(pos);
	        chars[pos--] = (char)(ch ^ 0x5B);
	    }
	    return new String(chars);
	} 

}
