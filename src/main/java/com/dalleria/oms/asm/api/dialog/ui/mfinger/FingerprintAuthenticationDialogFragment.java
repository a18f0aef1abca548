package com.dalleria.oms.asm.api.dialog.ui.mfinger;

public class FingerprintAuthenticationDialogFragment extends android.app.DialogFragment {
}
