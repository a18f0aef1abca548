/*
 * Closes the hosting PatternAuthActivity once the pattern dialog is dismissed and plays an exit
 * transition chosen by the same animation style value the dialog uses for its window.
 */
package com.priretec.lockmodule;

import android.content.DialogInterface;

import com.priretec.lockmodule.core.FilePropertyStore;
import com.priretec.lockmodule.core.PatternMessages;

/**
 * 패턴 인증 다이얼로그가 해제되었을 때 액티비티를 종료하고 전환 애니메이션을 설정합니다.
 */
class PatternAuthDismissListener implements DialogInterface.OnDismissListener {

    /**
     * Activity
     */
    final PatternAuthActivity activity;

    /**
     * Keeps the activity whose design and getResourceId are read on dismiss.
     */
    PatternAuthDismissListener(PatternAuthActivity activity) {
        this.activity = activity;
    }

    /**
     * 액티비티를 종료하고 다이얼로그 애니메이션 스타일(0~3)에 맞는 전환 애니메이션을 설정합니다.
     * 그 외의 스타일은 전환 애니메이션을 설정하지 않습니다.
     */
    @Override
    public void onDismiss( DialogInterface dialog ) {
        // finish comes first, so the following overridePendingTransition replaces the default exit
        // animation. Styles other than 0 to 3, including 4, match no case and keep the system
        // transition.
        activity.finish();

        switch ( this.activity.design.getDialogAnimationStyle() ) {
            case 0:
                this.activity.overridePendingTransition( this.activity.getResourceId( FilePropertyStore.xorDecode(""), PatternMessages.decodeString(""))
                        , this.activity.getResourceId( FilePropertyStore.xorDecode(""), PatternMessages.decodeString("")) );
                break;
            case 1:
                this.activity.overridePendingTransition( this.activity.getResourceId( FilePropertyStore.xorDecode(""), PatternMessages.decodeString("")) ,
                        this.activity.getResourceId( FilePropertyStore.xorDecode(""), PatternMessages.decodeString("")) );
                break;
            case 2:
                this.activity.overridePendingTransition( this.activity.getResourceId( FilePropertyStore.xorDecode(""), PatternMessages.decodeString("")) ,
                        this.activity.getResourceId( FilePropertyStore.xorDecode(""), PatternMessages.decodeString("")) );
                break;
            case 3:
                this.activity.overridePendingTransition( this.activity.getResourceId( FilePropertyStore.xorDecode(""), PatternMessages.decodeString("")) ,
                        this.activity.getResourceId( FilePropertyStore.xorDecode(""), PatternMessages.decodeString("")) );
                break;
        }
    }
}
