package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

final class OpenActivityListener implements View.OnClickListener {
    final MainActivity3 activity;

    OpenActivityListener(MainActivity3 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, MainActivity2.class));
    }
}
