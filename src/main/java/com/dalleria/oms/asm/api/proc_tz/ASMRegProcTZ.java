/*
 * Runs a registration request as a stage machine keyed on Message.what, with mCurrentStage
 * remembering the stage last entered. Stage 1 builds the request and looks up the chosen
 * authenticator, then queues stage 2, or stage 10 if either step fails; stage 10 reports
 * mASMResponseCode back to the client through mActivity.
 */
package com.dalleria.oms.asm.api.proc_tz;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.api.ASMRegProc;
import com.dalleria.oms.asm.command.RegisterResponse;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.db.AuthDataStore;

public class ASMRegProcTZ extends ASMRegProc {

	public ASMRegProcTZ(ASMProcessorActivity act, String processID, AsmDbHelper dbHelper, AuthDataStore store) {
		super(act, processID, dbHelper, store);
	}

	@Override
	public void handleMessage(Message msg) {



		int mStage = msg.what;

		// 0 resumes the current stage
		if (mStage == 0x00){
			// Rewriting msg.what makes the switch below dispatch on the remembered stage, while
			// mStage keeps the value that came in.
			msg.what = mCurrentStage;
		}

		switch (msg.what) {

			case 1: {
				mCurrentStage = 1;

				mASMRequest = createRegisterRequest();

				if (mASMRequest == null) {
					// Response code 1 is set on both failure paths, and stage 10 copies it into
					// the response's status code.
					mASMResponseCode = 1;

					sendEmptyMessage(10);
				} else {
					short selectedID = mASMRequest.getAuthenticatorIndex();
					mSelectedAuthenticator = mASMDbHelper.findAuthenticator(selectedID);

					if (mSelectedAuthenticator == null) {
						mASMResponseCode = 1;

						sendEmptyMessage(10);
					} else {
						sendEmptyMessage(2);
					}
				}

			}
			break;

			case 2: {
				mCurrentStage = 2;

			}
			break;

			case 3: {
				mCurrentStage = 3;

			}
			break;

			case 4: {
				mCurrentStage = 4;

			}
			break;

			case 5: {

				mCurrentStage = 5;

			}
			break;

			case 10: {
				mCurrentStage = 10;

				RegisterResponse asmResponse = new RegisterResponse();
				asmResponse.setStatusCode(mASMResponseCode);
				Bundle responseBundle = new Bundle();
				responseBundle.putString("message", asmResponse.toJSON());
				// RESULT_OK is sent on success and failure alike; the outcome travels as
				// statusCode inside the JSON under the "message" key.
				mActivity.responseToFidoClient(responseBundle, Activity.RESULT_OK);
			}
			break;

		}

	}
}
