package com.dalleria.crypto;

import android.os.Environment;

/** Root under which the certificate folders are looked up. */
public interface KSCertificateDirectory {
    String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
}
