/*
 * A click handler that starts ButtonActivity from the MainActivity3 it was built with. It uses an
 * explicit Intent naming that class, so no extras or result are involved.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

final class OpenButtonActivityListener implements View.OnClickListener {
    final MainActivity3 activity;

    @Override
    public void onClick(View view) {
        Intent buttonActivity = new Intent(activity, ButtonActivity.class);
        activity.startActivity(buttonActivity);
    }

    OpenButtonActivityListener(MainActivity3 activity) {
        this.activity = activity;
    }
}
