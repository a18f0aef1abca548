package com.dalleria.oms.auth.utility.crypto;

/**
 * Utility class for multi-precision integer arithmetic used in modular exponentiation.
 * Provides addition, subtraction, multiplication, division, Montgomery reduction and
 * exponentiation on word arrays (base 2^32). Words are unsigned 32-bit values stored in ints,
 * least significant word first.
 */
public class MultiPrecisionModMath {

    public static final int WORD_BUF_LEN = 65;
    public static final int WORD_BUF_LEN_ALT = 65;

    static final int INT_BITS = 32;
    static final int BIT_LIMIT = 64;
    static final int LOW16_MASK = 0xFFFF;
    static final int SIGN_BIT = 0x80000000;
    static final int ALL_BITS = 0xFFFFFFFF;

    // Output buffer of subtract
    int[] diffBuf = new int[WORD_BUF_LEN_ALT * 2 + 1];

    // Carry out of addWithCarry
    int carry;

    // Output buffer of add
    int[] sumBuf = new int[WORD_BUF_LEN_ALT * 2 + 1];

    // sumLow: sum from addWithCarry; productLow / productHigh: low and high word from mulAdd
    int sumLow;
    int productHigh;
    int productLow;

    // Sum from addWithCarry
    int result;

    // Remainder left by divide
    int[] remainderBuf = new int[WORD_BUF_LEN_ALT + 1];

    // Shared work buffer (Montgomery constant, Karatsuba products)
    int[] workBuf = new int[WORD_BUF_LEN_ALT * 2 + 1];

    /**
     * Counts the significant bytes of a word array.
     * Skips zero words at the top, then refines within the top word by byte.
     *
     * @param limbs  unsigned word array (little-endian)
     * @param idx    number of limbs to scan
     * @return       number of bytes up to and including the highest non-zero byte
     */
    public static int byteLength(int[] limbs, int idx) {
        for (; idx > 1 && limbs[idx - 1] == 0; idx--);
        if ((limbs[idx - 1] & 0xFF000000) != 0) {
            return idx << 2;
        } else if ((limbs[idx - 1] & 0x00FF0000) != 0) {
            return (idx << 2) - 1;
        } else if ((limbs[idx - 1] & 0x0000FF00) != 0) {
            return (idx << 2) - 2;
        }
        return (idx << 2) - 3;
    }

    /**
     * Resets all internal carry/accumulator registers to zero.
     */
    void reset() {
        this.result = 0;
        this.carry  = 0;
        this.sumLow = 0;
        this.productLow = 0;
        this.productHigh = 0;
    }

    /**
     * Adds two 32-bit unsigned words with carry tracking.
     * Result and carry are stored in instance fields.
     *
     * @param a  first unsigned 32-bit word
     * @param b  second unsigned 32-bit word
     */
    public void addWithCarry(int a, int b) {
        long ua = a & 0xFFFFFFFFL;
        long ub = b & 0xFFFFFFFFL;
        int sum = (int)(ua + ub);
        this.sumLow = sum;
        this.carry  = (a & b | (a ^ b) & ~sum) >>> 31;
        this.result = sum;
    }

    /**
     * Multiply-accumulate: computes productHigh:productLow = a * b + addend (64-bit).
     * Result registers: productLow (low 32 bits), productHigh (high 32 bits).
     *
     * @param a       first unsigned 32-bit word
     * @param b       second unsigned 32-bit word
     * @param addend  32-bit value added to the product
     */
    public void mulAdd(int a, int b, int addend) {
        int aHi = a >>> 16;
        int aLo = a & LOW16_MASK;
        int bHi = b >>> 16;
        int bLo = b & LOW16_MASK;
        int prod = (int)((aLo * bLo & 0xFFFFFFFFL) + (addend & LOW16_MASK));
        int crossA = bLo * aHi;
        int crossB = aLo * bHi;
        int mid = (prod >>> 16) + (crossA & LOW16_MASK) + (crossB & LOW16_MASK) + (addend >>> 16);
        this.productLow = LOW16_MASK & prod ^ mid << 16;
        this.productHigh = (int)((aHi * bHi & 0xFFFFFFFFL) + (mid >>> 16) + (crossA >>> 16) + (crossB >>> 16));
    }

    /**
     * Compares two unsigned integer arrays by magnitude.
     * @return 1 if |a| > |b|, -1 if |a| < |b|, 0 if equal
     */
    public int compareMag(int[] a, int lenA, int[] b, int lenB) {
        if (lenA > lenB) return 1;
        if (lenA < lenB) return -1;
        for (int i = lenA - 1; i >= 0; i--) {
            if ((a[i] & 0xFFFFFFFFL) > (b[i] & 0xFFFFFFFFL)) return 1;
            if ((a[i] & 0xFFFFFFFFL) < (b[i] & 0xFFFFFFFFL)) return -1;
        }
        return 0;
    }

