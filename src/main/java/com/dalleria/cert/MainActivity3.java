/*
 * Hosts the certificate menu screen. onCreate shows the library version, wires six buttons to
 * listener objects that each hold this activity, shows a blocking progress dialog and runs
 * CertCheckTask on a new thread. onResume and onRequestPermissionsResult share request code 0: a
 * denied permission is requested again on resume, and a grant launches another activity for a
 * result. The remaining helpers call the library directly to test PIN/biometric mode, save a
 * certificate, and encrypt or decrypt files under the external storage root.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleria.crypto.KSBigInt;
import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSPkcs1PublicKey;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCmp;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWFileManager;
import com.dalleria.ksw.RSKSWLibrary;
import com.dalleria.ksw.RSKSWLog;
import com.dalleria.ksw.RSKSWUtils;
import com.sz.pns.R;

import java.util.ArrayList;
import java.util.List;

public final class MainActivity3 extends Activity {
    Button btnSavePasswdSecurityAuto;
    Button btnSavePasswd;
    Button btnUseCert;
    Button btnFinish;
    Button btnRenewal;
    Button btnRevoke;
    TextView versionText;
    ProgressDialog progDialog;
    /**
     * Computed once, when the activity is constructed; the file test methods use it as the
     * directory prefix for both the source and the target path.
     */
    String sDirBackUp = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Constructed with this activity, so the handler can reach the activity's fields.
     */
    Handler ksswHandler = new ResultHandler4(this);
    public static final String LOG_TAG = "";
    private final int INITIAL_CHECK_DIALOG = 0;

    /**
     * Each call builds a new dialog and overwrites progDialog, so whoever dismisses it must use
     * the current field value.
     */
    private void showProgressDialog()
    {
        progDialog = new ProgressDialog(this);
        progDialog.setIcon(com.sz.pns.R.drawable.cert_dialog_info);
        progDialog.setTitle(KSBigInt.decryptString(""));
        progDialog.setMessage(KSPkcs1PublicKey.decryptString(""));
        // With cancel disabled, the back key cannot close the dialog; only code can dismiss it.
        progDialog.setCancelable(false);
        progDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cert_main3);

        // Joins the static library version and the native library version, with a separator
        // between them.
        String ksswVersion = RSKSWUtils.getVersion() + KSBigInt.decryptString("") + new RSKSWUtils().getSOVersion();
        RSKSWLibrary library = RSKSWLibrary.getInstance(this); // null once the licence check refuses
        // The null check must come first, because getInstance can return null and isTempLicense
        // would then throw.
        if (library != null && library.isTempLicense()) {
            ksswVersion = ksswVersion + KSPkcs1PublicKey.decryptString("");
        }
        this.versionText = ((TextView)findViewById(R.id.textPluginVersion));
        this.versionText.setText(ksswVersion);
        this.btnUseCert = ((Button)findViewById(R.id.btnUseCert));
        this.btnSavePasswd = ((Button)findViewById(R.id.btnSavePasswd));
        this.btnSavePasswdSecurityAuto = ((Button)findViewById(R.id.btnSavePasswdSecurityAuto));
        this.btnRenewal = ((Button)findViewById(R.id.btnRenewal));
        this.btnRevoke = ((Button)findViewById(R.id.btnRevoke));
        this.btnFinish = ((Button)findViewById(R.id.btnFinish));

        this.btnUseCert.setOnClickListener(new OpenCertListListener(this));

        this.btnSavePasswd.setOnClickListener(new OpenSessionListener(this));

        this.btnSavePasswdSecurityAuto.setOnClickListener(new OpenButtonActivityListener(this));

        this.btnRenewal.setOnClickListener(new RenewalClickListener(this));

        this.btnRevoke.setOnClickListener(new OpenActivityListener(this));

        this.btnFinish.setOnClickListener(new LaunchHomeClickListener(this));



        // progDialog is assigned before the worker thread starts, so it already exists when the
        // task runs.
        showProgressDialog();
        new Thread(new CertCheckTask(this)).start();
    }

    private void runPinBioTest()
    {
        // Built from the application context, not the activity, so the object does not hold the
        // screen.
        RSKSWCmp cmp = new RSKSWCmp(getApplicationContext(), "", 0, 0);
        cmp.setCertPwdModeBioPin(null);
        cmp.testPinbio(KSPkcs1PublicKey.decryptString(""));
    }

    private void saveCertificate() {
        String userName = KSPkcs1PublicKey.decryptString("");
        String orgName = KSBigInt.decryptString("");
        String password = KSPkcs1PublicKey.decryptString("");
        RSKSWCertManager ksswManager = RSKSWCertManager.getInstance(getApplicationContext());
        // The loading mode is a bitwise OR of two flags, while saving is limited to the in-app
        // store.
        ksswManager.setCertLoadingMode(RSKSWCertManager.CERT_FILTER_NPKI | RSKSWCertManager.CERT_IN_APP);
        ksswManager.setCertSavingMode(RSKSWCertManager.CERT_IN_APP);
        try {
            ksswManager.savePinBioCert(KSHex.decode(userName.getBytes()), KSHex.decode(orgName.getBytes()), KSHex.decode(password.getBytes()));
        } catch (Exception e) {
            // The exception is logged and swallowed, so the caller cannot tell whether the save
            // succeeded.
            RSKSWLog.printStackTrace(e);
        }
    }

    /**
     * Returns true only when both permissions are already granted; otherwise it requests just the
     * missing ones with code 0 and returns false.
     */
    private boolean checkPermissions()
    {
        List<String> alertMessages = new ArrayList();

        List<String> requiredPermissions = new ArrayList();
        if (!addIfNotGranted(requiredPermissions, KSBigInt.decryptString("")))
        {
            alertMessages.add(KSPkcs1PublicKey.decryptString(""));
        }
        if (
                !addIfNotGranted(requiredPermissions, KSBigInt.decryptString("")))
        {
            alertMessages.add(KSPkcs1PublicKey.decryptString(""));
        }
        if (requiredPermissions.size() > 0)
        {
            requestPermissions(requiredPermissions.toArray(new String[requiredPermissions.size()]), 0);

            return false;
        }
        return true;
    }

    /**
     * Returns false only when the permission is missing and no rationale should be shown. For
     * example, a first request appends the permission and returns false, while a granted
     * permission appends nothing and returns true.
     */
    private boolean addIfNotGranted(List<String> requiredPermissions, String permission)
    {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
        {
            requiredPermissions.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Below API 23 permissions are granted at install time, so that branch goes straight to
        // enabling logging.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (checkSelfPermission(KSPkcs1PublicKey.decryptString("")) != PackageManager.PERMISSION_GRANTED))
        {
            // While the permission stays denied, this request runs on every resume.
            requestPermissions(new String[] { KSBigInt.decryptString("") }, 0);
        }
        else
        {
            RSKSWLog.setFLAG(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Code 0 comes from both onResume and checkPermissions; any other code goes to the default
        // handler.
        switch (requestCode)
        {
            case 0:
                // Only the first result is read, which matches the single permission requested in
                // onResume.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent(KSBigInt.decryptString(""));
                    intent.addCategory(KSPkcs1PublicKey.decryptString(""));
                    intent.setClassName(KSBigInt.decryptString(""), KSPkcs1PublicKey.decryptString(""));
                    intent.putExtra(KSBigInt.decryptString(""), KSPkcs1PublicKey.decryptString(""));
                    // Any result from the launched activity comes back with this request code.
                    startActivityForResult(intent, 195543262);
                }
                else
                {
                    Toast.makeText(this, KSBigInt.decryptString(""), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A negative return from encrypt is logged as an error code, and a thrown exception is logged
     * with its errorCode field.
     */
    public void testFileEnc()  {
        try {
            int result = RSKSWFileManager.getInstance(this).encrypt(sDirBackUp + KSPkcs1PublicKey.decryptString(""), sDirBackUp + KSBigInt.decryptString(""));
            if (result < 0) {
                Log.e("", KSPkcs1PublicKey.decryptString("") + result);
            }
        } catch (RSKSWException e) {
            Log.e("", KSBigInt.decryptString("") + e.errorCode);
            e.printStackTrace();
        }
    }

    /**
     * Mirrors testFileEnc, but the paths go through decrypt instead, with the same error logging.
     */
    public void testFileDec()
    {
        try {
            int result = RSKSWFileManager.getInstance(this).decrypt(sDirBackUp + KSPkcs1PublicKey.decryptString(""), sDirBackUp + KSBigInt.decryptString(""));
            if (result < 0) {
                Log.e("", KSPkcs1PublicKey.decryptString("") + result);
            }
        } catch (RSKSWException e) {
            Log.e("", KSBigInt.decryptString("") + e.errorCode);
            e.printStackTrace();
        }
    }
}
