/*
 * Finds certificate folders under the NPKI directory on external storage and turns each one into
 * an AuthRecord built from a file read from that folder. The loaders first require external
 * storage to be in an expected state. They then call ensureCertDirectories so the fixed tree of
 * issuer folders and USER subfolders exists. Next they list each top-level folder and load every
 * entry under its USER path through loadCertificatesFrom. They either return the whole set or, in
 * loadCertificatesFor, filter it with check_cert against the name and serial pairs held by a
 * KSHsmNet.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.os.Environment;

import com.priretec.fido.codec.ByteCodec;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class CertificateStore implements NpkiPaths
{
    /**
     * Collects records from every top-level folder under NPKI, not only the ones
     * ensureCertDirectories creates. The storage state check runs first, so nothing is created or
     * listed while external storage is unavailable. A null listing, which File.list returns when
     * the directory cannot be read, becomes a CryptoException.
     */
    public static Vector<AuthRecord> loadAllCertificates() throws CryptoException {
        if (!Environment.getExternalStorageState().equals(EncryptedKeyParser.decodeString(""))) {
            throw new CryptoException(ByteCodec.decodeString(""));
        }
        ensureCertDirectories();
        final Vector<AuthRecord> allRecords = new Vector<AuthRecord>();
        final Vector<String> vector2 = new Vector<String>();
        final String[] list = new File("/sdcard/NPKI").list();
        if (list == null) {
            throw new CryptoException();
        }
        for (int i = 0; i < list.length; ++i) {
            // The path joins a fixed prefix, the folder name and a fixed piece before USER. Each
            // folder therefore contributes only what loadCertificatesFrom finds under its USER
            // subfolder, and a folder without one adds nothing.
            final Vector<?> records = loadCertificatesFrom(new StringBuilder().insert(0, EncryptedKeyParser.decodeString("")).append(list[i]).append(ByteCodec.decodeString("")).append("USER").toString());
            for (int j = 0; j < records.size(); ++j) {
                allRecords.addElement((AuthRecord)records.elementAt(j));
            }
        }
        return allRecords;
    }
    
    /**
     * Repeats the full scan of loadAllCertificates, then keeps only the records whose certificate
     * file passes check_cert. Each kept record is built anew by rereading its folder's file rather
     * than reusing the scanned record.
     */
    public static Vector<AuthRecord> loadCertificatesFor(final KSHsmNet ksHsmNet) throws CryptoException {
        if (!Environment.getExternalStorageState().equals(EncryptedKeyParser.decodeString(""))) {
            throw new CryptoException(ByteCodec.decodeString(""));
        }
        ensureCertDirectories();
        final Vector<AuthRecord> allRecords = new Vector<AuthRecord>();
        final Vector<String> vector2 = new Vector<String>();
        final Vector<AuthRecord> matching = new Vector<AuthRecord>();
        int n = 0;
        final String[] list = new File("/sdcard/NPKI").list();
        if (list == null) {
            throw new CryptoException();
        }
        for (int i = 0; i < list.length; ++i) {
            final Vector<?> records = loadCertificatesFrom(new StringBuilder().insert(0, EncryptedKeyParser.decodeString("")).append(list[i]).append(ByteCodec.decodeString("")).append("USER").toString());
            for (int j = 0; j < records.size(); ++j) {
                allRecords.addElement((AuthRecord)records.elementAt(j));
            }
        }
        while (n < allRecords.size()) {
            final String certDir = allRecords.elementAt(n).getPath();
            // Any failure reading or parsing one folder is printed and that folder is left out. A
            // single damaged certificate therefore does not stop the others from being matched.
            try {
                if (check_cert(CryptoUtil.readFile(new StringBuilder().insert(0, certDir).append(EncryptedKeyParser.decodeString("")).toString()), ksHsmNet)) {
                    matching.addElement(new AuthRecord(CryptoUtil.readFile(new StringBuilder().insert(0, certDir).append(ByteCodec.decodeString("")).toString()), certDir));
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            ++n;
        }
        return matching;
    }
    
    /**
     * Decides whether a certificate is one of those listed by ksHsmNet. A code of zero means no
     * filter, so every certificate matches. Otherwise the first code entries of getBlocks are
     * checked, and a match needs both the formatted subject name with its fixed suffix and the raw
     * serial number to be equal. For a 7-byte block "abc;XYZ", the scan stops at index 3,
     * nameBytes is "abc" and serialBytes holds the 3 bytes after the semicolon.
     */
    private static boolean check_cert(final byte[] certificate, final KSHsmNet ksHsmNet) throws CryptoException, UnsupportedEncodingException {
        final int code = ksHsmNet.getCode();
        Logger2.error(new StringBuilder().insert(0, EncryptedKeyParser.decodeString("")).append(code).toString());
        if (code == 0) {
            return true;
        }
        final BaseAuthData baseAuthData = new BaseAuthData(certificate);
        final byte[] serial = baseAuthData.serialNumber;
        final String name = new StringBuilder().insert(0, baseAuthData.formatWithDelimiterTail()).append(ByteCodec.decodeString("")).toString();
        final byte[][] blocks = ksHsmNet.getBlocks();
        for (int i = 0; i < code; ++i) {
            int index;
            // each block is "<name>;<bytes>"
            for (index = 0; index < blocks[i].length && blocks[i][index] != 59; ++index) {}
            final byte[] nameBytes = new byte[index];
            final byte[] serialBytes = new byte[blocks[i].length - index - 1];
            System.arraycopy(blocks[i], 0, nameBytes, 0, index);
            System.arraycopy(blocks[i], index + 1, serialBytes, 0, blocks[i].length - index - 1);
            // nameBytes becomes a String through the platform default charset before it is
            // compared with the formatted name.
            if (new String(nameBytes).compareTo(name) == 0 && CryptoUtil.bytesEqual(serialBytes, serial)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Treats each entry of parent as a certificate folder and builds one record per entry from a
     * file inside it, keeping the folder path with the record. A missing parent gives an empty
     * vector. Entries whose file cannot be read or parsed are printed and skipped, so the result
     * can be shorter than the listing.
     */
    public static Vector<AuthRecord> loadCertificatesFrom(final String parent) {
        final File file = new File(parent);
        final Vector<AuthRecord> vector = new Vector<AuthRecord>();
        if (file.exists()) {
            final String[] list = file.list();
            for (final String fileName : list) {
                final String certDir = new StringBuilder().insert(0, parent).append(EncryptedKeyParser.decodeString("")).append(fileName).toString();
                try {
                    vector.addElement(new AuthRecord(CryptoUtil.readFile(new StringBuilder().insert(0, certDir).append(ByteCodec.decodeString("")).toString()), certDir));
                }
                catch (Exception ex) {
                    System.out.println(ex);
                }
            }
        }
        return vector;
    }
    
    /**
     * Creates the fixed NPKI tree one level at a time. mkdir does not create parents, so the root
     * is made before the issuer folders and each issuer folder before its USER subfolder.
     * Reordering these steps would leave the USER folders missing on a fresh device. Folders that
     * already exist are left alone.
     */
    public static void ensureCertDirectories() {
        final File file = new File("/sdcard/NPKI");
        if (!file.exists()) {
            file.mkdir();
        }
        final File kisaDir = new File("/sdcard/NPKI/KISA");
        if (!kisaDir.exists()) {
            kisaDir.mkdir();
        }
        final File yessignDir = new File("/sdcard/NPKI/yessign");
        if (!yessignDir.exists()) {
            yessignDir.mkdir();
        }
        final File yessignUserDir = new File("/sdcard/NPKI/yessign/USER");
        if (!yessignUserDir.exists()) {
            yessignUserDir.mkdir();
        }
        final File signKoreaDir = new File("/sdcard/NPKI/SignKorea");
        if (!signKoreaDir.exists()) {
            signKoreaDir.mkdir();
        }
        final File signKoreaUserDir = new File("/sdcard/NPKI/SignKorea/USER");
        if (!signKoreaUserDir.exists()) {
            signKoreaUserDir.mkdir();
        }
        final File kicaDir = new File("/sdcard/NPKI/KICA");
        if (!kicaDir.exists()) {
            kicaDir.mkdir();
        }
        final File kicaUserDir = new File("/sdcard/NPKI/KICA/USER");
        if (!kicaUserDir.exists()) {
            kicaUserDir.mkdir();
        }
        final File crossCertDir = new File("/sdcard/NPKI/CrossCert");
        if (!crossCertDir.exists()) {
            crossCertDir.mkdir();
        }
        final File crossCertUserDir = new File("/sdcard/NPKI/CrossCert/USER");
        if (!crossCertUserDir.exists()) {
            crossCertUserDir.mkdir();
        }
        final File tradeSignDir = new File("/sdcard/NPKI/TradeSign");
        if (!tradeSignDir.exists()) {
            tradeSignDir.mkdir();
        }
        final File tradeSignUserDir = new File("/sdcard/NPKI/TradeSign/USER");
        if (!tradeSignUserDir.exists()) {
            tradeSignUserDir.mkdir();
        }
        final File file13 = new File("");
        if (!file13.exists()) {
            file13.mkdir();
        }
        final File ncaSignUserDir = new File("/sdcard/NPKI/NCASign/USER");
        if (!ncaSignUserDir.exists()) {
            ncaSignUserDir.mkdir();
        }
    }
}
