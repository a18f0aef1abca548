/*
 * Privileged action that fills a TransKeyProvider's property entries by calling populateEntries;
 * its Void result is always null.
 */
package com.quarira.transkey.provider;

import java.security.PrivilegedAction;

class ProviderInitAction implements PrivilegedAction<Void> {
    final TransKeyProvider provider;

    @Override
    public Void run() {
        provider.populateEntries();
        return null;
    }

    ProviderInitAction(final TransKeyProvider provider) {
        this.provider = provider;
    }
}
