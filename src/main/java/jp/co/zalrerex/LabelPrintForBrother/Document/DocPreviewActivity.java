/*
 * Shows a preview of the document named by the "FileName" intent extra and prints it on a Brother
 * label printer through the ptouch SDK. The file is opened on the first window focus change rather
 * than in onCreate. Its lower-cased suffix picks an image pager adapter or a PdfPagerAdapter
 * backed by a PdfRenderer, and the same suffix test in onClick picks FilePrint or PdfPrint. Each
 * print builds a fresh Printer and Print object, applies the stored printer settings, attaches a
 * Bluetooth adapter when the port is Bluetooth, and prints only when checkUSB returns true.
 * mFileDescriptor doubles as the opened-or-not flag shared by onWindowFocusChanged, initObjects
 * and onDestroy.
 */
package jp.co.zalrerex.LabelPrintForBrother.Document;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.pdf.PdfRenderer;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;

import java.io.File;
import java.io.IOException;

import jp.co.zalrerex.LabelPrintForBrother.Common.CommonDefine;
import jp.co.zalrerex.LabelPrintForBrother.Common.CommonInfo;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageHandler;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageView;
import jp.co.zalrerex.LabelPrintForBrother.Common.Print.FilePrint;
import jp.co.zalrerex.LabelPrintForBrother.Common.Print.PdfPrint;
import jp.co.zalrerex.LabelPrintForBrother.Common.Print.Print;
import jp.co.zalrerex.LabelPrintForBrother.LPBaseActivity;
import jp.co.zalrerex.LabelPrintForBrother.R;

