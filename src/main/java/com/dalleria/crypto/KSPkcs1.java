package com.dalleria.crypto;

import java.io.Serializable;

/**
 *  PKCS1 관련 전용 유틸리티를 제공하기 위한 유틸리티 클래스이다.
 */
public final class KSPkcs1 implements Serializable
{
  /**  serial 값 */
  private static final long serialVersionUID = 1L;

  /**
   * Packs big-endian bytes into little-endian 32-bit words: {01,02,03,04,05} gives
   * res[0]=0x02030405 and res[1]=0x01.
   */
  public static int[] OS2IP(final byte[] em)
  {
    final int[] res = new int[(em.length + 3) / 4];
    for (int i = 0; i < em.length; i++)
    {
      res[i >>> 2] ^= (em[em.length - i - 1] & 0xff) << (i & 3) * 8;  // OS2IP(EM)
    }
    return res;
  }

  /**
   * 주어진 오프셋 수만큼 제외시킨 후 octet string 데이터를 big number로 변환시켜주는 메소드이다.
   *
   * @param em    octet string 바이트 배열
   * @param dummy 제외시킬 offset
   *
   * @return big number 변환된 int 배열
   */
  public static int[] OS2IP(final byte[] em, final int dummy)
  {
    // The first dummy bytes of em are left out of the number.
    final int[] res = new int[(em.length - dummy + 3) / 4];
    for (int i = 0; i < em.length - dummy; i++)
    {
      res[i >>> 2] ^= (em[em.length - i - 1] & 0xff) << (i & 3) * 8;  // OS2IP(EM)
    }
    return res;
  }

  /**
   * big number로 표현된 데이터를 octet string 데이터로 변환시켜주는 메소드이다.
   *
   * @param em       big number
   * @param emLen  big number로 표현된 데이터의 최대 사이즈
   *
   * @return octet string 데이터로 변경된 결과를 바이트 배열로 반환한다.
   *
   */
  public static byte[] I2OSP(final int[] em, final int emLen)
  {
    // emLen counts bytes. em needs at least (emLen+3)/4 words, and any higher words are
    // ignored.
    final byte[] res = new byte[emLen];
    for (int i = 0; i < emLen; i++)
    {
      res[emLen - i - 1] = (byte)((em[i >>> 2] >>> ((i & 3) << 3)) & 0xff);  // I2OSP(m, mlen)
    }
    return res;
  }

  /**
   * 문자열의 각 문자를 뒤에서부터 0x46, 0x7D와 번갈아 XOR하여 복원하는 메소드이다.
   *
   * @param str  수행할 문자열
   *
   * @return  unscrumbled된 문자열
   */
  public static String unscramble(final String str)
  {
    // Each position is XORed with a fixed value, so applying this twice returns the input
    // unchanged.
    final int l = str.length( );
    final char[] ch = new char[l];
    for ( int i = l - 1; i >= 0; --i )
    {
      ch[i] = (char)(str.charAt(i) ^ 0x46);
      if ( --i < 0 )
      {
        break;
      }
      ch[i] = (char)(str.charAt(i) ^ 0x7D);
    }
    return new String( ch );
  }

  // the callers name this decoder so
  public static String anyValidIdentifierName(String s) { return unscramble(s); }
  public static String decode(String s) { return unscramble(s); }
  public static String decodeString(String s) { return unscramble(s); }
  public static String decodeText(String s) { return unscramble(s); }
  public static String errorMessage(String s) { return unscramble(s); }
}
