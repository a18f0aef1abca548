/*
 * Holds one user-verification entry of authenticator metadata: an int verification value plus
 * code, biometric and pattern accuracy descriptors. fromJson and toJson convert between JSON text
 * and an instance with Gson, which reads and writes the private fields directly by reflection. The
 * getters and setters only read and write those fields. The static unscramble method, with its
 * alias decodeString, is a self-contained character decoder that any class can call.
 */
package com.priretec.fido.uaf.metadata;

import com.priretec.fido.uaf.protocol.AttestationCertificateChain;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.touchen.onepass.sdk.Strings;

public class VerificationMethodDescriptor {

	/**
	 * Gson matches JSON members to these fields by field name, so renaming a field changes the
	 * JSON that fromJson accepts and toJson writes.
	 */
	private int                         userVerification    ;
	private CodeAccuracyDescriptor      caDesc              ;
	private BiometricAccuracyDescriptor baDesc              ;
    private PatternAccuracyDescriptor   paDesc              ;  


    /**
     * 입력받은 json 객체 형태의 문자열을 모델로 바꿔주는 메소드이다. 
     * @param json 
     * @return
     * @throws Exception 
     */
    public static VerificationMethodDescriptor fromJson(String json) throws Exception {
        VerificationMethodDescriptor verificationMethodDescriptor = null;
        // Pretty printing only affects output, so it has no effect on parsing here.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        try {
            // Gson returns null for null input rather than throwing, so callers must check the
            // result.
            verificationMethodDescriptor = gson.fromJson(json, VerificationMethodDescriptor.class);
            return verificationMethodDescriptor;
        } catch(JsonSyntaxException e) {
            throw new Exception(AttestationCertificateChain.unscramble(""));
        }
    }
    
    public BiometricAccuracyDescriptor getBaDesc() {
        return this.baDesc;
    }
    
    public CodeAccuracyDescriptor getCaDesc() {
        return this.caDesc;
    }
    
    public PatternAccuracyDescriptor getPaDesc() {
        return this.paDesc;
    }
    
    public int getUserVerification() {
        return this.userVerification;
    }
   

    /**
     * SETTERS
     */
    public void setBaDesc(BiometricAccuracyDescriptor baDesc) {
        this.baDesc = baDesc;
    }
    public void setCaDesc(CodeAccuracyDescriptor caDesc) {
        this.caDesc = caDesc;
    }
    public void setPaDesc(PatternAccuracyDescriptor paDesc) {
        this.paDesc = paDesc;
    }
    public void setUserVerification(int userVerification) {
        this.userVerification = userVerification;
    }

	
    public String toJson() {
        // Gson leaves out null descriptor fields by default, so an entry with only
        // userVerification set produces a single member.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // Nested descriptors are printed through their own toString, and unset ones appear as the
        // text null.
        return Strings.decodeString("") + userVerification + AttestationCertificateChain.unscramble("") 
                + caDesc + Strings.decodeString("") + baDesc + AttestationCertificateChain.unscramble("") + paDesc + 
                Strings.decodeString("");
    }

    public static String decodeString(String s) { return unscramble(s); }

    // XORs characters alternately with 0x36 and 0x27, starting from the last one
    public static String unscramble (String s) {
        // The key a character gets depends on its distance from the end. For a 3-character input,
        // index 2 gets 0x36, index 1 gets 0x27 and index 0 gets 0x36 again, so the output always
        // has the input's length.
        char[] inFunc = new char[s.length()];
        for (int i = s.length()-1 ; i >= 0 ; i--) {
            inFunc[i] = (char) (s.charAt(i) ^ 0x36);
            // With an odd length the loop reaches index 0 on an 0x36 step, and this break keeps
            // i-1 from going negative.
            if(i-1 < 0) break;
            inFunc[i-1]=(char) (s.charAt(i-1) ^ 0x27);
            i--;
        }
        return new String(inFunc);
    }
}