    public int compareMag(int[] a, int[] b) {
        return compareMag(a, a.length, b, b.length);
    }

    /**
     * Adds two multi-precision integers with carry propagation.
     * @return the number of words in the result (stored in sumBuf)
     */
    public int add(int[] a, int idxA, int[] b, int idxB) {
        reset();
        int[] longer;
        int[] shorter;
        int shortLen;
        int maxLen;
        int carry;
        if (idxA >= idxB) {
            longer = a;
            shorter = b;
            shortLen = idxB;
            maxLen = idxA + 1;
        } else {
            shorter = a;
            longer = b;
            shortLen = idxA;
            maxLen = idxB + 1;
        }
        carry = 0;
        int n;
        for (n = 0; n < shortLen; n++) {
            addWithCarry(shorter[n], carry);
            int savedResult = this.result;
            int savedCarry = this.carry;
            addWithCarry(longer[n], savedResult);
            sumBuf[n] = this.result;
            carry = this.carry + savedCarry;
        }
        while (n < maxLen - 1) {
            addWithCarry(longer[n], carry);
            sumBuf[n] = this.result;
            carry = this.carry;
            n++;
        }
        if (carry != 0) {
            sumBuf[n] = carry;
        } else {
            sumBuf[n] = 0;
        }
        while (sumBuf[maxLen - 1] == 0 && maxLen > 1) {
            maxLen--;
        }
        return maxLen;
    }

    public int add(int[] a, int[] b) {
        return add(a, a.length, b, b.length);
    }

    /**
     * Subtracts two multi-precision integers.
     * Result stored in diffBuf; returns number of result words, or -1 if result is negative.
     */
    public int subtract(int[] a, int lenA, int[] b, int lenB) {
        reset();
        int cmp = compareMag(a, lenA, b, lenB);
        int borrow;
        if (cmp == 1) {
            borrow = 1;
            int n;
            for (n = 0; n < lenB; n++) {
                addWithCarry(~b[n], borrow);
                int savedResult = this.result;
                int savedCarry = this.carry;
                addWithCarry(a[n], savedResult);
                diffBuf[n] = this.result;
                borrow = this.carry + savedCarry;
            }
            while (n < lenA) {
                diffBuf[n] = borrow != 0 ? a[n] : a[n] - 1;
                borrow = (borrow != 0 || a[n] != 0) ? 1 : 0;
                n++;
            }
            while (diffBuf[lenA - 1] == 0 && lenA > 1) {
                lenA--;
            }
        } else {
            if (cmp != 0) return -1;
            lenA = 1;
            diffBuf[0] = 0;
        }
        return lenA;
    }

    public int subtract(int[] a, int[] b) {
        return subtract(a, a.length, b, b.length);
    }

    /**
     * Schoolbook (quadratic) multiplication of two multi-precision integers.
     * @return product array of length lenA + lenB
     */
    public int[] multiplySchool(int[] a, int lenA, int[] b, int lenB) {
        int[] product = new int[lenA + lenB];
        reset();
        int i = 0;
        while (i < lenA) {
            int carry = 0;
            int j = 0;
            while (j < lenB) {
                int aVal = a[i];
                int bVal = b[j];
                int idx = i + j;
                mulAdd(aVal, bVal, product[idx]);
                int prodLo = productLow;
                int prodHi = productHigh;
                addWithCarry(prodLo, carry);
                product[idx] = result;
                carry = this.carry + prodHi;
                j++;
            }
            product[i + lenB] = carry;
            i++;
        }
        return product;
    }

    public int[] multiply(int[] a, int[] b) {
        return multiplySchool(a, a.length, b, b.length);
    }

