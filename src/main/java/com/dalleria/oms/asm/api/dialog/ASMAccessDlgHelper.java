/*
 * Abstract base for authenticator dialog helpers: the constructor stores the owning
 * ASMProcessorActivity, the two database helpers and a Handler, subclasses implement the
 * enrollment checks and the setup, register and authenticate dialogs, and returnErrorResponse
 * hands failures back to the activity. m_context is not set by the constructor, so setContext has
 * to be called separately before anything reads it.
 */
package com.dalleria.oms.asm.api.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.ASMConst;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.db.AuthDataStore;

/**
 * helper
 * - ASMProcessorActivity 클라스 및 helper 클라스에서 사용되는 멤버 변수 및 함수 제공
 * - helper 클라스의 상위 클라스
 *
 */
public abstract class ASMAccessDlgHelper {
	ASMProcessorActivity m_activity;
	public Context m_context;
	AsmDbHelper m_asmDbHelper;
	AuthDataStore m_authDbHelper;
	/**
	 * Starts at zero in the constructor; nothing in this class increments it, so any counting is
	 * left to subclasses.
	 */
	int m_wrongPasscodeCnt;
	Handler m_handler;

	public ASMAccessDlgHelper(ASMProcessorActivity act, AsmDbHelper asmDbHelper, AuthDataStore authDbHelper, Handler handler){
		m_activity = act;
		m_asmDbHelper = asmDbHelper;
		m_authDbHelper = authDbHelper;
		m_handler = handler;
		m_wrongPasscodeCnt = 0;
	}

	public void setContext(Context context){
		m_context = context;
	}
	// aaid가 ASMConst.aaidsInAuthnr에 포함되어 있는지 확인
	public static boolean isPreDlgHelper(String aaid){
		for(String id : ASMConst.aaidsInAuthnr) {
			if(aaid.compareTo(id) == 0)
				return true;
		}

		return false;
	}
	// 지문(Authenticator) 관련 함수들 구현 부분
	public abstract boolean isEnrollment(Bundle bundle);
	public abstract boolean resetEnrollment(String aaid, boolean isDBReset, Bundle bundle);
	public abstract void openSetupDialog(byte[] challenge, Bundle input, Bundle output);
	public abstract void openRegisterInputDialog(byte[] challenge, Bundle input, Bundle output);
	public abstract void openAuthenticateInputDialog(byte[] challenge, Bundle input, Bundle output);
	public abstract boolean isEvaluate(Bundle authnrInfo);

	/**
	 * Delegates straight to the activity, so it relies on the constructor having received a
	 * non-null activity.
	 */
	public void returnErrorResponse(){
		m_activity.returnErrorResponseFromHelper();
	}
	
}
