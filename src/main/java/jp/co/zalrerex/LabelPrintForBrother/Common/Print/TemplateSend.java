/*
 * Sends a template file to the printer, prints the template found under that file's name, or both,
 * on a background thread. send stores the two flags and the alert setting, then starts SendThread.
 * SendThread posts MSG_TRANSFER_START, transfers the file, looks the template up by file name and
 * prints it. It then posts MSG_PRINT_END and finally either shows the error alert or calls the
 * listener. setFilePath must come first, because both steps read mFilePath.
 */
package jp.co.zalrerex.LabelPrintForBrother.Common.Print;

import android.content.Context;
import android.os.Message;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.brother.ptouch.sdk.PrinterStatus;
import com.brother.ptouch.sdk.TemplateInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import jp.co.zalrerex.LabelPrintForBrother.Common.CommonDefine;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageHandler;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageView;

public class TemplateSend extends Print
{
	/**
	 * Called from SendThread, not from the UI thread, with the final status.
	 */
	public interface TemplateSendListener extends EventListener {
		public void finish(PrinterStatus result);
	}
	
	private String mFilePath;
	private Boolean mTransfer;
	private Boolean mPrint;
	private TemplateSendListener mListener = null;
	
	public TemplateSend(Context context, Printer printer,
			MessageHandler handler, MessageView view){
		super(context, printer, handler, view);
	}
	
	public void setFilePath(String path){
    	mFilePath = path;
    }
	
	public void setListener(TemplateSendListener listener){
		mListener = listener;
	}
	
	/**
	 * Returns at once. The work runs on SendThread, which reports the start
	 * (MSG_TRANSFER_START) and the end (MSG_PRINT_END) through mHandler.
	 */
	public void send (Boolean transfer, Boolean print, Boolean showlert) throws InterruptedException
	{
		mTransfer = transfer;
		mPrint = print;
		mShowlert = showlert;
		SendThread sender = new SendThread();
		
		sender.start();
	}
	
	private class SendThread extends Thread {
		
	    @Override
		public void run() {
	    	// sending started
	    	Message msg = mHandler.obtainMessage(CommonDefine.MSG_TRANSFER_START);
			mHandler.sendMessage(msg);
	    	
			// Gives a status object even when both flags are false.
			mPrintResult = new PrinterStatus();
			if(mTransfer){
				mPrintResult = mPrinter.transfer(mFilePath);
			}
			
			// This step runs whatever the transfer returned, and its status replaces the
			// transfer's status.
			if(mPrint){
				List<TemplateInfo> tmplList = new ArrayList<TemplateInfo>();
			    mPrintResult = mPrinter.getTemplateList(tmplList);
			    if(mPrintResult.errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
			    {
			    	String strFileName = getNameWithoutExtension(new File(mFilePath));
			    	// Preset so that a list with no matching name reports
			    	// ERROR_TEMPLATE_NOT_EXIST, and a match overwrites it with the flush status.
			    	// For example, for "/sdcard/ship.lbx" the loop compares "ship" with each
			    	// tmpl.fileName.
			    	mPrintResult.errorCode = PrinterInfo.ErrorCode.ERROR_TEMPLATE_NOT_EXIST;
			    	for(TemplateInfo tmpl: tmplList)
				    {
			    		if(strFileName.equals(tmpl.fileName))
			    		{
			    			mPrinter.startCommunication();
			    			mPrinter.startPTTPrint(tmpl.key, null);
			    			mPrintResult = mPrinter.flushPTTPrint();
			    			mPrinter.endCommunication();
			    			break;
			    		}
			    	}
			    }
			}

			// sending finished
			if(showResult() == null){
	        	msg = mHandler.obtainMessage(CommonDefine.MSG_PRINT_END);
	    		mHandler.sendMessage(msg);
	        }else {
	        	mHandler.setResult(showResult());
	        	msg = mHandler.obtainMessage(CommonDefine.MSG_PRINT_END);
	    		mHandler.sendMessage(msg);
	        }
	        
	        // The listener is called only when no alert is shown, which means alerts are off or
	        // the status is ERROR_NONE.
	        if(mShowlert && mPrintResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE){
	        	showErrorAlert();
			}else{
				if(mListener != null)
					mListener.finish(mPrintResult);
			}
		}
	}
	
	/**
	 * Cuts at the last dot, so "a.b.lbx" gives "a.b". A name with no dot gives "".
	 */
	private String getNameWithoutExtension(File file) {
	     String fileName = file.getName();
	     int dotIndex = fileName.lastIndexOf('.');
	     return (dotIndex == -1) ? "" : fileName.substring(0, dotIndex);
	}

	/**
	 * Left empty, because all the work for this class runs in SendThread.
	 */
	@Override
	protected void startPrint() {
		
	}
}
