/*
 * Shows a popup of action views anchored to another view, with an up or down arrow pointing at it.
 * The constructor inflates a root layout found by resource name and binds its item container, both
 * arrows and the arrow container. Callers add item views and then call show. show runs the base
 * applyLayout, measures the root, picks x, y and whether to open above the anchor, places the
 * arrow, and chooses an animation before displaying.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarira.transkey.crypto.StringTable;
import com.quarira.transkey.crypto2.Sha1;

public class QuickAction extends PopupWindows {
    /**
     * Picks window-relative or screen coordinates for the anchor in show; any value other than
     * ANCHOR_IN_WINDOW uses the screen.
     */
    public static final int ANCHOR_IN_SCREEN = 0;
    public static final int ANCHOR_IN_WINDOW = 1;
    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_REFLECT = 4;
    /**
     * The default style; it chooses one of three animation pairs from where the anchor sits across
     * the screen.
     */
    public static final int ANIM_AUTO = 5;

    private View rootView;
    private ImageView arrowUp;
    private ImageView arrowDown;
    private LayoutInflater inflater;
    private ViewGroup itemContainer;
    private int animStyle;
    private LinearLayout arrowContainer;

    public QuickAction(Context context) {
        super(context);

        // The inflater has to be set before setRootViewId, because that method uses it.
        this.inflater = (LayoutInflater) context.getSystemService(Sha1.xorString(""));

        setRootViewId(context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName()));

        this.animStyle = ANIM_AUTO;
    }

    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    /**
     * Replaces the root and rebinds every child reference to the new tree; earlier action items
     * stay with the old root. findViewById returns null for a missing id, which would only fail
     * later on use.
     */
    public void setRootViewId(int rootViewId) {
        this.rootView = (ViewGroup) this.inflater.inflate(rootViewId, null);
        
        int resId_v = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
        this.itemContainer = (ViewGroup) this.rootView.findViewById(resId_v);

        resId_v = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
        this.arrowUp = (ImageView) this.rootView.findViewById(resId_v);

        resId_v = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
        this.arrowDown = (ImageView) this.rootView.findViewById(resId_v);

        resId_v = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
        this.arrowContainer = (LinearLayout) this.rootView.findViewById(resId_v);

        // Registers the root with the base class, so applyLayout's content check passes.
        setContentView(this.rootView);
    }

    public void addActionItem(View action) {
        itemContainer.addView(action);
    }

    public void removeAllActionItem() {
        itemContainer.removeAllViews();
    }

    private void applyAnimation(int windowLeftBounds, int anchorXMidPoint, boolean onTop) {
        // Moves the anchor midpoint left by half the arrow width; only ANIM_AUTO reads this value.
        int indicatorXMidPoint = anchorXMidPoint - (arrowDown.getMeasuredWidth() / 2);

        // Each fixed style resolves an upper and a lower animation and keeps the first when the
        // popup opens above. An animStyle outside 1 to 5 sets nothing, so any earlier animation
        // style stays.
        switch (animStyle) {
            case ANIM_GROW_FROM_LEFT:
                int animU = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
                int animD = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
                popupWindow.setAnimationStyle(onTop ? animU : animD);
                break;

            case ANIM_GROW_FROM_RIGHT:
                animU = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
                animD = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
                popupWindow.setAnimationStyle(onTop ? animU : animD);
                break;

            case ANIM_GROW_FROM_CENTER:
                animU = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
                animD = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
                popupWindow.setAnimationStyle(onTop ? animU : animD);
                break;

            case ANIM_REFLECT:
                animU = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
                animD = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
                popupWindow.setAnimationStyle(onTop ? animU : animD);
                break;

            case ANIM_AUTO:
                // windowLeftBounds receives the screen width from show and is split at integer
                // quarters: for 1080 the bounds are 270 and 810, so an anchor midpoint of 300 with
                // a 40-pixel arrow gives 280, which lands in the middle branch.
                if (indicatorXMidPoint <= windowLeftBounds / 4) {
                    animU = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
                    animD = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
                    popupWindow.setAnimationStyle(onTop ? animU : animD);
                } else if ((indicatorXMidPoint > windowLeftBounds / 4)
                        && (indicatorXMidPoint < windowLeftBounds / 4 * 3)) {
                    animU = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
                    animD = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
                    popupWindow.setAnimationStyle(onTop ? animU : animD);
                } else {
                    animU = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
                    animD = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
                    popupWindow.setAnimationStyle(onTop ? animU : animD);
                }
                break;
        }
    }

    private void toggleArrow(int showArrow, int requestedX) {
        // A showArrow equal to this resolved id shows arrowDown; any other value shows arrowUp and
        // hides arrowDown.
        int arrowShowD = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
        View shownArrow = (showArrow == arrowShowD) ? arrowDown : arrowUp;
        View hideArrow = (showArrow == arrowShowD) ? arrowUp : arrowDown;

        // Both arrows are sized by arrowDown's width. The value is only valid after show has
        // measured the root.
        final int arrowWidth = arrowDown.getMeasuredWidth();

        shownArrow.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) shownArrow.getLayoutParams();

        // Centres the arrow on requestedX: with requestedX 100 and a 40-pixel arrow, the left
        // margin is 80. The params object is changed in place.
        param.leftMargin = requestedX - arrowWidth / 2;

        hideArrow.setVisibility(View.INVISIBLE);

    }

    public void show(View anchor, int anchorType, int width) {
        // Must come first: it throws if no content view is set, and it fixes the popup width.
        applyLayout(width);

        int xPos, yPos;

        int[] location = new int[2];
        if (anchorType == ANCHOR_IN_WINDOW) {
            anchor.getLocationInWindow(location);
        } else {
            anchor.getLocationOnScreen(location);
        }

        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                + anchor.getHeight());

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Measured now because the placement below and the arrow width need real sizes.
        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = rootView.getMeasuredHeight();
        int rootWidth = rootView.getMeasuredWidth();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // If the popup would pass the right edge, its right edge is lined up with the anchor's:
        // screen 1080, anchor left 900 and width 100, popup 300 gives 700. Otherwise it is centred
        // under a wider anchor or aligned to the anchor's left edge.
        if ((anchorRect.left + rootWidth) > screenWidth) {
            xPos = anchorRect.left - (rootWidth - anchor.getWidth());
        } else {
            if (anchor.getWidth() > rootWidth) {
                xPos = anchorRect.centerX() - (rootWidth / 2);
            } else {
                xPos = anchorRect.left;
            }
        }

        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;

        // Opens above only when there is strictly more room above than below, so a tie opens
        // below.
        boolean onTop = (dyTop > dyBottom) ? true : false;

        if (onTop) {
            // If the popup is too tall for the space above, it is pinned 15 pixels from the top
            // instead of sitting just above the anchor.
            if (rootHeight > dyTop) {
                yPos = 15;
                ViewGroup.LayoutParams l = arrowContainer.getLayoutParams();
            } else {
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            // When opening below, the popup's top edge sits on the anchor's bottom edge.
            yPos = anchorRect.bottom;

            if (rootHeight > dyBottom) {
                ViewGroup.LayoutParams l = arrowContainer.getLayoutParams();
            }
        }

        int arrowShowUp = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
        int arrowShowDown = context.getResources().getIdentifier(StringTable.decode(""), Sha1.xorString(""), context.getPackageName());
        // The arrow's x is relative to the popup: in the example above, an anchor centre of 950
        // minus 700 puts the arrow at 250.
        toggleArrow(onTop ? arrowShowUp : arrowShowDown, anchorRect.centerX() - xPos);

        applyAnimation(screenWidth, anchorRect.centerX(), onTop);

        // With NO_GRAVITY, xPos and yPos are used as absolute offsets from the top-left corner.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    public View getRootView() {
        return rootView;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }
}
