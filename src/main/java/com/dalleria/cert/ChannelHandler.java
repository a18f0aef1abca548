/*
 * Handles messages that drive the signing flow of CertDetailActivity3, reading and writing that
 * activity's fields directly. Message 0 forwards message 1 to the activity's handler. Message 1
 * gets the channel-encryption instance, creates an HttpSender only if none exists, and starts a
 * DelayedPingTask thread. Message 10 builds the password from the input field, signs the
 * activity's salt with its signing certificate using the method chosen by signType, and shows
 * either the Base64 signature or an error in a dialog.
 */
package com.dalleria.cert;

import android.os.Handler;
import android.os.Message;

import com.dalleria.crypto.KSBase64;
import com.dalleria.crypto.KSPkcs1;
import com.dalleria.crypto.KSSign;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWChannelEncrypt;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWUtils;

final class ChannelHandler extends Handler {
   
   /**
    * Every branch reads or writes state on this activity, so the handler lives only as long as it
    * is usable.
    */
   final CertDetailActivity3 activity;
   
   @Override
   public void handleMessage(Message msg) {
      
      if(msg.what==0)
      {
         // Message 0 does no work of its own; it only queues message 1 on the activity's handler.
         activity.handler.sendEmptyMessage(1);
      }else if(msg.what==1){
         activity.channelEncrypt = RSKSWChannelEncrypt.getInstance(activity.getApplicationContext());

          // Created lazily, so repeated message 1 reuses the existing sender and only starts
          // another ping thread.
          if (activity.httpSender == null) {
             activity.httpSender = new HttpSender();
          }
          new Thread(new DelayedPingTask(this)).start();

       }else if(msg.what==2){
       }else if(msg.what==10) {
         String password = null;
         
         // For local-bio certificates the password is the input encoded as lowercase hex followed
         // by the E2 value; for example, input "ab" becomes "6162" with E2 appended. Other
         // certificates use the typed text unchanged.
         if(activity.signingCert.isLocalBio())
         {
            try{
               String encodedInput= RSKSWUtils.encode(activity.inputField.getText().toString().getBytes(), RSKSWUtils.RSKSW_ENCODING_HEXLOW);
               activity.e2Value = ChannelKeyLoader.getE2(activity.getApplicationContext());
               
               password=encodedInput+""+activity.e2Value;
            }
            catch(RSKSWException e){
               // If the password cannot be built, an error dialog appears and no signing is
               // attempted.
               activity.showErrorDialog(RSKSWException.anyValidIdentifierName(""), 
                     KSPkcs1.anyValidIdentifierName("")+e.errorCode);
               
               return;
            }
         }else{
            password= activity.inputField.getText().toString();
         }

         final RSKSWCertManager manager = RSKSWCertManager.getInstance(activity.getApplicationContext());
         
         byte[] signedData=null;
         
         try{

         // signType selects one of four signing calls; a value matching none leaves signedData
         // null, so nothing further is shown.
         if(activity.signType==ServerConfig2.TYPE_KOSCOM_SIGN)
         {
            signedData= KSSign.koscomSign(activity.signingCert, 
                  activity.signingSalt.getBytes(), password.getBytes());
         }else if(activity.signType==ServerConfig2.TYPE_KOSCOM_SIGN_BRIEF)
         {
            signedData=KSSign.koscomBriefSign(activity.signingCert,
                  activity.signingSalt.getBytes(), password.getBytes());
         }else if(activity.signType==ServerConfig2.TYPE_CMS_SIGN){
            signedData=manager.cmsSign(activity.signingCert,
                  activity.signingSalt.getBytes(), 
                  password.getBytes(), "".getBytes());
         }else if(activity.signType==ServerConfig2.TYPE_BRIEF_SIGN)
         {       
            signedData=KSSign.briefSign(activity.signingCert, activity.signingSalt.getBytes(),
                  password.getBytes());
         }
         
         }catch(RSKSWException e)
         {
            // A wrong password gets its own message, while any other error shows the exception
            // text; in both cases signedData stays null, so no signature dialog follows.
            if(e.errorCode==RSKSWException.RSKSW_ERR_INVALID_PASSWORD)
               activity.showErrorDialog(RSKSWException.anyValidIdentifierName(""),KSPkcs1.anyValidIdentifierName(""));
            else
               activity.showErrorDialog(RSKSWException.anyValidIdentifierName(""), e.getMessage());
         }
         
         
         byte[] encoded;
         
         String signatureBase64 = null;
         
         // Success reuses showErrorDialog only as a generic dialog to display the Base64
         // signature.
         if(signedData != null)
         {
            encoded = KSBase64.encode(signedData);
            signatureBase64 = new String(encoded);
            activity.showErrorDialog(KSPkcs1.anyValidIdentifierName(""), signatureBase64);
         }
         
      }
   }
   
   
   ChannelHandler(final CertDetailActivity3 activity)
   {
      this.activity= activity;
   }
   
}
