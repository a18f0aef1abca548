package com.priretec.lockmodule.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import com.priretec.lockmodule.core.PatternFinishCallback;
import com.priretec.lockmodule.core.PatternMessages;
import com.priretec.lockmodule.LockStrings;
import com.priretec.lockmodule.view.PatternAuthCustomView;
import com.priretec.lockmodule.view.PatternRegCustomView;
import com.dalleria.common.logger.OnePassLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * API의 화면 디자인을 변경하기 위한 클래스
 *
 */
public class PatternDesign {
    private final String CLASS_NAME = "";

    private static PatternDesign mInstance;
    private PatternRegCustomView mRegCustomView;
    private PatternAuthCustomView mAuthCustomView;

    public static final int TYPE_DEFAULT = 0;		//기본 디자인
    public static final int TYPE_SHINHAN = 1;
    public static final int TYPE_GETLAYOUT = -1;

    public static int MODE_DB = 1;
    public static int MODE_FILE = 2;
    public static final int WHITE = 0;
    public static final int BLACK = 1;
    public static final int BOTTOM = 0;
    public static final int TOP = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int NONE = 4;


    private int patternType;
    private int regLayout;
    private int defaultRegLayout;
    private int shinhanRegLayout;

    private int authLayout;
    private int defaultAuthLayout;
    private int shinhanAuthLayout;

    private int authLayoutResId;
    private int regLayoutResId;
    private int initCustomViewLayoutResId;

    private int registLayoutSize;
    private int authLayoutSize;

    private String pointColor;
    private String selectedColor;
    private String lineColor;
    private String bgColor;
    private String bgTitleColor;
    private String bgPatternColor;
    private String errorColor;

    private int lineAlpha;
    private int dotAlpha;

    // 인증 팝업의 공통부분 디자인
    private String titleColor;
    private String descColor;
    private String contentColor;
    private float titleSize;
    private float contentSize;
    private float descSize;
    private float contentAuthSize;
    private float contentRegistSize;
    private Typeface titleStyle;
    private Typeface contentStyle;
    private Typeface descStyle;

    //팝업에서 빼야할 항목들.
    private boolean bHideRegistTitle;
    private boolean bHideAuthTitle;
    private boolean bHideContent;
    private boolean bHideDesc;
    private boolean bHideRegistLogo;
    private boolean bHideAuthLogo;
    private boolean bHideClose;
    private boolean bHideLine;
    private boolean bHideDialog;

    private int imageLogoRes;
    private int defaultLogoRes;
    private int shinhanLogoRes;

    private String imageLogoFile;
    private int imageClose;
    private int defaultImgClose;
    private int shinhanImgClose;

    //팝업 내용 정의(등록, 재등록, 인증)
    private String titleRegist;
    private String titleReregist;
    private String titleAuth;
    private String titleChange;
    private String titleReChange;
    private String contentRegist;
    private String contentReregist;
    private String contentAuth;
    private String contentChange;
    private String contentReChange;

    //팝업 메세지 정의(실패 메세지)
    private String descFailRegist;
    private String descFailAuth;
    private String descRegistIncorrect;
    private String descFailLack;
    private String descAuthIncorrect;
    private String descFailMax;
    private String descNotRegist;
    private String descSimple;
    private String descSameNewPattern;

    //최대 카운트 정의
    private int nMaxWrongCnt;

    //패턴 자리수 제한
    private int nMinPatternLength;

    //사용하지 않는 패턴 목록
    private List<String> patternList;

    private int statusbarTextColor;
    private boolean bLightStatusBar;
    private int dialogAnimationStyle;
    private String fileDir;

    private int dataMode;
    private PatternFinishCallback iAuthenPatternFinish;

    private String mResId;
    private int standbyTimer;
    private String bgTopBlankColor;
    private float bgTopBlankAlpha;
    private String textFont;
    private boolean isAllowSameNewPattern;

    private int mStatusBarColor;
    private int mNavigationBarColor;
    private boolean mIsLightNavigationBar;

    /** 커스텀뷰 사용 여부 */
    private boolean mEnableCustomView;
    /** 커스텀뷰가 초기화될 모드 */
    private int mCustomViewInitMode;
    /** 패턴 점 크기 */
    private int mDotSize;
    /** 선택된 패턴 점 크기 */
    private int mDotSizeActivated;
    /** 패턴선 두께 */
    private int mPathWidth;

    private int mShowErrorIconResId;
    private boolean mIsShowErrorIcon;

