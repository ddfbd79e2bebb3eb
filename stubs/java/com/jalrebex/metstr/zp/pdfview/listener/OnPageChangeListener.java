/*
 * Stand-in for the PDF viewer library's page-change listener (the library is not served by any registry).
 */
package com.jalrebex.metstr.zp.pdfview.listener;

public interface OnPageChangeListener {

	void onPageChanged(int page, int pageCount);
}
