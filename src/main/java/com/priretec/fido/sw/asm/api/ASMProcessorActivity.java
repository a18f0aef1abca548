/*
 * Takes ASM requests delivered in a Bundle, prepares the crypto provider and the two database
 * helpers, and hands each request to a per-type Handler kept in m_handler. Register, Authenticate
 * and Deregister handlers run in stages, and this object passes them user choices from its dialogs
 * and from resultReceiver. Every asynchronous request ends in responseToFidoClient, which releases
 * the handler and context and posts one Message to m_handlerFidoClientResponse with the request
 * code as its what. setFidoClientResponseHandler must therefore be called before process. getInfo
 * and getRegistrations instead answer at once by returning an Intent.
 */
package com.priretec.fido.sw.asm.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMDeregisterHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMGetInfoHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMGetRegistrationsHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMOpenSettingsHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.ASMResponse;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.asm.db.AuthenticatorInfoColumns;
import com.dalleria.oms.asm.db.KeyMaterial;
import com.dalleria.oms.asm.store.StoreInitializer;
import com.dalleria.oms.asm.store.StoreSetup;
import com.dalleria.oms.auth.command.UserNameKeyHandle;
import com.dalleria.oms.auth.db.AuthDataStore;
import com.dalleria.oms.auth.db.AuthenticatorState;
import com.dalleria.oms.auth.db.KeyInfoReader;

