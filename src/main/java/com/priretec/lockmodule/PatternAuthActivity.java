package com.priretec.lockmodule;

import android.app.Activity;
import android.os.Bundle;

import com.priretec.lockmodule.api.PatternDesign;

/**
 * 패턴 등록(accessMode 4)/인증(5) 다이얼로그를 띄우고, 다이얼로그가 닫히면 끝나는 액티비티.
 */
public class PatternAuthActivity extends Activity {
    public static final String EXTRA_ACCESS_MODE = "accessMode";
    PatternDesign design;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        design = PatternDesign.getInstance(this);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        PatternAuthDialog dialog = new PatternAuthDialog(this, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen,
                extras.getInt(EXTRA_ACCESS_MODE, 4), extras);
        dialog.setOnDismissListener(new PatternAuthDismissListener(this));
        dialog.show();
    }

    int getResourceId(String resType, String resName) {
        return getResources().getIdentifier(resName, resType, getPackageName());
    }
}
