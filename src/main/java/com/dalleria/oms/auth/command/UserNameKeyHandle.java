/*
 * Encodes and decodes a nested tagged element (outer tag 14338) that wraps exactly two inner
 * elements in fixed order: a tag-10246 byte string held as userName and a tag-10241 byte string
 * held as keyHandle. fromBytes walks the input with a running offset, checks each tag and requires
 * the declared lengths to cover the buffer exactly. toBytes calls size(), which first runs
 * validate(), and then writes the same three headers and payloads. matches compares two instances
 * field by field, and every failure path logs through OnePassLogger before ending in TlvException.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.uaf.util.FIDODebug;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteReader;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.utility.crypto.TlvParser;
import com.dalleria.oms.auth.db.KeyInfoReader;

import java.util.Arrays;

public class UserNameKeyHandle {
  private static final String TAG = "UserNameKeyHandle";
  
  private byte[] userName;
  
  private byte[] keyHandle;
  
  /**
   * src must be exactly one outer element with no trailing bytes; each inner element is a 2-byte
   * tag, a 2-byte length and that many payload bytes.
   */
  public static UserNameKeyHandle fromBytes(byte[] src) throws TlvException {
    OnePassLogger.d("UserNameKeyHandle", KeyInfoReader.decode(""), 
        TlvParser.decode(""));
    try {
      UserNameKeyHandle self = new UserNameKeyHandle();
      if (src == null) {
        OnePassLogger.e("UserNameKeyHandle", KeyInfoReader.decode(""), 
            TlvParser.decode(""));
        OnePassLogger.d("UserNameKeyHandle", KeyInfoReader.decode(""), 
            TlvParser.decode(""));
        throw new TlvException();
      } 
      int offset = 0;
      if (ByteReader.readTag(src, offset) != 14338) {
        OnePassLogger.e("UserNameKeyHandle", KeyInfoReader.decode(""), 
            TlvParser.decode(""));
        OnePassLogger.d("UserNameKeyHandle", KeyInfoReader.decode(""), 
            TlvParser.decode(""));
        throw new TlvException(
            KeyInfoReader.decode(""));
      } 
      offset += 2;
      short length = ByteReader.readLength(src, offset);
      offset += 2;
      // The outer length excludes its own 4-byte header, so a 49-byte src must declare 45.
      if (length + 4 != src.length) {
        OnePassLogger.e("UserNameKeyHandle", 
            TlvParser.decode(""), 
            
            KeyInfoReader.decode(""));
        OnePassLogger.d("UserNameKeyHandle", 
            TlvParser.decode(""), 
            
            KeyInfoReader.decode(""));
        throw new TlvException(
            TlvParser.decode(""));
      } 
      if (ByteReader.readTag(src, offset) != 10246) {
        OnePassLogger.e("UserNameKeyHandle", KeyInfoReader.decode(""), 
            TlvParser.decode(""));
        OnePassLogger.d("UserNameKeyHandle", KeyInfoReader.decode(""), 
            TlvParser.decode(""));
        throw new TlvException(
            KeyInfoReader.decode(""));
      } 
      offset += 2;
      length = ByteReader.readLength(src, offset);
      offset += 2;
      // The declared inner length is used as is for the read; if that read runs past src and
      // raises IndexOutOfBoundsException, the catch below turns it into TlvException.
      self.setUserName(ByteReader.readBytes(src, offset, length));
      offset += length;
      if (ByteReader.readTag(src, offset) != 10241) {
        OnePassLogger.e("UserNameKeyHandle", 
            TlvParser.decode(""), 
            
            KeyInfoReader.decode(""));
        OnePassLogger.d("UserNameKeyHandle", 
            TlvParser.decode(""), 
            
            KeyInfoReader.decode(""));
        throw new TlvException(
            TlvParser.decode(""));
      } 
      offset += 2;
      length = ByteReader.readLength(src, offset);
      offset += 2;
      self.setKeyHandle(ByteReader.readBytes(src, offset, length));
      offset += length;
      // Requires the two inner elements to end exactly where src ends; together with the
      // outer-length check, this rejects inner lengths that leave a gap or spare bytes inside the
      // outer element.
      if (offset != src.length) {
        OnePassLogger.e("UserNameKeyHandle", KeyInfoReader.decode(""), 
            TlvParser.decode(""));
        OnePassLogger.d("UserNameKeyHandle", KeyInfoReader.decode(""), 
            TlvParser.decode(""));
        throw new TlvException(
            KeyInfoReader.decode(""));
      } 
      return self;
    } catch (IndexOutOfBoundsException e) {
      OnePassLogger.e("UserNameKeyHandle", 
          TlvParser.decode(""), (new StringBuilder()
          .append(KeyInfoReader.decode("")))
          .append(e.getMessage()).toString());
      OnePassLogger.e("UserNameKeyHandle", 
          TlvParser.decode(""), 
          KeyInfoReader.decode(""));
      OnePassLogger.d("UserNameKeyHandle", 
          TlvParser.decode(""), 
          KeyInfoReader.decode(""));
      throw new TlvException(
          TlvParser.decode(""));
    } 
  }
  
  public UserNameKeyHandle() {}
  
  /**
   * Stores the given arrays themselves, so later changes the caller makes to them show up in this
   * instance and in toBytes.
   */
  public UserNameKeyHandle(byte[] userName, byte[] keyHandle) {
    this.userName = userName;
    this.keyHandle = keyHandle;
  }
  
  /**
   * Returns the total encoded size including the outer 4-byte header: 4 + (4 + userName length) +
   * (4 + keyHandle length); e.g. 5 and 32 bytes give 4 + 9 + 36 = 49. validate runs first so
   * neither array is null when its length is read.
   */
  short size() throws TlvException {
    OnePassLogger.d("UserNameKeyHandle", KeyInfoReader.decode(""), 
        TlvParser.decode(""));
    try {
      validate();
    } catch (TlvException e) {
      OnePassLogger.e("UserNameKeyHandle", KeyInfoReader.decode(""), 
          (new StringBuilder()
          .append(TlvParser.decode("")))
          .append(e.getMessage()).toString());
      OnePassLogger.d("UserNameKeyHandle", KeyInfoReader.decode(""), 
          TlvParser.decode(""));
      throw e;
    } 
    short totalSize = 4;
    totalSize = (short)(totalSize + (4 + this.userName.length));
    totalSize = (short)(totalSize + (4 + this.keyHandle.length));
    OnePassLogger.d("UserNameKeyHandle", KeyInfoReader.decode(""), 
        TlvParser.decode(""));
    return totalSize;
  }
  
  /**
   * Never returns false: a missing userName or keyHandle is reported by throwing, and true means
   * both arrays are set.
   */
  boolean validate() throws TlvException {
    OnePassLogger.d("UserNameKeyHandle", 
        KeyInfoReader.decode(""), 
        TlvParser.decode(""));
    if (this.userName == null) {
      OnePassLogger.e("UserNameKeyHandle", 
          KeyInfoReader.decode(""), 
          TlvParser.decode(""));
      OnePassLogger.d("UserNameKeyHandle", 
          KeyInfoReader.decode(""), 
          TlvParser.decode(""));
      throw new TlvException(
          KeyInfoReader.decode(""));
    } 
    if (this.keyHandle == null) {
      OnePassLogger.e("UserNameKeyHandle", 
          TlvParser.decode(""), 
          KeyInfoReader.decode(""));
      OnePassLogger.d("UserNameKeyHandle", 
          TlvParser.decode(""), 
          KeyInfoReader.decode(""));
      throw new TlvException(
          TlvParser.decode(""));
    } 
    OnePassLogger.d("UserNameKeyHandle", 
        KeyInfoReader.decode(""), 
        TlvParser.decode(""));
    return true;
  }
  
  public byte[] toBytes() throws TlvException {
    OnePassLogger.d("UserNameKeyHandle", 
        KeyInfoReader.decode(""), 
        TlvParser.decode(""));
    try {
      short length = size();
      // size already includes the outer header, so the outer length field written below is length
      // - 4, e.g. 45 for a 49-byte buffer.
      byte[] ret = new byte[length];
      int offset = 0;
      ByteReader.writeTag((short) 14338, ret, offset);
      offset += 2;
      ByteReader.writeLength((short)(length - 4), ret, 
          offset);
      offset += 2;
      ByteReader.writeTag((short) 10246, ret, offset);
      offset += 2;
      ByteReader.writeLength((short)this.userName.length, ret, offset);
      offset += 2;
      ByteReader.writeBytes(this.userName, ret, offset);
      offset += this.userName.length;
      ByteReader.writeTag((short) 10241, ret, offset);
      offset += 2;
      ByteReader.writeLength((short)this.keyHandle.length, ret, offset);
      offset += 2;
      ByteReader.writeBytes(this.keyHandle, ret, offset);
      offset += this.keyHandle.length;
      // Checks that the written headers and payloads filled exactly the size computed, which is
      // the same exact-fit rule fromBytes applies when reading.
      if (offset != ret.length) {
        OnePassLogger.e("UserNameKeyHandle", 
            KeyInfoReader.decode(""), 
            
            TlvParser.decode(""));
        OnePassLogger.d("UserNameKeyHandle", 
            KeyInfoReader.decode(""), 
            
            TlvParser.decode(""));
        throw new TlvException(
            KeyInfoReader.decode(""));
      } 
      OnePassLogger.d("UserNameKeyHandle", 
          TlvParser.decode(""), 
          KeyInfoReader.decode(""));
      return ret;
    } catch (IndexOutOfBoundsException e) {
      OnePassLogger.e("UserNameKeyHandle", 
          TlvParser.decode(""), 
          KeyInfoReader.decode(""));
      OnePassLogger.d("UserNameKeyHandle", 
          TlvParser.decode(""), 
          KeyInfoReader.decode(""));
      throw new TlvException(
          TlvParser.decode(""));
    } 
  }
  
  /**
   * Equal only when both userName and keyHandle agree according to FIDODebug.areEqual; a null
   * argument gives false rather than an exception.
   */
  public boolean matches(UserNameKeyHandle userNameKeyHandleRef) {
    if (userNameKeyHandleRef == null)
      return false; 
    if (!FIDODebug.areEqual(this.userName, userNameKeyHandleRef.getUserName()))
      return false; 
    if (!FIDODebug.areEqual(this.keyHandle, 
        userNameKeyHandleRef.getKeyHandle()))
      return false; 
    return true;
  }
  
  /**
   * Returns the stored array itself, so changes made through it alter this instance.
   */
  public byte[] getKeyHandle() {
    return this.keyHandle;
  }
  
  public byte[] getUserName() {
    return this.userName;
  }
  
  public void setKeyHandle(byte[] keyHandle) {
    this.keyHandle = keyHandle;
  }
  
  public void setUserName(byte[] userName) {
    this.userName = userName;
  }
  
  @Override
  public String toString() {
    // Arrays.toString yields "null" for an unset array, so this works even on an instance that
    // would fail validate.
    return KeyInfoReader.decode("") + Arrays.toString(this.userName) + 
      TlvParser.decode("") + Arrays.toString(this.keyHandle) + 
      KeyInfoReader.decode("");
  }
  
  // XORs characters from the end with alternating keys '*' and 'E'
  public static String unscramble(String str) {
    // Walks backward from the last character two at a time: the last character pairs with '*', the
    // one before it with 'E', and so on. For an odd length, index 0 gets '*' and the break ends
    // the loop. Applying the method twice returns the input, since each XOR undoes itself, and an
    // empty string gives an empty result.
    int l = str.length();
    char[] c = new char[l];
    for (int i = l - 1; i >= 0; i--) {
      c[i] = (char)(str
        .charAt(i) ^ '*');
      i--;
      if (i < 0)
        break; 
      c[i] = (char)(str
        .charAt(i) ^ 'E');
    } 
    return new String(c);
  }
}
