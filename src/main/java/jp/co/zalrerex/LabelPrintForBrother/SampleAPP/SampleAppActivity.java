/*
 * Hosts a WebView that loads a local HTML app and gives its scripts two bridges: "utilities" for
 * folder paths and file browsing, and "labelPrint" for printer discovery, settings and printing
 * through one shared SDK Printer held in mPrinter. onCreate needs mounted external storage, then
 * calls webLoad and initObjects; initObjects creates the printer, handler and message view that
 * every labelPrint job uses. The init menu action deletes the app's files and calls
 * copyAssetFilesAndWebLoad, which copies asset folders on a CopyAssetThread and reloads the page
 * from that thread's handler once copying ends. selectFile blocks the calling script until
 * onActivityResult records the picked path.
 */
package jp.co.zalrerex.LabelPrintForBrother.SampleAPP;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brother.ptouch.sdk.LabelParam;
import com.brother.ptouch.sdk.NetPrinter;
import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.brother.ptouch.sdk.PrinterStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.zalrerex.LabelPrintForBrother.Common.CommonDefine;
import jp.co.zalrerex.LabelPrintForBrother.Common.CommonInfo;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageHandler;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageView;
import jp.co.zalrerex.LabelPrintForBrother.Common.Print.FilePrint;
import jp.co.zalrerex.LabelPrintForBrother.Common.Print.Print;
import jp.co.zalrerex.LabelPrintForBrother.Common.Print.TemplatePrint;
import jp.co.zalrerex.LabelPrintForBrother.Common.Print.TemplateSend;
import jp.co.zalrerex.LabelPrintForBrother.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SampleAppActivity extends Activity {

	/**
	 * The Application object cast to CommonInfo; it holds every storage path used here and the
	 * mIsUserAppExist flag that decides which page is loaded.
	 */
	CommonInfo gInfo;
	/**
	 * Static, so it is shared by every instance; it is reassigned in webLoad and
	 * copyAssetFilesAndWebLoad and read by onKeyDown and the copy thread's handler.
	 */
	static WebView mWebview = null;
	/**
	 * Set to true each time the user app's index.html is loaded; nothing in this class sets it
	 * back to false.
	 */
	static Boolean mIsLaunchedUserApp = false;
	AssetManager mAssetMgr	= null;

	/**
	 * Posts the error messages raised by checkUSB and the Print jobs; initObjects wires it to
	 * mMessageView.
	 */
	MessageHandler mHandler = null;
	MessageView mMessageView = null;
	/**
	 * No-button wait dialog shown while assets copy; CopyAssetThread.run closes it when the queue
	 * is done.
	 */
	MessageView copyWaitView = null;
	/**
	 * One Printer for the whole activity: setPrinterInfo stores settings on it, and later status,
	 * print and transfer calls read them back.
	 */
	private Printer mPrinter;

	/**
	 * Request code for DocumentsActivity; onActivityResult uses it to tell file-pick results from
	 * other results.
	 */
	public static final int RESULT_PICK_FILENAME = 1;
	/**
	 * Action of the PendingIntent that checkUSB hands to the USB permission request; mUsbReceiver
	 * matches results by this string.
	 */
	protected static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	/**
	 * Maximum number of discovery rounds getNetPrinter runs before returning null.
	 */
	public static final int SEARCH_TIMES = 10;

	/**
	 * Volatile because selectFile polls it on the WebView's bridge thread while onActivityResult
	 * sets it on the main thread.
	 */
	private volatile boolean mIsActivityDone;
	/**
	 * Null after initObjects, the empty string after a cancelled pick, otherwise the last picked
	 * path.
	 */
	private String mSelectFilePath;

	/**
	 * Starting folder for selectFile when no folder is given; it begins at topDir and then follows
	 * the parent folder of each picked file.
	 */
	private String currentDir;
	private String topDir;

	/**
	 * Listing cached by getFileList so the page can read it entry by entry through getFilePath and
	 * isFolder; clearFileList drops it.
	 */
	File[] mFilelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sampleapp);
		gInfo = (CommonInfo)getApplication();

		// topDir comes from getExternalFilesDir, so nothing is set up unless external storage is
		// mounted; otherwise a dialog is shown and its OK button finishes the activity.
		if(	Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Log.d("onCreate", "basePath: "+getExternalFilesDir(null).getAbsolutePath());
			topDir = getExternalFilesDir(null).getAbsolutePath();
			currentDir = topDir;

			Log.d("onCreate", "mIsUserAppExist: "+gInfo.mIsUserAppExist.toString() );
			// The page starts loading here; initObjects then creates the printer, handler and
			// message view that the labelPrint bridge calls depend on.
			webLoad();
			initObjects();
		}
		else{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getString(R.string.app_name));
			alertDialogBuilder.setMessage(getString(R.string.ERROR_STORAGE));
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
		        	finish();
				}
			});
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
		}
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	 	if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview != null && mWebview.canGoBack()) {
        	mWebview.goBack();
        	return true;
	 	} else {
            return super.onKeyDown(keyCode, event); 
	 	}
	}

	/**
	 * Shown when neither the user app nor the sample app has an index.html; its button only
	 * dismisses the dialog, leaving the WebView blank.
	 */
	private void WebLoadError()
	{
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher)
		.setTitle(getString(R.string.app_name))
		.setMessage(R.string.ERROR_APPLOAD)
		.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton)
          {
          }
        })
		.show();
	}

    @SuppressLint("SetJavaScriptEnabled")
	private void copyAssetFilesAndWebLoad()
	{
		boolean isDone = false;
    	boolean isWaitDialog = false;
    	CopyAssetThread copyTh = null;

    	File dirFile = new File(gInfo.SampleAppPath);
		// A path without a parent is skipped, as is any folder that already exists; this check
		// repeats for each path below.
		if ((dirFile.getParentFile() != null) && (!dirFile.exists())) {
        	if (!isWaitDialog) {
        		isWaitDialog = true;
        		copyWaitView = new MessageView(this);
        		copyWaitView.showMsgNoButton(getString(R.string.action_init), getString(R.string.MESSAGE_INITIALIZEING));
        		copyTh = new CopyAssetThread();
        	}
        	// Queues the asset folder WebApp/SampleApp/<lang> for SampleAppPath; because copyFiles
        	// copies the language folder's children straight into the target, SampleAppPath
        	// receives EN or JA contents, not the EN or JA folder.
        	copyTh.addCopyItem("WebApp", "SampleApp", dirFile);
        }

		dirFile = new File(gInfo.UserAppPath);
		if ((dirFile.getParentFile() != null) && (!dirFile.exists())) {
			dirFile.mkdirs();
		}

		dirFile = new File(gInfo.OutputFilesPath);
		if ((dirFile.getParentFile() != null) && (!dirFile.exists())) {
			dirFile.mkdirs();
		}

		// LabelPrint (リスト形式)
		dirFile = new File(gInfo.TempletesPath);
		if ((dirFile.getParentFile() != null) && (!dirFile.exists())) {
			if (!isWaitDialog) {
				isWaitDialog = true;
				copyWaitView = new MessageView(this);
				copyWaitView.showMsgNoButton(getString(R.string.action_init), getString(R.string.MESSAGE_INITIALIZEING));
				copyTh = new CopyAssetThread();
			}
			copyTh.addCopyItem("WebApp","Templates",dirFile);
		}

		dirFile = new File(gInfo.CustomPapersPath);
		if ((dirFile.getParentFile() != null) && (!dirFile.exists())) {
			if (!isWaitDialog) {
				isWaitDialog = true;
				copyWaitView = new MessageView(this);
				copyWaitView.showMsgNoButton(getString(R.string.action_init), getString(R.string.MESSAGE_INITIALIZEING));
				copyTh = new CopyAssetThread();
			}
			copyTh.addCopyItem("WebApp","CustomPapers",dirFile);
		}

		// LabelPrint (その他)
		dirFile = new File(gInfo.DocumentsPath);
		if ((dirFile.getParentFile() != null) && (!dirFile.exists())) {
			if (!isWaitDialog) {
				isWaitDialog = true;
				copyWaitView = new MessageView(this);
				copyWaitView.showMsgNoButton(getString(R.string.action_init), getString(R.string.MESSAGE_INITIALIZEING));
				copyTh = new CopyAssetThread();
			}
			copyTh.addCopyItem("NativeApp","Documents",dirFile);
		}
		// LabelPrint (その他)
		dirFile = new File(gInfo.NativeTempletesPath);
		if ((dirFile.getParentFile() != null) && (!dirFile.exists())) {
			if (!isWaitDialog) {
				isWaitDialog = true;
				copyWaitView = new MessageView(this);
				copyWaitView.showMsgNoButton(getString(R.string.action_init), getString(R.string.MESSAGE_INITIALIZEING));
				copyTh = new CopyAssetThread();
			}
			copyTh.addCopyItem("NativeApp","Templetes",dirFile);
		}
		dirFile = new File(gInfo.FileSendPath);
		if ((dirFile.getParentFile() != null) && (!dirFile.exists())) {
			if (!isWaitDialog) {
				isWaitDialog = true;
				copyWaitView = new MessageView(this);
				copyWaitView.showMsgNoButton(getString(R.string.action_init), getString(R.string.MESSAGE_INITIALIZEING));
				copyTh = new CopyAssetThread();
			}
			copyTh.addCopyItem("NativeApp","PrintFiles",dirFile);
		}

        // Started only after every item is queued; the thread walks the list once in queue order.
        if (copyTh != null) copyTh.start();

	    // Same WebView setup and bridge registration as webLoad, so the page loaded next can reach
	    // "utilities" and "labelPrint".
	    mWebview  = (WebView)findViewById(R.id.webView1);
	    mWebview.setWebViewClient(new WebViewClient());
	    // JavaScriptの実行を許可する
	    mWebview.getSettings().setJavaScriptEnabled(true);
	    mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    mWebview.getSettings().setBuiltInZoomControls(false);
	    mWebview.getSettings().setDomStorageEnabled(true);
	    mWebview.getSettings().setAppCacheEnabled(true);

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebview.getSettings().setAllowFileAccessFromFileURLs(true);
		}

		mWebview.setVerticalScrollbarOverlay(true);

		// Webview に組み込んだJavaScriptをLinkさせる為の処理を追加
		JsUtilities jsUtilities = new JsUtilities(this);
		mWebview.addJavascriptInterface(jsUtilities,"utilities");
		JsLabelPrint JsObj = new JsLabelPrint(this);
		mWebview.addJavascriptInterface(JsObj,"labelPrint");
		// コピー中の場合はコピー完了後に読み込む
		if (!isWaitDialog) {
			isDone = true;
		}
		if (isDone) {
			if(gInfo.mIsUserAppExist)
			{
				mWebview.loadUrl("file://" + getUserAppPath());
				mIsLaunchedUserApp = true;
			}
			else if( gInfo.existsSampleApp())
			{
				// Locale.JAPAN matches only language ja with country JP; any other default locale,
				// including other Japanese locales, loads the EN page.
				if (Locale.JAPAN.equals(Locale.getDefault()))
				{
					mWebview.loadUrl("file://" + gInfo.SampleAppPath + File.separator + "JA" + File.separator + "index.html");
				} else {
					mWebview.loadUrl("file://" + gInfo.SampleAppPath + File.separator + "EN" + File.separator + "index.html");
				}
			}
			else {
				WebLoadError();
			}
		}
	}

	/**
	 * WebView表示
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void webLoad()
	{
	    // Configures the WebView and loads the user app's index.html if gInfo says it exists, else
	    // the sample app's index.html, else shows WebLoadError.
	    mWebview  = (WebView)findViewById(R.id.webView1);
	    mWebview.setWebViewClient(new WebViewClient());
	    // JavaScriptの実行を許可する
	    mWebview.getSettings().setJavaScriptEnabled(true);
	    mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    mWebview.getSettings().setBuiltInZoomControls(false);
	    mWebview.getSettings().setDomStorageEnabled(true);
	    mWebview.getSettings().setAppCacheEnabled(true);

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebview.getSettings().setAllowFileAccessFromFileURLs(true);
		}

		mWebview.setVerticalScrollbarOverlay(true);

		// Webview に組み込んだJavaScriptをLinkさせる為の処理を追加
		JsUtilities jsUtilities = new JsUtilities(this);
		// Page scripts reach the two bridge objects under these global names, for example
		// labelPrint.printFiles(...).
		mWebview.addJavascriptInterface(jsUtilities,"utilities");
		JsLabelPrint JsObj = new JsLabelPrint(this);
		mWebview.addJavascriptInterface(JsObj,"labelPrint");

		if(gInfo.mIsUserAppExist)
		{
			mWebview.loadUrl("file://" + gInfo.getUserAppPath());
			mIsLaunchedUserApp = true;
		}
		else if( gInfo.existsSampleApp())
		{
			mWebview.loadUrl("file://" + gInfo.SampleAppPath + File.separator + "index.html");
		}
		else {
			WebLoadError();
		}
	}

	/**
	 * mPrinter starts with the SDK's default settings until the page calls setPrinterInfo.
	 */
	private void initObjects()
	{
		mSelectFilePath = null;
		mMessageView = new MessageView(this);
		mHandler = new MessageHandler(this, mMessageView);
		mPrinter = new Printer();
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.action_printer_setting).setVisible(false);
		menu.findItem(R.id.action_init).setEnabled(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean isRet = false;
		switch (item.getItemId()) {
            case R.id.action_init:
				openActivity(item.getItemId());
				isRet = true;
                break;
            case R.id.action_information:
				startActivity(new Intent(this, HelpActivity.class));
				isRet = true;
				break;
		}
		return isRet;
	}

	/**
	 * For the init action, asks for confirmation; Yes deletes the app's files and folders through
	 * gInfo and then recopies assets and reloads the page, while No does nothing.
	 */
	public void openActivity(int ItemID)
	{
		switch (ItemID)
		{
        case R.id.action_init:
        	new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_launcher)
			.setTitle(getString(R.string.app_name))
			.setMessage(R.string.WAERN_INIT)
			.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton)
              {
            	  gInfo.deleteFilesAndDirectory();
            	  copyAssetFilesAndWebLoad();
              }
            })
            .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
			.show();
        	break;
		}
	}

    /**
     * Returns the default adapter, which is null on devices without Bluetooth. If Bluetooth is off
     * it starts the system enable request and returns without waiting, so the adapter may still be
     * off when the caller uses it.
     */
    private BluetoothAdapter getBluetoothAdapter() {
    	BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				enableBtIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				startActivity(enableBtIntent);
			}
		}
		return bluetoothAdapter;
    }

	/**
	 * 印刷実行前にUSBの場合、ライブラリ内でパーミッションチェックして てなければ、パーミッション取得
	 * @param printer
	 * @return　true = OK / false = NG
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	protected boolean checkUSB(Printer printer) {
		if (printer.getPrinterInfo().port == PrinterInfo.Port.USB) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
	            // パーミッション取得機能はAPI LEVEL 12にならないと使用出来ない。
	            Message msg = mHandler.obtainMessage(CommonDefine.MSG_WROMG_OS);
	            mHandler.sendMessage(msg);
	            return false;
			} else {
				UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
	            UsbDevice usbDevice = printer.getUsbDevice(usbManager);
	            if (usbDevice == null) {
					// 接続失敗
		            Message msg = mHandler.obtainMessage(CommonDefine.MSG_NO_USB);
		            mHandler.sendMessage(msg);
					return false;
	            } else if (!usbManager.hasPermission(usbDevice)) {
	            	// 許可を求め、許可された後の次の印刷で送る
	            	PendingIntent permissionIntent = PendingIntent.getBroadcast(SampleAppActivity.this, 0, new Intent(ACTION_USB_PERMISSION), 0);
	                usbManager.requestPermission(usbDevice, permissionIntent);
	                return false;
	            }
			}
		}
		return true;
	}

	/**
	 * USBのパーミッション取得機能 コールバック関数
	 */
	protected final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (ACTION_USB_PERMISSION.equals(action)) {
	            synchronized (this) {
	                intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
	            }
	        }
	    }
	};

	/**
	 * True when filename is a direct entry of the asset folder parentPath, compared as an exact
	 * string.
	 */
	public boolean existsInAssets( String parentPath, String filename )
	{
		final AssetManager assetManager = getResources().getAssets();

		List<String> list = null;
		try
		{
			list = Arrays.asList(assetManager.list(parentPath));
		} catch ( IOException e1)
		{
		}
		return list.contains(filename);
	}

	@SuppressWarnings("unused")
	class CopyAssetThread extends Thread
	{
		List<CopyItem> mCopyItemList = new ArrayList<>();
		/**
		 * Built with the no-argument Handler constructor, so it binds to the looper of the thread
		 * that creates the CopyAssetThread; that is the main thread in copyAssetFilesAndWebLoad,
		 * so handleMessage can touch the WebView.
		 */
		private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
        		// The flag is re-read from disk after copying, since the files may have changed
        		// since startup.
        		gInfo.mIsUserAppExist = existsUserApp();
        		if(gInfo.mIsUserAppExist)
        		{
        			// Clears the WebView's caches, history and form data, and the current page's
        			// localStorage through a javascript: URL, before navigating.
        			mWebview.clearSslPreferences();
        	        mWebview.clearFormData();
        	        mWebview.clearHistory();
        	        mWebview.clearCache(true);
        	        mWebview.clearMatches();
        	        mWebview.loadUrl( "javascript:localStorage.clear()" );
        			mWebview.loadUrl("file://" + getUserAppPath());
        			mIsLaunchedUserApp = true;
        		}
        		else if (existsSampleApp())
        		{
        			mWebview.clearSslPreferences();
        	        mWebview.clearFormData();
        	        mWebview.clearHistory();
        	        mWebview.clearCache(true);
        	        mWebview.clearMatches();
        			mWebview.loadUrl( "javascript:localStorage.clear()" );
        			mWebview.loadUrl("file://" + gInfo.SampleAppPath+ File.separator + "index.html");
        		}
        		else
        		{
        			WebLoadError();
        		}
            }
        };
		/**
		 * One queued copy: the asset folder path, the language subfolder name to copy from it, and
		 * the destination folder.
		 */
		class CopyItem
		{
			String	parentPath = null;
			String 	filename   = "";
			File	toDir	   = null;
		}
		private final static int BUFFER_SIZE = 1024;
		private final AssetManager assetManager = getResources().getAssets();

		public CopyAssetThread( ) { }

		/**
		 * Picks the language folder to copy: "JA" only under Locale.JAPAN and only when
		 * parentPath/filename lists a JA entry, else "EN". For example, ("WebApp", "Templates",
		 * dir) under ja_JP with assets WebApp/Templates/{EN,JA} queues parentPath
		 * "WebApp/Templates" and filename "JA". If the listing throws IOException, "JA" is kept.
		 */
		public void addCopyItem(String parentPath, String filename, File toDir)
		{
			String lang = "EN";
			CopyItem copyItem = new CopyItem();
			if (Locale.JAPAN.equals(Locale.getDefault()))
			{
				// SampleAppの場合、Language対応のため、言語指定のパスが存在するかをチェック
				lang = "JA";
				final AssetManager assetMgr = getResources().getAssets();
				try {
					String[] files = assetMgr.list(parentPath + File.separator + filename);
					if (!Arrays.asList(files).contains(lang)) {
						lang = "EN";
					}
				} catch ( IOException e1) {
				}
			}
			copyItem.parentPath = parentPath + File.separator + filename;
			copyItem.filename = lang;
			copyItem.toDir = toDir;
			mCopyItemList.add(copyItem);
		}

		@Override
		public void run() {
			try
			{
				for (int i = 0; i < mCopyItemList.size(); i++) {
					CopyItem  copyItem = mCopyItemList.get(i);
					copyFiles(copyItem.parentPath, copyItem.filename, copyItem.toDir);
				}
			}
            catch (IOException e)
            {
                e.printStackTrace();
            }
			copyWaitView.close();
            handler.sendEmptyMessage(0);
		}

		/**
		 * Recursive copy keyed by the asset path parentPath/filename. A folder creates toDir and
		 * recurses with toDir/child for each entry. A .zip asset is unpacked into toDir's parent,
		 * so "x/a.zip" with toDir dest/a.zip extracts into dest. Any other file goes to toDir's
		 * parent plus filename, which is toDir itself when the caller built it as new File(parent,
		 * child).
		 */
		public void copyFiles(String parentPath, String filename, File toDir) throws IOException
		{
			String assetpath = filename;
			if(parentPath != null) {
				assetpath = parentPath + File.separator + filename;
			}
			Log.d("assetpath", "assetpath: "+assetpath);
			if(isDirectory(assetpath))
			{
				if (!toDir.exists())
				{
					toDir.mkdirs();
				}
				for (String child:assetManager.list(assetpath))
				{
					Log.d("assetpath", "child: "+child);
					copyFiles( assetpath, child, new File(toDir, child));
				}
			}
			else if (assetpath.toLowerCase().endsWith(".zip"))
			{
				InputStream is = assetManager.open(assetpath, AssetManager.ACCESS_STREAMING);
				unzip(is, toDir.getParentFile());
			}
			else
			{
				// ファイルコピー

				String filepath = toDir.getParentFile() + File.separator + filename;
				InputStream is = assetManager.open(assetpath);
				OutputStream out = new FileOutputStream(filepath);
				copyData(is, out);
			}
		}

		/**
		 * AssetManager.list returns entries for a non-empty folder. An empty result is either a
		 * file or an empty folder, so the path is opened: success means a file, and
		 * FileNotFoundException means it is treated as a folder.
		 */
		private boolean isDirectory(String path) throws IOException
		{
			boolean isDir = false;
			try
			{
				String[] list = assetManager.list(path);
				if(list.length > 0 )
				{
					isDir = true;
				}
				else
				{
					InputStream is = assetManager.open(path);
					is.close();
				}
			}
			catch (FileNotFoundException e)
			{
				isDir = true;
			}
			return isDir;
		}
		/**
		 * Backslashes in entry names become the platform separator before joining with toDir.
		 * Folder entries are created; each file entry is written with writeData, which closes the
		 * entry's FileOutputStream but not zis, so reading continues with the next entry.
		 */
		private void unzip(InputStream is, File toDir) throws IOException
		{
			ZipInputStream zis = null;
			try
			{
				zis = new ZipInputStream(is);
				ZipEntry ze = null;
				while ((ze = zis.getNextEntry()) != null)
				{
					String entryFilePath = ze.getName().replace('\\', File.separatorChar);
					File outFile = new File(toDir, entryFilePath);
					if (ze.isDirectory())
					{
						outFile.mkdirs();
						continue;
					}
					writeData(zis, new FileOutputStream(outFile));
					zis.closeEntry();
				}
			}
			finally
			{
				if (zis != null)
				{
					try
					{
						zis.close();
					}
					catch (IOException e) {}
				}
			}
		}
		/**
		 * Buffers the input and closes it afterwards; writeData closes the output.
		 */
		private void copyData(InputStream in, OutputStream out) throws IOException
		{
			InputStream bis = new BufferedInputStream(in);
			try
			{
				 writeData(bis, out);
			}
			finally
			{
				if (bis != null)
				{
					try
					{
						bis.close();
					}
					catch (IOException e) {}
				}
			}
		}
		/**
		 * Copies in 1024-byte chunks until read returns -1 (or 0), then flushes and closes the
		 * buffered stream, which also closes os.
		 */
		private void writeData(InputStream is,  OutputStream os) throws IOException
		{
			OutputStream bos = null;
			try
			{
				bos = new BufferedOutputStream(os);
				byte[] buffer = new byte[BUFFER_SIZE];
				int len;
				while ((len = is.read(buffer, 0, buffer.length)) > 0)
				{
					bos.write(buffer, 0, len);
				}
				bos.flush();
			}
			finally
			{
				if (bos != null)
				{
					try
					{
						bos.close();
					}
					catch (IOException e) {}
				}
			}
		}
	}
	
	/**
	 * Same recursive asset copy as CopyAssetThread, run on the caller's thread and without .zip
	 * unpacking; a plain file goes to toDir's parent plus filename.
	 */
	public class CopyAssetsToStorage {
		private final static int BUFFER_SIZE = 1024;
		private final AssetManager assetManager = getResources().getAssets();
		Context mContext = null;

		public CopyAssetsToStorage( Context context ) {
			mContext = context;
		}
		
		public void copyFiles(String parentPath, String filename, File toDir) throws IOException {
			String assetpath = filename;
			if(parentPath != null) {
				assetpath = parentPath + File.separator + filename;
			}
			
			if(isDirectory(assetpath)) {
				if (!toDir.exists()){
					toDir.mkdirs();
				}
				for (String child:assetManager.list(assetpath)) {
					copyFiles( assetpath, child, new File(toDir, child));
				}
			} else {
				// ファイルコピー
				Log.d("CopyAssetsToStorage", assetpath);
				InputStream is = assetManager.open(assetpath);
				OutputStream os = new FileOutputStream(new File( toDir.getParentFile(), filename ));
				copyData(is, os);
			}
		}

		private boolean isDirectory(String path) throws IOException {
			boolean isDir = false;
			try {
				String[] list = assetManager.list(path);
				if(list.length>0){
					isDir = true;
				} else{
					InputStream is = assetManager.open(path);
					is.close();
				}
			}
			catch (FileNotFoundException e) {
				isDir = true;
			}
			return isDir;
		}

		private void copyData(InputStream in, OutputStream out) throws IOException {
			InputStream bis = new BufferedInputStream(in);
			try {
				 writeData(bis, out);
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {}
				}
			}
		}

		private void writeData(InputStream is,  OutputStream os) throws IOException {
			OutputStream bos = null;
			try {
				bos = new BufferedOutputStream(os);
				byte[] buffer = new byte[BUFFER_SIZE];
				int len;
				while ((len = is.read(buffer, 0, buffer.length)) > 0) {
					bos.write(buffer, 0, len);
				}
				bos.flush();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {}
				}
			}
		}
	}

	/**
	 * ファイル・フォルダ関連
	 */
	class JsUtilities
	{
		private Context mContext;
		public JsUtilities(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public String getPath( String pathType )
		{
			// Unknown keys return the empty string, which selectFile uses to treat its argument as
			// a literal folder path.
			String ret = "";
			if( pathType.equals("MYAPP") )
			{
				// MYAPP resolves to the user app folder when gInfo marks it present, else the
				// sample app folder.
				if(gInfo.mIsUserAppExist)
					ret = gInfo.UserAppPath;
				else
					ret = gInfo.SampleAppPath;
			}
			else if( pathType.equals("SAMPLEAPP") )
			{
				ret = gInfo.SampleAppPath;
			}
			else if( pathType.equals("USERAPP") )
			{
				ret = gInfo.UserAppPath;
			}
			else if( pathType.equals("OUTPUTFILES") )
			{
				ret = gInfo.OutputFilesPath;
			}
			else if( pathType.equals("TEMPLATES") )
			{
				ret = gInfo.TempletesPath;
			}
			else if( pathType.equals("CUSTOMPAPERS") )
			{
				ret = gInfo.CustomPapersPath;
			}
			else if( pathType.equals("PICTURES") )
			{
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				ret = dir.toString();
			}
			else if( pathType.equals("DOWNLOAD") )
			{
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				ret = dir.toString();
			}
			return ret;
		}

		/**
		 * Opens DocumentsActivity at a start folder, then blocks this bridge thread until a result
		 * arrives. With no folder it starts at currentDir; otherwise folder is looked up with
		 * getPath, and if the key is unknown the string itself is used. So "TEMPLATES" starts at
		 * TempletesPath + "/", while "Docs/in" starts at "Docs/in/". It returns the picked path,
		 * or "" after a cancel.
		 */
		@JavascriptInterface
		public String selectFile( String folder ) throws InterruptedException
		{
			Log.w("JsUtilities", "selectFile in");

			mIsActivityDone = false;

			Intent intent = new Intent(SampleAppActivity.this,DocumentsActivity.class);
			if( folder == null || folder.length() == 0 )
			{
				intent.putExtra("fileName", currentDir + File.separator);
			}
			else
			{
				// This local shadows the topDir field; the field is not changed.
				String topDir = getPath(folder);
				if( topDir.length() == 0 )
				{
					topDir = folder;
				}
				intent.putExtra("fileName", topDir + File.separator);
			}
			startActivityForResult(intent, RESULT_PICK_FILENAME);

			// Polls every 250 ms; only onActivityResult with RESULT_PICK_FILENAME sets the flag
			// that ends the loop.
			while (mIsActivityDone != true)
			{
				Thread.sleep(250);
			}
			Log.w("JsUtilities", "selectFile out");
			return mSelectFilePath;
		}

		@JavascriptInterface
		public String getSelectFilePath()
		{
			return mSelectFilePath;
		}

		@JavascriptInterface
		public String getFileNameFromPath(String filePath)
		{
			File fl = new File(filePath);
			return fl.getName();
		}

		/**
		 * Caches the listing of filePath and returns its size; 0 when listFiles returns null, as
		 * it does for a path that is not a readable folder. The page then reads indexes 0 to
		 * size-1 with getFilePath and isFolder, in whatever order listFiles returned them.
		 */
		@JavascriptInterface
		public int getFileList(String filePath)
		{
			File file = new File(filePath);
			mFilelist = file.listFiles();
			if( mFilelist == null )
				return 0;
			Log.d("getFileList", String.valueOf(mFilelist.length));
			return mFilelist.length;
		}

		@JavascriptInterface
		public int getFilesCount()
		{
			if( mFilelist == null )
				return 0;
			else
				return mFilelist.length;
		}

		@JavascriptInterface
		public String getFilePath(int index)
		{
			String ret;
			if( mFilelist == null )
				ret = null;
			else {
				// index must lie within the cached listing; there is no range check.
				Log.d("getFilePath", mFilelist[index].getAbsolutePath());
				ret = mFilelist[index].getAbsolutePath();
			}
			return ret;
		}

		@JavascriptInterface
		public boolean isFolder(int index)
		{
			boolean ret = false;
			if( mFilelist == null )
				ret = false;
			else {
				if(mFilelist[index].isDirectory())
					ret = true;
			}
			return ret;
		}

		@JavascriptInterface
		public void clearFileList()
		{
			mFilelist = null;
		}
	}

	/**
	 * 印刷関連
	 */
	class JsLabelPrint
	{
		private Context mContext;
		private Print myPrint = null;

		public JsLabelPrint(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void showDialog(String message) {
			Log.w("JsObj", "showDialog");
			AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
			ad.setMessage(message);
			ad.show();
		}

		/**
		 * Label size from mPrinter as a JSON string with four numeric fields; null if building the
		 * JSON fails.
		 */
		@JavascriptInterface
		public String getLabelParam()
		{
			String ret = null;
			LabelParam labelParam = mPrinter.getLabelParam();

			try {
				JSONObject obj = new JSONObject();
				obj.put("paperWidth", labelParam.paperWidth);
				obj.put("paperLength", labelParam.paperLength);
				obj.put("imageAreaWidth", labelParam.imageAreaWidth);
				obj.put("imageAreaLength", labelParam.imageAreaLength);
				ret = obj.toString();
				Log.d("@JsLabelPrint", "getLabelParam" + ret);
			} catch (JSONException e) { }
			return ret;
		}

		/**
		 * Runs up to SEARCH_TIMES discovery rounds for one model name and stops after the first
		 * round that finds any printer. If rounds one and two find nothing and round three finds
		 * two, the result is a JSON array of those two. Null when all rounds find none; the wait
		 * message is closed either way.
		 */
		@JavascriptInterface
		public String getNetPrinter( String printerName )
		{
			Log.w("JsLabelPrint", "getNetPrinters");
			String ret = null;
			JSONArray jsarray = new JSONArray();

			MessageView msgView = new MessageView(mContext);
			msgView.showMsgNoButton("Net Printer", getString(R.string.MESSAGE_SEARCHING));

			for(int iii = 0; iii < SEARCH_TIMES; iii++) {
				NetPrinter[] netPrinters = mPrinter.getNetPrinters(printerName);
				int hit = netPrinters.length;
				if(hit > 0) {
					for (int ii = 0; ii < netPrinters.length; ii++) {
						try {
							JSONObject obj = new JSONObject();
							obj.put("modelName", netPrinters[ii].modelName);
							obj.put("serNo", netPrinters[ii].serNo);
							obj.put("ipAddress", netPrinters[ii].ipAddress);
							obj.put("macAddress", netPrinters[ii].macAddress);
							obj.put("nodeName", netPrinters[ii].nodeName);
							jsarray.put(obj);
							// ret is rebuilt after each printer is added, so it ends up holding
							// the whole array for that round.
							ret = jsarray.toString();
							Log.d("@JsLabelPrint", "getPrinters" + ret);
						} catch (JSONException e) { }
					}
				}
				if (ret !=null) {
					break;
				}
			}
			msgView.close();
			return ret;
		}

		/**
		 * A single discovery round for several models, in the same JSON shape as getNetPrinter;
		 * null when nothing is found.
		 */
		@JavascriptInterface
		public String getNetPrinters( String[] modelNames )
		{
			String ret = null;
			JSONArray jsarray = new JSONArray();

			NetPrinter[] netPrinters = mPrinter.getNetPrinters(modelNames);
			for(int ii = 0; ii < netPrinters.length; ii++)
			{
				try
				{
					JSONObject obj = new JSONObject();
					obj.put("modelName",  netPrinters[ii].modelName);
					obj.put("serNo",      netPrinters[ii].serNo);
					obj.put("ipAddress",  netPrinters[ii].ipAddress);
					obj.put("macAddress", netPrinters[ii].macAddress);
					obj.put("nodeName",   netPrinters[ii].nodeName);
					jsarray.put(obj);
					ret = jsarray.toString();
					Log.d("@JsLabelPrint", "getPrinters" + ret);
				}
				catch (JSONException e) { }
			}
			return ret;
		}

		/**
		 * Writes the current settings with exactly the keys setPrinterInfo reads, so a page can
		 * read the settings, edit some fields and write them back; null if building the JSON
		 * fails.
		 */
		@JavascriptInterface
		public String getPrinterInfo()
		{
			String ret = null;
			PrinterInfo printerInfo = mPrinter.getPrinterInfo();
			try
			{
				JSONObject obj = new JSONObject();
				obj.put("printerModel", printerInfo.printerModel.toString());
				obj.put("port",printerInfo.port);
				obj.put("ipAddress",printerInfo.ipAddress);
				obj.put("macAddress",printerInfo.macAddress);
				obj.put("paperSize",printerInfo.paperSize);
				obj.put("orientation",printerInfo.orientation);
				obj.put("numberOfCopies",printerInfo.numberOfCopies);
				obj.put("printMode",printerInfo.printMode);
				obj.put("scaleValue",printerInfo.scaleValue);
				obj.put("halftone",printerInfo.halftone);
				obj.put("thresholdingValue",printerInfo.thresholdingValue);
				obj.put("align",printerInfo.align);
				obj.put("valign",printerInfo.valign);
				JSONObject subobj = new JSONObject();
				subobj.put("left",printerInfo.margin.left);
				subobj.put("top",printerInfo.margin.top);
				obj.put("margin",subobj);

				obj.put("pjCarbon",printerInfo.pjCarbon);
				obj.put("pjDensity",printerInfo.pjDensity);
				obj.put("pjFeedMode",printerInfo.pjFeedMode);
				obj.put("customPaperWidth",printerInfo.customPaperWidth);
				obj.put("customPaperLength",printerInfo.customPaperLength);
				obj.put("customFeed",printerInfo.customFeed);
				obj.put("rjDensity",printerInfo.rjDensity);
				obj.put("rotate180",printerInfo.rotate180);
				obj.put("peelMode",printerInfo.peelMode);
				obj.put("paperPosition",printerInfo.paperPosition);
				obj.put("isAutoCut",printerInfo.isAutoCut);
				obj.put("isCutAtEnd",printerInfo.isCutAtEnd);
				obj.put("isSpecialTape",printerInfo.isSpecialTape);
				obj.put("isHalfCut",printerInfo.isHalfCut);
				obj.put("mode9",printerInfo.mode9);
				obj.put("skipStatusCheck",printerInfo.skipStatusCheck);
				obj.put("savePrnPath",printerInfo.savePrnPath);
				obj.put("overwrite",printerInfo.overwrite);
				obj.put("labelNameIndex",printerInfo.labelNameIndex);
				obj.put("customPaper",printerInfo.customPaper);
				ret = obj.toString();
				Log.d("@JsLabelPrint", "getLabelParam" + ret);
			} catch (JSONException e) { }

			return ret;
		}

		/**
		 * Checks the printer state through a FilePrint, always attaching the Bluetooth adapter
		 * (which can prompt to turn Bluetooth on). Returns errorCode and batteryLevel as JSON, or
		 * null when checkUSB refuses.
		 */
		@JavascriptInterface
		public String getPrinterStatus()
		{
			Log.d("@JsLabelPrint", "getPrinterStatus");
			String ret = null;
			myPrint = new FilePrint(mContext, mPrinter, mHandler, mMessageView);
			myPrint.setBluetoothAdapter(getBluetoothAdapter());
			if (checkUSB(mPrinter) != true) {
				// Usb接続失敗
			} else {
				try {
					((FilePrint)myPrint).getPrinterStatusProcess(false);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				PrinterStatus result = myPrint.getPrinterStatus();
				try {
					JSONObject obj = new JSONObject();
					obj.put("errorCode", result.errorCode);
					obj.put("batteryLevel",result.batteryLevel);
					ret = obj.toString();
					Log.d("@JsLabelPrint", "getPrinterStatus" + ret);
				} catch (JSONException e) { }
			}
			return ret;
		}


		/**
		 * Every key is required: a missing key or an unknown enum name throws, the catch returns
		 * false, and mPrinter keeps its previous settings. Otherwise it returns what
		 * mPrinter.setPrinterInfo reports.
		 */
		@JavascriptInterface
		public boolean setPrinterInfo(String printerInfo)
		{
			boolean ret = false;
			PrinterInfo printerSet = new PrinterInfo();
			try {
				JSONObject obj = new JSONObject(printerInfo);
				printerSet.printerModel = PrinterInfo.Model.valueOf(obj.getString("printerModel"));
				printerSet.port = PrinterInfo.Port.valueOf(obj.getString("port"));
				printerSet.ipAddress = obj.getString("ipAddress");
				printerSet.macAddress = obj.getString("macAddress");
				printerSet.paperSize = PrinterInfo.PaperSize.valueOf(obj.getString("paperSize"));
				printerSet.orientation = PrinterInfo.Orientation.valueOf(obj.getString("orientation"));
				printerSet.numberOfCopies = obj.getInt("numberOfCopies");
				printerSet.printMode = PrinterInfo.PrintMode.valueOf(obj.getString("printMode"));
				printerSet.scaleValue = obj.getDouble("scaleValue");
				printerSet.halftone = PrinterInfo.Halftone.valueOf(obj.getString("halftone"));
				printerSet.thresholdingValue = obj.getInt("thresholdingValue");
				printerSet.align = PrinterInfo.Align.valueOf(obj.getString("align"));
				printerSet.valign = PrinterInfo.VAlign.valueOf(obj.getString("valign"));
				JSONObject subobj = obj.getJSONObject("margin");
				printerSet.margin.left = subobj.getInt("left");
				printerSet.margin.top = subobj.getInt("top");
				printerSet.pjCarbon = obj.getBoolean("pjCarbon");
				printerSet.pjDensity = obj.getInt("pjDensity");
				printerSet.pjFeedMode = PrinterInfo.PjFeedMode.valueOf(obj.getString("pjFeedMode"));
				printerSet.customPaperWidth = obj.getInt("customPaperWidth");
				printerSet.customPaperLength = obj.getInt("customPaperLength");
				printerSet.customFeed = obj.getInt("customFeed");
				printerSet.rjDensity = obj.getInt("rjDensity");
				printerSet.rotate180 = obj.getBoolean("rotate180");
				printerSet.peelMode = obj.getBoolean("peelMode");
				printerSet.paperPosition = PrinterInfo.Align.valueOf(obj.getString("paperPosition"));
				printerSet.isAutoCut = obj.getBoolean("isAutoCut");
				printerSet.isCutAtEnd = obj.getBoolean("isCutAtEnd");
				printerSet.isSpecialTape = obj.getBoolean("isSpecialTape");
				printerSet.isHalfCut = obj.getBoolean("isHalfCut");
				printerSet.mode9 = obj.getBoolean("mode9");
				printerSet.skipStatusCheck = obj.getBoolean("skipStatusCheck");
				printerSet.savePrnPath = obj.getString("savePrnPath");
				printerSet.overwrite = obj.getBoolean("overwrite");
				printerSet.labelNameIndex = obj.getInt("labelNameIndex");
				printerSet.customPaper = obj.getString("customPaper");

				Log.d("@JsLabelPrint", "setPrinterInfo");

				// The page's savePrnPath is always replaced. For the FILE port with an output
				// folder set, it becomes OutputFilesPath plus "OUT", the date and the time to the
				// millisecond, and ".prn", so each call gets a new file name; for every other case
				// it is the empty string.
				if( printerSet.port == PrinterInfo.Port.FILE
						&& gInfo.OutputFilesPath != null && !gInfo.OutputFilesPath.isEmpty() )
				{
					SimpleDateFormat sdf = new SimpleDateFormat("'OUT'yyyyMMdd_HHmmssSSS'.prn'");
					Date t = new Date(System.currentTimeMillis());
					printerSet.savePrnPath = gInfo.OutputFilesPath + File.separator + sdf.format(t);
				}
				else
				{
					printerSet.savePrnPath = "";
				}

				ret = mPrinter.setPrinterInfo(printerSet);
			} catch (JSONException | IllegalArgumentException e) { }
			return ret;
		}

		/**
		 * Lists bonded devices in the same JSON shape as network discovery: the device name goes
		 * in modelName and the address in macAddress, with the other fields empty. Returns null
		 * when there are no bonded devices or when any exception occurs, including when the device
		 * has no adapter.
		 */
		@JavascriptInterface
		public String getPairedBluetoothDevices()
		{
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null) {
				if (!bluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					enableBtIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					startActivity(enableBtIntent);
				}
			}

			String ret = null;
			try {
				JSONArray jsarray = new JSONArray();
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				if (pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						try {
							JSONObject obj = new JSONObject();
							obj.put("modelName", device.getName());
							obj.put("serNo", "");
							obj.put("ipAddress", "");
							obj.put("macAddress", device.getAddress());
							obj.put("nodeName", "");
							jsarray.put(obj);
							ret = jsarray.toString();
						} catch (JSONException e) { }
					}
				}
			}
			catch (Exception e) {}
			return ret;
		}

		/**
		 * Prints the given files with the current settings, attaching the Bluetooth adapter only
		 * for the BLUETOOTH port and sending output files to OutputFilesPath. The call blocks
		 * until print returns, then reports errorCode and batteryLevel as JSON; null when checkUSB
		 * refuses.
		 */
		@JavascriptInterface
		public String printFiles(String[] filePaths) {
			Log.d("@JsLabelPrint", "printFiles");
			Log.d("printFiles", "in");
			String ret = null;
			PrinterInfo printerInfo = mPrinter.getPrinterInfo();
			myPrint = new FilePrint(mContext, mPrinter, mHandler, mMessageView);
			if( printerInfo.port == PrinterInfo.Port.BLUETOOTH ) {
				myPrint.setBluetoothAdapter(getBluetoothAdapter());
			}
			((FilePrint)myPrint).setFilePaths(filePaths);
			myPrint.setOutputFolderPath( gInfo.OutputFilesPath );
			if (checkUSB(mPrinter) != true) {
				// Usb接続失敗
			} else {
				try {
					myPrint.print(false);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Log.d("printFiles", "print end");

				PrinterStatus result = myPrint.getPrinterStatus();
				try {
					JSONObject obj = new JSONObject();
					obj.put("errorCode", result.errorCode);
					obj.put("batteryLevel",result.batteryLevel);
					ret = obj.toString();
					Log.d("@JsLabelPrint", "printFiles" + ret);
				} catch (JSONException e) { }

				Log.d("printFiles", "jsonString=" + ret);
			}
			return ret;
		}

		/**
		 * Same flow as printFiles, but a TemplatePrint is filled with replaceInfo as its print
		 * data.
		 */
		@JavascriptInterface
		public String printPTT(String[] replaceInfo) {
			String ret = null;
			PrinterInfo printerInfo = mPrinter.getPrinterInfo();
			myPrint = new TemplatePrint(mContext, mPrinter, mHandler, mMessageView);
			if( printerInfo.port == PrinterInfo.Port.BLUETOOTH ) {
				myPrint.setBluetoothAdapter(getBluetoothAdapter());
			}
			((TemplatePrint)myPrint).setPrintData( replaceInfo );
			myPrint.setOutputFolderPath( gInfo.OutputFilesPath );
			if (checkUSB(mPrinter) != true) {
				// Usb接続失敗
			} else {
				try {
					myPrint.print(false);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				PrinterStatus result = myPrint.getPrinterStatus();
				try {
					JSONObject obj = new JSONObject();
					obj.put("errorCode", result.errorCode);
					obj.put("batteryLevel",result.batteryLevel);
					ret = obj.toString();
					Log.d("@JsLabelPrint", "printPTT" + ret);
				} catch (JSONException e) { }
			}
			return ret;
		}

		/**
		 * Sends the file at filePaths to the printer through TemplateSend, always attaching the
		 * Bluetooth adapter. Returns the resulting status JSON, or null when checkUSB refuses.
		 */
		@JavascriptInterface
		public String transfer(String filePaths) {
			String ret = null;
			myPrint = new TemplateSend(mContext, mPrinter, mHandler, mMessageView);

			myPrint.setBluetoothAdapter(getBluetoothAdapter());
			((TemplateSend)myPrint).setFilePath( filePaths );
			if (checkUSB(mPrinter) != true) {
				// Usb接続失敗
			} else {
				try {
					((TemplateSend)myPrint).send(true,false,false);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				PrinterStatus result = myPrint.getPrinterStatus();
				try {
					JSONObject obj = new JSONObject();
					obj.put("errorCode", result.errorCode);
					obj.put("batteryLevel",result.batteryLevel);
					ret = obj.toString();
					Log.d("@JsLabelPrint", "transfer" + ret);
				} catch (JSONException e) { }
			}
			return ret;
		}
	}

	/**
	 * Call back onActivityResult
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any non-OK pick result sets the path to "" and releases selectFile; results for other
		// request codes are ignored.
		if (resultCode != RESULT_OK || requestCode != RESULT_PICK_FILENAME)
		{
			if (requestCode == RESULT_PICK_FILENAME)
			{
				mSelectFilePath = "";
				mIsActivityDone = true;
			}
			return;
		}
		mIsActivityDone = true;
		// On success, currentDir moves to the picked file's parent, so a pick of Docs/in/a.lbx
		// makes the next selectFile without a folder open Docs/in; a path with no parent leaves
		// currentDir as it was.
		mSelectFilePath = data.getStringExtra("fileName");
		File fl = new File(mSelectFilePath);
		String dir = fl.getParent();
		if( dir == null || dir.length() == 0)
		{
		}
		else
		{
			currentDir = dir;
		}
	}

	/**
	 * Absolute path of index.html inside UserAppPath; existsUserApp and the page loaders use it.
	 */
	public String getUserAppPath()
	{
		File file = new File(gInfo.UserAppPath + File.separator + "index"  + ".html");
		return file.getAbsolutePath();
	}

	/**
	 * True when the user app's index.html exists on disk; the copy thread's handler uses it to
	 * refresh gInfo.mIsUserAppExist.
	 */
	public boolean existsUserApp()
	{
		boolean ret=false;
		File file = new File(getUserAppPath());
		if(file.exists())
		{
			ret = true;
		}
		return ret;
	}

	/**
	 * True when index.html exists directly in SampleAppPath; the copy thread's handler checks this
	 * before loading the sample page.
	 */
	public boolean existsSampleApp()
	{
		boolean ret=false;
		File file = new File(gInfo.SampleAppPath + File.separator + "index"  + ".html");
		if(file.exists())
		{
			ret = true;
		}
		return ret;
	}
}
