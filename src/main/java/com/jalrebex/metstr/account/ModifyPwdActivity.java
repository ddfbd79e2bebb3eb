/*
 * Lets a signed-in user change their password. A button tap checks the three trimmed fields on the
 * UI thread and compares the old password with the stored "user" object, then sends the change
 * from a background thread. The worker reports back through the handler: what 1 carries the server
 * message on success, and what 2 carries failure text. The handler shows a toast, finishes the
 * activity on success and always dismisses the loading dialog that modifyPwd showed. The stored
 * user object is rewritten with the new password only after the server reports success.
 */
package com.jalrebex.metstr.account;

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
import com.jalrebex.metstr.bean.UserInfo;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.R;

import java.util.HashMap;

public class ModifyPwdActivity extends Activity implements View.OnClickListener {
	private LinearLayout backLinear;
	private TextView showTitle;
	private EditText inputOldPwd;
	private EditText inputNewPwd;
	private EditText inputNewAgain;
	private Button modifyBtn;
	private Dialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypwd);
		initView();
	}

	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showTitle = (TextView) findViewById(R.id.showTitle);
		inputOldPwd = (EditText) findViewById(R.id.inputOldPwd);
		inputNewPwd = (EditText) findViewById(R.id.inputNewPwd);
		inputNewAgain = (EditText) findViewById(R.id.inputNewAgain);
		modifyBtn = (Button) findViewById(R.id.modifyBtn);
		
		showTitle.setText("修改密码");
		
		backLinear.setOnClickListener(this);
		modifyBtn.setOnClickListener(this);
	}
	
	/**
	 * The checks run in order and stop at the first failure, so only one toast ever appears. For
	 * example, old "a", new "a" and confirm "a" fail the "same as old" check before the confirm
	 * match is tested.
	 */
	private void modifyPwd() {
		String oldPwd = inputOldPwd.getText().toString().trim();
		String newPwd = inputNewPwd.getText().toString().trim();
		String certainPwd = inputNewAgain.getText().toString().trim();
		if(StringUtils.isEmpty(oldPwd)) {
			Toast.makeText(this, "原始密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(newPwd)) {
			Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(certainPwd)) {
			Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(oldPwd.equals(newPwd)) {
			Toast.makeText(this, "新密码不能与老密码一样", Toast.LENGTH_SHORT).show();
		}else if(!newPwd.equals(certainPwd)) {
			Toast.makeText(this, "新密码和确认密码不同", Toast.LENGTH_SHORT).show();
		}else {
			UserInfo user = (UserInfo) Tool.readObject(ModifyPwdActivity.this, "user");
			// The local old-password comparison is skipped when no user or no stored password
			// exists, so the request then goes ahead without it.
			if(user != null && user.getPwd() != null) {
				if(!oldPwd.equals(user.getPwd())) {
					Toast.makeText(this, "原始密码输入有误", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The dialog is created on the first attempt and reused on later taps.
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(ModifyPwdActivity.this, "正在处理中...");
			}
			loadingDialog.show();
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						// The user is read again on the worker thread. Any exception here or in
						// the request lands in the catch block, which sends what 2 with the fixed
						// text "修改失败".
						UserInfo user = (UserInfo) Tool.readObject(ModifyPwdActivity.this, "user");
						paramMap.put("username", user.getUserPhone());
						// The "password" entry carries the stored old password, while the new one
						// goes under "Post_oaiq".
						paramMap.put("password", user.getPwd());
						paramMap.put("Post_zwfd", user.getUserPhone()); //电话 
						paramMap.put("Post_oaiq", newPwd); //密码
						paramMap.put("Post_lomr", user.getUserName()); //姓名
						paramMap.put("Post_vcgh", user.getEmail()); //邮箱
						ReceiveMessage reMsg = Parse.parseResult(ModifyPwdActivity.this, ConstVar.MODIFY_PWD_URL, paramMap);
						if(reMsg.isSuccess()) {
							// The local copy is updated only after the server accepts the change.
							// A failed request therefore leaves the old password in place for the
							// next old-password check.
							user.setPwd(newPwd);
							Tool.saveObject(ModifyPwdActivity.this, user, "user");
							msg.what = 1;
							msg.obj = reMsg.getMsg();
						}else {
							msg.what = 2;
							msg.obj = reMsg.getMsg();
						}
					} catch (Exception e) {
						msg.what = 2;
						msg.obj = "修改失败";
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}

			}.start();
		}
	}
	
	/**
	 * Bound to the main thread's looper, so the toasts, finish and dialog dismissal run on the UI
	 * thread. Case 2 shows the text only when it is non-null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(ModifyPwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
				ModifyPwdActivity.this.finish();
				break;
			case 2:
				String error = (String) msg.obj;
				if(error != null) {
					Toast.makeText(ModifyPwdActivity.this, error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Runs after every result, so the dialog never stays up. The isShowing check skips a
			// dialog that is already gone.
			if(loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifyBtn:
			modifyPwd();
			break;
		case R.id.backLinear:
			finish();
			break;
		}
	}
	
}
