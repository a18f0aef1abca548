/*
 * Device registration request screen. It collects a user ID and password and passes them to
 * FSPDevice.makeDevice, which reports progress through a DefaultFSPProgressStatus bound to this
 * activity. The user fields are shown, and required, only when the configured device auth type is
 * null or "U". The cancel button and the back key both ask for confirmation before closing.
 */
package com.sz.fspmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sz.fspmobile.BaseActivity;
import com.sz.fspmobile.R;
import com.sz.fspmobile.base.DefaultFSPProgressStatus;
import com.sz.fspmobile.base.FSPDevice;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.DialogHelper;

/**
 * 단말 등록 및 재등록 요청
 *
 */
public class DeviceRequestActivity extends BaseActivity {

  private View btnRequest = null;
  private View btnCancel = null;
  private EditText edUserID = null;
  private EditText edPwd = null;

  private FSPDevice fspDevice = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // getLayoutId is not overridden, so the base onCreate inflates nothing and the layout is set
    // here; this also binds the title and menu bars.
    setContentView(R.layout.fsp_device_request);

    EditText edPhoneNo = (EditText)findViewById(R.id.edMobileNo);
    btnRequest = findViewById(R.id.btnReq);
    btnCancel = findViewById(R.id.btnReqCancel);
    if(btnCancel != null) {
      btnCancel.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {

          pressBack();
        }
      });
    }

    if(btnRequest != null) {
      btnRequest.setOnClickListener(new RequestOnClick());
    }

    edUserID = (EditText)findViewById(R.id.edUserID);
    edPwd = (EditText)findViewById(R.id.edPwd);

    AppConfig config = AppConfig.getSharedInstance();
    // For any other auth type, layoutUser keeps the visibility given in the layout.
    if( config.getDeviceAuthType() == null  || config.getDeviceAuthType().equals("U"))
    {
    	findViewById(R.id.layoutUser).setVisibility(View.VISIBLE);
    }
    
    btnRequest.setEnabled(true);
    
    fspDevice = new FSPDevice(new DefaultFSPProgressStatus(this));

  }

  // 단말 등록 요청
  private class RequestOnClick implements View.OnClickListener {

    @Override
    public void onClick(View view) {

      String inUserId = edUserID.getText().toString();
      String inPwd = edPwd.getText().toString();

      Logger logger = getLogger();
      String deviceType = AppConfig.getSharedInstance().getDeviceAuthType();
      // Uses the same condition as onCreate; for other auth types the entered text is passed
      // as-is, even when empty.
      if(deviceType == null || deviceType.equals("U")) {
    	  // The user ID is checked before the password; the first empty field shows one alert and
    	  // stops the request.
    	  if (AppDataUtility.isNull(inUserId)) {
    	      DialogHelper.alert(DeviceRequestActivity.this, logger.getMessage("FMACT00003")); // 사용자 아이디를 입력하세요.
    	      return;
    	    }

    	    if (AppDataUtility.isNull(inPwd)) {
    	      DialogHelper.alert(DeviceRequestActivity.this, logger.getMessage("FMACT00001")); // 비밀번호를 입력하세요.
    	      return;
    	    }
      }
      fspDevice.makeDevice(inUserId, inPwd);
      
    }
  }

  @Override
  protected void pressBack() {

    // Both the cancel button and the back key end here, so closing always needs confirmation.
    DialogHelper.confirmAndClose(this, getLogger().getMessage("FMSVC00013"));
  }
}
