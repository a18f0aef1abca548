package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class KSSha1 {
    // 해쉬 값의 길이
    
    public static final int DIGEST_LENGTH = 20;
    
    
    /*
     * 메소드 명 : digest(byte[])
     * 기능 설명 : 입력된 데이터로 해시된 값을 리턴 합니다.
     * 매개 변수 : byte[]: 해싱된 값을 얻고자 하는 데이터
     * 리턴 타입 : byte[]
     * 예외 처리 : RSKSWException
     */
    public byte[] digest(byte[] data) throws RSKSWException
    {
        return KSCrypto.hash(data, 2);
    }

}