    /**
     * Performs multi-precision long division on 32-bit word arrays.
     * The dividend is normalized and reduced in place; the remainder is left in remainderBuf.
     *
     * @param dividend  dividend, length = idxA
     * @param idxA      length of dividend
     * @param divisor   divisor, length = idxB
     * @param idxB      length of divisor
     * @return quotient array
     */
    public int[] divide(int[] dividend, int idxA, int[] divisor, int idxB) {
        int[] divCopy = new int[WORD_BUF_LEN_ALT + 1];
        int[] tmpD = new int[WORD_BUF_LEN_ALT * 2 + 1];
        int[] quotient = new int[idxA << 2];
        int[] shifted = new int[3];
        reset();
        System.arraycopy(divisor, 0, divCopy, 0, idxB);
        int trimmedB = idxB;

        // Trim zero words from the top of divCopy
        while (divCopy[trimmedB - 1] == 0) {
            trimmedB--;
        }

        // Normalize divCopy so MSB of top limb is set
        int normShift = 0;
        while ((divCopy[trimmedB - 1] & SIGN_BIT) == 0) {
            // Shift left by 1 across all limbs, MSB -> neighbor LSB
            for (int k = trimmedB - 1; k >= 0; k--) {
                if ((divCopy[k] & SIGN_BIT) != 0) {
                    divCopy[k + 1] ^= 1; // set bit 0 of next word
                }
                divCopy[k] <<= 1;
            }
            normShift++;
        }
        if (normShift > 0) {
            // Scale dividend by 2^normShift
            dividend[idxA] = 0;
            for (int k = idxA - 1; k >= 0; k--) {
                dividend[k + 1] ^= dividend[k] >>> (INT_BITS - normShift);
                dividend[k] <<= normShift;
            }
            idxA++;
        }

        // Trim zero words from the top of dividend
        while (dividend[idxA - 1] == 0) idxA--;

        // Place the divisor at the top of tmpD
        if (idxA >= trimmedB) {
            for (int k = 0; k < trimmedB; k++) {
                tmpD[k + idxA - trimmedB] = divCopy[k];
            }
        }

        int[] scratch = new int[3];
        for (int idx2 = idxA - 1; idx2 >= trimmedB; idx2--) {
            // Estimate quotient digit
            if (dividend[idx2] == divCopy[trimmedB - 1]) {
                quotient[idx2 - trimmedB] = ALL_BITS;
            } else {
                quotient[idx2 - trimmedB] = divStep(
                    quotient[idx2 - trimmedB],
                    dividend[idx2],
                    dividend[idx2 - 1],
                    divCopy[trimmedB - 1]);
            }
            // Compute q * divCopy[trimmedB-2:trimmedB-1] into scratch[0..2]
            mulAdd(quotient[idx2 - trimmedB], divCopy[trimmedB - 2], 0);
            scratch[0] = productLow;
            int hi1 = productHigh;
            mulAdd(quotient[idx2 - trimmedB], divCopy[trimmedB - 1], hi1);
            scratch[1] = productLow;
            scratch[2] = productHigh;
            System.arraycopy(dividend, idx2 - 2, shifted, 0, 3);
            while (compareMag(scratch, 3, shifted, 3) > 0) {
                --quotient[idx2 - trimmedB];
                mulAdd(quotient[idx2 - trimmedB], divCopy[trimmedB - 2], 0);
                scratch[0] = productLow;
                int hi2 = productHigh;
                mulAdd(quotient[idx2 - trimmedB], divCopy[trimmedB - 1], hi2);
                scratch[1] = productLow;
                scratch[2] = productHigh;
            }
            // Subtract q * divCopy from dividend
            tmpD[idx2 - trimmedB] = 0;
            for (int k = 0; k < trimmedB; k++) {
                int qq = k + idx2 - trimmedB;
                mulAdd(quotient[idx2 - trimmedB], divCopy[k], tmpD[qq]);
                tmpD[qq] = productLow;
                int carry2 = productHigh;
                tmpD[qq + 1] = carry2;
            }
            int borrow = 1;
            for (int k = 0; k <= idx2; k++) {
                addWithCarry(~tmpD[k], borrow);
                int res1 = result;
                int carry1 = carry;
                addWithCarry(dividend[k], res1);
                dividend[k] = result;
                borrow = this.carry + carry1;
            }
            // Went negative: add the divisor back and correct the quotient
            if (borrow == 0) {
                for (int k = 0; k < trimmedB; k++) {
                    tmpD[k + idx2 - trimmedB] = divCopy[k];
                }
                for (int k = 0; k <= idx2; k++) {
                    addWithCarry(tmpD[k], borrow);
                    int res2 = result;
                    int carry2 = carry;
                    addWithCarry(dividend[k], res2);
                    dividend[k] = result;
                    borrow = this.carry + carry2;
                }
                --quotient[idx2 - trimmedB];
            }
        }
        // Denormalize: shift remainder back down into remainderBuf
        System.arraycopy(dividend, 0, remainderBuf, 0, trimmedB);
        if (normShift != 0) {
            remainderBuf[0] >>>= normShift;
            for (int k = 1; k < trimmedB; k++) {
                remainderBuf[k - 1] ^= (remainderBuf[k] << (INT_BITS - normShift));
                remainderBuf[k] >>>= normShift;
            }
        }
        return quotient;
    }

    /**
     * Divides a by b; returns the quotient, the remainder is left in remainderBuf.
     */
    public int[] divide(int[] a, int[] b) {
        return divide(a, a.length, b, b.length);
    }

