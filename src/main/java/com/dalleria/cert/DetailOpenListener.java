/*
 * Click handler for MainActivity2 that opens CertListActivity and passes one string extra whose
 * key and value both come from decodeText calls.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

import com.dalleria.crypto.KSDer;

final class DetailOpenListener
  implements View.OnClickListener
{
  final MainActivity2 activity;
  
  public void onClick(View view)
  {
    Intent intent = new Intent(activity, CertListActivity.class);
    intent.putExtra(KSDer.decodeText(""), DialogHelper2.decodeText(""));
    activity.startActivity(intent);
  }
  
  DetailOpenListener(MainActivity2 owner)
  {
    activity = owner;
  }
}
