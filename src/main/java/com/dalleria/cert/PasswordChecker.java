/*
 * Holds password validation error codes and a message for each code. It also holds private helpers
 * that detect weak patterns: a repeated three-character block, a pair repeated three times, two
 * runs of three equal characters, four characters that each rise by one, and regex matches. Each
 * scanning helper walks the string by index and stops at the first hit.
 */
package com.dalleria.cert;

import com.dalleria.crypto.KSW_EncDecCrypto;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 암호 유효성 체크 모듈
final public class PasswordChecker 
{	
	//--------------------------------------------------------------------------------------------
	//에러코드 리스트 [이 값을 체크하여 다른 해결책을 제시할 수 있습니다.]
	//--------------------------------------------------------------------------------------------
	public static int SUCC = 1;							//성공
	/**
	 * The codes are non-final, and getMessage compares against their current values when it runs.
	 * Each code must therefore stay distinct for its message to be reachable.
	 */
	public static int NO_INPUT = -1000;					//입력값 없음
	public static int ONLY_NUM = -1001;					//숫자만 사용
	public static int ONLY_CHAR = -1002;				//문자만 사용
	public static int OVER30 = -1003;					//30자 초과
	public static int BELOW8 = -1004;					//8자 미만
	public static int NO_EXIST_SPECIAL_CHAR = -1005;	//특문 미포함시.
	public static int IS_1111_MACHED = -1006;
	public static int IS_123123_MACHED = -1007;
	public static int IS_121212_MACHED = -1008;
	public static int IS_1234_MACHED = -1009;
	public static int IS_111222_MACHED = -1010;
	int state;
	
	//--------------------------------------------------------------------------------------------
	//패턴 정의
	//--------------------------------------------------------------------------------------------
	
	Pattern firstPattern =  Pattern.compile(KSW_EncDecCrypto.decodeString(""));
	/**
	 * Both patterns are compiled once per instance, at construction. A decoded string that is not
	 * a valid regex makes creating a PasswordChecker throw PatternSyntaxException.
	 */
	Pattern secondPattern= Pattern.compile(KSW_EncDecCrypto.decodeString(""));
	
	
	/**
	 * Maps an error code to its message by testing each known code in turn. Any value not listed,
	 * including SUCC, yields an empty string.
	 */
	public String getMessage(int errcode){
		
		if(errcode == NO_INPUT){        
	    		return KSW_EncDecCrypto.decodeString("");

		}
	    else if(errcode == OVER30){
	    		return KSW_EncDecCrypto.decodeString("");
	    	        
	    }	    
	    else if(errcode == BELOW8){
	    		return KSW_EncDecCrypto.decodeString("");

	    }
	    else if(errcode == ONLY_NUM){
    		return KSW_EncDecCrypto.decodeString("");
	        
	    }
	    else if(errcode == ONLY_CHAR){	    	
   		return KSW_EncDecCrypto.decodeString("");
	    }
	    else if(errcode == NO_EXIST_SPECIAL_CHAR){
	    		return KSW_EncDecCrypto.decodeString("");
	    }	 
	    else if(errcode == IS_1111_MACHED){
    		return KSW_EncDecCrypto.decodeString("");	    	
	    }
	    else if(errcode == IS_123123_MACHED){
    		return KSW_EncDecCrypto.decodeString("");	    	
	    }
	    else if(errcode == IS_121212_MACHED){	    	
    		return KSW_EncDecCrypto.decodeString("");	    	
	    }
	    else if(errcode == IS_1234_MACHED){	
	    	return KSW_EncDecCrypto.decodeString("");
	    }
	    else if(errcode == IS_111222_MACHED){
	    	return KSW_EncDecCrypto.decodeString("");
	    }
	    else
	    	return "";
	    
					
	}

