/*
 * The click handler for MainActivity's button, which makes sure one runtime permission is held
 * before it launches an Intent for result with code 195543262. That result arrives in
 * MainActivity.onActivityResult.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.dalleria.crypto.KSSha2;

final class PermissionButtonListener implements View.OnClickListener {
    final MainActivity activity;

    @Override
    public void onClick(View view) {
        // Runtime checks exist only from Android 6.0 on. A missing permission is requested with
        // code 123 and the method returns, leaving MainActivity.onRequestPermissionsResult to
        // continue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (activity.checkSelfPermission(KSSha2.ofMapImpl("")) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{KSSha2.ofMapImpl("")}, 123);
                return;
            }

        Intent intent = new Intent(KSSha2.ofMapImpl(""));
        intent.addCategory(KSSha2.ofMapImpl(""));
        intent.putExtra(KSSha2.ofMapImpl(""), KSSha2.ofMapImpl(""));
        activity.startActivityForResult(intent, 195543262);
    }

    PermissionButtonListener(MainActivity activity) {
        this.activity = activity;
    }
}
