/*
 * Shows an in-app message toast from the pns_alarm_toast layout. The icon shows whether the
 * message is private, a feed item, or a notice, and the toast is centered vertically for the given
 * duration.
 */
package com.sz.pns.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sz.pns.R;

public class PNSToast extends Toast {
	Context mContext;
	public PNSToast(Context context) {
		super(context);
		mContext = context;
	}

	public void showToast(String msgNo, String msgCtnt, String msgSendGbn, String msgScrtYn, int duration) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.pns_alarm_toast, null);
		ImageView imgMsgType = (ImageView) v.findViewById(R.id.imgMsgType);

		// Privacy is checked first: msgScrtYn "Y" shows the private icon even when msgSendGbn is
		// "T". Any other combination shows the public notice icon.
		if("Y".equals(msgScrtYn)){
			//개인
			imgMsgType.setImageResource(R.drawable.inapp_push_msg_private);
		}else if("T".equals(msgSendGbn)){
			//피드
			imgMsgType.setImageResource(R.drawable.inapp_push_feed);
		}else{
			//공지
			imgMsgType.setImageResource(R.drawable.inapp_push_msg_public);
		}
		imgMsgType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		show(this, v, duration);
	}


	/**
	 * Applies the vertical centering, duration and custom view to the given toast, then shows it.
	 */
	private void show(Toast toast, View v, int length) {
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(length);
		toast.setView(v);
		toast.show();
	}
}
