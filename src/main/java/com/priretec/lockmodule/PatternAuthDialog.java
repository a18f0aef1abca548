/*
 * Shows the pattern lock as a themed dialog. onCreate reads the shared PatternDesign and inflates
 * the layout. It then hands the access mode and bundle to the embedded PatternCustomView,
 * registers this dialog as that view's finish listener, picks a window animation and styles the
 * views. setupViews either applies the full bottom-panel style through applyLayoutStyle or only
 * adjusts the system bars and a default error icon. A back press or a missing pattern view reports
 * a cancel through LockManager.sendCancel before dismissing, while a finished pattern only
 * dismisses.
 */
package com.priretec.lockmodule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.core.DbPatternStore;
import com.priretec.lockmodule.core.LockManager;
import com.priretec.lockmodule.view.PatternAuthView;
import com.priretec.lockmodule.view.PatternCustomView;
import com.priretec.lockmodule.view.PatternFinishListener;
import com.dalleria.common.logger.OnePassLogger;

import java.io.File;

/**
 * 설정된 다이얼로그 스타일을 기준으로 패턴 인증창을 표시하는 클래스
 */
public class PatternAuthDialog extends Dialog implements PatternFinishListener {

    //------------------------------------------------------------
    private static final String EMPTY_TEXT = "";
    //------------------------------------------------------------

    /**
     * 패턴을 사용하여 인증을 수행하는 뷰
     */
    PatternAuthView authView;

    /**
     * LockManager 인스턴스
     */
    LockManager lockManager;

    /**
     * 접근 모드 (4: 등록, 5: 인증)
     */
    int accessMode = 4;

    /**
     * 컨텍스트 객체
     */
    private Context context;

    /**
     * 패턴 디자인을 저장하는 변수
     */
    private PatternDesign design;

    /**
     * 적용된 디자인과 컨텍스트로 생성되는 헬퍼
     */
    private LockStrings patternHelper;

    /**
     * 적용된 패턴 디자인 타입
     */
    private int patternType;

    /**
     * 일반적인 대화창 스타일에서 상단 빈 영역의 레이아웃. 누르면 클릭 리스너가 동작함.
     */
    private RelativeLayout contentLayout;

    /**
     * 일반적인 대화창 스타일에서 타이틀 부분의 레이아웃 영역
     */
    private RelativeLayout titleLayout;

    /**
     * 일반적인 대화창 스타일에서 패턴 입력 부분의 레이아웃 영역
     */
    private LinearLayout bottomLayout;

    /**
     * 일반적인 대화창 스타일에서 타이틀 텍스트
     */
    private TextView titleView;

    /**
     * 일반적인 대화창 스타일에서 패턴 내용이 표시되는 텍스트
     */
    private TextView contentView;

    /**
     * 일반적인 대화창 스타일에서 패턴 내용에 대한 부가적인 설명을 표시하는 텍스트
     */
    private TextView descriptionView;

    /**
     * 일반적인 대화창 스타일에서 패턴 입력 다이얼로그를 닫는 버튼
     */
    private ImageView closeImage;

    /**
     * 일반적인 대화창 스타일에서 화면 상단에 로고를 나타내는 이미지
     */
    private ImageView logoImage;

    /**
     * 에러를 나타내는 이미지
     */
    private ImageView errorIcon;

    /**
     * 텍스트 음성 변환에 사용되는 변수
     */
    private TextToSpeech textToSpeech;

    /**
     * Activity
     */
    private Activity activity;

    /**
     * Bundle
     */
    private Bundle bundle;

    private Boolean cachedFlag;

    /**
     * 접근성 매니저
     */
    private AccessibilityManager accessibilityManager;

    /**
     * 접근성 이벤트
     */
    private AccessibilityEvent accessibilityEvent;

    /**
     * Leaves accessMode at its default of 4 and both activity and bundle null, so onCreate hands a
     * null bundle to the pattern view.
     */
    public PatternAuthDialog( Context context , int themeResId ) {
        super(context);
        this.context = context;
    }

    /**
     * 패턴 인증 다이얼로그 생성자입니다. 접근 모드와 액티비티를 설정합니다.
     *
     * @param context context 혹은 activity context
     * @param themeResId 다이얼로그 테마 리소스 ID
     * @param accessMode 패턴 접근 모드
     * @param activity  액티비티
     */
    public PatternAuthDialog( Context context , int themeResId , int accessMode , Activity activity ) {
        // Activity variant: the bundle stays null, so PatternCustomView.process receives null for
        // it in onCreate.
        super(context, themeResId);

        OnePassLogger.d( "" , "" , PatternManager.decode("") );
        OnePassLogger.i( "" , "" , DbPatternStore.decodeText("") + accessMode );

        this.context = context;
        this.accessMode = accessMode;
        this.activity = activity;

        OnePassLogger.d( "" , "" , PatternManager.decode("") );
    }

