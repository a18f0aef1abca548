package com.dalleria.oms.asm.store;

import android.content.Context;

import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.db.AuthDataStore;

/** Opens the ASM's and the authenticator's stores for this process. */
public class StoreSetup {
    public static void initialize(Context context) {
        AsmDbHelper.init(context);
        AuthDataStore.init(context);
    }
}
