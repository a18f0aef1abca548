/*
 * Names the columns of a palette table and reads the AAID, sequence number and red, green and blue
 * palette values from the current row of a Cursor.
 */
package com.dalleria.oms.auth.db;

import android.database.Cursor;

import com.dalleria.oms.auth.change.DeregisterProcessor;

public class PaletteReader
{
  public static final String PALETTE_TABLE = "pallettetbl";
  public static final String COL_SEQ = "seq";
  public static final String COL_AAID = "aaid";
  public static final String COL_PALETTE_R = "";
  public static final String COL_PALETTE_G = "";
  public static final String COL_PALETTE_B = "";
  
  /**
   * None of the readers move the cursor, so the caller must position it on a row first.
   */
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
  
  /**
   * The three channel readers differ only in the column constant they pass to getColumnIndex.
   */
  public static short readPaletteShortR(Cursor cursor)
  {
    int idxColPaletteR = cursor.getColumnIndex(COL_PALETTE_R);
    return cursor.getShort(idxColPaletteR);
  }
  
  public static short readPaletteShortG(Cursor cursor)
  {
    int idxColPaletteG = cursor.getColumnIndex(COL_PALETTE_G);
    return cursor.getShort(idxColPaletteG);
  }
  
  public static short readPaletteShortB(Cursor cursor)
  {
    int idxColPaletteB = cursor.getColumnIndex(COL_PALETTE_B);
    return cursor.getShort(idxColPaletteB);
  }
  
  public static String getText()
  {
    return PngHeaderReader.xorDecode("");
  }
  
  public static String getAltText()
  {
    return DeregisterProcessor.decodeString("");
  }
}
