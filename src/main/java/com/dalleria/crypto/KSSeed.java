package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class KSSeed {
    // 블럭 사이즈 정보 - 실제 블럭 사이즈 정보는 16입니다
    public static final short SEED_BLOCK_SIZE = 16;
    
    
    /*
     * 메소드 명 : CBCEncryptInit(byte[], byte[])
     * 기능 설명 : 입력된 사용자 키로 대칭키를 생성하고, 입력된 초기 벡터 값으로 초기화 시킵니다.
     * 매개 변수 : byte[]: 사용자 키
     *           byte[]: 초기 벡터 값
     * 리턴 타입 : int
     * 예외 처리 : RSKSWException
     */
    public int CBCEncryptInit(byte[] userKey, byte[] initVector) throws RSKSWException
    {
        if (userKey == null || userKey.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        if (initVector == null || initVector.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        
        return KSNative.getInstance().seed_encrypt_init(userKey, initVector, 4);
    }
    
	
    /*
     * 메소드 명 : CBCEncrypt(byte[], byte[], byte[])
     * 기능 설명 : 사용자 키와 초기 벡터를 이용하여서 데이터를 encrypt 하는 인터페이스 입니다.
     * 매개 변수 : byte[]: 암호화할 데이터 배열
     *           byte[]: 초기 벡터 값
     *           byte[]: 사용자 키
     * 리턴 타입 : byte[]
     * 예외 처리 : RSKSWException
     */
    public byte[] CBCEncrypt(byte[] data, byte[] initVector, byte[] userKey) throws RSKSWException
    {
        if (data == null || data.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        if (initVector == null || initVector.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        if (userKey == null || userKey.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        
        return KSCrypto.symEncrypt(data, userKey, initVector, 
                        2, 
                        2, 
                        1);
    }
    
    
    /*
     * 메소드 명 : CBCDecryptInit(byte[], byte[])
     * 기능 설명 : 입력된 사용자 키로 대칭키를 생성하고, 입력된 초기 벡터 값으로 초기화 시킵니다.
     * 매개 변수 : byte[]: 사용자 키
     *           byte[]: 초기 벡터 값
     * 리턴 타입 : int
     * 예외 처리 : RSKSWException
     */
    public int CBCDecryptInit(byte[] userKey, byte[] initVector) throws RSKSWException
    {
        if (userKey == null || userKey.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        if (initVector == null || initVector.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        
        return KSNative.getInstance().seed_decrypt_init(userKey, initVector, 4);
    }
    
    
    /*
     * 메소드 명 : CBCEncryptPKCS(byte[], byte[], byte[])
     * 기능 설명 : 사용자 키와 초기 벡터를 이용하여서 데이터를 encrypt 하는 인터페이스 입니다.
     * 매개 변수 : byte[]: 암호화할 데이터 배열
     *           byte[]: 초기 벡터 값
     *           byte[]: 사용자 키
     * 리턴 타입 : byte[]
     * 예외 처리 : RSKSWException
     */
    public byte[] CBCEncryptPKCS(byte[] data, byte[] initVector, byte[] userKey) throws RSKSWException
    {
        if (data == null || data.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        if (initVector == null || initVector.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        if (userKey == null || userKey.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        
        return KSCrypto.symEncrypt(data, userKey, initVector, 
                        2, 
                        2, 
                        4);
    }

    
    /*
     * 메소드 명 : CBCDecrypt(byte[], byte[], byte[])
     * 기능 설명 : 사용자 키와 초기 벡터 값을 이용해서 데이터를 decrypt 하는 인터페이스 입니다.
     * 매개 변수 : byte[]: 복호화할 데이터 배열
     *           byte[]: 초기 벡터 값
     *           byte[]: 사용자 키
     * 리턴 타입 : byte[]
     * 예외 처리 : RSKSWException
     */
    public byte[] CBCDecrypt(byte[] data, byte[] initVector, byte[] userKey) throws RSKSWException
    {
        if (data == null || data.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        if (initVector == null || initVector.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        if (userKey == null || userKey.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        
        return KSCrypto.symDecrypt(data, userKey, initVector, 
                        2, 
                        2, 
                        1);
    }
    
    
    /*
     * 메소드 명 : CBCDecryptFinal()
     * 기능 설명 : 복호화 작업이 완료된 이후에 에러 처리를 원하는 경우 사용. 
     * 매개 변수 : 
     * 리턴 타입 : int
     * 예외 처리 : 
     */
    public int CBCDecryptFinal()
    {
        return KSNative.getInstance().seed_decrypt_final();
    }
    
	
    /*
     * 메소드 명 : CBCDecryptPKCS(byte[], byte[], byte[])
     * 기능 설명 : 사용자 키와 초기 벡터 값을 이용해서 데이터를 decrypt 하는 인터페이스 입니다.
     * 매개 변수 : byte[]: 복호화할 데이터 배열
     *           byte[]: 초기 벡터 값
     *           byte[]: 사용자 키
     * 리턴 타입 : byte[]
     * 예외 처리 : RSKSWException
     */
    public byte[] CBCDecryptPKCS(byte[] data, byte[] initVector, byte[] userKey) throws RSKSWException
    {
        if (data == null || data.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        if (initVector == null || initVector.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        if (userKey == null || userKey.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        
        return KSCrypto.symDecrypt(data, userKey, initVector, 
                        2, 
                        2, 
                        4);
    }
    
	
    /*
     * 메소드 명 : CBCEncryptUpdate(byte[], byte[], int)
     * 기능 설명 : 암호화 작업 중 대용량 데이터를 처리할 때 사용합니다.
     * 매개 변수 : byte[]: 암호화된 결과를 저장하는 배열
     *           byte[]: 암호화할 데이터 배열
     *           int: 입력 배열의 사이즈
     * 리턴 타입 : int
     * 예외 처리 : RSKSWException
     */
    public int CBCEncryptUpdate(byte[] output, byte[] input, int inSize) throws RSKSWException
    {
        if (input == null || input.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        
        return KSNative.getInstance().seed_encrypt_update(output, input, inSize);
    }
    
	
    /*
     * 메소드 명 : CBCDecryptUpdate(byte[], byte[], int)
     * 기능 설명 : 복호화 작업 중 대용량 데이터를 처리할 때 사용합니다.
     * 매개 변수 : byte[]: 복호화된 결과를 저장하는 배열
     *           byte[]: 복호화할 데이터 배열
     *           int: 입력 배열의 사이즈
     * 리턴 타입 : int
     * 예외 처리 : RSKSWException
     */
    public int CBCDecryptUpdate(byte[] output, byte[] input, int inSize) throws RSKSWException
    {
        if (input == null || input.length == 0)
        {
            throw new RSKSWException(-8002);
        }
        
        return KSNative.getInstance().seed_decrypt_update(output, input, inSize);
    }
    
    
    /*
     * 메소드 명 : CBCEncryptFinal(byte[])
     * 기능 설명 : 암호화 작업이 완료된 이후에 입력 데이터 중 남은 데이터를 처리할 때 사용합니다.
     * 매개 변수 : byte[]: 암호화된 결과가 저장된 배열
     * 리턴 타입 : int
     * 예외 처리 : 
     */
    public int CBCEncryptFinal(byte[] output)
    {
        return KSNative.getInstance().seed_encrypt_final(output);
    }
}
