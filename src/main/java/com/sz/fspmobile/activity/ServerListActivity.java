/*
 * Lists the servers passed as a JSON array string in the "params" intent extra and lets the user
 * pick one. Each element is read as a JSON object, and its row shows "AppName" and "RootUrl". A
 * tap stores that object's "SvrID" as the server ID in the shared AppConfig, invokes this
 * activity's own onActivityResult with request code 1 and RESULT_OK, then finishes. The inner
 * adapter reads serverList directly, so a missing or unparsable extra gives an empty list.
 */
package com.sz.fspmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sz.fspmobile.BaseActivity;
import com.sz.fspmobile.R;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.JSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the list of servers to choose from.
 * 
 */
public class ServerListActivity extends BaseActivity {

	/**
	 * listview
	 */
	private ListView listView = null;

	/**
	 * layoutInflater
	 */
	protected LayoutInflater inflater = null;

	/**
	 * server list
	 */
	protected JSONArray serverList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fsp_server_list);

		this.inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		listView = (ListView) findViewById(R.id.serverList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem yields null for out-of-range positions or JSON read errors, and such
				// taps do nothing.
				JSONObject server = (JSONObject) parent.getAdapter().getItem(position);
				if (server == null) {
					return;
				}
				AppConfig.getSharedInstance().setServerID(JSONHelper.getJSONValue(server, "SvrID"));

				ServerListActivity.this.onActivityResult(1, Activity.RESULT_OK, null);
				ServerListActivity.this.finish();
			}
		});

		String params = this.getIntent().getStringExtra("params");
		if (AppDataUtility.isNotNull(params)) {
			try {
				// On a parse error the trace is printed and serverList stays null, so the adapter
				// reports zero rows.
				this.serverList = new JSONArray(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		ServerListAdapter list = new ServerListAdapter();
		listView.setAdapter(list);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void pressBack() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Adapter for the server list.
	 * 
	 */
	private class ServerListAdapter extends BaseAdapter {

		public ServerListAdapter() {
		}

		@Override
		public int getCount() {
			return serverList == null ? 0 : serverList.length();
		}

		@Override
		public Object getItem(int position) {
			// With three servers, position 3 returns null instead of reaching the JSON array.
			if (position >= this.getCount())
				return null;
			try {
				return serverList.get(position);
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; items are identified by position alone.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// All rows share one layout, so any recycled view can be reused as is.
				convertView = inflater.inflate(R.layout.fsp_server_list_row, parent, false);
			}

			TextView txtNm = (TextView) convertView.findViewById(R.id.txtServerNm);
			TextView txtUrl = (TextView) convertView.findViewById(R.id.txtServerUrl);

			JSONObject server = (JSONObject) this.getItem(position);
			// A null item returns the view unchanged, which can leave text from a recycled row on
			// screen.
			if (server == null) {
				return convertView;
			}
			if (txtNm != null) {
				txtNm.setText(JSONHelper.getJSONValue(server, "AppName"));
			}
			if (txtUrl != null) {
				txtUrl.setText(JSONHelper.getJSONValue(server, "RootUrl"));
			}
			return convertView;
		}
	}
}
