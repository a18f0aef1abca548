/*
 * Performs unsigned multi-word arithmetic on arrays of 32-bit words stored least significant word
 * first, with each length passed beside its array. add, sub and div put their results in shared
 * instance buffers (_buf2, _buf1, remainder), so callers copy a result out before the next call
 * overwrites it, and one instance cannot serve overlapping calls. The Montgomery routines build on
 * these: montInit derives the word constant and leaves R squared mod m in remainder, the Karatsuba
 * routines write double-length products into _buf3, and montReduction or montMult bring values
 * back below the modulus. modExp and modExpWindowMont chain these steps into modular
 * exponentiation, and a static helper applies an alternating per-character XOR to strings.
 */
package com.dalleria.crypto;

public final class KSBigInt
{
    public KSBigInt()
    {
    }

    /**
     * Adds into _buf2 after swapping so su is the longer operand, and returns the trimmed length
     * of the sum. Example: u={0xFFFFFFFF}, v={1} gives s=0x100000000 in the first loop, so
     * _buf2[0]=0 with carry 1. The second loop does not run, _buf2[1]=1, and the result is 2.
     */
    public int add(int u[], int lu, int v[], int lv)
    {
        int su[], sv[];
        int lmu, lmv;
        if (lu >= lv) {
            su = u;
            sv = v;
            lmu = lu;
            lmv = lv;
        } else {
            su = v;
            sv = u;
            lmu = lv;
            lmv = lu;
        }
        
        int i, ls;
        long s = 0;
        // ls is one more than the longer length, which leaves room for a final carry word.
        for (i = 0, ls = lmu+1; i < lmv; i++) {
            s += ((long)su[i]&LOW_32_MASK) + ((long)sv[i]&LOW_32_MASK);
            _buf2[i] = (int)(s &LOW_32_MASK);
            s >>>= WORD_BITS;
        }
        for ( ; i < ls-1; i++) {
            s += (long)su[i] & LOW_32_MASK;
            _buf2[i] = (int)(s & LOW_32_MASK);
            s >>>= WORD_BITS;
        }
        if (s != 0) _buf2[i] = (int)s;
        else _buf2[i] = 0;
        
        // Trims high zero words but keeps at least one, so a zero sum has length 1.
        for( ; _buf2[ls-1] == 0 && ls > 1; ls--);
        return ls;
    }
    
    /**
     * Writes u minus v into _buf1 only when compare says u is larger, and returns the trimmed
     * length. Equal inputs give a single zero word with length 1. When u is smaller it returns -1
     * and leaves _buf1 as it was.
     */
    public int sub(int u[], int lu, int v[], int lv)
    {
        long diff = 0;
        int i, ld;
        
        int cmp = compare(u, lu, v, lv);
        if (cmp == 1) {
            for (i = 0, diff = 1; i < lv; i++) {
                // Subtracts by adding the one's complement of v, with a starting carry of 1; a
                // carry of 0 left afterwards means a borrow is pending.
                diff += ((long)u[i] & LOW_32_MASK) + ((long)~v[i] & LOW_32_MASK);
                _buf1[i] = (int)(diff&LOW_32_MASK);
                diff >>>= WORD_BITS;
            }
            for ( ; i < lu; i++) {
                // In the words above v, a pending borrow (diff 0) takes one from u[i]. The borrow
                // moves on only when u[i] was 0 and so wrapped to 0xFFFFFFFF.
                _buf1[i] = ((diff != 0) ? u[i] : u[i]-1);
                if (((diff == 0) & (u[i] == 0))) diff = 0;
                else diff = 1;
            }
            // Writes a zero at index lu, so _buf1 must hold lu+1 words.
            _buf1[i] = 0;

            for (ld = lu; _buf1[ld-1] == 0 && ld > 1; ld--);
            return ld;
        } else if (cmp == 0) {
            _buf1[0] = 0;
            ld = 1;
            return ld;
        } else {
            return -1;
        }
    }
    
    /**
     * Orders by length first and then word by word from the top, reading each word as unsigned
     * through the mask. Untrimmed lengths therefore decide the result on their own: u={5,0} with
     * lu=2 against v={7} with lv=1 returns 1.
     */
    public int compare(int u[], int lu, int v[], int lv)
    {
        if (lu > lv)
            return 1;
        else if (lu < lv) 
            return (-1);
        else {
            for (int i = lu-1; i >= 0; i--) {
                if (((long)u[i]&LOW_32_MASK) > ((long)v[i]&LOW_32_MASK)) return 1;
                else if (((long)u[i]&LOW_32_MASK) < ((long)v[i]&LOW_32_MASK)) return (-1);
            }
            return 0;
        }
    }

    /**
     * Schoolbook product in a new array of lp+lq words. Each step adds q[j]*p[i], the word already
     * stored and the carry k. The largest possible sum, (2^32-1)^2 + 2(2^32-1), equals 2^64-1 and
     * so fits the unsigned range of a long.
     */
    public int[] mult(int p[], int lp, int q[], int lq) 
    {
        int pq[] = new int[lp+lq];
        for (int i = 0; i < lp; i++) {
            long k = 0;
            for (int j = 0; j < lq; j++) {
                long t = k + (((long)q[j]&LOW_32_MASK) * ((long)p[i]&LOW_32_MASK))
                          + ((long)pq[i+j]&LOW_32_MASK);
                pq[i+j] = (int)(t & LOW_32_MASK);
                k = (t >>> WORD_BITS);
            }
            // No earlier row has written index i+lq, because row i-1 reaches at most i-1+lq.
            pq[i+lq] = (int)(k & LOW_32_MASK);
        }
        return pq;
    }
    
