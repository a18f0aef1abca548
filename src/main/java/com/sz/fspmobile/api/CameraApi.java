/*
 * Exposes camera capture, gallery picking and base64 conversion of a stored image to the web
 * bridge through execute. getPicture and getPictureFromAlbum first request runtime permissions,
 * then start an external activity and immediately return NO_RESULT with the callback kept open.
 * The finished image arrives later in onActivityResult, which may pass it through a crop activity
 * first. It is then decoded with a sample size, scaled to targetWidth and targetHeight, rotated by
 * its EXIF orientation, and sent as base64 or as a file URI through sendAsyncResult. The options
 * parsed by setParamater live in instance fields shared across these asynchronous steps, so each
 * new request overwrites the previous one's settings.
 */
package com.sz.fspmobile.api;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.R;
import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.Base64;
import com.sz.fspmobile.util.FSPEnvironment;
import com.sz.fspmobile.util.FileUtils;
import com.sz.fspmobile.util.JSONHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 단말기의 카메라와 앨범을 호출 하여 사진 이미지를 관리하는 Api 입니다.
 * 
 * 1. 카메라 호출기능 
 * 2. 앨범 호출기능 
 * 4. 이미지 Resize 
 * 5. 이미지 String 저장 및 로드 
 * </pre>
 * 
 */
public class CameraApi extends BaseFSPApi {

	/**
	 * Saved by execute so that results sent later from onActivityResult reach the callback of the
	 * most recent call.
	 */
	protected String callbackName = null;


    /**
     * Output file name. When it is null or blank, createFileName and createPictureFile replace it
     * with a generated fsp_ name.
     */
    protected String fileName; 
    /**
     * Compression quality passed to Bitmap.compress. setParamater turns a missing or non-positive
     * value into 100.
     */
    protected int quality = 0;
	/**
	 * A value of 0 or less means no limit for that side. createScaledBitmap then derives the side
	 * from the other one, or keeps the source size when both are 0.
	 */
	protected int targetWidth = 0;
	protected int targetHeight = 0;
	/**
	 * Either RETURN_TYPE_DATA, sent as a base64 string, or anything else, written to a file whose
	 * URI is returned.
	 */
	protected String returnType;

	protected static final String RETURN_TYPE_DATA = "D";		//BASE64
	protected static final String RETURN_TYPE_FILE = "F";		//file

	protected String saveType;
	protected static final String SAVE_TYPE_JPEG = "JPEG";
	protected static final String SAVE_TYPE_PNG = "PNG";

	private static final String CROP_TYPE_TRUE = "YES";

	/**
	 * True only when cropWidth and cropHeight are both positive and the crop flag is y, yes or
	 * true.
	 */
	protected boolean isCrop = false;
	/**
	 * Also used as the aspectX and aspectY extras of the crop intent, not as pixel sizes.
	 */
	protected int cropWidth;
	protected int cropHeight;

	protected boolean isDeleteFile = false;		//true 일 경우 리턴 후 해당 기기에 파일을 삭제 한다. 
	protected boolean isResizeFile = true;		//true 일 경우 해상도 사이즈로 내려서 리턴함.

	/**
	 * Set by createFileName. The camera and the crop activity write their output here, and
	 * onActivityResult reads it back, so it must be set before either activity starts.
	 */
	private File tempFile = null;	// 카메라 촬영후 처리할 임시 이미지 파일명


