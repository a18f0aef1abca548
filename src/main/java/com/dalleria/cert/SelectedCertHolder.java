/*
 * A process-wide static slot that carries the chosen certificate from one screen to the next;
 * CertInputActivity reads it in onCreate, for example. Each setSelectedCert call replaces the
 * previous value. getInstance creates one object on its first call and returns that same object
 * afterwards.
 */
package com.dalleria.cert;

import com.dalleria.ksw.RSKSWCertificate;

import java.util.ArrayList;

public final class SelectedCertHolder {
    private static SelectedCertHolder instance = null;
    private static RSKSWCertificate selectedCert = null;
    private static ArrayList certList = null;
    
    public static void setSelectedCert(RSKSWCertificate cert) {
        selectedCert = cert;
    }
    
    public static RSKSWCertificate getSelectedCert() {
        return selectedCert;
    }
    
    public static SelectedCertHolder getInstance() {
        if(instance == null) {
            instance = new SelectedCertHolder();
        }
        
        return instance;
    }

}