    /**
     * Counts significant bytes after trimming zero words. Example: len 2 with top word 0x00001234
     * gives 8-2=6. A zero value yields 1.
     */
    public static int getByteLength(int value[], int len)
    {
        for( ; len > 1 && value[len-1] == 0; len--);
        if ((value[len-1] & 0xFF000000) != 0) return (len << 2);
        else if ((value[len-1] & 0x00FF0000) != 0) return ((len << 2) - 1);
        else if ((value[len-1] & 0x0000FF00) != 0) return ((len << 2) - 2);
        else return ((len << 2) - 3);
    }

    /**
     * Squares by computing each cross product once, doubling them with a one-bit shift, then
     * adding the diagonal squares p[i]^2 with carry.
     */
    public int[] sqr(int p[], int lp) 
    {
        long k = 0, t = 0;
        int i, j;
        int pq[] = new int[lp*2];
        for (int l = 0; l < lp*2; l++) {
            pq[l] = 0;
        }
        // cross products p[i]*p[j] with j < i
        for (i = 1; i < lp; i++) {
            for (j = 0, k = 0; j < i; j++) {
                t = k + (((long)p[j]&LOW_32_MASK) * ((long)p[i]&LOW_32_MASK)) + ((long)pq[i+j]&LOW_32_MASK);
                pq[i+j] = (int)(t & LOW_32_MASK);
                k = (t >>> WORD_BITS);
            }
            // Row i's carry goes to index 2i, one past the last index the row touched (i+i-1).
            pq[i<<1] = (int)k;
        }
        
        // double the cross products
        for (i = (lp<<1)-2; i > 0; i--) {
            // Runs from high to low, so the top bit of pq[i] goes into bit 0 of the word above,
            // which has already been shifted. Cross products never reach index 0 or index 2lp-1,
            // so those words are skipped.
            if ((pq[i] & SIGN_BIT) != 0)  pq[i+1] ^= 0x00000001;
            pq[i] = (pq[i] << 1);
        }
        
        k = 0;
        for (i = 0; i < lp; i++) {
            // Adds p[i]^2 at word 2i, then passes the carry through word 2i+1 into the next pass.
            t = k + (((long)p[i]&LOW_32_MASK) * ((long)p[i]&LOW_32_MASK)) + ((long)pq[i<<1]&LOW_32_MASK);
            pq[i<<1] = (int)(t & LOW_32_MASK);
            k = (t >>> WORD_BITS);
            
            t = k + ((long)pq[(i<<1)+1]&LOW_32_MASK);
            pq[(i<<1)+1] = (int)(t & LOW_32_MASK);
            k = (t >>> WORD_BITS);
        }
        return pq;
    }

