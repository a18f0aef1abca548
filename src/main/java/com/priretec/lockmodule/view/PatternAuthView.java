/*
 * A LinearLayout that hosts a PatternView and runs three lock-pattern flows on top of LockManager.
 * In the first, a drawn pattern is authenticated. In the second, a new pattern is registered in
 * two entries that must match. In the third, the pattern is changed in three entries: current, new
 * and confirm. setPatternDetected is the hub: it reads the cells in the pattern field, branches on
 * nPatternMode and nPatternCnt, keeps hashes of earlier entries in fields between draws, and hands
 * the pattern characters to a PatternTimer tagged with a step code. regist, authentication,
 * changeVerify and change forward requests to LockManager. resultRegistration,
 * resultAuthentication, resultChange, reInputPattern and patternError turn an outcome into display
 * text, TTS strings, wrong-count updates and AuthenCallback results. setAuthenViewResult must be
 * called before any pattern is handled, and the Bundle given to setAddInfo decides which
 * LockManager request is used.
 */
package com.priretec.lockmodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.priretec.lockmodule.LockStrings;
import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.core.AuthenCallback;
import com.priretec.lockmodule.core.LockManager;
import com.priretec.lockmodule.core.PatternUtil;
import com.priretec.lockmodule.patternlock.Cell;
import com.priretec.lockmodule.patternlock.PatternDisplayMode;
import com.priretec.lockmodule.patternlock.PatternView;
import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.asm.context.LocalFailCountContext;
import com.dalleria.pattern.R;

import java.util.Arrays;
import java.util.List;

public class PatternAuthView extends LinearLayout
{
    private static final String CLASS_NAME                       = "";
    /**
     * Step codes handed to PatternTimer together with a delay; nPatternMode also holds values from
     * this set. setPatternDetected only has branches for PATTERN_NOTICE, PATTERN_TRYCOUNT_OVER and
     * PATTERN_CHANGE. Any other mode value, for example PATTERN_AUTH_LOCAL set through setMode(2),
     * reaches the default branch, which only wipes the drawn pattern's characters.
     */
    private static final int    PATTERN_RESET                    = 0;
    private static final int    PATTERN_REGIST                   = 1;
    private static final int    PATTERN_AUTH_LOCAL               = 2;
    private static final int    PATTERN_AUTH_REMOTE              = 3;
    private static final int    PATTERN_TRYCOUNT_OVER            = 4;
    private static final int    PATTERN_NOTICE                   = 5;
    private static final int    PATTERN_FINISH                   = 6;
    private static final int    PATTERN_CHANGE                   = 7;
    private static final int    PATTERN_CHANGE_VERIFY            = 8;
 
    /**
     * Short result codes of the same type that patternError takes as its error code; together with
     * the five declared near the end of the class they are all distinct values.
     */
    private static final short  ASMHELPER_SUCCESS                = (short) 0;
 
    private static final short  ASMHELPER_NOTRID                 = (short) 102;
 
    private static final short  ASMHELPER_UNKNOWN                = (short) 255;

    /**
     * First argument of AuthenCallback.AuthenMessage, telling the receiver which text slot a
     * string belongs to. MODE_TTS is 3 and MODE_CANCEL_TTS is 4, so the values still run 0 to 7
     * without repeats despite the declaration order.
     */
    public static final int     MODE_TITLE                       = 0;
    public static final int     MODE_CONTENT                     = 1;
    public static final int     MODE_DESC                        = 2;
    public static final int     MODE_CANCEL_TTS                  = 4;
    public static final int     MODE_TTS                         = 3;
    public static final int     MODE_AUTH_TEXT                   = 5;
    public static final int     MODE_REG_TEXT                    = 6;
    public static final int     MODE_REMOVE_DESC                 = 7;

    private static final String TAG                              = PatternAuthView.class.getSimpleName();

    /**
     * Starts at PATTERN_NOTICE, so a view whose mode is never set treats each drawn pattern as an
     * authentication attempt and queues the PATTERN_AUTH_LOCAL step.
     */
    int                         nPatternMode                     = PATTERN_NOTICE;
    /**
     * Both timers are static, so every instance of this view shares them. Building a second view
     * replaces the standby timer reference that the first view's setTimer would restart, and
     * setPatternDetected and the change flow overwrite the shared timer field.
     */
    static PatternTimer         timer;
    static private PatternTimer standbytimer;

    /**
     * Hashes of earlier entries kept between calls of setPatternDetected. strFristPatternHash and
     * strSecondPatternHash hold the current and new pattern during a change, and
     * strPrevPatternHash holds the first entry during registration. strFristPatternAuthBioHash
     * holds the current pattern's bio hash, which is attached to the final change step. All are
     * SHA-256 hash strings from LockManager, never the raw cells.
     */
    private String              strFristPatternHash;
    private String              strSecondPatternHash;
    private String              strPrevPatternHash;
    private String              strFristPatternAuthBioHash;
    /**
     * Receiver of every message and result. It stays null until setAuthenViewResult is called, and
     * nearly every branch of setPatternDetected and of the result methods dereferences it.
     */
    AuthenCallback           iAuthenViewResult                = null;
    LockManager                 lockManager;

    LockStrings                 patternUiHelper;

    public static final String  BIO_PATTERN_AAID                 = "";

    /**
     * nWrongCnt counts failed authentications or change verifications and is sent with each
     * message. nPatternCnt is the step inside a multi-entry flow: 0 or 1 during registration, 0 to
     * 2 during a change.
     */
    int                         nWrongCnt                        = 0;
    int                         nPatternCnt                      = 0;
   
    /**
     * Set by setAddInfo and read by regist, authentication, resultAuthentication and the change
     * steps. authentication and resultAuthentication read it without a null check, and regist
     * treats null as a failed registration.
     */
    private Bundle                mAddInfo;
    boolean                     isTimerStarted                   = false;
    /**
     * Returned by isPatternInputed(). It is set false whenever a drawing is rejected and true when
     * a result locks the view or a flow hands a pattern on for processing.
     */
    boolean                     isPatternInputed                 = false;
    private Context             mContext;
    /*************** Custom View ****************/
    PatternView                 patternView;
    List<Cell>                  pattern;
    PatternDesign               patternDesign;
    /**
     * Holds the one pending clear. Each place that schedules a PATTERN_RESET through this field
     * stops the previous instance before replacing it, so an older clear cannot fire on a newer
     * drawing. The 500 ms step timers are local and are not covered by this.
     */
    PatternTimer                mClearTimer                      = null;

    private boolean             mEnableTouch                     = true;

    /**
     * Skips initView, so patternView, patternDesign, lockManager and patternUiHelper stay null and
     * any method that uses them throws a NullPointerException. Only the constructors taking an
     * AttributeSet build the layout.
     */
    public PatternAuthView(Context context)
    {
        super(context);
        OnePassLogger.d(CLASS_NAME, "",
                        LockStrings.getString(""));
        mContext = context;
        OnePassLogger.d(CLASS_NAME, "",
                        PatternManager.getText(""));
    }