    /**
     * Bundle variant: the bundle is forwarded unchanged to PatternCustomView.process in onCreate,
     * and the activity stays null.
     */
    public PatternAuthDialog(Context context, int themeResId , int accessMode , Bundle bundle) {
        super(context, themeResId);

        OnePassLogger.d( "" , "" , PatternManager.decode("") );
        OnePassLogger.i( "" , "" , DbPatternStore.decodeText("") + accessMode );
        OnePassLogger.i( "" , "" , PatternManager.decode("") + bundle );

        this.context = context;
        this.accessMode = accessMode;
        this.bundle = bundle;

        OnePassLogger.d( "" , "" , DbPatternStore.decodeText("") );

    }

    /**
     * 다이얼로그가 만들어질 때 수행하는 메소드입니다.
     * <pre>1) 설정된 패턴 디자인을 가져옴
     * 2) 레이아웃을 생성하여 화면에 적용함
     * 3) 패턴 뷰가 없으면 취소를 알리고 다이얼로그를 닫음
     * 4) 애니메이션 스타일과 뷰, 창 설정을 적용함</pre>
     *
     * @param savedInstanceState 저장된 상태 번들
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OnePassLogger.d( "" , PatternManager.decode("") , DbPatternStore.decodeText("") );

        // The design is read first because the cached patternType, the animation choice and every
        // color and size used in styling come from it.
        design = PatternDesign.getInstance( context );
        patternHelper = new LockStrings( design , context );
        patternType = design.getPatternType();
        lockManager = LockManager.getInstance( context );

        // Inflates with a null parent, so the root's own layout params are ignored; window
        // gravity, background and flags are set later by the styling methods.
        setContentView( getLayoutInflater().inflate( getResourceId( PatternManager.decode("") , DbPatternStore.decodeText("") ), null) );

        PatternCustomView patternCustomView = findViewById( getResourceId( PatternManager.decode("") , DbPatternStore.decodeText("") ) );

        // Without the pattern view the dialog cannot work, so the caller is told of a cancel and
        // the dialog closes. The early return keeps setupViews from running on a layout that lacks
        // its views.
        if( patternCustomView != null ) {
            OnePassLogger.i( "" , PatternManager.decode("") , DbPatternStore.decodeText("") );
        }
        else {
            OnePassLogger.e( "" , PatternManager.decode("") , DbPatternStore.decodeText("") );
            lockManager.sendCancel();
            dismiss();
            return;
        }

        // The mode and bundle are handed over first, then this dialog registers as the finish
        // listener so onFinish dismisses it when the pattern flow ends.
        patternCustomView.process( this.accessMode , bundle , context );
        patternCustomView.setFinishListener( this );

        // Styles 0 to 3 and any unlisted value each pick a named animation resource, while style 4
        // keeps the theme's window animation. The same style value picks the activity exit
        // transition in PatternAuthDismissListener.
        switch( design.getDialogAnimationStyle() ) {
            case 0:
                getWindow().getAttributes().windowAnimations = getResourceId( PatternManager.decode("") , DbPatternStore.decodeText(""));
                break;
            case 1:
                getWindow().getAttributes().windowAnimations = getResourceId( PatternManager.decode("") , DbPatternStore.decodeText(""));
                break;
            case 2:
                getWindow().getAttributes().windowAnimations = getResourceId( PatternManager.decode("") , DbPatternStore.decodeText(""));
                break;
            case 3:
                getWindow().getAttributes().windowAnimations = getResourceId( PatternManager.decode("") , DbPatternStore.decodeText(""));
                break;
            case 4:
                break;
            default:
                getWindow().getAttributes().windowAnimations = getResourceId( PatternManager.decode("") , DbPatternStore.decodeText(""));
                break;
        }

        setupViews();

        // For this type, setupViews has already set the same window flags through
        // applyLayoutStyle, so the bottom, transparent, no-limit window is applied twice.
        if( design.getPatternType() == PatternDesign.TYPE_SHINHAN ) {
            setupWindow();
        }

        OnePassLogger.d( "" , PatternManager.decode("") , DbPatternStore.decodeText("") );
    }

    /**
     * 창을 하단 정렬, 투명 배경, 화면 제한 없음으로 설정합니다.
     */
    private void setupWindow() {

        // Clearing the dim and the background lets the app behind show above the bottom panel.
        // FLAG_LAYOUT_NO_LIMITS lets the window extend under the system bars, which is why
        // applyLayoutStyle reserves status-bar and navigation-bar space itself.
        getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
        getWindow().setGravity( Gravity.BOTTOM );
        getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT) );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent( AccessibilityEvent event ) {

        OnePassLogger.d( "" , PatternManager.decode("") , DbPatternStore.decodeText("") );

        // For window-state changes it adds EMPTY_TEXT and returns true, so the default population
        // from the dialog's views is skipped when the dialog appears. Other event types are
        // populated normally.
        if( event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED ) {
            event.getText().add( EMPTY_TEXT );
            OnePassLogger.d( "" , PatternManager.decode("") , DbPatternStore.decodeText("") );
            return true;
        }
        else {
            OnePassLogger.d( "" , PatternManager.decode("") , DbPatternStore.decodeText("") );
            return super.dispatchPopulateAccessibilityEvent(event);
        }
    }

    /**
     * <pre>레이아웃에서 UI 컨트롤들을 찾아옴.
     * 일반적 대화창 스타일이면 디자인에 맞춰 레이아웃 스타일을 적용함.
     * 그 외에는 네비게이션 바 색상과 상태바/네비게이션 바 아이콘 밝기를 설정하고,
     * 에러 아이콘이 설정되어 있지 않으면 기본 아이콘으로 설정함.</pre>
     */
    private void setupViews() {

        OnePassLogger.d( "" , DbPatternStore.decodeText("") , PatternManager.decode("") );

        // Every control is looked up by name, and any of them is null if the layout lacks it; only
        // errorIcon is null-checked below.
        authView = findViewById( getResourceId( DbPatternStore.decodeText("") , PatternManager.decode("") ) );
        titleView = findViewById( getResourceId( DbPatternStore.decodeText("") , PatternManager.decode("") ) );
        contentView = findViewById( getResourceId( DbPatternStore.decodeText("") , PatternManager.decode("") ) );
        descriptionView = findViewById( getResourceId( DbPatternStore.decodeText("") , PatternManager.decode("") ) );
        bottomLayout = findViewById( getResourceId( DbPatternStore.decodeText("") , PatternManager.decode("") ) );
        titleLayout = findViewById( getResourceId( DbPatternStore.decodeText("") , PatternManager.decode("") ) );
        closeImage = findViewById( getResourceId( DbPatternStore.decodeText("") , PatternManager.decode("") ) );
        logoImage = findViewById( getResourceId( DbPatternStore.decodeText("") , PatternManager.decode("") ) );
        errorIcon = findViewById( getResourceId( DbPatternStore.decodeText("") , PatternManager.decode("") ) );

        // This type gets the full custom layout. Every other type keeps its inflated layout and
        // only has its system bars and error icon adjusted.
        if( patternType == PatternDesign.TYPE_SHINHAN ) {
            applyLayoutStyle();
        }
        else {

            // setNavigationBarColor exists from API 21 (LOLLIPOP), so older devices keep the
            // theme's bar color.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                // A positive value is used as a color resource id and -1 selects a named default
                // color resource. Zero or any other negative value leaves the navigation bar color
                // unchanged.
                if( design.getNavigationBarColor() > 0 ) {
                    getWindow().setNavigationBarColor( context.getResources().getColor( design.getNavigationBarColor() ) );
                }
                else if( design.getNavigationBarColor() == -1 ) {
                    getWindow().setNavigationBarColor( context.getResources().getColor( getResourceId( DbPatternStore.decodeText("") , PatternManager.decode("") ) ) );
                }
            }

            // Light navigation icons need API 27 (O_MR1). The light status bar flag is combined
            // into the same call because setSystemUiVisibility replaces all flags at once.
            if( design.isLightNavigationBar() ) {
                View decor = getWindow().getDecorView();
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ) {
                    if( design.getLightStatusBar() ) {
                        decor.setSystemUiVisibility( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
                    }
                    else {
                        decor.setSystemUiVisibility( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR );
                    }
                }
            }

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

                OnePassLogger.i( "" , DbPatternStore.decodeText("") ,
                        PatternManager.decode("") + design.getLightStatusBar() );

                // This runs only when the light-navigation block did not apply, because setting
                // the status-bar flag alone here would overwrite the combined flags set there.
                if( design.getLightStatusBar() && ( !design.isLightNavigationBar() ) ){
                    getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
                }
            }

            // Puts a named default error icon into the design only when the layout has an error
            // icon view and no icon id is configured (0).
            if( errorIcon != null && design.getErrorIconResId() == 0 ) {
                design.setErrorIconResId( getResourceId( DbPatternStore.decodeText("") , PatternManager.decode("") ) );
            }
        }

        OnePassLogger.d( "" , DbPatternStore.decodeText("") , PatternManager.decode("") );
    }

    /**
     * 설정된 디자인을 바탕으로 패턴 대화창 화면 UI를 변경함.
     * 현재 접근 모드 등을 확인하여 각각의 UI에 대하여 상태바 포함하여 설정함.
     */
    private void applyLayoutStyle() {

        OnePassLogger.d( "" , PatternManager.decode("") , DbPatternStore.decodeText("") );

        // Weight of the top blank area out of 100. It stays 0 when the mode's layout size is -1 or
        // the mode is neither 4 nor 5.
        int titleSize = 0;

        // Dim효과 없애기
        getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
        getWindow().setGravity( Gravity.BOTTOM );
        getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ));
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );

        titleLayout = findViewById( getResourceId( PatternManager.decode("") , DbPatternStore.decodeText("") ) );
        logoImage = findViewById( getResourceId( PatternManager.decode("") , DbPatternStore.decodeText("") ) );
        Space statusBar = findViewById( getResourceId( PatternManager.decode("") , DbPatternStore.decodeText("") ) );

        // For the current mode, a layout size below 96, including -1, hides the status-bar spacer;
        // 96 or more keeps it.
        if( accessMode == 4 ) {
            if( design.getRegistLayoutSize() < 96 ) {
                statusBar.setVisibility( View.GONE );
            }
        }
        else if( accessMode == 5 ) {
            if( design.getAuthLayoutSize() < 96 ) {
                statusBar.setVisibility( View.GONE );
            }
        }

        if( accessMode == 4 ) {

            // -1 이면 0, 60 미만이면 60
            if( design.getRegistLayoutSize() != -1 ) {
                // Example: a size of 30 is raised to 60, leaving 40 for the bottom panel; 75 stays
                // 75, leaving 25.
                titleSize = design.getRegistLayoutSize();

                if( titleSize < 60 ) {
                    titleSize = 60;
                }
            }

            if( design.isHideRegistTitle() ) {
                titleView.setVisibility( View.GONE );
            }
            else {
                titleView.setVisibility( View.VISIBLE );
            }

            if( design.isHideRegistLogo() ) {
                logoImage.setVisibility( View.GONE );
            }
            else {
                logoImage.setVisibility( View.VISIBLE );
            }
        }
        else if( accessMode == 5 ) {

            if( design.getAuthLayoutSize() != -1 ) {
                titleSize = design.getAuthLayoutSize();

                if( titleSize < 60 ) {
                    titleSize = 60;
                }
            }

            if( design.isHideAuthTitle() ) {
                titleView.setVisibility( View.GONE );
            }
            else {
                titleView.setVisibility( View.VISIBLE );
            }

            if( design.isHideAuthLogo() ) {
                logoImage.setVisibility( View.GONE );
            }
            else {
                logoImage.setVisibility( View.VISIBLE );
            }
        }

        contentLayout = findViewById( getResourceId( PatternManager.decode("") , DbPatternStore.decodeText("") ) );
        // The top blank area gets weight titleSize and the bottom panel gets 100 minus titleSize.
        // With titleSize 0 the top area gets weight 0 and the bottom gets 100.
        LinearLayout.LayoutParams lpContentTop = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT , titleSize );

        contentLayout.setLayoutParams( lpContentTop );

        // An empty color string keeps the layout's own background. An alpha of exactly 0.0 keeps
        // the current alpha rather than hiding the area.
        final float alpha = design.getBgTopBlankAlpha();
        final String color = design.getBgTopBlankColor();

        if( ! color.equals( "" ) ) {
            contentLayout.setBackgroundColor( Color.parseColor( color ) );
        }

        if( alpha != 0.0F ) {
            contentLayout.setAlpha( alpha );
        }

        LinearLayout.LayoutParams lpBottom = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT , 100 - titleSize );

        // The spacer takes the system status bar height, which may be 0 (see getStatusBarHeight).
        LinearLayout.LayoutParams statusbarlp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight() );
        statusBar.setLayoutParams( statusbarlp );

        // A hardware menu or back key is taken to mean no on-screen navigation bar. Otherwise the
        // bottom panel gets a bottom margin of the navigation bar height, because the window is
        // laid out with no limits.
        boolean hasMenuKey = ViewConfiguration.get( context ).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey( KeyEvent.KEYCODE_BACK );

        if( hasMenuKey || hasBackKey ) {
            // do nothing
        }
        else {
            lpBottom.setMargins( 0 , 0 , 0 , getNavigationBarHeight() );
        }

        bottomLayout.setLayoutParams( lpBottom );

        // Font 설정
        if( ( design.getTextFont() != null ) && ( ! design.getTextFont().equals( "" ) ) ) {
            Typeface font = Typeface.createFromAsset( context.getAssets() , design.getTextFont() );
            titleView.setTypeface( font );
            contentView.setTypeface( font );
            descriptionView.setTypeface( font );
        }

        // Color.parseColor throws IllegalArgumentException for a malformed string, so these design
        // colors must be valid hex color strings such as #RRGGBB or #AARRGGBB.
        bottomLayout.setBackgroundColor( Color.parseColor( design.getBgColor() ) );
        titleLayout.setBackgroundColor( Color.parseColor( design.getBgTitleColor() ) );

        // A non-zero resource id wins; otherwise an existing file is decoded to a bitmap. An empty
        // path or an exception applies the resource id, which is 0 on those paths. A path to a
        // missing file leaves the layout's image unchanged.
        try {
            if( design.getImageLogoRes() != 0 ) {
                logoImage.setImageResource( design.getImageLogoRes() );
            }
            else {
                if( ( ! design.getImageLogoFile().equals( "" ) ) ) {
                    File file = new File( design.getImageLogoFile() );

                    if( file.exists() ) {

                        final Bitmap bitmap = BitmapFactory.decodeFile( file.getAbsolutePath() );
                        logoImage.setImageBitmap( bitmap );
                    }
                }
                else {
                    // Default image
                    logoImage.setImageResource( design.getImageLogoRes() );
                }
            }
        }
        catch( Exception e ) {
            logoImage.setImageResource( design.getImageLogoRes() );
        }

        titleView.setTextColor( Color.parseColor( design.getTitleColor() ) );
        titleView.setTypeface( design.getTitleStyle() );
        titleView.setTextSize( TypedValue.COMPLEX_UNIT_DIP , design.getTitleSize() );

        contentView.setTextColor( Color.parseColor( design.getContentColor() ) );
        contentView.setTypeface( design.getContentStyle() );

        if( design.isHideContent() ) {
            contentView.setVisibility( View.GONE );
        }
        else {
            contentView.setVisibility( View.VISIBLE );
        }

        // Mode 4 uses the registration content size; any other mode, including 5, uses the
        // authentication size.
        if( accessMode == 4) {
            contentView.setTextSize( TypedValue.COMPLEX_UNIT_DIP , design.getContentRegistSize());
        }
        else {
            contentView.setTextSize( TypedValue.COMPLEX_UNIT_DIP , design.getContentAuthSize());
        }

        // The description is cleared on each styling pass; only its look and visibility come from
        // the design.
        descriptionView.setText( EMPTY_TEXT );
        descriptionView.setTextColor( Color.parseColor( design.getDescColor() ) );
        descriptionView.setTypeface( design.getDescStyle() );
        descriptionView.setTextSize( TypedValue.COMPLEX_UNIT_DIP , design.getDescSize() );

        if( design.isHideDesc() ) {
            descriptionView.setVisibility( View.GONE );
        }
        else {
            descriptionView.setVisibility( View.VISIBLE );
        }

        closeImage.setImageResource( design.getImageClose() );

        if( design.isHideClose() ) {
            closeImage.setVisibility( View.GONE );
        }
        else {
            closeImage.setVisibility( View.VISIBLE );
        }

        statusbarlp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight() );
        statusBar.setLayoutParams( statusbarlp );

        // Taps on the top blank area go to PatternLayoutClickListener with this dialog. The
        // content description gives screen readers a named string for that area.
        contentLayout.setOnClickListener( new PatternLayoutClickListener(this) );
        contentLayout.setContentDescription( context.getResources().getString( getResourceId( PatternManager.decode("") , DbPatternStore.decodeText("") ) ) );

        OnePassLogger.d( "" , PatternManager.decode("") , DbPatternStore.decodeText("") );
    }

    /**
     * 화면이 멈출 때 발생하는 메소드. 텍스트 음성변환 엔진 작업이 생성되어 있다면 멈추고 종료시킴
     */
    @Override
    protected void onStop() {
        super.onStop();

        OnePassLogger.d( "" , DbPatternStore.decodeText("") , PatternManager.decode("") );

        // stop cuts off speech in progress, and shutdown then releases the engine's resources.
        if( textToSpeech != null ) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }

        OnePassLogger.d( "" , DbPatternStore.decodeText("") , PatternManager.decode("") );
    }

    /**
     * 뒤로가기 버튼이 눌릴 경우의 이벤트입니다. sendCancel 함수로 취소를 알리고 다이얼로그를 닫습니다.
     */
    @Override
    public void onBackPressed() {
        // For a cancelable dialog, super.onBackPressed already cancels it, and the later dismiss
        // has no further effect. Unlike onFinish, this path reports the cancel to LockManager.
        super.onBackPressed();

        OnePassLogger.d( "" , PatternManager.decode("") , DbPatternStore.decodeText("") );

        lockManager.sendCancel();

        dismiss();

        OnePassLogger.d( "" , PatternManager.decode("") , DbPatternStore.decodeText("") );
    }

    /**
     * 상태바 높이를 반환하는 메소드
     *
     * @return (int) 상태바 높이 값. 문제가 있을 경우 0 반환
     */
    private int getStatusBarHeight() {

        OnePassLogger.d( "" , DbPatternStore.decodeText("") , PatternManager.decode("") );

        int height = 0;
        int resourceId;
        // On XLARGE screens the lookup is skipped and 0 is returned. Otherwise a named system
        // dimension is read, and an unknown id (0) also gives 0. The final clamp keeps the result
        // non-negative.
        int screenLayout = context.getResources().getConfiguration().screenLayout;

        if( ( screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) != Configuration.SCREENLAYOUT_SIZE_XLARGE ) {

            resourceId = context.getResources().getIdentifier( DbPatternStore.decodeText("") , PatternManager.decode("") , DbPatternStore.decodeText("") );

            if( resourceId > 0 ) {
                height = context.getResources().getDimensionPixelSize( resourceId );
            }
        }

        if( height < 0 ) {
            height = 0;
        }

        OnePassLogger.i( "" , PatternManager.decode("") , DbPatternStore.decodeText("") + height );
        OnePassLogger.d( "" , PatternManager.decode("") , DbPatternStore.decodeText("") );

        return height;
    }

    /**
     * 네비게이션 바 높이를 반환하는 메소드
     *
     * @return (int) 네비게이션 바 높이 값. 문제가 있을 경우 0 반환
     */
    private int getNavigationBarHeight() {

        OnePassLogger.d( "" , DbPatternStore.decodeText("") , PatternManager.decode("") );

        int height = 0;
        int resourceId;
        int screenLayout = context.getResources().getConfiguration().screenLayout;

        // Same rule as getStatusBarHeight with a different named dimension. XLARGE screens or an
        // unknown id give 0, so applyLayoutStyle then adds no bottom margin.
        if( ( screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) != Configuration.SCREENLAYOUT_SIZE_XLARGE ) {
            resourceId = context.getResources().getIdentifier( DbPatternStore.decodeText("") , PatternManager.decode("") , DbPatternStore.decodeText("") );

            if( resourceId > 0 ) {
                height = context.getResources().getDimensionPixelSize( resourceId );
            }
        }

        if( height < 0 ) {
            height = 0;
        }

        OnePassLogger.i( "" , PatternManager.decode("") , DbPatternStore.decodeText("") + height );
        OnePassLogger.d( "" , PatternManager.decode("") , DbPatternStore.decodeText("") );

        return height;
    }

    /**
     * 리소스 이름과 유형을 통해 리소스 ID 값을 반환함.
     *
     * @param resType 리소스 유형
     * @param resName 리소스 이름
     * @return 리소스 ID 값. 문제가 있을 경우 0
     */
    private int getResourceId( String resType , String resName ) {

        // Resolves against this app's package. getIdentifier returns 0 when nothing matches, and
        // callers pass that 0 straight on to findViewById, inflate or the window attributes.
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(resName, resType, packageName);
    }

    /**
     * 패턴 다이얼로그를 닫습니다.
     */
    @Override
    public void onFinish() {
        // Reached through the finish listener registered in onCreate; unlike onBackPressed it
        // closes without calling sendCancel.
        dismiss();
    }
}