    /**
     * Long division in base 2^32. Both operands are shifted so the divisor's top bit is set. Each
     * quotient word is estimated from the top words of u, corrected against the second divisor
     * word, and then multiplied and subtracted, with a possible add-back. The quotient is
     * returned, and the remainder, shifted back, is left in the remainder field. The shifting and
     * subtracting happen in u itself, so the caller's array is changed. The correction step reads
     * vNorm[lv-2].
     */
    public int[] div(int u[], int lu, int v[], int lv)
    {
        int vNorm[] = new int[BIGINT_MAX_SIZE+1];
        int qv[] = new int[BIGINT_MAX_SIZE*2+1];
        int q_part[] = new int[lu << 2];
        int tmp_w[] = new int[3];
        long s, k;
        
        System.arraycopy(v, 0, vNorm, 0, lv);
        for(lv = lv; vNorm[lv-1] == 0; lv--);
        int norm_count = 0;
        
        // normalize the divisor so that its top bit is set
        while ((vNorm[lv-1] & SIGN_BIT) == 0) {
            for (int i = lv-1; i >= 0; i--) {
                if ((vNorm[i] & SIGN_BIT) != 0) {
                    vNorm[i+1] ^= 0x00000001;
                }
                vNorm[i] = (vNorm[i] << 1);
            }
            norm_count++;
        }

        if (norm_count > 0) {
            // u gets a zero top word to catch the shifted-out bits. norm_count is 1 to 31 here, so
            // the shift by WORD_BITS-norm_count is valid.
            u[lu] = 0;
            for (int i = lu-1; i >= 0; i--) {
                u[i+1] ^= (u[i] >>> (WORD_BITS-norm_count));
                u[i] = (u[i] << norm_count);
            }
            lu++;
        }
        
        for(lu = lu; u[lu-1] == 0; lu--);
        if (lu >= lv) {
            for (int i = 0; i < lv; i++) {
                qv[i+lu-lv] = vNorm[i];
            }
        }

        int tmp_u[] = new int[3];
        for (int a = lu-1; a >= lv; a--) {
            
            // When the top remainder word equals the top divisor word, the two-word quotient would
            // not fit in a word, so the estimate is capped at 0xFFFFFFFF.
            if (u[a] == vNorm[lv-1]) {
                q_part[a-lv] = -1;
            } else {
                // div64 shifts its first argument left 32 times, so the starting bits of q_part
                // drop out and only the new quotient bits remain.
                q_part[a-lv] = div64(q_part[a-lv], u[a], u[a-1], vNorm[lv-1]);
            }
            
            // Forms the three-word product of the estimate and the top two divisor words, to
            // compare with the top three words of u. The loop below lowers the estimate while the
            // product is larger, which catches overestimates before the full multiply-subtract.
            s = ((long)q_part[a-lv]&LOW_32_MASK) 
                    * ((long)vNorm[lv-2]&LOW_32_MASK);
            tmp_w[0] = (int)(s&LOW_32_MASK);
            s = (s >>> WORD_BITS) 
                + (((long)q_part[a-lv]&LOW_32_MASK) 
                   * ((long)vNorm[lv-1]&LOW_32_MASK));
            tmp_w[1] = (int)(s&LOW_32_MASK);
            tmp_w[2] = (int)(s >>> WORD_BITS);

            System.arraycopy(u, a-2, tmp_u, 0, 3);

            while (compare(tmp_w, 3, tmp_u, 3) > 0) {
                q_part[a-lv]--;
                s = ((long)q_part[a-lv]&LOW_32_MASK) 
                     * ((long)vNorm[lv-2]&LOW_32_MASK);
                tmp_w[0] = (int)(s&LOW_32_MASK);
                s = (s >>> WORD_BITS) 
                     + (((long)q_part[a-lv]&LOW_32_MASK) 
                        * ((long)vNorm[lv-1]&LOW_32_MASK));
                tmp_w[1] = (int)(s&LOW_32_MASK);
                tmp_w[2] = (int)(s >>> WORD_BITS);
            }

            // Builds q times vNorm aligned at word a-lv. Each step writes its high half into the
            // next word, and the next step adds it in as carry.
            qv[a-lv] = 0;
            for (int i = 0; i < lv; i++) {
                s = ((long)q_part[a-lv]&LOW_32_MASK) * ((long)vNorm[i]&LOW_32_MASK);
                int p = i+a;
                s += ((long)qv[p-lv]&LOW_32_MASK);
                qv[p-lv] = (int)(s&LOW_32_MASK);
                qv[p-lv+1] = (int)(s >>> WORD_BITS);
            }

            k = 1;
            for (int i = 0; i <= a; i++) {
                // Subtracts by adding ~qv plus an initial carry of 1. A final carry of 0
                // means the result went negative.
                s = k + (((long)u[i]&LOW_32_MASK) + ((long)~qv[i]&LOW_32_MASK));
                u[i] = (int)(s &LOW_32_MASK);
                k = (s >>> WORD_BITS);
            }
            
            // the estimated quotient digit was one too large: add the divisor back
            if (k == 0) {
                // Rebuilds the aligned divisor in qv and adds it back into u, starting from carry
                // 0, then lowers the quotient word by one.
                for (int i = 0; i < lv; i++) {
                    qv[i+a-lv] = vNorm[i];
                }
                for (int i = 0; i <= a; i++) {
                    s = k + (((long)qv[i]&LOW_32_MASK) + ((long)u[i]&LOW_32_MASK));
                    u[i] = (int)(s &LOW_32_MASK);
                    k = (s >>> WORD_BITS);
                }
                q_part[a-lv]--;
            }
        }
        
        // Takes the low lv words of u as the remainder and shifts them right by norm_count. Each
        // word receives the low bits of the word above it in its top bits.
        System.arraycopy(u, 0, remainder, 0, lv);
        if (norm_count != 0) {
            remainder[0] = remainder[0] >>> norm_count;
            for (int i = 1; i < lv; i++) {
                remainder[i-1] = remainder[i-1] ^ (remainder[i] << (WORD_BITS-norm_count));
                remainder[i] = remainder[i] >>> norm_count;
            }
        }
        return q_part;
    }
    
    /**
     * Divides the two-word value u_hi:u_mi by v_lo one bit at a time, shifting each quotient bit
     * into v_hi, while u_hi holds the running remainder. r_gt_b records that the remainder's top
     * bit was set before a shift. After that shift the true value exceeds 32 bits, so it is at
     * least v_lo and is subtracted at once; the wrapping int subtraction gives the right low word.
     */
    public int div64(int v_hi, int u_hi, int u_mi, int v_lo)
    {
        int r;
        boolean r_gt_b;
        int u_carry;
        
        r_gt_b = ((u_hi & SIGN_BIT) != 0);
        
        for (r = 1; r <= WORD_BITS; r++) {
            u_carry = (u_mi >>> (WORD_BITS-r)) & 0x00000001;
            u_hi = (u_hi << 1) ^ u_carry;
            v_hi = (v_hi << 1);
            
            if (r_gt_b) {
                v_hi ^= 0x00000001;
                u_hi -= v_lo;
                r_gt_b = false;
            }
            if ((u_hi & SIGN_BIT) != 0) {
                if (((long)u_hi & LOW_32_MASK) >= ((long)v_lo & LOW_32_MASK)) {
                    v_hi ^= 0x00000001;
                    u_hi -= v_lo;
                } else {
                    // The remainder has its top bit set but is below v_lo; its next shift
                    // overflows, and the flag makes that step subtract.
                    r_gt_b = true;
                }
            }
        }
        return v_hi;
    }
    
