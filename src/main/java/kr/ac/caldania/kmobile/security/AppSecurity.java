/*
 * Static checks an app can run on itself: a root probe that starts su, and a SHA-1 fingerprint of
 * the signing certificate compared with an expected Base64 string. There is also an installer
 * check against the Play Store and a blocking dialog that ends the process.
 */
package kr.ac.caldania.kmobile.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppSecurity {

    /**
     * Root is assumed when starting an "su" process succeeds, and the process is destroyed at
     * once. Any exception, such as the binary not being found, returns false.
     */
    public static boolean isRooting(){
        boolean isRooting = false;
        try {
            Runtime.getRuntime().exec("su").destroy();
            isRooting = true;
        } catch (Exception e) {

        }
        return isRooting;
    }

    public static boolean isSign(Context context, String signKey){
        boolean isSign = false;

        // getCert returns an empty string rather than null on failure, so this equals call does
        // not throw, and a null signKey gives false.
        String sign = getCert(context);

        if(sign.equals(signKey)){
            isSign = true;
        }

        return isSign;
    }

    public static String getCert(Context context){

        String rtnStr = "";

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        try{
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] certSignatures = packageInfo.signatures;
            // Only the first signer's certificate is hashed.
            Signature cert = certSignatures[0];

            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(cert.toByteArray());

            // NO_WRAP keeps the Base64 text on one line, so it can equal a single-line key string.
            rtnStr = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch(PackageManager.NameNotFoundException e){
            Log.e("signCheck", "예외발생");
        } catch(NoSuchAlgorithmException e){
            Log.e("signCheck", "예외");
        }

        return rtnStr;
    }

    public static boolean isPackageChk(Context context){
        boolean isPackageChk = false;

        String packageNm = context.getPackageName();

        String installer = null;
        try{
            // API 30 and later use getInstallSourceInfo, and earlier versions use
            // getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= 30){
                InstallSourceInfo installSourceInfo =  context.getPackageManager().getInstallSourceInfo(packageNm);
                installer = installSourceInfo.getInstallingPackageName();
            } else {
                installer = context.getPackageManager().getInstallerPackageName(packageNm);
            }

        }catch(PackageManager.NameNotFoundException e) {
            Log.e("isPackageChk", "예외발생");
        }

        // A null installer, for example after a failed lookup, gives false. Only names starting
        // with the Play Store package "com.android.vending" pass.
        if(installer != null && installer.startsWith("com.android.vending")){
            isPackageChk = true;
        }

        return isPackageChk;
    }

    public static void alertAndClose(final Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog));
        builder.setTitle("확인");
        builder.setMessage(msg);
        builder.setCancelable(false);

        builder.setNeutralButton("확인", new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // The dialog cannot be cancelled, so this button is the only way out: it finishes
                // the activity and then kills the whole process.
                activity.finish();

                android.os.Process.killProcess(android.os.Process.myPid());

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
