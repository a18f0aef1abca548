package com.sz.fspmobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.sz.fspmobile.R;
import com.sz.fspmobile.base.FSPConfig;

/**
 * Dialogs are built with AlertDialog.Builder and shown at once, so the context must be able to
 * host a window, such as an Activity, on the UI thread.
 */
public class DialogHelper {

	
	/**
	 * 
	 * function summary : simple waiting dialog
	 * 
	 * @param context
	 * @return
	 */
	public static ProgressDialog getWaitingDialog(Context context) {
		// Not cancelable by default. The dialog is returned unshown, and the caller owns show and
		// dismiss.
		return getWaitingDialog(context, false, context.getString(R.string.fsp_wating));
	}
	
	/**
	 * 
	 * function summary : waiting dialog
	 * 
	 * @param context
	 * @param isCancelable
	 * @param message
	 * @return
	 */
	public static ProgressDialog getWaitingDialog(Context context, boolean isCancelable, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		dialog.setCancelable(isCancelable);
		
		return dialog;
	}
	
	/**
	 * 
	 * function summary :  alert 창을 보이고 , 메시지 확인후 메시지 창 닫은후에 앱을 종료한다 
	 * 
	 * @param context
	 * @param message
	 */
	public static void alertExceptionAndClose(Activity context, String message) {
		// Back is blocked, so the only way out is OK, which dismisses and then force-closes the
		// app.
		alert(context, message, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				FSPConfig.getInstance().forceClose();
			}
		}, true);
	}
	
	/**
	 * 
	 * function summary :  alert 창을 보이고 , 메시지 확인후 메시지 창 닫은후에 앱을 종료한다 
	 * 
	 * @param context
	 * @param message
	 */
	public static void alertAndClose(Activity context, String message) {
		// Same flow as alertExceptionAndClose: back is blocked and OK force-closes the app.
		alert(context, message, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				FSPConfig.getInstance().forceClose();
			}
		}, true);
	}
	
	public static void alert(Context context, String message) {
		alert(context, message, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 
	 * function summary : alert 창을 보이고, 메시지 확인 버튼만 있음 
	 * 
	 * @param context
	 * @param message
	 * @param okClick
	 */
	public static void alert(Context context, String message, DialogInterface.OnClickListener okClick) {
		// Back or an outside tap can dismiss this dialog without ever calling okClick.
		alert(context, message, okClick, false);
	}

	/**
	 * The same as alert, except back cannot dismiss it, so okClick is the only exit.
	 */
	public static void alert2(Context context, String message, DialogInterface.OnClickListener okClick) {
		alert(context, message, okClick, true);
	}
	/**
	 * 
	 * function summary : alert 창을 보이고, 메시지 확인 버튼만 있음
	 * 
	 * @param context
	 * @param message
	 * @param okClick
	 * @param preventBack		백키 막기 
	 */
	private static void alert(Context context, String message, DialogInterface.OnClickListener okClick, boolean preventBack) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setPositiveButton(context.getString(R.string.fsp_btn_alert_close), okClick);
		
		if (preventBack) {
			// Builder defaults to cancelable, so the flag is changed only when blocking is wanted.
			dialog.setCancelable(false);
		}
		dialog.setTitle(context
				.getString(R.string.fsp_pop_title_alert));
		dialog.setMessage(message);
		dialog.show();
	}

	/**
	 * 
	 * function summary : confirm 창을 보이고 , 확인을 누르면 앱을 종료한다 
	 * 
	 * @param context
	 * @param message
	 */
	public static void confirmAndClose(Context context, String message) {
		
		// confirm2 blocks back, so the app closes only through OK. Cancel just dismisses.
		confirm2(context, message, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				FSPConfig.getInstance().forceClose();
			}
		});
	}
	
	/**
	 * 
	 * <pre>
	 * Confirm Message 호출
	 * default로 cancelButton은 dialog dissmiss 시킨다
	 * 
	 * @param context
	 * @param message
	 * @param okListener
	 * </pre>
	 */
	public static void confirm(Context context, String message, DialogInterface.OnClickListener okListener) {
		// The cancelable variant, where back dismisses without calling either listener.
		confirm(context, message, okListener, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
	}
	
	/**
	 * 
	 * <pre>
	 * Confirm Message 호출
	 * okListener : ok button
	 * cancelListener : cancel button
	 * </pre>
	 */
	public static void confirm(Context context, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		
		confirm(context, message, okListener, cancelListener, false);
	}

	/**
	 * Like confirm, but back cannot dismiss, so one of the two buttons must be pressed.
	 */
	public static void confirm2(Context context, String message, DialogInterface.OnClickListener okListener) {
		confirm2(context, message, okListener, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		});
	}
	
	public static void confirm2(Context context, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		confirm(context, message, okListener, cancelListener, true);
	}


	
	
	/**
	 * 
	 * <pre>
	 * Confirm Message 호출
	 * okListener : ok button
	 * cancelListener : cancel button
	 * preventBack : back key 방지
	 * </pre>
	 */
	private static void confirm(Context context, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, boolean preventBack) {
		
		
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setNegativeButton(context.getString(R.string.fsp_btn_confirm_cancel), cancelListener);
		dialog.setPositiveButton(context.getString(R.string.fsp_btn_confirm_ok), okListener);
		if (preventBack) {
			dialog.setCancelable(false);
		}
		dialog.setTitle(context.getString(R.string.fsp_pop_title_confirm));
		dialog.setMessage(message);
		dialog.show();
	}
	
	public static void toastError(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		// The offset is in pixels, so the visible gap changes with screen density.
		toast.setGravity(Gravity.BOTTOM, 0, 100);
		toast.show();
	}
}
