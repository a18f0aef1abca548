/*
 * Click handler that forwards each click on its view to CertLoadActivity.import1Start.
 */
package com.dalleria.cert;

import android.view.View;

final class ImportClickListener
  implements View.OnClickListener
{
  final CertLoadActivity activity;
  
  public void onClick(View view)
  {
    activity.import1Start();
  }
  
  ImportClickListener(CertLoadActivity owner)
  {
    activity = owner;
  }
}
