/*
 * Holds one stored key's ID, access token and signature counter; the setters keep the given arrays
 * by reference rather than copying them.
 */
package com.dalleria.oms.auth.db;

import com.priretec.fido.tlv.KeyRegistrationRecord;

import java.util.Arrays;

public class KeyRecord
{
  private byte[] keyId;
  private byte[] accessToken;
  private int signCounter;
  
  public byte[] getKeyId()
  {
    return this.keyId;
  }
  
  public byte[] getAccessToken()
  {
    return this.accessToken;
  }
  
  public int getSignCounter()
  {
    return this.signCounter;
  }
  
  public void setKeyId(byte[] keyId)
  {
    this.keyId = keyId;
  }
  
  public void setAccessToken(byte[] accessToken)
  {
    this.accessToken = accessToken;
  }
  
  public void setSignCounter(int signCounter)
  {
    this.signCounter = signCounter;
  }
  
  /**
   * Arrays.toString prints "null" for an unset array, so a record with no key ID or token still
   * formats without throwing.
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(DbStringDecoder.decode(""))
      .append(Arrays.toString(this.keyId))
      .append(KeyRegistrationRecord.unscramble(""))
      .append(this.signCounter)
      .append(DbStringDecoder.decode(""))
      .append(Arrays.toString(this.accessToken))
      .append(KeyRegistrationRecord.unscramble(""));
    return sb.toString();
  }
}
