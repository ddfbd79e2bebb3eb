/*
 * Shows the page from the intent's "url" extra, with an agree checkbox below it. The back area
 * closes without setting a result. The confirm button returns result code 1 with the checkbox
 * state in "isChecked", whether the box is ticked or not.
 */
package com.jalrebex.metstr.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jalrebex.metstrhd.R;

/**
 * @ClassName: DeclareActivity
 * @Description: 免责声明，显示 extra url 的页面；确定时以结果码 1 返回 isChecked（是否同意）
 */
public class DeclareActivity extends Activity implements OnClickListener {

	private LinearLayout backLinear;
	private WebView webView;
	private CheckBox checkBox;
	private Button confirmBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.declare);
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		webView = (WebView) findViewById(R.id.webView);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		backLinear.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLinear:
			// Leaving without confirming returns no result, so the caller's checkbox stays as it was.
			finish();
			break;
		case R.id.confirmBtn:
			Intent intent = new Intent();
			// The state is sent even when unchecked, so confirming can also withdraw an earlier
			// agreement.
			intent.putExtra("isChecked", checkBox.isChecked());
			// Result code 1, not RESULT_OK (-1), so the caller has to compare against 1 before it
			// reads isChecked.
			setResult(1, intent);
			finish();
			break;
		}
	}

}
