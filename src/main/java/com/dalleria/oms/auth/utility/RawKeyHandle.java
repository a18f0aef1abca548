/*
 * Holds the four byte-array parts of a key handle and converts them to and from an encrypted blob.
 * The static unwrap decrypts a blob with a wrap key and walks a length-prefixed layout to rebuild
 * an instance. It returns null when a length byte is non-positive or the lengths run past the
 * decrypted data. The instance method wrap writes the fields in the same order with the same
 * prefix widths and encrypts the result. A change to the layout in one method therefore needs the
 * matching change in the other.
 */
package com.dalleria.oms.auth.utility;

import com.priretec.fido.rsa.SecureRandomSource;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteReader;
import com.priretec.fido.uaf.util.ByteHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.utility.crypto.TlvParser;
import com.dalleria.oms.auth.utility.crypto.EncryptedKeyParser;

import java.util.Arrays;

public class RawKeyHandle {
   private static final String logTag = "RawKeyHandle";
   /**
    * These fields have package access and are filled by unwrap or the setters. wrap reads the
    * length of each one, so all four must be non-null before it is called.
    */
   byte[] keyHandleId;
   byte[] keyBlob;
   byte[] nonce;
   byte[] tag;

   // Decrypted layout: [1-byte len] keyHandleId [2-byte len] keyBlob [1-byte len] nonce [1-byte len] tag
   public static RawKeyHandle unwrap(byte[] key, byte[] handle) throws TlvException {
      OnePassLogger.d("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode(""));
      byte[] decrypted = null;

      try {
         // A decryption failure is logged and rethrown unchanged, so callers receive the original
         // TlvException.
         decrypted = ASMUtility.decryptwithWrapKey(key, handle);
      } catch (TlvException e) {
         OnePassLogger.e("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode("") + e.getMessage());
         OnePassLogger.e("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode(""));
         OnePassLogger.d("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode(""));
         throw e;
      }

      int totalLen = decrypted.length;
      // Java bytes are signed, so a first byte of zero, or of 0x80 or above, gives len <= 0 and
      // returns null instead of throwing.
      short len = decrypted[0];
      if (len <= 0) {
         return null;
      } else {
         byte[] keyHandleId;
         byte[] keyBlob;
         byte[] nonce;
         byte[] tag;
         keyHandleId = ByteHelper.subArray(decrypted, 1, len);
         // Example: a 4-byte id places the two-byte keyBlob length at offsets 5 and 6, so keyBlob
         // starts at offset 7.
         int _offset = 1 + len;
         try {
            len = ByteReader.readShort(decrypted, _offset);
         } catch (TlvException e) {
            OnePassLogger.e("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode("") + e.getMessage());
            OnePassLogger.e("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode(""));
            OnePassLogger.d("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode(""));
            throw e;
         }
         _offset += 2;
         keyBlob = ByteHelper.subArray(decrypted, _offset, len);
         _offset += len;
         // At least one byte must remain after keyBlob to hold the nonce length. Otherwise the
         // total length and offset are logged and null is returned.
         if (_offset >= totalLen) {
            OnePassLogger.e("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode(""));
            OnePassLogger.e("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode("") + totalLen);
            OnePassLogger.e("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode("") + _offset);
            return null;
         }

         // The nonce and tag lengths are single signed bytes, unlike the two-byte keyBlob length.
         len = decrypted[_offset];
         ++_offset;
         nonce = ByteHelper.subArray(decrypted, _offset, len);
         _offset += len;
         // This is the same guard as above, and it requires a tag length byte to follow the nonce.
         if (_offset >= totalLen) {
            OnePassLogger.e("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode(""));
            OnePassLogger.e("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode("") + totalLen);
            OnePassLogger.e("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode("") + _offset);
            return null;
         }

         len = decrypted[_offset];
         ++_offset;
         tag = ByteHelper.subArray(decrypted, _offset, len);

         // The new instance stores the sliced arrays directly through its setters.
         RawKeyHandle _handle = new RawKeyHandle();
         _handle.setKeyHandleId(keyHandleId);
         _handle.setKeyBlob(keyBlob);
         _handle.setNonce(nonce);
         _handle.setTag(tag);
         OnePassLogger.d("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode(""));
         return _handle;
      }
   }

   public byte[] wrap(byte[] wrapKey) throws TlvException {
      OnePassLogger.d("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode(""));
      // Each length is narrowed to the width unwrap reads back: one byte for the id, nonce and
      // tag, and two bytes for keyBlob.
      byte totalLen = (byte)this.keyHandleId.length;
      short len = (short)this.keyBlob.length;
      byte nonceLen = (byte)this.nonce.length;
      byte tagLen = (byte)this.tag.length;
      byte[] totalLenArr = new byte[]{totalLen};
      byte[] lenArr = ByteReader.shortToBytes(len);
      byte[] nonceLenArr = new byte[]{nonceLen};
      byte[] tagLenArr = new byte[]{tagLen};
      // The concatenation order must match the layout that unwrap parses: id, keyBlob, nonce, tag,
      // each preceded by its length.
      byte[] raw = ByteHelper.concat(totalLenArr, this.keyHandleId, lenArr, this.keyBlob, nonceLenArr, this.nonce, tagLenArr, this.tag);
      byte[] encrypted = null;

      try {
         // As in unwrap, an encryption failure is logged and rethrown unchanged.
         encrypted = SecureRandomSource.encrypt(wrapKey, raw);
      } catch (TlvException e) {
         OnePassLogger.e("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode("") + e.getMessage());
         OnePassLogger.e("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode(""));
         OnePassLogger.d("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode(""));
         throw e;
      }

      OnePassLogger.d("RawKeyHandle", TlvParser.decode(""), EncryptedKeyParser.decode(""));
      return encrypted;
   }

   public byte[] getTag() {
      return this.tag;
   }

   public byte[] getKeyHandleId() {
      return this.keyHandleId;
   }

   public byte[] getKeyBlob() {
      return this.keyBlob;
   }

   public byte[] getNonce() {
      return this.nonce;
   }

   /**
    * Setters keep the caller's array reference without copying it. Later changes to that array
    * therefore show through the getters and in wrap's output.
    */
   public void setTag(byte[] tag) {
      this.tag = tag;
   }

   public void setKeyHandleId(byte[] keyHandleId) {
      this.keyHandleId = keyHandleId;
   }

   public void setKeyBlob(byte[] keyBlob) {
      this.keyBlob = keyBlob;
   }

   public void setNonce(byte[] nonce) {
      this.nonce = nonce;
   }

   @Override
   public String toString() {
      // The returned text includes the byte values of all four fields, rendered with
      // Arrays.toString.
      return EncryptedKeyParser.decode("") + Arrays.toString(this.keyHandleId) + TlvParser.decode("") + Arrays.toString(this.keyBlob) + EncryptedKeyParser.decode("") + Arrays.toString(this.nonce) + TlvParser.decode("") + Arrays.toString(this.tag) + EncryptedKeyParser.decode("");
   }
}