    /**
     * Divides the 64-bit value mulHigh:mulLow by divisor bit by bit,
     * shifting the quotient bits into init.
     *
     * @param init      initial quotient value
     * @param mulHigh   upper 32 bits of numerator
     * @param mulLow    lower 32 bits of numerator
     * @param divisor   divisor
     * @return          quotient estimate
     */
    public int divStep(int init, int mulHigh, int mulLow, int divisor) {
        int quotient = init;
        int remainder = mulHigh;
        boolean overflow = (remainder & SIGN_BIT) != 0;
        for (int i = 1; i <= INT_BITS; i++) {
            remainder = remainder << 1 ^ mulLow >>> (INT_BITS - i) & 1;
            quotient <<= 1;
            if (overflow) {
                quotient ^= 1;
                remainder -= divisor;
                overflow = false;
            }
            if ((remainder & SIGN_BIT) != 0) {
                if ((remainder & 0xFFFFFFFFL) >= (divisor & 0xFFFFFFFFL)) {
                    quotient ^= 1;
                    remainder -= divisor;
                } else {
                    overflow = true;
                }
            }
        }
        return quotient;
    }

    /**
     * Squares a multi-precision integer (basic schoolbook method).
     * @return product array of length lenA * 2
     */
    public int[] squareBasic(int[] a, int lenA) {
        int[] product = new int[lenA * 2];
        reset();
        int i;
        for (i = 0; i < lenA * 2; i++) {
            product[i] = 0;
        }
        for (i = 1; i < lenA;) {
            int carry = 0;
            int j = 0;
            while (j < i) {
                int aVal = a[j];
                int bVal = a[i];
                int idx = i + j;
                mulAdd(aVal, bVal, product[idx]);
                int hi = productHigh;
                int lo = productLow;
                addWithCarry(lo, carry);
                product[idx] = result;
                carry = this.carry + hi;
                j++;
            }
            product[i << 1] = carry;
            i++;
        }
        for (i = (lenA << 1) - 2; i > 0; i--) {
            if ((product[i] & SIGN_BIT) != 0) {
                int savedCarry = product[i + 1];
                product[i + 1] = savedCarry ^ 1;
            }
            product[i] <<= 1;
        }
        int borrow = 0;
        for (i = 0; i < lenA; i++) {
            int aVal = a[i];
            int bVal = a[i];
            int idx = i << 1;
            mulAdd(aVal, bVal, product[idx]);
            int lo = productLow;
            int hi = productHigh;
            addWithCarry(lo, borrow);
            product[idx] = result;
            borrow = this.carry + hi;
            int sumIdx = idx + 1;
            addWithCarry(product[sumIdx], borrow);
            int res = result;
            int c = this.carry;
            product[sumIdx] = res;
            borrow = c;
        }
        return product;
    }

    public int[] square(int[] a) {
        return squareBasic(a, a.length);
    }

    /**
     * Reduces a modulo b by division; a is returned unchanged when smaller than b.
     */
    public int[] reduceCore(int[] a, int lenA, int[] b, int lenB) {
        if (compareMag(a, lenA, b, lenB) < 0) {
            int[] outShort = new int[lenA];
            System.arraycopy(a, 0, outShort, 0, lenA);
            return outShort;
        }
        divide(a, b);
        int[] out = new int[lenB];
        System.arraycopy(remainderBuf, 0, out, 0, lenB);
        return out;
    }

    public int[] reduce(int[] a, int[] b) {
        return reduceCore(a, a.length, b, b.length);
    }

    /**
     * Modular exponentiation (raw variant).
     * Runs a left-to-right binary loop over the exponent bits, applying Montgomery
     * reduction to the work buffer at each step.
     *
     * @param base   base, length = idxBase
     * @param idxBase length of base
     * @param exp    exponent, length = idxExp
     * @param idxExp length of exponent
     * @param mod    modulus, length = idxMod
     * @param idxMod length of modulus
     * @return reduced result
     */
    public int[] modExpRaw(int[] base, int idxBase, int[] exp, int idxExp, int[] mod, int idxMod) {
        int[] result = new int[WORD_BUF_LEN_ALT + 1];

        int mInv = computeMontInv(mod, idxMod);
        karatsubaMul(base, remainderBuf, idxMod);
        int[] rAtMod = montReduce(workBuf, mod, mInv, idxMod);
        System.arraycopy(rAtMod, 0, result, 0, idxMod);

        int idxE = idxExp;
        while (exp[idxE - 1] == 0) idxE--;
        int k = INT_BITS - 1;
        while ((exp[idxE - 1] & (1L << k)) == 0) k--;

        for (int i = idxE - 1; i >= 0; i--) {
            k--;
            while (k >= 0) {
                karatsubaSquare(result, idxMod);
                result = montReduce(workBuf, mod, mInv, idxMod);
                if ((exp[i] & (1L << k)) != 0) {
                    karatsubaMul(rAtMod, result, idxMod);
                    result = montReduce(workBuf, mod, mInv, idxMod);
                }
                k--;
            }
            k = INT_BITS;
        }
        for (int i = 0; i < workBuf.length; i++) workBuf[i] = 0;
        System.arraycopy(result, 0, workBuf, 0, idxMod);
        return montReduce(workBuf, mod, mInv, idxMod);
    }

