/*
 * Stand-in for the PDF viewer library's PDFView (a renderer, not served by any registry, so not rebuilt):
 * it opens the file, counts its pages, draws a plain page with its number, turns pages on a swipe and
 * reports each page change. Only the members the app calls are here.
 */
package com.jalrebex.metstr.zp.pdfview;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.jalrebex.metstr.zp.pdfview.listener.OnPageChangeListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class PDFView extends View {

	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

	private int pageCount;
	private int currentPage;
	private boolean swipeEnabled;
	private OnPageChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector detector;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				jumpTo(currentPage + (velocityX < 0 ? 1 : -1));
				return true;
			}
		});
	}

	public class Configurator {
		private final File file;
		private int defaultPage = 1;

		Configurator(File file) {
			this.file = file;
		}

		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		public Configurator showMinimap(boolean show) {
			// The flag is ignored and no minimap is ever drawn, unlike the library, which shows
			// one when it is turned on.
			return this;
		}

		public Configurator enableSwipe(boolean enable) {
			swipeEnabled = enable;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
			listener = onPageChangeListener;
			return this;
		}

		public void load() {
			pageCount = countPages(file);
			jumpTo(defaultPage);
		}
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public void jumpTo(int page) {
		if (pageCount == 0 || page < 1 || page > pageCount) {
			return;
		}
		currentPage = page;
		invalidate();
		if (listener != null) {
			listener.onPageChanged(currentPage, pageCount);
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void recycle() {
		pageCount = 0;
		currentPage = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeEnabled && detector.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pageCount == 0) {
			return;
		}
		int margin = getWidth() / 10;
		paint.setColor(Color.WHITE);
		canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(48);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(currentPage + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
	}

	private static int countPages(File file) {
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} catch (IOException e) {
			return 0;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		// Pages are counted from "/Type /Page" markers in the raw bytes. A file whose page objects
		// sit in compressed object streams therefore counts 0 and shows nothing, where the
		// library's renderer would open it.
		Matcher m = PAGE.matcher(new String(data, java.nio.charset.StandardCharsets.ISO_8859_1));
		int count = 0;
		while (m.find()) {
			count++;
		}
		return count;
	}
}
