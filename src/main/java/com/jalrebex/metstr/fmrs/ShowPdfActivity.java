/*
 * Displays a PDF file whose path comes from the "path" intent extra, using the PDFView widget.
 * display loads it from the first page with swipe enabled and this activity as the page listener.
 * onPageChanged keeps a "page / count" label current, and onDestroy calls recycle on the view.
 */
package com.jalrebex.metstr.fmrs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.zp.pdfview.PDFView;
import com.jalrebex.metstr.zp.pdfview.listener.OnPageChangeListener;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.io.File;

public class ShowPdfActivity extends Activity implements OnPageChangeListener {

	private LinearLayout backLinear;
	private TextView showTitle,showPage;
	private PDFView pdfView;
	/**
	 * Passed to defaultPage when the file loads; it is not changed anywhere in this class.
	 */
	private int pageNum = 1;
	private int lastProgress = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showpdf);
		MyApplication.getInstance().addActivity(this);
		
		String filePath = getIntent().getStringExtra("path");
		
		initView();
		
		display(filePath);
	}
	
	private void initView(){
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showTitle = (TextView) findViewById(R.id.showTitle);
		pdfView = (PDFView) findViewById(R.id.pdfView);
		showPage = (TextView) findViewById(R.id.showPage);
		
		showTitle.setText("PDF全文");
		
		backLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void display(String fileName){
		// A null or empty path shows a toast instead, and the view is never loaded.
		if (!StringUtils.isEmpty(fileName)){
			pdfView.fromFile(new File(fileName))
			.defaultPage(pageNum)
			.showMinimap(false)
			.enableSwipe(true)
			.onPageChange(this)
			.load();
		} else {
			Toast.makeText(ShowPdfActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
		// For page 3 of a 10-page file the label reads "3 / 10".
		showPage.setText(new StringBuilder().append(page).append(" / ").append(pageCount).toString());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so the view is recycled on every destroy, including when no
		// file was loaded.
		pdfView.recycle();
	}

}
