/*
 * Flattens a menu's children into a two-level list: each direct child becomes a group entry,
 * followed by its own children as plain entries. A group entry with children is drawn with the
 * header layout and shows only its name. Every other entry, including a group without children,
 * uses the row layout with name, description and icon. getItem returns the MenuItem of any entry,
 * and the list's click handler relies on that.
 */
package com.sz.fspmobile.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sz.fspmobile.R;
import com.sz.fspmobile.config.MenuItem;

import java.util.LinkedList;
import java.util.List;

public class MenuListAdapter extends BaseAdapter {

	/**
	 * context
	 */
	protected Context context = null;

	/**
	 * menu
	 */
	protected MenuItem menuItem = null;

	/**
	 * layoutInflater
	 */
	protected LayoutInflater inflater = null;

	/**
	 * row layoutId
	 */
	protected int rowLayoutId = -1;

	/**
	 * group header layoutId
	 */
	protected int headerLayoutId = -1;

	/**
	 * the number of view types of the listview
	 */
	private int viewCount = 1;

	/**
	 * the count of data
	 */
	private int totCnt = 0;

	/**
	 * Menu list entry: a group or a child menu.
	 */
	private class MyItem {
		private boolean isGrp;
		private MenuItem menu;

		public MyItem(int position, boolean isGrp, MenuItem menu) {
			this.isGrp = isGrp;
			this.menu = menu;
		}

		private boolean hasChild() {
			// Only a group that answers true here is treated as a header by getItemViewType and
			// getView.
			return menu.getChlidSize() > 0;
		}
	}

	/**
	 * menu list
	 */
	private LinkedList<MyItem> myItems;

	/**
	 * 
	 * @param context
	 * @param menuItem
	 */
	public MenuListAdapter(Context context, MenuItem menuItem) {
		this.context = context;
		this.menuItem = menuItem;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rowLayoutId = R.layout.fsp_menu_list_row;
		headerLayoutId = R.layout.fsp_list_header;

		initMenu();
	}

	/**
	 * Flattens the child menus and their children into the list.
	 */
	private void initMenu() {

		this.myItems = new LinkedList<MenuListAdapter.MyItem>();
		// The counters are reset so the list always describes only the menu passed to the
		// constructor.
		this.viewCount = 1;
		this.totCnt = 0;

		// A null child list yields an adapter with zero rows.
		List<MenuItem> items = this.menuItem.getChildMenu();

		if (items == null) {
			return;
		}

		// Example: children A (with A1, A2) and B (none) give entries A, A1, A2, B, so totCnt is 4
		// and viewCount is 2.
		for (MenuItem item : items) {

			MyItem my = new MyItem(this.totCnt, true, item);
			this.myItems.add(my);
			this.totCnt++;

			// children of the menu
			if (item.getChildMenu() != null) {
				for (MenuItem _m : item.getChildMenu()) {
					// A second view type is declared only once some child has its own child menu;
					// otherwise viewCount stays 1 and every position reports type 0.
					this.viewCount = 2;

					MyItem _my = new MyItem(this.totCnt, false, _m);
					this.myItems.add(_my);
					this.totCnt++;
				}
			}
		}

	}

	@Override
	public int getViewTypeCount() {
		return viewCount;
	}

	@Override
	public int getItemViewType(int position) {
		MyItem myMenu = this.myItems.get(position);
		// Type 1 uses the same group-with-children test as getView, so a recycled convertView
		// always comes from the layout this position needs.
		return (viewCount > 1 && myMenu.isGrp && myMenu.hasChild()) ? 1 : 0;
	}

	@Override
	public int getCount() {
		// totCnt grows in step with each add to myItems, so it equals the list size.
		return this.totCnt;
	}

	@Override
	public Object getItem(int position) {
		MyItem myMenu = this.myItems.get(position);
		MenuItem subMenu = null;
		if (myMenu != null)
			subMenu = myMenu.menu;
		return subMenu;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyItem myMenu = this.myItems.get(position);

		if (convertView == null) {
			if (myMenu.isGrp && myMenu.hasChild()) {
				convertView = this.inflater.inflate(this.headerLayoutId, parent, false);
			} else {
				convertView = this.inflater.inflate(this.rowLayoutId, parent, false);
			}
		}

		if (myMenu.isGrp && myMenu.hasChild()) {

			// A header shows only the group name; the row fields are not looked up for it.
			TextView txtMenuGrpNm = (TextView) convertView.findViewById(R.id.txtGrpNm);
			if (txtMenuGrpNm != null) {
				txtMenuGrpNm.setText(myMenu.menu.getMenuName());
			}
		} else {
			TextView txtMenuNm = (TextView) convertView.findViewById(R.id.txtMenuNm);
			ImageView imgMenuIcon = (ImageView) convertView.findViewById(R.id.imgMenuIcon);
			TextView txtMenuDesc = (TextView) convertView.findViewById(R.id.txtMenuDesc);

			MenuItem menu = (MenuItem) this.getItem(position);
			if (menu == null) {
				return convertView;
			}

			if (txtMenuNm != null) {
				txtMenuNm.setText(menu.getMenuName());
			}
			if (txtMenuDesc != null) {
				txtMenuDesc.setText(menu.getDescription());
			}
			if (imgMenuIcon != null) {
				// The ImageView is handed to the menu item, which fills in the icon itself.
				menu.getDrawableImageView(imgMenuIcon);
			}
		}

		return convertView;
	}
}
