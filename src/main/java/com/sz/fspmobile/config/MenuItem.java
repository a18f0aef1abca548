/*
 * A serializable node of a menu tree: each item holds its parent, depth, ordered children, auth
 * level, URL and two icon references, and builds its own icon view. Setting an icon URL also
 * stores a save name, which is the URL without its extension. getDrawableImageView uses that save
 * name to fetch drawables from the shared MenuImageHelper and combines them into a
 * pressed/unpressed StateListDrawable. If neither icon resolves, it falls back to a packaged
 * default chosen by menubar and depth.
 */
package com.sz.fspmobile.config;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sz.fspmobile.R;
import com.sz.fspmobile.base.MenuImageHelper;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class MenuItem implements Serializable {
	private static final long serialVersionUID = 3546604485122823503L;
	
	/**
	 * Auth level codes as strings; setMenuAuthLevel falls back to MENU_LVL_ALL when given nothing.
	 */
	public static final String MENU_LVL_ALL = "1";
	public static final String MENU_LVL_BEFORE_AUTH = "2";
	public static final String MENU_LVL_AFTER_AUTH = "3";
	public static final String MENU_LVL_AUTH = "9"; 
	
	/**
	 * 부모 메뉴아이템
	 */
	protected MenuItem parentItem = null;

	/**
	 * 메뉴 Depth
	 */
	protected int menuDepth = 1;
	/**
	 * 메뉴 아이디
	 */
	protected String menuId;
	/**
	 * 메뉴 명
	 */
	protected String menuName;
	
	/**
	 * 메뉴 설명
	 */
	protected String description;
	
	/**
	 * 메뉴 인증레벨
	 */
	protected String menuAuthLevel;

	/**
	 * 메뉴 순서
	 */
	protected int displayOrder;

	/**
	 * 메뉴 URL 주소
	 */
	protected String menuUrl;
	
	/**
	 * 선택시 아이콘 URL
	 */
	protected String selectIconUrl;

	/**
	 * 선택안된 아이콘 URL
	 */
	protected String normalIconUrl;
	
	/**
	 * 선택된 아이콘 저장경로
	 */
	protected String saveSelectIconUrl;
	
	/**
	 * 선택안된 아이콘 저장경로
	 */
	protected String saveNormalIconUrl;
	
	/**
	 * 메뉴바 체크값
	 */
	protected boolean menubar = false;
	
	/**
	 * 자식메뉴 List
	 */
	protected List<MenuItem> subMenuList;
	
	/**
	 * 선택된 아이콘 마지막 갱신시간
	 */
	protected long sIconLastTime = 0;
	
	/**
	 * 선택 안된 아이콘 마지막 갱신시간
	 */
	protected long nIconLastTime = 0;
	
	/**
	 * 메뉴 속성값 저장
	 */
	protected String attrs = null;
	
	public MenuItem(){ }
	
	public MenuItem(MenuItem parent){
		this();
		parentItem = parent;
	}
	
	public MenuItem getParentItem() {
		return parentItem;
	}

	public void setParentItem(MenuItem parentItem) {
		this.parentItem = parentItem;
	}

	public int getMenuDepth() {
		return menuDepth;
	}

	public void setMenuDepth(int menuDepth) {
		this.menuDepth = menuDepth;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMenuAuthLevel() {
		return menuAuthLevel;
	}

	/**
	 * A null or empty level is stored as MENU_LVL_ALL ("1"), but an item never passed to this
	 * setter keeps a null level.
	 */
	public void setMenuAuthLevel(String menuAuthLevel) {
		if(menuAuthLevel != null && !menuAuthLevel.equals(""))
			this.menuAuthLevel = menuAuthLevel;
		else
			this.menuAuthLevel = MENU_LVL_ALL;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getMenuUrl() {
		return menuUrl;
	}

	public void setMenuUrl(String menuUrl) {
		this.menuUrl = menuUrl;
	}
	
	public String getSelectIconUrl() {
		return selectIconUrl;
	}

	public void setSelectIconUrl(String selectIconUrl) {
		this.selectIconUrl = selectIconUrl;
		
		// The save name is recomputed on every call, so passing null or "" also sets
		// saveSelectIconUrl to null.
		saveSelectIconUrl = getSaveName(selectIconUrl);
	}

	public String getNormalIconUrl() {
		return normalIconUrl;
	}

	public void setNormalIconUrl(String normalIconUrl) {
		this.normalIconUrl = normalIconUrl;

		saveNormalIconUrl = getSaveName(normalIconUrl);
	}
	
	public String getSaveNormalIconUrl() {
		return saveNormalIconUrl;
	}

	public String getSaveSelectIconUrl() {
		return saveSelectIconUrl;
	}
	
	/**
	 * 이미지 이름에서 확장자를 제거한 저장명 반환
	 */
	private static String getSaveName(String imgName){
		// The cut is at the last dot, e.g. "icons/home.png" gives "icons/home" and "a.b.png" gives
		// "a.b"; a name without a dot is returned unchanged.
		if(imgName == null || imgName.equals("")) {
			return null;
		} else {
			return (imgName.lastIndexOf(".") != -1) ? imgName.substring(0, imgName.lastIndexOf(".")) : imgName;
		}
	}

	public boolean isMenubar() {
		return menubar;
	}

	public void setMenubar(boolean menubar) {
		this.menubar = menubar;
	}

	/**
	 * The list is created lazily, so getChildMenu returns null until the first child is added,
	 * while getChlidSize reports 0 in that case.
	 */
	public void addSubMenu(MenuItem menuItem){
		if(subMenuList == null)
			subMenuList = new LinkedList<MenuItem>();
		subMenuList.add(menuItem);
	}
	
	public int getChlidSize(){
		if(subMenuList == null)
			return 0;
		return subMenuList.size();
	}
	
	public List<MenuItem> getChildMenu(){
		return subMenuList;
	}

	public ImageButton getDrawableButton(Activity activity) {
		ImageButton btn = new ImageButton(activity);
		// The button is filled in place through the ImageView overload, which receives it because
		// ImageButton extends ImageView.
		getDrawableImageView(btn);
		return btn;
	}

	public ImageView getDrawableImageView(ImageView view){
		
		MenuImageHelper imageHelper = MenuImageHelper.getSharedInstance();
		
		// The view's tag carries menuId, and the zero background color clears any previous
		// background before the icon is applied.
		view.setTag(menuId);
		view.setBackgroundColor(0);

		Drawable nDraw = null;
		Drawable sDraw = null;
		
		// The raw URLs are checked because the lookups use the derived save names, which are null
		// whenever the matching URL is empty.
		if(this.normalIconUrl != null && !this.normalIconUrl.equals("")) {
			nDraw = imageHelper.getDrawble(saveNormalIconUrl);
		}
		if(this.selectIconUrl != null && !this.selectIconUrl.equals("")) {
			sDraw = imageHelper.getDrawble(saveSelectIconUrl);
		}
		
		StateListDrawable drawableIcon;
		// Unpressed shows the normal icon and pressed shows the selected one; when only one icon
		// resolved, that drawable is used for both states so the view never goes blank on press.
		if(nDraw != null && sDraw != null) {
			drawableIcon = new StateListDrawable();
			drawableIcon.addState(new int[] { -android.R.attr.state_pressed }, nDraw);
			drawableIcon.addState(new int[] { android.R.attr.state_pressed }, sDraw);
		} else if(nDraw != null) {
			drawableIcon = new StateListDrawable();
			drawableIcon.addState(new int[] { -android.R.attr.state_pressed }, nDraw);
			drawableIcon.addState(new int[] { android.R.attr.state_pressed }, nDraw);
		} else if(sDraw != null) {
			drawableIcon = new StateListDrawable();
			drawableIcon.addState(new int[] { -android.R.attr.state_pressed }, sDraw);
			drawableIcon.addState(new int[] { android.R.attr.state_pressed }, sDraw);
		} else {
			// 아이콘이 없으면 기본 이미지 사용
			setBackgrounImage(view);
			return view;
		}
		
		// Both branches set the same background; only menubar items also get FIT_XY scaling.
		if(menubar){
			view.setBackgroundDrawable(drawableIcon);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			view.setBackgroundDrawable(drawableIcon);
		}
		return view;
	}

	/**
	 * 기본 배경화면 셋팅
	 */
	private void setBackgrounImage(ImageView imageView) {
		// Menubar items and top-level items (depth 1) get the main default icon; deeper items get
		// the sub-menu default.
		if( this.isMenubar() || this.menuDepth == 1 ) {
			imageView.setBackgroundResource(R.drawable.fsp_menu_def_icon);
		} else {
			imageView.setBackgroundResource(R.drawable.fsp_menu_def_icon_sub);
		}
	}
	
	public long getSIconLastTime() {
		return sIconLastTime;
	}

	public void setSIconLastTime(String sIconLastTime) {
		// Long.parseLong throws NumberFormatException for null as well as for non-numeric text, so
		// either input leaves the previous value (initially 0) in place.
		try {
			this.sIconLastTime = Long.parseLong(sIconLastTime);
		} catch (NumberFormatException e) { }
	}

	public long getNIconLastTime() {
		return nIconLastTime;
	}

	public void setNIconLastTime(String nIconLastTime) {
		try {
			this.nIconLastTime = Long.parseLong(nIconLastTime);
		} catch (NumberFormatException e) { }
	}
	
	public String getAttrs() {
		return attrs;
	}

	public void setAttrs(String attrs) {
		this.attrs = attrs;
	}
	
}