    public int[] modPow(int[] base, int[] exp, int[] mod) {
        return modExpRaw(base, base.length, exp, exp.length, mod, mod.length);
    }

    /**
     * Computes the Montgomery constant for a given modulus.
     * Returns the negated inverse of mod[0] modulo 2^32. Also divides R^2 by the modulus,
     * leaving R^2 mod m in remainderBuf and the quotient in workBuf.
     */
    public int computeMontInv(int[] mod, int idxMod) {
        int[] scratch = new int[WORD_BUF_LEN_ALT * 2 + 1];
        int shift = 2;
        int two = 2;
        int result = 0;
        int cur = 1;
        while (shift <= INT_BITS) {
            if (((mod[0] * cur & 0xFFFFFFFFL) & (ALL_BITS >>> (INT_BITS - shift))) < (two & 0xFFFFFFFFL)) {
                result = cur;
            } else {
                result = cur + two;
            }
            two <<= 1;
            shift++;
            cur = result;
        }
        for (int k = 0; k < idxMod * 2; k++) {
            scratch[k] = 0;
        }
        scratch[idxMod << 1] = 1;
        int[] quotient = divide(scratch, (idxMod << 1) + 1, mod, idxMod);
        System.arraycopy(quotient, 0, this.workBuf, 0, Math.min(quotient.length, this.workBuf.length));
        return ~result + 1;
    }

    public int montInverse(int[] mod) {
        return computeMontInv(mod, mod.length);
    }

    /**
     * Montgomery multiplication: a*b*R^{-1} mod m.
     */
    public int[] montMul(int[] a, int[] b, int[] mod, int mInv, int mLen) {
        int[] r = new int[mLen + 1];
        int i = 0;
        while (i < a.length) {
            long u = (a[i] & 0xFFFFFFFFL) * (b[0] & 0xFFFFFFFFL) + (r[0] & 0xFFFFFFFFL);
            long q = mInv * u & 0xFFFFFFFFL;
            long carry = ((mod[0] & 0xFFFFFFFFL) * q + (u & 0xFFFFFFFFL) >>> 32) + (u >>> 32);

            int j = 1;
            while (j < b.length) {
                long prod = (a[i] & 0xFFFFFFFFL) * (b[j] & 0xFFFFFFFFL)
                          + (r[j] & 0xFFFFFFFFL);
                long val = carry + ((mod[j] & 0xFFFFFFFFL) * q
                         + (prod & 0xFFFFFFFFL));
                r[j - 1] = (int)(val & 0xFFFFFFFFL);
                j++;
                carry = (val >>> 32) + (prod >>> 32);
            }
            while (j < mLen) {
                long val = carry + (q * (mod[j] & 0xFFFFFFFFL)
                         + (r[j] & 0xFFFFFFFFL));
                r[j - 1] = (int)(val & 0xFFFFFFFFL);
                j++;
                carry = val >>> 32;
            }
            long val = carry + (r[j] & 0xFFFFFFFFL);
            r[j - 1] = (int)(val & 0xFFFFFFFFL);
            i++;
            r[j] = (int)((val >>> 32) & 0xFFFFFFFFL);
        }
        while (i < mLen) {
            long q = (long) r[0] * mInv;
            long carry = mod[0] * q + r[0] >>> 32;
            int j = 1;
            while (j < mLen) {
                long sum = carry + (mod[j] * q + r[j]);
                r[j - 1] = (int) sum;
                j++;
                carry = sum >>> 32;
            }
            long sum = carry + r[j];
            r[j - 1] = (int) sum;
            i++;
            r[j] = (int)(sum >>> 32);
        }
        int rLen = mLen + 1;
        while (r[rLen - 1] == 0 && rLen > 1) rLen--;
        if (compareMag(r, rLen, mod, mLen) >= 0) {
            int subLen = subtract(r, rLen, mod, mLen);
            int[] res = new int[subLen];
            System.arraycopy(diffBuf, 0, res, 0, subLen);
            return res;
        }
        int[] outShort = new int[rLen];
        System.arraycopy(r, 0, outShort, 0, rLen);
        return outShort;
    }

