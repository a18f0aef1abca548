/*
 * Shows the first-level entries of FSPConfig's MenuConfig as icon buttons, laid out in pages of
 * rowCnt by colCnt cells inside a ViewFlipper, with a row of page indicator dots.
 * onConfigurationChanged reads the grid and icon sizes from resources and rebuilds everything
 * through displayMenuItem. onCreate calls it, and onResume calls it only under the conditions
 * given there. Swipes seen by MenuMoveOnTouchListener turn pages through goLeft and goRight, which
 * keep currPage and the dots in step through goPage. Tapping an icon opens the menu whose ID is
 * the button's tag.
 */
package com.sz.fspmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.sz.fspmobile.BaseActivity;
import com.sz.fspmobile.R;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.MenuConfig;
import com.sz.fspmobile.config.MenuItem;
import com.sz.fspmobile.config.ServerConfig;
import com.sz.fspmobile.interfaces.MyAppConfig;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.AppHelper;
import com.sz.fspmobile.util.DialogHelper;

import java.util.Iterator;

public class MenuIconActivity extends  BaseActivity{

	/**
	 * These defaults are replaced from resources on every onConfigurationChanged.
	 */
	protected int rowCnt = 3; 
	protected int colCnt = 3; 

	/**
	 * Minimum cell width. It is reset from resources on each rebuild and narrowed per page in the
	 * two-row layout.
	 */
	protected int imageWidth = 100; 
	protected int iconSize = 100;
	/**
	 * Zero-based page index. totPageCnt is set by displayMenuItem.
	 */
	protected int currPage = 0; 
	protected int totPageCnt;
	protected ViewFlipper viewFlipper;

	/**
	 * Parallel arrays with one "on" and one "off" dot per page, filled only when the paging layout
	 * exists.
	 */
	protected ImageView[] pageIndicatorOn = null;
	protected ImageView[] pageIndicatorOff = null;

	protected View.OnClickListener myClickListener;
	protected View.OnTouchListener myMenuTouchListener;

	protected Animation animLeftIn = null;
	protected Animation animLeftOut = null;
	protected Animation animRightIn = null;
	protected Animation animRightOut = null;

	/**
	 * Set in onStop and never cleared here; once true, onResume stops rebuilding for a screen that
	 * is not the start page.
	 */
	protected boolean isPrev = false;

	private MyAppConfig myAppConfig;

	@Override
	protected void onStop () 
	{
		super.onStop();
		this.isPrev = true;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fsp_menu);

		ServerConfig seCfg = getFsp().getServerConfig();
		setTitleBar(seCfg.getProjectName(), false);

		this.myAppConfig = AppConfig.getSharedInstance().getMyAppConfig();

		viewFlipper =  (ViewFlipper)findViewById(R.id.menuFlipper);

		if(viewFlipper != null) {
			// The flipper's listener returns true so it receives the whole gesture. The buttons
			// get a listener returning false, so their clicks still fire.
			viewFlipper.setOnTouchListener(new MenuMoveOnTouchListener(true));

			this.animLeftIn = AnimationUtils.loadAnimation(this, R.anim.fsp_leftin);
			this.animLeftOut = AnimationUtils.loadAnimation(this, R.anim.fsp_leftout);

			this.animRightIn = AnimationUtils.loadAnimation(this, R.anim.fsp_rightin);
			this.animRightOut = AnimationUtils.loadAnimation(this, R.anim.fsp_rightout);
		}

		this.myClickListener = new GoMenuOnClickListener();
		this.myMenuTouchListener = new MenuMoveOnTouchListener(false);
		this.displayNotice();

		MenuConfig menu = FSPConfig.getInstance().getMenuConfig();
		// The grid is built only if the menu config is already loaded.
		if(menu != null) onConfigurationChanged();

