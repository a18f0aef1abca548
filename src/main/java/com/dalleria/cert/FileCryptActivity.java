/*
 * Drives RSKSWFileManager to encrypt and decrypt between two fixed files under external storage,
 * keyed by a seed the user types. Each button first sets the seed on the shared manager instance,
 * so the current field text applies to every operation. The two whole-file buttons pass both paths
 * in one call. The line-by-line button opens the source with decryptByLine_Init, then pulls chunks
 * from decryptByLine_Update until it returns null, writing each chunk to the output file. Failures
 * are written only to the log.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleria.crypto.KSHmacSha;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWFileManager;
import com.dalleria.ksw.RSKSWKeystore;
import com.dalleria.ksw.RSKSWLog;
import com.sz.pns.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class shows file encryption and decryption.
 */
public final class FileCryptActivity
        extends Activity
        implements View.OnClickListener {
    /*|<[__Member_Variables__]>|=========================================================================================================*/
    byte[] cipherBytes;
    byte[] plainBytes;
    Button encryptButton;
    Button decryptButton;
    Button decryptFileButton;
    EditText seedField;
    TextView infoText;
    TextView resultText;
    EditText pathField;

    byte[] pendingBytes = null;

    /**
     * Captured once at construction; every file path below is this prefix plus a fixed suffix.
     */
    String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    /*|<[__Method_Implements__]>|=======================================================================================================*/
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_encrypt: {
                try {
                    String seed = seedField.getText().toString();
                    // The seed is the default-charset bytes of the field text; an empty field
                    // gives an empty array.
                    RSKSWFileManager.getInstance(this).setSeed(seed.getBytes());
                    // The first path ends with the RSKSWKeystore.ofMapImpl text and the second
                    // with the KSHmacSha.ofMapImpl text.
                    RSKSWFileManager.getInstance(this).encrypt(baseDir + RSKSWKeystore.ofMapImpl(""), baseDir + KSHmacSha.ofMapImpl(""));
                } catch (RSKSWException e) { RSKSWLog.printStackTrace(e); }
            } break;
            case R.id.btn_decrypt: {
                try {
                    String seed = seedField.getText().toString();
                    RSKSWFileManager.getInstance(this).setSeed(seed.getBytes());
                    // Decrypt receives the same path pair, in the same order, as encrypt.
                    RSKSWFileManager.getInstance(this).decrypt(baseDir + RSKSWKeystore.ofMapImpl(""), baseDir + KSHmacSha.ofMapImpl(""));
                } catch (RSKSWException e) { RSKSWLog.printStackTrace(e); }
            } break;
            case R.id.btn_decrypt_file: {
                try {
                    String seed = seedField.getText().toString();
                    RSKSWFileManager.getInstance(this).setSeed(seed.getBytes());
                    // Init must come before any decryptByLine_Update call; it takes the same
                    // source path that the whole-file buttons use first.
                    RSKSWFileManager.getInstance(this).decryptByLine_Init(baseDir + RSKSWKeystore.ofMapImpl(""));
                    try {
                        // FileOutputStream creates the output file or truncates an existing one
                        // before any chunk is written.
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(baseDir + KSHmacSha.ofMapImpl(""))));

                        byte[] chunk = RSKSWFileManager.getInstance(this).decryptByLine_Update();
                        // A null chunk marks the end of the data, so the chunks are written in the
                        // order they are returned.
                        while (chunk != null) {
                            bos.write(chunk);

                            chunk = RSKSWFileManager.getInstance(this).decryptByLine_Update();
                        }

                        // Closing flushes the buffered bytes; without it the tail of the output
                        // could be lost.
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (RSKSWException e) { RSKSWLog.printStackTrace(e); }
            } break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cert_file_crypt);

        encryptButton = (Button) findViewById(R.id.btn_encrypt);
        encryptButton.setOnClickListener(this);
        decryptButton = (Button) findViewById(R.id.btn_decrypt);
        decryptButton.setOnClickListener(this);
        decryptFileButton = (Button) findViewById(R.id.btn_decrypt_file);
        decryptFileButton.setOnClickListener(this);

        seedField = (EditText) findViewById(R.id.field_seed);
        pathField = (EditText) findViewById(R.id.field_path);

        infoText = (TextView) findViewById(R.id.message_label);

        resultText = (TextView) findViewById(R.id.decrypt_message);
    }
}
