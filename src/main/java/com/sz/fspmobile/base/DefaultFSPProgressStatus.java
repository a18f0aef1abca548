/*
 * Implements the FSPProgressStatus callbacks for the startup stages: device registration, local
 * files, config, menu, menu images and server files. Each start or finish call updates a progress
 * bar, a status text view or a waiting dialog. During config, a background thread advances the bar
 * once per second until stopProgressBar interrupts it. Stage ends and errors call stopProgressBar,
 * and errors show alerts that close the activity for some stages. setProgress should be called
 * before the stage callbacks, because with null views those updates do nothing.
 */
package com.sz.fspmobile.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sz.fspmobile.R;
import com.sz.fspmobile.activity.ServerListActivity;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.interfaces.MyAppConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.AppHelper;
import com.sz.fspmobile.util.DialogHelper;

import org.json.JSONArray;

public class DefaultFSPProgressStatus implements FSPProgressStatus{

	/**
	 * Values for activityType; showStartMessage shows the login message only for ACTIVITY_LOGIN
	 * and the intro message for any other value.
	 */
	public static final int ACTIVITY_INTRO	= 0;
	public static final int ACTIVITY_LOGIN	= 1;

	private Activity activity;

	protected int			activityType;
	protected ProgressBar 	progressBar = null;
	protected TextView 		progressStatus = null;
	
	private Thread 			progressThread	= null;
	
	/**
	 * Message prefix set by showFileDownload and reused by updateProgressForFile for every file
	 * line.
	 */
	private String 			msgGetFile		= null;
	/**
	 * Total count from showFileDownload or showMenuImage, shown as the denominator of the file
	 * status text.
	 */
	private int				maxCount		= 0;
	/**
	 * Number of menu images finished so far, incremented only by updateProgressForMenu and not
	 * reset in showMenuImage.
	 */
	private int				currentCount	= 0;
	private String			msgGetImage		= null;
	
	/**
	 * Waiting dialog created on first showProgress and reused afterwards.
	 */
	protected ProgressDialog wating = null;
	
