/*
 * Runs the login screen: it restores a saved user ID and, with auto-login on, the saved password,
 * then posts the credentials to the server's login service through NetworkService. The reply
 * arrives in onHandleResults under REQUEST_SVR_SELECT_USER. On success it stores the switch
 * choices in UserConfig, builds the session PNSUser from the "result" object and opens the web
 * main page. On failure it shows the server's message and turns auto-login off. The register and
 * find-ID buttons are wired up only when the server config holds their URL keys.
 */
package com.sz.pns.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.sz.fspmobile.BaseActivity;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.net.HttpMessageHelper;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.AppHelper;
import com.sz.fspmobile.util.DialogHelper;
import com.sz.pns.R;
import com.sz.pns.base.service.NetworkService;
import com.sz.pns.base.service.NetworkServiceListener;
import com.sz.pns.common.PNSUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PNSLoginActivity extends BaseActivity implements NetworkServiceListener {
    protected static final String TAG = PNSLoginActivity.class.getSimpleName();

    /**
     * Keys into the server config's extra strings; an empty value leaves the matching button
     * unwired and makes its click handler do nothing.
     */
    public static final String KEY_FINDURL = "url.userfind";
    public static final String KEY_JOINURL = "url.userjoin";

    protected View layoutID, layoutProgress;
    protected EditText editUserId, editUserPwd;
    protected View btnFindIdPwd, btnLogin, btnRegister;
    protected Switch switchSaveUserId, switchAutoLogin;
    protected LinearLayout layoutBack;
    /**
     * Set in onCreate; when true, login adds LOGIN_GUBUN=GUEST to the request.
     */
    protected boolean isGuest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConfig.getSharedInstance().getPushNotificationManager().cancelNotification(this);

        // If app initialisation has not finished, the user is sent to the intro page and none of
        // the views below are wired up.
        if (!getFsp().isCompletedInitApp()) {
            AppHelper.moveToIntroPage(this);
            return;
        }

        String mainYn = getIntent().getStringExtra("isMain");

        // True when AppDataUtility.isNull accepts the "isMain" extra or it equals "Y" ignoring
        // case, so "y" also counts as a guest login while "N" does not.
        isGuest = (AppDataUtility.isNull(mainYn) || mainYn.equalsIgnoreCase("Y"));

        layoutID = findViewById(R.id.layoutID);
        layoutProgress = findViewById(R.id.layoutProgress);
        editUserId = (EditText) findViewById(R.id.editUserId);
        editUserPwd = (EditText) findViewById(R.id.editUserPwd);

        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(editUserId.getText().toString(), editUserPwd.getText().toString());
            }
        });

        btnFindIdPwd = findViewById(R.id.btnFindIdPwd);
        btnRegister = findViewById(R.id.btnRegister);

        switchSaveUserId = (Switch) findViewById(R.id.switchSaveUserId);
        switchAutoLogin = (Switch) findViewById(R.id.switchAutoLogin);

        // Custom switch drawables are applied only on API 21 and above; older devices keep the
        // default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switchSaveUserId.setThumbDrawable(getResources().getDrawable(R.drawable.login_switch_thumb));
            switchSaveUserId.setTrackDrawable(getResources().getDrawable(R.drawable.login_switch));
            switchAutoLogin.setThumbDrawable(getResources().getDrawable(R.drawable.login_switch_thumb));
            switchAutoLogin.setTrackDrawable(getResources().getDrawable(R.drawable.login_switch));
        }

        if (btnRegister != null)
            if (!getFsp().getServerConfig().getExtraString(KEY_JOINURL, "").equals("")) {
                btnRegister.setVisibility(View.VISIBLE);
                btnRegister.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickRegisterBtn();
                    }
                });
            }
        if (btnFindIdPwd != null)
            if (!getFsp().getServerConfig().getExtraString(KEY_FINDURL, "").equals("")) {
                btnFindIdPwd.setVisibility(View.VISIBLE);
                btnFindIdPwd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickFindIdPwdBtn();
                    }
                });
            }

        layoutBack = (LinearLayout) findViewById(R.id.layoutBack);

        UserConfig userConfig = UserConfig.getSharedInstance();

        switchSaveUserId.setChecked(userConfig.isUseSaveUserId());
        String userId = userConfig.getUserId();
        String pwd = userConfig.getPassword();
        // Pre-fills the ID only when saving is enabled and an ID was stored.
        if (switchSaveUserId.isChecked() && AppDataUtility.isNotNull(userId)) {
            editUserId.setText(userId);
        }
        switchAutoLogin.setChecked(userConfig.isUseAutoLogin());
        // With auto-login on, the saved ID is filled in too, even when the save-ID switch is off.
        if (switchAutoLogin.isChecked() && AppDataUtility.isNotNull(pwd)) {
            editUserId.setText(userId);
            editUserPwd.setText(pwd);
        }
        // Whenever auto-login is on, repeats the fill from UserConfig and shows layoutBack,
        // whether or not a password was stored.
        if(UserConfig.getSharedInstance().isUseAutoLogin()) {
            layoutBack.setVisibility(View.VISIBLE);
            editUserId.setText(UserConfig.getSharedInstance().getUserId());
            editUserPwd.setText(UserConfig.getSharedInstance().getPassword());
        }
        // Submits on its own once both fields are non-empty. A failed attempt turns auto-login off
        // in onHandleResults, so the next launch does not resubmit the same credentials.
        if (userConfig.isUseAutoLogin() && AppDataUtility.isNotNull(editUserId.getText().toString()) && AppDataUtility.isNotNull(editUserPwd.getText().toString()))
            btnLogin.performClick();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pns_login;
    }

    protected void clickRegisterBtn() {
        // Resolves the configured value through getUrl and opens it in an external viewer with
        // ACTION_VIEW.
        String strUrl = getFsp().getServerConfig().getExtraString(KEY_JOINURL, "");
        if (!strUrl.equals("")) {
            String url = getFsp().getServerConfig().getUrl(strUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    public void clickFindIdPwdBtn() {
        String strUrl = getFsp().getServerConfig().getExtraString(KEY_FINDURL, "");
        if (!strUrl.equals("")) {
            String url = getFsp().getServerConfig().getUrl(strUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    protected void pressBack() {
        DialogHelper.confirmAndClose(this, getLogger().getMessage("FMSVC00013"));
    }

    protected void login(String userID, String userPwd) {
        // The ID is checked before the password, so with both empty only the ID message shows and
        // focus goes to the ID field.
        if (AppDataUtility.isNull(userID)) {
            DialogHelper.alert(this, getLogger().getMessage("FMACT00003"));
            editUserId.requestFocus();
            return;
        }
        if (AppDataUtility.isNull(userPwd)) {
            DialogHelper.alert(this, getLogger().getMessage("FMACT00001"));
            editUserPwd.requestFocus();
            return;
        }

        // Hides the soft keyboard for whichever view has focus before the request is sent.
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        NetworkService net = new NetworkService(this, this);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("APPS_ID", AppConfig.getSharedInstance().getSiteKey());
        params.put("DVIC_ID", UserConfig.getSharedInstance().getDeviceID());
        params.put("OS_TP", AppConfig.getSharedInstance().getDeviceOSType());
        params.put("USER_ID", userID);
        params.put("PWD", userPwd);
        if (isGuest)
            params.put("LOGIN_GUBUN", "GUEST");

        // The reply is delivered to onHandleResults tagged with request id 1100.
        net.launchRequest(getFsp().getServerConfig().getLoginServiceUrl(), params, REQUEST_SVR_SELECT_USER, true);
    }

    protected static final int REQUEST_SVR_SELECT_USER = 1100;

    protected void saveUserInfo() {
        UserConfig userConfig = UserConfig.getSharedInstance();
        userConfig.setUseSaveUserId(switchSaveUserId.isChecked());
        // When saving is off, the stored ID is cleared here.
        if (switchSaveUserId.isChecked()) {
            userConfig.setUserId(editUserId.getText().toString());
        } else {
            userConfig.setUserId("");
        }

        // Runs after the save-ID step, so auto-login stores the typed ID even if that step just
        // cleared it; with save off and auto on, both ID and password end up stored.
        if (switchAutoLogin.isChecked()) {
            userConfig.setUseAutoLogin(true);
            userConfig.setUserId(editUserId.getText().toString());
            userConfig.setPassword(editUserPwd.getText().toString());
        } else {
            userConfig.setUseAutoLogin(false);
            userConfig.setPassword("");
        }

        // Records the server root URL alongside the credentials.
        userConfig.setString("serverRootUrl", getFsp().getServerConfig().getServerRootUrl());
    }

    @Override
    public void onHandleResults(int requestID, JSONObject jobj) {
        try {
            if (requestID == REQUEST_SVR_SELECT_USER) {
                if (HttpMessageHelper.isSuccessResult(jobj)) {
                    // Preferences are saved only after a successful reply, so a failed login
                    // leaves the earlier saved ID and password as they were.
                    saveUserInfo();
                    JSONObject jresult = jobj.getJSONObject("result");

                    // Shows the progress layout. Constructing PNSUser next passes the result
                    // object to FSPUser and makes that instance the one PNSUser.getUser returns.
                    layoutProgress.setVisibility(View.VISIBLE);

                    //PNSUser
                    new PNSUser(jresult);

                    // Copies the typed password into the user record only when the server's
                    // "keep.pwd" extra is "Y"; a missing key defaults to "N".
                    if (getFsp().getServerConfig().getExtraString("keep.pwd", "N").equals("Y")){
                        //Password
                        PNSUser.getUser().setUserPassword(editUserPwd.getText().toString());
                    }

                    AppHelper.moveToWebMainPage(this, null, null, null, null, false, true);
                } else {
                    String errmsg = HttpMessageHelper.getErrorMsg(jobj);
                    DialogHelper.alert(this, errmsg);
                    // Hides layoutBack again and disables auto-login, so a rejected login is not
                    // resubmitted automatically.
                    layoutBack.setVisibility(View.INVISIBLE);
                    UserConfig userConfig = UserConfig.getSharedInstance();
                    userConfig.setUseAutoLogin(false);
                }
            }
        } catch (JSONException ex) {
            // A malformed reply is only logged; the user sees no message.
            Log.e(TAG, ex.getMessage());
        }
    }
}
