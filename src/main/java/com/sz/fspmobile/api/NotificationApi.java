/*
 * Exposes device alerting features to callers through string actions: playing the notification
 * sound, vibrating, reading and switching the ringer mode, showing a styled toast and setting the
 * app icon badge count. execute reads positional arguments from the JSON array and dispatches to
 * one public method per action, each returning an FSPResult. Any exception thrown during dispatch
 * becomes an ERROR result carrying the exception message. isAsync reports true only for beep and
 * vibrator. The integer sound-mode codes 0, 1 and 2 are shared by changeSoundMode and
 * getSoundMode, so both use the same numbering.
 */
package com.sz.fspmobile.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.push.PushUtility;
import com.sz.fspmobile.util.JSONHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationApi extends BaseFSPApi
{
    private static final String IMG_POSITION_LEFT = "LEFT";

    private static final String IMG_POSITION_RIGHT = "RIGHT";

    private static final String IMG_POSITION_TOP = "TOP";

    private static final String IMG_POSITION_BOTTOM = "BOTTOM";

    private static final String IMG_POSITION_NONE = "NONE";

    private static final String TOAST_POSITION_TOP = "TOP";

    private static final String TOAST_POSITION_CENTER = "CENTER";

    private static final String TOAST_POSITION_BOTTOM = "BOTTOM";

    // 静音
    private static final int SOUND_MODE_TYPE_SILENT = 0;

    // 震动
    private static final int SOUND_MODE_TYPE_VIBRATE = 1;

    // 标准
    private static final int SOUND_MODE_TYPE_NORMAL = 2;

    /**
     * Argument order differs by action. toast takes the message at index 0 and the options object
     * at index 1. Every other action reads a single value at index 0.
     */
    @Override
    public FSPResult execute(String action, JSONArray args, String callbackctx)
    {
        try
        {
            if (action.equals("beep"))
            {/** ring */
                return this.beep(args.getInt(0));
            }
            else if (action.equals("vibrator"))
            {/** vibration */
                return this.vibrator(args.getDouble(0));
            }
            else if (action.equals("changeSoundMode"))
            {
                return this.changeSoundMode(args.getInt(0));
            }
            else if (action.equals("getSoundMode"))
            {
                return this.getSoundMode();
            }
            else if (action.equals("toast"))
            {
                return this.toast(args.getJSONObject(1), args.getString(0));
            }
            else if( action.equals("setBadgeCount"))
            {
                return setBadgeCount(args.getInt(0));
            }
            else
            {/** Invalid method */
                return new FSPResult(FSPResult.ErrorCode.INVALID_METHOD);
            }
        }
        catch (Exception e)
        {
            logger.writeException("NotificationApi", e);
            return new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());
        }
    }

    /**
     * 类似蜂鸣器的功能实现
     * @throws Exception
     * @param count
     * @return  result
     */
    public FSPResult beep(int count)
        throws Exception
    {
        Activity act = getActivity();
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone notificationSound = RingtoneManager.getRingtone(act, notification);
        if (notificationSound != null)
        {
            // Each repetition plays the sound and then waits on the calling thread until playback
            // stops, so repeats do not overlap. A count of 0 or less plays nothing and still
            // returns OK.
            for (int i = 0; i < count; i++)
            {
                // Caps the wait at 5000 ms per play, polling every 100 ms, so a sound that never
                // reports finishing blocks for at most about five seconds per repetition.
                long ttl = 5000;
                notificationSound.play();
                while (notificationSound.isPlaying() && ttl > 0)
                {
                    ttl -= 100;
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
        }

        return new FSPResult(FSPResult.ErrorCode.OK);
    }

    /**
     * 类似震动功能的实现
     * @throws Exception
     * @param time
     * @return  result
     */
    public FSPResult vibrator(double time)
        throws Exception
    {
        // The cast truncates toward zero, so only whole seconds count: 2.7 becomes 2000 ms, and
        // 0.5 becomes 0, which is then raised to the 1000 ms default.
        long timeMiles = (long)time;
        timeMiles = timeMiles * 1000;
        if (timeMiles == 0)
        {
            timeMiles = 1000;
        }
        Vibrator myVibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        myVibrator.vibrate(timeMiles);

        return new FSPResult(FSPResult.ErrorCode.OK);
    }

    /**
     * Flags beep and vibrator, the actions that wait or run for a duration, as asynchronous. Every
     * other action reports false.
     */
    @Override
    public boolean isAsync(String action)
    {
        if (action.equals("beep"))
        {
            return true;
        }
        else if (action.equals("vibrator"))
        {
            return true;
        }
        return false;
    }

    /**
     * Takes the shared codes 0 silent, 1 vibrate and 2 normal. Any other value leaves the ringer
     * unchanged but still returns OK.
     */
    public FSPResult changeSoundMode(int soundMode)
        throws Exception
    {
        AudioManager audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (soundMode == SOUND_MODE_TYPE_SILENT)
        {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            //setRingerMode:设置声音类型 RINGER_MODE_NORMAL：标准   RINGER_MODE_SILENT：静音    RINGER_MODE_VIBRATE：震动
        }
        else if (soundMode == SOUND_MODE_TYPE_VIBRATE)
        {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        }
        else if (soundMode == SOUND_MODE_TYPE_NORMAL)
        {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }

        return new FSPResult(FSPResult.ErrorCode.OK);
    }

    /**
     * Maps the current ringer mode back to the same codes under the key soundMode. If none of the
     * three modes match, it returns OK with no data.
     */
    public FSPResult getSoundMode()
        throws Exception
    {
        AudioManager audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        JSONObject soundModeData = new JSONObject();

        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
        {
            soundModeData.put("soundMode", SOUND_MODE_TYPE_SILENT);
            return new FSPResult(FSPResult.ErrorCode.OK, soundModeData);
        }
        else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
        {
            soundModeData.put("soundMode", SOUND_MODE_TYPE_VIBRATE);
            return new FSPResult(FSPResult.ErrorCode.OK, soundModeData);
        }
        else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
        {
            soundModeData.put("soundMode", SOUND_MODE_TYPE_NORMAL);
            return new FSPResult(FSPResult.ErrorCode.OK, soundModeData);
        }
        return new FSPResult(FSPResult.ErrorCode.OK);
    }

    public FSPResult toast(JSONObject optionsJson, String toastMsg)
        throws Exception
    {
        Activity act = getActivity();
        String toastPosition = JSONHelper.getJsonString(optionsJson, "toastPosition");
        String imgPosition = JSONHelper.getJsonString(optionsJson, "imgPosition");
        // A missing, zero or negative toastTime becomes 1 second.
        int toastTime = JSONHelper.getJsonInt(optionsJson, "toastTime");
        if (toastTime <= 0)
        {
            toastTime = 1;
        }
        String toastMessage = new String(toastMsg.getBytes("utf-8"), "utf-8");

        TextView textToastMsg = new TextView(act);
        textToastMsg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        textToastMsg.setGravity(Gravity.CENTER);
        textToastMsg.setPadding(10, 0, 0, 0);
        textToastMsg.setText(toastMessage);
        textToastMsg.setTextSize(12);
        textToastMsg.setTextColor(Color.WHITE);

        LinearLayout layoutView = new LinearLayout(act);
        layoutView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutView.setBackgroundColor(Color.DKGRAY);
        ImageView img = new ImageView(act);
        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        imgLayoutParams.gravity = Gravity.CENTER;
        img.setLayoutParams(imgLayoutParams);
        // Looks up the drawable by name at runtime, so the icon must exist in the host app's
        // resources under fsp_icon.
        img.setBackgroundResource(act.getResources().getIdentifier("fsp_icon", "drawable", act.getPackageName()));
        // For each image position the message is moved into the custom TextView and the toast's
        // own text is cleared, so it appears only once.
        if (imgPosition.equals(IMG_POSITION_TOP))
        {
            layoutView.setOrientation(LinearLayout.VERTICAL);
            layoutView.addView(img);
            layoutView.addView(textToastMsg);
            layoutView.setPadding(10, 10, 10, 10);
            toastMessage = "";
        }
        else if (imgPosition.equals(IMG_POSITION_BOTTOM))
        {
            layoutView.setOrientation(LinearLayout.VERTICAL);
            layoutView.addView(textToastMsg);
            layoutView.addView(img);
            layoutView.setPadding(10, 10, 10, 10);
            toastMessage = "";
        }
        else if (imgPosition.equals(IMG_POSITION_LEFT))
        {
            textToastMsg.setPadding(10, 0, 0, 0);
            layoutView.setOrientation(LinearLayout.HORIZONTAL);
            layoutView.addView(img);
            layoutView.addView(textToastMsg);
            layoutView.setPadding(10, 10, 10, 10);
            toastMessage = "";
        }
        else if (imgPosition.equals(IMG_POSITION_RIGHT))
        {
            textToastMsg.setPadding(0, 0, 10, 0);
            layoutView.setOrientation(LinearLayout.HORIZONTAL);
            layoutView.addView(textToastMsg);
            layoutView.addView(img);
            layoutView.setPadding(10, 10, 10, 10);
            toastMessage = "";
        }
        final Toast toast = Toast.makeText(act, toastMessage, Toast.LENGTH_SHORT);
        // With NONE, the plain Toast.makeText view keeps the original message text.
        if (!imgPosition.equals(IMG_POSITION_NONE))
        {
            toast.setView(layoutView);
        }
        // Any unrecognised toastPosition keeps the platform's default toast placement.
        if (toastPosition.equals(TOAST_POSITION_TOP))
        {
            toast.setGravity(Gravity.TOP, 0, 20);
        }
        else if (toastPosition.equals(TOAST_POSITION_CENTER))
        {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        else if (toastPosition.equals(TOAST_POSITION_BOTTOM))
        {
            toast.setGravity(Gravity.BOTTOM, 0, 20);
        }

        toast.show();
        // After clamping, only a toastTime of 1 reaches here, and that value is converted from
        // seconds to a delay in milliseconds.
        if (toastTime < 2)
        {
            // Handler() binds to the calling thread's Looper. With toastTime 1, the toast is
            // cancelled after 1000 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            { // 定时，runnable,就是定时要执行的内容

                    @Override
                    public void run()
                    {
                        toast.cancel();
                    }

                },
                toastTime * 1000); // 这里指定延迟时间（毫秒），到时自动触发run()里面的内容
        }
        else
        {
            // For toastTime of 2 or more, the countdown runs for toastTime minus 2 seconds and
            // re-shows the toast every second to keep it visible. For example, 5 gives a 3000 ms
            // timer with a show on each tick and one more on finish.
            toastTime = toastTime - 2;
            CountDownTimer count = new CountDownTimer(toastTime * 1000, 1000)
            {
                // 倒计时每秒调用
                @Override
                public void onTick(long millisUntilFinished)
                {
                    toast.show();
                }

                // 倒计时结束调用
                @Override
                public void onFinish()
                {
                    toast.show();
                }
            };
            count.start();
        }
        return new FSPResult(FSPResult.ErrorCode.OK);
    }

    /**
     * The count is passed straight to PushUtility.showBadgeCountInAppIcon with the current
     * activity. Any exception from it becomes an ERROR result in execute.
     */
    public FSPResult setBadgeCount(int count)
        throws Exception
    { //设置桌面图标角标
        PushUtility.showBadgeCountInAppIcon(getActivity(),count);

        return new FSPResult(FSPResult.ErrorCode.OK);
    }


}
