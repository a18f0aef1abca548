/*
 * Feeds the picker's folder list: each row shows a folder name, its image count in parentheses and
 * the thumbnail of its first image. Thumbnails use the same scheme as ImageAdapter: an LRU cache
 * keyed by data id, loads on a single-thread executor and ImageAdapter.orientBitmap for rotation.
 * Here the image view's tag is the first image's data id rather than the position. Every row
 * shares one click listener set through setOnSelectEvent. That listener receives the row view,
 * whose tag is the ViewHolder holding the row position.
 */
package com.sz.fspmobile.api.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sz.fspmobile.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageFolderAdapter extends BaseAdapter {
    private Context mContext;

    protected ArrayList<ViewImageListInfo> mData = new ArrayList<ViewImageListInfo>();

    /**
     * The field is volatile because clear sets it to null on the UI thread while loads may still
     * run on the worker thread. addBitmapToMemoryCache reads it only once into a local variable.
     */
    private volatile LruCache<String, RecyclingBitmapDrawable> mMemoryCache;

    private LayoutInflater mInflater;

    private View.OnClickListener mImageOnEvent = null;

    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public ImageFolderAdapter(Context c) {
        mContext = c;

        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The budget is a sixteenth of the heap limit in bytes, matching the byte sizes returned
        // by sizeOf.
        final int cache = maxMemory / 16;

        mMemoryCache = new LruCache<String, RecyclingBitmapDrawable>(cache) {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            @Override
            protected int sizeOf(String key, RecyclingBitmapDrawable bitmap) {

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                    return bitmap.getBitmap().getByteCount();
                else
                    return(bitmap.getBitmap().getRowBytes() * bitmap.getBitmap().getHeight());
            }

            @Override
            protected void entryRemoved(boolean evicted, String key,
                                        RecyclingBitmapDrawable oldBitmap, RecyclingBitmapDrawable newBitmap) {
                super.entryRemoved(evicted, key, oldBitmap, newBitmap);
                // This runs for evictions, removals and replacements. It tells the drawable the
                // cache no longer holds it.
                oldBitmap.setIsCached(false);
            }
        };

        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fsp_api_image_picker_list, null);

            holder.mImgMain = (RecyclingImageView) convertView.findViewById(R.id.imgThumb);
            holder.name = (TextView) convertView.findViewById(R.id.txtForderName);
            holder.count = (TextView) convertView.findViewById(R.id.txtImageCnt);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            final ViewImageListInfo v = (ViewImageListInfo) getItem(position);

            // The tag is the data id, boxed as an Integer, and onPostExecute matches it with
            // equals. Two folders with the same first image would both accept the same result.
            holder.mImgMain.setTag(v.mFirstImageDataId);
            RecyclingBitmapDrawable bm = getBitmapFromMemCache(String.valueOf(v.mFirstImageDataId));

            if(bm == null) {
                // The view is not cleared before loading, so a recycled row keeps its old
                // thumbnail until the task finishes.
                new LoadImage().executeOnExecutor(mExecutor, holder.mImgMain, v.mFirstImageDataId, v.firstImageOri);
            } else {
                holder.mImgMain.setImageDrawable(bm);
            }
            holder.positon = position;

            holder.name.setText(v.mFolderName);
            holder.count.setText("(" + v.mCount + ")");

            // The listener is null until setOnSelectEvent is called, in which case rows get no
            // click handler.
            convertView.setOnClickListener(mImageOnEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void clear() {
        mData.clear();
        // Unlike ImageAdapter.clear, the executor is not stopped. A load still running then finds
        // a null cache in addBitmapToMemoryCache and skips caching.
        mData = null;


        mMemoryCache.evictAll();
        mMemoryCache = null;
    }

    public void addAll(ArrayList<ViewImageListInfo> data) {
        try {
            // The items are copied into the existing list rather than adopted. A null argument
            // throws after the list is emptied; the exception is printed and the list stays empty.
            mData.clear();

            mData.addAll(data);
            mMemoryCache.evictAll();

            notifyDataSetChanged();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnSelectEvent(View.OnClickListener onClick) {
        this.mImageOnEvent = onClick;
    }

    class ViewImageListInfo {
        String mFolderName;
        String mFirstImagePath;
        int firstImageOri;
        int mFirstImageDataId;
        int mCount = 0;
    }

    public class ViewHolder {
        RecyclingImageView mImgMain;
        TextView name;
        TextView count;
        /**
         * This is the row position, set in getView, for click listeners that read the holder from
         * the view tag.
         */
        int positon;
    }

    private void addBitmapToMemoryCache(String key, RecyclingBitmapDrawable bitmap) {
        // Taking one snapshot means the null check and the get/put below all use the same cache,
        // even if clear runs in between.
        final LruCache<String, RecyclingBitmapDrawable> cache = mMemoryCache;
        if (cache != null && key != null && bitmap != null) {
            if (cache.get(key) == null) {
                bitmap.setIsCached(true);
                cache.put(key, bitmap);
            }
        }
    }

    private RecyclingBitmapDrawable getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    class LoadImage extends AsyncTask<Object, Void, RecyclingBitmapDrawable> {
        private RecyclingImageView mainImage = null;
        private int mDataId;

        @Override
        protected RecyclingBitmapDrawable doInBackground(Object... params) {
            mainImage = (RecyclingImageView)params[0];
            final int dataId = (int)params[1];
            final int ori = (int)params[2];
            mDataId = dataId;
            Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), dataId, MediaStore.Images.Thumbnails.MINI_KIND , null);
            thumbnail = ImageAdapter.orientBitmap(thumbnail, ori);

            RecyclingBitmapDrawable t = new RecyclingBitmapDrawable(mContext.getResources(), thumbnail);

            if(thumbnail != null) {
                addBitmapToMemoryCache(String.valueOf(dataId), t);
            }

            return t;
        }

        @Override
        protected void onPostExecute(RecyclingBitmapDrawable result) {
            if(result != null) {
                // The result is drawn only when the view still carries this folder's data id, so a
                // view reused for another folder keeps its own image.
                if(mainImage != null && Integer.valueOf(mDataId).equals(mainImage.getTag())) {
                    mainImage.setImageDrawable(result);
                }
            }
        }
    }
}
