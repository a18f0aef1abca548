package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** A ImageView that TransKeyCtrl adds to its input line. */
class KeyImageView extends ImageView {
    KeyImageView(TransKeyCtrl host, Context context) {
        super(context);
    }
}
