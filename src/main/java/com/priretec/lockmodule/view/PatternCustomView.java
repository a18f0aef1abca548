package com.priretec.lockmodule.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.core.AuthenCallback;
import com.priretec.lockmodule.core.LockManager;

/**
 * 패턴 다이얼로그의 내용 뷰: 제목, 안내, 상태 문구와 패턴 입력 뷰(PatternAuthView)를 담고
 * 입력 결과(AuthenCallback)를 화면과 완료 리스너에 전달한다.
 */
public class PatternCustomView extends LinearLayout implements AuthenCallback {
    TextView titleView;
    TextView contentView;
    TextView statusView;
    AccessibilityManager accessibilityManager;
    AccessibilityEvent accessibilityEvent;
    int authenMode = 4;
    PatternDesign displayOption;
    PatternAuthView authView;
    LockManager patternController;
    private PatternFinishListener finishListener;
    private Bundle addInfo;

    public PatternCustomView(Context context) {
        super(context);
    }

    public PatternCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatternCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PatternCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 등록(4) 또는 인증(5) 화면을 구성한다.
     */
    public void process(int accessMode, Bundle bundle, Context context) {
        authenMode = accessMode;
        addInfo = bundle;
        displayOption = PatternDesign.getInstance(context);
        patternController = LockManager.getInstance(context);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        accessibilityEvent = AccessibilityEvent.obtain();
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        contentView = new TextView(context);
        statusView = new TextView(context);
        addView(titleView);
        addView(contentView);
        addView(statusView);
        authView = new PatternAuthView(context, null, 0);
        addView(authView);
        authView.setAuthenViewResult(this);
        authView.setAddInfo(bundle);
        authView.setMode(accessMode);
        setOnClickListener(new TimerClickListener(this));
    }

    public int getMode() {
        return authenMode;
    }

    public void setFinishListener(PatternFinishListener listener) {
        this.finishListener = listener;
    }

    @Override
    public boolean AuthenMessage(int what, String message, int value) {
        switch (what) {
            case PatternAuthView.MODE_TITLE:
                titleView.setText(message);
                break;
            case PatternAuthView.MODE_CONTENT:
                contentView.setText(message);
                break;
            case PatternAuthView.MODE_DESC:
                statusView.setText(message);
                statusView.setVisibility(View.VISIBLE);
                break;
            case PatternAuthView.MODE_REMOVE_DESC:
                post(new HideViewRunnable(this));
                break;
            case PatternAuthView.MODE_TTS:
                new DelayedAction(this, 0, 500).scheduleAction();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean AuthenResult(boolean success, int code, int type, Bundle data) {
        if (patternController.getiAuthenPatternResult() != null) {
            patternController.getiAuthenPatternResult().patternResult(success ? 0 : 1, patternController.patternHash, (short) type, data);
        }
        if (success) {
            onDialogClick();
        } else if (type >= displayOption.getMaxWrongCnt()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(displayOption.getDescFailMax())
                    .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                    .setNegativeButton(android.R.string.cancel, new RetryClickListener(this))
                    .setOnDismissListener(new DialogDismissListener(this, addInfo))
                    .show();
        }
        return true;
    }

    /** 입력을 처음부터 다시 받는다. */
    void retry() {
        authView.clear();
        authView.setInputEnable(true);
    }

    void onDialogClick() {
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }
}
