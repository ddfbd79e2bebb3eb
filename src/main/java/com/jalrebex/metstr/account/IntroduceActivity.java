/*
 * Downloads a list of entries, each a map of strings, shows them in a ListView and opens a web
 * page for the tapped entry. loadData runs a background fetch and reports through a Handler, which
 * switches the StateLayout and refreshes the adapter. dataList is the one list shared by the
 * activity, the adapter and the click listener, and it is only modified on the UI thread.
 */
package com.jalrebex.metstr.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrebex.metstr.adapter.IntroduceAdapter;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.ui.StateLayout;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstrhd.R;
import com.jalrebex.metstrhd.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: IntroduceActivity
 * @Description: 功能价值介绍
 */
@SuppressLint("HandlerLeak")
public class IntroduceActivity extends Activity {

	private LinearLayout backLinear;
	private TextView showTitle;
	private ListView listView;
	private StateLayout stateLayout;

	private IntroduceAdapter adapter;
	/**
	 * The adapter wraps this same list object, so it is changed in place with clear and addAll
	 * rather than replaced; assigning a new list would leave the adapter showing the old contents.
	 */
	private ArrayList<HashMap<String, String>> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce);
		initView();
		loadData();
	}

	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showTitle = (TextView) findViewById(R.id.showTitle);
		listView = (ListView) findViewById(R.id.listview);
		stateLayout = (StateLayout) findViewById(R.id.state_layout);

		dataList = new ArrayList<HashMap<String, String>>();
		adapter = new IntroduceAdapter(this, dataList);
		listView.setAdapter(adapter);

		showTitle.setText("功能价值介绍");
		backLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(IntroduceActivity.this, WebActivity.class);
				// The position indexes dataList directly, and the entry's "url" value is passed to
				// WebActivity with a fixed title.
				intent.putExtra("url", dataList.get(position).get("url"));
				intent.putExtra("title", "功能价值介绍");
				startActivity(intent);
				
			}
		});
	}

	/**
	 * Message 1 arrives only after a non-empty list was fetched, so the state becomes 4 and the
	 * adapter redraws from dataList. Every other code, whether from an empty result or an
	 * exception, sets state 3.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				stateLayout.setStateType(4);
				adapter.notifyDataSetChanged();
			} else {
				stateLayout.setStateType(3);
			}

		}
	};

	/**
	 * 加载数据
	 */
	private void loadData() {
		// State 1 is set when offline and nothing is fetched. State 2 is set before the thread
		// starts and is later replaced by the handler with 3 or 4.
		if (!NetworkUtils.isNetworkConnected(this)) {
			stateLayout.setStateType(1);
		} else {
			stateLayout.setStateType(2);

			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					try {
						ArrayList<HashMap<String, String>> list = Parse
								.parseIntroduce(IntroduceActivity.this,
										ConstVar.INTRODUCE_URL);
						// An empty result is handled like a failure (what 2), so the list stays
						// empty and the state goes to 3 instead of 4.
						if (list.size() == 0) {
							msg.what = 2;
						} else {
							msg.what = 1;
							// dataList is filled on the UI thread, just ahead of the handler's
							// message that tells the adapter.
							handler.post(new Runnable() { public void run() { dataList.clear(); dataList.addAll(list); } });
						}
					} catch (Exception e) {
						msg.what = 2;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

}
