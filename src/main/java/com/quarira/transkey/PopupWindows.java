/*
 * Wraps an Android PopupWindow for subclasses: they set a content view, optionally a background,
 * then call applyLayout to fix size and touch behaviour before showing. It also provides the
 * static XOR string decoder used across the package.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quarira.transkey.pattern.zhanghai.DigestStrings;

public class PopupWindows {
    protected Context context;
    protected PopupWindow popupWindow;
    protected View contentView;
    protected Drawable background = null;
    protected WindowManager windowManager;

    public PopupWindows(Context context) {
        this.context = context;
        this.popupWindow = new PopupWindow(context);
        // Kept so subclasses can read the display size when positioning the popup.
        this.windowManager = (WindowManager) context.getSystemService(DigestStrings.decode(""));
    }

    protected void prepareContent() {

    }

    public void setContentView(int layoutResID) {
        // Inflated with no parent, then passed to the View overload so both the field and the
        // popup hold it.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(CipherState.decode(""));
        setContentView(inflater.inflate(layoutResID, null));
    }

    protected void applyLayout(int width) {
        // setContentView must be called before applyLayout, or this throws.
        if (this.contentView == null) {
            throw new IllegalStateException(DigestStrings.decode(""));
        }

        // Subclass hook; it runs before the background and size are applied.
        prepareContent();

        if (background == null) {
            // With no background set, a fresh empty BitmapDrawable is installed, so the popup has
            // a background in both branches.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popupWindow.setBackgroundDrawable(background);
        }

        // A width of zero or less means wrap content.
        if (width > 0) {
            popupWindow.setWidth(width);
        } else {
            this.popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        }

        this.popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setTouchable(true);
        // Touchable but not focusable, so focus stays with the window underneath; touches outside
        // are not delivered to the popup.
        this.popupWindow.setFocusable(false);
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setContentView(contentView);
    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }

    protected void onInit() {

    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        this.popupWindow.setContentView(contentView);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.popupWindow.setOnDismissListener(onDismissListener);
    }

    public void setBackgroundDrawable(Drawable background) {
        // Only stored here; it takes effect at the next applyLayout.
        this.background = background;
    }

    public static String decodeString(String encoded) {
        int n = encoded.length();
        char[] chars = new char[n];
        // keys alternate starting from the last character backwards
        for (int i = n - 1; i >= 0; i -= 2) {
            // Counting from the end, characters at an even distance are XORed with 0x31 and those
            // at an odd distance with 0x2b: for length 4, indexes 3 and 1 use 0x31 and 2 and 0 use
            // 0x2b.
            chars[i] = (char) (encoded.charAt(i) ^ 0x31);
            if (i - 1 >= 0) {
                chars[i - 1] = (char) (encoded.charAt(i - 1) ^ 0x2b);
            }
        }
        return new String(chars);
    }

    public static String decode(String encoded) {
        return decodeString(encoded);
    }
}
