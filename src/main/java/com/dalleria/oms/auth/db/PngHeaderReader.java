/*
 * Names the columns of a PNG header table and reads one row's AAID, sequence, width, height and
 * single-byte header fields from a Cursor. It also holds a two-key XOR string decoder, which
 * PaletteReader.getText calls.
 */
package com.dalleria.oms.auth.db;

import android.database.Cursor;

import com.dalleria.oms.asm.command.DeregisterIn;
import com.dalleria.oms.auth.command.RegisterCmdResp;

public class PngHeaderReader
{
  public static final String TBL_PNG_HEADER = "";
  public static final String COL_SEQ = "seq";
  public static final String COL_AAID = "aaid";
  public static final String COL_WIDTH = "width";
  public static final String COL_HEIGHT = "height";
  public static final String COL_BITDEPTH = "bitdepth";
  public static final String COL_COLOR_TYPE = "colortype";
  public static final String COL_COMPRESSION = "compression";
  public static final String COL_FILTER = "filter";
  public static final String COL_INTERLACE = "interlace";
  
  public static byte[] readAaid(Cursor cursor)
  {
    int idxColAaid = cursor.getColumnIndex(COL_AAID);
    return cursor.getBlob(idxColAaid);
  }
  
  public static int readSeq(Cursor cursor)
  {
    int idxColSeq = cursor.getColumnIndex(COL_SEQ);
    return cursor.getInt(idxColSeq);
  }
  
  public static int readWidth(Cursor cursor)
  {
    int idxColWidth = cursor.getColumnIndex(COL_WIDTH);
    return cursor.getInt(idxColWidth);
  }
  
  public static int readHeight(Cursor cursor)
  {
    int idxColHeight = cursor.getColumnIndex(COL_HEIGHT);
    return cursor.getInt(idxColHeight);
  }
  
  /**
   * Each one-byte field is stored as a blob and only its first byte is returned. A zero-length
   * blob throws ArrayIndexOutOfBoundsException, and a NULL column, for which getBlob gives null,
   * throws NullPointerException.
   */
  public static byte readBitDepth(Cursor cursor)
  {
    int idxColBitDepth = cursor.getColumnIndex(COL_BITDEPTH);
    return cursor.getBlob(idxColBitDepth)[0];
  }
  
  public static byte readColorType(Cursor cursor)
  {
    int idxColColorType = cursor.getColumnIndex(COL_COLOR_TYPE);
    return cursor.getBlob(idxColColorType)[0];
  }
  
  public static byte readCompression(Cursor cursor)
  {
    int idxColCompression = cursor.getColumnIndex(COL_COMPRESSION);
    return cursor.getBlob(idxColCompression)[0];
  }
  
  public static byte readFilter(Cursor cursor)
  {
    int idxColFilter = cursor.getColumnIndex(COL_FILTER);
    return cursor.getBlob(idxColFilter)[0];
  }
  
  public static byte readInterlace(Cursor cursor)
  {
    int idxColInterlace = cursor.getColumnIndex(COL_INTERLACE);
    return cursor.getBlob(idxColInterlace)[0];
  }
  
  public static String getText()
  {
    return DeregisterIn.decodeString("");
  }
  
  public static String getAltText()
  {
    return RegisterCmdResp.decodeString("");
  }
  
  /**
   * Same backward walk as KeyInfoReader.xorDecode but with other keys: the last character is XORed
   * with 0x5e and the one before with 0x66, alternating. For length 5, indices 4, 2 and 0 use 0x5e
   * and indices 3 and 1 use 0x66; an empty string comes back empty.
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
      chars[i] = (char)(c ^ 0x5e);
      if (next < 0) {
        break;
      }
      i = next - 1;
      chars[next] = (char)(encoded.charAt(next) ^ 0x66);
    }
    return new String(chars);
  }

    /**
     * Gives the same result as xorDecode, under the name other classes call.
     */
    public static String decodeString(String s) { return xorDecode(s); }
}
