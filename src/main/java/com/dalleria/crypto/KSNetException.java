package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class KSNetException extends RSKSWException
{
  /** 클래스 버전 값*/
  private static final long serialVersionUID = 1L;

  /**
   * 생성자
   *
   * @param   errMsg  에러메시지
   */
  public KSNetException(final String errMsg)
  {
    super(errMsg);
  }
  /**
   * 생성자
   *
   * @param   errNo   에러 번호
   */
  public KSNetException(final int errNo)
  {
    // The numeric code is kept as its decimal text, so -8141 becomes the message "-8141".
    super(Integer.toString(errNo));
  }

  /** 생성자 */
  public KSNetException( )
  {
    super( );
  }
}