    /**
     * Montgomery squaring: a*a*R^{-1} mod m.
     */
    public int[] montSquare(int[] a, int[] b, int mInv, int mLen) {
        int[] t = new int[(a.length << 1) + 1];
        long carry = 0L;
        // Cross products a[i]*a[j] for j < i
        for (int i = 1; i < a.length; i++) {
            carry = 0L;
            for (int j = 0; j < i; j++) {
                long val = carry + ((a[i] & 0xFFFFFFFFL) *
                          (a[j] & 0xFFFFFFFFL) +
                          (t[i + j] & 0xFFFFFFFFL));
                t[i + j] = (int)(val & 0xFFFFFFFFL);
                carry = val >>> 32;
            }
            t[i << 1] = (int)(carry & 0xFFFFFFFFL);
        }
        // Double the cross products
        for (int i = (a.length - 1) << 1; i > 0; i--) {
            if ((t[i] & SIGN_BIT) != 0) {
                t[i + 1] ^= 1;
            }
            t[i] <<= 1;
        }
        // Add the squared diagonal terms
        carry = 0L;
        for (int j = 0; j < a.length; j++) {
            long lo = carry + ((a[j] & 0xFFFFFFFFL) * (a[j] & 0xFFFFFFFFL)
                    + (t[j << 1] & 0xFFFFFFFFL));
            t[j << 1] = (int)(lo & 0xFFFFFFFFL);
            long hi = (lo >>> 32) + (t[(j << 1) + 1] & 0xFFFFFFFFL);
            t[(j << 1) + 1] = (int)(hi & 0xFFFFFFFFL);
            carry = hi >>> 32;
        }
        // Montgomery reduction, one word per step
        for (int i = 0; i < mLen; i++) {
            long q = (t[0] & 0xFFFFFFFFL) * (mInv & 0xFFFFFFFFL) & 0xFFFFFFFFL;
            carry = (b[0] & 0xFFFFFFFFL) * q + (t[0] & 0xFFFFFFFFL) >>> 32;
            int h = 1;
            while (h < mLen) {
                long sum = carry + ((b[h] & 0xFFFFFFFFL) * q +
                           (t[h] & 0xFFFFFFFFL));
                t[h - 1] = (int)(sum & 0xFFFFFFFFL);
                h++;
                carry = sum >>> 32;
            }
            // Propagate carry through remaining words
            while (h <= (a.length << 1) - i) {
                long sum = carry + (t[h] & 0xFFFFFFFFL);
                t[h - 1] = (int)(sum & 0xFFFFFFFFL);
                h++;
                carry = sum >>> 32;
            }
            t[h - 1] = (int)(carry & 0xFFFFFFFFL);
        }
        int rLen = mLen + 1;
        while (t[rLen - 1] == 0 && rLen > 1) rLen--;
        if (compareMag(t, rLen, b, mLen) >= 0) {
            int subLen = subtract(t, rLen, b, mLen);
            int[] res = new int[subLen];
            System.arraycopy(diffBuf, 0, res, 0, subLen);
            return res;
        }
        int[] outShort = new int[rLen];
        System.arraycopy(t, 0, outShort, 0, rLen);
        return outShort;
    }

    /**
     * Modular exponentiation using 4/5-bit sliding window with Montgomery multiplication.
     *
     * @param base     base value (radix 2^32 array)
     * @param idxBase  length of base
     * @param exp      exponent (radix 2^32 array)
     * @param idxExp   length of exponent
     * @param mod      modulus (radix 2^32 array)
     * @param idxMod   length of modulus
     * @return base^exponent mod mod
     */
    public int[] modExpWindow(int[] base, int idxBase, int[] exp, int idxExp, int[] mod, int idxMod) {
        int[]   tmp     = {};
        int[][] powTbl  = new int[WORD_BUF_LEN_ALT - 1][];
        byte[]  expBits = new byte[idxExp * 32];
        int     bitCount = 0;
        int     winSize;
        // Extract exponent bits, MSB first
        for (int i = idxExp - 1; i >= 0; i--) {
            for (int j = 31; j >= 0; j--) {
                if ((exp[i] & (1 << j)) != 0) {
                    ++bitCount;
                    expBits[(i * 32) + j] = 1;
                }
            }
        }
        int top;  // index of highest set bit in expBits
        for (top = (exp.length << 5) - 1; expBits[top] == 0 && top > 0; --top);
        // Choose window size based on exponent bit count
        if (bitCount > 100) {
            winSize = 5;
        } else {
            winSize = 4;
        }

        int mInv = computeMontInv(mod, idxMod);

        // R^2 mod m, left in remainderBuf by computeMontInv, trimmed
        int montLen = remainderBuf.length;
        while (remainderBuf[montLen - 1] == 0 && montLen > 1) montLen--;
        int[] montRes = new int[montLen];
        System.arraycopy(remainderBuf, 0, montRes, 0, montLen);

        // Base in Montgomery form
        if (compareMag(base, mod) > 0) {
            powTbl[0] = montMul(montMul(montReduce(base, mod, mInv, idxMod), montRes, mod, mInv, idxMod),
                    montRes, mod, mInv, idxMod);
        } else {
            powTbl[0] = montMul(base, montRes, mod, mInv, idxMod);
        }
        int[] squares = montSquare(powTbl[0], mod, mInv, idxMod);  // base^2

        // Running power accumulator, reduced from remainderBuf
        int[] powVal = montReduce(remainderBuf, mod, mInv, idxMod);

        // Odd powers of the base
        for (int i = 1; i < tmp[winSize - 2]; i++) {
            powTbl[i] = montMul(powTbl[i - 1], squares, mod, mInv, idxMod);
        }
        // Main left-to-right loop over exponent bits
        while (top >= 0) {
            if (expBits[top] != 0) {
                int windowLen = 1;
                byte winVal = 1;
                while (windowLen < winSize) {
                    int bitIdx = top - windowLen;
                    if (bitIdx < 0) {
                        break;
                    }
                    byte bit = expBits[bitIdx];
                    windowLen++;
                    winVal = (byte) ((byte) (winVal << 1) ^ bit);  // accumulate window value
                }
                // Strip trailing zero bits from window value
                while ((winVal & 1) == 0) {
                    windowLen--;
                    winVal >>>= 1;
                }
                for (int i = 0; i < windowLen; i++) {
                    powVal = montSquare(powVal, mod, mInv, idxMod);
                }
                powVal = montMul(powVal, powTbl[winVal >>> 1], mod, mInv, idxMod);
                top -= windowLen;
            } else {
                // Zero bit: just square
                --top;
                powVal = montSquare(powVal, mod, mInv, idxMod);
            }
        }
        return montReduce(powVal, mod, mInv, idxMod);
    }

