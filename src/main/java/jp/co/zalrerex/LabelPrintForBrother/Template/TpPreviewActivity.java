/*
 * Shows a scaled-down preview image of a label template and lets the user either print it or only
 * transfer it to a Brother printer. The three file paths come from the launching intent, and the
 * port saved in the default shared preferences decides which one is used: BLF for a network port,
 * PDZ for any other. Both buttons go through onClick, which makes a new Printer, then printTP or
 * transferTP builds a TemplateSend around it and sends only once checkUSB passes. The listener
 * sets mTransferred when a send finishes, so later prints from this screen pass false as the first
 * send flag.
 */
package jp.co.zalrerex.LabelPrintForBrother.Template;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.brother.ptouch.sdk.PrinterStatus;

import jp.co.zalrerex.LabelPrintForBrother.Common.CommonDefine;
import jp.co.zalrerex.LabelPrintForBrother.Common.CommonInfo;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageHandler;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageView;
import jp.co.zalrerex.LabelPrintForBrother.Common.Print.Print;
import jp.co.zalrerex.LabelPrintForBrother.Common.Print.TemplateSend;
import jp.co.zalrerex.LabelPrintForBrother.LPBaseActivity;
import jp.co.zalrerex.LabelPrintForBrother.R;

/**
 * ラベルテンプレート Preview画面のActivityクラス<br>
 */
public class TpPreviewActivity  extends LPBaseActivity implements View.OnClickListener {
	//ボタン
	private Button 		mSendButton;
	private Button		mPrintButton;
	//ファイルパス
	private String 		mPNGPath       = null;
    /**
     * Used only when the saved port is NET; if null, the click shows a not-supported alert instead
     * of sending.
     */
    private String 		mBLFPath       = null;
    /**
     * Used for every port other than NET; if null, the click shows a not-supported alert.
     */
    private String 		mPDZPath       = null;
    //Privateなメンバ変数
	private Context 	mContext;
	/**
	 * Replaced with a new Printer on every click, before printTP or transferTP run; both of them
	 * read it, so they must not be called before onClick has set it.
	 */
	private Printer 	mPrinter;
	/**
	 * Action of the broadcast that carries the user's answer to the USB permission request made in
	 * checkUSB.
	 */
	protected static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	/**
	 * Starts false for each new activity instance and is never reset here, so it is not tied to a
	 * file path or port.
	 */
	private Boolean		mTransferred;
	//印刷オブジェクト
	private Print myPrint = null;
	//ハンドラ、メッセージ管理
	MessageHandler		mHandler		= null;
	MessageView			mMessageView	= null;
	//全体の共通I/F
	CommonInfo			gInfo			= null;
	//待ちダイアログ
	MessageView	copyWaitView	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//レイアウト設定
		setContentView(R.layout.activity_tp_preview);

		mContext = this;
		mTransferred = false;
		// The cast needs the application class to be CommonInfo, otherwise it throws
		// ClassCastException.
		gInfo = (CommonInfo)getApplication();

		Intent intent = getIntent();
		String selectTemp = intent.getStringExtra("selectTemplate");
		String category = intent.getStringExtra("Category");

		//Previewで扱うファイルパスを取得(共通クラスのパスを使わない)
		mBLFPath = intent.getStringExtra("BLFPath");
	    mPDZPath = intent.getStringExtra("PDZPath");
	    mPNGPath = intent.getStringExtra("PNGPath");


		//プリントボタンとp-touch transferボタンの設定
		mSendButton = (Button)this.findViewById(R.id.sendBTTP);
		mSendButton.setOnClickListener(this);
		mPrintButton = (Button)this.findViewById(R.id.printBTTP);
		mPrintButton.setOnClickListener(this);

