// Stand-in for tedpermission 2.x (no registry serves it): the screen that requests the missing permissions
// and hands the result to the waiting TedPermission.Builder.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermissionActivity extends Activity {
    static final String EXTRA_ID = "ted_id";
    static final String EXTRA_PERMISSIONS = "ted_permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TedPermission.Builder builder;
        synchronized (TedPermission.PENDING) {
            builder = TedPermission.PENDING.remove(getIntent().getIntExtra(EXTRA_ID, 0));
        }
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        finish();
        if (builder == null || builder.listener == null) return;
        if (denied.isEmpty()) {
            builder.listener.onPermissionGranted();
        } else {
            if (builder.deniedMessage != null) {
                Toast.makeText(this, builder.deniedMessage, Toast.LENGTH_LONG).show();
            }
            builder.listener.onPermissionDenied(denied);
        }
    }
}
