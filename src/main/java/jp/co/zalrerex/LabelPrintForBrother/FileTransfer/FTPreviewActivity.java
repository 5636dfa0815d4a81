/*
 * Shows a selected file as a hex dump and prints it when it is a .prn file. The path arrives in
 * the selectFile extra; each window focus change maps the file read-only and hands the buffer to
 * BinaryListAdapter. The send button builds a new Printer and passes the single path to a
 * FilePrint, after the same USB permission check that template sends use.
 */
package jp.co.zalrerex.LabelPrintForBrother.FileTransfer;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import jp.co.zalrerex.LabelPrintForBrother.Common.CommonDefine;
import jp.co.zalrerex.LabelPrintForBrother.Common.CommonInfo;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageHandler;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageView;
import jp.co.zalrerex.LabelPrintForBrother.Common.Print.FilePrint;
import jp.co.zalrerex.LabelPrintForBrother.Common.Print.Print;
import jp.co.zalrerex.LabelPrintForBrother.LPBaseActivity;
import jp.co.zalrerex.LabelPrintForBrother.R;

public class FTPreviewActivity extends LPBaseActivity implements View.OnClickListener{

	/**
	 * Action of the broadcast that carries the user's answer to a USB permission request.
	 */
	protected static final String ACTION_USB_PERMISSION
			= "com.android.example.USB_PERMISSION";
	// ファイル名
	private String mFilename = null;

	/**
	 * Created anew on each press of the send button.
	 */
	private Printer mPrinter;

	private Button mSendButton; // ボタン

	private  Print myPrint = null;

	MessageHandler mHandler = null;
	MessageView mMessageView = null;

	CommonInfo gInfo;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ftpreview);

		mContext = this;
		gInfo = (CommonInfo) getApplication();

		Intent intent = getIntent();
		// Full path built by FTFileListActivity; the screen has nothing to show or print without
		// it.
		mFilename = intent.getStringExtra("selectFile");

		mSendButton = (Button) findViewById(R.id.sendBTFT);
		mSendButton.setOnClickListener(this);

		// The handler and message view must exist before printFiles or checkUSB post messages.
		initObjects();

	}

	/**
	 * Runs on every focus gain and loss, so the file is mapped again and the list's adapter
	 * replaced each time.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);

		FileChannel fc = null;

		try {
			//バイナリファイルの読み込み
			File file= new File(mFilename);
			FileInputStream fis = new FileInputStream(file);
			fc = fis.getChannel();
			// The whole file is mapped from offset 0; a mapping stays valid after its channel is
			// closed below.
			MappedByteBuffer mapBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());

			//アダプター作成
			ListView listView = (ListView)findViewById(R.id.listView);
			BinaryListAdapter adapter = new BinaryListAdapter(this, mapBuffer);
			listView.setAdapter(adapter);

		}catch( IOException e ){
			// A file that cannot be opened leaves the list as it was and the error is only logged;
			// fc is then still null, and the close below throws into the empty catch.
			e.printStackTrace();

		}finally{
			//ファイルを閉じる
			try{ fc.close(); }catch( Exception ignore ){}
		}
	}

	@Override
	public void onClick(View v){
		if(v==mSendButton){
			mPrinter = new Printer();
			// Only .prn files are printed, matched case-insensitively; for any other file the
			// button does nothing.
			if(mFilename.toLowerCase().endsWith(".prn")) {
				// FilePrint takes an array of paths; here it holds just the selected file.
				String[] pathList = new String[1];
				pathList[0] = mFilename;
				printFiles(pathList);
			}
		}
	}

	//===========================================================================
	// Function Name : initObjects
	// Description   : Create objects.
	//===========================================================================
	private void initObjects(){
		mMessageView = new MessageView(this);
		mHandler = new MessageHandler(this ,mMessageView);
	}

	//=======================================================================================
	// 印刷ファイル印刷
	//=======================================================================================
	public void printFiles(String[] Filepath) {
		PrinterInfo printerInfo = mPrinter.getPrinterInfo();

		myPrint = new FilePrint( mContext, mPrinter, mHandler, mMessageView);
		myPrint.setPrinterInfo();


		if(printerInfo.port == PrinterInfo.Port.BLUETOOTH){
			myPrint.setBluetoothAdapter(getBluetoothAdapter());
		}
		((FilePrint) myPrint).setFilePaths(Filepath);
		// The output folder comes from the application-wide settings.
		myPrint.setOutputFolderPath(gInfo.OutputFilesPath);

		if(checkUSB(mPrinter)){
			try {
				// Runs only once checkUSB allows it; an interruption is only logged.
				myPrint.print(true);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	//============================================================================
	// BlueTooth関係
	//============================================================================
	private BluetoothAdapter getBluetoothAdapter() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(bluetoothAdapter != null) {
			if(!bluetoothAdapter.isEnabled()){
				Intent btEnableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				btEnableIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Returns without waiting for the user to enable Bluetooth.
				startActivity(btEnableIntent);
			}
		}
		return bluetoothAdapter;
	}

	// ==================================================
	// USB関係
	// ==================================================
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	protected boolean checkUSB(Printer myPrinter){
		// Ports other than USB return true. For USB, true means that permission was granted;
		// before that it is requested and false is returned.
		if (myPrinter.getPrinterInfo().port == PrinterInfo.Port.USB) {
			//Checking for the availability of USB
			//Not support below OS version 3.1
			//Check for permission
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
				Message msg = mHandler.obtainMessage(CommonDefine.MSG_WROMG_OS);
				mHandler.sendMessage(msg);
				return false;
			} else {
				UsbManager myUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
				UsbDevice myUsbDevice = myPrinter.getUsbDevice(myUsbManager);
				if (myUsbDevice == null) {
					Message msg = mHandler.obtainMessage(CommonDefine.MSG_NO_USB);
					mHandler.sendMessage(msg);
					return false;
				} else if (!myUsbManager.hasPermission(myUsbDevice)) {
					//Creating an intent for notification of permission.
					PendingIntent pi = PendingIntent.getBroadcast(
							this,
							0,
							new Intent(ACTION_USB_PERMISSION),
							0
					);
					// The answer comes back as a broadcast carrying ACTION_USB_PERMISSION; once it
					// is granted, a later press of the button prints.
					myUsbManager.requestPermission(myUsbDevice, pi);
					return false;
				}
			}
		}
		return true;
	}

}
