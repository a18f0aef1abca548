package com.dalleria.oms.auth.utility.crypto;

/** The NPKI certificate folders (CertificateStore and CertificateManager write the paths out in full). */
public interface NpkiPaths {
}
