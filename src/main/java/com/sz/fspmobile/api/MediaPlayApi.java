/*
 * Plays a media URL given by the single play action by handing it to another app through view
 * intents. mediaPlayer picks the route. http and https links play directly on Wi-Fi but need
 * confirmation first on mobile data. rtsp links go straight to a view intent, and anything else is
 * played at once. moveMediaPlay first tries linkYoutube, and otherwise opens a video intent whose
 * MIME subtype comes from mediaPlayType. The OK result only means an intent or dialog was started,
 * not that playback worked.
 */
package com.sz.fspmobile.api;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Browser;

import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.api.spec.FSPResult.ErrorCode;
import com.sz.fspmobile.util.DialogHelper;
import com.sz.fspmobile.util.NetUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * Media Player Controller
 */
public class MediaPlayApi extends BaseFSPApi {
    /**
     * Media Player Method Controller
     * @param action String
     * @param args org.json.JSONArray
     * @param callbackName String
     * @return FSPResult
     */
    @Override
    public FSPResult execute(String action, JSONArray args, String callbackName) {
        try {
            FSPResult fspResult = null;
            if (action.equals("play")) {
                // The URL is args[0]; a missing or non-string entry throws and is returned as an
                // ERROR with the exception message.
                fspResult = mediaPlayer(args.getString(0));
            } else {
                fspResult = new FSPResult(ErrorCode.INVALID_METHOD);
            }
            return fspResult;
        } catch (Exception e) {
            logger.writeException("Media#execute", e);
            return new FSPResult(ErrorCode.ERROR, e.getMessage());
        }
    }

    /**
     * Media player method
     * @param movieUrl String
     * @return FSPResult
     * @throws Exception
     */
    public FSPResult mediaPlayer(String movieUrl) throws Exception {
        Activity activity = getActivity();
        if (movieUrl == null || movieUrl.equals("")) {
            return new FSPResult(ErrorCode.ERROR, "media url is empty.");
        }

        if (movieUrl.startsWith("http://") == true || movieUrl.startsWith("https://") == true) {
            // Mobile data is checked first, so when both mobile and Wi-Fi report connected, the
            // confirmation dialog is still shown.
            boolean is3g = NetUtils.isConnectedMobile(activity);
            boolean isWifi = NetUtils.isConnectedWifi(activity);
            if (is3g == true) {
                alertShow(activity, movieUrl);
            } else if (isWifi == true) {
                moveMediaPlay(activity, movieUrl);
            } else {
                // With neither connection, no intent is started and an error is returned.
                return new FSPResult(ErrorCode.ERROR, "network not conntected.");
            }
            
        } else if (movieUrl.startsWith("rtsp://") == true) {
            // RTSP links get a plain view intent with no MIME type.
            moveMediaRtspPlay(activity, movieUrl);
        } else {
            moveMediaPlay(activity, movieUrl);
        } 
        
        // Also returned when only the confirmation dialog was shown; playback then waits for the
        // user.
        return new FSPResult(ErrorCode.OK, "true");
    }
    
    /**
     * RTSP media play
     * @param movieUrl String
     */
    public void moveMediaRtspPlay(Activity activity, String movieUrl) {
        Uri uri = Uri.parse(movieUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        activity.startActivity(intent);
    }

    /**
     * media type
     * @param url String
     * @return String
     */
    protected String mediaPlayType(String url) {
        String type = "*";
        url = url.toLowerCase();
        if (url.endsWith(".mp4")) {
            type = "mp4";
        } else if (url.endsWith(".3gp")) {
            type = "3gp";
        } else if (url.endsWith(".mkv")) {
            type = "mkv";
        } else if (url.endsWith(".webm")) {
            type = "webm";
        } else if (url.endsWith(".ts")) {
            type = "ts";
        }
        return type;
    }

    /**
     * Movie Play
     * @param movieUrl String
     */
    public void moveMediaPlay(Activity activity, String movieUrl) {
        // YouTube links and plain ids are opened by linkYoutube and stop here; a typed video
        // intent is used only when it returns false.
        if (linkYoutube(activity, movieUrl) == true) {
            return;
        }
        String type = mediaPlayType(movieUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(movieUrl);
        intent.setDataAndType(uri, "video/" + type);
        activity.startActivity(intent);
    }
    
    /**
     * alert show
     * @param movieUrl String
     */
    private void alertShow(Activity activity, String movieUrl) {
        String message = logger.getMessage("FMAPI00010");
        DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Playback starts only when the user confirms. Errors are logged because a click
                // handler has no way to return a result.
                dialog.dismiss();
                try {
                    moveMediaPlay(activity, movieUrl);
                } catch (Exception e) {
                    logger.writeException("Media#alertShow", e);
                }
            }
        };
        DialogHelper.confirm(activity, message, dl);
    }
    
    /**
     * Opens a YouTube video in the YouTube app, or in the browser when the app is missing.
     * Accepts watch?v= urls, youtu.be and embed urls, or a plain video id.
     * @param youtubeUrl String
     * @return true if the video was opened
     */
    public static boolean linkYoutube(Activity activity, String youtubeUrl) {
        if (youtubeUrl == null || youtubeUrl.equals("")) {
            return false;
        }
        if (activity == null) {
            return false;
        }
        try {
            String myVedioID = null;
            if (youtubeUrl.indexOf("watch?v=") != -1) {
                Uri uri = Uri.parse(youtubeUrl);
                myVedioID = uri.getQueryParameter("v");
            } else if (youtubeUrl.startsWith("http://youtu.be") == true 
                        || youtubeUrl.startsWith("https://youtu.be") == true
                        || youtubeUrl.startsWith("http://www.youtube.com/embed") == true
                        || youtubeUrl.startsWith("https://www.youtube.com/embed") == true
                    ) {
                myVedioID = youtubeUrl.substring(youtubeUrl.lastIndexOf("/") + 1);
            } else if (!youtubeUrl.startsWith("http://") && !youtubeUrl.startsWith("https://")) {
                // Any value without an http or https scheme is taken whole as the video id.
                myVedioID = youtubeUrl;
            }

            // An http or https URL that matched none of the forms above leaves no id, and the
            // caller falls back to normal playback.
            if (myVedioID == null || myVedioID.equals("")) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, 
                Uri.parse("vnd.youtube:" + myVedioID));
            // Asks the package manager whether any activity handles the vnd.youtube scheme. If
            // none does, the embed URL is opened as a browsable link tagged with this app's
            // package name.
            List<ResolveInfo> ris = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (ris == null || ris.size() == 0) {
                intent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("http://www.youtube.com/embed/" + myVedioID));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
            }
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // A failure, such as there being no activity to start, is printed and reported as
            // false.
            e.printStackTrace();
        }
        return false;
    }
}