    /**
     * Builds the layout through initView but, unlike the three- and four-argument constructors,
     * never calls getAttrs.
     */
    public PatternAuthView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        OnePassLogger.d(CLASS_NAME, "",
                        LockStrings.getString(""));
        mContext = context;
        initView();
        OnePassLogger.d(CLASS_NAME, "", PatternManager.getText(""));
    }

    public PatternAuthView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        OnePassLogger.d(CLASS_NAME, "",
                        LockStrings.getString(""));
        mContext = context;
        initView();
        // getAttrs runs after initView, so any styled attribute handling would see an already
        // inflated PatternView.
        getAttrs(attrs);
        OnePassLogger.d(CLASS_NAME, "",
                        PatternManager.getText(""));
    }

    public PatternAuthView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        OnePassLogger.d(CLASS_NAME, "",
                        LockStrings.getString(""));
        mContext = context;
        initView();
        getAttrs(attrs, defStyleRes);
        OnePassLogger.d(CLASS_NAME, "",
                        PatternManager.getText(""));
    }

    private void getAttrs(AttributeSet attrs)
    {
        OnePassLogger.d(CLASS_NAME, LockStrings.getString(""), PatternManager.getText(""));
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PatternView);
        setTypeArray(ta);
        OnePassLogger.d(CLASS_NAME, LockStrings.getString(""), PatternManager.getText(""));
    }

    private void getAttrs(AttributeSet attrs, int defStyle)
    {
        OnePassLogger.d(CLASS_NAME, LockStrings.getString(""), PatternManager.getText(""));
        // defStyle goes in as the default style attribute, with 0 as the default style resource.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PatternView, defStyle, 0);
        setTypeArray(ta);
        OnePassLogger.d(CLASS_NAME, LockStrings.getString(""), PatternManager.getText(""));
    }

    private void setTypeArray(TypedArray array)
    {
    }

    /**
     * 사용자의 인증 로직을 처리한 결과를 받기위한 메소드
     */
    public void setAuthenViewResult(AuthenCallback object)
    {
        OnePassLogger.d(CLASS_NAME, LockStrings.getString(""),
                        PatternManager.getText(""));
        // Must happen before the first drawing: setTTS, setPatternDetected and every result method
        // call this object without a null check.
        this.iAuthenViewResult = object;
        OnePassLogger.d(CLASS_NAME, LockStrings.getString(""), PatternManager.getText(""));
    }

    /**
     * 대기 타이머를 다시 시작하는 메소드
     */
    public void setTimer()
    {
        // Restarts only when a standby time is configured, which is the same condition under which
        // initView creates standbytimer. On a view built with the one-argument constructor,
        // patternDesign is null and this throws.
        if (patternDesign.getStandbyTimer() != 0)
        {
            OnePassLogger.i(CLASS_NAME, LockStrings.getString(""), PatternManager.getText(""));
            standbytimer.stop();
            standbytimer.start();
        }
    }

    /**
     * inflate한 뷰 객체를 참조하고 초기 설정 작업을 하는 메소드
     */
    private void initView()
    {
        OnePassLogger.d(CLASS_NAME, LockStrings.getString(""), PatternManager.getText(""));
        String service = LockStrings.getString("");
        LayoutInflater inflater;
        inflater = (LayoutInflater) getContext().getSystemService(service);
        // Inflates with attachToRoot true, so the inflated PatternView becomes a child of this
        // layout and the findViewById below can find it. Both ids come from getResourceId, which
        // yields 0 when no resource of that name and type exists.
        inflater.inflate(getResourceId(PatternManager.getText(""), LockStrings.getString("")), this, true);

        // The design, string helper and LockManager are all obtained from the context here. Later
        // code reads them without null checks, so they must exist before any listener fires.
        patternDesign = PatternDesign.getInstance(getContext());
        patternUiHelper = new LockStrings(patternDesign, getContext());
        lockManager = LockManager.getInstance(getContext());

        patternView = (PatternView) findViewById(getResourceId(PatternManager.getText(""), LockStrings.getString("")));
        // Sizes and line width are applied before initPattern, so the first layout already uses
        // the design values.
        patternView.setDotSize(patternDesign.getDotSize());
        patternView.setDotSizeActivated(patternDesign.getDotSizeActivated());
        patternView.setPathWidth(patternDesign.getLineWidth());
        patternView.initPattern();
        // PatternView and both listeners registered below each receive this view, which is how
        // drawing events can reach setTimer and setPatternDetected.
        patternView.setPatternTimer(this);

        // A freshly built view starts with no failures, whatever count LockManager may hold.
        nWrongCnt = 0;

        // getStandbyTimer is multiplied by 1000, so a value of 30 gives 30000 for both timing
        // arguments of the standby timer, which is tagged PATTERN_FINISH. A value of 0 creates no
        // timer at all.
        int nTimeout = patternDesign.getStandbyTimer() * 1000;

        if (nTimeout != 0)
        {
            // Assigning the static field replaces the reference shared by every instance of this
            // view.
            standbytimer = new PatternTimer(this, nTimeout, nTimeout, PATTERN_FINISH, "".toCharArray());
            standbytimer.start();
        }

        patternView.setOnClickListener(new TimerStartListener(this));
        patternView.setOnPatternListener(new PatternViewListener(this));
        OnePassLogger.d(CLASS_NAME, PatternManager.getText(""), LockStrings.getString(""));

    }

    /**
     * PatternView에 사용자의 절짓인식 처리를 허용/차단하기 위한 메소드
     */
    public void setInputEnable(boolean _enable)
    {
        OnePassLogger.d(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString(""));
        OnePassLogger.i(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString("") + _enable);
        // Only PatternView's input flag changes; the pattern already drawn and the flow state stay
        // as they are.
        patternView.setInputEnabled(_enable);
        OnePassLogger.d(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString(""));
    }

    /**
     * 패턴인식의 결과를 받아서 TTS 효과음을 내기 위한 메소드
     * 
     * @param sTTS:TTS로
     *            출력할 문자열
     */
    final void setTTS(String sTTS)
    {
        // Each call sends one separate MODE_TTS message with the current wrong count, so the
        // several setTTS calls in a row elsewhere arrive as several messages.
        iAuthenViewResult.AuthenMessage(MODE_TTS, sTTS, nWrongCnt);
    }

    private char[] getPatternCharArray()
    {
        // Room for n cells of Cell.SIZE chars, n-1 commas, n-1 spaces and the two brackets, as in
        // a list printed as [a, b, c]. With n = 3 the length is 3*Cell.SIZE + 2 + 2 + 2. This
        // assumes each cell's chars are exactly Cell.SIZE long. With n = 0 the length is 0 and
        // writing the opening bracket fails, which is why setPatternDetected checks the minimum
        // length first.
        char[] chResult = new char[pattern.size() * Cell.SIZE + (pattern.size() - 1) + (pattern.size() - 1) + 2];
        chResult[0] = '[';

        int nChResultIdx = 1, nPatternSizeIdx = 0;

        for (Cell cell : pattern)
        {
            char[] value = cell.getChars();
            System.arraycopy(value, 0, chResult, nChResultIdx, value.length);

            nChResultIdx += value.length;

            // nPatternSizeIdx counts cells already copied, so the separator follows every cell
            // except the last. With 3 cells, ", " is written after the first and second cells
            // only.
            if (nPatternSizeIdx++ < pattern.size() - 1)
            {
                chResult[nChResultIdx++] = ',';
                chResult[nChResultIdx++] = ' ';
            }

            // The array returned by getChars is wiped once its chars are in chResult.
            PatternUtil.wipeChars(value);
        }

        // When every cell is exactly Cell.SIZE long, this bracket lands in the final slot of
        // chResult.
        chResult[nChResultIdx] = ']';

        return chResult;
    }

    /**
     * PatternView가 유저의 터치를 인식한 결과를 정리하는 메소드
     */
    final void setPatternDetected()
    {
        OnePassLogger.d(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString(""));

        // Drawings shorter than the design minimum are refused before any hash, easy-pattern check
        // or request. nPatternCnt is left unchanged, so a multi-entry flow stays at the same step.
        if (pattern.size() < patternDesign.getMinPatternLength())
        {
            OnePassLogger.w(CLASS_NAME,
                            PatternManager.getText(""),
                            LockStrings.getString(""));
            isPatternInputed = false;
            iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getShortPatternMessage(), nWrongCnt);

            // The extra announcement depends on the mode. PATTERN_TRYCOUNT_OVER sends one TTS
            // ending in the retry hint, and PATTERN_NOTICE sends two TTS messages. Any other mode
            // sends only the MODE_DESC text above.
            if (nPatternMode == PATTERN_TRYCOUNT_OVER)
            {
                // only tts
                setTTS(getResources().getString(getResourceId(PatternManager.getText(""),
                                                              LockStrings.getString(""))) +
                       getResources().getString(getResourceId(PatternManager.getText(""),
                                                              LockStrings.getString(""))) +
                       PatternManager.getText("") + patternUiHelper.getShortPatternMessage() +
                       LockStrings.getString("") + patternUiHelper.getRetryHint());
            } else if (nPatternMode == PATTERN_NOTICE)
            {
                setTTS(getResources().getString(getResourceId(PatternManager.getText(""),
                                                              LockStrings.getString(""))) +
                       getResources().getString(getResourceId(PatternManager.getText(""),
                                                              LockStrings.getString(""))) +
                       PatternManager.getText("") + patternUiHelper.getShortPatternMessage());

                setTTS(getResources().getString(getResourceId(LockStrings.getString(""),
                                                              PatternManager.getText(""))));
            }

            patternView.setDisplayMode(PatternDisplayMode.DEFAULT);
            if (mClearTimer != null)
                mClearTimer.stop();

            // The refused drawing is cleared by a PATTERN_RESET step queued after 3000 ms.
            mClearTimer = new PatternTimer(this, 3000, 3000, PATTERN_RESET, null);
            isTimerStarted = true;
            mClearTimer.start();

            OnePassLogger.d(CLASS_NAME,
                            LockStrings.getString(""),
                            PatternManager.getText(""));
            return;
        }

        // Built only after the length check. The hash comparisons below use this bracketed form,
        // while the easy-pattern checks use the separate digit form from getInputString.
        char[] chPattern = getPatternCharArray();

        OnePassLogger.i(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText("") + nPatternMode);

        switch (nPatternMode)
        {
        // Authentication: the bracketed pattern is queued with PATTERN_AUTH_LOCAL after 100 ms. An
        // exception while creating or starting the timer is only logged, and execution still
        // reaches the wipe after the switch.
        case PATTERN_NOTICE:
            OnePassLogger.d(CLASS_NAME,
                            LockStrings.getString(""),
                            PatternManager.getText(""));
            try
            {
                timer = new PatternTimer(this, 100, 100, PATTERN_AUTH_LOCAL, chPattern);
                isTimerStarted = true;
                timer.start();
            } catch (Exception e)
            {
                OnePassLogger.e(CLASS_NAME,
                                LockStrings.getString(""),
                                PatternManager.getText("") + e.getMessage());
            }

            break;
        // In this mode a drawing is registered in two entries. A drawing found in the design's
        // pattern list is refused at either entry before any hash is taken, and easyPatternCompare
        // sends the user back to the first entry.
        case PATTERN_TRYCOUNT_OVER:
            OnePassLogger.d(CLASS_NAME,
                            LockStrings.getString(""),
                            PatternManager.getText(""));
            if (isContainPattern(getInputString(pattern)))
            {
                OnePassLogger.w(CLASS_NAME,
                                LockStrings.getString(""),
                                PatternManager.getText(""));
                easyPatternCompare();

                OnePassLogger.d(CLASS_NAME,
                                LockStrings.getString(""),
                                PatternManager.getText(""));
                return;
            }

            // First entry: only its hash is kept, the chars are wiped, and the confirm prompt with
            // its TTS is sent. The reset timer is local, so a later replacement of mClearTimer
            // does not stop it.
            if (0 == nPatternCnt)
            {
                strPrevPatternHash = lockManager.getSHA256Hash(chPattern);
                nPatternCnt++;
                iAuthenViewResult.AuthenMessage(MODE_CONTENT, patternUiHelper.getFirstTitle(), nWrongCnt);
                iAuthenViewResult.AuthenMessage(MODE_TITLE, patternUiHelper.getFirstGuide(), nWrongCnt);
                iAuthenViewResult.AuthenMessage(MODE_DESC, "", nWrongCnt);
                iAuthenViewResult.AuthenMessage(MODE_TTS,
                                                getResources().getString(
                                                               getResourceId(LockStrings.getString(""),
                                                                             PatternManager.getText(""))) +
                                                getResources().getString(
                                                               getResourceId(LockStrings.getString(""),
                                                                             PatternManager.getText(""))) +
                                                getResources().getString(
                                                               getResourceId(LockStrings.getString(""),
                                                                             PatternManager.getText(""))),
                                                nWrongCnt);

                PatternUtil.wipeChars(chPattern);

                OnePassLogger.i(CLASS_NAME,
                                LockStrings.getString(""),
                                PatternManager.getText(""));
                PatternTimer nextTimer = new PatternTimer(this, 500, 500, PATTERN_RESET, null);
                isTimerStarted = true;
                nextTimer.start();
            } else if (nPatternCnt > 0)
            {
                OnePassLogger.i(CLASS_NAME,
                                LockStrings.getString(""),
                                PatternManager.getText(""));
                // Second entry: its hash must equal the first entry's. On a mismatch nPatternCnt
                // returns to 0, so the user starts over from the first entry rather than only
                // re-confirming.
                String strPatternHash = lockManager.getSHA256Hash(chPattern);
                if (!strPrevPatternHash.equals(strPatternHash))
                {
                    OnePassLogger.i(CLASS_NAME,
                                    LockStrings.getString(""),
                                    PatternManager.getText(""));
                    isPatternInputed = false;
                    iAuthenViewResult.AuthenMessage(MODE_TITLE, patternUiHelper.getMismatchTitle(), nWrongCnt);
                    iAuthenViewResult.AuthenMessage(MODE_CONTENT, patternUiHelper.getRetryHint(), nWrongCnt);
                    iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getMismatchDetail(), nWrongCnt);

                    iAuthenViewResult.AuthenMessage(MODE_TTS,
                                                    getResources().getString(
                                                                   getResourceId(LockStrings.getString(""),
                                                                                 PatternManager.getText(""))) +
                                                    getResources().getString(
                                                                   getResourceId(LockStrings.getString(""),
                                                                                 PatternManager.getText(""))) +
                                                    patternUiHelper.getMismatchDetail() +
                                                    getResources().getString(
                                                                   getResourceId(LockStrings.getString(""),
                                                                                 PatternManager.getText(""))) +
                                                    patternUiHelper.getRetryHint(),
                                                    nWrongCnt);
                    patternView.setDisplayMode(PatternDisplayMode.DEFAULT);
                    if (mClearTimer != null)
                        mClearTimer.stop();

                    mClearTimer = new PatternTimer(this, 3000, 3000, PATTERN_RESET, null);
                    isTimerStarted = true;
                    mClearTimer.start();
                    nPatternCnt = 0;

                    PatternUtil.wipeChars(chPattern);

                    OnePassLogger.d(CLASS_NAME,
                                    LockStrings.getString(""),
                                    PatternManager.getText(""));
                    return;
                }

                OnePassLogger.i(CLASS_NAME,
                                LockStrings.getString(""),
                                PatternManager.getText(""));

                isPatternInputed = true;
                // A matching second entry is queued with PATTERN_REGIST after 100 ms, and the
                // counter returns to 0 for any later registration.
                new PatternTimer(this, 100, 100, PATTERN_REGIST, chPattern).start();
                nPatternCnt = 0;
            }

            break;
        // A change takes three entries tracked by nPatternCnt: 0 is the current pattern, 1 the new
        // pattern, 2 its confirmation. The easy-pattern list is checked only from entry 1 on, so a
        // listed pattern may still be drawn as the current one.
        case PATTERN_CHANGE:
            OnePassLogger.d(CLASS_NAME,
                            LockStrings.getString(""),
                            PatternManager.getText(""));
            if (this.nPatternCnt != 0 && isContainPattern(getInputString(pattern)))
            {
                OnePassLogger.w(CLASS_NAME,
                                LockStrings.getString(""),
                                PatternManager.getText(""));
                bioEasyPatternCompare();

                OnePassLogger.d(CLASS_NAME,
                                LockStrings.getString(""),
                                PatternManager.getText(""));

                return;
            }

            OnePassLogger.i(CLASS_NAME,
                            LockStrings.getString(""),
                            PatternManager.getText("") + this.nPatternCnt);
            // Current pattern: its hash and its bio hash from LockManager are kept, and the
            // pattern is queued with PATTERN_CHANGE_VERIFY plus mAddInfo after 500 ms. nPatternCnt
            // is not advanced by this method at this entry.
            if (0 == this.nPatternCnt)
            {
                strFristPatternHash = lockManager.getSHA256Hash(chPattern);
                strFristPatternAuthBioHash = lockManager.loadBioAuthHash(chPattern);
                timer = new PatternTimer(this, 500, 500, PATTERN_CHANGE_VERIFY, chPattern);
                timer.setExtras(mAddInfo);
                isTimerStarted = true;
                timer.start();
            } else if (this.nPatternCnt > 0)
            {
                if (1 == this.nPatternCnt)
                {
                    strSecondPatternHash = lockManager.getSHA256Hash(chPattern);
                    // Unless PatternDesign allows reuse, a new pattern whose hash equals the
                    // current one is refused. nPatternCnt stays 1, so the next drawing is again
                    // taken as the new pattern, and the clear uses the shared timer field rather
                    // than mClearTimer.
                    if (patternDesign.getAllowSameNewPattern() == false)
                    {
                        if (strFristPatternHash.equals(strSecondPatternHash))
                        {
                            OnePassLogger.w(CLASS_NAME,
                                            LockStrings.getString(""),
                                            PatternManager.getText(""));

                            iAuthenViewResult.AuthenMessage(MODE_CONTENT,
                                                            patternUiHelper.getSamePatternMessage(),
                                                            nWrongCnt);
                            iAuthenViewResult.AuthenMessage(MODE_TITLE,
                                                            patternUiHelper.getInputMessage(),
                                                            nWrongCnt);
                            iAuthenViewResult.AuthenMessage(MODE_DESC,
                                                            patternUiHelper.getPatternGuideMessage(),
                                                            nWrongCnt);
                            patternView.setDisplayMode(PatternDisplayMode.DEFAULT);
                            timer = new PatternTimer(this, 2000, 2000, PATTERN_RESET, null);
                            isTimerStarted = true;
                            timer.start();
                            PatternUtil.wipeChars(chPattern);

                            OnePassLogger.d(CLASS_NAME,
                                            LockStrings.getString(""),
                                            PatternManager.getText(""));
                            return;
                        }
                    }

                    iAuthenViewResult.AuthenMessage(MODE_CONTENT, patternUiHelper.getConfirmTitle(), nWrongCnt);
                    iAuthenViewResult.AuthenMessage(MODE_TITLE, patternUiHelper.getConfirmGuide(), nWrongCnt);
                    iAuthenViewResult.AuthenMessage(MODE_DESC, "", nWrongCnt);
                    OnePassLogger.i(CLASS_NAME,
                                    LockStrings.getString(""),
                                    PatternManager.getText(""));
                    // An accepted new pattern moves the flow to confirmation. The break leaves the
                    // whole switch, so the entry-2 check below is not reached in the same call.
                    nPatternCnt++;
                    PatternTimer nextTimer = new PatternTimer(this, 500, 500, PATTERN_RESET, null);
                    isTimerStarted = true;
                    nextTimer.start();
                    break;
                }
                if (2 == this.nPatternCnt)
                {
                    String strPatternHash = lockManager.getSHA256Hash(chPattern);
                    // The confirmation must match the new pattern's hash. On a mismatch
                    // nPatternCnt goes back to 1, keeping the verified current pattern and asking
                    // only for a new pattern again.
                    if (!strSecondPatternHash.equals(strPatternHash))
                    {
                        OnePassLogger.i(CLASS_NAME,
                                        LockStrings.getString(""),
                                        PatternManager.getText(""));

                        isPatternInputed = false;
                        iAuthenViewResult.AuthenMessage(MODE_TITLE, patternUiHelper.getInputMessage(), nWrongCnt);
                        iAuthenViewResult.AuthenMessage(MODE_CONTENT,
                                                        patternUiHelper.getSamePatternMessage(),
                                                        nWrongCnt);
                        iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getMismatchDetail(), nWrongCnt);
                        patternView.setDisplayMode(PatternDisplayMode.DEFAULT);
                        if (mClearTimer != null)
                            mClearTimer.stop();
                        mClearTimer = new PatternTimer(this, 2000, 2000, PATTERN_RESET, null);
                        isTimerStarted = true;
                        mClearTimer.start();
                        nPatternCnt = 1;

                        PatternUtil.wipeChars(chPattern);
                        return;
                    }

                    isPatternInputed = true;
                    // The confirmed pattern goes out with step PATTERN_CHANGE after 100 ms,
                    // carrying the current pattern's bio hash as the message and mAddInfo as
                    // extras. Both plain hashes are then dropped, and nPatternCnt returns to 1.
                    PatternTimer changeTimer = new PatternTimer(this, 100, 100, PATTERN_CHANGE, chPattern);
                    changeTimer.setMessage(strFristPatternAuthBioHash);

                    changeTimer.setExtras(mAddInfo);
                    changeTimer.start();

                    strFristPatternHash = null;
                    strSecondPatternHash = null;

                    nPatternCnt = 1;
                }
            }

            break;
        default:
            break;
        }

        // Every path that reaches this point leaves isPatternInputed false, including the branches
        // that set it to true just before their break. Only the early returns above keep the value
        // they set.
        PatternUtil.wipeChars(chPattern);
        isPatternInputed = false;

        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
    }

    /**
     * 사용할 수 없는 쉬운 패턴이 입력되었을 때 안내 메시지를 표시하고
     * 패턴 입력을 처음부터 다시 받도록 초기화하는 메소드
     */
    private void easyPatternCompare()
    {
        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
        // Used in the registration flow. At entry 0 the hint text is shown; at the confirm entry
        // the mismatch detail is shown instead, each with its own TTS. Either way nPatternCnt
        // returns to 0 and the drawing is cleared by a PATTERN_RESET step after 3000 ms.
        isPatternInputed = false;
        iAuthenViewResult.AuthenMessage(MODE_TITLE, patternUiHelper.getMismatchTitle(), nWrongCnt);
        iAuthenViewResult.AuthenMessage(MODE_CONTENT, patternUiHelper.getRetryHint(), nWrongCnt);
        if (0 == nPatternCnt)
        {
            iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getHintMessage(), nWrongCnt);
            iAuthenViewResult.AuthenMessage(MODE_TTS,
                                            getResources().getString(
                                                           getResourceId(LockStrings.getString(""),
                                                                         PatternManager.getText(""))) +
                                            getResources().getString(
                                                           getResourceId(LockStrings.getString(""),
                                                                         PatternManager.getText(""))) +
                                            patternUiHelper.getHintMessage() + patternUiHelper.getRetryHint(),
                                            nWrongCnt);

            OnePassLogger.i(CLASS_NAME,
                            LockStrings.getString(""),
                            PatternManager.getText(""));
        } else
        {
            iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getMismatchDetail(), nWrongCnt);

            OnePassLogger.i(CLASS_NAME,
                            LockStrings.getString(""),
                            PatternManager.getText(""));
            iAuthenViewResult.AuthenMessage(MODE_TTS,
                                            getResources().getString(
                                                           getResourceId(LockStrings.getString(""),
                                                                         PatternManager.getText(""))) +
                                            getResources().getString(
                                                           getResourceId(LockStrings.getString(""),
                                                                         PatternManager.getText(""))) +
                                            patternUiHelper.getMismatchDetail() +
                                            getResources().getString(getResourceId(LockStrings.getString(""),
                                                                                   PatternManager.getText(""))) +
                                            patternUiHelper.getRetryHint(),
                                            nWrongCnt);
        }

        patternView.setDisplayMode(PatternDisplayMode.DEFAULT);
        if (mClearTimer != null)
            mClearTimer.stop();

        mClearTimer = new PatternTimer(this, 3000, 3000, PATTERN_RESET, null);
        isTimerStarted = true;
        mClearTimer.start();
        nPatternCnt = 0;

        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
    }

    private void bioEasyPatternCompare()
    {
        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
        // Change-flow counterpart, reached only with nPatternCnt not 0. At 1 it shows the hint,
        // and at 2 the mismatch detail. With any other count only the title and content are sent.
        // nPatternCnt then becomes 1, so the user redraws the new pattern without repeating the
        // verification of the current one.
        isPatternInputed = false;
        iAuthenViewResult.AuthenMessage(MODE_TITLE, patternUiHelper.getInputMessage(), nWrongCnt);
        iAuthenViewResult.AuthenMessage(MODE_CONTENT, patternUiHelper.getSamePatternMessage(), nWrongCnt);
        if (1 == nPatternCnt)
        {
            OnePassLogger.i(CLASS_NAME,
                            LockStrings.getString(""),
                            PatternManager.getText(""));
            iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getHintMessage(), nWrongCnt);

            iAuthenViewResult.AuthenMessage(MODE_TTS,
                                            getResources().getString(
                                                           getResourceId(LockStrings.getString(""),
                                                                         PatternManager.getText(""))) +
                                            getResources().getString(
                                                           getResourceId(LockStrings.getString(""),
                                                                         PatternManager.getText(""))) +
                                            patternUiHelper.getHintMessage() + patternUiHelper.getRetryHint(),
                                            nWrongCnt);

        } else if (2 == nPatternCnt)
        {
            OnePassLogger.i(CLASS_NAME,
                            LockStrings.getString(""),
                            PatternManager.getText(""));
            iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getMismatchDetail(), nWrongCnt);
            iAuthenViewResult.AuthenMessage(MODE_TTS,
                                            getResources().getString(
                                                           getResourceId(LockStrings.getString(""),
                                                                         PatternManager.getText(""))) +
                                            getResources().getString(
                                                           getResourceId(LockStrings.getString(""),
                                                                         PatternManager.getText(""))) +
                                            patternUiHelper.getMismatchDetail() +
                                            getResources().getString(getResourceId(LockStrings.getString(""),
                                                                                   PatternManager.getText(""))) +
                                            patternUiHelper.getRetryHint(),
                                            nWrongCnt);
        }

        patternView.setDisplayMode(PatternDisplayMode.DEFAULT);
        if (mClearTimer != null)
            mClearTimer.stop();
        mClearTimer = new PatternTimer(this, 3000, 3000, PATTERN_RESET, null);
        isTimerStarted = true;
        mClearTimer.start();
        nPatternCnt = 1;

        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
    }

    private boolean isContainPattern(final char[] chPattern)
    {
        // Compares the digit form with each entry of the design's list and stops at the first
        // equal one; an empty list gives false.
        final List<String> list = patternDesign.getPatternList();
        boolean bIsContain = false;

        for (String s : list)
        {
            if (Arrays.equals(s.toCharArray(), chPattern))
            {
                bIsContain = true;
                break;
            }
        }

        // The argument is wiped before returning, so callers must pass an array they no longer
        // need, as the fresh result of getInputString is.
        PatternUtil.wipeChars(chPattern);
        return bIsContain;
    }

    /**
     * 입력된 셀 목록을 '1'~'9'의 셀 번호 문자 배열로 변환하는 메소드
     */
    private char[] getInputString(List<Cell> nodes)
    {
        char[] _one = {};
        char[] _two = {};
        char[] _three = {};
        char[] _four = {};
        char[] _five = {};
        char[] _six = {};
        char[] _seven = {};
        char[] _eight = {};
        char[] _nine = {};

        char[] stringBuffer = new char[nodes.size()];
        for (int i = 0; i < nodes.size(); i++)
        {
            char[] val = nodes.get(i).getChars();
            if (Arrays.equals(_one, val))
            {
                stringBuffer[i] = '1';
            } else if (Arrays.equals(_two, val))
            {
                stringBuffer[i] = '2';
            } else if (Arrays.equals(_three, val))
            {
                stringBuffer[i] = '3';
            } else if (Arrays.equals(_four, val))
            {
                stringBuffer[i] = '4';
            } else if (Arrays.equals(_five, val))
            {
                stringBuffer[i] = '5';
            } else if (Arrays.equals(_six, val))
            {
                stringBuffer[i] = '6';
            } else if (Arrays.equals(_seven, val))
            {
                stringBuffer[i] = '7';
            } else if (Arrays.equals(_eight, val))
            {
                stringBuffer[i] = '8';
            } else if (Arrays.equals(_nine, val))
            {
                stringBuffer[i] = '9';
            }

            // Each cell's getChars array is wiped after comparison, and the nine reference arrays
            // are wiped after the loop.
            PatternUtil.wipeChars(val);
        }

        PatternUtil.wipeChars(_one);
        PatternUtil.wipeChars(_two);
        PatternUtil.wipeChars(_three);
        PatternUtil.wipeChars(_four);
        PatternUtil.wipeChars(_five);
        PatternUtil.wipeChars(_six);
        PatternUtil.wipeChars(_seven);
        PatternUtil.wipeChars(_eight);
        PatternUtil.wipeChars(_nine);

        return stringBuffer;
    }

    /**
     * 패턴을 등록하기 위해서 LockManager로 전달하는 메소드
     * 등록이 실패하면 메시지를 처리 하는 UI 영역을 제어한다.
     */
    final void regist(char[] _chPattern)
    {
        OnePassLogger.d(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString(""));
        // bProcessResult stays false when mAddInfo is null, so a missing Bundle reaches the user
        // as a failed registration.
        boolean bProcessResult = false;

        if (_chPattern != null && _chPattern.length > 0)
        {
            if (mAddInfo != null)
            {
                // When the value read from mAddInfo matches the literal it is compared with,
                // registration goes through reqBioRegister with mAuthenPatternHandler set first.
                // This method then returns without calling resultRegistration.
                if ("".equals(mAddInfo.getString("")))
                {
                    OnePassLogger.i(CLASS_NAME,
                                    PatternManager.getText(""),
                                    LockStrings.getString(""));
                    lockManager.setAuthenPatternHandler(mAuthenPatternHandler);
                    lockManager.reqBioRegister(_chPattern);

                    OnePassLogger.d(CLASS_NAME,
                                    PatternManager.getText(""),
                                    LockStrings.getString(""));

                    return;
                }

                // Registration is synchronous: its boolean result decides the message shown right
                // below.
                bProcessResult = lockManager.reqRegister(_chPattern);
            }

            resultRegistration(bProcessResult);

        } else
        {
            // A null or empty pattern is only logged; neither resultRegistration nor the callback
            // is reached.
            OnePassLogger.w(CLASS_NAME,
                            PatternManager.getText(""),
                            LockStrings.getString(""));
        }

        OnePassLogger.d(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString(""));
    }

    /**
     * LockManager의 reqRegister 결과를 받아서 Application에 전달하고
     * 실패 시에는 메시지를 처리하기 위한 메소드
     */
    final void resultRegistration(final boolean isSuccess)
    {
        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText("") + isSuccess);
        String strMessage = "";
        if (isSuccess)
        {
            // On success the view and its input are disabled. The finish text is then sent with
            // PATTERN_FINISH as the mode and a count of 0, followed by AuthenResult(true) with the
            // current mode.
            patternView.setEnabled(false);
            patternView.setInputEnabled(false);

            strMessage = getResources().getString(getResourceId(LockStrings.getString(""),
                                                                PatternManager.getText(""))) +
                         getResources().getString(getResourceId(LockStrings.getString(""),
                                                                PatternManager.getText("")));
            
            iAuthenViewResult.AuthenMessage(PATTERN_FINISH, strMessage, 0);
            iAuthenViewResult.AuthenResult(isSuccess, nPatternMode, 0, null);
        } else
        {
            // Failure leaves input enabled so the user can draw again. The error text is sent
            // twice: once in MODE_DESC and once inside the TTS string that ends with the retry
            // hint.
            iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getErrorMessage(), nWrongCnt);
            strMessage = getResources().getString(getResourceId(LockStrings.getString(""),
                                                                PatternManager.getText(""))) +
                         getResources().getString(getResourceId(LockStrings.getString(""),
                                                                PatternManager.getText(""))) +
                         patternUiHelper.getErrorMessage() +
                         getResources().getString(getResourceId(LockStrings.getString(""),
                                                                PatternManager.getText(""))) +
                         patternUiHelper.getRetryHint();

            iAuthenViewResult.AuthenMessage(MODE_TTS, strMessage, nWrongCnt);
        }

        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
    }

    /**
     * 사용자가 입력한 패턴을 LockManager를 통하여 인증을 요청하는 메소드
     * 로컬 인증이 실패하고 서버의 실패 횟수를 사용하는 경우
     * LocalFailCountContext를 통해 실패를 서버에 전송함
     * 인증에 실패하면 메시지를 사용자에게 전달하는 역할
     */
    final void authentication(char[] _chPattern, char[] _chPass)
    {
        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
        boolean bProcessResult = false;

        if (_chPattern != null && _chPattern.length > 0)
        {
            try
            {
                // The matching value selects reqLocalBioRemoteAuth, whose outcome goes to
                // mAuthenPatternHandler, so resultAuthentication is not called from here.
                if ("".equals(mAddInfo.getString("")))
                {
                    OnePassLogger.i(CLASS_NAME,
                                    LockStrings.getString(""),
                                    PatternManager.getText(""));
                    lockManager.setAuthenPatternHandler(mAuthenPatternHandler);
                    lockManager.reqLocalBioRemoteAuth(_chPattern, false);

                    OnePassLogger.d(CLASS_NAME,
                                    LockStrings.getString(""),
                                    PatternManager.getText(""));
                    return;
                }

                // On the other route the result is synchronous. _chPass is passed on as the
                // session token and -1 as the count.
                bProcessResult = lockManager.reqLocalRemoteAuth(_chPattern, false);

                if (!bProcessResult)
                {
                    // When failures are counted on the server, a local failure is sent through
                    // LocalFailCountContext with failAuthHandler and mAddInfo, and
                    // resultAuthentication is not called from this method.
                    if (OMSManager.IsUseVerifyCountFromServer())
                    {
                        OnePassLogger.i(CLASS_NAME,
                                        LockStrings.getString(""),
                                        PatternManager.getText(""));
                        LocalFailCountContext ctx = new LocalFailCountContext();
                        ctx.sendToServerFailAuth(mContext, mAddInfo, failAuthHandler);
                    } else
                    {
                        resultAuthentication(bProcessResult, _chPass, -1, null);
                    }
                } else
                {
                    resultAuthentication(bProcessResult, _chPass, -1, null);
                }
            } catch (Exception e)
            {
                // Any exception inside the try, including one from a null mAddInfo, is logged, and
                // the method ends without reporting any result.
                OnePassLogger.e(CLASS_NAME,
                                LockStrings.getString(""),
                                PatternManager.getText("") + e.getMessage());
            }
        } else
        {
            OnePassLogger.w(CLASS_NAME,
                            LockStrings.getString(""),
                            PatternManager.getText(""));
        }
        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
    }

    /**
     * 패턴 처리 중 오류가 발생했을 때
     * 입력을 막고 오류 코드를 결과로 전달하는 메소드
     * 
     * @param _errCode:전달할
     *            오류 코드
     */
    final void patternError(short _errCode)
    {
        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
        OnePassLogger.i(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText("") + _errCode);

        // Locks out further input. LockManager's result sending is switched off, the view is
        // disabled, and a 400 ms PatternTimer with step -1 and a null result is started. The error
        // code then goes to LockManager's pattern result listener with the fixed code 99.
        lockManager.setSendResult(false);
        isPatternInputed = true;
        patternView.setEnabled(false);
        PatternTimer contextTimer = new PatternTimer(this, 400, 400, -1, null);
        contextTimer.setResult(null);
        contextTimer.start();

        lockManager.getiAuthenPatternResult().patternResult(99, null, _errCode, null);

        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
    }

    /**
     * 패턴인식에 오류가 발생하여 패턴입력을 다시 받아야 하는 시점에
     * UI에 안내문구를 표시하고 초기화 하는 메소드
     */
    final void reInputPattern(int _type)
    {
        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
        OnePassLogger.i(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText("") + _type);

        // Unlike resultAuthentication, this never increments nWrongCnt.
        isPatternInputed = false;
        patternView.setDisplayMode(PatternDisplayMode.DEFAULT);
        OnePassLogger.i(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText("") + nWrongCnt + LockStrings.getString("") +
                                patternDesign.getMaxWrongCnt() +
                                PatternManager.getText(""));
        if (mClearTimer != null)
            mClearTimer.stop();
        mClearTimer = new PatternTimer(this, 2000, 2000, PATTERN_RESET, null);
        mClearTimer.start();

        // _type 0 resets the wrong count to 0 and announces without a count. Any other value keeps
        // the count and announces it against the maximum. Both branches show LockManager's
        // message, send AuthenResult(false) and store the count in LockManager.
        if (0 == _type)
        {
            nWrongCnt = 0;
            iAuthenViewResult.AuthenMessage(MODE_DESC, lockManager.getMessage(), nWrongCnt);
            setTTS(getResources().getString(getResourceId(LockStrings.getString(""),
                                                          PatternManager.getText(""))) +
                   getResources().getString(getResourceId(LockStrings.getString(""),
                                                          PatternManager.getText(""))));
            setTTS(getResources().getString(getResourceId(LockStrings.getString(""),
                                                          PatternManager.getText(""))));
        } else
        {
            iAuthenViewResult.AuthenMessage(MODE_DESC, lockManager.getMessage(), nWrongCnt);
            setTTS(getResources().getString(getResourceId(LockStrings.getString(""),
                                                          PatternManager.getText(""))) +
                   getResources().getString(getResourceId(LockStrings.getString(""),
                                                          PatternManager.getText(""))));
            setTTS(lockManager.getMessage() + LockStrings.getString("") + nWrongCnt +
                   PatternManager.getText("") + patternDesign.getMaxWrongCnt() +
                   LockStrings.getString(""));
            setTTS(getResources().getString(getResourceId(PatternManager.getText(""),
                                                          LockStrings.getString(""))));
        }

        iAuthenViewResult.AuthenResult(false, nPatternMode, nWrongCnt, null);
        lockManager.setWrongCount(nWrongCnt);

        OnePassLogger.d(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString(""));
    }

    /**
     * 인증로직의 결과를 인증을 요청한 어플리케이션에 전달하는 메소드
     *
     * @param  _isSuccess:인증로직
     *            결과
     * @param  _sessionToken:세션토큰
     * @param  _cnt:인증실패
     *            횟수
     * @param  _msg:전달할
     *            메시지
     */
    public void resultAuthentication(boolean _isSuccess, char[] _sessionToken, int _cnt, byte[] _msg)
    {
        // Passes null extras, so a lockout reached through this overload gives setResult a null
        // Bundle.
        resultAuthentication(_isSuccess, _sessionToken, _cnt, _msg, null);
    }

    public void resultAuthentication(boolean _isSuccess, char[] _sessionToken, int _cnt, byte[] _msg, Bundle extras)
    {
        OnePassLogger.d(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString(""));
        OnePassLogger.i(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString("") + _isSuccess +
                                PatternManager.getText("") + _cnt +
                                LockStrings.getString("") + nWrongCnt);

        if (_isSuccess)
        {
            isPatternInputed = true;
            patternView.setInputEnabled(false);
            // On success with the matching value, _msg goes to the pattern result listener with
            // code 5, and AuthenResult reports success with a count of 0.
            if ("".equals(mAddInfo.getString("")))
            {
                lockManager.getiAuthenPatternResult().patternResult(5, _msg,
                                                                    (short) -1, null);
                iAuthenViewResult.AuthenResult(_isSuccess, nPatternMode, 0, null);

            } else
            {
                // Otherwise the session token is queued with PATTERN_AUTH_REMOTE after 100 ms, and
                // the callback is not yet told of success.
                new PatternTimer(this, 100, 100, PATTERN_AUTH_REMOTE, _sessionToken).start();
            }

        } else
        {
            isPatternInputed = false;

            // With the matching value the caller's count is taken as is; otherwise the count is
            // incremented here. authentication always passes -1, but it returns early on the
            // matching value, so its -1 only reaches the increment branch and is ignored there.
            if ("".equals(mAddInfo.getString("")))
            {
                nWrongCnt = _cnt;
            } else
            {
                nWrongCnt++;
            }

            patternView.setDisplayMode(PatternDisplayMode.DEFAULT);

            // Reaching the maximum hands off to doOverMaxWrongCnt. With a maximum of 5 and 4
            // earlier failures, the fifth failure makes nWrongCnt 5 and 5 >= 5 holds. No retry
            // text and no AuthenResult are sent from this method in that case.
            if (nWrongCnt >= patternDesign.getMaxWrongCnt())
            {
                OnePassLogger.i(CLASS_NAME,
                                PatternManager.getText(""),
                                LockStrings.getString(""));
                doOverMaxWrongCnt(_sessionToken, extras);
                OnePassLogger.d(CLASS_NAME,
                                PatternManager.getText(""),
                                LockStrings.getString(""));
                return;
            }

            OnePassLogger.i(CLASS_NAME,
                            PatternManager.getText(""),
                            LockStrings.getString("") + nWrongCnt + PatternManager.getText("") +
                                    patternDesign.getMaxWrongCnt() +
                                    LockStrings.getString(""));
            // 실패
            if (mClearTimer != null)
                mClearTimer.stop();
            // Below the maximum, the drawing is cleared after 2000 ms and LockManager's message is
            // shown. Three TTS messages announce it with the count out of the maximum.
            // AuthenResult(false) carries the new count, which LockManager also stores.
            mClearTimer = new PatternTimer(this, 2000, 2000, PATTERN_RESET, null);
            mClearTimer.start();
            iAuthenViewResult.AuthenMessage(MODE_DESC, lockManager.getMessage(), nWrongCnt);
            String strAnnounceTTS = getResources().getString(getResourceId(PatternManager.getText(""),
                                                                           LockStrings.getString(""))) +
                                    getResources().getString(getResourceId(PatternManager.getText(""),
                                                                           LockStrings.getString("")));
            setTTS(strAnnounceTTS);

            strAnnounceTTS = lockManager.getMessage() + PatternManager.getText("") +
                             nWrongCnt + LockStrings.getString("") +
                             patternDesign.getMaxWrongCnt() + PatternManager.getText("");
            setTTS(strAnnounceTTS);

            setTTS(getResources().getString(getResourceId(LockStrings.getString(""),
                                                          PatternManager.getText(""))));
            iAuthenViewResult.AuthenResult(_isSuccess, nPatternMode, nWrongCnt, null);
            lockManager.setWrongCount(nWrongCnt);
        }

        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
    }

    /**
     * 사용자 인증에 최대로 실패한 횟수를 인증을 요청한 어플리케이션에 전달하는 메소드
     */
    final void doOverMaxWrongCnt(char[] _sessionToken, Bundle extras)
    {
        OnePassLogger.d(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString(""));

        // LockManager's result sending is switched off, the view is disabled, and the session
        // token plus extras are queued with step PATTERN_TRYCOUNT_OVER after 1500 ms. Unlike the
        // retry path, no AuthenResult is sent from here.
        lockManager.setSendResult(false);
        isPatternInputed = true;
        patternView.setEnabled(false);
        PatternTimer contextTimer = new PatternTimer(this, 1500, 1500, PATTERN_TRYCOUNT_OVER, _sessionToken);
        contextTimer.setResult(extras);
        contextTimer.start();

        String strAnnounceTTS = getResources().getString(getResourceId(PatternManager.getText(""),
                                                                       LockStrings.getString(""))) +
                                getResources().getString(getResourceId(PatternManager.getText(""),
                                                                       LockStrings.getString(""))) +
                                patternUiHelper.getLockedMessage() + PatternManager.getText("") +
                                nWrongCnt + LockStrings.getString("") +
                                patternDesign.getMaxWrongCnt() + PatternManager.getText("");
        setTTS(strAnnounceTTS);

        iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getLockedMessage(), nWrongCnt);
        OnePassLogger.w(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));

        // The final count is stored after the locked text, so LockManager ends up holding the
        // count that reached the maximum.
        lockManager.setWrongCount(nWrongCnt);

        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
    }

    /**
     * 패턴변경에 대한 인증(Verify) 결과를 받아서
     * 결과에 따라서 UI 화면의 메시지를 제어하는 메소드
     */
    final void resultChange(int _result, char[] _sessionToken, int _nWrongCnt)
    {
        OnePassLogger.d(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString(""));

        OnePassLogger.i(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString("") + _result);
        OnePassLogger.i(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString("") + _nWrongCnt);

        isPatternInputed = false;

        // The count is taken from the caller rather than incremented here.
        nWrongCnt = _nWrongCnt;
        patternView.setDisplayMode(PatternDisplayMode.DEFAULT);

        // Retry only when the count is still below the maximum and _result is 0. With a maximum of
        // 5, _nWrongCnt 3 and _result 0 shows the wrong-pattern text and allows another try.
        // _nWrongCnt 5, or any nonzero _result, takes the second branch.
        if ((nWrongCnt < patternDesign.getMaxWrongCnt()) && (_result == 0))
        {
            OnePassLogger.w(CLASS_NAME,
                            LockStrings.getString(""),
                            PatternManager.getText("") + nWrongCnt + LockStrings.getString("") +
                                    patternDesign.getMaxWrongCnt() +
                                    PatternManager.getText(""));
            // 실패
            if (mClearTimer != null)
                mClearTimer.stop();

            mClearTimer = new PatternTimer(this, 3000, 3000, PATTERN_RESET, null);
            isTimerStarted = true;
            mClearTimer.start();

            String strAnnounceTTS = "";

            iAuthenViewResult.AuthenMessage(MODE_CONTENT, patternUiHelper.getChangeTitle(), nWrongCnt);
            iAuthenViewResult.AuthenMessage(MODE_TITLE, patternUiHelper.getWrongTitle(), nWrongCnt);
            iAuthenViewResult.AuthenMessage(MODE_DESC, lockManager.getMessage(), nWrongCnt);

            strAnnounceTTS = getResources().getString(getResourceId(LockStrings.getString(""),
                                                                    PatternManager.getText(""))) +
                             getResources().getString(getResourceId(LockStrings.getString(""),
                                                                    PatternManager.getText("")));
            setTTS(strAnnounceTTS);

            strAnnounceTTS = lockManager.getMessage() + LockStrings.getString("") +
                             nWrongCnt + PatternManager.getText("") +
                             patternDesign.getMaxWrongCnt() + LockStrings.getString("");
            setTTS(strAnnounceTTS);

            setTTS(getResources().getString(getResourceId(PatternManager.getText(""),
                                                          LockStrings.getString(""))));

            // AuthenResult(false) goes out on this branch only; the second branch sends no
            // AuthenResult.
            iAuthenViewResult.AuthenResult(false, nPatternMode, nWrongCnt, null);
        } else
        {
            OnePassLogger.w(CLASS_NAME,
                            PatternManager.getText(""),
                            LockStrings.getString(""));

            lockManager.setSendResult(false);

            isPatternInputed = true;
            patternView.setEnabled(false);
            // This branch queues the session token with PATTERN_TRYCOUNT_OVER after 800 ms,
            // without extras, and shows the locked message.
            new PatternTimer(this, 800, 800, PATTERN_TRYCOUNT_OVER, _sessionToken).start();

            String strAnnounceTTS = getResources().getString(getResourceId(PatternManager.getText(""),
                                                                           LockStrings.getString(""))) +
                                    getResources().getString(getResourceId(PatternManager.getText(""),
                                                                           LockStrings.getString(""))) +
                                    patternUiHelper.getLockedMessage() + PatternManager.getText("") +
                                    nWrongCnt + LockStrings.getString("") +
                                    patternDesign.getMaxWrongCnt() + PatternManager.getText("");
            setTTS(strAnnounceTTS);

            iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getLockedMessage(), nWrongCnt);
        }

        lockManager.setWrongCount(nWrongCnt);

        OnePassLogger.d(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString(""));
    }

    /**
     * 사용자가 입력한 패턴의 검출이 완료된 후 호출되는 메소드
     * 검증 메시지와 새 패턴이 있으면 LockManager에 패턴 변경을 요청한다.
     */
    final void change(char[] _chCurrentPattern, String _strMessage, char[] _chNewPattern, Bundle addInfo)
    {
        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
        // Both a non-empty message and a non-empty new pattern are required; if either is missing
        // the method only logs and returns.
        if (_strMessage == null || _strMessage.equals(""))
        {
            OnePassLogger.w(CLASS_NAME,
                            LockStrings.getString(""),
                            PatternManager.getText(""));
            OnePassLogger.d(CLASS_NAME,
                            LockStrings.getString(""),
                            PatternManager.getText(""));
            return;
        }

        if (_chNewPattern == null || _chNewPattern.length == 0)
        {
            OnePassLogger.w(CLASS_NAME,
                            LockStrings.getString(""),
                            PatternManager.getText(""));
            OnePassLogger.d(CLASS_NAME,
                            LockStrings.getString(""),
                            PatternManager.getText(""));
            return;
        }

        lockManager.setAuthenPatternHandler(mAuthenPatternHandler);
        // addInfo is read without a null check. mAuthenPatternHandler is set first, as on every
        // other asynchronous LockManager request in this class.
        lockManager.reqChange(_chCurrentPattern, _strMessage, _chNewPattern, addInfo.getString(""));
        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
    }

    /**
     * 패턴변경이 최종적으로 적용되기전에 현재 패턴으로
     * 사용자의 인증을 LockManager에 요청하는 메소드
     */
    final void changeVerify(char[] _chPattern, Bundle _addInfo)
    {
        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
        lockManager.setAuthenPatternHandler(mAuthenPatternHandler);
        // _addInfo is read without a null check, so the PATTERN_CHANGE_VERIFY step must carry a
        // Bundle, as setPatternDetected does by passing mAddInfo.
        lockManager.reqChangeVerify(_chPattern, _addInfo.getString(""));

        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
    }

    /**
     * 패턴블럭의 기본 색상을 지정하기 위한 메소드
     */
    public void setDefaultColor(int color)
    {
        patternView.setDotColor(color);
    }

    /**
     * 패턴블럭의 라인 색상을 지정하기 위한 메소드
     */
    public void setLineColor(int color)
    {
        patternView.setPathColor(color);
    }

    /**
     * 패턴블럭이 사용자의 터치로인해서 선택되었을 때 표시할 색상을 지정하기 위한 메소드
     */
    public void setSelectedColor(int color)
    {
        patternView.setCircleColor(color);
    }

    /**
     * 오류를 표시하기 위한 색상 지정하기 위한 메소드
     */
    public void setErrorColor(int color)
    {
        patternView.setErrorColor(color);
    }

    /**
     * 패턴블럭의 투명도를 강제로 설정하기 위한 메소드
     */
    public void setDotAlpha(int _nAlpha)
    {
        patternView.setDotAplha(_nAlpha);
    }

    /**
     * 패턴블럭을 연결하는 선의 투명도를 강제로 설정하기 위한 메소드
     */
    public void setLineAlpha(int _nAlpha)
    {
        patternView.setLineAlpha(_nAlpha);
    }

    /**
     * 사용자가 입력한 패턴정보를 Clear하기 위한 메소드
     */
    public void clear()
    {
        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
        // Only the drawing is cleared. Hashes, nPatternCnt and nWrongCnt keep their values, so a
        // multi-entry flow continues at the same step.
        patternView.clearPattern();
        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
    }

    /**
     * 패턴입력모드를 변경하기 위한 메소드
     */
    public void setMode(int _nMode)
    {
        OnePassLogger.d(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString(""));
        OnePassLogger.i(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString("") + _nMode);
        // Negative values are ignored, but there is no upper bound. Changing the mode does not
        // reset nPatternCnt or the stored hashes, so a half-finished flow's step carries over into
        // the new mode.
        if (_nMode < 0)
        {
            OnePassLogger.w(CLASS_NAME,
                            PatternManager.getText(""),
                            LockStrings.getString("") + _nMode);
            OnePassLogger.d(CLASS_NAME,
                            PatternManager.getText(""),
                            LockStrings.getString(""));
            return;
        }

        nPatternMode = _nMode;

        OnePassLogger.d(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString(""));
    }

    /**
     * 사용자가 선택한 패턴의 모드를 리턴하는 메소드
     */
    public int getMode()
    {
        OnePassLogger.i(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText("") + nPatternMode);
        return nPatternMode;
    }

    /**
     * 사용자가 패턴의 입력을 완료한 후 입력을
     * 정상적으로 받았는지 확인하기 위한 메소드
     */
    public boolean isPatternInputed()
    {
        OnePassLogger.i(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString("") + isPatternInputed);
        return isPatternInputed;
    }

    /**
     * 추가 정보(Bundle)를 설정하기 위한 메소드
     */
    public void setAddInfo(Bundle _addInfo)
    {
        OnePassLogger.d(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString(""));
        // The Bundle is kept by reference, so later changes made through the caller's reference
        // are seen by each later read.
        this.mAddInfo = _addInfo;
        OnePassLogger.d(CLASS_NAME,
                        PatternManager.getText(""),
                        LockStrings.getString(""));
    }

    /**
     * 현재는 사용하지 않고 있음..
     * 사용자가 입력한 패턴블럭의 라인을 화면에 표시지 않기 위한 메소드
     */
    public void setHideLine(boolean _isHide)
    {
        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));

        OnePassLogger.d(CLASS_NAME,
                        LockStrings.getString(""),
                        PatternManager.getText(""));
    }

    final int getResourceId(String deftype, String name)
    {
        // Note the swapped order: callers pass the type first and the name second, while
        // getIdentifier takes name, type and package. When no resource matches it returns 0, and
        // getResources().getString(0) then throws Resources.NotFoundException.
        return mContext.getResources().getIdentifier(name, deftype, mContext.getPackageName());
    }

    public void setEnableTouch(boolean enble)
    {
        mEnableTouch = enble;
    }

    /****************** INNER CALLBACK CLASS **************************/

    private static final short     ASMHELPER_CANCEL         = (short) 1;
    /**
     * Further short codes alongside those declared near the top, in the same short type that
     * patternError accepts.
     */
    private static final short     ASMHELPER_FAILED         = (short) 2;
    private static final short     ASMHELPER_LICENSEERROR   = (short) 252;
    private static final short     ASMHELPER_TIMEOVER       = (short) 253;
    private static final short     ASMHELPER_TRYCOUNTOVER   = (short) 254;

    /**
     * Instance field initializers run before any constructor body, so both handlers exist by the
     * time initView or any request method can use them.
     */
    private OPHandler                failAuthHandler          = new LockStatusHandler(this);
    private OPHandler                mAuthenPatternHandler    = new AuthenPatternHandler(this);
}
