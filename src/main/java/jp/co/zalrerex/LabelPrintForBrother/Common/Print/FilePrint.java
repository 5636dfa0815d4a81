package jp.co.zalrerex.LabelPrintForBrother.Common.Print;

import android.content.Context;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;

import jp.co.zalrerex.LabelPrintForBrother.Common.MessageHandler;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageView;

/**
 * Prints image and .prn files, or asks the printer's status.
 */
public class FilePrint extends Print
{
	private String[] mFilePaths = null;
	private boolean mStatusOnly = false;

	public FilePrint(Context context, Printer printer,
			MessageHandler handler, MessageView view){
		super(context, printer, handler, view);
	}

	public void setFilePaths(String[] paths){
		mFilePaths = paths;
	}

	/**
	 * Asks the printer's status the same way print runs a job.
	 */
	public void getPrinterStatusProcess(Boolean showAlert) throws InterruptedException
	{
		mStatusOnly = true;
		print(showAlert);
	}

	@Override
	protected void startPrint(){
		if(mStatusOnly){
			mPrintResult = mPrinter.getPrinterStatus();
			return;
		}
		// Files print in turn; the first error stops the rest.
		for(String path : mFilePaths){
			mPrintResult = mPrinter.printFile(path);
			if(mPrintResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE){
				break;
			}
		}
	}
}
