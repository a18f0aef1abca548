/*
 * Fetches a session id from the configured URL, strips unwanted characters with two patterns,
 * stores the result on the channel, and then signals the handler with message 0.
 */
package com.dalleria.cert;

import com.dalleria.crypto.KSPkcs1;

final class SidRefreshTask implements Runnable {

  SidRefreshTask(final SecureSendActivity activityRef) {
    activity = activityRef;
  }

  @Override
  public void run() {
	  
	  // With a null or zero-length URL the fetch is skipped, but message 0 is still sent.
	  if (ChannelKeyLoader.sidUrl != null)
	  {
		  if (ChannelKeyLoader.sidUrl.length() > 0)
		  {
			  String sid = activity.session.send(ChannelKeyLoader.sidUrl, "", "");
			  
			  // The text is trimmed first, then two regex removals run, and their patterns are
			  // decoded at run time.
			  sid = sid.trim();
			  sid = sid.replaceAll(KSPkcs1.decode(""), "");
			  sid = sid.replaceAll(DialogHelper2.decode(""), "");
			  
			  activity.channel.setSid(sid);
		  }
	  }
	  
	  activity.handler.sendMessage(activity.handler.obtainMessage(0));
  }

  final SecureSendActivity activity;

}
