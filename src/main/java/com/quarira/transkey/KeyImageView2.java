package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** A ImageView that TransKeyView adds to its input line. */
class KeyImageView2 extends ImageView {
    KeyImageView2(TransKeyView host, Context context) {
        super(context);
    }
}
