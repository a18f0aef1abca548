/*
 * A click handler that forwards the press to CertLoadActivity.import2Start, so the import steps
 * themselves live in the activity.
 */
package com.dalleria.cert;

import android.view.View;

final class ImportStartListener implements View.OnClickListener {
    final CertLoadActivity activity;

    @Override
    public void onClick(View view) {
        activity.import2Start();
    }

    ImportStartListener(CertLoadActivity activity) {
        this.activity = activity;
    }
}
