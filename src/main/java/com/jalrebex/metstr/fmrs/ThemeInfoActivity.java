/*
 * Shows one subject heading's details, lets the user pick subheadings and search options, and then
 * starts a search results screen. onCreate reads the heading id and the caller flag from the
 * intent, builds the views and two bottom popups, and then calls loadData(1). loadData fetches the
 * heading on a worker thread and posts the result to the handler, which fills the views on the
 * thread that owns the handler. Subheading picks are kept as flags on the SwitchType items and
 * only take effect when confirmed into the selected list. The search button then reads that list,
 * the two checkboxes and themeBean, and writes them into the shared IntentData parameter map
 * before starting the result activity.
 */
package com.jalrebex.metstr.fmrs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.account.HelpActivity;
import com.jalrebex.metstr.account.MyCollectionActivity;
import com.jalrebex.metstr.adapter.SelectedViceThemeAdapter;
import com.jalrebex.metstr.adapter.ViceThemeAdapter;
import com.jalrebex.metstr.bean.SwitchType;
import com.jalrebex.metstr.bean.ThemeBean;
import com.jalrebex.metstr.common.IntentData;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.febm.ClinicalSearchResultActivity;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.ui.NoScrollListView;
import com.jalrebex.metstr.ui.StateLayout;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.MainActivity;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题词信息页面。
 */
public class ThemeInfoActivity extends Activity implements View.OnClickListener {
	private DrawerLayout drawerLayout;
	private LinearLayout backLinear;
	private TextView showPreviousName;
	private TextView showThemeTitle;
	private TextView showCnNotes;
	private TextView showEnNotes;
	private NoScrollListView selectedViceThemeLv;
	private ListView viceThemeList;
	private LinearLayout selectViceThemeLinear;
	private Button confirmBtn;
	private LinearLayout noExpansionLinear;
	private LinearLayout justMainLinear;
	private CheckBox noExpansionCheck;
	private CheckBox justMainCheck;
	private Button searchBtn;
	private Button moreBtn;
	private TextView showTitle;
	private SelectedViceThemeAdapter selectedViceThemeAdapter;
	private ViceThemeAdapter viceThemeAdapter;
	/**
	 * Holds every subheading of the loaded heading. List taps only flip each item's selected flag
	 * here; nothing is used for search until the confirm button copies the flagged items.
	 */
	private ArrayList<SwitchType> viceThemeData;
	/**
	 * Snapshot built on confirm and read by search, so subheadings that were toggled but not
	 * confirmed are not sent.
	 */
	private ArrayList<SwitchType> selectedViceThemeData;
	private Dialog loadingDialog;
	/**
	 * Written on the worker thread in loadData and read by the search click. It stays null until a
	 * load succeeds, and the search click does nothing while it is null.
	 */
	private ThemeBean themeBean;
	private String themeId;
	private SharedPreferences pre;
	/**
	 * Starts at 18 and is replaced from preferences in onCreate before initView and
	 * initFontPopWindow read it.
	 */
	private int textDefaultSize = 18;
	private PopupWindow morePop;
	private View moreView;
	private PopupWindow fontPop;
	private View fontView;
	/**
	 * Caller tag from the "intent" extra; search compares it with "clinical_theme_result" to
	 * choose which result screen to open.
	 */
	private String intentFlag;
	private StateLayout stateLayout;
	