import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class ASMProcessorActivity {

	private static final String CLASS_NAME = "ASMProcessorActivity";

	/**
	 * Receives the single final response for a request; responseToFidoClient sends to it and then
	 * sets it back to null, so it must be set again before the next request.
	 */
	private Handler m_handlerFidoClientResponse = null;
	/**
	 * Copied into the what of the response Message, so the caller can match the answer to its
	 * request; stays -1 until process stores a code.
	 */
	private int m_requestCode = -1;
	/**
	 * The resultCode that makes resultReceiver forward a result to the current handler; any other
	 * code is only logged.
	 */
	public static int DIALOG_RESULT = 100;

	private Context m_context;
	
	/**
	 * Both helpers are filled by initASM from per-context getInstance calls, and the handlers
	 * built in dispatchRequest receive them.
	 */
	AuthDataStore m_authDbHelper;
	AsmDbHelper m_asmDbHelper;

	/**
	 * The handler for the request in progress; the dialog listeners and resultReceiver post to it,
	 * and release clears it.
	 */
	Handler m_handler;

	String m_requestType;
	/**
	 * Static, so it is shared by every instance; process and getInfo overwrite it on each call,
	 * and it becomes null when the caller supplies no list.
	 */
	public static String[] ALLOWED_AAID_LIST = null;

	/**
	 * Only logs; no context or helper is set here, so process, getInfo or setContext must supply a
	 * context before any method that uses it.
	 */
	public ASMProcessorActivity() {
		OnePassLogger.d(CLASS_NAME, "ASMProcessorActivity", KeyInfoReader.xorDecode(""));
		OnePassLogger.i(CLASS_NAME, "ASMProcessorActivity", AuthenticatorInfoColumns.unmask(""));
		OnePassLogger.i(CLASS_NAME, "ASMProcessorActivity", KeyInfoReader.xorDecode(""));
		OnePassLogger.d(CLASS_NAME, "ASMProcessorActivity", AuthenticatorInfoColumns.unmask(""));

	}

	/**
	 * Relays dialog results to the staged handler; msg.what comes from that handler's
	 * getCurrentStage, and for any other handler type it stays at the default 0 from
	 * Message.obtain.
	 */
	private ResultReceiver resultReceiver = new ResultReceiver(null) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			OnePassLogger.d(CLASS_NAME, KeyMaterial.unmask(""), AuthenticatorState.decode(""));
			OnePassLogger.i(CLASS_NAME, KeyMaterial.unmask(""), new StringBuilder().insert(0, AuthenticatorState.decode("")).append(resultCode).toString());
			OnePassLogger.i(CLASS_NAME, KeyMaterial.unmask(""), new StringBuilder().insert(0, AuthenticatorState.decode("")).append(resultData).toString());
			if (resultCode == DIALOG_RESULT) {
				Message msg = Message.obtain();
				if (m_handler instanceof ASMRegisterHandler) {
					msg.what = ((ASMRegisterHandler) m_handler).getCurrentStage();
				} else if (m_handler instanceof ASMAuthenticateHandler) {
					msg.what = ((ASMAuthenticateHandler) m_handler).getCurrentStage();
				} else if (m_handler instanceof ASMDeregisterHandler) {
					msg.what = ((ASMDeregisterHandler) m_handler).getCurrentStage();
				}
				// The handler's payload travels as a Bundle nested under "data" inside resultData,
				// not as resultData itself.
				msg.setData(resultData.getBundle("data"));
				if (m_handler != null) {
					m_handler.sendMessage(msg);
				} else {
					OnePassLogger.d(CLASS_NAME, KeyMaterial.unmask(""), AuthenticatorState.decode(""));
				}
				// The field is set to null after one forwarded result, so later receiver copies
				// cannot be made from this field.
				resultReceiver = null;

			}
			OnePassLogger.d(CLASS_NAME, KeyMaterial.unmask(""), AuthenticatorState.decode(""));
		}
	};

	/**
	 * An inSampleSize of 1 decodes at full resolution with no downscaling; the drawable is scaled
	 * with the given Resources' display metrics.
	 */
	public static BitmapDrawable toBitmapDrawable(Resources r, byte[] bytes) {
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""),  AuthenticatorInfoColumns.unmask(""));
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 1;
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
		
		BitmapDrawable drawable = new BitmapDrawable(r, bitmap);
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

		return drawable;
	}

	/**
	 * Reads the JSON request from "message" and an optional AdditionalInfoContext from
	 * "additionalinfo", then picks a handler by request type, ignoring case, so "register" also
	 * matches Register. A null or unknown type ends the request at once with the generic error
	 * response.
	 */
	private void dispatchRequest(Bundle data) {
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		String msg = data.getString("message");
		String requestType = getRequestType(msg);

		AdditionalInfoContext aic = null;
		if (data.getString("additionalinfo") != null) {
			aic = AdditionalInfoContext.fromJSON(data.getString("additionalinfo"));
		}

		if (requestType == null) {
			// 에러처리
			OnePassLogger.e(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
			this.returnErrorResponse();
			
			OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
			return;
		}

		if (requestType.equalsIgnoreCase("GetInfo")) {
			OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, AuthenticatorInfoColumns.unmask("")).append(msg).toString());
			OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

			// GetInfo and, below, GetRegistrations and OpenSettings are started by an empty
			// message with code 1 rather than by startStage, and they do not receive the
			// additional info.
			m_handler = new ASMGetInfoHandler(m_context, msg, m_asmDbHelper);
			m_handler.sendEmptyMessage(1);
		} else if (requestType.equalsIgnoreCase("Register")) {

			OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, AuthenticatorInfoColumns.unmask("")).append(msg).toString());
			OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

			// Context and additional info are set before startStage, so the first stage runs with
			// both in place; the same order is used for Authenticate and Deregister.
			m_handler = new ASMRegisterHandler(this, msg, m_asmDbHelper, m_authDbHelper);
			((ASMRegisterHandler) m_handler).setContext(m_context);
			((ASMRegisterHandler) m_handler).setAdditionalInfo(aic);
			((ASMRegisterHandler) m_handler).startStage();

		} else if (requestType.equalsIgnoreCase("Authenticate")) {

			OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, AuthenticatorInfoColumns.unmask("")).append(msg).toString());
			OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

			m_handler = new ASMAuthenticateHandler(this, msg, m_asmDbHelper, m_authDbHelper);
			((ASMAuthenticateHandler) m_handler).setContext(m_context);
			((ASMAuthenticateHandler) m_handler).setAdditionalInfo(aic);
			((ASMAuthenticateHandler) m_handler).startStage();
		} else if (requestType.equalsIgnoreCase("Deregister")) {

			OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, AuthenticatorInfoColumns.unmask("")).append(msg).toString());
			OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

			m_handler = new ASMDeregisterHandler(this, msg, m_asmDbHelper, m_authDbHelper);
			((ASMDeregisterHandler) m_handler).setContext(m_context);
			((ASMDeregisterHandler) m_handler).setAdditionalInfo(aic);
			((ASMDeregisterHandler) m_handler).startStage();

		} else if (requestType.equalsIgnoreCase("GetRegistrations")) {

			OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, AuthenticatorInfoColumns.unmask("")).append(msg).toString());
			OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

			m_handler = new ASMGetRegistrationsHandler(this, msg, m_asmDbHelper);
			((ASMGetRegistrationsHandler) m_handler).setContext(m_context);
			((ASMGetRegistrationsHandler) m_handler).sendEmptyMessage(1);
		} else if (requestType.equalsIgnoreCase("OpenSettings")) {
			OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, AuthenticatorInfoColumns.unmask("")).append(msg).toString());

			m_handler = new ASMOpenSettingsHandler(this, msg, m_asmDbHelper);
			((ASMOpenSettingsHandler) m_handler).setContext(m_context);
			((ASMOpenSettingsHandler) m_handler).sendEmptyMessage(1);
		}

		else {
			// 에러 처리
			this.returnErrorResponse();
		}
		
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
	}

	/**
	 * Returns null when ASMRequest.parse throws or yields null, and dispatchRequest turns that
	 * null into an error response; otherwise it returns the parsed request's type string as is.
	 */
	private String getRequestType(String msg) {
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, AuthenticatorInfoColumns.unmask("")).append(msg).toString());
		ASMRequest request;
		try {
			request = ASMRequest.parse(msg);
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, AuthenticatorInfoColumns.unmask("")).append(e.getMessage()).toString());
			OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
			return null;
		}
		if (request == null) {
			OnePassLogger.w(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
			OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
			return null;
		}
		String result = request.getType();
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		return result;
	}

	/**
	 * Returns false if either helper cannot be obtained, and process then answers with the DB
	 * error response instead of dispatching.
	 */
	private boolean initASM() {
		OnePassLogger.d(CLASS_NAME, AuthenticatorInfoColumns.unmask(""), KeyInfoReader.xorDecode(""));
		// db 핸들러를 가져옴
		m_asmDbHelper = AsmDbHelper.getInstance(m_context);
		m_authDbHelper = AuthDataStore.getInstance(m_context);

		if (m_asmDbHelper == null || m_authDbHelper == null) {
			OnePassLogger.w(CLASS_NAME, AuthenticatorInfoColumns.unmask(""), KeyInfoReader.xorDecode(""));
			OnePassLogger.d(CLASS_NAME, AuthenticatorInfoColumns.unmask(""), KeyInfoReader.xorDecode(""));
			return false;
		}
		OnePassLogger.d(CLASS_NAME, AuthenticatorInfoColumns.unmask(""), KeyInfoReader.xorDecode(""));
		return true;
	}

	/**
	 * The parameter hides the field of the same name. A non-null authenticator list counts as
	 * already installed and skips all setup. Otherwise the stores are initialised before both
	 * helpers create their tables. This requires initASM to have succeeded, because m_authDbHelper
	 * is dereferenced first.
	 */
	private void installAuthenticatorIfNot(Context m_context) {
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		if (m_authDbHelper.getAuthenticatorList() != null) {
			OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
			OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
			return;
		}

		StoreInitializer.initializeStore(m_context);
		StoreSetup.initialize(m_context);
		m_asmDbHelper.createTables();
		m_authDbHelper.createTables();
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

	}

	/**
	 * Index into the user-name list of the open dialog; it is reset to 0 to match the item that is
	 * preselected when the dialog opens.
	 */
	private int m_selected_UserName;

	/**
	 * Shows a non-cancelable single-choice list of the key handles' user names, so the user must
	 * press one of the two buttons. Both buttons cast m_handler to ASMAuthenticateHandler, so this
	 * must only be called while an Authenticate request is active.
	 */
	public void openSelectUserNameDialog(UserNameKeyHandle[] userNameKeys) {
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

		// userNames[i] corresponds to userNameKeys[i], so the index sent back can be used directly
		// on the same array the handler passed in.
		String[] userNames = new String[userNameKeys.length];
		for (int i = 0; i < userNameKeys.length; i++) {
			userNames[i] = new String(userNameKeys[i].getUserName());
		}

		m_selected_UserName = 0;

		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setIcon(getResourceId(KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask("")));
		builder.setTitle(KeyInfoReader.xorDecode(""));

		builder.setCancelable(false);
		builder.setSingleChoiceItems(userNames, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_selected_UserName = which;
			}
		});
		builder.setPositiveButton(AuthenticatorInfoColumns.unmask(""), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm sends message code 11 with userconfirm true and the chosen index; for
				// example, picking the third name sends usernameindex 2.
				ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 11;
				Bundle bundle = new Bundle();
				bundle.putBoolean("userconfirm", true);
				bundle.putInt("usernameindex", m_selected_UserName);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});
		builder.setNegativeButton(KeyInfoReader.xorDecode(""), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel sends the same code 11 with only usercancel set, no index, so the handler
				// must tell the two cases apart by key.
				ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 11;
				Bundle bundle = new Bundle();
				bundle.putBoolean("usercancel", true);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
		OnePassLogger.d(CLASS_NAME, AuthenticatorInfoColumns.unmask(""), KeyInfoReader.xorDecode(""));
	}

	/**
	 * Shared by the text and image confirm dialogs; each open replaces it, and the button
	 * listeners dismiss whichever dialog is stored here at click time.
	 */
	private Dialog m_dlg_confirm_tc;
	private ImageView m_image_tc;

	private TextView m_txt_tc;

	/**
	 * Theme, title, layout, text view and both buttons are looked up by name through
	 * getResourceId, so the host package must ship resources under those names. Both buttons post
	 * message code 6 with userconfirm true or false to the authenticate handler and then dismiss
	 * the dialog.
	 */
	public void openTransactionContentConfirmDialog(String TC) {
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, AuthenticatorInfoColumns.unmask("")).append(TC).toString());
		m_dlg_confirm_tc = new Dialog(this.m_context, getResourceId(KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask("")));

		m_dlg_confirm_tc.setTitle(getResourceId(KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask("")));
		m_dlg_confirm_tc.setCancelable(false);

		m_dlg_confirm_tc.setContentView(getResourceId(KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask("")));
		
		int textViewId = getResourceId(KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		
		// If the layout lacks the named view, findViewById returns null, and the setText call
		// below would fail.
		m_txt_tc = (TextView) m_dlg_confirm_tc.findViewById(textViewId);
		m_txt_tc.setText(TC);
		
		int okButtonId = getResourceId(KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		int cancelButtonId = getResourceId(KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

		
		Button btn_ok = (Button) m_dlg_confirm_tc.findViewById(okButtonId);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View q) {
				ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 6;
				Bundle bundle = new Bundle();
				bundle.putBoolean("userconfirm", true);
				msg.setData(bundle);
				handler.sendMessage(msg);
				m_dlg_confirm_tc.dismiss();

			}
		});

		Button btn_cancel = (Button) m_dlg_confirm_tc.findViewById(cancelButtonId);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View q) {
				ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 6;
				Bundle bundle = new Bundle();
				bundle.putBoolean("userconfirm", false);
				msg.setData(bundle);
				handler.sendMessage(msg);

				m_dlg_confirm_tc.dismiss();
			}
		});

		m_dlg_confirm_tc.show();
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
	}

	/**
	 * Same flow as the text confirm dialog, but the content is an image decoded from imgArray by
	 * toBitmapDrawable. The buttons post the same code 6 with userconfirm true or false.
	 */
	public void openTransactionImageConfirmDialog(byte[] imgArray) {
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

		m_dlg_confirm_tc = new Dialog(this.m_context, getResourceId(KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask("")));

		m_dlg_confirm_tc.setTitle(getResourceId(KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask("")));
		m_dlg_confirm_tc.setCancelable(false);

		m_dlg_confirm_tc.setContentView(getResourceId(KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask("")));
		int img_view = getResourceId(KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

		m_image_tc = (ImageView) m_dlg_confirm_tc.findViewById(img_view);
		
		m_image_tc.setImageDrawable(ASMProcessorActivity.toBitmapDrawable(m_context.getResources(), imgArray));
		// The image view is made visible explicitly, which suggests the shared layout can start
		// with it hidden.
		m_image_tc.setVisibility(View.VISIBLE);

		int okButtonId = getResourceId(KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		int cancelButtonId = getResourceId(KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		Button btn_ok = (Button) m_dlg_confirm_tc.findViewById(okButtonId);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View q) {
				ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 6;
				Bundle bundle = new Bundle();
				bundle.putBoolean("userconfirm", true);
				msg.setData(bundle);
				handler.sendMessage(msg);
				m_dlg_confirm_tc.dismiss();

			}
		});

		Button btn_cancel = (Button) m_dlg_confirm_tc.findViewById(cancelButtonId);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View q) {
				ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 6;
				Bundle bundle = new Bundle();
				bundle.putBoolean("userconfirm", false);
				msg.setData(bundle);
				handler.sendMessage(msg);

				m_dlg_confirm_tc.dismiss();
			}
		});

		m_dlg_confirm_tc.show();
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
	}

	// FIDO client 로 응답을 준다.
	private void returnErrorResponse() {
		// Builds an ASMResponse with status 0x01, serialises it to JSON under "message" and hands
		// it to responseToFidoClient with result code -1, which ends the request.
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		ASMResponse errorResponse = new ASMResponse();
		errorResponse.setStatusCode((short) 0x01);

		String sendMessage = errorResponse.toJson();

		Intent intent = new Intent();
		intent.putExtra("message", sendMessage);

		Bundle bundle = new Bundle();
		bundle.putString("message", sendMessage);

		responseToFidoClient(bundle, -1);
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

	}

	/**
	 * Like the generic error response, but the caller picks the status code, which is logged and
	 * written into the JSON unchanged.
	 */
	private void returnErrorResponse(short statusCode) {
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, AuthenticatorInfoColumns.unmask("")).append(statusCode).toString());
		ASMResponse errorResponse = new ASMResponse();
		errorResponse.setStatusCode(statusCode);

		String sendMessage = errorResponse.toJson();

		Intent intent = new Intent();
		intent.putExtra("message", sendMessage);

		Bundle bundle = new Bundle();
		bundle.putString("message", sendMessage);

		responseToFidoClient(bundle, -1);
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

	}

	/**
	 * Sends status 0xfb; process uses this path when initASM cannot obtain both database helpers.
	 */
	private void returnDBErrorResponse() {
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		ASMResponse errorResponse = new ASMResponse();
		errorResponse.setStatusCode((short) 0xfb);

		String sendMessage = errorResponse.toJson();

		Intent intent = new Intent();
		intent.putExtra("message", sendMessage);

		Bundle bundle = new Bundle();
		bundle.putString("message", sendMessage);

		responseToFidoClient(bundle, -1);
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

	}

	/**
	 * Public entry points let the handlers, which receive this object, end a request through the
	 * private error paths.
	 */
	public void returnErrorResponseFromHelper() {
		this.returnErrorResponse();
	}

	public void returnErrorResponseFromHelper(short statusCode) {
		this.returnErrorResponse(statusCode);
	}

	/**
	 * Ends a request with status 0x00, using the same message key and result code -1 as the error
	 * paths, so the caller tells success from failure only by the JSON status.
	 */
	public void returnNormalResponse() {
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		ASMResponse errorResponse = new ASMResponse();
		errorResponse.setStatusCode((short) 0x00);

		String sendMessage = errorResponse.toJson();

		Intent intent = new Intent();
		intent.putExtra("message", sendMessage);
		Bundle bundle = new Bundle();
		bundle.putString("message", sendMessage);

		responseToFidoClient(bundle, -1);
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
	}

	/**
	 * Looks up a resource id by name and type in the package of m_context; getIdentifier returns 0
	 * when no such resource exists, and m_context must be non-null, so this fails after release.
	 */
	public int getResourceId(String defType, String name) {
		Resources res = m_context.getResources();
		return res.getIdentifier(name, defType, m_context.getPackageName());
	}

	/**
	 * Only four handler types get a release call; GetRegistrations and OpenSettings handlers are
	 * just dropped. The context is cleared too, so the next request needs a fresh context.
	 */
	private void release() {
		OnePassLogger.d(CLASS_NAME, "release", KeyInfoReader.xorDecode(""));
		if (m_handler != null) {
			if (m_handler instanceof ASMRegisterHandler)
				((ASMRegisterHandler) m_handler).release();
			else if (m_handler instanceof ASMAuthenticateHandler)
				((ASMAuthenticateHandler) m_handler).release();
			else if (m_handler instanceof ASMDeregisterHandler)
				((ASMDeregisterHandler) m_handler).release();
			else if (m_handler instanceof ASMGetInfoHandler)
				((ASMGetInfoHandler) m_handler).release();
		}
		m_handler = null;
		m_context = null;
		OnePassLogger.d(CLASS_NAME, "release", AuthenticatorInfoColumns.unmask(""));
	}

	/**
	 * Answers GetInfo synchronously with the handler's Intent and never calls
	 * responseToFidoClient. The allowed list is read only when the extra is present; otherwise the
	 * static list is cleared. The boolean from initASM is not checked here.
	 */
	public Intent getInfo(Context context, Intent intent) {

		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

		if (intent.hasExtra(KeyInfoReader.xorDecode("")) == true) {
			ALLOWED_AAID_LIST = intent.getStringArrayExtra(AuthenticatorInfoColumns.unmask(""));
		} else {
			ALLOWED_AAID_LIST = null;
		}

		m_context = context;
		this.initASM();

		String message = intent.getStringExtra("message");

		ASMGetInfoHandler handler = new ASMGetInfoHandler(context, message, m_asmDbHelper);

		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		return handler.getInfo();
	}

	/**
	 * Synchronous like getInfo, but it calls neither initASM nor sets m_context, so it uses
	 * whatever m_asmDbHelper an earlier process or getInfo call left.
	 */
	public Intent getRegistrations(Context context, Intent intent) {
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		String message = intent.getStringExtra("message");
		ASMGetRegistrationsHandler handler = new ASMGetRegistrationsHandler(this, message, m_asmDbHelper);
		handler.setContext(context);
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		return handler.getRegistrations(intent);

	}

	/**
	 * Order matters: the request code and context are stored first, because every response path
	 * reads them. The provider is then ensured before any handler does crypto, and the databases
	 * are set up before dispatch. For example, process(data, 7, ctx) with an unparsable message
	 * posts a Message with what 7 whose bundle holds the error JSON and resultCode -1.
	 */
	public void process(Bundle data, int requestCode, Context context) {

		OnePassLogger.d(CLASS_NAME, AuthenticatorInfoColumns.unmask(""), KeyInfoReader.xorDecode(""));
		OnePassLogger.i(CLASS_NAME, AuthenticatorInfoColumns.unmask(""), new StringBuilder().insert(0, KeyInfoReader.xorDecode("")).append(requestCode).toString());

		// Bundle.getStringArray returns null for a missing key, so a request without the list
		// clears any list left by a previous request.
		ALLOWED_AAID_LIST = data.getStringArray(AuthenticatorInfoColumns.unmask(""));

		m_requestCode = requestCode;
		m_context = context;

		this.checkBouncyCastleProvider();
		boolean result = this.initASM();
		if (result == true) {
			this.installAuthenticatorIfNot(m_context);
			this.dispatchRequest(data); // 분기
		} else {
			this.returnDBErrorResponse();
		}
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
	}

	public void setContext(Context context) {
		m_context = context;
	}

	public void setFidoClientResponseHandler(Handler handler) {

		this.m_handlerFidoClientResponse = handler;
	}

	public void setOnePassMainResponseHandler(Handler handler) {

	}

	// Parcel 을 거쳐 복사한 ResultReceiver 를 돌려준다.
	public ResultReceiver getResultReceiver() {
		// The receiver is written into a Parcel, rewound to position 0 and read back through
		// CREATOR. The copy is a plain ResultReceiver that forwards send calls to this object's
		// onReceiveResult through the binder. The parcel is recycled once the copy exists.
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		Parcel parcel = Parcel.obtain();
		resultReceiver.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ResultReceiver plain = ResultReceiver.CREATOR.createFromParcel(parcel);

		parcel.recycle();
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		return plain;

	}

	// bouncyCastleProvider check
	private void checkBouncyCastleProvider() {
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		// Adds a new BouncyCastleProvider only when no provider is registered under the queried
		// name, so repeated requests do not register it twice.
		if (Security.getProvider("") == null) {
			OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
			Security.addProvider(new BouncyCastleProvider());
		}
		OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

	}

	// bundle 생성 및 한번에 보내주기
	public void responseToFidoClient(Bundle data, int nResult) {
		// Calls release first, so the handler and context are gone before the caller receives the
		// message. resultCode is added to the given bundle, and msg.what carries the stored
		// request code. The client handler is then cleared, so exactly one response goes out per
		// handler set.
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));
		OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, AuthenticatorInfoColumns.unmask("")).append(data).toString());
		OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), new StringBuilder().insert(0, AuthenticatorInfoColumns.unmask("")).append(nResult).toString());
		this.release();
		Message msg = new Message();
		data.putInt("resultCode", nResult);
		msg.setData(data);
		msg.what = m_requestCode;
		this.m_handlerFidoClientResponse.sendMessage(msg);
		this.m_handlerFidoClientResponse = null;
		OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorInfoColumns.unmask(""));

	}

}
