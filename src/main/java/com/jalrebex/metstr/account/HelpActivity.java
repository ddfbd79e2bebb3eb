/*
 * Shows the static help layout and nothing else. The back area closes the screen, and no data is
 * loaded or returned to the caller.
 */
package com.jalrebex.metstr.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.jalrebex.metstrhd.R;

/**
 * @ClassName: HelpActivity
 * @Description: 使用帮助，介绍各模块的功能
 */
public class HelpActivity extends Activity {

	private LinearLayout backLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		backLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