	/**
	 * Receives the worker's result: what 1 carries a ThemeBean in obj, and what 2 means the
	 * request failed or returned nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					ThemeBean theme = (ThemeBean) msg.obj;
					// Heading title is shown as English followed by Chinese in parentheses.
					showThemeTitle.setText(theme.getWordEn() + "(" + theme.getWordCn() + ")");
					showCnNotes.setText(theme.getCnNotes());
					showEnNotes.setText(theme.getEnNotes());
					viceThemeData.clear();
					// Refills the existing list in place because the adapter was built on this
					// same list object; assigning a new list would leave the adapter showing stale
					// rows.
					viceThemeData.addAll(theme.getViceThemeList());
					viceThemeAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				Toast.makeText(ThemeInfoActivity.this, "数据请求错误", Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs after both outcomes, so the loading state set by loadData(1) always ends.
			stateLayout.setStateType(4);
		};

	};

	/**
	 * Order matters here. The preferences and the text size must be read before initView applies
	 * the size and initFontPopWindow preselects the matching radio button, and loadData runs last
	 * because it uses stateLayout and the adapters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.themeinfo);
		MyApplication.getInstance().addActivity(this);
		themeId = getIntent().getStringExtra("id");
		intentFlag = getIntent().getStringExtra("intent");
		pre = getSharedPreferences("config", MODE_PRIVATE);
		textDefaultSize = pre.getInt("textSize", 18);

		initView();

		initMorePopWindow();

		initFontPopWindow();

		loadData(1);

	}

	/**
	 * 初始化所有组件。
	 */
	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showPreviousName = (TextView) findViewById(R.id.showPreviousName);
		showTitle = (TextView) findViewById(R.id.showTitle);
		moreBtn = (Button) findViewById(R.id.moreBtn);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		showThemeTitle = (TextView) findViewById(R.id.showThemeTitle);
		showCnNotes = (TextView) findViewById(R.id.showCnNotes);
		showEnNotes = (TextView) findViewById(R.id.showEnNotes);
		selectViceThemeLinear = (LinearLayout) findViewById(R.id.selectViceThemeLinear);
		selectedViceThemeLv = (NoScrollListView) findViewById(R.id.selectedViceThemeLv);
		selectedViceThemeData = new ArrayList<SwitchType>();
		// Both list adapters wrap lists that later code changes in place followed by
		// notifyDataSetChanged.
		selectedViceThemeAdapter = new SelectedViceThemeAdapter(this, selectedViceThemeData);
		selectedViceThemeLv.setAdapter(selectedViceThemeAdapter);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		viceThemeList = (ListView) findViewById(R.id.viceThemeList);
		viceThemeData = new ArrayList<SwitchType>();
		viceThemeAdapter = new ViceThemeAdapter(this, viceThemeData);
		viceThemeList.setAdapter(viceThemeAdapter);
		noExpansionLinear = (LinearLayout) findViewById(R.id.noExpansionLinear);
		justMainLinear = (LinearLayout) findViewById(R.id.justMainLinear);
		justMainCheck = (CheckBox) findViewById(R.id.justMainCheck);
		noExpansionCheck = (CheckBox) findViewById(R.id.noExpansionCheck);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		stateLayout = (StateLayout) findViewById(R.id.state_layout);
	
		showPreviousName.setText("主题词");
		showTitle.setText("主题词信息");

		showCnNotes.setTextSize(textDefaultSize);
		showEnNotes.setTextSize(textDefaultSize);

