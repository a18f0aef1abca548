/*
 * Click handler for CertDetailActivity that starts CertDetailActivity3 with one extra, set to
 * ServerConfig2.TYPE_BRIEF_SIGN under a key from KSNet.decodeText.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

import com.dalleria.crypto.KSNet;

final class ListLaunchListener
  implements View.OnClickListener
{
  final CertDetailActivity activity;
  
  public void onClick(View view)
  {
    Intent intent = new Intent(activity, CertDetailActivity3.class);
    intent.putExtra(KSNet.decodeText(""), ServerConfig2.TYPE_BRIEF_SIGN);
    activity.startActivity(intent);
  }
  
  ListLaunchListener(CertDetailActivity owner)
  {
    activity = owner;
  }
}
