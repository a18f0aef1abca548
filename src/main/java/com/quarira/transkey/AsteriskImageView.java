package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** A ImageView that TransKeyView adds to its input line. */
class AsteriskImageView extends ImageView {
    AsteriskImageView(TransKeyView host, Context context) {
        super(context);
    }
}
