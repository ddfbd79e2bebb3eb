/*
 * Checks that the login fields are not empty, posts the account and password on a worker thread
 * and, on success, returns result code 1 to the caller and closes. onCreate registers the activity
 * with MyApplication and pre-fills the account from the cached UserInfo. onClick routes to
 * registration, password recovery or login. The Handler turns the worker's message into a toast or
 * a finish and dismisses the shared loading dialog.
 */
package com.jalrebex.metstr.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.jalrebex.metstr.common.UserInfoManager;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.HashMap;

/**
 * @ClassName: LoginActivity
 * @Description: 登陆
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements OnClickListener {

	private LinearLayout backLinear;
	private TextView showTitle, registerBtn, getbackBtn;
	private Button loginBtn;
	private EditText inputName, inputPwd;

	/**
	 * Built on the first login attempt and reused afterwards; the handler dismisses it after every
	 * reply.
	 */
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		MyApplication.getInstance().addActivity(this);
		initView();
		
		// Only the account field is filled from the stored user, and only when a non-empty login
		// account exists; the password is always typed.
		UserInfo user  = UserInfoManager.getUserInfo(this);
		if (user != null && !StringUtils.isEmpty(user.getLoginAccount())) {
			inputName.setText(user.getLoginAccount());
		}
	}

	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showTitle = (TextView) findViewById(R.id.showTitle);
		registerBtn = (TextView) findViewById(R.id.registerBtn);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		getbackBtn = (TextView) findViewById(R.id.getbackBtn);
		inputName = (EditText) findViewById(R.id.inputName);
		inputPwd = (EditText) findViewById(R.id.inputPwd);

		showTitle.setText("登陆");
		backLinear.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		getbackBtn.setOnClickListener(this);
	}

	/**
	 * what 1 sets result code 1 before finish, so the activity that started this screen can detect
	 * a completed login; setResult has to come first because the result is delivered when
	 * finishing. 2 shows the server message, and -1 from an exception reaches default and only
	 * closes the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setResult(1);// 设置返回码
				finish();
				break;
			case 2:
				Toast.makeText(LoginActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			dialogDismiss(loadingDialog);
		}
	};

	/**
	 * 登陆
	 */
	private void login(final String name, final String pwd) {
		// Offline, only a toast is shown: no dialog and no thread.
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络没有连接,请检查后重试", Toast.LENGTH_SHORT).show();
		} else {

			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在登陆...");
			}
			loadingDialog.show();

			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					ReceiveMessage reMsg;
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						// The trimmed account and password go out under "username" and "password"
						// to LOGIN_URL through Parse.parseLoginResult.
						paramMap.put("username", name);
						paramMap.put("password", pwd);

						reMsg = Parse.parseLoginResult(LoginActivity.this,
								ConstVar.LOGIN_URL, paramMap);
						if (reMsg.isSuccess()) {
							msg.what = 1;
							msg.obj = reMsg.getMsg();
						} else {
							msg.what = 2;
							msg.obj = reMsg.getMsg();
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * 关闭Dialog
	 * 
	 * @param dialog
	 */
	private void dialogDismiss(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLinear:
			finish();
			break;
		case R.id.registerBtn:
			// intent is declared in this case and reused by the getbackBtn case, since all cases
			// of the switch share one scope.
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.getbackBtn:
			intent = new Intent(LoginActivity.this, GetbackPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.loginBtn:
			String nameStr = inputName.getText().toString().trim();
			String pwdStr = inputPwd.getText().toString().trim();
			// Only emptiness is checked here, unlike the recovery screen; the password is trimmed
			// too, so leading or trailing spaces are never sent.
			if (StringUtils.isEmpty(nameStr)) {
				Toast.makeText(LoginActivity.this, "输入账号不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(pwdStr)) {
				Toast.makeText(LoginActivity.this, "输入密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				login(nameStr, pwdStr);
			}
			break;
		default:
			break;
		}
	}

}
