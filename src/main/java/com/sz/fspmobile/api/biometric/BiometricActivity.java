/*
 * Shows the system biometric prompt as soon as the activity is created and hands the outcome back
 * to the caller, then finishes. Each of the three authentication callbacks puts a "RESULT" extra
 * on a fresh Intent: "Y" on success, "ERROR" on an error, "FAILED" on a rejected attempt. The
 * on-screen button opens the same prompt again.
 */
package com.sz.fspmobile.api.biometric;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.sz.fspmobile.R;

import java.util.concurrent.Executor;

public class BiometricActivity extends AppCompatActivity {

    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fsp_biometric);
        // The main-thread executor makes the callbacks below run on the UI thread, where setResult
        // and finish are called.
        executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(BiometricActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Intent intent = new Intent();
                intent.putExtra("RESULT", "ERROR");
                // The result code is RESULT_OK in every branch, so the caller must read the RESULT
                // extra to tell success, error and failure apart.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Intent intent = new Intent();
                intent.putExtra("RESULT", "Y");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Intent intent = new Intent();
                intent.putExtra("RESULT", "FAILED");
                setResult(Activity.RESULT_OK, intent);
                // Ending here means one unrecognised attempt closes the activity with "FAILED"
                // instead of leaving the prompt open for another try.
                finish();
            }
        });

        // The prompt has no device-credential fallback, so it needs a negative button. Pressing it
        // is reported through onAuthenticationError, so cancelling returns "ERROR".
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.fsp_biometric_title))
                .setSubtitle(getString(R.string.fsp_biometric_subtitle))
                .setNegativeButtonText(getString(R.string.fsp_btn_confirm_cancel))
                .build();

        Button btn_biometric = findViewById(R.id.btn_fingerprint);
        btn_biometric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                biometricPrompt.authenticate(promptInfo);
            }
        });

        // The first prompt opens without waiting for the button.
        biometricPrompt.authenticate(promptInfo);
    }
}
