/*
 * Collects an ID, password and PIN, encrypts them through the RSKSWChannelEncrypt channel, and
 * hands the work to background tasks. onClick shows a progress dialog and dispatches by view id.
 * Two buttons start SidRefreshTask or RegisterTask. The other two build a form-encoded or JSON
 * payload, require a 20-character SID and a non-empty server certificate, then encrypt the payload
 * to Base64 in lastCipher and start SendRequestTask or ResponseDecodeTask. onResume requests a
 * runtime permission on API 23 and later before creating the HttpSender session. The tasks receive
 * this activity, so they can reach its fields.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleria.crypto.KSSha2;
import com.dalleria.ksw.RSKSWChannelEncrypt;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class SecureSendActivity
  extends Activity
  implements View.OnClickListener
{
  /**
   * Created in onResume only after the permission check passes, so it stays null while a
   * permission request is pending.
   */
  HttpSender session;
  RSKSWChannelEncrypt channel;
  EditText idInput;
  EditText passwordInput;
  EditText pinInput;
  Button encryptButton;
  Button registerButton;
  Button encryptFormButton;
  Button jsonButton;
  TextView certText;
  TextView sidText;
  TextView errorText;
  TextView decryptedView;
  TextView encryptedView;
  ProgressDialog progressDialog;
  String lastPayload;
  /**
   * Holds the Base64 ciphertext of the last payload; it is written on the UI thread just before
   * SendRequestTask or ResponseDecodeTask is started.
   */
  String lastCipher;
  private final int flags;
  /**
   * A StatusHandler bound to this activity; the JSON path posts message 1 to it after a failure.
   */
  Handler handler;
  Bundle bundle;
  
  public SecureSendActivity()
  {
    session = null;
    channel = null;
    progressDialog = null;
    flags = 0;
    handler = new StatusHandler(this);
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    UrlConfig.setBaseUrl(null, null);
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(com.sz.pns.R.layout.cert_secure_send);
    bundle = new Bundle();
    RSKSWLog.setFLAG(true);
    encryptButton = ((Button)findViewById(2130903056));
    encryptButton.setOnClickListener(this);
    registerButton = ((Button)findViewById(2130903054));
    registerButton.setOnClickListener(this);
    encryptFormButton = ((Button)findViewById(2130903080));
    encryptFormButton.setOnClickListener(this);
    jsonButton = ((Button)findViewById(2130903081));
    jsonButton.setOnClickListener(this);
    idInput = ((EditText)findViewById(2130903084));
    passwordInput = ((EditText)findViewById(2130903095));
    pinInput = ((EditText)findViewById(2130903186));
    certText = ((TextView)findViewById(2130903086));
    sidText = ((TextView)findViewById(2130903085));
    errorText = ((TextView)findViewById(2130903063));
    decryptedView = ((TextView)findViewById(2130903184));
    encryptedView = ((TextView)findViewById(2130903185));
    // channel is obtained last in onCreate; onClick, checkSid and checkServerCert all dereference
    // it.
    channel = RSKSWChannelEncrypt.getInstance(this);
  }
  
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Only request code 0, the code onResume uses, is handled here; any other code goes to the
    // base class.
    if (requestCode != 0)
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    // A denial of the first result shows a toast and finishes the activity. After a grant, the
    // next onResume passes the permission check and goes on to create the session.
    if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
    {
      Toast.makeText(getApplicationContext(), KSSha2.decodeText(""), Toast.LENGTH_SHORT).show();
      finish();
    }
  }
  
  public void onClick(View view)
  {
    // The progress dialog is shown before the id is examined, so it appears for every click,
    // including ids the switch does not match.
    progressDialog = ProgressDialog.show(this, null, KSSha2.decodeText(""));
    switch (view.getId())
    {
    default: 
      return;
    case 2130903056: 
      // The SID refresh and registration buttons do no encryption here; their work runs entirely
      // on worker threads.
      new Thread(new SidRefreshTask(this)).start();
      return;
    case 2130903054: 
      new Thread(new RegisterTask(this)).start();
      return;
    case 2130903080: 
    {
      // form-encoded payload, encrypted over the secure channel
      String idText = idInput.getText().toString();
      String passwordText = passwordInput.getText().toString();
      String pinText = pinInput.getText().toString();
      String query;
      try
      {
        // Each user value is URL-encoded before it is appended, so an input such as a&b becomes
        // a%26b and cannot split the query between the decoded separators.
        String idPart = new StringBuilder().insert(0, RSKSWException.decodeText("")).append(URLEncoder.encode(idText, KSSha2.decodeText(""))).toString();
        String passwordPart = new StringBuilder().insert(0, idPart).append(RSKSWException.decodeText("")).append(URLEncoder.encode(passwordText, KSSha2.decodeText(""))).toString();
        query = new StringBuilder().insert(0, passwordPart).append(RSKSWException.decodeText("")).append(URLEncoder.encode(pinText, KSSha2.decodeText(""))).toString();
      }
      catch (UnsupportedEncodingException e)
      {
        errorText.setText(e.getMessage());
        return;
      }
      // Each check shows its own alert on failure, so the payload is built but not encrypted or
      // sent when the SID or the server certificate is missing.
      if (!checkSid()) {
        return;
      }
      if (!checkServerCert()) {
        return;
      }
      try
      {
        byte[] cipher = channel.encrypt(query.getBytes(), RSKSWChannelEncrypt.RSKSW_CHE_ENCODING_BASE64);
        lastCipher = new String(cipher);
        // After this line errorText holds the Base64 output rather than an error message.
        errorText.setText(lastCipher);
      }
      catch (RSKSWException e)
      {
        Log.d("", new StringBuilder().insert(0, RSKSWException.decodeText("")).append(e.getMessage()).toString());
        errorText.setText(e.getMessage());
        return;
      }
      // SendRequestTask receives this activity only after lastCipher has been assigned.
      new Thread(new SendRequestTask(this)).start();
      return;
    }
    case 2130903081: 
    {
      // JSON payload, encrypted over the secure channel
      String idText = idInput.getText().toString();
      String passwordText = passwordInput.getText().toString();
      String pinText = pinInput.getText().toString();
      JSONObject json = new JSONObject();
      try
      {
        // The values are stored after URL encoding, so the JSON carries encoded text; for example,
        // a space in the input becomes a +.
        json.put(KSSha2.decodeText(""), URLEncoder.encode(idText, RSKSWException.decodeText("")));
        json.put(KSSha2.decodeText(""), URLEncoder.encode(passwordText, RSKSWException.decodeText("")));
        json.put(KSSha2.decodeText(""), URLEncoder.encode(pinText, RSKSWException.decodeText("")));
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
        errorText.setText(e.getMessage());
        // Unlike the form path, each failure in the JSON path also posts message 1 to handler.
        handler.sendMessage(handler.obtainMessage(1));
        return;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        errorText.setText(e.getMessage());
        handler.sendMessage(handler.obtainMessage(1));
        return;
      }
      String payload = json.toString();
      if (!checkSid()) {
        return;
      }
      if (!checkServerCert()) {
        return;
      }
      try
      {
        byte[] cipher = channel.encrypt(payload.getBytes(), RSKSWChannelEncrypt.RSKSW_CHE_ENCODING_BASE64);
        lastCipher = new String(cipher);
        errorText.setText(lastCipher);
      }
      catch (RSKSWException e)
      {
        e.printStackTrace();
        errorText.setText(e.getMessage());
        handler.sendMessage(handler.obtainMessage(1));
        return;
      }
      // The JSON path hands off to ResponseDecodeTask rather than SendRequestTask.
      new Thread(new ResponseDecodeTask(this)).start();
      return;
    }
    }
  }
  
  protected void onResume()
  {
    super.onResume();
    // On API 23 and later the runtime permission is requested, and the rest of onResume is skipped
    // until it is granted; older versions grant permissions at install time.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (checkSelfPermission(RSKSWException.decodeText("")) != PackageManager.PERMISSION_GRANTED))
    {
      requestPermissions(new String[] { KSSha2.decodeText("") }, 0);
      return;
    }
    if (session == null) {
      session = new HttpSender();
    }
    // All five text views are cleared on every resume, so shown results do not carry over from an
    // earlier visit.
    certText.setText("");
    sidText.setText("");
    errorText.setText("");
    decryptedView.setText("");
    encryptedView.setText("");
  }
  
  private boolean checkSid()
  {
    // A SID passes only if it is non-null and exactly 20 characters long; a 19-character SID, for
    // example, raises the alert and returns false.
    if ((channel.getSid() == null) || (channel.getSid().length() != 20))
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(KSSha2.decodeText(""));
      builder.setMessage(RSKSWException.decodeText(""));
      builder.setNeutralButton(KSSha2.decodeText(""), new CancelDialogListener(this)).create().show();
      return false;
    }
    return true;
  }
  
  private boolean checkServerCert()
  {
    // The server certificate must be non-null and hold at least one byte; an empty array fails the
    // same way as null.
    if ((channel.getServerCert() == null) || (channel.getServerCert().length == 0))
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(RSKSWException.decodeText(""));
      builder.setMessage(KSSha2.decodeText(""));
      builder.setNeutralButton(RSKSWException.decodeText(""), new CancelClickListener(this)).create().show();
      return false;
    }
    return true;
  }
}