	public DefaultFSPProgressStatus(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * The bar starts hidden and stays hidden until showStartMessage makes it visible.
	 */
	public void setProgress(ProgressBar progBar,  TextView status, int activityType){
		this.progressBar = progBar;
		if(progressBar != null){
			progressBar.setVisibility(View.INVISIBLE);
		}
		this.progressStatus = status;
		this.activityType = activityType;
	}
	
	 /**
	 * 加载启动画面
	 */ 
	 public void showStartMessage() {
	  if(progressBar != null) {
	   progressBar.setVisibility(View.VISIBLE);
	   // Max is two ticks per timeout second, using integer division; for example, a 30000 ms
	   // timeout gives 30*2 = 60 ticks, so at one tick per second the bar fills in about 60
	   // seconds.
	   progressBar.setMax((AppConfig.getSharedInstance().getHttpTimeOut()/1000)*2);
	   progressBar.setProgress(0);

	   // Interrupts any ticker still running so that only one thread advances the bar.
	   stopProgressBar();
	   
	   final Runnable r = new Runnable() {
	    public void run() {
	     updateProgress();
	    }
	   }; 

	   // Posts one increment to the UI thread each second until the bar maximum is reached or the
	   // thread is interrupted, since views may only be changed there.
	   final int ticks = progressBar.getMax();
	   progressThread = new Thread(new Runnable() {
	   @Override
	   public void run() {
	    try {
	     // The interrupt flag check ends the loop between ticks, and an interrupt during sleep
	     // throws InterruptedException, which is caught, so the thread exits either way.
	     for (int i = 0; i < ticks && !Thread.currentThread().isInterrupted(); i++) {
	      Thread.sleep(1000);   
	      activity.runOnUiThread(r);
	     }
	    } catch (InterruptedException e) {
	    }
	   }
	   }); 
	   
	   progressThread.start();
	  }
	  if(activityType == ACTIVITY_LOGIN) {
	   updateStatusMessage(Logger.getLogger().getMessage("FMCLO00004"));
	  }else {
	   updateStatusMessage(Logger.getLogger().getMessage("FMACT00008"));
	  }
	 }
	 
	 void showFileDownload(int count) {

	  if(progressBar != null) {
	   maxCount = count;
	   // Each file gets a segment of timeout size; updateProgressForFile sets progress to
	   // timeout*index. For example, 4 files at 30000 gives a max of 120000, and index 2 sets
	   // 60000, which is half.
	   progressBar.setMax(count * AppConfig.getSharedInstance().getHttpTimeOut());
	   progressBar.setProgress(0);
	  }
	  
	  // Stops the config ticker so it no longer adds single ticks to the file-scaled bar.
	  stopProgressBar();
	  
	  msgGetFile = Logger.getLogger().getMessage("FMACT00019");

	  if (progressStatus != null) {
	      // maxCount is only updated when a bar exists, so without one the count suffix depends on
	      // the earlier value, which is 0 at start and omitted.
	      if (maxCount > 0) {
	          updateStatusMessage(msgGetFile + "[count : " + maxCount + "]");
	      } else {
	          updateStatusMessage(msgGetFile);
	      }
	  }
	 }
	 
	 void showStartMenu() {
	  updateStatusMessage(Logger.getLogger().getMessage("FMACT00009"));
	 }
	 
	 /**
	  * Does nothing when no ticker is running, so several stage ends can call it in turn.
	  */
	 void stopProgressBar(){
		 if(progressThread != null)
		 {
			 try{
				 progressThread.interrupt();
				 progressThread = null;
			 }catch(Exception e){
			 }
		 }
	 }
	 
	 void showMenuImage(int count) {
	  maxCount = count;
	  if(progressBar != null) {
	    progressBar.setMax(count);
	   }
	  msgGetImage = Logger.getLogger().getMessage("FMACT00010");
	  updateStatusMessage(msgGetImage);
	 }

	 void updateStatusMessage(String msg)
	 {
		 if (progressStatus != null){
			 progressStatus.setText(msg);
		 }
	 }
	 
	 void updateProgress() {
	  if(progressBar != null) {
	   progressBar.setProgress(progressBar.getProgress() + 1);
	  }
	 }
	 
	 /**
	  * Advances only after showMenuImage has set msgGetImage; after three calls with a max of 10,
	  * the text reads "[3/10]".
	  */
	 void updateProgressForMenu() {
	  if(progressBar != null && msgGetImage != null) {
	   progressBar.setProgress(progressBar.getProgress() + 1);
	   currentCount++;
	   updateStatusMessage(msgGetImage + "[" + currentCount + "/" + progressBar.getMax() + "]");
	  }
	 }
	 
	 void updateProgressForFile(String name, int index) {  

	  if(progressBar != null) {
	   // Index 0 leaves the progress at the 0 set by showFileDownload; the text shows the index
	   // plus one, so index 2 of 5 displays "2/5" as "3/5".
	   if(index > 0)
	   {
	    progressBar.setProgress(AppConfig.getSharedInstance().getHttpTimeOut() * index);
	   }
      updateStatusMessage(msgGetFile + "[" + name + "   " + (index + 1) + "/" + maxCount + "]");
     }
    } 
	
	protected void makeWaitingDialog() {
		wating = DialogHelper.getWaitingDialog(activity, false, activity.getString(R.string.fsp_dev_request_wating));
	}
	
	/**
	 * Creates the dialog on first use and shows the same instance on later calls.
	 */
	protected void showProgress() {
		if (wating == null) {
			makeWaitingDialog();
		}
		wating.show();
	}
	
	/**
	 * Also stops the ticker, and dismisses the dialog only if it is showing.
	 */
	protected void hideProgress() {
		stopProgressBar();
		if (wating != null && wating.isShowing()) {
			wating.dismiss();
		}
	}	
	
	@Override
	public Activity getActivity() {
		return activity;
	}
	
	@Override
	public void startMakeDevice() {
		showProgress();
	}

	/**
	 * After registration, hides the dialog and passes this object to FSPConfig to continue with
	 * server selection; an IllegalArgumentException message is shown and the activity is closed.
	 * Does nothing if no FSPConfig instance exists.
	 */
	@Override
	public void finishMakeDevice() {
		hideProgress();
		FSPConfig fspSysConfig = FSPConfig.getInstance();
		if (fspSysConfig != null) {
			try {
				fspSysConfig.selectServerConfig(this);
			} catch (IllegalArgumentException e) {
				DialogHelper.alertAndClose(activity, e.getMessage());
			}
		}
	}

	@Override
	public void startLocalFiles(int count) {
		// Only changes the text of an already created dialog; the count is not used.
		if (wating != null) {
			wating.setMessage(getActivity().getString(R.string.fsp_dev_local_file_wating));
		}
	}

	@Override
	public void finishLocalFiles() {
		hideProgress();
	}

	@Override
	public void startConfig() {
		showStartMessage();
	}

	@Override
	public void finishConfig() {
		stopProgressBar();
	}

	@Override
	public void goLoginPage() {
		AppHelper.moveToLoginPage(activity, true, null, true);
	}

	@Override
	public void goServerListPage(JSONArray serverConfigs) {
	  // The server list is passed as a JSON string extra named "params", and the reply returns
	  // through onActivityResult with ACTIVITY_REQUEST_CODE_SERVER.
	  Intent i = new Intent(this.activity, ServerListActivity.class);
	  if(serverConfigs != null)
	  {
	   i.putExtra("params", serverConfigs.toString());
	  }
	  this.activity.startActivityForResult(i, ACTIVITY_REQUEST_CODE_SERVER);
	}

	@Override
	public void startMenu() {
		showStartMenu();
	}

	@Override
	public void finishMenu() {
		stopProgressBar();
	}

	@Override
	public void startMenuImages(int size) {
	  showMenuImage(size);  
	}

	@Override
	public void startMenuImage(String type, int size) {
	}

	@Override
	public void finishMenuImage() {
		updateProgressForMenu();
	}

	/**
	 * Advances the bar and counter by one step, the same as each finishMenuImage call.
	 */
	@Override
	public void finishMenuImages() {
		updateProgressForMenu();
	}

	@Override
	public void startServerFiles(int size) {
		showFileDownload(size);
	}

	@Override
	public void startServerFile(String fileName, int fileIndex) {
		// The file index is passed on to the progress bar.
		updateProgressForFile(fileName, fileIndex);
	}

	@Override
	public void finishServerFiles() {
		stopProgressBar();
	}

	@Override
	public void finishAll() {
		AppHelper.moveToStartPage(activity, true);
	}

	@Override
	public void error(int stage, String code, String defaultMsg) {
		hideProgress();
		MyAppConfig myConfig = AppConfig.getSharedInstance().getMyAppConfig();
		String msg = null;
		if(code != null && code.equals("9800"))
		{
			msg = myConfig.getShowErrorMessage("FMSVC00021", null, null);
			DialogHelper.alertAndClose(activity, msg);
			return;
		}
		else if (stage == PROCESS_CONIFG) {
			msg = myConfig.getShowErrorMessage("FMAIN00001", defaultMsg, null);
			DialogHelper.alertAndClose(activity, msg);
			return;
		}
		
		if(code != null && code.startsWith("FMHTP")){
			msg = myConfig.getShowErrorMessage(code, defaultMsg, null); 
		}else{
			msg = myConfig.getBusinessErrorMessage(code, defaultMsg); 
		}
		if(stage == PROCESS_DEVICE){ 
			DialogHelper.alertAndClose(activity, msg);
		}else{
			DialogHelper.alert(activity, msg);
		}
	}

}
