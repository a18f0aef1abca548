/*
 * Turns certificate policy identifiers, error messages, numeric exception codes and date-time
 * fields into display text, with one implementation per language reachable through the KOREAN and
 * ENGLISH constants. Every piece of returned text comes from the static anyValidIdentifierName
 * helpers of RSKSWKeystore, RSKSWSidManager or KSPkcs1, combined with the caller's own numbers or
 * message where needed. Policy lookup compares the policy bytes against KSOid constants through
 * KSDer.byteCompare in a fixed order, and the first constant reported as equal decides the result.
 * Neither implementation has fields, so each call depends only on its arguments and the helpers it
 * calls.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWKeystore;
import com.dalleria.ksw.RSKSWSidManager;

/**
 * Contract shared by the two language implementations; callers normally use KOREAN or ENGLISH
 * rather than creating their own instances, and the lookup methods map unrecognised input to a
 * fallback text instead of rejecting it.
 */
public interface KSTranslator {

    /**
     * Single shared instance, built when the interface is initialised; interface fields are
     * implicitly public static final, so the explicit modifiers change nothing.
     */
    public static final KSTranslator KOREAN = new KoreanTranslator();
    /**
     * Same for the English variant; code that picks the language at runtime can hold a
     * KSTranslator reference and assign either constant.
     */
    public static final KSTranslator ENGLISH = new EnglishTranslator();

    /**
     * Receives the policy bytes, which are compared as given against KSOid constants; null is
     * accepted and answered with its own text.
     */
    public abstract String TranslatePolicy(byte policy[]);

    /**
     * Receives a message string that may also be a decimal error code such as "-8841";
     * implementations return a known text or a prefixed echo of the input.
     */
    public abstract String TranslateICRPErrorMessage(String errorMessage);

    /**
     * Maps an integer error number to text; numbers not listed in an implementation's switch get
     * the default branch's text.
     */
    public abstract String TranslateKSExceptionErrorMessage(int errno);

    /**
     * Builds one string from separate date-time fields; the values are used as given, with no
     * range or calendar check, so in the Korean variant an hour of 25 is formatted like any other
     * number.
     */
    public abstract String TranslateDate(int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond);

    /**
     * Korean-language implementation; every text it returns comes from
     * RSKSWKeystore.anyValidIdentifierName.
     */
    public static final class KoreanTranslator implements KSTranslator {

