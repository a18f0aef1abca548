/*
 * Inflates the cert_button layout and gives each of its two buttons a click listener that is
 * handed this activity.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.sz.pns.R;

public final class ButtonActivity extends Activity {
  Button confirmButton;
  Button secondButton;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.cert_button);
    // Views are found by raw numeric ids; if an id is not in the inflated layout, findViewById
    // returns null and the setOnClickListener calls below throw.
    this.confirmButton = (Button) this.findViewById(2130903093);
    this.secondButton = (Button) this.findViewById(2130903210);
    this.confirmButton.setOnClickListener(new ConfirmButtonListener(this));
    this.secondButton.setOnClickListener(new SecondButtonListener(this));
  }
}