    /**
     * The mask turns an int word into its unsigned value as a long, and SIGN_BIT tests a word's
     * top bit.
     */
    static final int SIGN_BIT = 0x80000000;
    static final int LOW_16_MASK = 0x0000FFFF;
    static final long LOW_32_MASK = 0x00000000FFFFFFFFl;
    
    /**
     * Montgomery exponentiation, squaring and multiplying from the most significant exponent bit
     * down. After montInit leaves R^2 mod m in remainder, multiplying b by it and reducing gives
     * bk = bR mod m. rtn starts at bk, which already covers the exponent's top set bit.
     */
    public int[] modExp(int b[], int lb, int e[], int le, int m[], int lm)
    {
        int bk[];
        int rtn[] = new int[BIGINT_MAX_SIZE+1];
        
        int k = montInit(m, lm);
        multKaratsuba(b, remainder, lm);
        bk = montReduction(_buf3, m, k, lm);
        System.arraycopy(bk, 0, rtn, 0, lm);
        
        for(le = le; e[le-1] == 0; le--);
        int p = WORD_BITS-1;
        while ((e[le-1] & ((long)0x00000001 << p)) == 0) {
            p--;
        }

        for (int i = le-1; i >= 0; i--) {
            // The pre-decrement skips the top bit that rtn=bk already covers; later words reset p
            // to 32, so they start at bit 31. Example: e={5} (binary 101) starts with p=2. At p=1
            // it squares to b^2, and at p=0 it squares to b^4 and multiplies to b^5.
            --p;
            for ( ; p >= 0 ; p--) {
                sqrKaratsuba(rtn, lm);
                rtn = montReduction(_buf3, m, k, lm);

                if ((e[i] & ((long)0x00000001 << p)) != 0) {
                    multKaratsuba(bk, rtn, lm);
                    rtn = montReduction(_buf3, m, k, lm);
                }
            }
            p = WORD_BITS;
        }
        
        // Reducing rtn once more in a cleared _buf3 multiplies by R^-1, which turns the Montgomery
        // form back into the plain residue.
        for (int i = 0; i < _buf3.length; i++) _buf3[i] = 0;
        System.arraycopy(rtn, 0, _buf3, 0, lm);
        
        return montReduction(_buf3, m, k, lm);
    }

    static final int WORD_BITS = 32;
    static final int DOUBLE_WORD_BITS = 64;
    static final int ALL_BITS = 0xFFFFFFFF;
    
    /**
     * Returns a copy of u when compare finds it smaller than v. Otherwise it divides with the
     * arrays' full lengths (div works on u in place) and copies lv words of remainder.
     */
    public int[] modReduction(int u[], int lu, int v[], int lv)
    {
        int rtn[];
        int rv;
        
        int compare = compare(u, lu, v, lv);
        if (compare < 0) {
            rv = lu;
            rtn = new int[rv];
            System.arraycopy(u, 0, rtn, 0, lu);
        } else {
            div(u, v);
            rv = lv;
            rtn = new int[rv];
            System.arraycopy(remainder, 0, rtn, 0, lv);
        }
        return rtn;
    }

    public int[] sqr(int u[])
    {
        return sqr(u, u.length);
    }
    
    /**
     * Uses whole array lengths; the quotient is returned and the remainder field is updated.
     */
    public int[] div(int u[], int v[])
    {
        return div(u, u.length, v, v.length);
    }
    
    public int[] modReduction(int u[], int v[])
    {
        return modReduction(u, u.length, v, v.length);
    }

    /**
     * Builds r, the inverse of m[0] modulo 2^32, one bit at a time. At step j, m2 is 2^(j-1); when
     * bit j-1 of m[0]*r is set, adding m2 clears it. This only works for odd m[0], since r=1
     * starts as the inverse mod 2. Example: m[0]=3 gives r=3 at j=2, and 3*3=9 is 1 mod 8.
     */
    public int montInit(int m[], int len)
    {
        int r = 1;
        int m2 = 2;
        
        // r becomes the inverse of m[0] modulo 2^32
        int j;
        for (j = 2; j <= WORD_BITS; j++) {
            if (((long)(m[0])*r&LOW_32_MASK&(ALL_BITS >>> (WORD_BITS-j))) < ((long)m2&LOW_32_MASK))
                r = r;
            else
                r += m2;
            
            m2 = (m2 << 1);
        }
        // k = 2^32 - r is minus the inverse of m[0] modulo 2^32, the word constant Montgomery
        // reduction uses.
        int k = (ALL_BITS-r)+1;
        
        // divide 2^(64*len) by m; the remainder is kept in remainder
        int r_sqr[] = new int[BIGINT_MAX_SIZE*2+1];
        for (int i=0; i < len*2; i++) r_sqr[i] = 0;
        // Sets word 2*len to 1, so the value is 2^(64*len), which is R^2 for R = 2^(32*len).
        // Dividing by m leaves R^2 mod m in remainder, which converts values into Montgomery form.
        // _buf3 then receives the quotient words.
        r_sqr[len<<1] = 1;
        int q_part[] = div(r_sqr, (len<<1)+1, m, len);
        System.arraycopy(q_part, 0, _buf3, 0, Math.min(q_part.length, _buf3.length));
        return k;
    }
    
