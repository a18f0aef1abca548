/*
 * Moves focus from CertPinActivity's firstInput to segmentInput once firstInput holds exactly four
 * characters.
 */
package com.dalleria.cert;

import android.text.Editable;
import android.text.TextWatcher;

final class SecondPinFocusWatcher
  implements TextWatcher
{
  final CertPinActivity activity;
  
  public void afterTextChanged(Editable s) {}
  
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
  
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    // This reads firstInput's length rather than the changed text, so only a length of exactly
    // four triggers the move; three or five do not.
    if (activity.firstInput.getText().length() == 4) {
      activity.segmentInput.requestFocus();
    }
  }
  
  SecondPinFocusWatcher(CertPinActivity owner)
  {
    activity = owner;
  }
}