    /**
     * PatternDesign Constructor
     *
     * @param context
     */
    private PatternDesign(Context context) {
        iAuthenPatternFinish = null;

        regLayoutResId = 0;
        authLayoutResId = 0;
        initCustomViewLayoutResId = 0;
        patternType = TYPE_DEFAULT;
        bgColor = "";
        bgTitleColor = "";
        bgPatternColor = "";

        pointColor = "";
        selectedColor = "";
        lineColor = "";
        errorColor = "";
        lineAlpha = 255;
        dotAlpha = 255;
        titleColor = "";
        contentColor = "";
        descColor = "";
        titleSize = 15;
        contentSize = 18;
        descSize = 15;
        contentAuthSize = 18;
        contentRegistSize = 18;

        titleStyle = Typeface.DEFAULT_BOLD;
        contentStyle = Typeface.DEFAULT;
        descStyle = Typeface.DEFAULT;

        bHideRegistTitle = false;
        bHideAuthTitle = false;
        bHideContent = false;
        bHideDesc = false;
        bHideRegistLogo = false;
        bHideAuthLogo = false;
        bHideClose = false;

        registLayoutSize = 100;
        authLayoutSize = 100;

        imageLogoFile = "";
        nMaxWrongCnt = 5;
        nMinPatternLength = 3;

        patternList = new ArrayList<>();
        String[] defaultPatterns = {
                LockStrings.decodeString( ""), PatternMessages.decodeString("") , LockStrings.decodeString( ""), PatternMessages.decodeString("")
                , LockStrings.decodeString( ""), PatternMessages.decodeString("") , LockStrings.decodeString( ""), PatternMessages.decodeString("")
                , LockStrings.decodeString( ""), PatternMessages.decodeString("") , LockStrings.decodeString( ""), PatternMessages.decodeString("")
                , LockStrings.decodeString( ""), PatternMessages.decodeString(""), LockStrings.decodeString( ""), PatternMessages.decodeString("")
                , LockStrings.decodeString( ""), PatternMessages.decodeString(""), LockStrings.decodeString( ""), PatternMessages.decodeString("")
                , LockStrings.decodeString( ""), PatternMessages.decodeString(""), LockStrings.decodeString( ""), PatternMessages.decodeString("")
        };

        Collections.addAll(patternList, defaultPatterns);

        fileDir = context.getFilesDir().getParent();

        dialogAnimationStyle = NONE;

        bHideDialog = true;
        dataMode = MODE_DB;

        standbyTimer = 0;

        bgTopBlankColor = "";
        bgTopBlankAlpha = 0;

        titleRegist = "";
        titleReregist = "";
        titleAuth = "";
        titleChange = "";
        titleReChange = "";
        contentRegist = "";
        contentReregist = "";
        contentAuth = "";
        contentChange = "";
        contentReChange = "";
        descFailRegist = "";
        descFailAuth = "";
        descRegistIncorrect = "";
        descFailLack = "";
        descAuthIncorrect = "";
        descFailMax = "";
        descNotRegist = "";
        descSimple = "";
        descSameNewPattern = "";

        statusbarTextColor = WHITE;
        bLightStatusBar = false;

        mResId = null;

        textFont = "";
        bHideLine = false;
        isAllowSameNewPattern = true;

        mStatusBarColor = 0;
        mNavigationBarColor = 0;
        mIsLightNavigationBar = false;

        mEnableCustomView = false;
        mCustomViewInitMode = NONE;

        mDotSize = -1;
        mDotSizeActivated = -1;
        mPathWidth = -1;

        mIsShowErrorIcon = false;
        mShowErrorIconResId = 0;

        init(context);
    }

    /**
     * init PatternDesign
     *
     * @param context
     */
    private void init(Context context) {
        shinhanLogoRes = getResourceId(LockStrings.decodeString( ""),
                PatternMessages.decodeString(""), context);
        imageLogoRes = defaultLogoRes = getResourceId(
                LockStrings.decodeString( ""), PatternMessages.decodeString(""), context);

        shinhanImgClose = getResourceId(LockStrings.decodeString( ""),
                PatternMessages.decodeString(""), context);
        imageClose = defaultImgClose = getResourceId(LockStrings.decodeString( ""),
                PatternMessages.decodeString(""), context);


        shinhanRegLayout = getResourceId(LockStrings.decodeString( ""),
                PatternMessages.decodeString(""), context);
        regLayout = defaultRegLayout = getResourceId(
                LockStrings.decodeString( ""), PatternMessages.decodeString(""), context);

        shinhanAuthLayout = getResourceId(LockStrings.decodeString( ""),
                PatternMessages.decodeString(""), context);
        authLayout = defaultAuthLayout = getResourceId(LockStrings.decodeString( ""),
                PatternMessages.decodeString(""), context);
    }

    /**
     * getter of instance
     *
     * @param context
     * @return
     */
    public static PatternDesign getInstance(Context context) {
        synchronized (PatternDesign.class) {
            if (mInstance == null)
                mInstance = new PatternDesign(context);
        }
        return mInstance;
    }

    /**
     * Instance reset
     */
    public static void initInstance() {
        mInstance = null;
    }