    /**
     * Word-serial Montgomery product that returns x*y*R^-1 mod m. Each pass adds x[i]*y plus a*m,
     * with a chosen so the low word becomes zero, then drops that word by storing each sum one
     * index lower. ret_val has len+1 words to hold the top carry.
     */
    public int[] montMult(int x[], int y[], int m[], int k, int len)
    {
        int lxy = len+1;
        int ret_val[] = new int[lxy];
        
        long a, p, s;
        int i;
        for (i = 0; i < x.length; i++) {
            a = (long)ret_val[0]&LOW_32_MASK;
            p = ((long)x[i]&LOW_32_MASK)*((long)y[0]&LOW_32_MASK);
            p = a+p;
            // Multiplying the low word by k makes low + a*m[0] a multiple of 2^32, so only its
            // carry is kept on the next line.
            a = (p&LOW_32_MASK)*k;
            a &= LOW_32_MASK;
            p = (p >>> WORD_BITS) + ((((p&LOW_32_MASK) + (a*((long)m[0]&LOW_32_MASK)))) >>> WORD_BITS);
            
            int j;
            for (j = 1; j < y.length; j++) {
                s = (((long)x[i]&LOW_32_MASK)*((long)y[j]&LOW_32_MASK)) + ((long)ret_val[j]&LOW_32_MASK);
                p += (((long)m[j]&LOW_32_MASK)*a) + (s&LOW_32_MASK);
                ret_val[j-1] = (int)(p&LOW_32_MASK);
                p = (p >>> WORD_BITS) + (s >>> WORD_BITS);
            }
            // Goes on through the modulus words that y does not reach, still shifting down by one
            // word.
            for (; j < lxy-1; j++) {
                p += (a*((long)m[j]&LOW_32_MASK)) + ((long)ret_val[j]&LOW_32_MASK);
                ret_val[j-1] = (int)(p&LOW_32_MASK);
                p = (p >>> WORD_BITS);
            }
            
            p += (long)ret_val[j]&LOW_32_MASK;
            ret_val[j-1] = (int)(p&LOW_32_MASK);
            ret_val[j] = (int)((p >>> WORD_BITS)&LOW_32_MASK);
        }

        // remaining reduction steps when x is shorter than the modulus
        for ( ; i < len; i++) {
            // The int is sign-extended before the multiply, but the low 32 bits, which are all
            // that is kept, do not change.
            a = (long)ret_val[0]*k;
            a &= LOW_32_MASK;
            p = a*((long)m[0]&LOW_32_MASK) + ((long)ret_val[0]&LOW_32_MASK);
            p = (p >>> WORD_BITS);
            
            int j;
            for (j = 1; j < lxy-1; j++) {
                s = (a*((long)m[j]&LOW_32_MASK)) + ((long)ret_val[j]&LOW_32_MASK);
                p += s;
                ret_val[j-1] = (int)(p&LOW_32_MASK);
                p = (p >>> WORD_BITS);
            }
            p += (long)ret_val[j]&LOW_32_MASK;
            ret_val[j-1] = (int)(p&LOW_32_MASK);
            ret_val[j] = (int)((p >>> WORD_BITS)&LOW_32_MASK);
        }
        
        int lenM = 0;
        for(lenM = lxy; ret_val[lenM-1] == 0 && lenM > 1; lenM--);
        // The result can reach m, so one subtraction through sub brings it below m, and the value
        // is copied out of _buf1.
        if (compare(ret_val, lenM, m, len) >= 0) {
            int lenD = sub(ret_val, lenM, m, len);
            int diff[] = new int[lenD];
            System.arraycopy(_buf1, 0, diff, 0, lenD);
            return diff;
        } else {
            int rtns[] = new int[lenM];
            System.arraycopy(ret_val, 0, rtns, 0, lenM);
            return rtns;
        }
    }
    
