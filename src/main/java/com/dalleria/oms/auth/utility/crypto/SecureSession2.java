/*
 * Runs the client side of a handshake and then protects records with the keys it yields.
 * buildHello sends a 48-byte random nonce, encrypted with the certificate's key when a certificate
 * is known, and keeps the hello body for the transcript. parseServerHello either stores a server
 * certificate (returns -100) or reads the session ID, derives MAC keys, AES keys and IVs from the
 * nonce, checks the server's MAC and returns 1. encryptRecord and decryptRecord then use those
 * keys, the session ID and the sequence counters, so buildHello must run with a certificate before
 * a type-2 reply, and that reply must be parsed before any record call.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.context.FailAuthContext;
import com.dalleria.oms.auth.change.DeregisterProcessor;

import java.io.IOException;

public class SecureSession2 {
   byte[] sessionId;
   byte[] certificate = null;
   byte[] certHash = null;
   byte[] nonce = null;
   byte[] clientHello = null;
   /**
    * Filled by the type-2 handshake branch: 'out' values protect records this side sends, 'in'
    * values check records it receives.
    */
   byte[] encKeyOut = null;
   byte[] encKeyIn = null;
   byte[] ivOut = null;
   byte[] ivIn = null;
   byte[] mac_key_out = null;
   byte[] mac_key_in = null;
   /**
    * seq_out is raised before each send, so the first record carries 1; seq_in holds the last
    * accepted incoming sequence.
    */
   int seq_out = 0;
   int seq_in = 0;

   public SecureSession2() {
   }

   /**
    * Copies the array, so later changes to the caller's array do not reach the session.
    */
   public SecureSession2(byte[] xblsignCert) {
      this.certificate = new byte[xblsignCert.length];
      System.arraycopy(xblsignCert, 0, this.certificate, 0, xblsignCert.length);
   }

   // Encrypts the client nonce with the key taken from the certificate.
   private byte[] encryptNonce() throws CryptoException {
      EncodedRecord record = new EncodedRecord(this.certificate);
      EncryptedKeyParser key = record.toBlock();
      CmsEncoder encoder = new CmsEncoder();
      return encoder.encryptPublic(key, this.nonce);
   }

   private byte[] sha1(byte[] data) {
      Sha1Digest digest = new Sha1Digest();
      byte[] hash = new byte[20];
      digest.update(data, 0, data.length);
      digest.digestInto(hash, 0);
      return hash;
   }

   public byte[] hmac(byte[] key, byte[] data) {
      HmacSha1 mac = new HmacSha1(key);
      mac.update(data);
      return mac.doFinal();
   }

   // Derives a key block of at least the given length (rounded up to 20 bytes) by chained HMAC.
   private byte[] expandKey(int length, byte[] secret, byte[] seed) {
      // chain starts as HMAC(secret, seed), and each round emits HMAC(secret, chain || seed) and
      // then replaces chain with HMAC(secret, chain).
      byte[] chain = this.hmac(secret, seed);
      // Rounds the output up to a multiple of 20: length 104 gives 104 % 20 = 4, padding 16, and a
      // 120-byte result; length 40 gives padding 20, reset to 0.
      int padding = 20 - length % 20;
      padding = padding == 20 ? 0 : padding;
      byte[] output = new byte[length + padding];
      int offset = 0;
      // Reused every round: chain is always 20 bytes, so only the first 20 bytes change and the
      // seed tail stays in place.
      byte[] block = new byte[20 + seed.length];

      while(true) {
         System.arraycopy(chain, 0, block, 0, 20);
         System.arraycopy(seed, 0, block, 20, seed.length);
         byte[] chunk = this.hmac(secret, block);
         System.arraycopy(chunk, 0, output, offset, 20);
         offset += 20;
         if (output.length <= offset) {
            return output;
         }

         chain = this.hmac(secret, chain);
      }
   }

   public byte[] buildHello() throws IOException, CryptoException {
      NonceGenerator generator = new NonceGenerator();
      byte[] encryptedNonce = null;
      // With a certificate, the hash and a new 48-byte nonce are set and encrypted; without one,
      // certHash is zeroed (reusing an existing array) and no nonce is sent.
      if (this.certificate != null) {
         this.certHash = this.sha1(this.certificate);
         this.nonce = generator.generate(48);
         encryptedNonce = this.encryptNonce();
      } else {
         if (this.certHash == null) {
            this.certHash = new byte[20];
         }

         for(int idx = 0; idx < 20; ++idx) {
            this.certHash[idx] = 0;
         }
      }

      // 48 counts body bytes 5-52: three fixed bytes, 20 random bytes, four fixed bytes, the
      // 20-byte certificate hash and the nonce length byte.
      int bodyLength = 48 + (encryptedNonce != null ? encryptedNonce.length : 0);
      byte[] hello = new byte[5 + bodyLength];
      hello[0] = 1;
      hello[1] = 2;
      hello[2] = 0;
      // Big-endian two-byte body length: a 128-byte encrypted nonce gives 176, written as 0x00
      // 0xB0, in a 181-byte hello.
      hello[3] = (byte)(bodyLength >>> 8 & 255);
      hello[4] = (byte)(bodyLength & 255);
      hello[5] = 2;
      hello[6] = 0;
      hello[7] = 20;
      // A second random value from the same generator, separate from the nonce.
      System.arraycopy(generator.generate(20), 0, hello, 0 + 8, 20);
      hello[28] = 1;
      hello[29] = 1;
      hello[30] = 33;
      hello[31] = 0;
      System.arraycopy(this.certHash, 0, hello, 32, 20);
      int offset;
      if (encryptedNonce != null) {
         // A single byte, so it carries lengths 0-255.
         hello[52] = (byte)encryptedNonce.length;
         System.arraycopy(encryptedNonce, 0, hello, 53, encryptedNonce.length);
         offset = 53 + encryptedNonce.length;
      } else {
         hello[52] = 0;
         offset = 53;
      }

      // The hello body without its 5-byte header is kept for the handshake transcript.
      this.clientHello = new byte[bodyLength];
      System.arraycopy(hello, 5, this.clientHello, 0, bodyLength);
      return hello;
   }

   public int parseServerHello(byte[] message) throws IOException, CryptoException {
      byte type = message[0];
      if (message[1] != 2) {
         throw new CryptoException(FailAuthContext.decode(""));
      } else {
         // The declared length may be shorter than the message, but not longer.
         int totalLength = 5 + ((message[3] & 255) << 8 | message[4] & 255);
         if (totalLength > message.length) {
            throw new CryptoException(DeregisterProcessor.decode(""));
         } else if (type == 2) {
            if (message[5] != 2) {
               throw new CryptoException(FailAuthContext.decode("") + message[5]);
            } else {
               // seedLength covers message[7] (the server random's length byte) plus that many
               // bytes, then the session ID with its length byte. With a 20-byte random and a
               // 16-byte ID, seedLength is 21 + 17 = 38, the ID sits at 29-44, and the marker
               // check reads 45-47.
               int seedLength = 0 + (1 + (message[7] & 255));
               int offset = 7 + (1 + (message[7] & 255));
               this.sessionId = new byte[message[offset] & 255];
               System.arraycopy(message, offset + 1, this.sessionId, 0, message[offset] & 255);
               seedLength += 1 + this.sessionId.length;
               offset += 1 + this.sessionId.length;
               if (message[offset] == 1 && message[offset + 1] == 33 && message[offset + 2] == 0) {
                  int pos = offset + 3;
                  // The seed is message[7..7+seedLength) followed by the 20 bytes after the
                  // marker; in the example, 38 + 20 = 58 bytes, with the MAC at 68.
                  byte[] seed = new byte[seedLength + 20];
                  System.arraycopy(message, 7, seed, 0, seedLength);
                  System.arraycopy(message, pos, seed, seedLength, 20);
                  pos += 20;
                  byte[] transcript = new byte[this.clientHello.length + pos - 5];
                  System.arraycopy(this.clientHello, 0, transcript, 0, this.clientHello.length);
                  // The copy length assumes the message ends right after the 20-byte MAC at pos,
                  // so message.length is pos + 20 and the copy fills the transcript exactly.
                  System.arraycopy(message, 5, transcript, this.clientHello.length, message.length - 20 - 5);
                  byte[] transcriptHash = this.sha1(transcript);
                  byte[] receivedMac = new byte[20];
                  System.arraycopy(message, pos, receivedMac, 0, 20);
                  // Keyed with the 48-byte nonce from buildHello, so this branch needs a prior
                  // hello that had a certificate.
                  byte[] secret = this.hmac(this.nonce, seed);
                  // 104 = 20 + 20 + 16 × 4 for the six values below; expandKey returns 120 bytes,
                  // and the last 16 are unused.
                  byte[] keyBlock = this.expandKey(104, secret, seed);
                  this.mac_key_out = new byte[20];
                  this.mac_key_in = new byte[20];
                  this.encKeyOut = new byte[16];
                  this.encKeyIn = new byte[16];
                  this.ivOut = new byte[16];
                  this.ivIn = new byte[16];
                  int keyOffset = 0;
                  System.arraycopy(keyBlock, keyOffset, this.mac_key_out, 0, 20);
                  keyOffset += 20;
                  System.arraycopy(keyBlock, keyOffset, this.mac_key_in, 0, 20);
                  keyOffset += 20;
                  System.arraycopy(keyBlock, keyOffset, this.encKeyOut, 0, 16);
                  keyOffset += 16;
                  System.arraycopy(keyBlock, keyOffset, this.encKeyIn, 0, 16);
                  keyOffset += 16;
                  System.arraycopy(keyBlock, keyOffset, this.ivOut, 0, 16);
                  keyOffset += 16;
                  System.arraycopy(keyBlock, keyOffset, this.ivIn, 0, 16);
                  this.seq_out = 0;
                  this.seq_in = 0;
                  // The server MAC is HMAC under the incoming MAC key over SHA-1 of the
                  // transcript. Keys and counters are already replaced before this check, so they
                  // stay set when it throws.
                  byte[] expectedMac = this.hmac(this.mac_key_in, transcriptHash);

                  for(int idx = 0; idx < 20; ++idx) {
                     if (receivedMac[idx] != expectedMac[idx]) {
                        throw new CryptoException(FailAuthContext.decode(""));
                     }
                  }

                  return 1;
               } else {
                  throw new CryptoException(DeregisterProcessor.decode(""));
               }
            }
         } else if (type == 10) {
            // message[5] gives the length of a field that is skipped; the certificate type byte
            // follows it.
            int pos = 6 + message[5];
            byte certType = message[pos];
            ++pos;
            if (certType == 1) {
               int certLength = (message[pos] & 255) << 8 | message[pos + 1] & 255;
               this.certificate = new byte[certLength];
               System.arraycopy(message, pos + 2, this.certificate, 0, certLength);
               this.certHash = this.sha1(this.certificate);
               CertificateParser parser = new CertificateParser(this.certificate);
               parser.checkValidity();
               // -100 rather than 1 shows that only a certificate was received and no keys were
               // derived.
               return -100;
            } else {
               throw new CryptoException(FailAuthContext.decode(""));
            }
         } else {
            throw new CryptoException(DeregisterProcessor.decode("") + type + FailAuthContext.decode(""));
         }
      }
   }

   public int parseHelloFromBase64(String text) throws IOException, CryptoException {
      byte[] message = Base64Decoder.decode(text);
      return this.parseServerHello(message);
   }

   public byte[] encryptRecord(byte[] data) throws IOException, CryptoException {
      if (data != null && data.length != 0) {
         // Data must be 1 to 32767 bytes, since its length is written into two bytes.
         if (data.length >= 32768) {
            throw new CryptoException(FailAuthContext.decode(""));
         } else {
            // Pads the 4-byte sequence, 2-byte length and data to a multiple of 16 with 1-16
            // bytes, each equal to the count: 10 data bytes give 16 padding and a 32-byte block,
            // while 11 give 15 padding and 32 bytes.
            int padding = 16 - (data.length + 2 + 4) % 16;
            byte[] record = new byte[6 + data.length + padding];
            ++this.seq_out;
            record[0] = (byte)(this.seq_out >> 24 & 255);
            record[1] = (byte)(this.seq_out >> 16 & 255);
            record[2] = (byte)(this.seq_out >> 8 & 255);
            record[3] = (byte)(this.seq_out & 255);
            record[4] = (byte)(data.length >> 8 & 255);
            record[5] = (byte)(data.length & 255);
            System.arraycopy(data, 0, record, 6, data.length);

            for(int idx = 0; idx < padding; ++idx) {
               record[6 + data.length + idx] = (byte)padding;
            }

            AesCipher cipher = new AesCipher();
            byte[] encrypted = cipher.encrypt(record, this.ivOut, this.encKeyOut);
            // Layout: 5-byte header, session ID length byte, ID, 2-byte ciphertext length,
            // ciphertext, 20-byte MAC; with a 16-byte ID and 32-byte ciphertext, the record is 76
            // bytes.
            record = new byte[8 + this.sessionId.length + encrypted.length + 20];
            record[5] = (byte)this.sessionId.length;
            System.arraycopy(this.sessionId, 0, record, 6, this.sessionId.length);
            int offset = 6 + this.sessionId.length;
            record[offset++] = (byte)(encrypted.length >> 8 & 255);
            record[offset++] = (byte)(encrypted.length & 255);
            System.arraycopy(encrypted, 0, record, offset, encrypted.length);
            offset += encrypted.length;
            // The MAC covers everything from the session ID length byte through the ciphertext,
            // which is what the peer's decryptRecord recomputes.
            byte[] macInput = new byte[1 + 2 + this.sessionId.length + encrypted.length];
            System.arraycopy(record, 5, macInput, 0, macInput.length);
            System.arraycopy(this.hmac(this.mac_key_out, macInput), 0, record, offset, 20);
            record[0] = 3;
            record[1] = 2;
            record[2] = 0;
            offset += 20;
            // Written last because it depends on the final offset, and it excludes the 5-byte
            // header: 76 - 5 = 71 in the example.
            record[3] = (byte)((offset - 5 >> 8) & 255);
            record[4] = (byte)((offset - 5) & 255);
            return record;
         }
      } else {
         throw new CryptoException(DeregisterProcessor.decode(""));
      }
   }

   public String encryptToBase64(byte[] data) throws IOException, CryptoException {
      byte[] record = this.encryptRecord(data);
      return new String(Base64Decoder.encode(record));
   }

   public byte[] decryptRecord(byte[] record) throws IOException, CryptoException {
      if (record != null && record.length != 0) {
         if (record[0] != 3) {
            throw new CryptoException(FailAuthContext.decode(""));
         } else if (record[1] != 2) {
            throw new CryptoException(DeregisterProcessor.decode(""));
         } else {
            int bodyLength = (record[3] & 255) << 8 | record[4] & 255;
            // The record must be exactly header plus declared body, with no trailing bytes.
            if (bodyLength + 5 != record.length) {
               throw new CryptoException(FailAuthContext.decode(""));
            } else if (this.sessionId.length != record[5]) {
               throw new CryptoException(DeregisterProcessor.decode(""));
            } else {
               for(int idx = 0; idx < record[5]; ++idx) {
                  if (record[6 + idx] != this.sessionId[idx]) {
                     throw new CryptoException(FailAuthContext.decode(""));
                  }
               }

               int pos = 6 + record[5];
               // Everything after the header except the trailing 20-byte MAC, matching what
               // encryptRecord authenticates.
               byte[] macInput = new byte[bodyLength - 20];
               System.arraycopy(record, 5, macInput, 0, macInput.length);
               byte[] expectedMac = this.hmac(this.mac_key_in, macInput);
               int macOffset = 5 + macInput.length;

               for(int idx = 0; idx < 20; ++idx) {
                  if (expectedMac[idx] != record[macOffset + idx]) {
                     throw new CryptoException(DeregisterProcessor.decode(""));
                  }
               }

               // The MAC is checked before this ciphertext length is read or anything is
               // decrypted.
               int length = (record[pos] & 255) << 8 | record[pos + 1] & 255;
               byte[] payload = new byte[length];
               System.arraycopy(record, pos + 2, payload, 0, length);
               AesCipher cipher = new AesCipher();
               byte[] plain = cipher.decrypt(payload, this.ivIn, this.encKeyIn);
               // Only the pad count's upper bound is checked; the data is cut by the inner length
               // field at bytes 4-5, not by stripping padding.
               if (plain[plain.length - 1] > 16) {
                  throw new CryptoException(FailAuthContext.decode("") + plain[plain.length - 1]);
               } else {
                  // The first four bytes carry the sender's sequence number.
                  int sequence = 0;

                  for(int idx = 0; idx < 4; ++idx) {
                     sequence = sequence << 8 | plain[idx] & 255;
                  }

                  // Sequence numbers must rise strictly but may skip: after 5, a record with 5 is
                  // rejected and 7 is accepted.
                  if (sequence <= this.seq_in) {
                     throw new CryptoException(DeregisterProcessor.decode(""));
                  } else {
                     this.seq_in = sequence;
                     length = (plain[4] & 255) << 8 | plain[5] & 255;
                     payload = new byte[length];
                     System.arraycopy(plain, 6, payload, 0, length);
                     return payload;
                  }
               }
            }
         }
      } else {
         throw new CryptoException(DeregisterProcessor.decode(""));
      }
   }

   public byte[] decryptBase64(String text) throws IOException, CryptoException {
      byte[] record = Base64Decoder.decode(text);
      return this.decryptRecord(record);
   }

   /**
    * Uses no session state: encrypts data with the public key read from cert and returns prefix
    * followed by the ciphertext, just as encryptNonce does with the session certificate.
    */
   public byte[] append(byte[] prefix, byte[] data, byte[] cert) throws IOException, CryptoException {
      EncodedRecord record = new EncodedRecord(cert);
      EncryptedKeyParser key = record.toBlock();
      CmsEncoder encoder = new CmsEncoder();
      byte[] encrypted = encoder.encryptPublic(key, data);
      byte[] result = new byte[prefix.length + encrypted.length];
      System.arraycopy(prefix, 0, result, 0, prefix.length);
      System.arraycopy(encrypted, 0, result, 0 + prefix.length, encrypted.length);
      return result;
   }
}
