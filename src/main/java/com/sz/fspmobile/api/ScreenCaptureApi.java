/*
 * Captures the current activity's window as a PNG in the app's temp directory and returns the
 * file's absolute path. execute sends only the "screenshot" action to screenshot() and turns any
 * thrown exception into an ERROR result carrying its message. screenshot() renders the decor view
 * through its drawing cache, switching the cache on before reading and off again in finally.
 */
package com.sz.fspmobile.api;

import android.graphics.Bitmap;
import android.view.View;

import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.api.spec.FSPResult.ErrorCode;
import com.sz.fspmobile.util.FSPEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;

public class ScreenCaptureApi extends BaseFSPApi {

	@Override
	public FSPResult execute(String action, JSONArray args, String callbackId) {
		try {
			if (action.equals("screenshot")) {
				return screenshot();
			}
			return new FSPResult(ErrorCode.INVALID_METHOD);
		}
		catch (Exception e) {
			logger.writeException("ScreenCaptureApi", e);
			return new FSPResult(ErrorCode.ERROR, e.getMessage());
		}
	}

	protected FSPResult screenshot() throws Exception {
		
		View view = getActivity().getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		Bitmap b = view.getDrawingCache();
		
		File file = null;
		OutputStream fOut = null;
		// The name is fixed, so each capture overwrites the previous file in the same temp
		// directory.
		String filename = "screenshot.png";
		try {
	        file = new File(FSPEnvironment.getTempFilePath(getActivity()), filename);
	        file.createNewFile();
	        fOut = new FileOutputStream(file);
	        b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	        fOut.close();
		} catch (IOException e) {
			throw e;
		} finally {
			if (fOut != null) {
				try { fOut.close(); } catch (IOException ignored) { }
			}
			view.setDrawingCacheEnabled(false);
		}
		
		return new FSPResult(ErrorCode.OK, file.getAbsolutePath());
	}
}
