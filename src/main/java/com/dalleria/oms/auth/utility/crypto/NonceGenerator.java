/*
 * Fills byte arrays of any requested length from 20-byte SHA-1 blocks, one block per refill. Each
 * block hashes a hex rendering of the counter, six fixed bytes, extraInput and 20 fresh
 * SecureRandom bytes. When the static deterministic flag is set, generate returns ASCII '0' bytes
 * instead.
 */
package com.dalleria.oms.auth.utility.crypto;

import java.security.SecureRandom;

public class NonceGenerator {
   private static final SecureRandom RANDOM = new SecureRandom();
   /**
    * Static, so setting it changes the output of every instance at once.
    */
   public static boolean deterministic = false;
   /**
    * Each block copy reads blockSize bytes from blockBuffer, so it must not exceed that array's 20
    * bytes.
    */
   public int blockSize = 20;
   public short counter;
   public byte[] extraInput = new byte[0];
   public byte[] blockBuffer = new byte[20];

   public NonceGenerator() {
      this.counter = 0;
   }

   public NonceGenerator(short counter) {
      this.counter = counter;
   }

   public byte[] generate(int length) {
      byte[] output;
      int offset;
      if (deterministic) {
         output = new byte[length];

         for(offset = 0; offset < length; ++offset) {
            output[offset] = 48;
         }

         return output;
      } else {
         output = new byte[length];
         offset = 0;

         // The strict > sends an exact final block to the tail copy: length 48 copies two full
         // blocks and then 8 bytes, and length 40 copies one full block and then 20.
         while(length - offset > this.blockSize) {
            this.refill();
            System.arraycopy(this.blockBuffer, 0, output, offset, this.blockSize);
            offset += this.blockSize;
         }

         if (length - offset > 0) {
            this.refill();
            System.arraycopy(this.blockBuffer, 0, output, offset, length - offset);
         }

         return output;
      }
   }

   void refill() {
      byte[] input = new byte[10];
      // Counter as four hex digits.
      input[0] = (byte)(this.counter >> 12 & 15);
      input[1] = (byte)(this.counter >> 8 & 15);
      input[2] = (byte)(this.counter >> 4 & 15);
      input[3] = (byte)(this.counter & 15);
      // Adds 48 to digits 0-9 and 55 to 10-15, giving '0'-'9' and 'A'-'F', so counter 0x1A2F
      // becomes "1A2F".
      input[0] = (byte)(input[0] + (input[0] < 10 ? 48 : 55));
      input[1] = (byte)(input[1] + (input[1] < 10 ? 48 : 55));
      input[2] = (byte)(input[2] + (input[2] < 10 ? 48 : 55));
      input[3] = (byte)(input[3] + (input[3] < 10 ? 48 : 55));
      input[4] = 14;
      input[5] = 2;
      input[6] = 5;
      input[7] = 10;
      input[8] = 12;
      input[9] = 13;
      Sha1Digest digest = new Sha1Digest();
      digest.update(input, 0, 10);
      digest.update(this.extraInput, 0, this.extraInput.length);
      byte[] seed = new byte[20];
      // A fresh random seed goes into every refill, so blocks differ even though the counter stays
      // the same.
      RANDOM.nextBytes(seed);
      digest.update(seed, 0, seed.length);
      digest.digestInto(this.blockBuffer, 0);
   }
}