    /**
     * Sliding-window exponentiation with Montgomery products. The exponent is spread into p_buff,
     * one byte per bit with bit 0 at index 0. The window width is 5 when more than 100 bits are
     * set and 4 otherwise, giving a table of 8 or 16 odd powers of x.
     */
    public int[] modExpWindowMont(int x[], int lx, int p[], int lp, int m[], int lm)
    {
        int k;
        int _WIN_SIZES[] = { 2, 4, 8, 16, 32, 64 };
        
        int window;
        int rx[][] = new int[64][];
        int r[];
        byte p_buff[] = new byte[lp*WORD_BITS];
        
        int i, win_len, totsig = 0;
        
        // expand the exponent into one entry per bit
        for (i = lp-1; i >= 0; i--) {
            for (int j = WORD_BITS-1; j >= 0; j--) {
                if ((p[i]&((long)0x00000001 << j)) != 0) { 
                    totsig++;
                    p_buff[i*WORD_BITS+j] = 1;
                }
            }
        }
        // Leaves i at the index of the highest set exponent bit, where the scan starts.
        for (i = (p.length*WORD_BITS)-1; p_buff[i] == 0 && i > 0; i--);
        
        if (totsig > 100)
            win_len = 5;
        else
            win_len = 4;
        
        // montInit leaves R^2 mod m in remainder; x_mont holds it trimmed.
        k = montInit(m, lm);
        int lenD = remainder.length;
        for(lenD = lenD; remainder[lenD-1] == 0 && lenD > 1; lenD--);
        int x_mont[] = new int[lenD];
        System.arraycopy(remainder, 0, x_mont, 0, lenD);

        // When x exceeds m, montReduction gives xR^-1 mod m, and each montMult by R^2 adds a
        // factor of R, giving xR. Otherwise one montMult with R^2 gives xR. Either way rx[0] is x
        // in Montgomery form.
        if (compare(x, x.length, m, m.length) > 0) {
            /*x > m */
            r = montReduction(x, m, k, lm);
            r = montMult(r, x_mont, m, k, lm);
            r = montMult(r, x_mont, m, k, lm);
            rx[0] = r;
        } else {
            rx[0] = montMult(x, x_mont, m, k, lm);
        }
        r = montSquare(rx[0], m, k, lm);
        
        // Reducing R^2 mod m once gives R mod m, which is 1 in Montgomery form, the starting
        // accumulator.
        int x_prime[] = montReduction(remainder, m, k, lm);
        // rx[j] holds x^(2j+1): each entry is the one before it times the form of x^2 held in r.
        for (int j = 1; j < _WIN_SIZES[win_len-2]; j++) {
            rx[j] = montMult(rx[j-1], r, m, k, lm);
        }
        
        while (i >= 0) {
            // At a set bit, it gathers up to win_len bits downward, then drops trailing zeros so
            // the window is odd. It squares cur_len times and multiplies by rx[window>>>1].
            // Example: bits 1,1,0,0 give 12, trimmed to 3 with cur_len 2, using rx[1]=x^3. The two
            // zero bits are squared later one by one.
            if (p_buff[i] != 0) {
                int cur_len = 1;
                window = 1;
                while (cur_len < win_len) {
                    if (i - cur_len < 0) break;
                    window = ((window << 1) ^ p_buff[i - cur_len]);
                    cur_len++;
                }
                while ((window & 0x01) == 0) {
                    window >>>= 1;
                    cur_len--;
                }
                for (int j = 0; j < cur_len; j++) {
                    x_prime = montSquare(x_prime, m, k, lm);
                }
                x_prime = montMult(x_prime, rx[window >>> 1], m, k, lm);
                i -= cur_len;
            } else {
                i--;
                x_prime = montSquare(x_prime, m, k, lm);
            }
        }
        // The final reduction removes the R factor and gives the plain result.
        x_prime = montReduction(x_prime, m, k, lm);
        
        return x_prime;
    }
    
    public int montInit(int m[])
    {
        return montInit( m, m.length);
    }
    
    public int[] montSquare(int x[], int m[], int k, int len)
    {
        return montMult(x, x, m, k, len);
    }
    
    public int[] modExp(int b[], int e[], int m[])
    {
        return modExp( b, b.length, e, e.length, m, m.length);
    }
    
