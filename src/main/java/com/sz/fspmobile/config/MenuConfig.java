/*
 * Builds an in-memory menu tree from JSON. The "Menu" array becomes first-level items and
 * "MenuBar" becomes menubar items, each expanded recursively through SubMenuN arrays. Every item
 * at every depth is also indexed in allMenu by ID, with menubar IDs prefixed "mb_" so both trees
 * can reuse IDs. The constructor registers the instance with FSPConfig. dispose and clear null all
 * three collections; afterwards counts return 0 and the iterators and getMenu return null.
 */
package com.sz.fspmobile.config;

import com.sz.fspmobile.Disposable;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.JSONHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuConfig implements Disposable, Serializable {


	
	private static final long serialVersionUID = -1129480794592398386L;
	/**
	 * Flat index over both trees; a repeated ID within one tree overwrites the earlier item.
	 */
	private HashMap<String,MenuItem> allMenu = new HashMap<String,MenuItem>();
	/**
	 * Top-level items in JSON array order; menubarMenu below holds the menubar roots the same way.
	 */
	private LinkedList<MenuItem> firstMenu = new LinkedList<MenuItem>();
	private LinkedList<MenuItem> menubarMenu = new LinkedList<MenuItem>();

	public void dispose() {
	    clear();
	}

	/**
	 * Fields are set to null rather than emptied, which is why the count and iterator methods
	 * check for null.
	 */
	public void clear()
	{
		if (allMenu != null)
		{
			allMenu.clear();
			allMenu = null;
		}
		
		if (firstMenu != null)
		{
			firstMenu.clear();
			firstMenu = null;
		}
		
		if (menubarMenu != null)
		{
			menubarMenu.clear();
			menubarMenu = null;
		}
	}
	
	public int getFirstMenuCount()
	{
		if( firstMenu==null ){ return 0;}
		return firstMenu.size();
	}

	public int getMenuBarCount()
	{
		if( menubarMenu==null ){ return 0;}
		return menubarMenu.size();
	}
	
	public MenuItem getMenuItem( String menuId )
	{
		MenuItem menu = allMenu.get( menuId );
		return menu;
	}
	/**
	 * Uses the same "mb_" prefix that makeMenuItem applies when indexing menubar items.
	 */
	public MenuItem getMenuBarItem( String menuId )
	{
		MenuItem menuBar = allMenu.get( "mb_"+menuId );
		return menuBar;
	}
	

	public MenuConfig( JSONObject menuData ){
		FSPConfig fspMobile = FSPConfig.getInstance();
		if( fspMobile != null ){
			fspMobile.addResource(this);
		}
		loadMenu( menuData );
	}
	



	/**
	 * Appends to the existing collections without resetting them. getJSONArray throws on a missing
	 * key, so a missing "Menu" also skips "MenuBar". Any failure is logged under FMSVC00009, and
	 * items added before it remain.
	 */
	public void loadMenu( JSONObject menuData ){
		
		Logger logger = Logger.getLogger();
		
		
		try
		{
			MenuItem menu;
			MenuItem parent;
			/////////////////////////////////////////
			// first Menu 
			/////////////////////////////////////////
			JSONArray firstArray = menuData.getJSONArray("Menu");
		
			
			if( firstArray != null ) {
				for( int i=0; i < firstArray.length(); i++){
					JSONObject firstMenu = firstArray.getJSONObject(i);
					parent = null;
					menu = makeMenuItem( parent, firstMenu, false );
					this.firstMenu.add( menu );		
				}
			}	    		
			/////////////////////////////////////////
			// menubar Menu
			/////////////////////////////////////////
			JSONArray menuBar = menuData.getJSONArray("MenuBar");
			if( menuBar != null ) {
				for( int i=0; i < menuBar.length(); i++){
					JSONObject menu2 = menuBar.getJSONObject(i);
					parent = null;
					MenuItem m = makeMenuItem( parent, menu2, true );
					menubarMenu.add( m );	
				}
			}	
			
		}catch( Throwable ex )
		{
			logger.write("FMSVC00009","MenuConfig#loadMenu()", ex );
		}
	}
	
	
	/**
	 * Depth is 1 for roots and the parent's depth plus one below. Each item is indexed before its
	 * children are built. S_MT and N_MT default to "0".
	 */
	private MenuItem makeMenuItem( MenuItem parent, JSONObject json, boolean menubar ) throws Exception
	{

		MenuItem menu = new MenuItem( parent );
		menu.setMenuDepth( (( parent==null ) ? 1 : parent.getMenuDepth()+1) );

		menu.setMenubar( menubar );
		menu.setMenuId( JSONHelper.getJSONValue(json,"ID") );
		menu.setMenuName( JSONHelper.getJSONValue(json,"NM") );
		menu.setDescription( JSONHelper.getJSONValue(json,"DESC") );
		menu.setMenuAuthLevel( JSONHelper.getJSONValue(json,"LVL") );
		menu.setMenuUrl( JSONHelper.getJSONValue(json,"URL") );
		menu.setSelectIconUrl( JSONHelper.getJSONValue(json,"S_ICON") );
		menu.setNormalIconUrl( JSONHelper.getJSONValue(json,"N_ICON") );
		menu.setSIconLastTime( JSONHelper.getJSONValue(json,"S_MT", "0") );
		menu.setNIconLastTime( JSONHelper.getJSONValue(json,"N_MT", "0") );
		menu.setAttrs(JSONHelper.getJSONValue(json, "ATTRS"));
		
		if( menubar == false ){
			allMenu.put( menu.getMenuId(), menu );
		}else{
			allMenu.put( "mb_"+ menu.getMenuId(), menu );
		}
			
		// 서브 메뉴 생성
		JSONArray subArry = null;
		try{
			// The child key follows the depth: a depth-1 item reads "SubMenu2" and its children
			// read "SubMenu3". A missing or empty array ends the recursion.
			subArry = json.getJSONArray( "SubMenu" + ( menu.getMenuDepth() + 1) );
		}catch(JSONException ignored){}
		if( subArry!= null && subArry.length() > 0 ){
			MenuItem m;
			for( int i=0; i < subArry.length(); i++){
				JSONObject sub = subArry.getJSONObject(i);
				m = makeMenuItem( menu, sub, menubar );
				menu.addSubMenu( m );	
			}
		}	
		
		
		return menu;
	}

///////////////////////////////////////////////////////////////////////////
// public method 
///////////////////////////////////////////////////////////////////////////	
	// 1 level 메뉴를 위한 iterator
	public Iterator<MenuItem> firstMenuIterator(){
		// Returns null once clear has run.
		if( this.firstMenu == null ) return null;
		return this.firstMenu.iterator();
	}
	
	public Iterator<MenuItem> menuBarIterator(){
		if( this.menubarMenu == null ) return null;
		return this.menubarMenu.iterator();
	}

	/**
	 * Returns the live map, not a copy, so caller changes affect lookups; null after clear.
	 */
	public HashMap<String,MenuItem> getMenu(){
		return this.allMenu;
	}

}
