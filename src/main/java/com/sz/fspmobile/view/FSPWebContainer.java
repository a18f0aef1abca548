/*
 * Keeps a stack of FSPWebView pages layered in this frame, with the newest on top.
 * createWebView(boolean) builds a view client and a chrome client, wiring the chrome client so its
 * createWindow callback pushes a child view and its onCloseWindow callback pops the top one. The
 * three-argument overload then configures the view, hooks its close button and pushes it. The
 * linked list and the frame's children are kept in step: each push adds to both, and each removal
 * takes the last entry from both after destroying its web content.
 */
package com.sz.fspmobile.view;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sz.fspmobile.api.base.FSPWebChromeClient;
import com.sz.fspmobile.api.base.FSPWebViewClient;
import com.sz.fspmobile.api.spec.FSPApiActivity;

import java.util.LinkedList;

public class FSPWebContainer extends FrameLayout {

    /**
     * Views in the order they were added; the last element is also the last child of the frame, so
     * it is drawn above the others and is the one the user sees.
     */
    protected LinkedList<FSPWebView> webViewLists = new LinkedList<>();
    /**
     * Kept as an Activity rather than a Context because the close button may need to finish it or
     * call FSPApiActivity.remove on it.
     */
    protected Activity activity;

    public FSPWebContainer(Activity activity, AttributeSet attrs)
    {
        super(activity, attrs);
        this.activity = activity;
    }

    public FSPWebContainer(Activity activity)
    {
        this(activity, null);
    }


    /**
     * Each view gets its own pair of clients, but their callbacks close over this container, so
     * windows opened from any page go through the same stack.
     */
    public FSPWebView createWebView(boolean isChild) {

        // create fspWebVieW client
        FSPWebViewClient fspWebViewClient = new FSPWebViewClient(activity);
        FSPWebChromeClient fspWebChromeClient = new FSPWebChromeClient(activity);

        // set fspWebVieW chrome client
        fspWebChromeClient
            .setFSPChromeClient(
                new FSPWebChromeClient.FSPChromeClient()
                {

                    // Title updates from the page are ignored here; nothing is forwarded.
                    @Override
                    public void onReceivedTitle(String title) {

                    }

                    @Override
                    public void onCloseWindow(WebView window)
                    {
                        // Removes the last view in the stack, which is the top one on screen.
                        removeWebView();
                    }

                    @Override
                    public FSPWebView createWindow()
                    {
                        // Windows opened by a page are always created as child views, so they show
                        // the close button, title and tab icons.
                        return createWebView(true);
                    }

                });


        return createWebView(isChild, fspWebViewClient, fspWebChromeClient);
    }

    /**
     * Both clients must be non-null, because the view's setters call methods on them straight
     * away.
     */
    public FSPWebView createWebView(boolean isChild, FSPWebViewClient fspWebViewClient, FSPWebChromeClient fspWebChromeClient)
    {

        // create view
        FSPWebView fspWebView = new FSPWebView(activity);

        // A child view shows its close button, title and tab icon; a root view keeps the layout's
        // defaults.
        fspWebView.setChildView(isChild);
        fspWebView.setFSPWebViewClient(fspWebViewClient);
        fspWebView.setFSPWebChromeClient(fspWebChromeClient);

        // set click listeners
        View btnClose = fspWebView.getCloseButton();

        // The close button comes from the inflated layout and may be absent, in which case no
        // listener is installed.
        if(btnClose != null)
        {
            btnClose.setOnClickListener(
                new OnClickListener()
                {
                    // When only one view remains, closing it leaves the screen: an FSPApiActivity
                    // is asked to remove itself and any other activity is finished. Otherwise the
                    // top view is popped.
                    @Override
                    public void onClick(View v) {
                        // if only one webview, finish
                        if(webViewLists.size() == 1)
                        {
                            // if activity is fspapiactivity
                            if(activity instanceof FSPApiActivity)
                            {
                                ((FSPApiActivity) activity).remove();
                            }
                            else
                                activity.finish();
                        }
                        else
                        {
                            removeWebView();
                        }
                    }
                });
        }

        // add view
        webViewLists.add(fspWebView);
        // The view is added to the frame after the list, so list order and child order stay the
        // same. MATCH_PARENT makes the new view cover every view beneath it.
        addView(fspWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return fspWebView;
    }

    /**
     * Pops the top view, destroying its WebView before detaching it. An empty stack is a no-op.
     * For example, with 3 views the call leaves 2, and the second one becomes the visible top.
     */
    protected void removeWebView()
    {
        if(webViewLists.size() <= 0)
            return;

        FSPWebView fspWebView = webViewLists.removeLast();

        fspWebView.destoryWeb();

        removeView(fspWebView);
    }

    /**
     * Empties the stack from the top down, destroying each view's web content as it goes.
     */
    protected void removeAllWebViews()
    {
        if(webViewLists.size() <= 0)
            return;

        while(webViewLists.size() > 0)
        {
            FSPWebView fspWebView = webViewLists.removeLast();

            fspWebView.destoryWeb();

            removeView(fspWebView);
        }
    }

    /**
     * Keeps only the first, root view, popping from the top. With 4 views, three are destroyed;
     * with 0 or 1 views nothing happens.
     */
    protected void removeAllChildWebViews()
    {
        if(webViewLists.size() <= 1)
            return;

        while(webViewLists.size() > 1)
        {
            FSPWebView fspWebView = webViewLists.removeLast();

            fspWebView.destoryWeb();

            removeView(fspWebView);
        }
    }


    protected int getWebViewListCount()
    {
        return webViewLists.size();
    }

    /**
     * Returns the top view, or null when the stack is empty.
     */
    protected FSPWebView getCurrentWebView()
    {
        if(webViewLists.size() <= 0)
            return null;

        return webViewLists.getLast();
    }

}