		//Push의 공지사항에서 접속했을 경우 처리
		String msgId = FSPConfig.getPushMessageID();
		if (msgId != null)
		{
			AppHelper.moveToPushMessagePage(this, false);
		}
	}

	/**
	 * Nothing happens without a banner URL. Otherwise MyAppConfig supplies the popup intent, and
	 * null means no popup.
	 */
	private void displayNotice()
	{
		if (AppDataUtility.isNull(getFsp().getServerConfig().getBannerUrl()))
		{
			return;
		}

		Intent i = this.myAppConfig.getNoticePopupPageIntent(this);
		if (i != null)
		{
			this.startActivity(i);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();	

		MenuConfig menu = FSPConfig.getInstance().getMenuConfig();
		if(menu == null) return;
		// The grid is rebuilt when the menu config has changed, or when this class is not the
		// configured start page and the activity has not been stopped yet.
		if (FSPConfig.getInstance().isChangeMenuConfig() || (!this.myAppConfig.getStartPage().equals(this.getClass().getName()) && !this.isPrev))
		{
			onConfigurationChanged();
		}
	}
	
	
	/**
	 * A no-argument method called directly, not the framework's overload that takes a
	 * Configuration. Both widths read the same dimension, so each rebuild starts with imageWidth
	 * equal to iconSize.
	 */
	public void onConfigurationChanged()
	{ 
		this.rowCnt = this.getResources().getInteger(R.integer.fsp_menu_row_cnt); 
		this.colCnt = this.getResources().getInteger(R.integer.fsp_menu_col_cnt); 
		this.iconSize = this.getResources().getDimensionPixelSize(R.dimen.fsp_menu_icon_size);

		this.imageWidth = this.getResources().getDimensionPixelSize(R.dimen. fsp_menu_icon_size);
		this.displayMenuItem(); 
	} 

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		myClickListener = null;
		this.pageIndicatorOff = null;
		this.pageIndicatorOn = null;

		this.animLeftIn = null;
		this.animLeftOut = null;
		this.animRightIn = null;
		this.animRightOut = null;
	}

	@Override
	protected void pressBack() {
		DialogHelper.confirmAndClose(MenuIconActivity.this, 
				getLogger().getMessage("FMSVC00013"));
	}

	/**
	 * Builds one button per first-level item, in iterator order, into an array sized by
	 * getFirstMenuCount, so the iterator must not yield more items than that count. It then adds
	 * the indicator dots and one vertical page of rows per page to the emptied flipper.
	 */
	protected void displayMenuItem() { 

		if (this.viewFlipper == null) return;

		this.viewFlipper.removeAllViews();

		MenuConfig menuConfig = FSPConfig.getInstance().getMenuConfig();

		if(menuConfig == null) return;

		ImageButton btn;
		ImageButton[] tmpImg = null;

		LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);                

		Iterator<MenuItem> menuIterator = menuConfig.firstMenuIterator();

		int totalMenuCnt = menuConfig.getFirstMenuCount();
		int imgIndex = 0;

		tmpImg = new ImageButton[totalMenuCnt]; 

		while(menuIterator.hasNext())
		{
			btn = menuIterator.next().getDrawableButton(this); 
			btn.setOnClickListener(this.myClickListener);
			btn.setOnTouchListener(this.myMenuTouchListener);
			btn.setMinimumWidth(this.iconSize);
			btn.setMinimumHeight(this.iconSize);
			tmpImg[imgIndex++]  = btn; 
		}

		int cnt = 0;

		int pageSize = this.rowCnt * this.colCnt;

		// Ceiling division. For example, 10 items in a 3 by 3 grid give 10/9 = 1 plus 1 for the
		// remainder, so 2 pages; 9 items give 1 page; 0 items give no pages at all.
		this.totPageCnt = (menuConfig.getFirstMenuCount() / pageSize) + ((menuConfig.getFirstMenuCount() % pageSize) > 0 ? 1 : 0); 

		LinearLayout pageLayout = (LinearLayout)this.findViewById(R.id.pagingLayout);
		if (pageLayout != null)
		{
			pageLayout.removeAllViews();

			this.pageIndicatorOff = new ImageView[this.totPageCnt];
			this.pageIndicatorOn= new ImageView[this.totPageCnt];

			RelativeLayout pageItem;
			ImageView onImage, offImage;
			for(int pageIndex = 0; pageIndex < this.totPageCnt; pageIndex++)
			{
				pageItem = (RelativeLayout)factory.inflate(R.layout.fsp_menu_paging, null);
				onImage =  (ImageView)pageItem.findViewById(R.id.pageOn);
				offImage = (ImageView)pageItem.findViewById(R.id.pageOff);
				this.pageIndicatorOn[pageIndex] = onImage;
				this.pageIndicatorOff[pageIndex] = offImage;
				pageLayout.addView(pageItem);
			}


			// Resets the dots and currPage to the first page to match the freshly filled flipper.
			this.goPage(0);

		}

		LinearLayout myLayout;
		LinearLayout rowLayout;
		LinearLayout cellLayout;

		LinearLayout.LayoutParams rowParam;

		for(int page = 0 ; page < this.totPageCnt; page++) 
		{ 
			myLayout = new LinearLayout(this); 
			myLayout.setOrientation(LinearLayout.VERTICAL); 

			// A single params object per page serves both rows and cells; weight 1 spreads them
			// evenly.
			rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT); 

			rowParam.weight = 1; 

			// 2행 배치일 때 좌우 여백을 준다
			if (this.rowCnt == 2)
			{
				// Example: imageWidth 120 and iconSize 100 give a margin of 5 on each side, and
				// imageWidth becomes 115. Because imageWidth is not reset inside the loop, each
				// later page narrows again.
				rowParam.leftMargin = (this.imageWidth - this.iconSize) / 4;
				rowParam.rightMargin = rowParam.leftMargin;
				this.imageWidth = this.imageWidth - rowParam.rightMargin;
			}

			for(int row = 0; row < this.rowCnt; row++) 
			{ 
				rowLayout = new LinearLayout(this); 
				rowLayout.setOrientation(LinearLayout.HORIZONTAL); 

				for(int col = 0; col < this.colCnt; col++) 
				{ 
					cellLayout = new LinearLayout(this); 

					cellLayout.setGravity(Gravity.CENTER); 
					cellLayout.setMinimumWidth(this.imageWidth); 

					// cnt runs across all pages, and cells past the last item stay empty so the
					// last page keeps the grid shape.
					if(totalMenuCnt > cnt) 
					{
						cellLayout.addView( tmpImg[cnt++]  );
						rowLayout.addView(cellLayout, rowParam); 
					} 
					else 
					{
						rowLayout.addView(cellLayout, rowParam); 
					} 
				}

				myLayout.addView(rowLayout, rowParam); 
			} 

			myLayout.setId(page);
			this.viewFlipper.addView(myLayout); 
		} 
	} 

	/**
	 * All dots are switched off first, then the dot for curPage is switched on if it is in range.
	 * currPage is set even when no dot matches.
	 */
	protected void goPage(int curPage) {
		if (this.pageIndicatorOn == null) return;

		for (int i=0; i < this.pageIndicatorOn.length; i++)
		{
			this.pageIndicatorOn[i].setVisibility(View.INVISIBLE);
			this.pageIndicatorOff[i].setVisibility(View.VISIBLE);
		}

		if(curPage < this.pageIndicatorOn.length)
		{
			this.pageIndicatorOn[curPage].setVisibility(View.VISIBLE);
			this.pageIndicatorOff[curPage].setVisibility(View.INVISIBLE);
		}

		this.currPage = curPage;
	}

	/**
	 * Moves to the next page and wraps from the last page to 0; with 3 pages, page 2 goes to 0.
	 * showNext wraps the flipper the same way.
	 */
	protected void goLeft() { 

		if ((this.currPage + 1) < this.totPageCnt) 
		{ 
			this.currPage ++; 
		} 
		else 
		{ 
			this.currPage = 0; 
		} 

		viewFlipper.setInAnimation(animLeftIn); 
		viewFlipper.setOutAnimation(animLeftOut); 


		viewFlipper.showNext(); 
		this.goPage(this.currPage);
	}             

	/**
	 * Moves to the previous page, and from page 0 jumps to the flipper's last child, matching
	 * showPrevious wrapping.
	 */
	protected void goRight() { 


		if(this.currPage > 0) 
		{ 
			this.currPage--; 
			this.goPage(this.currPage);
		} 
		else  
		{ 
			this.currPage = viewFlipper.getChildCount() - 1; 
		} 		

		viewFlipper.setInAnimation(animRightIn); 
		viewFlipper.setOutAnimation(animRightOut); 

		viewFlipper.showPrevious(); 
		this.goPage(this.currPage);
	}

	/**
	 * Each instance keeps its own swipe state: the icon buttons share one instance, and the
	 * flipper has another.
	 */
	private class MenuMoveOnTouchListener implements android.view.View.OnTouchListener
	{
		private static final int MOUSE_DRAG_SENSITIVITY= 30;
		private static final int MOUSE_MOVE_SENSITIVITY= 50;	
		private boolean isReturnValue = true;

		public MenuMoveOnTouchListener(boolean returnValue)
		{
			isReturnValue = returnValue;
		}

		private boolean changeScreen= false;  
		private float start= 0;	
		private float end= 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// DOWN sets changeScreen, so in a normal gesture the MOVE branch is skipped and only
			// UP decides. Example: start 200 and end 150 give a difference of 50, which exceeds
			// 30, so goLeft turns to the next page; a finger moving right by more than 30 calls
			// goRight. MOVE acts only when no DOWN was seen. There, start is reset after each
			// 50-pixel flip, so a long drag can turn several pages.
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				changeScreen= true;
				start= event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				if(!changeScreen){
					end = event.getX();
					if(start- event.getX()< -MOUSE_MOVE_SENSITIVITY){
						start= event.getX();						
						goRight();
					}else if(start- event.getX()> MOUSE_MOVE_SENSITIVITY){
						start= event.getX();
						goLeft();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				end = event.getX();
				if(start- end< -MOUSE_DRAG_SENSITIVITY){
					goRight();
				}else if(start- end> MOUSE_DRAG_SENSITIVITY){
					goLeft();
				}
				changeScreen= false;
				break;
			}
			return this.isReturnValue;
		}
	}

	private class GoMenuOnClickListener implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View view) {
			// The tag's string form is the menu ID; views without a tag do nothing.
			Object tag = view.getTag(); 
			if(tag != null && tag.toString() != null) {

				String menuId = tag.toString();

				AppHelper.moveByMenuID(MenuIconActivity.this, menuId, false, false);

			}
		}

	};
}
