/*
 * Lists the sendable files for one printer type and hands the chosen one to a send or a preview.
 * onCreate scans the type's folder for prn_File, BLF and PDZ subfolders and fills a grouped list
 * of heading rows and file rows, and the click listener rebuilds the file's path from the clicked
 * row. BLF and PDZ files are confirmed in a dialog and sent through a TemplateSend only over the
 * port that suits them, while other files open in FTPreviewActivity. transfer and checkUSB share
 * the Printer created on each click, and the clicked path sits in a field that the dialog reads
 * later.
 */
package jp.co.zalrerex.LabelPrintForBrother.FileTransfer;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;

import java.io.File;
import java.util.ArrayList;

import jp.co.zalrerex.LabelPrintForBrother.Common.CommonDefine;
import jp.co.zalrerex.LabelPrintForBrother.Common.CommonInfo;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageHandler;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageView;
import jp.co.zalrerex.LabelPrintForBrother.Common.Print.Print;
import jp.co.zalrerex.LabelPrintForBrother.Common.Print.TemplateSend;
import jp.co.zalrerex.LabelPrintForBrother.LPBaseActivity;
import jp.co.zalrerex.LabelPrintForBrother.R;

public class FTFileListActivity extends LPBaseActivity{
	CommonInfo gInfo;

	private Context mContext;
	/**
	 * Path of the last clicked file; it is set on each click and read again when the dialog's yes
	 * button runs.
	 */
	private String mFilePath;
	/**
	 * Created anew on each click and then used by transfer and checkUSB.
	 */
	private Printer mPrinter;
	/**
	 * Action of the broadcast that carries the user's answer to a USB permission request.
	 */
	protected static final String ACTION_USB_PERMISSION
			= "com.android.example.USB_PERMISSION";

	/**
	 * Number of entries found in the printer type's folder.
	 */
	private int Count = 0;
	private Print myPrint = null;

	MessageHandler mHandler = null;
	MessageView mMessageView = null;

