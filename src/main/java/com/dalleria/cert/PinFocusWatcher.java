/*
 * Moves focus from CertPinActivity's lastInput to hiddenInput once lastInput holds exactly four
 * characters.
 */
package com.dalleria.cert;

import android.text.Editable;
import android.text.TextWatcher;

final class PinFocusWatcher
  implements TextWatcher
{
  final CertPinActivity activity;
  
  public void afterTextChanged(Editable s) {}
  
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
  
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    // This checks lastInput's length directly rather than the changed text s; a length of three or
    // five leaves the focus where it is.
    if (activity.lastInput.getText().length() == 4) {
      activity.hiddenInput.requestFocus();
    }
  }
  
  PinFocusWatcher(CertPinActivity owner)
  {
    activity = owner;
  }
}