	    /**
	     * Takes every three-character window and checks whether that window appears twice in a row
	     * anywhere in the password. For "x1b21b2", the window at index 1 is "1b2" and "1b21b2" is
	     * present, so it returns true. Strings under six characters never match, and an empty
	     * string returns false without looping.
	     */
	    private boolean hasRepeatedTriplet(String password) {
	        boolean checked = false;
	        for(int i=0; i<password.length(); i++){
	        	//abcabc 등을 비교
	            if(i<password.length()-2){
	                String lastPasswd = "" + password.charAt(i) + password.charAt(i + 1) + password.charAt(i + 2);
	                checked = password.contains(lastPasswd + lastPasswd);
	                if(checked)
	                	break;
	            }
	        }
	        return checked;
	    }
	 
	    /**
	     * Runs the same scan with two-character windows tripled. "xyxyxy" matches, and so does any
	     * run of six equal characters, since the window "qq" tripled is "qqqqqq". At least six
	     * characters are needed for a true result.
	     */
	    private boolean hasRepeatedPairTriple(String password) {
	        boolean checked = false;
	        for(int i=0; i<password.length(); i++){
	        	//ababab 등을 비교
	            if(i<password.length()-1){
	                String lastPasswd = "" + password.charAt(i) + password.charAt(i + 1);
	                checked = password.contains(lastPasswd + lastPasswd + lastPasswd);
	                if(checked)
	                	break;
	            }
	        }
	        return checked;
	    }
	     
	    /**
	     * Compiles the decoded pattern on every call and returns true if it matches any substring
	     * of the password.
	     */
	    private boolean containsMatch(String password) {
	        boolean checked = false;
	        //패턴 적용
	        Pattern pattern = Pattern.compile(KSW_EncDecCrypto.decodeString(""));
	        Matcher match = pattern.matcher( password );
	        
	        checked = match.find();
	        return checked;
	    }
	     
	    /**
	     * Returns true only when the decoded pattern matches the whole password, not just part of
	     * it. The pattern is compiled again on each call.
	     */
	    private boolean matchesFully(String password) {
	        boolean checked = false;
	        //패턴 적용
	        Pattern pattern = Pattern.compile(KSW_EncDecCrypto.decodeString(""));
	         
	        Matcher match = pattern.matcher( password );
					if (match.matches() == true) {
						checked = true;
					}
				return checked;
	    }	    
	  
	    
	    public int check(String password){
	    	return SUCC;
	    }	    
	    


	    /**
	     * Looks for six consecutive characters where the first three are equal and the last three
	     * are equal, such as "777444" or "999999". The bound i < length-5 keeps i+5 in range, so
	     * strings shorter than six never match.
	     */
	    private boolean hasDoubleTripleRun(String password) {
	        boolean checked = false;
	        for(int i=0; i<password.length(); i++){
	            if(i<password.length()-5){
	                //첫번째 3개 문자열
	                checked =   password.codePointAt(i) == (password.codePointAt(i+1))
	                            && password.codePointAt(i+1) == (password.codePointAt(i+2))
	                 //두번째 3개 문자열
	                         && password.codePointAt(i+3) == (password.codePointAt(i+4))
	                         && password.codePointAt(i+4) == (password.codePointAt(i+5));
	                if(checked)
	                    break;
	            }

	        }
	        return checked;
	    }
	    
	   
	    /**
	     * Looks for four consecutive characters whose codes each rise by exactly one, such as
	     * "4567" or "cdef". "4568" fails at the last step, and a descending run like "4321" does
	     * not count. The bound i < length-3 keeps i+3 in range.
	     */
	    private boolean hasSequentialFour(String password) {
	        boolean checked = false;
	        for(int i=0; i<password.length(); i++){
	        	//1234 처럼 1씩 증가하는 연속 4문자 비교
	            if(i<password.length()-3){
	                checked =   ((password.codePointAt(i) +1)==(password.codePointAt(i+1)))
	                            && ((password.codePointAt(i + 1)+1) == (password.charAt(i + 2)))
	                            && ((password.charAt(i + 2)+1) == (password.charAt(i + 3)));

	                if(checked)
	                	break;
	            }
	        }
	        return checked;
	    }	
	    
		

}
