package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import java.io.Serializable;

public final class KSSha2 implements Serializable
{   
    private static final long serialVersionUID = 1L;
    
    /**
     * 원문 데이터를 해시처리한다.
     * @param data 해시할 원문 데이터
     * @return 해시된 데이터
     */
    public byte[] digest(byte[] data) throws RSKSWException       
    {
    	return KSCrypto.hash(data, 3);
    }
    
    
    // 뒤에서부터 두 개의 마스크를 번갈아 XOR 한다
    public static String unscramble(String param) {
        final char mask = (char) 0x66;
        final char mask2 = (char) 0x6d;

        int len = param.length();
        char [] chArray = new char[len];

        for (int i = (len - 1) ; i >= 0 ; ){
            chArray[i] = (char)(param.charAt(i--) ^ mask);
            if (i < 0) break;
            chArray[i] = (char)(param.charAt(i--) ^ mask2);
        }
        
        return new String(chArray);
    }
    

    // the callers name this decoder so
    public static String decode(String s) { return unscramble(s); }
    public static String decodeString(String s) { return unscramble(s); }
    public static String decodeText(String s) { return unscramble(s); }
    public static String ofMapImpl(String s) { return unscramble(s); }
}