        /**
         * Walks a chain of byteCompare checks from top to bottom and returns at the first KSOid
         * constant reported equal to the input, so if two constants held the same bytes only the
         * earlier one could ever be returned. Input matching no constant falls through to the
         * final else branch.
         */
        public String TranslatePolicy(byte policy[]) {
            // Null is tested first because every following check passes the array to
            // KSDer.byteCompare; this branch returns the helper's text directly instead of
            // wrapping it in new String.
            if (policy == null)
                return RSKSWKeystore.anyValidIdentifierName("");
            // A byteCompare result of 0 counts as a match; any other value, positive or negative,
            // moves on to the next constant.
            if (KSDer.byteCompare(policy, KSOid.PolicyYessignPersonal) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyYessignBankInsur) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyYessignLimitedUsage) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyYessignCreditCard) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySignkoreaSpecialPerson) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySignkoreaPubPerson) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySignkoreaPubBiz) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySignkoreaBankInsur) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySignkoreaCreditCard) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySignkoreaSilverPerson) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySigngatePubBiz) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySigngatePubPerson) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySigngateBankPerson) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySigngateBankLow) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySigngateCreditCard) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyCrossCertPubPerson) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyCrossCertPubBiz) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyCrossCertPubServer) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyCrossCertLimitedBank) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyCrossCertLimitedStock) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyCrossCertLimitedClaim) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyCrossCertLimitedPerson) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyCrossCertLimitedBiz) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignPubPerson) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignPubBiz) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignPubServer) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignLimitedBank) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignLimitedStock) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignLimitedCreditCard) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignLimitedTradePerson) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignLimitedTradeBiz) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignLimitedTradeServer) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignSpecialPerson) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignSpecialBiz) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignSpecialServer) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyGpki) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            // PolicyYessignBankBiz is checked here, after the other Yessign constants and the GPKI
            // one, while the English implementation checks it right after PolicyYessignBankInsur;
            // the order changes the result only if constants share bytes.
            if (KSDer.byteCompare(policy, KSOid.PolicyYessignBankBiz) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            // The Initech constants appear only in this implementation; the English one has no
            // branch for them, so there they get its fallback text.
            if (KSDer.byteCompare(policy, KSOid.PolicyInitechPubPerson) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyInitechPubBiz) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyInitechLimitedPerson) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyInitechLimitedBiz) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            // Last explicit check; its else supplies the text for any non-null policy that matched
            // none of the constants above.
            if (KSDer.byteCompare(policy, KSOid.PolicyInitechLimitedTax) == 0)
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
            else
                return new String(RSKSWKeystore.anyValidIdentifierName(""));
        }

        /**
         * Checks the message against a sequence of string literals and returns at the first one
         * equal to it, then handles numeric error codes, and finally echoes the message after a
         * prefix. String.equals is exact and case-sensitive, so a message differing by surrounding
         * spaces or letter case does not match a literal.
         */
        public String TranslateICRPErrorMessage(String errorMessage) {
            // Calling equals on the literal instead of on errorMessage means a null argument makes
            // each of these checks false rather than throwing a NullPointerException.
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWKeystore.anyValidIdentifierName("");
            // A null message also passes this test, because the literal's equals returns false for
            // null; the numeric checks below then fail too, and the fallback appends null, which
            // StringBuilder writes as the four characters "null".
            if (!"".equals(errorMessage) && !"".equals(errorMessage))
            {
                // Error codes arrive as decimal strings, so the int is converted with
                // Integer.toString and compared exactly; for example the message "-8841" matches
                // here, while "-8841 " with a trailing space or "8841" without the sign does not.
                if (Integer.toString(-8841).equals(errorMessage))
                    return RSKSWKeystore.anyValidIdentifierName("");
                if (Integer.toString(-8842).equals(errorMessage))
                    return RSKSWKeystore.anyValidIdentifierName("");
                if (Integer.toString(-8843).equals(errorMessage))
                    return RSKSWKeystore.anyValidIdentifierName("");
                // Only the four codes -8841 to -8844 have their own text; any other message,
                // numeric or not, reaches the else branch, which keeps the caller's text visible
                // by appending it after a fixed prefix, so "-8845" becomes the prefix followed by
                // "-8845".
                if (Integer.toString(-8844).equals(errorMessage))
                    return RSKSWKeystore.anyValidIdentifierName("");
                else
                    return (new StringBuilder(RSKSWKeystore.anyValidIdentifierName(""))).append(errorMessage).toString();
            } else
            {
                return RSKSWKeystore.anyValidIdentifierName("");
            }
        }

        /**
         * Formats one date or time field: values below 10 get a prefix string from the helper in
         * front of their decimal digits, and larger values are printed unchanged, so 7 becomes the
         * prefix plus "7" and 12 stays "12".
         */
        private String padNumber(int n) {
            // The test is a plain less-than, so negative numbers also take the prefixed branch: -3
            // becomes the prefix followed by "-3", sign included.
            if (n < 10) {
                return (new StringBuilder(RSKSWKeystore.anyValidIdentifierName(""))).append(String.valueOf(n)).toString();
            } else {
                return String.valueOf(n);
            }
        }

        /**
         * Produces year, month and day, then hour, minute and second, with separator text from the
         * helper after each of the six fields and once more before the hour.
         */
        public String TranslateDate(int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond) {
            // The year is printed with String.valueOf and never padded, so a year of 123 gives
            // "123", while month and day go through padNumber. Inserting at offset 0 of an empty
            // builder has the same effect as appending.
            String strDateMutKo = (new StringBuilder()).insert(0, String.valueOf(nYear)).append(RSKSWKeystore.anyValidIdentifierName("")).append(padNumber(nMonth)).append(RSKSWKeystore.anyValidIdentifierName(""
                                )).append(padNumber(nDay)).append(RSKSWKeystore.anyValidIdentifierName("")).toString();
                // The time part begins with its own separator text, so the two halves can be
                // joined without adding anything between them, and it ends with a separator after
                // the seconds.
                String strTimeMutKo = (new StringBuilder()).insert(0, RSKSWKeystore.anyValidIdentifierName("")).append(padNumber(nHour)).append(RSKSWKeystore.anyValidIdentifierName(""
                                )).append(padNumber(nMinute)).append(RSKSWKeystore.anyValidIdentifierName("")).append(padNumber(nSecond)).append(RSKSWKeystore.anyValidIdentifierName(""
                                )).toString();
                // Concatenates date then time; no locale or time zone is applied, and the fields
                // are used exactly as passed.
                return (new StringBuilder()).insert(0, strDateMutKo).append(strTimeMutKo).toString();
        }

        /**
         * Maps each listed error number to its own text with a switch; case order has no effect on
         * the result because each case label is a distinct constant.
         */
        public String TranslateKSExceptionErrorMessage(int errno) {
            switch(errno)
            {
                case -8714:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8141:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8000:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8352:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8351:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8053:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8052:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8009:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8008:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8915:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8914:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8913:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8912:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8911:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8506:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8505:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8504:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8503:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8502:
                    return RSKSWKeystore.anyValidIdentifierName("");

                case -8501:
                    return RSKSWKeystore.anyValidIdentifierName("");

                // Any number not listed above, including 0 and every positive value, returns this
                // default text.
                default:
                    return RSKSWKeystore.anyValidIdentifierName("");
            }
        }

    }

    /**
     * English-language implementation; unlike the Korean one, its texts come from two helpers,
     * RSKSWSidManager.anyValidIdentifierName and KSPkcs1.anyValidIdentifierName, alternating from
     * branch to branch.
     */
    public static final class EnglishTranslator implements KSTranslator {

        /**
         * Same first-match chain as the Korean version, but PolicyYessignBankBiz is moved up
         * behind PolicyYessignBankInsur and there are no Initech constants, so those policies fall
         * through to the final else.
         */
        public String TranslatePolicy(byte policy[]) {
            // Null is handled before any byteCompare call, since every later check hands the array
            // to it.
            if (policy == null)
                return RSKSWSidManager.anyValidIdentifierName("");
            if (KSDer.byteCompare(policy, KSOid.PolicyYessignPersonal) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyYessignBankInsur) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyYessignBankBiz) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyYessignLimitedUsage) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyYessignCreditCard) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySignkoreaSpecialPerson) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySignkoreaPubPerson) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySignkoreaPubBiz) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySignkoreaBankInsur) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySignkoreaCreditCard) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySignkoreaSilverPerson) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySigngatePubBiz) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySigngatePubPerson) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySigngateBankPerson) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySigngateBankLow) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicySigngateCreditCard) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyCrossCertPubPerson) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyCrossCertPubBiz) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyCrossCertPubServer) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyCrossCertLimitedBank) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyCrossCertLimitedStock) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyCrossCertLimitedClaim) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyCrossCertLimitedPerson) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyCrossCertLimitedBiz) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignPubPerson) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignPubBiz) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignPubServer) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignLimitedBank) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignLimitedStock) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignLimitedCreditCard) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignLimitedTradePerson) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignLimitedTradeBiz) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignLimitedTradeServer) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignSpecialPerson) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignSpecialBiz) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            if (KSDer.byteCompare(policy, KSOid.PolicyTradeSignSpecialServer) == 0)
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
            // PolicyGpki is the last explicit check here; every other non-null input ends in the
            // else branch below.
            if (KSDer.byteCompare(policy, KSOid.PolicyGpki) == 0)
                return new String(KSPkcs1.anyValidIdentifierName(""));
            else
                return new String(RSKSWSidManager.anyValidIdentifierName(""));
        }

        /**
         * Same structure as the Korean version: a chain of exact string matches where the first
         * match returns, then the four numeric codes, then a prefixed echo of the message; only
         * the helpers supplying each text differ.
         */
        public String TranslateICRPErrorMessage(String errorMessage) {
            // Calling equals on the literal keeps a null errorMessage from throwing; null ends up
            // appended as "null" by the fallback at the end of the block below.
            if ("".equals(errorMessage))
                return RSKSWSidManager.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return KSPkcs1.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWSidManager.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return KSPkcs1.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWSidManager.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return KSPkcs1.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWSidManager.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return KSPkcs1.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWSidManager.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return KSPkcs1.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWSidManager.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return KSPkcs1.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWSidManager.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return KSPkcs1.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWSidManager.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return KSPkcs1.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWSidManager.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return KSPkcs1.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWSidManager.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return KSPkcs1.anyValidIdentifierName("");
            if ("".equals(errorMessage))
                return RSKSWSidManager.anyValidIdentifierName("");
            // Entered for any message that is not equal to the literal, null included.
            if (!"".equals(errorMessage) && !"".equals(errorMessage))
            {
                // Matches "-8841" exactly; Integer.toString produces the plain signed decimal
                // form, so leading zeros or spaces in the message prevent a match.
                if (Integer.toString(-8841).equals(errorMessage))
                    return RSKSWSidManager.anyValidIdentifierName("");
                if (Integer.toString(-8842).equals(errorMessage))
                    return KSPkcs1.anyValidIdentifierName("");
                if (Integer.toString(-8843).equals(errorMessage))
                    return RSKSWSidManager.anyValidIdentifierName("");
                // Codes outside -8841 to -8844 reach the else, which keeps the original message
                // visible after a prefix from RSKSWSidManager.
                if (Integer.toString(-8844).equals(errorMessage))
                    return KSPkcs1.anyValidIdentifierName("");
                else
                    return (new StringBuilder(RSKSWSidManager.anyValidIdentifierName(""))).append(errorMessage).toString();
            } else
            {
                return KSPkcs1.anyValidIdentifierName("");
            }
        }

        /**
         * Same rule as the Korean padNumber, but the prefix for values below 10 comes from
         * KSPkcs1: 9 becomes that prefix plus "9", 10 stays "10", and negatives are also prefixed.
         */
        private String padNumber(int n) {
            if (n < 10) {
                return (new StringBuilder(KSPkcs1.anyValidIdentifierName(""))).append(String.valueOf(n)).toString();
            } else {
                return String.valueOf(n);
            }
        }

        /**
         * Orders the output as day, month text and year, then hour, minute and second, unlike the
         * Korean version's year-first order; the month is looked up in a table instead of being
         * printed as a number.
         */
        public String TranslateDate(int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond) {
            // Thirteen entries, index 0 holding the literal and indices 1 to 12 holding one helper
            // text each, so a month number from 1 to 12 selects its own entry; the table is
            // rebuilt on every call.
            final String[] monthArray = {"", KSPkcs1.anyValidIdentifierName(""), RSKSWSidManager.anyValidIdentifierName(""), KSPkcs1.anyValidIdentifierName(""), RSKSWSidManager.anyValidIdentifierName(""
                    ), KSPkcs1.anyValidIdentifierName(""), RSKSWSidManager.anyValidIdentifierName(""), KSPkcs1.anyValidIdentifierName(""), RSKSWSidManager.anyValidIdentifierName(""), KSPkcs1.anyValidIdentifierName(""
                    ), RSKSWSidManager.anyValidIdentifierName(""), KSPkcs1.anyValidIdentifierName(""), RSKSWSidManager.anyValidIdentifierName("")
            };
            // nMonth % 13 keeps the index within 0 to 12 for non-negative months: 12 selects index
            // 12, 13 wraps to index 0 and 14 to index 1. Java's remainder keeps the sign of the
            // dividend, so a negative month such as -1 gives index -1 and throws
            // ArrayIndexOutOfBoundsException. The day is padded, the year is not.
            String strDateMutKo = (new StringBuilder(padNumber(nDay))).append(KSPkcs1.anyValidIdentifierName("")).append(monthArray[nMonth % 13]).append(RSKSWSidManager.anyValidIdentifierName("")).append(String.valueOf(nYear)).toString();
            // Unlike the Korean time part, nothing is appended after the seconds; the text before
            // the hour separates the time from the year that ends the date part.
            String strTimeMutKo = (new StringBuilder()).insert(0, KSPkcs1.anyValidIdentifierName("")).append(padNumber(nHour)).append(RSKSWSidManager.anyValidIdentifierName("")).append(padNumber(nMinute)).append(KSPkcs1.anyValidIdentifierName("")).append(padNumber(nSecond)).toString();
            // Date first, then time, with no separator added here because the time part starts
            // with its own.
            return (new StringBuilder()).insert(0, strDateMutKo).append(strTimeMutKo).toString();
        }

        /**
         * Handles the same twenty error numbers as the Korean version, each with its own case, and
         * sends every other number to the default branch.
         */
        public String TranslateKSExceptionErrorMessage(int errno) {
            switch(errno)
            {
                case -8714:
                    return KSPkcs1.anyValidIdentifierName("");

                case -8141:
                    return RSKSWSidManager.anyValidIdentifierName("");

                case -8000:
                    return KSPkcs1.anyValidIdentifierName("");

                case -8352:
                    return RSKSWSidManager.anyValidIdentifierName("");

                case -8351:
                    return KSPkcs1.anyValidIdentifierName("");

                case -8053:
                    return KSPkcs1.anyValidIdentifierName("");

                case -8052:
                    return RSKSWSidManager.anyValidIdentifierName("");

                case -8009:
                    return KSPkcs1.anyValidIdentifierName("");

                case -8008:
                    return RSKSWSidManager.anyValidIdentifierName("");

                case -8915:
                    return RSKSWSidManager.anyValidIdentifierName("");

                case -8914:
                    return KSPkcs1.anyValidIdentifierName("");

                case -8913:
                    return RSKSWSidManager.anyValidIdentifierName("");

                case -8912:
                    return KSPkcs1.anyValidIdentifierName("");

                case -8911:
                    return RSKSWSidManager.anyValidIdentifierName("");

                case -8506:
                    return KSPkcs1.anyValidIdentifierName("");

                case -8505:
                    return RSKSWSidManager.anyValidIdentifierName("");

                case -8504:
                    return RSKSWSidManager.anyValidIdentifierName("");

                case -8503:
                    return KSPkcs1.anyValidIdentifierName("");

                case -8502:
                    return KSPkcs1.anyValidIdentifierName("");

                case -8501:
                    return RSKSWSidManager.anyValidIdentifierName("");

                // Unlisted numbers, such as -8001 or any positive value, get this fallback text.
                default:
                    return RSKSWSidManager.anyValidIdentifierName("");
            }
        }

    }

}
