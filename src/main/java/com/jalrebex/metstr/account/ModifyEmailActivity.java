/*
 * Replaces the user's email. It reads the cached UserInfo stored under key "user", sends it with
 * the new address on a worker thread and, on success, rewrites the cached object before reporting
 * back through a Handler. The newEmail field is shared by the click path, the worker and the
 * handler, and the loading dialog is created once and closed after each reply.
 */
package com.jalrebex.metstr.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.bean.ReceiveMessage;
import com.jalrebex.metstr.bean.UserInfo;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.R;

import java.util.HashMap;

/**
 * @ClassName: ModifyEmailActivity
 * @Description: 修改邮箱
 */
public class ModifyEmailActivity extends Activity {
	private LinearLayout backLinear;
	private TextView showTitle;
	private Button modifyBtn;
	private EditText inputNewEmail;
	private TextView showOldEmail;

	private Dialog loadingDialog;
	/**
	 * Set in modifyEmail before the thread starts and read later by both the worker and the
	 * handler; each tap overwrites it.
	 */
	String newEmail;

	/**
	 * On what 1 a fixed success toast is shown instead of the server text, the label is updated
	 * and the screen closes. On 2 the String in msg.obj is shown if it is not null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(ModifyEmailActivity.this, "邮箱修改成功",
						Toast.LENGTH_SHORT).show();
				showOldEmail.setText(newEmail);
				finish();
				break;
			case 2:
				String error = (String) msg.obj;
				if (error != null) {
					Toast.makeText(ModifyEmailActivity.this, error,
							Toast.LENGTH_SHORT).show();

				}
				break;
			default:
				break;
			}
			// Checks isShowing as well as null, so a reply arriving after the dialog was already
			// closed does nothing here.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify);
		initView();
	}

	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showTitle = (TextView) findViewById(R.id.showTitle);
		showOldEmail = (TextView) findViewById(R.id.showOldEmail);
		inputNewEmail = (EditText) findViewById(R.id.inputNewEmail);
		modifyBtn = (Button) findViewById(R.id.modifyBtn);
		// The stored object may be absent, so the label is set only when both the user and its
		// email are non-null.
		UserInfo user = (UserInfo) Tool.readObject(this, "user");

		showTitle.setText("修改邮箱");
		if (user != null && user.getEmail() != null) {
			showOldEmail.setText("原始邮箱:" + user.getEmail());
		}
	
		backLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		modifyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyEmail();
			}
		});
	}

	private void modifyEmail() {
		// Only emptiness is checked; there is no format test and no network check before the
		// thread starts.
		newEmail = inputNewEmail.getText().toString().trim();
		if (StringUtils.isEmpty(newEmail)) {
			Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this,
						"正在处理中...");
			}
			loadingDialog.show();

			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					ReceiveMessage reMsg;
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						// 读取用户信息
						UserInfo user = (UserInfo) Tool.readObject(
								ModifyEmailActivity.this, "user");

						// The same phone and password go out twice, under "username"/"password"
						// and under the "Post_" keys, together with the stored name and office
						// and, under "Post_vcgh", the new email. If readObject returned null,
						// these calls throw and the catch reports failure.
						paramMap.put("username", user.getUserPhone());
						paramMap.put("password", user.getPwd());

						paramMap.put("Post_zwfd", user.getUserPhone());
						paramMap.put("Post_oaiq", user.getPwd());
						paramMap.put("Post_lomr", user.getUserName());
						paramMap.put("Post_yfjk", user.getUserOffice());

						paramMap.put("Post_vcgh", newEmail);
						reMsg = Parse.parseResult(ModifyEmailActivity.this,
								ConstVar.MODIFY_PWD_URL, paramMap);
						// The cache is rewritten only after the server reports success, so a
						// refused request leaves the stored email unchanged.
						if (reMsg.isSuccess()) {
							// 修改的时候同时更改缓存
							user.setEmail(newEmail);
							Tool.saveObject(ModifyEmailActivity.this, user,
									"user");
							msg.what = 1;
							msg.obj = reMsg.getMsg();
						} else {
							msg.what = 2;
							msg.obj = reMsg.getMsg();
						}
					} catch (Exception e) {
						// Any exception, including one from reading or saving the cache, becomes
						// what 2 with a fixed message, so the handler's cast to String always sees
						// a String.
						msg.what = 2;
						msg.obj = "修改失败";
						e.printStackTrace();

					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

}
