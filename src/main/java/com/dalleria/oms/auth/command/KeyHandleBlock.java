/*
 * Parses and builds one tagged binary element (tag 10251) that holds two ints, five single-byte
 * fields and an optional list of three-short entries. fromBytes reads a 2-byte tag, a 2-byte
 * length, the fixed 13-byte body and then as many 6-byte entries as the length allows. toBytes
 * writes the same layout in the same order and sizes its buffer through size(). Truncated or
 * malformed input surfaces as TlvException, and the getters and setters only hold the decoded
 * values between the two calls.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteReader;
import com.dalleria.oms.asm.command.DeregisterIn;
import com.dalleria.oms.asm.db.AuthenticatorInfoColumns;

import java.util.Arrays;

public class KeyHandleBlock {
  private int timestamp;
  
  private int counter;
  
  private byte code;
  
  private byte mode;
  
  private byte type;
  
  private byte flags;
  
  private byte status;
  
  /**
   * Null when the element carries no entries, in which case toBytes writes only the fixed 13-byte
   * body.
   */
  private ShortTriple[] entries;
  
  public static KeyHandleBlock fromBytes(byte[] src) throws TlvException {
    try {
      KeyHandleBlock khb = new KeyHandleBlock();
      if (src == null)
        throw new TlvException(); 
      int offset = 0;
      if (ByteReader.readTag(src, offset) != 10251)
        throw new TlvException(); 
      offset += 2;
      // Body length, excluding the 4-byte tag and length header; it decides how many entries
      // follow the fixed part.
      short length = ByteReader.readLength(src, offset);
      offset += 2;
      // Wire order is counter, timestamp, flags, mode, type, status, code, which differs from the
      // field declaration order; toBytes must write in this same order.
      khb.setCounter(ByteReader.readInt(src, offset));
      offset += 4;
      khb.setTimestamp(ByteReader.readInt(src, offset));
      offset += 4;
      khb.setFlags(src[offset++]);
      khb.setMode(src[offset++]);
      khb.setType(src[offset++]);
      khb.setStatus(src[offset++]);
      khb.setCode(src[offset++]);
      // fixed part: two ints and five bytes
      if (length == 13) {
        khb.setEntries(null);
        return khb;
      } 
      // Whatever follows the fixed 13 bytes must be whole 6-byte entries; e.g. length 25 leaves 12
      // bytes and gives 2 entries, while length 20 leaves 7 and is rejected.
      int entryCount = length - 13;
      if (entryCount % 6 != 0)
        throw new TlvException(); 
      entryCount /= 6;
      ShortTriple[] entries = new ShortTriple[entryCount];
      for (int i = 0; i < entryCount; i++) {
        ShortTriple triple = new ShortTriple();
        triple.setMajor(ByteReader.readShortObject(src, offset).shortValue());
        offset += 2;
        triple.setMinor(ByteReader.readShortObject(src, offset).shortValue());
        offset += 2;
        triple.setPatch(ByteReader.readShortObject(src, offset).shortValue());
        offset += 2;
        entries[i] = triple;
      } 
      khb.setEntries(entries);
      return khb;
    } catch (IndexOutOfBoundsException e) {
      throw new TlvException();
    } 
  }
  
  /**
   * Body size without the 4-byte header: 13 fixed bytes plus 6 per entry, so 2 entries give 25.
   */
  int size() {
    int size = 13;
    if (this.entries != null)
      size += this.entries.length * 6; 
    return size;
  }
  
  public byte[] toBytes() throws TlvException {
    try {
      int length = size();
      // Adds room for the tag and length header, so 2 entries produce a 29-byte array while the
      // length field says 25.
      byte[] ret = new byte[length + 4];
      int offset = 0;
      ByteReader.writeTag((short) 10251, ret, offset);
      offset += 2;
      ByteReader.writeLength((short)length, ret, offset);
      offset += 2;
      ByteReader.writeInt(this.counter, ret, offset);
      offset += 4;
      ByteReader.writeInt(this.timestamp, ret, offset);
      offset += 4;
      ret[offset++] = this.flags;
      ret[offset++] = this.mode;
      ret[offset++] = this.type;
      ret[offset++] = this.status;
      ret[offset++] = this.code;
      // With no entries the buffer already ends right after the fixed body.
      if (this.entries == null)
        return ret; 
      for (int i = 0; i < this.entries.length; i++) {
        ByteReader.writeShort(this.entries[i].getMajor(), ret, offset);
        offset += 2;
        ByteReader.writeShort(this.entries[i].getMinor(), ret, offset);
        offset += 2;
        ByteReader.writeShort(this.entries[i].getPatch(), ret, offset);
        offset += 2;
      } 
      return ret;
    } catch (IndexOutOfBoundsException e) {
      throw new TlvException();
    } 
  }
  
  public byte getFlags() {
    return this.flags;
  }
  
  public byte getMode() {
    return this.mode;
  }
  
  public byte getType() {
    return this.type;
  }
  
  public byte getStatus() {
    return this.status;
  }
  
  public int getTimestamp() {
    return this.timestamp;
  }
  
  public byte getCode() {
    return this.code;
  }
  
  public ShortTriple[] getEntries() {
    return this.entries;
  }
  
  public int getCounter() {
    return this.counter;
  }
  
  public void setFlags(byte flags) {
    this.flags = flags;
  }
  
  public void setMode(byte mode) {
    this.mode = mode;
  }
  
  public void setType(byte type) {
    this.type = type;
  }
  
  public void setStatus(byte status) {
    this.status = status;
  }
  
  public void setTimestamp(int timestamp) {
    this.timestamp = timestamp;
  }
  
  public void setCode(byte code) {
    this.code = code;
  }
  
  public void setEntries(ShortTriple[] entries) {
    this.entries = entries;
  }
  
  public void setCounter(int counter) {
    this.counter = counter;
  }
  
  @Override
  public String toString() {
    // Arrays.toString prints "null" for a null entries array, so an entry-less block still formats
    // without throwing.
    return DeregisterIn.decode("") + this.counter + AuthenticatorInfoColumns.decode("") + this.timestamp + DeregisterIn.decode("") + this.flags + AuthenticatorInfoColumns.decode("") + this.mode + DeregisterIn.decode("") + this.type + AuthenticatorInfoColumns.decode("") + this.status + DeregisterIn.decode("") + this.code + AuthenticatorInfoColumns.decode("") + Arrays.toString(this.entries) + DeregisterIn.decode("");
  }
}
