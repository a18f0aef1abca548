/*
 * A horizontally scrolling bar with one image button per configured menu item, which draws arrow
 * images when more buttons lie beyond either edge. init sets icon sizes from dimension resources,
 * places every button in a single TableRow and loads the arrow bitmaps; changeMenuItem rebuilds
 * the bar. Each button sends clicks to onClick, which passes the button's tag to
 * AppHelper.moveByMenuID as a menu id. The context is cast to Activity, so the view must live in
 * an Activity.
 */
package com.sz.fspmobile.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.sz.fspmobile.R;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.MenuConfig;
import com.sz.fspmobile.config.MenuItem;
import com.sz.fspmobile.util.AppHelper;

import java.util.Iterator;

public class MenuBarView extends HorizontalScrollView implements View.OnClickListener {

	private boolean init = false;

	/**
	 * These starting values are replaced by the dimension resources in init.
	 */
	private int DEFAUT_WIDTH = 98;
	private int DEFAULT_HEIGHT = 82;
	
	private Bitmap larrowBitmap = null;
	private Bitmap rarrowBitmap = null;
	
	/**
	 * The two-argument constructor passes -1 as defStyle.
	 */
	public MenuBarView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		if(init == false)
			init();

	}

	public MenuBarView(Context context) 
	{
		this(context,  null);
	}
	
	public MenuBarView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, -1);
	}

	private void init()
	{	
		init = true;

		DEFAUT_WIDTH = getContext().getResources().getDimensionPixelSize(R.dimen.fsp_menubar_icon_w);
		DEFAULT_HEIGHT = getContext().getResources().getDimensionPixelSize(R.dimen.fsp_menubar_icon_h);

		removeAllViews();
		
		setClickable(true);
		setBackgroundResource(R.drawable.fsp_menubar_bg);
		
		// With no menu configuration the bar is built with an empty row.
		MenuConfig mc = FSPConfig.getInstance().getMenuConfig();
		
		TableLayout tableLayout = new TableLayout(getContext());
		TableRow tableRow = new TableRow(getContext());
		
		TableRow.LayoutParams buttonLayoutParam = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		
		
		// ---------------------------------------------------------------------------------
		// menubar의 icon들 생성.
		// ---------------------------------------------------------------------------------
		if(mc != null)
		{
			Iterator<MenuItem> ir = mc.menuBarIterator();
		
			while(ir.hasNext())
			{			
				MenuItem mi = ir.next();
				
				// onClick casts each button's tag to String, so the button returned here must
				// carry its menu id as a String tag.
				ImageButton btnMenu = mi.getDrawableButton((Activity)getContext());
					
				btnMenu.setClickable(true);
				// set on click events. 
				btnMenu.setOnClickListener(MenuBarView.this);
					
				// The minimum sizes give every icon at least the same touch area, whatever its
				// bitmap size.
				btnMenu.setMinimumWidth(DEFAUT_WIDTH);
				btnMenu.setMinimumHeight(DEFAULT_HEIGHT);

				tableRow.addView(btnMenu, buttonLayoutParam);
				
			}
		}
		
		// A single row keeps all buttons on one horizontal line, which is what the scroll view
		// scrolls.
		tableLayout.addView(tableRow);
		
		addView(tableLayout);
		
		larrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fsp_menubar_prev);
		rarrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fsp_menubar_next);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// iLeft is the width of content still hidden to the right. For example, with content 1000,
		// view 400 and offset 100, iLeft is 500 and both arrows are drawn. At offset 0 only the
		// right arrow appears; at offset 600 iLeft is 0 and only the left arrow appears.
		int iPosX = this.computeHorizontalScrollOffset();
		int iContentW = this.computeHorizontalScrollRange();
		int iViewW = getWidth();
		int iLeft =  iContentW - (iViewW + iPosX);
		
		// draw arrows when more content can be scrolled to either side
		if(20 < iPosX)
		{
			// The canvas is in scrolled coordinates, so drawing at iPosX keeps the arrow pinned to
			// the visible left edge.
			canvas.drawBitmap(larrowBitmap, iPosX, 0, null);
		}
		
		if(20 < iLeft)
		{		
			// Placed so its right side touches the visible right edge.
			canvas.drawBitmap(rarrowBitmap, iPosX  + iViewW - rarrowBitmap.getWidth(), 0, null);
		}
		
		super.onDraw(canvas);
	}


	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) 
	{
		AppHelper.moveByMenuID((Activity)getContext(), (String)v.getTag(), true, false);
	}
	
	/**
	 * reloadMenuBar
	 */
	public void changeMenuItem() {
		// Rebuilds the buttons from the current menu configuration.
		removeAllViews();
		init();
	}
    
    /**
     * Set the scroll position to startPoint.
     */
    public void moveFirst() {

        // Scrolls back so the first button is at the left edge.
        scrollTo(0, 0);

    }
}