	@Override
    public FSPResult execute(String method, JSONArray args, String callbackName) {
		FSPResult result = null;
		this.callbackName = callbackName;
		try {
			// Only the first element of args is read. A missing or non-object element raises
			// JSONException, which is answered with JSON_ERROR.
			JSONObject json = args.getJSONObject(0);
			if ( method.equals("getPicture") ) {				//카메라 호출
				result = getPicture(json);				
			} else if ( method.equals("getPictureFromAlbum") ){ 	//앨범에서 이미지가져오기
				result = getPictureFromAlbum(json);
            } else if ( method.equals("getByteString") ){ 		//사진파일을 base64 String으로 컨버트
                result = getByteString(json);
			} else {											//없는 메소드일경우
				result = new FSPResult(FSPResult.ErrorCode.INVALID_METHOD);
			}		

		} catch(JSONException ee) {
			logger.writeException("CameraApi", ee);
			result = new FSPResult(FSPResult.ErrorCode.JSON_ERROR, ee.getMessage());
		} catch(Exception e) {
			logger.writeException("CameraApi", e);
			result = new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());
		}
		return result;
	}


	protected void setParamater(JSONObject json) {

		//이미지 파라마터 설정
		fileName = JSONHelper.getJsonString(json, "fileName");
		// getJsonInt's result for a missing key is not checked separately; any value of 0 or below
		// falls back to 100.
		quality = JSONHelper.getJsonInt(json, "quality");
			if ( quality <= 0 )	quality = 100;
			
		// Zero or negative means unconstrained; see createScaledBitmap.
		targetHeight = JSONHelper.getJsonInt(json, "targetHeight");
		targetWidth = JSONHelper.getJsonInt(json, "targetWidth");

		returnType = JSONHelper.getJsonString(json, "returnType");				//리턴타입
			if ( returnType == null || returnType.equals("") ) {
				returnType = RETURN_TYPE_FILE;			//타입이 지정되어 있지 않거나 공백일경우는 File로
			}
		saveType = JSONHelper.getJsonString(json, "saveType");					//저장타입
			if ( saveType == null || saveType.equals("")) {
				saveType = SAVE_TYPE_JPEG;
			}

		//카메라에서 저장된 파일을 삭제하는 flag
		String deleteYn = JSONHelper.getJsonString(json, "deleteFile");
		// Only Y, in any case, enables deletion. Deletion happens only when setResultData also
		// receives a media ID, which only the album path supplies.
		isDeleteFile = (deleteYn.toUpperCase().equals("Y")) ? true : false;

		//이미지를 리사이즈할지 말지를 결정하는 factor
		String resizeYn = JSONHelper.getJsonString(json, "resizeFile");			//디폴트 Y
		// Every value except N keeps resizing on, so a blank or missing flag means resize.
		isResizeFile = (resizeYn.toUpperCase().equals("N")) ? false : true;

		//크랍할지 말지를 결정하는 factor
		cropWidth = JSONHelper.getJsonInt(json, "cropWidth");
		cropHeight = JSONHelper.getJsonInt(json, "cropHeight");
		// Resetting isCrop in the else branch stops a previous request's crop setting from
		// carrying over into this one.
		if ( cropHeight > 0 && cropWidth > 0 ) {
			String crop = JSONHelper.getJsonString(json, "crop").toLowerCase();
			isCrop = (crop.equals("y") || crop.equals("yes") || crop.equals("true")) ? true : false;
		} else {
			isCrop = false;
		}
	}


    /**
     * 디바이스에 있는 사진을 bytes 로 json 리턴 (fileName : String)
     *
     */
    protected FSPResult getByteString(JSONObject json) throws Exception {
        // Parses fileName as a URI and decodes the full image from it. It calls setParamater only
        // after decoding, so targetWidth and targetHeight apply to the scaling. The result is
        // always JPEG at quality 100, regardless of the quality and saveType options. If compress
        // returns false, result stays null.
        FSPResult result = null;
        String filename = JSONHelper.getJsonString(json, "fileName");
        Activity activity = getActivity();
        try {

            Uri imgURL = Uri.parse(filename);
            ContentResolver cr = activity.getContentResolver();
            if ( imgURL != null) {
                InputStream in = cr.openInputStream(imgURL);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                setParamater(json);
                bitmap = createScaledBitmap(bitmap, null);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao)) {
                    byte[] bs = bao.toByteArray();
                    String base64String = Base64.encodeBytes(bs);
                    result = new FSPResult(FSPResult.ErrorCode.OK, base64String);
                }
                bitmap.recycle();
                System.gc();
            } else {
                result = new FSPResult(FSPResult.ErrorCode.ERROR, "fileName is invalid.");
            }

        } catch ( Exception e) {e.printStackTrace();
            result = new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());
        }

        return result;
    }

	/*
     * 카메라 기능 
     */
	protected FSPResult getPicture(JSONObject json) throws Exception {
		// Returns right away. The picture is delivered later by onActivityResult through
		// sendAsyncResult, which is why the callback is kept.
		checkPremission( json );
		FSPResult result = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
		result.setKeepCallback(true);
		return result;
	}