		//オブジェクトの初期化
		initObjects();

	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus){
		// Runs on both gaining and losing focus, so the bitmap is decoded again each time.
		super.onWindowFocusChanged(hasFocus);

		//ファイルパスより、印刷イメージを読み込む
		ImageView view = (ImageView)findViewById(R.id.image_view);

		//Bitmapを表示
		Bitmap bitmap = loadBitmap(mPNGPath);
		// decodeFile returns null if the file is missing or cannot be decoded, and the view is
		// then given null.
		view.setImageBitmap(bitmap);
	}

	/**
	 * Bitmapの読み出し<br>
	 * @param filePath
	 * @return
	 */
	private Bitmap loadBitmap(String filePath) {
		// Two passes over the same options: the first reads only the size, the second decodes with
		// a sample size taken from it.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 画像サイズを取得するだけ
		options.inJustDecodeBounds = true;

		// filePathは任意のパスを設定
		BitmapFactory.decodeFile(filePath, options);

		// 想定の画面サイズを取得
		int displayWidth = 720;
		int displayHeight = 1280;

		// 画面サイズを元に、サンプルサイズ用の倍率を計算
		int scaleByWidth = (options.outWidth / displayWidth) + 1;
		// The +1 makes the factor at least 1, and an image exactly 720 wide already gets 2.
		// Example for 1500x2000: 1500/720+1 = 3 and 2000/1280+1 = 2, so the scale is 3.
		int scaleByHeight = (options.outHeight / displayHeight) + 1;
		int scale = Math.max(scaleByWidth, scaleByHeight);

		// 縮小して画像を読み込む
		options.inJustDecodeBounds = false;
		// The larger of the two factors is used, so both sides end up within the assumed 720x1280
		// screen.
		options.inSampleSize = scale;

		Bitmap image = BitmapFactory.decodeFile(filePath, options);

		return image;

	}
	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Made before the button check, so even a click on another view creates a Printer.
		mPrinter = new Printer();
   	 	// Enum.valueOf throws IllegalArgumentException if the stored string is not the name of a
   	 	// Port constant; the NET default is used only when the key is absent.
   	 	PrinterInfo.Port port = PrinterInfo.Port.valueOf(
   	 			PreferenceManager.getDefaultSharedPreferences(mContext).getString(CommonDefine.SETTINGS_PORT, CommonDefine.NET));

   	 	//プリントの実行
	   	 if(v == mPrintButton) {
	   		 //ネットワーク接続の場合
	   		 if(port == PrinterInfo.Port.NET) {
	   			 //対応ファイルかチェック
		   		 if(mBLFPath != null) {
	     	 		printTP(mBLFPath);
		   		 }else {
			   		AlertDialog.Builder alertDlg = new AlertDialog.Builder(mContext);
					alertDlg.setTitle(getString(R.string.app_name));
					alertDlg.setMessage(R.string.MESS_NOTSUPPORTFILE_PDZ);
					alertDlg.show();
		   		 }
	   		 }
	   		 //それ以外の接続の場合
	   		 else {
	   			//対応ファイルかチェック
		   		if(mPDZPath != null) {
	     	 		printTP(mPDZPath);
		   		 }else {
		   			AlertDialog.Builder alertDlg = new AlertDialog.Builder(mContext);
					alertDlg.setTitle(getString(R.string.app_name));
					alertDlg.setMessage(R.string.MESS_NOTSUPPORTFILE_BLF);
					alertDlg.show();
		   		 }

	   		 }
	   	 }
		//P-Touch Transferボタンが押された場合
	   	 else if(v == mSendButton) {
	   		//ネットワーク接続の場合
	   		 if(port == PrinterInfo.Port.NET) {
		   		 //対応ファイルかチェック
		   		 if(mBLFPath != null) {
		   			 transferTP(mBLFPath);
		   		 }else {
			   		AlertDialog.Builder alertDlg = new AlertDialog.Builder(mContext);
					alertDlg.setTitle(getString(R.string.app_name));
					alertDlg.setMessage(R.string.MESS_NOTSUPPORTFILE_PDZ);
					alertDlg.show();
		   		 }
	   		 }
	   		 //それ以外の接続の場合
	   		 else {
	   			//対応ファイルかチェック
		   		 if(mPDZPath != null) {
		   			transferTP(mPDZPath);
		   		 }else {
			   			AlertDialog.Builder alertDlg = new AlertDialog.Builder(mContext);
						alertDlg.setTitle(getString(R.string.app_name));
						alertDlg.setMessage(R.string.MESS_NOTSUPPORTFILE_BLF);
						alertDlg.show();
		   		 }
	   		 }
	   	 }
	}

	/**
	 * オブジェクトの初期化<br>
	 */
	private void initObjects() {
		//メッセージビュー
		mMessageView		= new MessageView(this);
		//メッセージハンドラ
		mHandler			= new MessageHandler(this, mMessageView);
	}

	/**
	 * テンプレートを印刷（未転送の場合は転送してから印刷)<br>
	 */
	public void printTP(String filePath) {
        //プリンタインフォの取得
        PrinterInfo printerInfo = mPrinter.getPrinterInfo();
		//印刷オブジェクトの初期化
        myPrint = new TemplateSend(mContext, mPrinter, mHandler, mMessageView);
        myPrint.setPrinterInfo();
        //Bluetooth
        if(printerInfo.port == PrinterInfo.Port.BLUETOOTH) {
        	// The adapter is passed only for a Bluetooth port; other ports leave it unset.
        	myPrint.setBluetoothAdapter( getBluetoothAdapter());
        }

        //印刷メソッド実行
        ((TemplateSend)myPrint).setListener(listener);
        ((TemplateSend)myPrint).setFilePath(filePath);

		// For non-USB ports checkUSB always returns true. For USB it returns true once permission
		// has been granted; before that it asks for it and returns false.
		if(checkUSB(mPrinter)) {

			// On the first print the first flag is true; after any finish callback it is false.
			try {
				//デバイスに転送済の場合は、転送しない
				if(mTransferred) {
					((TemplateSend)myPrint).send(false, true, true);
				}else {
					((TemplateSend)myPrint).send(true, true, true);
				}
			} catch (InterruptedException e) {
				// The interruption is only printed as a stack trace; nothing is shown to the user.
				e.printStackTrace();
			}
		}
	}

	/**
	 * テンプレートをデバイスに転送<br>
	 */
	public void transferTP(String filePath) {
		//プリンタインフォの取得
        PrinterInfo printerInfo = mPrinter.getPrinterInfo();
        //印刷オブジェクトの初期化
        myPrint = new TemplateSend(mContext, mPrinter, mHandler, mMessageView);
        myPrint.setPrinterInfo();
        //Bluetooth
        if(printerInfo.port == PrinterInfo.Port.BLUETOOTH) {
        	myPrint.setBluetoothAdapter( getBluetoothAdapter());
        }

        //印刷メソッド実行
        ((TemplateSend)myPrint).setListener(listener);
        ((TemplateSend)myPrint).setFilePath(filePath);

		if(checkUSB(mPrinter)) {

			// Unlike printTP, the second flag is false here, and the first is always true whatever
			// mTransferred holds.
			try {
				((TemplateSend)myPrint).send(true, false, true);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
     * 転送完了時のリスナー<br>
     */
    private TemplateSend.TemplateSendListener listener = new TemplateSend.TemplateSendListener() {
    	// Sets the flag on every callback; the status passed in is not inspected, and the flag is
    	// set by both print and transfer.
    	@Override
    	public void finish(PrinterStatus result) {
    		//転送済フラグ
    		mTransferred = true;
    	}
    };
    /**
     * Bluetoothアダプタ<br>
     */
    private BluetoothAdapter getBluetoothAdapter() {
    	// Returns null on a device with no Bluetooth adapter, and that null is passed on as is.
    	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    	if (adapter != null) {
    		if (!adapter.isEnabled()) {
    			// Bluetoothアダプタが見つかったが、まだ有効化されていない
    			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    			enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			// Only starts the system enable request; the adapter is returned at once, before
    			// the user answers.
    			startActivity(enableBtIntent);
    		}
    	}
    	return adapter;
    }

  	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
  	protected boolean checkUSB(Printer myPrinter) {
  		int version = 0;
          boolean bFlag = true;
          // Every port other than USB skips all checks and keeps bFlag true.
          if( myPrinter.getPrinterInfo().port == PrinterInfo.Port.USB ) {
	  		    version = android.os.Build.VERSION.SDK_INT;
	            if(version < android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
	            	// Below HONEYCOMB_MR1 the USB host API used below is not available, so a
	            	// wrong-OS message is posted and sending stops.
	            	Message msg = mHandler.obtainMessage(CommonDefine.MSG_WROMG_OS);
	        		mHandler.sendMessage(msg);
	        		bFlag = false;
	            }
	            else {
			        UsbManager manager = (UsbManager)getSystemService(Context.USB_SERVICE);
		        	// Null means no attached USB device matched the printer, which posts a no-USB
		        	// message.
		        	UsbDevice usbDevice = myPrinter.getUsbDevice(manager);
		        	if (usbDevice == null) {
		        		Message msg = mHandler.obtainMessage(CommonDefine.MSG_NO_USB);
		        		mHandler.sendMessage(msg);
		        		bFlag = false;
		        	}
		        	else if (!manager.hasPermission(usbDevice)) {
		        		// The permission result is broadcast with the ACTION_USB_PERMISSION
		        		// action; the next print sends once it is granted.
		        		PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
		        		// The system permission dialog is shown, but this click sends nothing; the
		        		// user has to press the button again after granting.
		        		manager.requestPermission(usbDevice,permissionIntent);
		        		bFlag = false;
		        	}
	            }
          }
          // True only when the port is not USB, or when a USB device was found and already has
          // permission.
          return bFlag;
  	}

}
