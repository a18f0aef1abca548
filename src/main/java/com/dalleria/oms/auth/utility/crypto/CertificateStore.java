package com.dalleria.oms.auth.utility.crypto;

import android.os.Environment;

import com.priretec.fido.codec.ByteCodec;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class CertificateStore implements NpkiPaths
{
    public static Vector<AuthRecord> loadAllCertificates() throws CryptoException {
        if (!Environment.getExternalStorageState().equals(EncryptedKeyParser.decodeString(""))) {
            throw new CryptoException(ByteCodec.decodeString(""));
        }
        ensureCertDirectories();
        final Vector<AuthRecord> vector = new Vector<AuthRecord>();
        final Vector<String> vector2 = new Vector<String>();
        final String[] list = new File("/sdcard/NPKI").list();
        for (int i = 0; i < list.length; ++i) {
            final Vector<?> certificatesFrom = loadCertificatesFrom(new StringBuilder().insert(0, EncryptedKeyParser.decodeString("")).append(list[i]).append(ByteCodec.decodeString("")).append("USER").toString());
            for (int j = 0; j < certificatesFrom.size(); ++j) {
                vector.addElement((AuthRecord)certificatesFrom.elementAt(j));
            }
        }
        return vector;
    }
    
    public static Vector<AuthRecord> loadCertificatesFor(final KSHsmNet ksHsmNet) throws CryptoException {
        if (!Environment.getExternalStorageState().equals(EncryptedKeyParser.decodeString(""))) {
            throw new CryptoException(ByteCodec.decodeString(""));
        }
        ensureCertDirectories();
        final Vector<AuthRecord> vector = new Vector<AuthRecord>();
        final Vector<String> vector2 = new Vector<String>();
        final Vector<AuthRecord> vector3 = new Vector<AuthRecord>();
        int n = 0;
        final String[] list = new File("/sdcard/NPKI").list();
        for (int i = 0; i < list.length; ++i) {
            final Vector<?> certificatesFrom = loadCertificatesFrom(new StringBuilder().insert(0, EncryptedKeyParser.decodeString("")).append(list[i]).append(ByteCodec.decodeString("")).append("USER").toString());
            for (int j = 0; j < certificatesFrom.size(); ++j) {
                vector.addElement((AuthRecord)certificatesFrom.elementAt(j));
            }
        }
        while (n < vector.size()) {
            final String label2 = vector.elementAt(n).getLabel2();
            try {
                if (check_cert(CryptoUtil.readFile(new StringBuilder().insert(0, label2).append(EncryptedKeyParser.decodeString("")).toString()), ksHsmNet)) {
                    vector3.addElement(new AuthRecord(CryptoUtil.readFile(new StringBuilder().insert(0, label2).append(ByteCodec.decodeString("")).toString()), label2));
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            ++n;
        }
        return vector3;
    }
    
    private static boolean check_cert(final byte[] array, final KSHsmNet ksHsmNet) throws CryptoException, UnsupportedEncodingException {
        final int code = ksHsmNet.getCode();
        Logger2.error(new StringBuilder().insert(0, EncryptedKeyParser.decodeString("")).append(code).toString());
        if (code == 0) {
            return true;
        }
        final BaseAuthData baseAuthData = new BaseAuthData(array);
        final byte[] serial = baseAuthData.serialNumber;
        final String name = new StringBuilder().insert(0, baseAuthData.formatWithDelimiterTail()).append(ByteCodec.decodeString("")).toString();
        final byte[][] blocks = ksHsmNet.getBlocks();
        for (int i = 0; i < code; ++i) {
            int index;
            // each block is "<name>;<bytes>"
            for (index = 0; index < blocks[i].length && blocks[i][index] != 59; ++index) {}
            final byte[] array2 = new byte[index];
            final byte[] array3 = new byte[blocks[i].length - index - 1];
            System.arraycopy(blocks[i], 0, array2, 0, index);
            System.arraycopy(blocks[i], index + 1, array3, 0, blocks[i].length - index - 1);
            if (new String(array2).compareTo(name) == 0 && CryptoUtil.bytesEqual(array3, serial)) {
                return true;
            }
        }
        return false;
    }
    
    public static Vector<AuthRecord> loadCertificatesFrom(final String parent) {
        final File file = new File(parent);
        final Vector<AuthRecord> vector = new Vector<AuthRecord>();
        if (file.exists()) {
            final String[] list = file.list();
            for (final String str : list) {
                final String str2 = new StringBuilder().insert(0, parent).append(EncryptedKeyParser.decodeString("")).append(str).toString();
                try {
                    vector.addElement(new AuthRecord(CryptoUtil.readFile(new StringBuilder().insert(0, str2).append(ByteCodec.decodeString("")).toString()), str2));
                }
                catch (Exception ex) {
                    System.out.println(ex);
                }
            }
        }
        return vector;
    }
    
    public static void ensureCertDirectories() {
        final File file = new File("/sdcard/NPKI");
        if (!file.exists()) {
            file.mkdir();
        }
        final File file2 = new File("/sdcard/NPKI/KISA");
        if (!file2.exists()) {
            file2.mkdir();
        }
        final File file3 = new File("/sdcard/NPKI/yessign");
        if (!file3.exists()) {
            file3.mkdir();
        }
        final File file4 = new File("/sdcard/NPKI/yessign/USER");
        if (!file4.exists()) {
            file4.mkdir();
        }
        final File file5 = new File("/sdcard/NPKI/SignKorea");
        if (!file5.exists()) {
            file5.mkdir();
        }
        final File file6 = new File("/sdcard/NPKI/SignKorea/USER");
        if (!file6.exists()) {
            file6.mkdir();
        }
        final File file7 = new File("/sdcard/NPKI/KICA");
        if (!file7.exists()) {
            file7.mkdir();
        }
        final File file8 = new File("/sdcard/NPKI/KICA/USER");
        if (!file8.exists()) {
            file8.mkdir();
        }
        final File file9 = new File("/sdcard/NPKI/CrossCert");
        if (!file9.exists()) {
            file9.mkdir();
        }
        final File file10 = new File("/sdcard/NPKI/CrossCert/USER");
        if (!file10.exists()) {
            file10.mkdir();
        }
        final File file11 = new File("/sdcard/NPKI/TradeSign");
        if (!file11.exists()) {
            file11.mkdir();
        }
        final File file12 = new File("/sdcard/NPKI/TradeSign/USER");
        if (!file12.exists()) {
            file12.mkdir();
        }
        final File file13 = new File("");
        if (!file13.exists()) {
            file13.mkdir();
        }
        final File file14 = new File("/sdcard/NPKI/NCASign/USER");
        if (!file14.exists()) {
            file14.mkdir();
        }
    }
}