// 1. 카메라 Premission
	protected void checkPremission(final JSONObject json) {

		// On grant, parses the options, fixes tempFile and starts the capture intent with
		// EXTRA_OUTPUT so the camera writes the full image to tempFile. The denial handler sends
		// nothing back to the web side.
		TedPermission.with(getActivity())
				.setPermissionListener(new PermissionListener() {
					@Override
					public void onPermissionGranted() {
						setParamater( json );

						// 파일 이름 설정하여 해당 tempFile를 기본 Directory로 지정
						try {
							// Throws IllegalArgumentException when fileName resolves outside the
							// image directory. The error is reported and the camera is not
							// started.
							createFileName();
						} catch (IllegalArgumentException e) {
							sendErrorToWeb(e.getMessage());
							return;
						}

						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUri(getActivity(), tempFile));
						startActivityForResult(CameraApi.this, intent, FSP_API_CAMERA_GETPICTURE);
					}

					@Override
					public void onPermissionDenied(ArrayList<String> deniedPermissions) {

					}
				})
				.setDeniedMessage(activity.getString(R.string.fsp_camera_permission))
				.setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.check();


	}

	/*
	 * 앨범에서 사진 가져와서 리턴하기 
	 */
	protected FSPResult getPictureFromAlbum(JSONObject json) throws Exception {

		// Same asynchronous pattern as getPicture. The chosen image comes back under
		// FSP_API_CAMERA_GETPICTURE_ALBUM.
		checkPicturePremission(json);

		FSPResult result = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
		result.setKeepCallback(true);
		return result;
	}