    /**
     * nWords counts words. p and q are split into halves of nWords>>>1 words. The product
     * goes to _buf3 with high*high at offset nWords and low*low at offset 0.
     */
    public int multKaratsuba(int p[], int q[], int nWords)
    {
        // The half-size temporaries come from RSA_INT_SIZE, so nWords/2 must fit them.
        final int _KARATSUBA_BIGINT = RSA_INT_SIZE >>> 1;
        int p_l[], q_l[];
        int ab01[], pq1[];
        int sign_p, sign_q;
        int lpxpy, lpqxpqy, lpq;
        
        p_l = new int[_KARATSUBA_BIGINT+1];
        q_l = new int[_KARATSUBA_BIGINT+1];
        pq1 = new int[BIGINT_MAX_SIZE*2+1];
        
        // _buf3 is cleared first because partial products are written into it and added to in
        // place.
        int lBuf = _buf3.length;
        for (int i = 0; i < lBuf; i++) {
            _buf3[i] = 0;
        }
        
        int n0 = nWords >>> 1;
        System.arraycopy(p, n0, p_l, 0, n0);
        System.arraycopy(q, n0, q_l, 0, n0);
        System.arraycopy(mult(p_l, n0, q_l, n0), 0, _buf3, nWords, (n0<<1));
        System.arraycopy(mult(p, n0, q, n0), 0, _buf3, 0, (n0<<1));

        // Stores |low-high| for p in p_l and records in sign_p which half was larger; q is handled
        // the same way below.
        if (compare(p, n0, p_l, n0) >= 0) { // (>= 0 : +, < 0 : -)
            lpxpy = sub(p, n0, p_l, n0);
            sign_p = 0;
            System.arraycopy(_buf1, 0, p_l, 0, lpxpy);
        } else {
            lpxpy = sub(p_l, n0, p, n0);
            sign_p = 1;
            System.arraycopy(_buf1, 0, p_l, 0, lpxpy);
        }
        if (compare(q, n0, q_l, n0) >= 0) {
            lpqxpqy = sub(q, n0, q_l, n0);
            sign_q = 0;
            System.arraycopy(_buf1, 0, q_l, 0, lpqxpqy);
        } else {
            lpqxpqy = sub(q_l, n0, q, n0);
            sign_q = 1;
            System.arraycopy(_buf1, 0, q_l, 0, lpqxpqy);
        }
        
        // Adds the low product and the high product and then adds their sum into _buf3 starting at
        // offset n0. This gives the middle term's positive part. Each result is copied out of
        // _buf2 before the next add overwrites it.
        int a0b0_addTmpBuf[] = new int[nWords];
        int a1b1_addTmpBuf[] = new int[nWords<<1];
        System.arraycopy(_buf3, 0, a1b1_addTmpBuf, 0, nWords);
        System.arraycopy(_buf3, nWords, a0b0_addTmpBuf, 0, nWords);
        lpq = add(a0b0_addTmpBuf, nWords, a1b1_addTmpBuf, nWords);
        System.arraycopy(_buf2, 0, pq1, 0, lpq);
        System.arraycopy(_buf3, n0, a1b1_addTmpBuf, 0, nWords+n0);
        lpq = add(a1b1_addTmpBuf, nWords+n0, pq1, lpq);
        System.arraycopy(_buf2, 0, _buf3, n0, lpq);

        // Product of the two differences; the middle term equals the sum above minus
        // (p0-p1)(q0-q1).
        ab01 = mult(p_l, lpxpy, q_l, lpqxpqy);
        System.arraycopy(_buf3, n0, a1b1_addTmpBuf, 0, nWords+n0);
        
        // With differing signs the difference product is negative, so its size is added; with
        // equal signs it is subtracted.
        if (sign_p != sign_q) {
            lpq = add(a1b1_addTmpBuf, nWords+n0, ab01, lpxpy+lpqxpqy);
            System.arraycopy(_buf2, 0, _buf3, n0, lpq);
        } else {
            lpq = sub(a1b1_addTmpBuf, nWords+n0, ab01, lpxpy+lpqxpqy);
            System.arraycopy(_buf1, 0, _buf3, n0, lpq);
        }
        
        return (nWords << 1);
    }
    
    /**
     * Karatsuba squaring: a^2 = a1^2 B^2n + (a0^2 + a1^2 - (a0-a1)^2) B^n + a0^2. Since (a0-a1)^2
     * is never negative, only |a0-a1| is needed and the middle term always subtracts.
     */
    public int sqrKaratsuba(int a[], int nWords)
    {
        final int _KARATSUBA_BIGINT = (RSA_INT_SIZE >>> 1);
        int a0_a1[] = new int[_KARATSUBA_BIGINT+1];
        int a0sqr[], a1sqr[], a0_a1sqr[], a01sqr[] = new int[BIGINT_MAX_SIZE*2+1];

        int i, lTmp;
        for (i = 0; i < a01sqr.length; i++) {
            a01sqr[i] = 0;
        }
        
        int halfWords;
        halfWords = nWords >>> 1;
        
        // Only the first 2*nWords words are cleared, which is all the result spans.
        for (i=0; i < nWords*2; i++) {
            _buf3[i] = 0;
        }
        
        a0sqr = sqr(a, halfWords);
        System.arraycopy(a0sqr, 0, _buf3, 0, (halfWords << 1));
        int a1_a0[] = new int[halfWords];
        System.arraycopy(a, halfWords, a1_a0, 0, halfWords);
        a1sqr = sqr(a1_a0, halfWords);
        System.arraycopy(a1sqr, 0, _buf3, nWords, (halfWords << 1));
        
        if (compare(a, halfWords, a1_a0, halfWords) >= 0) { // a0 >= a1
            lTmp = sub(a, halfWords, a1_a0, halfWords);
            System.arraycopy(_buf1, 0, a0_a1, 0, lTmp);
        } else {
            lTmp = sub(a1_a0, halfWords, a, halfWords);
            System.arraycopy(_buf1, 0, a0_a1, 0, lTmp);
        }
        
        // Adds a0^2 and a1^2 and adds their sum into _buf3 starting at halfWords, copying each sum
        // out of _buf2 at once.
        int a1sqr_addTmpBuf[] = new int[nWords];
        int a0sqr_addTmpBuf[] = new int[nWords+halfWords];
        System.arraycopy(_buf3, nWords, a1sqr_addTmpBuf, 0, nWords);
        lTmp = add(_buf3, nWords, a1sqr_addTmpBuf, nWords);
        System.arraycopy(_buf2, 0, a01sqr, 0, lTmp);
        System.arraycopy(_buf3, halfWords, a0sqr_addTmpBuf, 0, nWords+halfWords);
        lTmp = add(a0sqr_addTmpBuf, nWords+halfWords, a01sqr, lTmp);
        System.arraycopy(_buf2, 0, _buf3, halfWords, lTmp);
        // a01sqr is reused for (a0-a1)^2. Only its low 2*halfWords words are passed to sub, so
        // older words above them do not affect the result.
        a0_a1sqr = sqr(a0_a1, halfWords);
        System.arraycopy(a0_a1sqr, 0, a01sqr, 0, (halfWords << 1));
        System.arraycopy(_buf3, halfWords, a0sqr_addTmpBuf, 0, nWords+halfWords);
        lTmp = sub(a0sqr_addTmpBuf, nWords+halfWords, a01sqr, (halfWords << 1));
        System.arraycopy(_buf1, 0, _buf3, halfWords, lTmp);

        return (nWords << 1);
    }
    
