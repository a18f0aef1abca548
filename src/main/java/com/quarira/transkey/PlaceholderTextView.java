package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** A TextView that TransKeyCtrl adds to its input line. */
class PlaceholderTextView extends TextView {
    PlaceholderTextView(TransKeyCtrl host, Context context) {
        super(context);
    }
}
