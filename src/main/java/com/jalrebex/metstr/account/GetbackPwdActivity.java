/*
 * Takes an account and a name, checks them locally, then posts them on a worker thread and reports
 * the server's reply on the UI thread through a Handler. The confirm click validates in onClick,
 * and getBack then shows a shared loading dialog and starts the request. The handler shows the
 * reply text and closes the screen only when the request succeeded. The back area simply finishes
 * the activity.
 */
package com.jalrebex.metstr.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.jalrebex.metstrhd.R;

import java.util.HashMap;

/**
 * @ClassName: GetbackPwdActivity
 * @Description: 找回密码
 */
@SuppressLint("HandlerLeak")
public class GetbackPwdActivity extends Activity implements View.OnClickListener {

	private LinearLayout backLinear;
	private TextView showTitle;
	private Button confirmBtn;
	private EditText inputAccount, inputName;


	/**
	 * Created lazily on the first request and reused for later ones, so repeated taps share one
	 * dialog instance.
	 */
	private Dialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getbackpwd);
		initView();
	}
	
	private void initView(){
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showTitle = (TextView) findViewById(R.id.showTitle);
		inputAccount = (EditText) findViewById(R.id.inputAccount);
		inputName = (EditText) findViewById(R.id.inputName);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		showTitle.setText("找回密码");
		backLinear.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		
	}

	/**
	 * Runs on the main thread that created the activity, so toasts and finish() are legal here
	 * even though the message is built on the worker. The worker sends 1 when reMsg.isSuccess() is
	 * true and 2 when it is false; in both cases msg.obj holds the server text.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					Toast.makeText(GetbackPwdActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				}
				
				finish();
				break;
			case 2:
				if (msg.obj != null) {
					Toast.makeText(GetbackPwdActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				}
				
				break;
			default:
				break;
			}
			// Runs after the switch so the dialog closes for every message; in case 1 this comes
			// after finish(), which only schedules teardown, so the dialog is still dismissed.
			dialogDismiss(loadingDialog);
		}
	};
	/**
	 * 找回密码
	 */
	private void getBack(final String account, final String name){
		// Offline, no dialog is shown and no thread is started; the user only sees the toast.
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络没有连接,请检查后重试", Toast.LENGTH_SHORT).show();
		} else {
			
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在处理...");
			}
			loadingDialog.show();
			
			// Network work stays off the main thread; the result reaches the UI only through
			// handler.sendMessage.
			new Thread(){
				@Override
				public void run() {
					Message msg = new Message();
					ReceiveMessage reMsg;
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						// The trimmed account and name go out under the keys "user" and "lomr" to
						// GETBACK_PWD_URL.
						paramMap.put("user", account);
						paramMap.put("lomr", name);
					
						reMsg = Parse.parseResult(GetbackPwdActivity.this, ConstVar.GETBACK_PWD_URL, paramMap);
						if (reMsg.isSuccess()) {
							msg.what = 1;
							msg.obj = reMsg.getMsg();
						} else {
							msg.what = 2;
							msg.obj = reMsg.getMsg();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A thrown exception maps to what -1, which the handler treats like any
						// unlisted code: nothing is shown and only the dialog is dismissed.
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
	 * @param dialog
	 */
	private void dialogDismiss(Dialog dialog){
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Confirm checks run in order: account not empty, account is a phone number or email, name
		// not empty, name is Chinese. The first failure toasts and returns before any request.
		// Example: "abc" passes the empty test but fails the phone/email test, so getBack is never
		// called.
		switch (v.getId()) {
		case R.id.backLinear:
			finish();
			break;
		case R.id.confirmBtn:
			String accountStr = inputAccount.getText().toString().trim();
			String nameStr = inputName.getText().toString().trim();
			if (StringUtils.isEmpty(accountStr)) {
				Toast.makeText(GetbackPwdActivity.this, "账号输入不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!StringUtils.isPhoneNumber(accountStr) && !StringUtils.isEmail(accountStr)) {
				Toast.makeText(GetbackPwdActivity.this, "账号应为邮箱或电话", Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtils.isEmpty(nameStr)) {
				Toast.makeText(GetbackPwdActivity.this, "姓名输入不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!StringUtils.isChinese(nameStr)) {
				Toast.makeText(GetbackPwdActivity.this, "姓名输入应为中文", Toast.LENGTH_SHORT).show();
				return;
			}
			
			getBack(accountStr, nameStr);
			
			break;
		default:
			break;
		}
	}

}