    /**
     * Computes child*R^-1 mod m from up to 2*len words. Each of the len passes picks k2 so that
     * adding k2*m at word loop clears that word, and the carry runs upward. Afterwards the low len
     * words are zero, and the top len+1 words are shifted down.
     */
    public int[] montReduction(int child[], int m[], int k, int len)
    {
        int lcl_child_len = len*2+1;
        int lcl_child[] = new int[lcl_child_len];
        // The buffer has one extra top word to catch the final carry.
        System.arraycopy(child, 0, lcl_child, 0, (child.length>=(len*2))?(len*2):child.length);
        
        int loop;
        for (loop = 0; loop < len; loop++) {
            int k2;
            int j;
            long p;

            k2 = lcl_child[loop] * k;
            k2 &= (ALL_BITS&LOW_32_MASK);
            for (j = 0, p = 0; j < len; j++) {
                p += ((long)k2&LOW_32_MASK)*((long)m[j]&LOW_32_MASK) + ((long)lcl_child[j+loop]&LOW_32_MASK);
                lcl_child[j+loop] = (int)(p&LOW_32_MASK);
                p = (p >>> WORD_BITS);
            }
            
            while (p != 0) {
                p += (long)lcl_child[j+loop]&LOW_32_MASK;
                lcl_child[j+loop] = (int)(p&LOW_32_MASK);
                p = (p >>> WORD_BITS);
                j++;
            }
        }
        
        int buf[] = new int[len+1];
        System.arraycopy(lcl_child, len, buf, 0, len+1);
        System.arraycopy(buf, 0, lcl_child, 0, len+1);
        
        // One subtraction is enough here. It is done as addition of the complement plus 1, and the
        // carry out of the top is dropped because only len words are returned.
        if (lcl_child[len] != 0 || compare(lcl_child, len, m, len) >= 0) {
            long p;
            long carry = 1;
            for (int j = 0; j < len; j++) {
                p = carry + (((long)lcl_child[j]&LOW_32_MASK) + ((long)~m[j]&LOW_32_MASK));
                lcl_child[j] = (int)(p &LOW_32_MASK);
                carry = (p >>> WORD_BITS);
            }
        }
        int rtns[] = new int[len];
        System.arraycopy(lcl_child, 0, rtns, 0, len);
        return rtns;
    }

    /**
     * Adds 1 in place, and each word that wraps to zero passes the carry on. When every word
     * wraps, including the empty array, a new array one word longer is returned with 1 in its top
     * word. Otherwise the same array comes back changed.
     */
    public int[] increments(int u[])
    {
        int i, inc = 1;
        
        for(i = 0; inc == 1 && i < u.length; i++) {
            u[i] += 1;
            if (u[i] != 0) inc = 0;
        }
        if (inc > 0) {
            if (i >= u.length) {
                int a[] = new int[u.length+1];
                System.arraycopy(u, 0, a, 0, u.length);
                u = a;
            }
            u[i] = 1;
        }
        
        return u;
    }

    public int sqrKaratsuba(int u[])
    {
        return sqrKaratsuba( u, u.length);
    }

    /**
     * Works from the last character to the first: the last one is XORed with 0x4B and the one
     * before it with 0x23, alternating by distance from the end. Each output keeps its index and
     * length. Since XOR undoes itself, applying the method twice returns the input, and an empty
     * string gives an empty string.
     */
    public static String unscramble( String value )
    {
        int cnt = value.length();
        char buf[] = new char[cnt];
        int i = value.length() - 1;

        while ( i >= 0 ) {

            char ch = value.charAt( i );
            i--;
            buf[i + 1] = (char) (ch ^ 0x4B);
            if ( i >= 0 ) {
                ch = value.charAt( i );
                i--;
                buf[i + 1] = (char) (ch ^ 0x23);
            }
        }

        return new String( buf );
    }

    // result of sub
    int _buf1[] = new int[BIGINT_MAX_SIZE+1];
    // result of add
    int _buf2[] = new int[BIGINT_MAX_SIZE+1];
    // product buffer of the Karatsuba routines
    int _buf3[] = new int[BIGINT_MAX_SIZE*2+1];
    // remainder of the last div
    int remainder[] = new int[BIGINT_MAX_SIZE+1];
    
    /**
     * The working buffers and temporaries are sized from these word counts, which bound operand
     * lengths.
     */
    public static final int RSA_INT_SIZE = 65;
    public static final int BIGINT_MAX_SIZE = 65;

    // the callers name this decoder so
    public static String decode(String s) { return unscramble(s); }
    /**
     * Each alias returns exactly what unscramble returns for the same input.
     */
    public static String decodeString(String s) { return unscramble(s); }
    public static String decodeText(String s) { return unscramble(s); }
    public static String decryptString(String s) { return unscramble(s); }
}
