/*
 * Builds a non-scrolling horizontal bar with one image button per configured menu item, each given
 * equal weight so together they fill the width. init builds the buttons once from the menu
 * configuration, and every button sends clicks to onClick, which passes the button's String tag to
 * AppHelper.moveByMenuID. The context is cast to Activity, so the view must live in an Activity.
 */
package com.sz.fspmobile.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sz.fspmobile.R;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.MenuConfig;
import com.sz.fspmobile.config.MenuItem;
import com.sz.fspmobile.util.AppHelper;

import java.util.Iterator;

public class UniformMenuBarView extends LinearLayout implements View.OnClickListener {

	private boolean init = false;

	public UniformMenuBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		if(init == false)
			init();

	}

    public UniformMenuBarView(Context context)
    {
        this(context, null);
    }
	
	private void init()
	{	
		init = true;
		removeAllViews();

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

        // Asks to fill the parent in both directions.
        setLayoutParams(params);

		setOrientation(LinearLayout.HORIZONTAL);
		setClickable(true);
		setBackgroundResource(R.drawable.fsp_menubar_bg);

		MenuConfig mc = FSPConfig.getInstance().getMenuConfig();



		// ---------------------------------------------------------------------------------
		// menubar의 icon들 생성.
		// ---------------------------------------------------------------------------------
		if(mc != null)
		{
            // buttons share the width equally
            LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

            // Equal weights with MATCH_PARENT width share the row evenly. For example, 4 buttons
            // in a 1080 px bar are each 270 px wide.
            buttonLayoutParam.weight = 1;

			Iterator<MenuItem> ir = mc.menuBarIterator();
		
			while(ir.hasNext())
			{
				MenuItem mi = ir.next();
				
				ImageButton btnMenu = mi.getDrawableButton((Activity)getContext());
					
				btnMenu.setClickable(true);
				// set on click events. 
				btnMenu.setOnClickListener(UniformMenuBarView.this);

				// The same parameter object is shared by every button, so all of them get weight
				// 1.
				addView(btnMenu, buttonLayoutParam);
			}
		}

	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) 
	{
		// The tag must be a String menu id, or the cast fails.
		AppHelper.moveByMenuID((Activity)getContext(), (String)v.getTag(), true, false);
	}
}