    /**
     * Montgomery reduction: a*R^{-1} mod m.
     * At most idxMod * 2 words of a are used.
     *
     * @param a        value to reduce (radix 2^32 array)
     * @param m        modulus (radix 2^32 array)
     * @param mInv     negated inverse of m[0] modulo 2^32
     * @param idxMod   length of m
     * @return a*R^{-1} mod m, idxMod words
     */
    public int[] montReduce(int[] a, int[] m, int mInv, int idxMod) {
        int[] buf = new int[idxMod * 2 + 1];
        int carry = 1;
        reset();
        int copyLen = (a.length >= idxMod * 2) ? idxMod * 2 : a.length;
        System.arraycopy(a, 0, buf, 0, copyLen);
        int i;
        for (i = 0; i < idxMod; i++) {
            int prefixCarry = 0;
            // Montgomery factor for the current lowest word
            int quotient = buf[i] * mInv & 0xFFFFFFFF;
            int j;
            for (j = 0; j < idxMod; j++) {
                mulAdd(m[j], quotient, buf[i + j]);
                int prodLo = productLow;
                int prodHi = productHigh;
                addWithCarry(prodLo, prefixCarry);
                buf[i + j] = result;
                prefixCarry = this.carry + prodHi;
            }
            // Propagate prefixCarry upward
            while (prefixCarry != 0) {
                int idx = i + j;
                addWithCarry(buf[idx], prefixCarry);
                int res = result;
                int c = this.carry;
                j++;
                buf[idx] = res;
                prefixCarry = c;
            }
        }
        // Shift upper half of buffer to start
        int[] hi = new int[idxMod + 1];
        System.arraycopy(buf, idxMod, hi, 0, idxMod + 1);
        System.arraycopy(hi, 0, buf, 0, idxMod + 1);
        if (buf[idxMod] != 0 || compareMag(buf, idxMod, m, idxMod) >= 0) {
            for (i = 0; i < idxMod; i++) {
                addWithCarry(~m[i], carry);
                int res = result;
                int c = this.carry;
                addWithCarry(buf[i], res);
                buf[i] = result;
                carry = this.carry + c;
            }
        }
        // Trim output to modulus length
        int[] outShort = new int[idxMod];
        System.arraycopy(buf, 0, outShort, 0, idxMod);
        return outShort;
    }

