/*
 * Sets up and resets the authenticator store on Android. Both methods open an AuthDataStore, begin
 * on an AsmDbHelper, run CryptoSetup.setup and StorageVerifier.verify, and commit both stores only
 * when every step succeeds. Any failure after the stores are opened closes the AuthDataStore and
 * ends the AsmDbHelper without committing. initializeStore first loads a document and two byte
 * blobs from FileStorage and creates a 32-byte salt, and it stops before opening the stores if any
 * of these is null. After verification it writes the document's bytes as an entry tagged with the
 * database version.
 */
package com.dalleria.oms.asm.store;

import android.content.Context;

import com.priretec.fido.model.SecureDocument;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.asm.utility.StorageVerifier;
import com.dalleria.oms.auth.command.SignCmdResponse;
import com.dalleria.oms.auth.db.AuthDataStore;
import com.dalleria.oms.auth.utility.CryptoSetup;
import com.dalleria.oms.auth.utility.FileStorage;
import com.dalleria.oms.auth.utility.crypto.NonceGenerator;
import com.dalleria.oms.auth.utility.crypto.SocketClient;

public class StoreInitializer {
    private static final String TAG_INTERNAL = "";
    
    public static final String TAG_CONTEXT = "";
    public static final String TAG_PRIMARY = "";
    public static final String TAG_SECONDARY = "";
    public static final String TAG_WRITE = "";
    public static final String TAG_FAILURE = "";
    public static final String TAG_SEQUENCE = "";
    public static final String TAG_QUERY = "";
    public static final String TAG_EXTRA = "";
    public static final String TAG_PREFIX = "";
    
    /**
     * Inputs are gathered first (document, storage key, old key data, salt), so failures at that
     * stage need no cleanup. The stores are then opened for setup, verification and the entry
     * write, and the method returns true only after both commits.
     */
    public static boolean initializeStore(Context context) {
        OnePassLogger.d("",
            SocketClient.xorString(""),
            SignCmdResponse.decodeString(""));

        SecureDocument primaryDoc = FileStorage.readDocument(context, "");
        if (primaryDoc == null) {
            OnePassLogger.w("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            OnePassLogger.d("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            return false;
        }
        
        // The storage key is held in a one-element byte[][] because that is the shape
        // CryptoSetup.setup takes for this argument; only slot 0 is filled and checked.
        byte[][] storageKey = new byte[1][];
        storageKey[0] = FileStorage.readBytes(context, "");
        
        if (storageKey[0] == null) {
            OnePassLogger.w("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            OnePassLogger.d("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            return false;
        }
        
        byte[] oldKeyData = FileStorage.readBytes(context, "");
        if (oldKeyData == null) {
            OnePassLogger.w("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            OnePassLogger.d("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            return false;
        }
        
        NonceGenerator saltGenerator = new NonceGenerator();
        // A null salt is treated like a missing input and ends the method before any store is
        // opened.
        byte[] salt = saltGenerator.generate(32);
        if (salt == null) {
            OnePassLogger.w("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            OnePassLogger.d("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            return false;
        }
        
        AuthDataStore authDataStore = AuthDataStore.getInstance(context);
        AsmDbHelper dbHelper = AsmDbHelper.getInstance(context);
        // The version is read before the transaction begins and later cast to a byte as the entry
        // tag.
        short storeCounter = dbHelper.getVersion();
        authDataStore.open();
        dbHelper.begin();
        
        if (!CryptoSetup.setup(context, primaryDoc, oldKeyData, storageKey, salt, (short)64, (byte)10, (short)4)) {
            // Each failure path after this point closes the AuthDataStore and ends the
            // AsmDbHelper, and none of them commits.
            authDataStore.close();
            dbHelper.end();
            OnePassLogger.w("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            OnePassLogger.d("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            return false;
        }
        
        if (!StorageVerifier.verify(context, primaryDoc, 4, "", "")) {
            authDataStore.close();
            dbHelper.end();
            OnePassLogger.w("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            OnePassLogger.d("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            return false;
        }
        
        String docContent = primaryDoc.getContent();
        // String.getBytes() with no argument uses the platform default charset.
        byte[] docBytes = docContent.getBytes();
        // The cast keeps only the low 8 bits of the version, so a version of 300 gives a tag of
        // 44, and any version above 127 wraps.
        if (!authDataStore.writeEntry(docBytes, (byte)storeCounter)) {
            authDataStore.close();
            dbHelper.end();
            OnePassLogger.w("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            OnePassLogger.d("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            return false;
        }
        
        // This is the only path in initializeStore that commits, and the commits come before close
        // and end.
        authDataStore.commit();
        dbHelper.commit();
        authDataStore.close();
        dbHelper.end();
        OnePassLogger.d("",
            SocketClient.xorString(""),
            SignCmdResponse.decodeString(""));
        return true;
    }

    /**
     * Follows the same open, setup, verify and commit sequence as initializeStore, but loads no
     * files, generates no salt and writes no entry.
     */
    public static boolean resetStore(Context context) {
        OnePassLogger.d("",
            SocketClient.xorString(""),
            SignCmdResponse.decodeString(""));
        
        AuthDataStore authDataStore = AuthDataStore.getInstance(context);
        AsmDbHelper dbHelper = AsmDbHelper.getInstance(context);
        authDataStore.open();
        dbHelper.begin();
        
        // Uses the CryptoSetup.setup overload that takes only the context and a byte array.
        if (!CryptoSetup.setup(context, "".getBytes())) {
            OnePassLogger.w("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            authDataStore.close();
            dbHelper.end();
            OnePassLogger.d("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            return false;
        }
        
        // Uses the two-argument StorageVerifier.verify overload; on failure the warning is logged
        // before cleanup, the reverse of initializeStore's order.
        if (!StorageVerifier.verify(context, "")) {
            OnePassLogger.w("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            authDataStore.close();
            dbHelper.end();
            OnePassLogger.d("",
                SocketClient.xorString(""),
                SignCmdResponse.decodeString(""));
            return false;
        }
        
        // As in initializeStore, commit is reached only after setup and verification both succeed.
        authDataStore.commit();
        dbHelper.commit();
        authDataStore.close();
        dbHelper.end();
        OnePassLogger.d("",
            SocketClient.xorString(""),
            SignCmdResponse.decodeString(""));
        return true;
    }
}