    /**
     * getter of registration layout ID
     *
     * @return
     */
    public int getRegLayout() {
        return regLayout;
    }

    /**
     * getter of authentication layout ID
     *
     * @return
     */
    public int getAuthLayout() {
        return authLayout;
    }

    /**
     * getter of registration layout ID
     *
     * @return
     */
    public int getRegLayoutResId() {
        return regLayoutResId;
    }

    /**
     * setter of registration layout ID
     *
     * @param regLayoutResId
     */
    public void setRegLayoutResId(int regLayoutResId) {
        this.regLayoutResId = regLayoutResId;
    }

    /**
     * getter of authentication layout ID
     *
     * @return
     */
    public int getAuthLayoutResId() {
        return authLayoutResId;
    }

    /**
     * setter of authentication layout ID
     *
     * @param authLayoutResId
     */
    public void setAuthLayoutResId(int authLayoutResId) {
        this.authLayoutResId = authLayoutResId;
    }

    /**
     * getter of pattern unselected dot color
     *
     * @return
     */
    public String getPointColor() {
        return pointColor;
    }

    /**
     * setter of pattern unselected dot color
     *
     * @param pointColor
     */
    public void setPointColor(String pointColor) {
        this.pointColor = pointColor;
    }

    /**
     * getter of pattern selected dot color
     *
     * @return
     */
    public String getSelPointColor() {
        return selectedColor;
    }

