package jp.co.zalrerex.LabelPrintForBrother.Common.Print;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.brother.ptouch.sdk.PrinterStatus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.zalrerex.LabelPrintForBrother.Common.CommonDefine;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageHandler;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageView;
import jp.co.zalrerex.LabelPrintForBrother.R;

/**
 * 印刷処理の基底クラス<br>
 * Runs a job of the subclass (startPrint) on a worker thread and reports its start, progress and
 * end through the MessageHandler.
 */
public abstract class Print
{
	protected Context mContext;
	protected Printer mPrinter;
	protected MessageHandler mHandler;
	protected MessageView mMessageView;
	protected PrinterStatus mPrintResult;
	protected Boolean mShowlert = false;

	public Print(Context context, Printer printer,
			MessageHandler handler, MessageView view){
		mContext = context;
		mPrinter = printer;
		mHandler = handler;
		mMessageView = view;
		mPrintResult = new PrinterStatus();

		// The printer's progress goes to the handler, and the dialog's Cancel to the printer.
		mPrinter.setMessageHandle(mHandler, CommonDefine.MSG_SDK_EVENT);
		mMessageView.setCancelListener(new Runnable() {
			public void run() {
				mPrinter.cancel();
				mHandler.sendMessage(mHandler.obtainMessage(CommonDefine.MSG_PRINT_CANCEL));
			}
		});
	}

	/**
	 * 保存されたプリンタ設定をプリンタに設定する
	 */
	public void setPrinterInfo(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		PrinterInfo info = mPrinter.getPrinterInfo();
		info.printerModel = PrinterInfo.Model.valueOf(
				prefs.getString(CommonDefine.SETTINGS_MODEL, info.printerModel.toString()));
		info.port = PrinterInfo.Port.valueOf(prefs.getString(CommonDefine.SETTINGS_PORT, CommonDefine.NET));
		info.paperSize = PrinterInfo.PaperSize.valueOf(
				prefs.getString(CommonDefine.SETTINGS_PAPERSIZE, info.paperSize.toString()));
		info.ipAddress = prefs.getString("address", "");
		info.macAddress = prefs.getString("macAddress", "");
		mPrinter.setPrinterInfo(info);
	}

	public void setBluetoothAdapter(BluetoothAdapter adapter){
		mPrinter.setBluetooth(adapter);
	}

	/**
	 * With port FILE the job is printed into a new file in this folder.
	 */
	public void setOutputFolderPath(String path){
		PrinterInfo info = mPrinter.getPrinterInfo();
		if(info.port == PrinterInfo.Port.FILE){
			SimpleDateFormat sdf = new SimpleDateFormat("'OUT'yyyyMMdd_HHmmssSSS'.prn'", Locale.US);
			info.savePrnPath = path + File.separator + sdf.format(new Date());
			mPrinter.setPrinterInfo(info);
		}
	}

	/**
	 * Runs startPrint on a worker thread. Without an alert the call waits for the job, so that
	 * getPrinterStatus gives its result.
	 */
	public void print(Boolean showAlert) throws InterruptedException
	{
		mShowlert = showAlert;
		PrintThread printThread = new PrintThread();
		printThread.start();
		if(!showAlert){
			printThread.join();
		}
	}

	private class PrintThread extends Thread {
		@Override
		public void run() {
			mHandler.sendMessage(mHandler.obtainMessage(CommonDefine.MSG_PRINT_START));
			startPrint();
			mHandler.setResult(showResult());
			mHandler.sendMessage(mHandler.obtainMessage(CommonDefine.MSG_PRINT_END));

			if(mShowlert && mPrintResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE){
				showErrorAlert();
			}
		}
	}

	/**
	 * Shows the error text of the job in an alert, on the main thread.
	 */
	protected void showErrorAlert(){
		runOnUiThread(new Runnable(){
			public void run() {
				AlertDialog.Builder dlog = new AlertDialog.Builder(mContext);
				dlog.setTitle(mContext.getString(R.string.app_name));
				dlog.setMessage(convertErrorCodeToString(mPrintResult.errorCode));
				dlog.show();
			}
		});
	}

	public PrinterStatus getPrinterStatus(){
		return mPrintResult;
	}

	/**
	 * null when the job passed, else the text of its error.
	 */
	public String showResult(){
		if(mPrintResult.errorCode == PrinterInfo.ErrorCode.ERROR_NONE){
			return null;
		}
		return convertErrorCodeToString(mPrintResult.errorCode);
	}

	/**
	 * The string resource named after the error code.
	 */
	public String convertErrorCodeToString(PrinterInfo.ErrorCode code){
		return mContext.getString(mContext.getResources().getIdentifier(
				code.toString(), "string", mContext.getPackageName()));
	}

	public void runOnUiThread(Runnable task){
		new Handler(Looper.getMainLooper()).post(task);
	}

	protected abstract void startPrint();
}
