package com.dalleria.oms.auth.utility.crypto;

/**
 * 입력값을 디코딩하는 과정에서 에러가 발생하는 경우 생성하는 예외
 */
public class ParseException
        extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * 기본 생성자
     */
    public ParseException()
    {
        super();
    }

    /**
     * @param detailMessage 예외에 대한 상세 메시지
     */
    public ParseException(String detailMessage)
    {
        super(detailMessage);
    }

    /**
     * 에러 코드로 생성하는 생성자
     *
     * @param code 에러 코드
     */
    public ParseException(int code)
    {
        super( Integer.toString( code ) );
    }
}
