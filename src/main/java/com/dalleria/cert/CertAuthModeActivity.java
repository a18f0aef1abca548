/*
 * Lets the user pick one of three authenticator OIDs for the certificate held by
 * SelectedCertHolder, and shows which OIDs that certificate's authenticator key already carries.
 * onCreate binds the views and registers this activity as the radio group's listener. It also
 * wires the bind, unbind and check buttons to listener classes that receive this activity.
 * onResume rebuilds the OID text and resyncs selectedOid. The chosen value lives in selectedOid,
 * which setSelectedOid and onCheckedChanged update.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.license.RSLLog;

public final class CertAuthModeActivity
  extends Activity
  implements RadioGroup.OnCheckedChangeListener
{
  RSKSWCertManager certManager;
  RSKSWCertificate cert;
  TextView titleText;
  TextView infoText;
  RadioButton oid25858Radio;
  RadioButton oid25865Radio;
  RadioButton oid25866Radio;
  Button bindButton;
  Button unbindButton;
  /**
   * Starts at 25865 before any radio event or resume changes it; setSelectedOid leaves it
   * untouched for any id it does not match.
   */
  int selectedOid = 25865;
  Button checkButton;
  RadioGroup authModeGroup;
  EditText secretInput;
  TextView statusText;
  
  protected void onResume()
  {
    super.onResume();
    // The text is rebuilt on each resume from the certificate manager's current OID list, not once
    // in onCreate.
    infoText.setText(buildOidInfo());
    cert.isLocalBio();
    int i = authModeGroup.getCheckedRadioButtonId();
    View checkedView = authModeGroup.findViewById(i);
    i = authModeGroup.indexOfChild(checkedView);
    setSelectedOid(i);
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(com.sz.pns.R.layout.cert_auth_mode);
    // cert and certManager must be set here, because onResume runs after onCreate and buildOidInfo
    // reads both.
    cert = SelectedCertHolder.getSelectedCert();
    certManager = RSKSWCertManager.getInstance(getApplicationContext());
    titleText = ((TextView)findViewById(2130903136));
    titleText.setText(DialogHelper2.decodeText(""));
    infoText = ((TextView)findViewById(2130903135));
    certManager.setCertPwdModeLocalBio(null);
    authModeGroup = ((RadioGroup)findViewById(2130903174));
    // From here on, each change of the checked button goes through onCheckedChanged into
    // setSelectedOid.
    authModeGroup.setOnCheckedChangeListener(this);
    oid25865Radio = ((RadioButton)findViewById(2130903167));
    oid25858Radio = ((RadioButton)findViewById(2130903165));
    oid25866Radio = ((RadioButton)findViewById(2130903166));
    bindButton = ((Button)findViewById(2130903127));
    unbindButton = ((Button)findViewById(2130903128));
    checkButton = ((Button)findViewById(2130903129));
    secretInput = ((EditText)findViewById(2130903130));
    statusText = ((TextView)findViewById(2130903134));
    bindButton.setOnClickListener(new RegisterClickListener(this));
    unbindButton.setOnClickListener(new UnbindClickListener(this));
    checkButton.setOnClickListener(new CheckClickListener(this));
  }
  
  // maps a radio button id to the authenticator OID it stands for
  public void setSelectedOid(int id)
  {
    // Only the three radio button ids are matched; for example 2130903166 gives 25866, and any
    // other value falls through and keeps the previous OID.
    switch (id)
    {
    case 2130903166: 
      selectedOid = 25866;
      return;
    case 2130903167: 
      selectedOid = 25865;
      return;
    case 2130903165: 
      selectedOid = 25858;
      return;
    }
  }
  
  public void onCheckedChanged(RadioGroup group, int checkedId)
  {
    setSelectedOid(checkedId);
  }
  
  private void setStatus(String text)
  {
    statusText.setText(text);
  }
  
  // describes the OIDs registered for the selected certificate's authenticator key
  final String buildOidInfo()
  {
    String info = "";
    try
    {
      // If oidListOfAuthnrKey throws, the catch below logs the exception and info stays empty,
      // which leads to the fallback text.
      int[] oids = certManager.oidListOfAuthnrKey(cert);
      // Each recognised OID appends one fragment in list order, so a list holding 25858 then 25865
      // yields two fragments; unrecognised OIDs add nothing.
      for (int i = 0; i < oids.length; i++) {
        if (oids[i] == 25865) {
          info = new StringBuilder().insert(0, info).append(DialogHelper2.decodeText("")).toString();
        } else if (oids[i] == 25858) {
          info = new StringBuilder().insert(0, info).append(RSKSWException.decodeText("")).toString();
        } else if (oids[i] == 25866) {
          info = new StringBuilder().insert(0, info).append(DialogHelper2.decodeText("")).toString();
        }
      }
    }
    catch (RSKSWException e)
    {
      RSLLog.printStackTrace(e);
    }
    // An empty result covers both a list with no matching OIDs and a failed lookup, and both cases
    // get the same fallback text.
    if (info.length() == 0) {
      return RSKSWException.decodeText("");
    }
    return info;
  }
}
