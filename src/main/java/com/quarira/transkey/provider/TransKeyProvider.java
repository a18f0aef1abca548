/*
 * A JCA Provider whose property entries are filled during construction, when a privileged
 * ProviderInitAction calls populateEntries. register installs it into the Security provider list
 * at most once while registered stays true. register looks for an installed provider with a
 * decoded name and inserts at that provider's array index, or adds at the end when none matches.
 */
package com.quarira.transkey.provider;

import com.quarira.transkey.CipherState;
import com.quarira.transkey.PopupWindows;

import java.security.AccessController;
import java.security.Provider;
import java.security.Security;

public final class TransKeyProvider extends Provider {

    private static final String DESCRIPTION = "";
    public static final String  PROVIDER_NAME = "";

    /**
     * Guarded by the class lock in register; set only after a successful insert or add.
     */
    private static boolean registered = false;



    public static void register() {
        synchronized (TransKeyProvider.class) {

            if(!registered) {
                // A SecurityException leaves registered false, so a later call tries again.
                try {
                    TransKeyProvider rsaProvider = new TransKeyProvider();
                    Provider[] providers = Security.getProviders();
                    for(int i=0; i<providers.length; i++) {
                        // i is an array index but insertProviderAt takes a one-based position. A
                        // match at index 2, which is position 3, is therefore inserted at position
                        // 2, ahead of the entries that held positions 2 and 3.
                        if(providers[i].getName().equals(CipherState.decodeString(""))) {
                            Security.insertProviderAt(rsaProvider, i);
                            registered = true;
                            return;
                        }
                    }
                    Security.addProvider(rsaProvider);
                    registered = true;
                } catch (SecurityException e) {
                    System.out.println(PopupWindows.decodeString("") + e);
                }
            }

        }
    }


    /**
     * Stores 23 decoded key/value pairs in the provider's property table; if two keys decode to
     * the same value, the later put replaces the earlier one.
     */
    final void populateEntries() {
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
        put(CipherState.decodeString(""), PopupWindows.decodeString(""));
    }

    public TransKeyProvider() {
        super(PROVIDER_NAME, .1, DESCRIPTION);
        // Entries are filled before the constructor returns, so register only ever installs a
        // populated provider.
        AccessController.doPrivileged(new ProviderInitAction(this));
    }
}
