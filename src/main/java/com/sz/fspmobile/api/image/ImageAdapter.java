/*
 * Feeds an image-picker grid with media-store thumbnails and tracks which images are selected.
 * getView serves a thumbnail from an LRU memory cache keyed by the image's data id as a string. On
 * a miss it queues a LoadImage task on a single-thread executor, which fetches the mini thumbnail,
 * rotates it, caches it and shows it only if the view still carries the same position tag. A row
 * click flips the overlay and the item's mSelected flag through changeSelection, which notifies
 * the DataSelectListener, and getSelected gathers the flagged items. addAll swaps the list and
 * empties the cache, while clear stops the executor and drops both list and cache.
 */
package com.sz.fspmobile.api.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sz.fspmobile.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Holds decoded thumbnails keyed by String.valueOf(mDataId). Its size is counted in bytes by
     * sizeOf below.
     */
    private LruCache<String, RecyclingBitmapDrawable> mMemoryCache;

    protected ArrayList<ViewImageInfo> mData = new ArrayList<ViewImageInfo>();

    private LayoutInflater mInflater;

    /**
     * With one thread, thumbnail loads run one at a time in the order getView queues them.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public ImageAdapter(Context c) {
        mContext = c;
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Both maxMemory and sizeOf are in bytes, so the budget is a sixteenth of the heap limit;
        // a 256 MB limit gives a 16 MB cache.
        final int cache = maxMemory / 16;

        mMemoryCache = new LruCache<String, RecyclingBitmapDrawable>(cache) {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            @Override
            protected int sizeOf(String key, RecyclingBitmapDrawable bitmap) {

                // getByteCount needs API 12. The fallback computes the same figure: a 96x96
                // ARGB_8888 bitmap has 384 row bytes, and 384 × 96 = 36,864 bytes.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                    return bitmap.getBitmap().getByteCount();
                else
                    return(bitmap.getBitmap().getRowBytes() * bitmap.getBitmap().getHeight());
            }

            @Override
            protected void entryRemoved(boolean evicted, String key,
                                        RecyclingBitmapDrawable oldBitmap, RecyclingBitmapDrawable newBitmap) {
                super.entryRemoved(evicted, key, oldBitmap, newBitmap);
                // LruCache calls this on eviction, explicit removal and replacement alike. The
                // flag tells the drawable the cache no longer holds it.
                oldBitmap.setIsCached(false);
            }
        };


        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // mData is null after clear, so a count of 0 keeps the list from asking for items.
        return mData == null ? 0 : mData.size();
    }

    public Object getItem(int position) {
        if(mData != null) {
            return mData.get(position);
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewImageInfo v = (ViewImageInfo) getItem(position);
        // When there is no item, the recycled view is returned as is, which may be null.
        if (v == null) return convertView;

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fsp_api_image_picker_detail, null);
            holder.thumbImage = (RecyclingImageView) convertView.findViewById(R.id.thumbImage);
            holder.thumbImageOverlay = (ImageView) convertView.findViewById(R.id.thumbImageOverlay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // The position tag is compared in LoadImage.onPostExecute so that a late result is not
            // drawn into a view already reused for another row.
            holder.thumbImage.setTag(position);
            RecyclingBitmapDrawable bm = getBitmapFromMemCache(String.valueOf(v.mDataId));

            if(bm == null) {
                // Clearing first stops a recycled view from showing the previous row's thumbnail
                // while the new one loads.
                holder.thumbImage.setImageDrawable(null);
                // The argument order must match the casts in doInBackground: view, data id,
                // orientation, position, context.
                new LoadImage().executeOnExecutor(mExecutor, holder.thumbImage, v.mDataId, v.orientation, position, mContext);
            } else {
                holder.thumbImage.setImageDrawable(bm);
            }

            if(v.mSelected) {
                holder.thumbImageOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.thumbImageOverlay.setVisibility(View.INVISIBLE);
            }

            // The overlay is toggled directly here while changeSelection flips mSelected. They
            // stay in step because getView sets the overlay from mSelected whenever the row is
            // rebound.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView overlayImage = (ImageView)v.findViewById(R.id.thumbImageOverlay);

                    if(overlayImage.getVisibility() == View.VISIBLE) {
                        overlayImage.setVisibility(View.INVISIBLE);
                    } else {
                        overlayImage.setVisibility(View.VISIBLE);
                    }

                    changeSelection(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void changeSelection(int position) {
        ViewImageInfo v = (ViewImageInfo) getItem(position);
        // Selection lives on the item, not the view, so it survives view recycling and is what
        // getSelected reads.
        v.mSelected = !v.mSelected;

        if(listener != null) {
            listener.onSelect(v);
        }
    }

    private DataSelectListener listener;

    public void setDataSelectListener(DataSelectListener listener) {
        this.listener = listener;
    }

    public interface DataSelectListener {
        public void onSelect(ViewImageInfo data);
    }

    public void clear() {
        boolean isTerminated = mExecutor.isTerminated();
        // shutdownNow interrupts the running load and discards queued ones. The loop keeps calling
        // it until isTerminated reports that the running task has ended.
        while(!isTerminated) {
            mExecutor.shutdownNow();
            isTerminated = mExecutor.isTerminated();
        }

        mData.clear();
        mData = null;

        mMemoryCache.evictAll();
        mMemoryCache = null;
    }

    public void addAll(ArrayList<ViewImageInfo> data) {
        try {
            if(mData != null) {
                mData.clear();
                mData = null;
            }
            // Every cached thumbnail is dropped before the new list is shown.
            mMemoryCache.evictAll();

            // The caller's list is adopted by reference, not copied, so later changes to it show
            // up here after the next notify.
            mData = data;
            notifyDataSetChanged();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list holding the flagged items in adapter order. It is empty when nothing is
     * selected.
     */
    public ArrayList<ViewImageInfo> getSelected() {
        ArrayList<ViewImageInfo> data = new ArrayList<ViewImageInfo>();

        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).mSelected) {
                data.add(mData.get(i));
            }
        }
        return data;
    }

    private void addBitmapToMemoryCache(String key, RecyclingBitmapDrawable bitmap) {
        if (key != null && bitmap != null) {
            // Only the first drawable stored for a key is kept and flagged as cached. A later one
            // for the same id is returned to the view but not cached.
            if (getBitmapFromMemCache(key) == null) {
                bitmap.setIsCached(true);
                mMemoryCache.put(key, bitmap);
            }
        }
    }

    private RecyclingBitmapDrawable getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    class LoadImage extends AsyncTask<Object, Void, RecyclingBitmapDrawable> {
        private RecyclingImageView mainImage = null;
        private int position = -1;

        @Override
        protected RecyclingBitmapDrawable doInBackground(Object... params) {
            // These fields are written on the worker thread and read in onPostExecute. AsyncTask
            // makes these writes visible on the UI thread.
            mainImage = (RecyclingImageView)params[0];
            final int dataId = (int)params[1];
            final int ori = (int)params[2];
            position = (int)params[3];
            final Context context = (Context)params[4];

            // getThumbnail can return null. orientBitmap passes null through, and the drawable is
            // still built but is cached only when a bitmap exists.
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
                // This branch always returns, so the view is hidden only when the result or the
                // target view is missing.
                if (mainImage != null) {
                    // only show the result if the view was not recycled for another position
                    if (position == (int)mainImage.getTag()) {
                        mainImage.setVisibility(View.VISIBLE);
                        mainImage.setImageDrawable(result);
                    }
                    return;
                }
            }

            mainImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rotates a bitmap by 90, 180 or 270 degrees; any other value, including 0, returns the input
     * unchanged. createBitmap fits the output to the rotated bounds, so a 120x80 thumbnail at 90
     * comes back as 80x120 whatever pivot is used.
     */
    public static Bitmap orientBitmap(Bitmap bitmap, int ori) {
        if(bitmap == null) return null;

        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if(ori == 90 || ori == 270) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        switch (ori) {
            case 90:
                matrix.setRotate(90, (float) width / 2, (float) height / 2);
                break;
            case 180:
                matrix.setRotate(180, (float) width / 2, (float) height / 2);
                break;
            case 270:
                matrix.setRotate(270, (float) width / 2, (float) height / 2);
                break;
            default:
                return bitmap;
        }

        // The source rectangle is the whole original bitmap. The filter flag smooths the rotated
        // pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    static class ViewHolder {
        RecyclingImageView thumbImage;
        ImageView thumbImageOverlay;
    }

    /**
     * mDataId is the media-store image id used for thumbnail lookup and cache keys. orientation is
     * in degrees, as read by orientBitmap.
     */
    class ViewImageInfo {
        int   mDataId;
        String mImagePath;
        boolean mSelected = false;
        int orientation;
    }
}
