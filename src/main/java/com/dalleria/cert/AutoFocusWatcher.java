/*
 * Moves keyboard focus from the segment field to the last PIN field once the segment field holds
 * exactly four characters.
 */
package com.dalleria.cert;

import android.text.Editable;
import android.text.TextWatcher;

final class AutoFocusWatcher implements TextWatcher {

  AutoFocusWatcher(final CertPinActivity activityRef) {
    activity = activityRef;
  }

  @Override
  public void afterTextChanged(Editable param) {
  }

  @Override
  public void beforeTextChanged(CharSequence param, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence param, int start, int before, int count) {
    // Checks the field's whole current length, not the changed range, so typing, pasting or
    // deleting down to four characters all trigger the jump.
    if (activity.segmentInput.getText().length() != 4) {
      return;
    }

    activity.lastInput.requestFocus();
  }

  final CertPinActivity activity;

}
