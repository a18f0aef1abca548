// Stand-in for tedpermission 2.x (no registry serves it): checks the permissions, asks the user for the
// missing ones through TedPermissionActivity and calls the listener with the outcome.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TedPermission {
    static final Map<Integer, Builder> PENDING = new HashMap<>();
    private static int nextId = 0;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        PermissionListener listener;
        String deniedMessage;
        private String[] permissions = new String[0];

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            ArrayList<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
            if (missing.isEmpty()) {
                if (listener != null) listener.onPermissionGranted();
                return;
            }
            int id;
            synchronized (PENDING) {
                id = ++nextId;
                PENDING.put(id, this);
            }
            Intent intent = new Intent(context, TedPermissionActivity.class)
                    .putExtra(TedPermissionActivity.EXTRA_ID, id)
                    .putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
