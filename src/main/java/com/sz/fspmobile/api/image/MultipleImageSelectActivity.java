/*
 * Lets the user browse device images grouped by the folder that directly holds them, pick one or
 * more, and return their paths and media ids to the caller. onCreate reads single mode from the
 * "param" extra, wires the buttons and two adapters, then fills the folder list. Tapping a folder
 * calls displayImageFromFolder, which fills the grid and swaps which view is showing. Both loaders
 * query MediaStore external images and group rows with getLastFolderName, so a folder's name must
 * match the grid filter exactly.
 */
package com.sz.fspmobile.api.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sz.fspmobile.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MultipleImageSelectActivity extends Activity {

	Button btnOk, btnCancel;
	ImageAdapter mAdapter;
	GridView gridView;
	ListView listGridView;
	TextView txtTitle;
	Handler handler;
	ImageFolderAdapter mListAdapter;
	/**
	 * Replaced in onCreate by a localized string, which is the key of the aggregate folder entry
	 * and the folder name that turns off filtering in getGalleryPhotos.
	 */
	private String allText = "ALL";
	/**
	 * When true, the first grid selection clicks OK, so the picker returns as soon as one image is
	 * chosen.
	 */
	private boolean singleMode =false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		Bundle bm = intent.getExtras();
		// Extras must be present, but "param" may be absent, which leaves multi-select mode.
		ImageIntentParam imgParam = bm.getParcelable("param");
		if(imgParam != null) {
			singleMode =  imgParam.isSingleMode();
		}

		setContentView(R.layout.fsp_api_image_picker);
		allText = getString(R.string.fsp_image_text_all);

		handler = new Handler();

		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		gridView = (GridView) findViewById(R.id.gridDetail);
		listGridView = (ListView) findViewById(R.id.gridList);
		txtTitle = (TextView)findViewById(R.id.txtTitle);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two arrays are parallel: index i of "imgPath" and "imgId" describe the same
				// image, and the ids go out as strings that the receiver parses back to numbers.
				ArrayList<ImageAdapter.ViewImageInfo> list = mAdapter.getSelected();
				String[] strArr = new String[list.size()];
				String[] strIdArr = new String[list.size()];
				for( int i= 0; i < list.size(); i++ ){
					strArr[i] = list.get(i).mImagePath;
					strIdArr[i]  =  "" + list.get(i).mDataId;
				}
				Intent intent = new Intent();
				intent.putExtra("imgPath", strArr);
				intent.putExtra("imgId", strIdArr);
				MultipleImageSelectActivity.this.setResult(Activity.RESULT_OK, intent);
				mListAdapter.clear();
				mAdapter.clear();
				finish();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});


		mAdapter = new ImageAdapter(this);
		mAdapter.setDataSelectListener(new ImageAdapter.DataSelectListener() {
			@Override
			public void onSelect(ImageAdapter.ViewImageInfo imageInfo) {
				if(singleMode){
					// performClick runs the OK handler at once, returning whatever getSelected
					// holds at that moment.
					btnOk.performClick();
				}
			}
		});
		gridView.setAdapter(mAdapter);
		mListAdapter = new ImageFolderAdapter(this);
		listGridView.setAdapter(mListAdapter);
		// display image
		mListAdapter.setOnSelectEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row view carries its holder as its tag, and the holder's positon picks the
				// folder entry.
				ImageFolderAdapter.ViewHolder holder = (ImageFolderAdapter.ViewHolder)v.getTag();
				ImageFolderAdapter.ViewImageListInfo listInfo = (ImageFolderAdapter.ViewImageListInfo)mListAdapter.getItem(holder.positon);
				displayImageFromFolder(listInfo.mFolderName);
			}
		});


		// The Handler was made in onCreate on the UI thread, so the posted Runnable, including the
		// MediaStore query, runs there. This worker quits its own Looper before loop, so loop
		// returns at once and the thread ends.
		new Thread() {
			public void run() {
				Looper.prepare();
				handler.post(new Runnable() {
					public void run() {
						mListAdapter.addAll(getGalleryPhotoFolder());
					}
				});
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Uses the same post pattern, then switches to grid mode: the folder name becomes the title,
	 * OK becomes visible and the cancel button becomes a back-to-list button.
	 */
	void displayImageFromFolder( final String folderName ){
		new Thread() {
			public void run() {
				Looper.prepare();
				handler.post(new Runnable() {
					public void run() {
						mAdapter.addAll(getGalleryPhotos(folderName));
						txtTitle.setText(folderName);
						btnOk.setVisibility(View.VISIBLE);
						btnCancel.setText(getString(R.string.fsp_image_btn_list));
						gridView.setVisibility(View.VISIBLE);
						listGridView.setVisibility(View.GONE);
					}
				});
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Rows are sorted by _ID descending, so the first row seen for a folder is its cover image.
	 * Example: a/Camera/1.jpg, a/Camera/2.jpg, b/Shots/3.jpg gives Camera with 2, Shots with 1 and
	 * the aggregate entry with 3.
	 */
	private ArrayList<ImageFolderAdapter.ViewImageListInfo> getGalleryPhotoFolder() {
		ArrayList<ImageFolderAdapter.ViewImageListInfo> result = new ArrayList<>();
		HashMap<String, ImageFolderAdapter.ViewImageListInfo> folderDic = new HashMap<String, ImageFolderAdapter.ViewImageListInfo>();

		// ALL info
		ImageFolderAdapter.ViewImageListInfo listInfo = null;

		try {
			final String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION };
			String orderBy = MediaStore.Images.Media._ID + " COLLATE LOCALIZED DESC";
			// On Android 11 and later the sort drops COLLATE LOCALIZED and orders by plain _ID.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
				orderBy =  MediaStore.Images.Media._ID + " DESC";
			}

			Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
			if (imagecursor != null && imagecursor.getCount() > 0) {
				while (imagecursor.moveToNext()) {
					int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
					String imgPath = imagecursor.getString(dataColumnIndex);
					if ( imgPath == null || imgPath.equals(""))
						continue;
					String folderName = getLastFolderName(imgPath);
					if( folderName == null ) {
						continue;
					}

					ImageFolderAdapter.ViewImageListInfo myFolderInfo = folderDic.get(folderName);
					if( myFolderInfo == null ){
						myFolderInfo = mListAdapter.new ViewImageListInfo();
						myFolderInfo.mFirstImagePath = imgPath;
						myFolderInfo.firstImageOri = imagecursor.getInt(imagecursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
						myFolderInfo.mFirstImageDataId = imagecursor.getInt(imagecursor.getColumnIndex(MediaStore.Images.Media._ID));
						myFolderInfo.mCount = 1;
						myFolderInfo.mFolderName = folderName;

						folderDic.put(folderName, myFolderInfo);
						result.add(myFolderInfo);
						// The aggregate entry lives in the same map under allText so later folders
						// find and count it. Its cover is the first accepted image overall.
						listInfo = folderDic.get(allText);
						if (listInfo == null) {
							listInfo = mListAdapter.new ViewImageListInfo();
							listInfo.mFolderName = allText;
							listInfo.mFirstImageDataId = myFolderInfo.mFirstImageDataId;
							listInfo.mFirstImagePath = myFolderInfo.mFirstImagePath;
							listInfo.firstImageOri = myFolderInfo.firstImageOri;
							listInfo.mCount = 1;
							folderDic.put(listInfo.mFolderName, listInfo);
						}else {
							listInfo.mCount++;
						}
					}else {
						myFolderInfo.mCount++;
						// listInfo is set once the first folder is created, so every accepted row
						// adds one to the aggregate count.
						if (listInfo != null) {
							listInfo.mCount++;
						}
					}
				}
				// The aggregate entry is appended after the loop, so it ends up last, and only if
				// at least one image was accepted.
				if (listInfo != null)
					result.add(listInfo);
			}
			if (imagecursor != null)
				imagecursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the name of the directory that directly holds the file:
	 * "/mnt/sdcard/DCIM/Camera/x.jpg" is cut to "/mnt/sdcard/DCIM/Camera", which gives "Camera".
	 * With fewer than two slashes the whole path comes back, so "x/y.jpg" stays "x/y.jpg".
	 */
	private String getLastFolderName(String imgPath){
		// android
		// mnt
		// sdcard
		// DCIM
		// Camera
		// xxx.jpg
		String rtn = imgPath;
		int idx = imgPath.lastIndexOf("/");
		if(  idx >= 0 ) {
			String tmp = imgPath.substring(0 , idx);
			idx = tmp.lastIndexOf("/");
			if( idx >= 0 ){
				rtn = tmp.substring(idx+1);
			}
		}

		return rtn;
	}

	/**
	 * Rescans every image ordered by DATE_ADDED descending, so the grid shows the newest additions
	 * first. It keeps only images whose holding folder equals folderName, or all of them when
	 * folderName is allText.
	 */
	private ArrayList<ImageAdapter.ViewImageInfo> getGalleryPhotos(String folderName) {
		ArrayList<ImageAdapter.ViewImageInfo> result = new ArrayList<>();
		try {
			final String[] columns = {
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.ORIENTATION,
					MediaStore.Images.Media.DATE_ADDED,
					};
			final String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
			Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);

			if (imagecursor != null && imagecursor.getCount() > 0) {
				while (imagecursor.moveToNext()) {
					int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
					int orientationIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

					String imgPath = imagecursor.getString(dataColumnIndex);

					if ( imgPath == null )
						continue;

					String myFolderName = getLastFolderName(imgPath);
					if (!folderName.equals(allText) && (myFolderName == null || !myFolderName.equals(folderName) )){
						continue;
					}


					ImageAdapter.ViewImageInfo item = mAdapter.new ViewImageInfo();
					item.mImagePath = imgPath;
					item.mDataId = imagecursor.getInt(imagecursor.getColumnIndex(MediaStore.Images.Media._ID));
					// If the orientation string does not parse, the item keeps its default
					// orientation.
					try{
						item.orientation = Integer.parseInt(imagecursor.getString(orientationIndex));
					}catch(Exception ex) {

					}

					result.add(item);
				}
			}

			if (imagecursor != null)
				imagecursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// The list being hidden means the grid is showing, so Back first returns to the folder
		// list and only cancels the picker from there.
		if (listGridView!= null && listGridView.getVisibility() != View.VISIBLE) {
			txtTitle.setText(getString(R.string.fsp_image_title));
			btnOk.setVisibility(View.INVISIBLE);
			btnCancel.setText(getResources().getString(R.string.fsp_image_btn_close));
			listGridView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}else {
			mAdapter.clear();
			mListAdapter.clear();
			MultipleImageSelectActivity.this.setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
}