		selectViceThemeLinear.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		backLinear.setOnClickListener(this);
		noExpansionLinear.setOnClickListener(this);
		justMainLinear.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);

		viceThemeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes viceThemeData directly, because the adapter was built on
				// that list.
				viceThemeData.get(position).setSelected(!viceThemeData.get(position).isSelected());
				viceThemeAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 初始化更多弹出框。
	 */
	private void initMorePopWindow() {
		moreView = getLayoutInflater().inflate(R.layout.more_pop, null);
		LinearLayout helpLinear = (LinearLayout) moreView.findViewById(R.id.helpLinear);
		LinearLayout frontLinear = (LinearLayout) moreView.findViewById(R.id.frontLinear);
		LinearLayout collectLinear = (LinearLayout) moreView.findViewById(R.id.collectLinear);
		LinearLayout homeLinear = (LinearLayout) moreView.findViewById(R.id.homeLinear);
		Button cancelBtn = (Button) moreView.findViewById(R.id.cancelBtn);
		// Full-width, content-height popup; moreBtn shows it at the bottom of the root view.
		morePop = new PopupWindow(moreView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		morePop.setOutsideTouchable(true);
		morePop.setTouchable(true);
		morePop.setFocusable(true);
		morePop.setAnimationStyle(R.style.AnimBottom);
		morePop.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_down_bg));

		helpLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ThemeInfoActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});

		frontLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes the menu before showing the font popup so the two never show at once.
				// fontPop is created later in initFontPopWindow, which is fine because this runs
				// only when the item is clicked.
				if (morePop.isShowing()) {
					morePop.dismiss();
				}
				fontPop.showAtLocation(view.getRootView(), Gravity.BOTTOM, 0, 0);
			}
		});

		collectLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ThemeInfoActivity.this, MyCollectionActivity.class);
				startActivity(intent);
				morePop.dismiss();
			}
		});

		homeLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ThemeInfoActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				morePop.dismiss();
			}
		});
	}

	/**
	 * 初始化字体选择弹出框。
	 */
	private void initFontPopWindow() {
		fontView = getLayoutInflater().inflate(R.layout.font_pop, null);
		RadioGroup radioGroup = (RadioGroup) fontView.findViewById(R.id.radioGroup);
		Button cancelBtn = (Button) fontView.findViewById(R.id.cancelBtn);
		// Maps the stored size to a radio index: 14→0, 16→1, 18→2, 20→3, 22→4. Any other stored
		// value keeps index 2. The mapping relies on the radio buttons being the group's children
		// in that order.
		int select = 2;
		switch (textDefaultSize) {
		case 14:
			select = 0;
			break;
		case 16:
			select = 1;
			break;
		case 18:
			select = 2;
			break;
		case 20:
			select = 3;
			break;
		case 22:
			select = 4;
			break;
	
		}
		((RadioButton) radioGroup.getChildAt(select)).setChecked(true);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// Each choice resizes both note views and saves the size with commit. For example,
				// picking mBtn stores 16, and the next onCreate reads 16 and preselects index 1.
				SharedPreferences.Editor editor = pre.edit();
				switch (i) {
				case R.id.sBtn:
					showCnNotes.setTextSize(14);
					showEnNotes.setTextSize(14);
					editor.putInt("textSize", 14);
					editor.commit();
					break;
				case R.id.mBtn:
					showCnNotes.setTextSize(16);
					showEnNotes.setTextSize(16);
					editor.putInt("textSize", 16);
					editor.commit();
					break;
				case R.id.lBtn:
					showCnNotes.setTextSize(18);
					showEnNotes.setTextSize(18);
					editor.putInt("textSize", 18);
					editor.commit();
					break;
				case R.id.xlBtn:
					showCnNotes.setTextSize(20);
					showEnNotes.setTextSize(20);
					editor.putInt("textSize", 20);
					editor.commit();
					break;
				case R.id.xxlBtn:
					showCnNotes.setTextSize(22);
					showEnNotes.setTextSize(22);
					editor.putInt("textSize", 22);
					editor.commit();
					break;
		
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fontPop.dismiss();
			}
		});

		fontPop = new PopupWindow(fontView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fontPop.setOutsideTouchable(true);
		fontPop.setTouchable(true);
		fontPop.setFocusable(true);
		fontPop.setAnimationStyle(R.style.AnimBottom);
		fontPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_pop_bg));
	}

	/**
	 * 请求数据。
	 */
	private void loadData(final int action) {
		// Action 1 is the first page load and reports through stateLayout; any other action
		// reports through a toast and a loading dialog. When offline, no request thread is
		// started.
		if (!NetworkUtils.isNetworkConnected(this)) {
			if (action == 1) {
				stateLayout.setStateType(1);
			} else {
				Toast.makeText(this, "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (action == 1) {
				stateLayout.setStateType(2);
			} else {
				// The dialog is created lazily once and reused on later submits.
				if (loadingDialog == null) {
					loadingDialog = DialogWidget.createLoadingDialog(this, "正在提交...");
				}
				loadingDialog.show();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The subheading label map is built on the worker thread along with the
					// request, and it is passed to the parser.
					HashMap<String, String> viceThemeMap = parseViceThemeMap();
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("GoName", "get_content");
						paramMap.put("vid", themeId);

						// A null result and any exception both end up as message 2, so the handler
						// shows the error toast.
						themeBean = Parse.getThemeInfo(ThemeInfoActivity.this, ConstVar.THEME_SEARCH_URL, paramMap, viceThemeMap);
						if (themeBean == null) {
							msg.what = 2;
						} else {
							msg.what = 1;
							msg.obj = themeBean;
						}
					} catch (Exception e) {
						msg.what = 2;
					}
					// Views are touched only in handleMessage, not on this worker thread.
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 解析副主题词数据。
	 */
	private HashMap<String, String> parseViceThemeMap() {
		// Turns the stored "vice_theme" JSON array into a map from each entry's "key" to "EN(CN)".
		// For example, [{"key":"a","EN":"X","CN":"Y"}] gives {a → "X(Y)"}. On a JSONException, the
		// entries parsed so far are returned.
		JSONObject jsonObject;
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			String jsonStr = (String) Tool.readObject(ThemeInfoActivity.this, "vice_theme");
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = (JSONObject) jsonArray.get(i);
				map.put(jsonObject.getString("key"), jsonObject.getString("EN") + "(" + jsonObject.getString("CN") + ")");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLinear:
			this.finish();
			break;
		case R.id.moreBtn:
			morePop.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.confirmBtn:
			// Clearing first rebuilds the selection from the flags, so confirming twice does not
			// duplicate entries.
			selectedViceThemeData.clear();
			for (int i = 0; i < viceThemeData.size(); i++) {
				if (viceThemeData.get(i).isSelected()) {
					selectedViceThemeData.add(viceThemeData.get(i));
				}
			}
			selectedViceThemeAdapter.notifyDataSetChanged();
			// The drawer closes after confirming, whether or not anything is selected.
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.closeDrawer(Gravity.RIGHT);
			}
			break;
		case R.id.searchBtn:
			if (themeBean != null) {
				String viceThemeStr = "";
				// Joins each selected item's getArg1 with commas and no trailing comma. For
				// example, items a, b and c give "a,b,c", and no items give "".
				for (int i = 0; i < selectedViceThemeData.size(); i++) {
					if (i == selectedViceThemeData.size() - 1) {
						viceThemeStr += selectedViceThemeData.get(i).getArg1();
					} else {
						viceThemeStr += selectedViceThemeData.get(i).getArg1() + ",";
					}
				}
				// The shared map is cleared first so that keys from an earlier search do not carry
				// over into this one.
				IntentData.getInstance().getParamMap().clear();
				IntentData.getInstance().getParamMap().put("GoName", "mesh_detail");
				IntentData.getInstance().getParamMap().put("post_words", themeBean.getWordEn());
				IntentData.getInstance().getParamMap().put("Post_tp", themeBean.getFlag());
				IntentData.getInstance().getParamMap().put("post_ds", themeBean.getCategoryNo());
				IntentData.getInstance().getParamMap().put("Post_AQ", viceThemeStr);
				// The checkbox states are sent as the strings "true" or "false".
				IntentData.getInstance().getParamMap().put("post_Maj", justMainCheck.isChecked() + "");
				IntentData.getInstance().getParamMap().put("post_NoExp", noExpansionCheck.isChecked() + "");

				Intent intent = new Intent();
				// The result screen is chosen by the caller tag: the clinical result screen for
				// "clinical_theme_result", and the text result screen otherwise.
				if(intentFlag.equals("clinical_theme_result")){
					intent.setClass(ThemeInfoActivity.this, ClinicalSearchResultActivity.class);
				}else{
					intent.setClass(ThemeInfoActivity.this, TextSearchResultActivity.class);
				}
				
				intent.putExtra("intent", "theme");
				intent.putExtra("keyword", themeBean.getWordEn());
				intent.putExtra("title", "主题词查询");
				startActivity(intent);
			}
			break;
		case R.id.selectViceThemeLinear:
			// Tapping the subheading row toggles the right-hand drawer that holds the full
			// subheading list.
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
			break;
		case R.id.noExpansionLinear:
			// The whole row flips its checkbox, so the user does not have to hit the box itself.
			noExpansionCheck.setChecked(!noExpansionCheck.isChecked());
			break;
		case R.id.justMainLinear:
			justMainCheck.setChecked(!justMainCheck.isChecked());
			break;
	
		}

	}

}
