/*
 * Names the columns of the key info table and reads single values from the current row of a
 * Cursor; it also holds a two-key XOR string decoder.
 */
package com.dalleria.oms.auth.db;

import android.database.Cursor;

import com.priretec.fido.tlv.AuthenticatorRecord;
import com.dalleria.oms.auth.utility.crypto.MultiPrecisionModMath;

public class KeyInfoReader
{
  public static final String KEY_INFO_TABLE = "keyinfotbl";
  public static final String COL_AAID = "aaid";
  public static final String COL_KEY_ID = "keyid";
  public static final String COL_SIGN_COUNTER = "signcounter";
  public static final String COL_ACCESS_TOKEN = "khaccesstoken";
  
  /**
   * Each reader looks its column up by name on every call, and Cursor.getColumnIndex gives -1 for
   * a column absent from the query. The cursor must therefore be on a row whose query includes
   * that column.
   */
  public static byte[] readAaid(Cursor cursor)
  {
    int idxColAaid = cursor.getColumnIndex(COL_AAID);
    return cursor.getBlob(idxColAaid);
  }
  
  public static byte[] readKeyId(Cursor cursor)
  {
    int idxColKeyId = cursor.getColumnIndex(COL_KEY_ID);
    return cursor.getBlob(idxColKeyId);
  }
  
  public static int readSignCounter(Cursor cursor)
  {
    int idxColSignCounter = cursor.getColumnIndex(COL_SIGN_COUNTER);
    return cursor.getInt(idxColSignCounter);
  }
  
  public static byte[] readKhAccessToken(Cursor cursor)
  {
    int idxColKhAccessToken = cursor.getColumnIndex(COL_ACCESS_TOKEN);
    return cursor.getBlob(idxColKhAccessToken);
  }
  
  public static String getText()
  {
    return MultiPrecisionModMath.decodeText("");
  }
  
  public static String getAltText()
  {
    return AuthenticatorRecord.decryptString("");
  }
  
  /**
   * Runs from the last character backwards, XORing the last one with 0x64 and the one before with
   * 0x6c, alternating. For length 4, indices 3 and 1 use 0x64 and indices 2 and 0 use 0x6c; an
   * empty string comes back empty.
   */
  public static String xorDecode(String encoded)
  {
    int length = encoded.length();
    char[] chars = new char[length];
    // Walk backwards from the last char, alternating two XOR keys
    int i = length - 1;
    while (i >= 0)
    {
      char c = encoded.charAt(i);
      int next = i - 1;
      chars[i] = (char)(c ^ 0x64);
      if (next < 0) {
        break;
      }
      i = next - 1;
      chars[next] = (char)(encoded.charAt(next) ^ 0x6c);
    }
    return new String(chars);
  }

    public static String decode(String s) { return xorDecode(s); }
}
