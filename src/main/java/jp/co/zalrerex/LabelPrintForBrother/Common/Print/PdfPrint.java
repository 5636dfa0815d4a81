/*
 * Prints a range of PDF pages through Print's worker thread. setFilePath and setPrintPage must be
 * called before print, which calls startPrint. startPrint sends one printPDF call per page, and
 * mPrintResult keeps the status that print reports.
 */
package jp.co.zalrerex.LabelPrintForBrother.Common.Print;

import android.content.Context;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;

import jp.co.zalrerex.LabelPrintForBrother.Common.MessageHandler;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageView;

/**
 * Prints the pages start to end of a PDF file.
 */
public class PdfPrint extends Print
{
	private String mFilePath = null;
	/**
	 * Pages count from 1; the defaults print the first page only.
	 */
	private int mStartPage = 1;
	private int mEndPage = 1;

	public PdfPrint(Context context, Printer printer,
			MessageHandler handler, MessageView view){
		super(context, printer, handler, view);
	}

	public int getPdfPages(String path){
		// Gives the page count, which bounds the end page a caller passes to setPrintPage.
		return mPrinter.getPDFPages(path);
	}

	public void setFilePath(String path){
		mFilePath = path;
	}

	public void setPrintPage(int start, int end){
		mStartPage = start;
		mEndPage = end;
	}

	@Override
	protected void startPrint(){
		// Pages print in turn; the first error stops the rest.
		for(int page = mStartPage; page <= mEndPage; page++){
			// Each page overwrites mPrintResult, so it ends with the first failure or the last
			// page's success. If start > end no page is sent and the previous status stays.
			mPrintResult = mPrinter.printPDF(mFilePath, page);
			if(mPrintResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE){
				break;
			}
		}
	}
}
