/*
 * Registers an extra authenticator key for the certificate on the auth-mode screen. The payload is
 * a hex-encoded decoded identifier followed by the E2 value stored by ChannelKeyLoader, and it is
 * passed to addMultiAuthnrKey along with the selected OID and the user's secret. The manager's new
 * E2 is then saved back under that OID. Errors go to the status text, and the OID info text is
 * refreshed on every click.
 */
package com.dalleria.cert;

import android.view.View;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWKeystore;
import com.dalleria.ksw.RSKSWUtils;
import com.dalleria.license.RSLLog;

final class RegisterClickListener implements View.OnClickListener {

  RegisterClickListener(final CertAuthModeActivity authRef) {
    activity = authRef;
  }

  @Override
  public void onClick(View param) {
    try {
      String systemId = RSKSWKeystore.decode("");

      // Hex output uses uppercase digits, and the identifier's bytes come from the platform
      // default charset.
      systemId = RSKSWUtils.encode(systemId.getBytes(), RSKSWUtils.RSKSW_ENCODING_HEXUP);

      String preference = "";

      // The order is fixed: identifier first, then preference, then the previously stored E2.
      String payload = new StringBuilder().insert(0, systemId).append(preference)
              .append(ChannelKeyLoader.getE2(activity.getApplicationContext())).toString();

      activity.certManager.addMultiAuthnrKey(activity.cert,
              25865, payload.getBytes(),
              activity.selectedOid, "".getBytes(),
              activity.secretInput.getText().toString());

      String oid = String.valueOf(activity.selectedOid);
      String e2 = activity.certManager.getE2();

      // Reached only when registration did not throw, so a failed attempt leaves the stored E2
      // unchanged.
      ChannelKeyLoader.setE2(e2, oid, activity.getApplicationContext());

    } catch (RSKSWException ex) {
      RSLLog.printStackTrace(ex);
      // An RSKSWException shows its numeric error code, while other exceptions show their message,
      // which prints as null when absent.
      activity.statusText.setText(
              new StringBuilder().insert(0, DialogHelper2.decode("")).append(ex.errorCode).toString());
    } catch (Exception e) {
      RSLLog.printStackTrace(e);
      activity.statusText.setText(
              new StringBuilder().insert(0, RSKSWKeystore.decode("")).append(e.getMessage()).toString());
    }

    // Runs after both success and failure.
    activity.infoText.setText(activity.buildOidInfo());
  }

  final CertAuthModeActivity activity;

}
