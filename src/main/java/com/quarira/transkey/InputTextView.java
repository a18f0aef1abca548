package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** A TextView that TransKeyView adds to its input line. */
class InputTextView extends TextView {
    InputTextView(TransKeyView host, Context context) {
        super(context);
    }
}
