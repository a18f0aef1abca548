/*
 * Opens MultipleImageSelectActivity for album picks and turns the chosen images into a JSON array
 * of file URIs, sent asynchronously under callbackName. getPictureFromAlbum sets single mode, asks
 * for storage permissions and at once returns a kept NO_RESULT. The real answer arrives through
 * onActivityResult and sendResult. With resizing on, each image is decoded downsampled, scaled,
 * rotated by EXIF, recompressed into the app image folder and given the original's EXIF. A lone
 * image with crop set goes to the crop activity instead.
 */
package com.sz.fspmobile.api.image;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.R;
import com.sz.fspmobile.api.CameraApi;
import com.sz.fspmobile.api.ExifInfo;
import com.sz.fspmobile.api.spec.FSPApiActivity;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.util.FSPEnvironment;
import com.sz.fspmobile.util.FileUtils;
import com.sz.fspmobile.util.JSONHelper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultipleImageSelectApi extends CameraApi {

	@Override
	protected FSPResult getPictureFromAlbum(JSONObject json) throws Exception {
		setParamater(json);
		isCrop = false;
		ImageIntentParam imgParm = new ImageIntentParam();
		if ( json.has("single") ) {
			String singleValue = JSONHelper.getJSONValue(json, "single");
			// Single mode is on only for "y" or "true" in any case. Other values leave
			// multi-select.
			imgParm.setSingleMode( singleValue != null && (singleValue.equalsIgnoreCase("y")|| singleValue.equalsIgnoreCase("true"))? true:false);
		}
		checkPremissionAlbum(imgParm);

		FSPResult rtn = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
		// Keeping the callback leaves the web callback open until sendAsyncResult answers it
		// later.
		rtn.setKeepCallback(true);
		return rtn;
	}

	protected void checkPremissionAlbum(final ImageIntentParam param) {
		TedPermission.with(getActivity()).setPermissionListener(new PermissionListener() {
			@Override
			public void onPermissionGranted() {
				// The parcel goes under "param", the key the picker reads. On an FSPApiActivity
				// the request names this API as the receiver of the result. A denial sends nothing
				// back.
				Intent intent = new Intent(activity ,MultipleImageSelectActivity.class);
				Bundle bm = new Bundle();
				bm.putParcelable("param", param);
				intent.putExtras(bm);
				if( activity instanceof  FSPApiActivity ){
					FSPApiActivity fspApiActivity =(FSPApiActivity)activity;
					fspApiActivity.startActivityForResult(MultipleImageSelectApi.this, intent, FSP_API_CAMERA_GETPICTURE_ALBUM );
				}else {
					activity.startActivityForResult(intent, FSP_API_CAMERA_GETPICTURE_ALBUM);
				}
			}

			@Override
			public void onPermissionDenied(ArrayList<String> deniedPermissions) {
			}
		}).setDeniedMessage(activity.getString(R.string.fsp_album_permission))
				.setPermissions(
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				)
				.check();
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		// After cropping, the resized temp file given to the crop activity is deleted, and the
		// request still passes to super.onActivityResult.
		if( requestCode == FSP_API_CAMERA_CROP_ALBUM ){
			if( cropTempFile != null ){
				try{
					// remove the temporary file used for cropping
					cropTempFile.delete();
					cropTempFile = null;
				}catch(Exception ex) {
					getLogger().writeException("cropfile", ex);
				}
			}
		}else if( requestCode == FSP_API_CAMERA_GETPICTURE_ALBUM ) {
			// A cancelled pick skips this branch and falls through to super.onActivityResult.
			if (resultCode == Activity.RESULT_OK) {
				try {
					String[] strArr = intent.getStringArrayExtra("imgPath");
					String[] strIdArr = intent.getStringArrayExtra("imgId");
					sendResult( strIdArr, strArr);
				} catch (Exception e) {
					sendErrorToWeb("occurs error : " + e.getMessage());
				}
				System.gc();
				return true;
			}
		}
		return super.onActivityResult(requestCode ,resultCode ,intent);
	}




	/**
	 * Holds the resized file handed to the crop activity until the crop result arrives.
	 */
	private File cropTempFile;
	protected File createPictureFile(String type, String id) {
		// The extension follows saveType, not the type argument. Id "42" with a JPEG saveType
		// gives "fsp_42.jpg", so picking the same image again writes the same file.
		String fileName =  "fsp_" + id + (saveType.equals("PNG") ? ".png" : ".jpg");
		return new File(FSPEnvironment.getImageFilePath(getActivity()) +  "/" + fileName);
	}


	protected void sendResult(String[] orgFileId, String[] orgFileNm ) {
		JSONArray jsArr = new JSONArray();

		if( isResizeFile == false ) {
			for (String name : orgFileNm) {
				jsArr.put("file://" + name);
			}
			FSPResult rtn = new FSPResult(FSPResult.ErrorCode.OK, jsArr);
			sendAsyncResult(callbackName, rtn);
			return;
		}

		boolean actCrop = false;
		for( int ii = 0 ; ii < orgFileId.length; ii++ ){
			Long dataId = Long.parseLong(orgFileId[ii]);
			String filePath = orgFileNm[ii];
			Uri galleryUri = ContentUris.withAppendedId(getUri(), dataId);
			try {
				// The sample size is worked out from the target size, so decoding already
				// downsamples before createScaledBitmap.
				int sampleSize = getBitmapOptionsSampleSize(galleryUri, targetWidth, targetHeight);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;
				InputStream in = getActivity().getContentResolver().openInputStream(galleryUri);
				Bitmap oldBitmap;
				try {
					oldBitmap = BitmapFactory.decodeStream(in ,null, options);
				} finally {
					if (in != null) in.close();
				}
				int orientation = getExifOrientation(galleryUri);
				Bitmap newBitmap = createScaledBitmap(oldBitmap, null);
				// An orientation of -1 or 0 means no rotation is applied.
				if (orientation != -1 && orientation != 0) {
					newBitmap = getRotatedBitmap( newBitmap, orientation);
				}

				ExifInfo exInfo = new ExifInfo();
				// EXIF is read from the original path before the new file exists, so it can be
				// copied onto the output.
				exInfo.setInImage(filePath);
				exInfo.readExifInfo();

				// 새로운 fileNm으로 파일 생성 및 write

				File newFile = createPictureFile( saveType,orgFileId[ii]);
				Uri newFileUri = Uri.fromFile(newFile);
				String newFileUriPath = newFileUri.toString();
				OutputStream out = getActivity().getContentResolver().openOutputStream(newFileUri);
				try {
					if( saveType.equals("PNG"))
						newBitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
					else
						newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				} finally {
					out.close();
				}

				exInfo.setOutImage( newFileUri.toString().substring(7));
				exInfo.orientation = "0";
				exInfo.writeExifInfo();
				newBitmap.recycle();
				System.gc();

				if( isDeleteFile ) {
					removeImage(orgFileId[ii]); // 기존 Original 파일을 삭제 한다.
				}

				// Crop runs only for exactly one image with isCrop set. No result is sent here,
				// and the crop flow answers later.
				if( orgFileId.length == 1 && isCrop ){
					actCrop = true;
					cropTempFile = newFile;
					createFileName();
					startCropImageActivity(FileUtils.getUri(getActivity(), newFile), FSP_API_CAMERA_CROP_ALBUM);
				}else {
					if (newFileUriPath == null || newFileUriPath.equals("")) {
						newFileUriPath = "file://" + filePath;
					}
					jsArr.put(newFileUriPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if( actCrop == false ) {
			FSPResult rtn = new FSPResult(FSPResult.ErrorCode.OK, jsArr);
			sendAsyncResult(callbackName, rtn);
		}
	}
}
