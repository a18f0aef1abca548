package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

/** Screen size and density of the device, read by the keypad views to size their keys. */
public class DeviceMetrics {
    public int dpi;
    public int sdkVersion = Build.VERSION.SDK_INT;
    private Context context;
    private int width;
    private int height;
    private float density;
    private float scaledDensity;
    private int screenCode;
    private boolean landscape;

    public void init(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        init(context);
    }

    public void attach(Context context) {
        init(context);
    }

    public void measure() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Configuration configuration = context.getResources().getConfiguration();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
        dpi = metrics.densityDpi;
        screenCode = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getScreenWidth() {
        return width;
    }

    public float getDensity() {
        return density;
    }

    public float getScaleFactor() {
        return scaledDensity;
    }

    public float getScreenDensity() {
        return dpi;
    }

    public int getScreenCode() {
        return screenCode;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public boolean isLargeScreen() {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isWideScreen() {
        return landscape;
    }
}
