/*
 * Binds a list of certificate entries to the rows of a list view. Each row shows policy, subject,
 * issuer and expiry text, plus an image chosen from an integer expiry state. getView reuses a
 * recycled row when the list offers one and inflates the row layout only otherwise. It then fills
 * whichever of the five views the layout contains.
 */
package com.dalleria.cert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleria.ksw.RSKSWKeystore;
import com.sz.pns.R.layout;
import com.sz.pns.R.id;

import com.sz.pns.R.drawable;

import java.util.ArrayList;

public final class CertListAdapter extends ArrayAdapter {
    /**
     * getView reads rows from this field. Every element must be a CertItem, or the cast there
     * fails with ClassCastException.
     */
    ArrayList items;
    Context context;

    public CertListAdapter(Context context, int resource, ArrayList items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A null convertView means no row can be reused, so a new one is inflated from
        // cert_list_item without attaching it to parent. Otherwise the recycled row's views are
        // simply overwritten below.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(RSKSWKeystore.decodeString(""));
            view = inflater.inflate(layout.cert_list_item, null);
        }

        CertItem item = (CertItem)this.items.get(position);
        if(item != null) {
            TextView policyText = (TextView) view.findViewById(id.policyName);
            TextView subjectText = (TextView)view.findViewById(id.subjectName);
            TextView issuerText = (TextView)view.findViewById(id.issuerName);
            TextView expiredTimeText = (TextView)view.findViewById(id.expiredDate);
            ImageView expiredImage = (ImageView)view.findViewById(id.expiredImg);
            // Each view is checked for null, so a row layout that lacks one of these ids still
            // fills the rest.
            if(policyText != null) {
                policyText.setText((String)item.get("policy"));
            }

            if(subjectText != null) {
                subjectText.setText((String)item.get("subjectName"));
            }

            if(issuerText != null) {
                issuerText.setText((String)item.get("issuerName"));
            }

            if(expiredTimeText != null) {
                expiredTimeText.setText((String)item.get("expiredTime"));
            }

            if(expiredImage != null) {
                // When the image view exists, the item must hold an Integer under this key, or
                // intValue throws NullPointerException. Only the sign matters: 0 shows the
                // almost-expired image, -3 the expired one and 5 the valid one.
                int expiredState = ((Integer)item.get("expiredImg")).intValue();
                if(expiredState == 0) {
                    expiredImage.setBackgroundResource(drawable.cert_expire_almost);
                } else if(expiredState < 0) {
                    expiredImage.setBackgroundResource(drawable.cert_expire_expired);
                } else if(expiredState > 0) {
                    expiredImage.setBackgroundResource(drawable.cert_expire_valid);
                }
            }
        }

        return view;
    }
}
