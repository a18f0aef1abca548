/*
 * Binds a list of string maps to grid cells: each cell shows the "libNm" value as its title and
 * loads the "imgFilePath" value through Glide as a circle-cropped icon. The list is held by
 * reference, so getCount and getView see its contents at call time.
 */
package com.sz.pns.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sz.pns.R;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class LibGridAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context mCtx;
    List<Map<String, String>> mList;

    public LibGridAdapter(Context ctx, List<Map<String, String>> list) {
        super();
        mCtx = ctx;
        mList = list;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled cell when one is passed in and inflates a new one only otherwise; the
        // child views are still looked up on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.pns_lib_list_item, parent, false);
        }

        Map<String, String> info = mList.get(position);

        ImageView icon = (ImageView) view.findViewById(R.id.imgLibIcon);

        TextView txtTitle = (TextView) view.findViewById(R.id.txtLibTitle);
        txtTitle.setText(info.get("libNm"));

        // Glide shows the placeholder drawable while loading and applies the circle crop on top of
        // the center crop.
        Glide.with(mCtx).load(info.get("imgFilePath"))
                .centerCrop()
                .bitmapTransform(new CropCircleTransformation(view.getContext()))
                .placeholder(R.drawable.btn_feed_write)
                .into(icon);

        return view;
    }
}