// 2. 앨범가져오기 Premission
	protected void checkPicturePremission(final JSONObject json) {

		TedPermission.with(getActivity())
				.setPermissionListener(new PermissionListener() {
					@Override
					public void onPermissionGranted() {
						setParamater( json );

		    			Intent intent = new Intent();
		                intent.setType("image/*");
		                intent.setAction(Intent.ACTION_GET_CONTENT);
		                intent.addCategory(Intent.CATEGORY_OPENABLE);
		                startActivityForResult(CameraApi.this, Intent.createChooser(intent, "get image"), FSP_API_CAMERA_GETPICTURE_ALBUM);
					}

					@Override
					public void onPermissionDenied(ArrayList<String> deniedPermissions) {

					}
				})
				.setDeniedMessage(activity.getString(R.string.fsp_album_permission))
				.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.check();

	}

	/* ------------------------------------------------------------------
	 * -- 이하 이미지 컨버전 작업
	 * ------------------------------------------------------------------ */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled and other non-OK results report an error and return false. Every other path
		// returns true, even when processing fails inside.
		if ( resultCode == Activity.RESULT_CANCELED ) {	
			sendErrorToWeb("cancelled.");
			return false;
		}
		
		if (resultCode != Activity.RESULT_OK) {
			sendErrorToWeb("not complete.");
			return false;
		}

		// The crop activity was told to write to tempFile, so the result is read from there. It is
		// handled like a camera shot: tempFile's path drives EXIF and no media row is removed.
		if ( requestCode == FSP_API_CAMERA_CROP_PICTURE || requestCode == FSP_API_CAMERA_CROP_ALBUM ) {

			resultCameraData(Uri.fromFile(tempFile));

		} else if ( requestCode == FSP_API_CAMERA_GETPICTURE ) { // 카메라 호출 후 결과 데이터가 왔을때 (사진 한장 찍기) - getPicture
			try {

				// Prefers a URI returned by the camera app. Otherwise it falls back to the
				// tempFile that EXTRA_OUTPUT pointed at.
				Uri getPathUri = null;
				if (intent != null && intent.getData() != null) {
					getPathUri = intent.getData();
				}else{
					getPathUri = FileUtils.getUri(getActivity(), tempFile);
				}

				// The null case uses the small bitmap in the data extra. It is processed with no
				// file path, so no EXIF rotation or deletion applies.
				if ( getPathUri == null ) { //Bitmap으로 이미지를 줄때.
					Bitmap photo = (Bitmap) intent.getExtras().get("data");

					setResultData(photo, null, null);

				} else { //파일 [경로 및 이름으로 return]
					if ( isCrop ) {
						startCropImageActivity(getPathUri, FSP_API_CAMERA_CROP_PICTURE);
					} else {
						resultCameraData(getPathUri);
					}
				}

			} catch (Exception e) {
				logger.writeException("CameraApi", e);
				sendErrorToWeb("occurs error : " + e.getMessage());
			}
		} else if ( requestCode == FSP_API_CAMERA_GETPICTURE_ALBUM ) { // 앨범 Intent 호출 후  결과가 왔을때 - getPictureFromAlbum
			try {

				// For cropping, createFileName must run here, because tempFile is otherwise set
				// only on the camera path and the crop output goes to tempFile.
				Uri uri = intent.getData();
				if ( isCrop ) {
					//이미지 파일명 지정
					createFileName();
					startCropImageActivity(uri, FSP_API_CAMERA_CROP_ALBUM);
				} else {
					resultAlbumData(uri);
				}

			} catch (Exception e) {
    			e.printStackTrace();
				sendErrorToWeb("occurs error : " + e.getMessage());
			}
     }
		return true;
	}


	// 사진정보를 dataString 타입으로 return 한다.
	protected void sendPictureByString(Bitmap bitmap, String saveType) throws Exception {

		// Sends nothing when compress returns false. The caller then sends no result either, since
		// the file branch is skipped for data returns.
		boolean bitmapCheck = false;

		ByteArrayOutputStream bao = new ByteArrayOutputStream();

		if ( saveType.equals(SAVE_TYPE_PNG) ) {
			bitmapCheck = bitmap.compress(Bitmap.CompressFormat.PNG, quality, bao);
		} else {
			bitmapCheck = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bao);
		}

	    if ( bitmapCheck ) {
	       byte[] bs = bao.toByteArray();
		    String base64String = Base64.encodeBytes(bs);
		    FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, base64String);
			sendAsyncResult(callbackName, result);
	    }

	}

	//에러 메시지를 sendWeb해준다.
	protected void sendErrorToWeb(String errmsg) {
			// Reported as ERROR to the callback saved by the last execute call.
			FSPResult result = new FSPResult(FSPResult.ErrorCode.ERROR, errmsg);
			sendAsyncResult(callbackName, result);
	}


    protected void createFileName() {

    	// For example, with saveType PNG and no fileName, this yields fsp_ followed by a
    	// yyyyMMddHHmmss timestamp and .png.
    	if ( fileName == null || fileName.equals("")) {
    		this.fileName = "fsp_" + AppDataUtility.getDateTimeString("yyyyMMddHHmmss");
    		this.fileName += (saveType.equals(SAVE_TYPE_PNG)) ? ".png" : ".jpg";
    	}
    	
    	tempFile = resolveImageFile(fileName);
    }

    /**
     * Returns the file only if its canonical path lies inside the image directory. For example,
     * with dir /data/img and name ../a.jpg, the canonical /data/a.jpg lacks the prefix /data/img/
     * and is rejected. IOException from canonicalization is rejected the same way.
     */
    private File resolveImageFile(String name) {
    	String dir = FSPEnvironment.getImageFilePath(getActivity());
    	File file = new File(dir, name);
    	try {
    		String basePath = new File(dir, ".").getCanonicalPath();
    		// The trailing separator stops a sibling such as /data/img2/x from passing a plain
    		// prefix check against /data/img.
    		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    		if (!file.getCanonicalPath().startsWith(prefix)) {
    			throw new IllegalArgumentException("fileName is invalid.");
    		}
    	} catch (IOException e) {
    		throw new IllegalArgumentException("fileName is invalid.", e);
    	}
    	return file;
    }


    /**
     * Unlike createFileName, this forces the extension to match type and stores the result back in
     * fileName. For example, photo.jpg with type PNG becomes photo.jpg.png. An uppercase .PNG or
     * .JPG is accepted as is.
     */
    protected File createPictureFile(String type) {

    	if ( fileName == null || fileName.equals("")) {
    		this.fileName = "fsp_" + AppDataUtility.getDateTimeString("yyyyMMddHHmmss");
    		this.fileName += (saveType.equals(SAVE_TYPE_PNG)) ? ".png" : ".jpg";
    	}
    	
		if ( type != null && type.equals("PNG") ) {
			if ( !this.fileName.endsWith(".png") && !this.fileName.endsWith(".PNG")) {
				this.fileName+= ".png";
			} 
		} else {
			if ( !this.fileName.endsWith(".jpg") && !this.fileName.endsWith(".JPG")) {
				this.fileName += ".jpg";
			}
		}

	   	return resolveImageFile(this.fileName);
    }

	//----------------------------- android의 camera를 사용하면서 공통으로 쓰일 알고리즘
	/**
     * 이미지의 Scale를 교체한다.
     * 가로, 세로값이 둘다 0일경우 기존 bitmap을 return 한다.
	 */
    protected Bitmap createScaledBitmap(Bitmap bitmap, String orientation) {

		// Example with only targetWidth 800 and a 4000x3000 source: h = 800*3000/4000 = 600. With
		// an 800x800 box, pa is 1.0 and pb is 1.33, so h drops to 600 and the result 800x600 fits
		// the box. Equal ratios keep both targets.
		int w = targetWidth;
		int h = targetHeight;
		int srcW = bitmap.getWidth();
		int srcH = bitmap.getHeight();
	
		if ( w <= 0 && h <= 0 ) {
			return bitmap;		
		} else if ( w > 0 && h <= 0 ) { 	//가로길이만 지정하였을 경우.
			h = (w * srcH) / srcW;
		} else if ( h > 0 && w <= 0	) { 	//세로길이만 지정하였을 경우.
			w = (h * srcW) / srcH;
		} else { //둘다 지정하였을경우

			double pa = (double)w/(double)h;
			double pb = (double)srcW/(double)srcH;
			if ( pb > pa ) {
				h = (w * srcH) / srcW;
			} else if ( pb < pa ) {
				w = (h * srcW) / srcH;	
			}
		}
		
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	//기본크기로 Bitmap을 가져와서 다시 사이즈를 줄인다.
	protected int getBitmapOptionsSampleSize(Uri strUri, int targetW, int targetH) {

		// Returns 4 when there is no target, and also when the image's longer side does not exceed
		// the larger target.
		if ( targetW <= 0 && targetH <= 0 )
			return 4;
	
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the image's dimensions into options, without allocating pixels.
		options.inJustDecodeBounds = true;

		try {
			InputStream in = getActivity().getContentResolver().openInputStream(strUri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Compares the longer image side to the larger target. For a 4000x3000 image and an
		// 800x600 target, 4000/800 gives 5, used as inSampleSize.
		int imgSize = (options.outHeight < options.outWidth) ? options.outWidth : options.outHeight;
		int screenSize = (targetH < targetW) ? targetW : targetH;
		
		if ( imgSize > screenSize ) {
			return (imgSize/screenSize);		
		} else {
			return 4;
		}
	}


	/**
	 * 갤러리에서 가장 최근의 이미지 Path를 가져옵니다.<br>
	 * @param lastImageId
	 * 
	 */
	private String[] getLastImagePath(String lastImageId) {

		// Returns the ID and DATA path of the newest external image whose _ID is greater than
		// lastImageId, or of the newest overall when lastImageId is blank. Returns null when no
		// row matches.
		String[] rtn = null;

		String[] imageColumns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };

		String imageWhere = null;
		String[] imageArguments = null;
		if ( (lastImageId != null) && !lastImageId.equals("") ) {
			imageWhere = MediaStore.Images.Media._ID + "> ?";
			imageArguments = new String[] { lastImageId };
		}
		ContentResolver cr = getActivity().getContentResolver();
		Cursor imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // external uri
				imageColumns, imageWhere, imageArguments, MediaStore.Images.Media._ID + " DESC");

		if (imageCursor.moveToNext()) {

			int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
			String path = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
			rtn = new String[] {
				Long.toString(id), path
			};

		}
		imageCursor.close();

		return rtn;

	}

	/**
	 * 사진의 imageID 및 PATH를 가져옵니다.
	 * 
	 * @param contentUri
	 * @param ctx
	 * @return
	 */
	private static String[] getAlbumInfo(Uri contentUri, Activity ctx) {
		// Returns {id, path}. It first queries the URI itself. If that gives no path and the URI
		// is a document URI, it looks up the media row by ID. Either element may be null.
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
			cursor = ctx.getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor.moveToNext()) {

				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				if (path != null) {
					return new String[] {
							Long.toString(id), path
					};
				}
			}

			// Android 4.4 대응
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(ctx, contentUri)) {

				if (cursor != null) {
					cursor.close();
					cursor = null;
				}

				// The document ID has the form type:id. For example, image:42 yields 42, which is
				// matched against _ID in the collection chosen by getUri.
				String wholeID = DocumentsContract.getDocumentId(contentUri);
		        // Split at colon, use second item in the array
		        String id = wholeID.split(":")[1];

				String whereClause = MediaStore.Images.Media._ID + "=?";
				cursor = ctx.getContentResolver().query(getUri(), proj, whereClause, new String[] { id }, null);

				if (cursor == null) {
					return new String[] { null, contentUri.getPath() };
				}

				if (cursor.moveToFirst()) {

					int id1 = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					return new String[] {
							Long.toString(id1), path
					};
				}

			}

			return new String[] { null, null };

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}


	/**
	 * Uses the external image collection only while external storage is mounted. Otherwise it uses
	 * the internal one.
	 */
	protected static Uri getUri() {
		String state = Environment.getExternalStorageState();
		if(!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			return MediaStore.Images.Media.INTERNAL_CONTENT_URI;

		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	/**
	 * 미디어 저장소에서 이미지 제거
	 * 
	 * @param id
	 */
	protected void removeImage(String id) {
		// Deletes the media row with this _ID from the collection that getUri selects at call
		// time.
		ContentResolver cr = getActivity().getContentResolver();
		cr.delete(getUri(), MediaStore.Images.Media._ID + "=?", new String[] { id });

	}


	/**
	 * 이미지 Resize & return
	 * @param selectedImage
	 */
	protected void resultAlbumData(Uri selectedImage) {
		// imgInfo[0], the media ID, becomes the removal ID used when deleteFile is set.
		// imgInfo[1], the path, feeds EXIF reading and the non-resize return.
		try {
			String[] imgInfo = getAlbumInfo(selectedImage, getActivity());
			setResultData(selectedImage, imgInfo[1], imgInfo[0]);
		}
		catch (Exception e) {
			e.printStackTrace();

			getLogger().writeException("CameraApi#resultAlbum", e);
			sendErrorToWeb("occurs error : " + e.getMessage());
		}
	}

	
	/**
	 * 카메라에서 촬영한 이미지 Resize & return
	 * @param capturedImageUri
	 */
	protected void resultCameraData(Uri capturedImageUri) {
		// Passes a null removal ID, so the deleteFile option never removes a camera shot from the
		// media store.
		try {
			String fileSrc = tempFile.getAbsolutePath();

			setResultData(capturedImageUri, fileSrc, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 이미지 스케일링 및 return 처리
	 * @param selectUri
	 * @param selectFilePath
	 */
	private void setResultData( Uri  selectUri, String selectFilePath, String removeDataID ) {
		try {
			//resize하지 않으면 원본 파일 경로를 그대로 리턴한다.
			if( isResizeFile == false && selectFilePath == null ) {
				// Without resizing, the original path is the only possible result, so a missing
				// path is an error.
				sendErrorToWeb("file path is not available.");
			} else if( isResizeFile == false ) {
				String returnImageUrl = "file://" + selectFilePath;
				FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, returnImageUrl);
				sendAsyncResult(callbackName, result);
			}else {
				//기존 사진을 찾아와서 Bitmap으로 Set한다.
				int samplesize = getBitmapOptionsSampleSize(selectUri, targetWidth, targetHeight);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = samplesize;

				InputStream in = getActivity().getContentResolver().openInputStream(selectUri);
				final Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				setResultData(bitmap, selectFilePath, removeDataID);
			}

		}
		catch (Exception e) {
			getLogger().writeException("CameraApi#makeReturn", e);
			sendErrorToWeb("occurs error : " + e.getMessage());
		}
	}



	/**
	 * 이미지 회전처리
	 * @param bitmap
	 * @param selectFilePath
	 * @param removeDataID
	 */
	private void setResultData(Bitmap bitmap, String selectFilePath, String removeDataID) {
		try {
			

			//resize한 파일로 write한다.
			// 카메라에서 촬영한 이미지는 resize 설정 여부와 관계 없이 resize 처리 한다. : 기존 프로세싱 유지
			String returnImageUrl = null;
			Bitmap bmOut = createScaledBitmap(bitmap, null);

			// -1 marks an unknown orientation. Both -1 and 0 skip rotation.
			int degree = -1;
			// 앨범에서 선택한 이미지는 EXIF 정보가 있는지 확인후 회전 값을 얻어온다.
			ExifInfo exif = null;
			if (selectFilePath != null && !selectFilePath.equals("")) {

				try {
					exif = new ExifInfo();
					exif.setInImage(selectFilePath);
					exif.readExifInfo();
					// exifToDegrees maps the parsed tag to 90, 180, 270 or 0. A parse failure
					// leaves -1, so the image is not rotated.
					degree = exifToDegrees(Integer.parseInt(exif.orientation));
				}
				catch (Exception e) {
					degree = -1;
					e.printStackTrace();
				}

			}

			if (degree != -1 && degree != 0) {
				bmOut = getRotatedBitmap(bmOut, degree);
			}


			if ( returnType.equals(RETURN_TYPE_DATA) ) { //BASE64로 리턴
				sendPictureByString(bmOut, saveType);
			} else { //File로 리턴
				// The name comes from fileName, or a generated one, with its extension forced to
				// saveType.
				File file = createPictureFile(saveType);
				Uri imageUrl = Uri.fromFile(file);
				returnImageUrl = imageUrl.toString();
				OutputStream output = getActivity().getContentResolver().openOutputStream(imageUrl);
				if ( saveType.equals(SAVE_TYPE_PNG) ) {
					bmOut.compress(Bitmap.CompressFormat.PNG, quality, output);
				} else {
					bmOut.compress(Bitmap.CompressFormat.JPEG, quality, output);
				}
				output.close();

				// 이미지저장 시 exif 정보에 orientation 값을 넣어준다.
				if (exif != null) {
					exif.setOutImage(imageUrl.toString().substring(7));
					exif.orientation = "0";
					exif.writeExifInfo();
				}

			}
			// bmOut has already been compressed to the stream or the file, so its pixels can be
			// freed here.
			bmOut.recycle();
			System.gc();

			// 카메라 촬영 이미지 삭제처리가 설정되어 있으면 삭제한다.
            if ( isDeleteFile && removeDataID != null) {
				// Removes the source row from the media store, using the ID that only
				// resultAlbumData supplies.
				removeImage(removeDataID);
			}

			//File로 리턴할경우에는 결과를 return 한다.
			if ( returnType.equals(RETURN_TYPE_FILE) ) {
				// Data returns were already sent by sendPictureByString, so only file returns
				// answer here. The original path is the fallback when no file was written.
				if ( returnImageUrl == null || returnImageUrl.equals("") ) { //이미지 url이 없으면
					returnImageUrl = "file://" + selectFilePath;
				}
				FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, returnImageUrl);
				sendAsyncResult(callbackName, result);					
			}
		}
		catch (Exception e) {
			getLogger().writeException("CameraApi#makeReturn", e);
			sendErrorToWeb("occurs error : " + e.getMessage());
		}
	}


	/**
	 * exif 회전 값 degree로 변환
	 * @param exifOrientation
	 * @return
	 */
	private static int exifToDegrees(int exifOrientation) {
		// Flipped, normal and undefined EXIF values all map to 0, meaning no rotation.
		int rotation = 0;
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			rotation = 90;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			rotation = 180;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			rotation = 270;
		}
		return rotation;
	}


	/**
	 * 앨범 이미지의 데이터를 가져와서 회전값을 확인 후 해당 값을 리턴
	 * @param photoUri
	 * @return
	 */
	protected int getExifOrientation(Uri photoUri) {
		// Reads the media store's ORIENTATION column. It returns -1 when the query throws, when
		// the cursor is null, or when there is not exactly one row.
		Cursor cursor;
		try {
			//Android 4.4 대응
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(getActivity(), photoUri)) {

				String wholeID = DocumentsContract.getDocumentId(photoUri);

		        // Split at colon, use second item in the array
		        String id = wholeID.split(":")[1];

		        String[] column = { MediaStore.Images.Media.ORIENTATION };
				String sel = MediaStore.Images.Media._ID + "=?";

				cursor = getActivity().getContentResolver().query(getUri(), column, sel, new String[] { id }, null);

			} else {
				cursor = getActivity().getContentResolver().query(photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
			}

		}
		catch (Exception e) {
			return -1;
		}

		if (cursor != null && cursor.getCount() == 1 && cursor.getColumnCount() >= 1) {
			// 이미지 정보 읽어 올 수 있음
			cursor.moveToFirst();

			int orientation = cursor.getInt(0);
			cursor.close();
			cursor = null;

			return orientation;

		}


		return -1;
	}


	/**
	 * bitmap 이미지를 회전시켜 리턴
	 * @param bitmap
	 * @param degrees
	 * @return
	 */
	protected static Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) {
		// Rotates about the centre, so 90 and 270 swap width and height. When a new bitmap is
		// produced, the input is recycled and must not be used by the caller. Any exception
		// returns the input unchanged.
		if ( degrees != 0 && bitmap != null ) {
			System.gc();
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				Bitmap rotated = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true );
				if ( bitmap != rotated ) {
					bitmap.recycle();
					bitmap = rotated;
					System.gc();
				}
			} catch ( Exception ex ) {}
		}
		return bitmap;
	}

	/////////////////////////////////////// 이미지 처리 //////////////////////////////
	
	//이미지를 cropping 한다.
	protected void startCropImageActivity(Uri uri,  int type) {

	    // Uses the camera app's crop action. aspectX and aspectY fix the crop ratio, and the
	    // output extra sends the crop to tempFile, which onActivityResult reads under the given
	    // request code. On Android N and later, read permission for the URI is granted to the crop
	    // app.
	    Intent i = new Intent( "com.android.camera.action.CROP" );

		i.setDataAndType(uri, "image/*");
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
			i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	
	    i.putExtra("aspectX", cropWidth);	//지정한 기준 가로사이즈로 자름.
	    i.putExtra("aspectY", cropHeight);	//지정한 기준 세로사이즈로 자름.
	   	i.putExtra( "output", Uri.fromFile(tempFile) );
	    startActivityForResult( this, i, type);
	}
	
}