    /**
     * setter of pattern selected dot color
     *
     * @param selectedColor
     */
    public void setSelPointColor(String selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * getter of pattern line color
     *
     * @return
     */
    public String getLineColor() {
        return lineColor;
    }

    /**
     * setter of pattern line Color
     *
     * @param lineColor
     */
    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * getter of background color
     *
     * @return
     */
    public String getBgColor() {
        return bgColor;
    }

    /**
     * setter of background color
     *
     * @param bgColor
     */
    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * getter of background title color
     *
     * @return
     */
    public String getBgTitleColor() {
        return bgTitleColor;
    }

    /**
     * setter of background title color
     *
     * @param bgTitleColor
     */
    public void setBgTitleColor(String bgTitleColor) {
        this.bgTitleColor = bgTitleColor;
    }

    /**
     * getter of error color
     *
     * @return
     */
    public String getErrorColor() {
        return errorColor;
    }

    /**
     * setter of error color
     *
     * @param errorColor
     */
    public void setErrorColor(String errorColor) {
        this.errorColor = errorColor;
    }

    /**
     * getter of title font color
     *
     * @return
     */
    public String getTitleColor() {
        return titleColor;
    }

    /**
     * setter of title font color
     *
     * @param titleColor
     */
    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * getter of content font color
     *
     * @return
     */
    public String getContentColor() {
        return contentColor;
    }

    /**
     * setter of content font color
     *
     * @param contentColor
     */
    public void setContentColor(String contentColor) {
        this.contentColor = contentColor;
    }

    /**
     * getter of desc font color
     *
     * @return
     */
    public String getDescColor() {
        return descColor;
    }

    /**
     * setter of desc font color
     *
     * @param descColor
     */
    public void setDescColor(String descColor) {
        this.descColor = descColor;
    }

    /**
     * getter of registration layout size
     *
     * @return
     */
    public int getRegistLayoutSize() {
        return registLayoutSize;
    }

    /**
     * setter of registration layout size
     *
     * @param registLayoutSize
     */
    public void setRegistLayoutSize(int registLayoutSize) {
        this.registLayoutSize = registLayoutSize;
    }

    /**
     * getter of authentication layout size
     *
     * @return
     */
    public int getAuthLayoutSize() {
        return authLayoutSize;
    }

    /**
     * setter of authentication layout size
     *
     * @param authLayoutSize
     */
    public void setAuthLayoutSize(int authLayoutSize) {
        this.authLayoutSize = authLayoutSize;
    }

    /**
     * getter of title text size
     *
     * @return
     */
    public float getTitleSize() {
        return titleSize;
    }

    /**
     * setter of title text size
     *
     * @param titleSize
     */
    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    /**
     * getter of desc text size
     *
     * @return
     */
    public float getDescSize() {
        return descSize;
    }

    /**
     * setter of desc text size
     *
     * @param descSize
     */
    public void setDescSize(float descSize) {
        this.descSize = descSize;
    }

    /**
     * getter of title text style
     *
     * @return
     */
    public Typeface getTitleStyle() {
        return titleStyle;
    }

    /**
     * setter of title text style
     *
     * @param titleStyle
     */
    public void setTitleStyle(Typeface titleStyle) {
        this.titleStyle = titleStyle;
    }

    /**
     * getter of content text style
     *
     * @return
     */
    public Typeface getContentStyle() {
        return contentStyle;
    }

    /**
     * setter of content text style
     *
     * @param contentStyle
     */
    public void setContentStyle(Typeface contentStyle) {
        this.contentStyle = contentStyle;
    }

    /**
     * getter of content text size
     *
     * @return
     */
    public float getContentAuthSize() {
        return contentAuthSize;
    }

    /**
     * setter of content text size
     *
     * @param contentAuthSize
     */
    public void setContentAuthSize(float contentAuthSize) {
        this.contentAuthSize = contentAuthSize;
    }

    /**
     * getter of content text size
     *
     * @return
     */
    public float getContentRegistSize() {
        return contentRegistSize;
    }

    /**
     * setter of content text size
     *
     * @param contentRegistSize
     */
    public void setContentRegistSize(float contentRegistSize) {
        this.contentRegistSize = contentRegistSize;
    }

    /**
     * getter of desc text style
     *
     * @return
     */
    public Typeface getDescStyle() {
        return descStyle;
    }

    /**
     * setter of desc text style
     *
     * @param descStyle
     */
    public void setDescStyle(Typeface descStyle) {
        this.descStyle = descStyle;
    }

    /**
     * get visible of registration title
     *
     * @return
     */
    public boolean isHideRegistTitle() {
        return bHideRegistTitle;
    }

    /**
     * set visible of registration title
     *
     * @param bHideRegistTitle
     */
    public void setHideRegistTitle(boolean bHideRegistTitle) {
        this.bHideRegistTitle = bHideRegistTitle;
    }

    /**
     * get visible of authentication title
     *
     * @return
     */
    public boolean isHideAuthTitle() {
        return bHideAuthTitle;
    }

    /**
     * set visible of authentication title
     *
     * @param bHideAuthTitle
     */
    public void setHideAuthTitle(boolean bHideAuthTitle) {
        this.bHideAuthTitle = bHideAuthTitle;
    }

    /**
     * get visible of content
     *
     * @return
     */
    public boolean isHideContent() {
        return bHideContent;
    }

    /**
     * set visible of content
     *
     * @param bHideContent
     */
    public void setHideContent(boolean bHideContent) {
        this.bHideContent = bHideContent;
    }

    /**
     * get visible of description
     *
     * @return
     */
    public boolean isHideDesc() {
        return bHideDesc;
    }

    /**
     * set visible of description
     *
     * @param bHideDesc
     */
    public void setHideDesc(boolean bHideDesc) {
        this.bHideDesc = bHideDesc;
    }

    /**
     * getter of image logo resource
     *
     * @return
     */
    public int getImageLogoRes() {
        return imageLogoRes;
    }

    /**
     * setter of image logo resource
     *
     * @param imageLogoRes
     */
    public void setImageLogoRes(int imageLogoRes) {
        this.imageLogoRes = imageLogoRes;
    }

    /**
     * getter of image logo file path
     *
     * @return
     */
    public String getImageLogoFile() {
        return imageLogoFile;
    }

    /**
     * setter of image logo file path
     *
     * @param imageLogoFile
     */
    public void setImageLogoFile(String imageLogoFile) {
        this.imageLogoFile = imageLogoFile;
    }

    /**
     * getter of image close resource
     *
     * @return
     */
    public int getImageClose() {
        return imageClose;
    }

    /**
     * setter of image close resource
     *
     * @param imageClose
     */
    public void setImageClose(int imageClose) {
        this.imageClose = imageClose;
    }

    /**
     * get visible of registration logo
     *
     * @return
     */
    public boolean isHideRegistLogo() {
        return bHideRegistLogo;
    }

    /**
     * set visible of resgistration logo
     *
     * @param bHideRegistLogo
     */
    public void setHideRegistLogo(boolean bHideRegistLogo) {
        this.bHideRegistLogo = bHideRegistLogo;
    }

    /**
     * get visible of authentication logo
     *
     * @return
     */
    public boolean isHideAuthLogo() {
        return bHideAuthLogo;
    }

    /**
     * set visible of authentication logo
     *
     * @param bHideAuthLogo
     */
    public void setHideAuthLogo(boolean bHideAuthLogo) {
        this.bHideAuthLogo = bHideAuthLogo;
    }

    /**
     * get visible of close image
     *
     * @return
     */
    public boolean isHideClose() {
        return bHideClose;
    }

    /**
     * set visible of close image
     *
     * @param bHideClose
     */
    public void setHideClose(boolean bHideClose) {
        this.bHideClose = bHideClose;
    }

    /**
     * getter of registration title
     *
     * @return
     */
    public String getTitleRegist() {
        return titleRegist;
    }

    /**
     * setter of registration title
     *
     * @param titleRegist
     */
    public void setTitleRegist(String titleRegist) {
        this.titleRegist = titleRegist;
    }

    /**
     * getter of reregistration title
     *
     * @return
     */
    public String getTitleReregist() {
        return titleReregist;
    }

    /**
     * setter of reregistration title
     *
     * @param titleReregist
     */
    public void setTitleReregist(String titleReregist) {
        this.titleReregist = titleReregist;
    }

    /**
     * getter of authentication title
     *
     * @return
     */
    public String getTitleAuth() {
        return titleAuth;
    }

    /**
     * setter of authentication title
     *
     * @param titleAuth
     */
    public void setTitleAuth(String titleAuth) {
        this.titleAuth = titleAuth;
    }

    /**
     * getter of title change pattern
     *
     * @return
     */
    public String getTitleChange() {
        return titleChange;
    }

    /**
     * setter of title change pattern
     *
     * @param titleChange
     */
    public void setTitleChange(String titleChange) {
        this.titleChange = titleChange;
    }

    public String getTitleReChange() {
        return titleReChange;
    }

    public void setTitleReChange(String titleReChange) {
        this.titleReChange = titleReChange;
    }

    /**
     * getter of registration content
     *
     * @return
     */
    public String getContentRegist() {
        return contentRegist;
    }

    /**
     * setter of registration content
     *
     * @param contentRegist
     */
    public void setContentRegist(String contentRegist) {
        this.contentRegist = contentRegist;
    }

    /**
     * getter of reregistration content
     *
     * @return
     */
    public String getContentReregist() {
        return contentReregist;
    }

    /**
     * setter of reregistration content
     *
     * @param contentReregist
     */
    public void setContentReregist(String contentReregist) {
        this.contentReregist = contentReregist;
    }

    /**
     * getter of authentication content
     *
     * @return
     */
    public String getContentAuth() {
        return contentAuth;
    }

    /**
     * setter of authentication content
     *
     * @param contentAuth
     */
    public void setContentAuth(String contentAuth) {
        this.contentAuth = contentAuth;
    }

    /**
     * getter of content change pattern
     *
     * @return
     */
    public String getContentChange() {
        return contentChange;
    }

    /**
     * setter of content change pattern
     *
     * @param contentChange
     */
    public void setContentChange(String contentChange) {
        this.contentChange = contentChange;
    }

    public String getContentReChange() {
        return contentReChange;
    }

    public void setContentReChange(String contentReChange) {
        this.contentReChange = contentReChange;
    }

    /**
     * getter of registration fail
     *
     * @return
     */
    public String getDescFailRegist() {
        return descFailRegist;
    }

    /**
     * setter of registration fail
     *
     * @param descFailRegist
     */
    public void setDescFailRegist(String descFailRegist) {
        this.descFailRegist = descFailRegist;
    }

    /**
     * getter of authentication fail
     *
     * @return
     */
    public String getDescFailAuth() {
        return descFailAuth;
    }

    /**
     * setter of authentication fail
     *
     * @param descFailAuth
     */
    public void setDescFailAuth(String descFailAuth) {
        this.descFailAuth = descFailAuth;
    }

    /**
     * getter of registration incorrect fail
     *
     * @return
     */
    public String getDescRegistIncorrect() {
        return descRegistIncorrect;
    }

    /**
     * setter of registration incorrect fail
     *
     * @param descRegistIncorrect
     */
    public void setDescRegistIncorrect(String descRegistIncorrect) {
        this.descRegistIncorrect = descRegistIncorrect;
    }

    /**
     * getter of lack fail
     *
     * @return
     */
    public String getDescFailLack() {
        return descFailLack;
    }

    /**
     * setter of lack fail
     *
     * @param descFailLack
     */
    public void setDescFailLack(String descFailLack) {
        this.descFailLack = descFailLack;
    }

    /**
     * getter of autehtication incorrect fail
     *
     * @return
     */
    public String getDescAuthIncorrect() {
        return descAuthIncorrect;
    }

    /**
     * setter of autehtication incorrect fail
     *
     * @param descAuthIncorrect
     */
    public void setDescAuthIncorrect(String descAuthIncorrect) {
        this.descAuthIncorrect = descAuthIncorrect;
    }

    /**
     * getter of over maximum fail
     *
     * @return
     */
    public String getDescFailMax() {
        return descFailMax;
    }

    /**
     * setter of over maximum fail
     *
     * @param descFailMax
     */
    public void setDescFailMax(String descFailMax) {
        this.descFailMax = descFailMax;
    }

    /**
     * getter of not registered fail
     *
     * @return
     */
    public String getDescNotRegist() {
        return descNotRegist;
    }

    /**
     * setter of not registered fail
     *
     * @param descNotRegist
     */
    public void setDescNotRegist(String descNotRegist) {
        this.descNotRegist = descNotRegist;
    }

    /**
     * getter of simple password fail
     *
     * @return
     */
    public String getDescSimple() {
        return descSimple;
    }

    /**
     * setter of simple password fail
     *
     * @param descSimple
     */
    public void setDescSimple(String descSimple) {
        this.descSimple = descSimple;
    }

    /**
     * getter of the same pattern wtih new one fail
     *
     * @return
     */
    public String getDescSameNewPattern() {
        return descSameNewPattern;
    }

    public void setDescSameNewPattern(String descSameNewPattern) {
        this.descSameNewPattern = descSameNewPattern;
    }

    /**
     * getter of wrong max count
     *
     * @return
     */
    public int getMaxWrongCnt() {
        return nMaxWrongCnt;
    }

    /**
     * setter of wrong max count
     *
     * @param nMaxWrongCnt
     */
    public void setMaxWrongCnt(int nMaxWrongCnt) {
        this.nMaxWrongCnt = nMaxWrongCnt;
    }

    /**
     * getter of min pattern length
     *
     * @return
     */
    public int getMinPatternLength() {
        return nMinPatternLength;
    }

    /**
     * setter of min pattern lenght
     *
     * @param nMinPatternLength
     */
    public void setMinPatternLength(int nMinPatternLength) {
        this.nMinPatternLength = nMinPatternLength;
    }

    /**
     * 사용하지 않는 패턴 추가 function (default 24개)
     *
     * @param patternString
     */
    public void addPatternListString(String patternString) {
        patternList.add(patternString);
    }

    /**
     * 사용하지 않는 패턴 추가 function (default 24개)
     *
     * @param patternArray
     */
    public void addPatternListArray(List<String> patternArray) {
        this.patternList.addAll(patternArray);
    }

    /**
     * 사용하지 않는 패턴 설정 function (default 24개를 변경하고자 하는 경우)
     *
     * @param patternList
     */
    public void setPatternList(List<String> patternList) {
        this.patternList = patternList;
    }

    /**
     * getter of pattern list
     *
     * @return
     */
    public List<String> getPatternList() {
        return this.patternList;
    }

    /**
     * clear pattern list
     */
    public void clearPatternList() {
        this.patternList.clear();
    }

    /**
     * getter of dialog animation style
     *
     * @return
     */
    public int getDialogAnimationStyle() {
        return dialogAnimationStyle;
    }

    /**
     * setter of dialog animation style
     *
     * @param dialogAnimationStyle
     */
    public void setDialogAnimationStyle(int dialogAnimationStyle) {
        this.dialogAnimationStyle = dialogAnimationStyle;
    }

    /**
     * getter of file path
     *
     * @return
     */
    public String getFileDir() {
        return fileDir;
    }

    /**
     * setter of file path
     *
     * @param fileDir
     */
    private void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    /**
     * get visible of popup
     *
     * @return
     */
    public boolean isHideDialog() {
        return bHideDialog;
    }

    /**
     * set visible of popup
     *
     * @param bHideDialog
     */
    public void setHideDialog(boolean bHideDialog) {
        this.bHideDialog = bHideDialog;
    }

    /**
     * getter of stores
     *
     * @return
     */
    public int getDataMode() {
        return dataMode;
    }

    /**
     * setter of stores
     *
     * @param dataMode
     */
    public void setDataMode(int dataMode) {
        this.dataMode = dataMode;
    }

    /**
     * getter of status text color
     */
    public int getStatusbarTextColor() {
        return statusbarTextColor;
    }

    /**
     * setter of status text color
     */
    public void setStatusbarTextColor(int statusbarTextColor) {
        this.statusbarTextColor = statusbarTextColor;
    }

    /**
     * setter of light style of statusbar
     *
     * @param bLightStatusBar
     */
    public void setLightStatusBar(boolean bLightStatusBar) {
        this.bLightStatusBar = bLightStatusBar;
    }

    /**
     * setter of resource ID for custom close bitmap image
     *
     * @param resId
     */
    public void setCloseResId(String resId) {
        mResId = resId;
    }

    /**
     * getter of resource ID for custom close bitmap image
     *
     * @return
     */
    public String getCloseResId() {
        return mResId;
    }

    /**
     * getter of light style of statusbar
     *
     * @return
     */
    public boolean getLightStatusBar() {
        return bLightStatusBar;
    }

    /**
     * getter of Finish Pattern Callback
     *
     * @return
     */
    public PatternFinishCallback getiAuthenPatternFinish() {
        return iAuthenPatternFinish;
    }

    /**
     * setter of Finish Pattern Callback
     *
     * @param aiAuthenFinish
     */
    public void setiAuthenPatternFinish(PatternFinishCallback aiAuthenFinish) {
        this.iAuthenPatternFinish = aiAuthenFinish;
    }

    /**
     * Pattern finish callback
     */
    public void patternFinish() {
        if (getiAuthenPatternFinish() != null) {
            getiAuthenPatternFinish().patternFinish();
        }
    }

    /**
     * getter of standby timer
     *
     * @return
     */
    public int getStandbyTimer() {
        return standbyTimer;
    }

    /**
     * setter of standby timer
     *
     * @param standbyTimer
     */
    public void setStandbyTimer(int standbyTimer) {
        this.standbyTimer = standbyTimer;
    }

    /**
     * getter of background pattern color
     *
     * @return
     */
    public String getBgPatternColor() {
        return bgPatternColor;
    }

    /**
     * setter of background pattern color
     *
     * @param bgPatternColor
     */
    public void setBgPatternColor(String bgPatternColor) {
        this.bgPatternColor = bgPatternColor;
    }

    /**
     * 사용자가 직접 제어할 일이 없으시면 따로 설정하지 마세요.
     *
     * @param bgTopBlankColor
     * @param bgTopBlankAlpha
     */
    public void setBgTopBlankColor(String bgTopBlankColor, float bgTopBlankAlpha) {
        this.bgTopBlankColor = bgTopBlankColor;
        this.bgTopBlankAlpha = bgTopBlankAlpha;
    }

    /**
     * getter of background top blank color
     *
     * @return
     */
    public String getBgTopBlankColor() {
        return bgTopBlankColor;
    }

    /**
     * getter of background top blank alpha value
     *
     * @return
     */
    public float getBgTopBlankAlpha() {
        return bgTopBlankAlpha;
    }

    /**
     * getter of application text font
     *
     * @return
     */
    public String getTextFont() {
        return textFont;
    }

    /**
     * setter of application text font
     *
     * @param textFont
     */
    public void setTextFont(String textFont) {
        this.textFont = textFont;
    }

    /**
     * setter of pattern type
     *
     * @param patternType
     */
    public void setPatternType(int patternType) {
        this.patternType = patternType;
        if (patternType == TYPE_SHINHAN) {
            bHideRegistLogo = false;
            bHideAuthLogo = false;
            imageClose = shinhanImgClose;
            imageLogoRes = shinhanLogoRes;
            bHideRegistTitle = true;
            bHideAuthTitle = true;
            contentAuthSize = 18;
            contentRegistSize = 21;
            registLayoutSize = 100;
            authLayoutSize = 62;
            regLayout = shinhanRegLayout;
            authLayout = shinhanAuthLayout;
            bgColor = "";
            selectedColor = "";
            lineColor = "";
            errorColor = "";
            statusbarTextColor = BLACK;
            dialogAnimationStyle = BOTTOM;
        }
    }

    /**
     * getter of pattern type
     *
     * @return
     */
    public int getPatternType() {
        return patternType;
    }

    /**
     * pattern visible change
     *
     * @param bVisible
     */
    @SuppressWarnings("unused")
    public void setHidePattern(boolean bVisible) {
        bHideLine = bVisible;
    }

    /**
     * getter of pattern hidden
     *
     * @return
     */
    @SuppressWarnings("unused")
    public boolean isHidePattern() {
        return bHideLine;
    }

    /**
     * pattern visible change
     *
     * @param bVisible
     */
    public void setHideLine(boolean bVisible) {
        bHideLine = bVisible;
    }

    /**
     * getter of hidden pattern lines
     *
     * @return
     */
    public boolean isHideLine() {
        return bHideLine;
    }

    /**
     * 이전에 사용한 패턴 허용 여부
     *
     * @param isAllow
     */
    public void setAllowSameNewPattern(boolean isAllow) {
        isAllowSameNewPattern = isAllow;
    }

    /**
     * getter of use previous pattern
     *
     * @return
     */
    public boolean getAllowSameNewPattern() {
        return isAllowSameNewPattern;
    }

    /**
     * get id of resource by name and type
     *
     * @param resType
     * @param resName
     * @param context
     * @return
     */
    private int getResourceId(String resType, String resName, Context context) {
        String pkg = context.getPackageName();
        return context.getResources()
                .getIdentifier(resName, resType, pkg);
    }

    /**
     * Set status bar color
     *
     * @param statusBarColor the resource id of color
     */
    public void setStatusBarColor(int statusBarColor) {
        mStatusBarColor = statusBarColor;
    }

    public void changeStatusBarColor(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mStatusBarColor > 0) {
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(this.mStatusBarColor));
            }
        }
    }

    /**
     * Set navigation bar color
     *
     * @param navigationBarColor
     * @param isLight
     */
    public void setNavigationBarColor(int navigationBarColor, boolean isLight) {
        mNavigationBarColor = navigationBarColor;
        mIsLightNavigationBar = isLight;
    }

    public int getNavigationBarColor() {
        return mNavigationBarColor;
    }

    public Boolean isLightNavigationBar() {
        return mIsLightNavigationBar;
    }

    /**
     * 커스텀뷰 적용 여부를 설정합니다
     *
     * @param bEnable 커스텀뷰 사용 여부, true - 사용 / false - 사용 안함
     */
    public void enableCustomView(boolean bEnable) {
        OnePassLogger.i(CLASS_NAME, LockStrings.decodeString( ""), PatternMessages.decodeString("") + bEnable);
        mEnableCustomView = bEnable;
    }

    /**
     * 패턴 커스텀뷰 사용 가능한지 여부
     *
     * @return 커스텀뷰 사용 여부, true - 사용 / false - 사용 안함
     */
    public boolean isEnableCustomView() {
        OnePassLogger.i(CLASS_NAME, LockStrings.decodeString( ""), PatternMessages.decodeString("") + mEnableCustomView);
        return mEnableCustomView;
    }

    /**
     * 커스텀뷰가 사용될 때 초기화될 모드 설정
     *
     * @param customViewInitMode
     */
    private void setCustomViewInitMode(int customViewInitMode) {
        mCustomViewInitMode = customViewInitMode;
    }

    /**
     * 커스텀뷰가 사용될 때 초기화될 모드 반환
     *
     * @return
     */
    private int getCustomViewInitMode() {
        return mCustomViewInitMode;
    }

    /**
     * 커스텀뷰가 사용될 때 초기화될 뷰의 layoutId 설정
     *
     * @param initCustomViewLayoutResId
     */
    private void setInitCustomViewLayoutResId(int initCustomViewLayoutResId) {
        this.initCustomViewLayoutResId = initCustomViewLayoutResId;
    }

    /**
     * 커스텀뷰가 사용될 때 초기화될 뷰의 layoutId 반환
     *
     * @return
     */
    private int getInitCustomViewLayoutResId() {
        return initCustomViewLayoutResId;
    }

    /**
     * 패턴 등록시 사용하는 커스텀뷰 설정
     *
     * @param customView 커스텀뷰
     */
    public void setRegCustomView(PatternRegCustomView customView) {
        mRegCustomView = customView;
    }

    /**
     * 패턴 인증시 사용하는 커스텀뷰 설정
     *
     * @param customView 커스텀뷰
     */
    public void setAuthCustomView(PatternAuthCustomView customView) {
        mAuthCustomView = customView;
    }

    /**
     * 등록시 사용하는 커스텀뷰 반환
     *
     * @return
     */
    public PatternRegCustomView getRegCustomView() {
        return mRegCustomView;
    }

    /**
     * 인증시 사용하는 커스텀뷰 반환
     *
     * @return
     */
    public PatternAuthCustomView getAuthCustomView() {
        return mAuthCustomView;
    }

    /**
     * 패턴 라인 투명도 설정
     *
     * @param lineAlpha 반투명 255 : 불투명
     */
    public void setPatternLineAlpha(int lineAlpha) {
        this.lineAlpha = lineAlpha;
    }

    /**
     * 패턴 점 투명도 설정
     *
     * @param dotAlpha 반투명 255 : 불투명
     */
    public void setPatternDotAlpha(int dotAlpha) {
        this.dotAlpha = dotAlpha;
    }

    /**
     * 패턴 라인 투명도 값 반환
     *
     * @return
     */
    public int getPatternLineAlpha() {
        return lineAlpha;
    }

    /**
     * 패턴 점 투명도값 반환
     *
     * @return
     */
    public int getPatternDotAlpha() {
        return dotAlpha;
    }

    /**
     * patternView에서 사용될 Dot사이즈 설정
     *
     * @param mainSize
     * @param subSize
     */
    public void setDotSize(int mainSize, int subSize) {
        mDotSize = mainSize;
        mDotSizeActivated = subSize;
    }

    /**
     * patternView에서 사용될 패턴선두께 설정
     *
     * @param width
     */
    public void setLineWidth(int width) {
        mPathWidth = width;
    }

    /**
     * patternView에서 사용될 Dot 사이즈 반환
     *
     * @return
     */
    public int getDotSize() {
        return mDotSize;
    }

    /**
     * patternView에서 사용될 선택된 Dot사이즈 반환
     *
     * @return
     */
    public int getDotSizeActivated() {
        return mDotSizeActivated;
    }

    /**
     * patternView에서 사용될 패턴선두께 반환
     *
     * @return
     */
    public int getLineWidth() {
        return mPathWidth;
    }

    public void setShowErrorIcon(boolean mIsShowErrorIcon) {
        this.mIsShowErrorIcon = mIsShowErrorIcon;
    }

    public boolean isShowErrorIcon() {
        return mIsShowErrorIcon;
    }

    public void setErrorIconResId(int mShowErrorIconResId) {
        this.mShowErrorIconResId = mShowErrorIconResId;
    }

    public int getErrorIconResId() {
        return mShowErrorIconResId;
    }
}
