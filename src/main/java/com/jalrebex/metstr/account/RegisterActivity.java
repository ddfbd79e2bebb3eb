/*
 * Collects registration details, validates them and submits them to the register endpoint on a
 * background thread. onClick first requires the disclaimer checkbox to be ticked. It then checks
 * that no trimmed field is empty, that the account is a phone number or an email, that the name is
 * Chinese and that the email is valid, and only then calls register. register checks connectivity,
 * shows a reused loading dialog and starts the request. The handler maps what 1 to a success toast
 * and finish, 2 to the server's message and -1 to a generic error, and it dismisses the dialog in
 * every case. The disclaimer link opens DeclareActivity, and a result code 1 sets the checkbox
 * from that screen's "isChecked" extra.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.bean.ReceiveMessage;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class RegisterActivity extends Activity implements View.OnClickListener{
	private EditText inputAccount; //账号
	private EditText inputPwd; //密码
	private EditText inputName; //姓名
	private EditText inputOffice; //办公电话
	private EditText inputEmail; //邮箱
	private EditText inputPublicAccount; //公众号
	private Dialog loadingDialog;
	private TextView showTitle;
	private LinearLayout backLinear;
	private Button registerBtn;
	private CheckBox checkBox;
	private TextView showDeclaration;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Adds this activity to the list kept by the MyApplication instance.
		MyApplication.getInstance().addActivity(this);
		initView();
	}
	
	private void initView() {
		showTitle = (TextView) findViewById(R.id.showTitle);
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		inputAccount = (EditText) findViewById(R.id.inputAccount);
		inputPwd = (EditText) findViewById(R.id.inputPwd);
		inputName = (EditText) findViewById(R.id.inputName);
		inputOffice = (EditText) findViewById(R.id.inputOffice);
		inputEmail = (EditText) findViewById(R.id.inputEmail);
		inputPublicAccount = (EditText) findViewById(R.id.inputPublicAccount);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		showDeclaration = (TextView) findViewById(R.id.showDeclaration);
		
		registerBtn.setOnClickListener(this);
		backLinear.setOnClickListener(this);
		showDeclaration.setOnClickListener(this);
		showTitle.setText("注册");
	}
	
	/**
	 * 开始注册
	 */
	private void register(final String account,final String pwd,final String name,
							final String office,final String email,final String publicAccount){
		// Connectivity is checked before the dialog is created, so an offline tap only shows a
		// toast and starts no thread.
		if(!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络没有连接,请检查后重试", Toast.LENGTH_SHORT).show();
		}else{
			if(loadingDialog == null){
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在注册...");
			}
			loadingDialog.show();
			new Thread() {
				public void run() {
					// Exactly one branch sets the message. On success obj stays null, on a server
					// failure it holds the server's text, and on an exception it holds the
					// exception itself, which the handler never reads.
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("Post_zwfd", account); //账号
						paramMap.put("Post_oaiq", pwd); //密码
						paramMap.put("Post_lomr", name); //姓名
						paramMap.put("Post_yfjk", office); //电话
						paramMap.put("Post_vcgh", email); //邮箱
						paramMap.put("Post_uxej", publicAccount); //公众号
						ReceiveMessage reMsg = Parse.parseResult(RegisterActivity.this, ConstVar.REGISTER_URL, paramMap);
						if(reMsg.isSuccess()) {
							msg.what = 1;
						}else {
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
	 * The dismiss is guarded against null because the dialog exists only after the first online
	 * attempt.
	 */
	private void dialogDismiss(Dialog dialog){
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
				RegisterActivity.this.finish();
				break;
			case 2:
				// The server's message is shown as returned, with no fallback text.
				Toast.makeText(RegisterActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(RegisterActivity.this, "数据请求错误", Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs after every outcome, including any what value not listed above.
			dialogDismiss(loadingDialog);
		}

	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode rather than requestCode, and only result code 1 changes the box.
		// When the extra is absent, the default true ticks it.
		switch (resultCode) {
		case 1:
			boolean isChecked = data.getBooleanExtra("isChecked", true);
			checkBox.setChecked(isChecked);
			break;
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerBtn:
			// The checkbox gate comes first, so an unticked box shows the disclaimer toast without
			// validating any field.
			if(checkBox.isChecked()) {
				String accountStr = inputAccount.getText().toString().trim();
				String pwdStr = inputPwd.getText().toString().trim();
				String nameStr = inputName.getText().toString().trim();
				String officeStr = inputOffice.getText().toString().trim();
				String emailStr = inputEmail.getText().toString().trim();
				String publicAccountStr = inputPublicAccount.getText().toString().trim();
				if(StringUtils.isEmpty(accountStr) 
						|| StringUtils.isEmpty(pwdStr) 
						|| StringUtils.isEmpty(nameStr)
						|| StringUtils.isEmpty(officeStr) 
						|| StringUtils.isEmpty(emailStr) 
						|| StringUtils.isEmpty(publicAccountStr)) {
					Toast.makeText(this, "输入不能有空", Toast.LENGTH_SHORT).show();
					return;
				}else if(!StringUtils.isPhoneNumber(accountStr) && !StringUtils.isEmail(accountStr)) {
					Toast.makeText(this, "账号应为邮箱或手机号码", Toast.LENGTH_SHORT).show();
					return;
				}else if(!StringUtils.isChinese(nameStr)) {
					Toast.makeText(this, "姓名输入应为中文", Toast.LENGTH_SHORT).show();
					return;
				}else if(!StringUtils.isEmail(emailStr)) {
					Toast.makeText(this, "邮箱格式错误", Toast.LENGTH_SHORT).show();
					return;
				}else {
					register(accountStr, pwdStr, nameStr, officeStr, emailStr, publicAccountStr);
				}
			}else {
				Toast.makeText(this, "您尚未同意免责声明", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.backLinear:
			finish();
			break;
		case R.id.showDeclaration:
			// The page loaded is the bundled rule.html asset. Request code 0 is never inspected in
			// onActivityResult.
			Intent intent = new Intent(this, DeclareActivity.class);
			intent.putExtra("url", "file:///android_asset/rule.html");
			startActivityForResult(intent, 0);
			break;
		}
	}
	
}
