/*
 * Shows server images full-screen in a swipeable pager, with an overlay that has close and
 * download buttons. onCreate filters the intent's encoded entries into two lists kept at the same
 * index: image URLs and original file names. For each page, the adapter runs an ImageLoadTask that
 * looks first in an in-memory map keyed by page position, then in a file cache, and then on the
 * network. The task writes newly fetched images to the file cache. Download queues the current
 * page's URL with the system DownloadManager under its original name.
 */
package com.sz.pns.common;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sz.fspmobile.BaseActivity;
import com.sz.fspmobile.util.DialogHelper;
import com.sz.pns.R;
import com.sz.pns.util.Util;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageViewerActivity extends BaseActivity {
	public ViewPager mPager ;
	public ArrayList<String> imageList;
	private ImageButton btnDownload;
	public LinearLayout layoutMask;
	public ImageButton btnClose;
	public ArrayList<String> orgImageNames;
	/**
	 * Static, so every task and every activity instance shares it. It is created on first use in
	 * onPostExecute, and while it is an identity matrix, null is passed to setImageBitmap instead.
	 */
	static Matrix imageMatrix = null;
	private static final String TAG = ImageViewerActivity.class.getSimpleName();
	int currIdx = 0;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each entry is split on "::". For example, "x::/files/::a.jpg::1::photo.jpg" has field 3
		// equal to "1", so it adds the URL for "/files/a.jpg" and the name "photo.jpg". Entries
		// whose field 3 is anything else are skipped.
		String imageUrlList[] = getIntent().getStringArrayExtra("imageUrlList");
		String selectedIdx =  getIntent().getStringExtra("selectedIdx");
		imageList = new ArrayList<String>();
		orgImageNames = new ArrayList<String>();
		String fileInfos[];
		for(int i = 0; i < imageUrlList.length; i++){
			fileInfos = imageUrlList[i].split("::");
			if(fileInfos[3].equals("1")){
				// The URL and its name are always added together, so both lists keep the same
				// indices.
				imageList.add(getFsp().getServerConfig().getUrl(fileInfos[1] + fileInfos[2]));
				orgImageNames.add(fileInfos[4]);
			}
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,  WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setContentView(R.layout.pns_image_view);
		
		layoutMask = (LinearLayout) findViewById(R.id.layoutMask);
		btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnDownload = (ImageButton) findViewById(R.id.btnDownload);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new PagerAdapterClass(this));
		// selectedIdx must be a numeric string, or parseInt throws. It is used as a position in
		// the filtered list.
		mPager.setCurrentItem(Integer.parseInt(selectedIdx));
		buttonEventSetting();
	}
	
	public void buttonEventSetting(){
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					DialogHelper.confirm(ImageViewerActivity.this, getString(R.string.pns_title_downloadfile),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The current page index points into both lists, which gives the URL
							// to fetch and the file name to save.
							final int idx = mPager.getCurrentItem();
							String filepath = imageList.get(idx);
							
					        // Create request for android download manager
					        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(filepath));
					        request.setDescription(getString(com.sz.fspmobile.R.string.fsp_file_down_title));
					        request.setTitle(orgImageNames.get(idx));
					 
					        // Media scanning and the completion notification are set only on
					        // Honeycomb and later.
					        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					            request.allowScanningByMediaScanner();
					            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					        }
					        // Saves into the public Downloads folder under the original file name.
					        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, orgImageNames.get(idx));
					        
					        // get download service and enqueue file
					        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					        manager.enqueue(request);
						}
					});
			}
		});
		
		// A tap on the overlay hides it, and a click on the pager shows it again.
		layoutMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutMask.setVisibility(LinearLayout.INVISIBLE);
			}
		});
		
		mPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutMask.setVisibility(LinearLayout.VISIBLE);
			}
		});
	}
	
	/**
	 * Toggles the overlay; a single tap confirmed on any page image calls it.
	 */
	public void imageViewTab(){
		if(layoutMask.getVisibility()==LinearLayout.VISIBLE){
			layoutMask.setVisibility(LinearLayout.INVISIBLE);
		}else{
			layoutMask.setVisibility(LinearLayout.VISIBLE);
		}
	}
	
	/**
	 * Being static, it holds no implicit reference to the activity. It returns a Bitmap or null
	 * from doInBackground, and onPostExecute stores, caches and displays it.
	 */
	private static class ImageLoadTask extends AsyncTask {
		private boolean isCached = false;
		private boolean isFileCache;
		private String filePath;
		public File savedFile;
		private Map<Long, Bitmap> imageMap;
		private ImageViewTouch imageView;
		private long mPosition;
		private boolean isMapCache;
		/**
		 * 0 means no resizing; only the four-argument constructor sets a width.
		 */
		private int width = 0;
		
		public ImageLoadTask(int position, ImageViewTouch imageView,
				Map<Long, Bitmap> imageMap) {
			this.mPosition = position;
			this.imageView = imageView;
			this.imageMap = imageMap;
		}
		public ImageLoadTask(long position, ImageViewTouch imageView, Map<Long, Bitmap> list,
				int fixedSize) {
			this.mPosition = position;
			this.imageView = imageView;
			this.imageMap = list;
			this.width = fixedSize;
		}
		@Override
		protected Object doInBackground(Object... params) {
			String urldisplay = (String) params[0];
			isMapCache = false;
			// An empty URL yields null, so onPostExecute does nothing for that page.
			if("".equals(urldisplay)){
				return null;
			}
			Log.d("image", "DownloadImageTask: urldisplay = "+ urldisplay);
			Bitmap bm = null;
			// The cache name is the hex hash of the full URL, "_", then the last URL segment with
			// every "png" or "PNG" replaced by "jpg". For example, ".../a_png.PNG" ends in
			// "_a_jpg.jpg"; a.png and a.jpg keep separate cache files because their URLs differ.
			String fileNm = Integer.toHexString(urldisplay.hashCode()) + "_" + urldisplay.substring(urldisplay.lastIndexOf("/")+1);
			fileNm = fileNm.replace("PNG", "jpg");
			fileNm = fileNm.replace("png", "jpg");
			// The cache file goes in the "bulletin" cache directory. Whether it exists is recorded
			// before any download, so onPostExecute knows whether to write it.
			savedFile = new File(Util.getCacheDirectory(imageView.getContext(), "bulletin"), fileNm);
			isFileCache = savedFile.exists();
			filePath = savedFile.getPath();
			// 캐시 파일이 존재할 경우
			InputStream in = null;
			// A hit in the memory map wins even when the cache file exists.
			if (imageMap != null && imageMap.get(mPosition) != null) {
				isCached = true;
				bm = imageMap.get(mPosition);
				Log.d("", "local memory map  loading..." + mPosition);
			} else if (isFileCache) {
				BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
				// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000 image
				// takes about 2 MB instead of 4 MB.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bm = BitmapFactory.decodeFile(filePath, options);
				Log.d("", "local file loading..." + filePath);
			} else {
				try {
					Log.d("", "url file loading..." + urldisplay);
					BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					in = new URL(urldisplay).openStream();
					// A malformed URL, an IO failure or undecodable data leaves bm null, and
					// onPostExecute skips a null result.
					bm = BitmapFactory.decodeStream(in, null, options);
					System.gc();
				} catch (MalformedURLException e) {
					Log.e(TAG, e.getMessage());
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							Log.e(TAG, e.getMessage());
						}
					}
				}
			}
			return bm;
		}
	
		@Override
		protected void onPostExecute(Object arg) {
			super.onPostExecute(arg);
			if (arg != null) {
				Bitmap bm = (Bitmap) arg;
				// isMapCache is set to false in doInBackground, so each non-null bitmap is put in
				// the map under its position, including one that was just read from it.
				if (!isMapCache) { // 메모리 캐시 저장
					if (imageMap != null) {
						if (width != 0) {
							// Keeps the aspect ratio. For example, width 300 on a 600x400 bitmap
							// gives (300/600)*400 = 200.
							int height = (int) (((float) width / (float) bm
									.getWidth()) * bm.getHeight());
							bm = Util.getResizedBitmap(bm, height, width);
						}
						imageMap.put(mPosition, bm);
					}
				}
				// A bitmap that did not come from the cache file is written to savedFile, so a
				// later load of the same URL reads it from disk.
				if (!isFileCache) {
					if (width != 0) {
						int height = (int) ((float) (width / bm.getWidth()) * bm.getHeight());
						bm = Util
								.getResizedBitmap(bm, height, width);
					}
					Util.SaveBitmapToFileCache(bm, savedFile);
				}
				if(imageMatrix==null){
					imageMatrix = new Matrix();
				}
				imageView.setImageBitmap(bm, imageMatrix.isIdentity() ? null : imageMatrix, -1, -1);
				System.gc();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, finish() is called as well.
		super.onBackPressed();
		finish();
	}
	
	/***
	 * 뷰페이져 Adapter 
	 */
	private class PagerAdapterClass extends PagerAdapter {
		private LayoutInflater mInflater;
		private Context ctx;
		public PagerAdapterClass(Context c) {
			super();
			mInflater = LayoutInflater.from(c);
			ctx = c;
		}

		/**
		 * One map per adapter, keyed by page position. destroyItem only removes the view, so
		 * decoded bitmaps stay here while the adapter lives.
		 */
		public Map<Long, Bitmap> imageCacheMap = new HashMap<Long, Bitmap>();

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View pager, int position) {
			// Each call inflates a new page and starts a new load task; revisiting a position is
			// served from imageCacheMap.
			View v = mInflater.inflate(R.layout.pns_image_view_item, null);
			ImageViewTouch imageView = (ImageViewTouch) v.findViewById(R.id.imgAtt);
			imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			
			imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
				@Override
				public void onSingleTapConfirmed() {
					imageViewTab();
				}
			});
			
			ImageLoadTask task = new ImageLoadTask(position, imageView,imageCacheMap);
			task.execute(imageList.get(position));
			
			((ViewPager) pager).addView(v, 0);
			
			// The page view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return v;
		};

		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) { return (pager == obj); }

		@Override public void restoreState(Parcelable state, ClassLoader loader) {}
		/**
		 * Returns no state, so restoreState has nothing to restore and the page views are rebuilt
		 * through instantiateItem.
		 */
		@Override public Parcelable saveState() { return null;}
		@Override
		public void finishUpdate(View container) {
		}
	}
}