	/**
	 * Folder for the chosen printer type under the application's FileSendPath; every file path on
	 * this screen is built from it.
	 */
	String typePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ftfile_list);

		mContext = this;
		gInfo = (CommonInfo) getApplication();

		//Create object
		mMessageView = new MessageView(this);
		mHandler = new MessageHandler(this ,mMessageView);

		//Retrieving the selected printer type
		String type = getIntent().getStringExtra("PrinterType");

		ListView listView = (ListView) findViewById(R.id.listView);
		ArrayList<ListData> list = new ArrayList<ListData>();
		GroupListAdapter adapter = new GroupListAdapter(this);
		// The adapter keeps this same list, so the rows added below appear once
		// notifyDataSetChanged runs.
		adapter.setListData(list);
		listView.setAdapter(adapter);

		typePath = gInfo.FileSendPath + "/" + type;
		Log.d("FTFileListActivity","typePath: " + typePath);
		File dir = new File(typePath);
		// listFiles returns null when the path is not a readable directory, which leaves the list
		// empty; the order of the folders, and so of the groups, is whatever the file system
		// returns.
		File fileList[] = dir.listFiles();

		if(fileList!=null){
			Count = fileList.length;
			for(int i=0; i<Count; i++)
			{
				// Each folder matched by exact name adds one heading row (title set, no file
				// type), then one row per file whose extension matches, compared
				// case-insensitively; other folders and files are skipped.
				if(fileList[i].getName().equals("prn_File")){
					list.add(new ListData(0, this.getString(R.string.TABLE_HEADER_PRN),null, null));

					File prnDir = new File(typePath + "/prn_File");
					File prnFiles[] = prnDir.listFiles();
					if(prnFiles!=null) {
						int prnCount= prnFiles.length;
						for( int j=0; j<prnCount; j++ ){
							Log.d("FTFileListActivity","prnFiles: "+prnFiles[j].getName());
							if(prnFiles[j].getName().toLowerCase().endsWith(".prn")){
								// File rows keep the folder name as their file type so that a
								// click can rebuild the full path.
								list.add(new ListData(R.drawable.file,null, fileList[i].getName(), prnFiles[j].getName()));
							}
						}
					}
				}else if(fileList[i].getName().equals("BLF"))
				{
					list.add(new ListData(0, this.getString(R.string.TABLE_HEADER_WIFI),null, null));

					File blfDir = new File(typePath + "/BLF");
					File blfFiles[] = blfDir.listFiles();
					if(blfFiles != null) {
						int blfCount= blfFiles.length;
						for( int j=0; j<blfCount; j++ ){
							Log.d("FTFileListActivity","blfDFiles: "+blfFiles[j].getName());
							if(blfFiles[j].getName().toLowerCase().endsWith(".blf")){
								list.add(new ListData(R.drawable.file,null, fileList[i].getName(), blfFiles[j].getName()));
							}
						}
					}
				}
				else if (fileList[i].getName().equals("PDZ"))
				{
					list.add(new ListData(0, this.getString(R.string.TABLE_HEADER_BLUETOOTH), null, null));

					File pdzDir = new File(typePath + "/PDZ");
					File pdzFiles[] = pdzDir.listFiles();
					if(pdzFiles != null) {
						int pdzCount= pdzFiles.length;
						for (int j=0; j<pdzCount; j++){
							Log.d("FTFileListActivity","pdzDFiles: "+pdzFiles[j].getName());
							if(pdzFiles[j].getName().toLowerCase().endsWith(".pdz")) {
								list.add(new ListData(R.drawable.file, null, fileList[i].getName(), pdzFiles[j].getName()));
							}
						}
					}
				}
			}
		}

		adapter.notifyDataSetChanged();

		//プリントファイル選択時の処理
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				mPrinter = new Printer();
				// The port comes from the saved settings and is NET when none is stored; valueOf
				// throws IllegalArgumentException if the stored text names no Port constant.
				PrinterInfo.Port port = PrinterInfo.Port.valueOf(PreferenceManager
						.getDefaultSharedPreferences(mContext).getString(CommonDefine.SETTINGS_PORT, CommonDefine.NET));

				ListView listView = (ListView) parent;
				// Only file rows reach here, because the adapter disables heading rows.
				ListData item = (ListData) listView.getItemAtPosition(pos);
				// e.g. typePath/BLF/label.blf for a row in the BLF group.
				mFilePath = typePath + "/" + item.getfileType()+ "/" + item.getName();

				// The extension test is case-insensitive, so FILE.PDZ also goes to the send
				// dialog.
				if (mFilePath.toLowerCase().endsWith(".blf") || mFilePath.toLowerCase().endsWith(".pdz"))
				{
						new AlertDialog.Builder(mContext)
								.setIcon(R.drawable.ic_launcher)
								.setTitle(FTFileListActivity.this.getString(R.string.app_name))
								.setMessage(R.string.Message_send_check)
								.setPositiveButton(FTFileListActivity.this.getString(android.R.string.yes),
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												//blf is sent over NET only, pdz over USB or Bluetooth only
												if (mFilePath.toLowerCase().endsWith(".blf")){
													if (port == PrinterInfo.Port.NET){
														transfer(mFilePath);
													}
													else {
														// On any other port only a notice is shown and
														// nothing is sent.
														AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
														builder.setTitle(FTFileListActivity.this.getString(R.string.app_name));
														builder.setMessage(R.string.MESS_NOTSUPPORTFILE_BLF);
														builder.show();
													}
												}else if (mFilePath.toLowerCase().endsWith(".pdz")){
													if (port == PrinterInfo.Port.USB || port == PrinterInfo.Port.BLUETOOTH) {
														transfer(mFilePath);
													}
													else {
														AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
														builder.setTitle(FTFileListActivity.this.getString(R.string.app_name));
														builder.setMessage(R.string.MESS_NOTSUPPORTFILE_PDZ);
														builder.show();
													}
												}
											}
										})
								.setNegativeButton(FTFileListActivity.this.getString(android.R.string.no),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												// Declining closes the dialog and sends nothing.
												return;
											}
										})
								.show();

				}else{
					//印刷ファイル以外：プレビュー
					Intent intent_list = new Intent(FTFileListActivity.this, FTPreviewActivity.class);
					// FTPreviewActivity reads this extra as the file to show and print.
					intent_list.putExtra("selectFile", mFilePath);
					startActivity(intent_list);
				}
			}
		});
	}
	//=======================================================================================
	// 印刷ファイル送信
	//=======================================================================================
	public void transfer(String filePath) {

		PrinterInfo printerInfo = mPrinter.getPrinterInfo();

		// The port checked below is read from the printer's info after setPrinterInfo has run on
		// this TemplateSend.
		myPrint = new TemplateSend( mContext, mPrinter, mHandler, mMessageView);
		myPrint.setPrinterInfo();

		if(printerInfo.port == PrinterInfo.Port.BLUETOOTH){
			// Can be null on a device without Bluetooth; if Bluetooth is off, an enable request is
			// started without waiting for it.
			myPrint.setBluetoothAdapter(getBluetoothAdapter());
		}

		((TemplateSend) myPrint).setFilePath(filePath);

		// Over USB the send runs only once permission exists; otherwise checkUSB has already
		// posted a message or asked for permission, and a later pick of the file is needed.
		if(checkUSB(mPrinter)){
			try {
				((TemplateSend) myPrint).send(true, false, true);
			} catch (InterruptedException e) {
				// An interrupted send is only logged.
				e.printStackTrace();
			}
		}
	}
	//=======================================================================================
	// BlueTooth関係
	//=======================================================================================
	private BluetoothAdapter getBluetoothAdapter() {
		// null when the device has no Bluetooth, and then returned as is.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			if(!bluetoothAdapter.isEnabled()){
				Intent btEnableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				btEnableIntent.addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK);
				// Starts the system request to turn Bluetooth on and returns at once, so the
				// adapter can still be off when the caller uses it.
				startActivity(btEnableIntent);
			}
		}
		return bluetoothAdapter;
	}

	//usbの権限
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	protected boolean checkUSB(Printer myPrinter){
		// Ports other than USB pass straight through. For USB, an API level below 12 or a missing
		// device posts a message and returns false. Without permission it is requested and false
		// is returned; with it, true.
		if(myPrinter.getPrinterInfo().port == PrinterInfo.Port.USB){
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
				// The problem is reported through the shared handler instead of being thrown.
				Message msg = mHandler.obtainMessage(CommonDefine.MSG_WROMG_OS);
				mHandler.sendMessage(msg);
				return false;
			} else {
				UsbManager myUsbManager =
						(UsbManager) getSystemService(
								Context.USB_SERVICE
						);
				UsbDevice myUsbDevice =
						myPrinter.getUsbDevice(myUsbManager);
				if(myUsbDevice == null){
					Message msg = mHandler.obtainMessage(CommonDefine.MSG_NO_USB);
					mHandler.sendMessage(msg);
					return false;
				} else if (!myUsbManager.hasPermission(myUsbDevice)) {
					// The user's answer comes back as a broadcast carrying ACTION_USB_PERMISSION;
					// the next send goes once it is granted.
					PendingIntent permissionIntent =
							PendingIntent.getBroadcast(
									this, 0,
									new Intent(ACTION_USB_PERMISSION), 0
							);
					myUsbManager.requestPermission(myUsbDevice, permissionIntent);
					return false;
				}
			}
		}
		return true;
	}

	//カスタムリスト用のリストデータクラス
	private class ListData {
		/**
		 * Drawable for file rows; 0 on heading rows.
		 */
		int imageID1;
		/**
		 * Non-null only on heading rows; the adapter uses it to tell headings from files.
		 */
		String title;
		/**
		 * Folder the file is in (prn_File, BLF or PDZ); null on headings.
		 */
		String fileType;
		/**
		 * File name shown on the row and used to build its path.
		 */
		String item1;
		/**
		 * Stays 0 unless setId is called, and getItemId returns it.
		 */
		long id;

		public ListData(int imageID1, String title, String fileType, String item1) {
			this.imageID1 = imageID1;
			this.title = title;
			this.fileType = fileType;
			this.item1 = item1;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public int getImage() {
			return imageID1;
		}

		public void setImage(int imageID1) {
			this.imageID1 = imageID1;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getfileType() {
			return fileType;
		}

		public void setfileType(String fileType) {
			this.fileType = fileType;
		}

		public String getName() {
			return item1;
		}

		public void setName(String item1) {
			this.item1 = item1;
		}

	}
	//カスタムリスト用のアダプタークラス
	private class GroupListAdapter extends BaseAdapter {
		/**
		 * Must be set through setListData before the list is shown; it is the same list that
		 * onCreate fills.
		 */
		ArrayList<ListData> listData;
		LayoutInflater layoutInflater = null;
		Context contxt;

		public GroupListAdapter(Context c){
			contxt = c;
			layoutInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public boolean isEnabled(int position) {
			// Heading rows carry a title and are disabled, so clicks reach only file rows.
			return listData.get(position).title == null;
		}

		public void setListData(ArrayList<ListData> listData) {
			this.listData = listData;
		}

		@Override
		public int getCount() {
			return listData.size();
		}
		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return listData.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call instead of reusing convertView, so every row
			// starts from the layout's defaults before the visibility changes below.
			convertView = layoutInflater.inflate(R.layout.list_group,parent, false);

			TextView titleView = (TextView)convertView.findViewById(R.id.title);
			TextView item1View = (TextView)convertView.findViewById(R.id.item1);

			// A row with a title is a heading: only the title is shown, with no icon or file name.
			if(listData.get(position).title != null)
			{
				//見出し表示用
				ImageView Image1 = (ImageView)convertView.findViewById(R.id.ImageView01);
				Image1.setVisibility(View.GONE);
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(listData.get(position).getTitle());
				item1View.setVisibility(View.GONE);
			}
			else{
				//ファイル表示用

				//Image1
				ImageView Image1 = (ImageView)convertView.findViewById(R.id.ImageView01);
				// File rows show their drawable, the file icon for every row built in onCreate.
				Image1.setImageResource(listData.get(position).getImage());

				titleView.setVisibility(View.GONE);
				item1View.setVisibility(View.VISIBLE);
				item1View.setText(listData.get(position).getName());

				// Only file rows get a white background; heading rows keep the one from the
				// layout.
				convertView.setBackgroundColor(Color.WHITE);
			}

			return convertView;
		}
	}
}
