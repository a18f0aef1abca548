/*
 * Shows the child menus of one menu as a tappable list, where tapping a row passes that row's menu
 * ID to AppHelper.moveByMenuID. onCreate and onNewIntent only record the requested ID from the
 * "UpMenuID" extra in menuId, and onResume does the real work. It looks the menu up in the shared
 * MenuConfig, applies the menu's attribute string to the menu bar, title bar and back button, then
 * installs a MenuListAdapter. prevMenuId holds the ID the list was last built for, so resuming
 * with the same ID keeps the existing list.
 */
package com.sz.fspmobile.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sz.fspmobile.BaseActivity;
import com.sz.fspmobile.R;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.MenuConfig;
import com.sz.fspmobile.config.MenuItem;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.AppHelper;

import java.util.StringTokenizer;

/**
 * menuList activity
 */
public class MenuListActivity extends BaseActivity {

	/**
	 * menuItem
	 */
	private MenuItem currMenu = null;

	/**
	 * listview
	 */
	private ListView listView = null;

	/**
	 * ID of the menu whose children are listed
	 */
	public String menuId = null;

	/**
	 * ID of the menu the list was last built for
	 */
	private String prevMenuId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fsp_menu_list);

		listView = (ListView) findViewById(R.id.menuList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter returns the MenuItem behind the row, whether it is a group entry or
				// a child entry.
				MenuItem menu = (MenuItem) parent.getAdapter().getItem(position);
				if (menu == null) {
					return;
				}

				AppHelper.moveByMenuID(MenuListActivity.this, menu.getMenuId(), false, false);
			}
		});

		if (getIntent() != null) {
			// Without the extra, menuId stays null, and onResume then returns before building
			// anything.
			if (getIntent().getStringExtra("UpMenuID") != null) {
				menuId = getIntent().getStringExtra("UpMenuID");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currMenu = null;
		listView = null;
		menuId = null;
		prevMenuId = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		MenuConfig menuConfig = FSPConfig.getInstance().getMenuConfig();
		String inMenuId = this.menuId;

		// A missing or empty ID leaves the list and bars exactly as they were.
		if (inMenuId == null || inMenuId.equals("")) {
			return;
		}

		// the list is already built for this menu
		if (prevMenuId != null && prevMenuId.equals(inMenuId)) {
			return;
		}

		// prevMenuId is not updated on this failure path, so the lookup is retried on the next
		// resume.
		currMenu = menuConfig.getMenuItem(inMenuId);
		if (currMenu == null) {
			setTitleBar(getFsp().getServerConfig().getProjectName(), true);
			return;
		}

		// The back button defaults to visible and stays so unless the attributes contain "back"
		// with a value other than "y".
		boolean isBackbtn = true;
		setVisibleMenubar();
		setVisibleTitlebar();
		setVisibleBackButton(isBackbtn);

		// menu attributes look like "menubar=y;titlebar=n;back=y"
		String attrs = currMenu.getAttrs();
		// The string is split on ";" and each token is lowercased, so "MenuBar=N;back=y" hides the
		// menu bar and keeps the back button. Tokens without "=" and unknown keys are ignored.
		StringTokenizer st = new StringTokenizer(attrs, ";");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (!AppDataUtility.isNotNull(token))
				continue;
			token = token.toLowerCase();
			int idx = token.indexOf("=");
			if (idx == -1)
				continue;
			try {
				String key = token.substring(0, idx);
				String value = token.substring(idx + 1);

				if (key.equals("menubar")) {
					setVisibleMenubar(value.equals("y"));
				} else if (key.equals("titlebar")) {
					setVisibleTitlebar(value.equals("y"));
				} else if (key.equals("back")) {
					// The back flag is only stored here and takes effect through setTitleBar
					// below, after all tokens are read.
					isBackbtn = value.equals("y");
				}
			} catch (Exception e) {
			}
		}

		setTitleBar(currMenu.getMenuName(), isBackbtn);
		MenuListAdapter list = new MenuListAdapter(this, currMenu);
		listView.setAdapter(list);

		// Recorded only after the adapter is set, so a lookup that returns early never marks the
		// ID as built.
		prevMenuId = inMenuId;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String upMenuId = intent.getStringExtra("UpMenuID");
		// This may set menuId to null, in which case the following onResume keeps the previous
		// list.
		menuId = upMenuId;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The menu list handles the back key by closing itself.
	 */
	@Override
	protected void pressBack() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// for Menubar

	/**
	 * Shows or hides the menu bar.
	 */
	public void setVisibleMenubar(boolean isshow) {
		// menubarView is inherited and may be null, so the call does nothing when the bar is
		// absent.
		if (this.menubarView != null) {
			this.menubarView.setVisibility(isshow ? View.VISIBLE : View.GONE);
		}
	}

	// for Titlebar

	/**
	 * Shows or hides the title bar.
	 */
	public void setVisibleTitlebar(boolean isshow) {
		if (this.titlebarView != null) {
			this.titlebarView.setVisibility(isshow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Shows or hides the back button of the title bar.
	 * 
	 * @param isVisible
	 */
	public void setVisibleBackButton(boolean isVisible) {
		if (this.titlebarView != null) {
			this.titlebarView.setVisibleBack(isVisible);
		}
	}
}