public class DocPreviewActivity extends LPBaseActivity implements
		View.OnClickListener {

	/**
	 * Action of the broadcast PendingIntent handed to UsbManager.requestPermission, which carries
	 * the user's answer to the USB permission prompt.
	 */
	protected static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	private ViewPager mViewPager;

	private Context mContext;
	/**
	 * Read-only descriptor of mFilename; it stays null until the first focus change opens it, so
	 * it also marks whether the preview has been built.
	 */
	private ParcelFileDescriptor mFileDescriptor = null;
	/**
	 * Set only for PDF files; PdfPagerAdapter opens pages from it, so it must stay open while the
	 * pager shows them.
	 */
	private PdfRenderer mPdfRenderer = null;
	private String mFilename = null;
	
    // 全局变量
    CommonInfo gInfo;

	// プリントボタン
	private Button mPrintButton;
	/**
	 * Replaced with a new Printer on every print button click, before printFiles or printPDFFile
	 * read it.
	 */
	private Printer mPrinter;
	/**
	 * Holds the FilePrint or PdfPrint for the latest request; both print paths cast it back to the
	 * concrete type to hand over file paths.
	 */
	private Print myPrint = null;

	/**
	 * Shared by checkUSB for its error messages and by each Print object, which gets the same
	 * handler and message view.
	 */
	MessageHandler mHandler = null;
	MessageView mMessageView = null;
	MessageView copyWaitView = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_doc_preview);

		mContext = this;
		
		// 共通情報取得
		gInfo = (CommonInfo) getApplication();	
		
		// 選択されたラベル
		Intent intent = getIntent();
		mFilename = intent.getStringExtra("FileName");

		mPrintButton = (Button) findViewById(R.id.printBT);
		mPrintButton.setOnClickListener(this);

		// オブジェクト初期設定
		initObjects();
	}

	/****************************************************************************************
	 *
	 * 画面遷移時の関数
	 *
	 ***************************************************************************************/
	public void onDestroy() {
		// Closes the renderer and the descriptor opened in onWindowFocusChanged; null means
		// nothing was opened or it was already closed.
		if (mPdfRenderer != null) {
			mPdfRenderer.close();
		}
		if (mFileDescriptor != null) {
			try {
				mFileDescriptor.close();
				mFileDescriptor = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mFileDescriptor == null) {
			// Runs on the first focus change only; the file stays open and the pager keeps its
			// adapter until onDestroy.
			try {
				// Opening comes before the suffix test, so a file with an unsupported suffix is
				// still opened and counts as built; a missing file throws, is logged, and the next
				// focus change tries again.
				mFileDescriptor = ParcelFileDescriptor.open(new File(
						mFilename), ParcelFileDescriptor.MODE_READ_ONLY);

				// The suffix match ignores case; a name with another suffix leaves the pager
				// empty.
				if (mFilename.toLowerCase().endsWith(".png") || mFilename.toLowerCase().endsWith(".bmp") ||
					mFilename.toLowerCase().endsWith(".jpg") || mFilename.toLowerCase().endsWith(".jpeg")) {
					PagerAdapter adapter = new ImgPagerAdapter(this, mFilename);
					mViewPager = (ViewPager) findViewById(R.id.viewpager);
					mViewPager.setAdapter(adapter);
					
					mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						public void onPageScrolled(int position,
								float positionOffset,
								int positionOffsetPixels) {
						}

						public void onPageSelected(int position) {

						}

						public void onPageScrollStateChanged(int state) {

						}
					});
				}
				else if (mFilename.toLowerCase().endsWith(".pdf")) {
					// A file PdfRenderer cannot parse throws IOException here; the catch logs it,
					// the pager stays empty, and the descriptor is already set, so no retry
					// follows.
					mPdfRenderer = new PdfRenderer(mFileDescriptor);
					PagerAdapter adapter = new PdfPagerAdapter(this, mPdfRenderer);
					mViewPager = (ViewPager) findViewById(R.id.viewpager);
					mViewPager.setAdapter(adapter);

					mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						public void onPageScrolled(int position,
								float positionOffset,
								int positionOffsetPixels) {
						}

						public void onPageSelected(int position) {

						}

						public void onPageScrollStateChanged(int state) {

						}
					});
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/****************************************************************************************
	 *
	 * オブジェクト初期設定
	 *
	 ***************************************************************************************/
	private void initObjects() {
		mMessageView = new MessageView(this);
		mHandler = new MessageHandler(this, mMessageView);

		// Clears the flag so the first onWindowFocusChanged opens the file.
		mFileDescriptor = null;

	}

	/****************************************************************************************
	 *
	 * クリックされた時の処理
	 *
	 ***************************************************************************************/
	// ボタンがクリックされた時の処理
	public void onClick(View v) {
		// 印刷ボタン
		if (v == mPrintButton) {
			// The print path below uses the same case-insensitive suffix test as the preview, e.g.
			// "Label.JPG" goes to printFiles and "a.pdf" to printPDFFile; any other suffix does
			// nothing.
			mPrinter = new Printer();

			if (mFilename.toLowerCase().endsWith(".png") || mFilename.toLowerCase().endsWith(".bmp") ||
				mFilename.toLowerCase().endsWith(".jpg") || mFilename.toLowerCase().endsWith(".jpeg")) {
				String[] files = { mFilename };
				printFiles(files);
			}
			else if (mFilename.toLowerCase().endsWith(".pdf")) {
				printPDFFile(mFilename);
			}
		}
	}

	/****************************************************************************************
	 *
	 * Print a file
	 *
	 ***************************************************************************************/
	public void printFiles(String[] filePaths) {
		PrinterInfo info = mPrinter.getPrinterInfo();

		// ファイルオプションを作成
		myPrint = new FilePrint(mContext, mPrinter, mHandler, mMessageView);

		// プリンタ情報を設定
		myPrint.setPrinterInfo();

		// Only a Bluetooth port gets an adapter; a USB port is checked later by checkUSB.
		if (info.port == PrinterInfo.Port.BLUETOOTH) {
			BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
			myPrint.setBluetoothAdapter(bluetoothAdapter);
		}

		((FilePrint) myPrint).setFilePaths(filePaths);

		// The output folder comes from the application-wide CommonInfo.
		myPrint.setOutputFolderPath(gInfo.OutputFilesPath);

		// Check USB Port
		if (checkUSB(mPrinter)) {
			try {
				// Printing runs only when checkUSB passed; an interrupt is logged.
				myPrint.print(true);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/****************************************************************************************
	 *
	 * Print a PDF file
	 *
	 ***************************************************************************************/
	public void printPDFFile(String filePath) {
		PrinterInfo info = mPrinter.getPrinterInfo();

		// PDFオプションを作成
		myPrint = new PdfPrint(mContext, mPrinter, mHandler, mMessageView);

		// プリンタ情報を設定
		myPrint.setPrinterInfo();

		if (info.port == PrinterInfo.Port.BLUETOOTH) {
			BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
			myPrint.setBluetoothAdapter(bluetoothAdapter);
		}

		// Prints the whole document: pages 1 through the count getPdfPages reports, so a 3-page
		// PDF sends pages 1 to 3.
		int startPage, endPage;
		startPage = 1;
		endPage = ((PdfPrint) myPrint).getPdfPages(filePath);

		((PdfPrint) myPrint).setFilePath(filePath);
		((PdfPrint) myPrint).setPrintPage(startPage, endPage);

		myPrint.setOutputFolderPath(gInfo.OutputFilesPath);

		// Check USB Port
		if (checkUSB(mPrinter)) {
			try {
				myPrint.print(true);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/****************************************************************************************
	 *
	 * Bluetooth接続処理
	 *
	 ***************************************************************************************/
	private BluetoothAdapter getBluetoothAdapter() {
		// Null on a device without Bluetooth, and then returned unchanged.
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

		if (btAdapter != null) {
			// The enable request starts a system activity and does not wait, so the adapter is
			// returned still disabled and the print call that follows does not wait for the user's
			// answer.
			if (!btAdapter.isEnabled()) {
				Intent btIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				btIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(btIntent);
			}
		}

		return btAdapter;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	protected boolean checkUSB(Printer printer) {
		// Ports other than USB return true; for USB, each of the three failing cases sends a
		// message or a permission request and returns false.
		boolean retValue = true;

		PrinterInfo info = printer.getPrinterInfo();
		if (info.port == PrinterInfo.Port.USB) {
			Message msg;

			// Need Android 3.1 or later
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
				// Message(Need Android 3.1 or later)
				msg = mHandler.obtainMessage(CommonDefine.MSG_WROMG_OS);
				mHandler.sendMessage(msg);

				retValue = false;
			} else {
				UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
				// The SDK looks for the printer among the attached USB devices; null means none
				// was found.
				UsbDevice usbDevice = printer.getUsbDevice(usbManager);
				if (usbDevice == null) {
					// Message(No USB device)
					msg = mHandler.obtainMessage(CommonDefine.MSG_NO_USB);
					mHandler.sendMessage(msg);

					retValue = false;
				}
				else if (!usbManager.hasPermission(usbDevice)) {
			        // Permission is asked asynchronously, so this returns false and the next print
			        // sends once it is granted.
			        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
			        usbManager.requestPermission(usbDevice, pendingIntent);

					retValue = false;
				}
			}
		}

		return retValue;
	}

}