    /**
     * Karatsuba multiplication of the low len words of a and b.
     * The product is left in workBuf.
     * @return number of product words (len * 2)
     */
    public int karatsubaMul(int[] a, int[] b, int len) {
        int[] tmp2 = new int[33];
        int[] tmp1 = new int[33];
        int[] tmp4 = new int[WORD_BUF_LEN_ALT * 2 + 1];
        int[] tmp3;
        int[] tmp5;
        int iVal = len >>> 1;
        for (int i = 0; i < workBuf.length; i++) {
            workBuf[i] = 0;
        }
        System.arraycopy(a, iVal, tmp2, 0, iVal);
        System.arraycopy(b, iVal, tmp1, 0, iVal);
        tmp5 = multiplySchool(tmp2, iVal, tmp1, iVal);
        System.arraycopy(tmp5, 0, workBuf, len, iVal * 2);
        tmp3 = multiplySchool(a, iVal, b, iVal);
        System.arraycopy(tmp3, 0, workBuf, 0, iVal * 2);
        int tmpB1;
        int tmpB2;
        int addQ;
        if (compareMag(a, iVal, tmp2, iVal) >= 0) {
            tmpB1 = subtract(a, iVal, tmp2, iVal);
            System.arraycopy(diffBuf, 0, tmp2, 0, tmpB1);
            addQ = 0;
        } else {
            tmpB1 = subtract(tmp2, iVal, a, iVal);
            System.arraycopy(diffBuf, 0, tmp2, 0, tmpB1);
            addQ = 1;
        }
        if (compareMag(b, iVal, tmp1, iVal) >= 0) {
            tmpB2 = subtract(b, iVal, tmp1, iVal);
            System.arraycopy(diffBuf, 0, tmp1, 0, tmpB2);
        } else {
            tmpB2 = subtract(tmp1, iVal, b, iVal);
            System.arraycopy(diffBuf, 0, tmp1, 0, tmpB2);
            addQ ^= 1;
        }
        tmp3 = new int[len];
        tmp5 = new int[len * 2];
        System.arraycopy(workBuf, 0, tmp5, 0, len);
        System.arraycopy(workBuf, len, tmp3, 0, len);
        int sumLen = add(tmp3, len, tmp5, len);
        System.arraycopy(sumBuf, 0, tmp4, 0, sumLen);
        System.arraycopy(workBuf, iVal, tmp5, 0, len + iVal);
        int midLen = add(tmp5, len + iVal, tmp4, sumLen);
        System.arraycopy(sumBuf, 0, workBuf, iVal, midLen);
        tmp3 = multiplySchool(tmp2, tmpB1, tmp1, tmpB2);
        System.arraycopy(workBuf, iVal, tmp5, 0, len + iVal);
        if (addQ != 0) {
            int resLen = add(tmp5, len + iVal, tmp3, tmpB1 + tmpB2);
            System.arraycopy(sumBuf, 0, workBuf, iVal, resLen);
        } else {
            int resLen = subtract(tmp5, len + iVal, tmp3, tmpB1 + tmpB2);
            System.arraycopy(diffBuf, 0, workBuf, iVal, resLen);
        }
        return len * 2;
    }

    /**
     * Karatsuba squaring of the low idxA words of a.
     * The square is left in workBuf.
     * @return number of result words (idxA * 2)
     */
    public int karatsubaSquare(int[] a, int idxA) {
        int[] tmp1 = new int[33];
        int[] tmp2 = new int[WORD_BUF_LEN_ALT * 2 + 1];
        int idxB = idxA >>> 1;
        for (int i = 0; i < tmp2.length; i++) {
            tmp2[i] = 0;
        }
        for (int i = 0; i < idxA * 2; i++) {
            workBuf[i] = 0;
        }
        int[] tmpP = squareBasic(a, idxB);
        System.arraycopy(tmpP, 0, workBuf, 0, idxB * 2);
        tmpP = new int[idxB];
        System.arraycopy(a, idxB, tmpP, 0, idxB);
        System.arraycopy(squareBasic(tmpP, idxB), 0, workBuf, idxA, idxB * 2);

        int tmpB1;
        if (compareMag(a, idxB, tmpP, idxB) >= 0) {
            tmpB1 = subtract(a, idxB, tmpP, idxB);
            System.arraycopy(diffBuf, 0, tmp1, 0, tmpB1);
        } else {
            tmpB1 = subtract(tmpP, idxB, a, idxB);
            System.arraycopy(diffBuf, 0, tmp1, 0, tmpB1);
        }

        tmpP = new int[idxA + idxB];
        System.arraycopy(workBuf, idxA, tmpP, 0, idxA);
        tmpB1 = add(workBuf, idxA, tmpP, idxA);
        System.arraycopy(sumBuf, 0, tmp2, 0, tmpB1);
        System.arraycopy(workBuf, idxB, tmpP, 0, idxA + idxB);
        tmpB1 = add(tmpP, idxA + idxB, tmp2, tmpB1);
        System.arraycopy(sumBuf, 0, workBuf, idxB, tmpB1);

        System.arraycopy(squareBasic(tmp1, idxB), 0, tmp2, 0, idxB * 2);
        System.arraycopy(workBuf, idxB, tmpP, 0, idxA + idxB);
        tmpB1 = subtract(tmpP, idxA + idxB, tmp2, idxB * 2);
        System.arraycopy(diffBuf, 0, workBuf, idxB, tmpB1);
        return idxA * 2;
    }

    public int karatsubaSquareWrap(int[] a) {
        return karatsubaSquare(a, a.length);
    }

    /**
     * Unscrambles a string: starting from the last character, characters are XORed
     * alternately with 'o' and 'x'.
     */
    public static String unscramble(String s) {
        int len = s.length();
        char[] out = new char[len];
        for (int idx = len - 1; idx >= 0; ) {
            out[idx] = (char)(s.charAt(idx) ^ 'o');
            if (--idx < 0) break;
            out[idx] = (char)(s.charAt(idx) ^ 'x');
            --idx;
        }
        return new String(out);
    }

    public static String decodeString(String s) { return unscramble(s); }

    public static String decode(String s) { return unscramble(s); }

    public static String unscrambleString(String s) { return unscramble(s); }

    public static String decodeText(String s) { return unscramble(s); }
}
