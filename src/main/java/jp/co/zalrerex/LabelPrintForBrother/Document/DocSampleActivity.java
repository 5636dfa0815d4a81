/*
 * Lists the files in the document folder for one printer type and opens the chosen one in
 * DocPreviewActivity. onCreate builds the folder path from CommonInfo.DocumentsPath and the
 * "PrinterType" extra. It fills a list of ListData rows whose icon depends on the file suffix and
 * shows them through IconListAdapter. A click passes the full path as the "FileName" extra when
 * the name ends in .pdf, .jpg or .jpeg, and shows a not-supported dialog for any other file.
 */
package jp.co.zalrerex.LabelPrintForBrother.Document;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.co.zalrerex.LabelPrintForBrother.Common.CommonInfo;
import jp.co.zalrerex.LabelPrintForBrother.LPBaseActivity;
import jp.co.zalrerex.LabelPrintForBrother.R;

public class DocSampleActivity extends LPBaseActivity {
	/**
	 * Folder being listed; kept in a field so the click listener can build the full path of the
	 * chosen file.
	 */
	private String langPath;

    // 全局变量
    CommonInfo gInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_doc_sample);

		// 共通情報取得
		gInfo = (CommonInfo) getApplication();	

		// 選択されたラベル
		Intent in = getIntent();
		String labelType = in.getStringExtra("PrinterType");

		ListView listView = (ListView)findViewById(R.id.listView);

		ArrayList<ListData> items = new ArrayList<ListData>();
		IconListAdapter adapter = new IconListAdapter(this);

		// The adapter keeps this same list object, so rows added by the loop below appear without
		// copying; the later setAdapter call rebinds it once the list is filled.
		adapter.setListData(items);
		listView.setAdapter(adapter);
        
		// ディレクトリーチェック
		langPath = gInfo.DocumentsPath + "/" + labelType;
		File file = new File(langPath);
		// listFiles returns null when the folder is missing or is not a directory; the loop guard
		// turns that into an empty list.
		File[] filelist = file.listFiles();
		// The suffix test ignores case, e.g. "Sample.PDF" gets the PDF icon; .bmp files and names
		// without a listed suffix get the generic file icon.
		for(int i=0; filelist != null && i < filelist.length; i++) {
			if (filelist[i].getName().toLowerCase().endsWith(".pdf")) {
				items.add(new ListData(R.drawable.file_pdf, filelist[i].getName(), 0));
			}
			else if (filelist[i].getName().toLowerCase().endsWith(".jpg") || filelist[i].getName().toLowerCase().endsWith(".jpeg")) {
				items.add(new ListData(R.drawable.file_jpg, filelist[i].getName(), 0));
			}
			else if (filelist[i].getName().toLowerCase().endsWith(".png")) {
				items.add(new ListData(R.drawable.file_image, filelist[i].getName(), 0));
			}
			else {
				items.add(new ListData(R.drawable.file, filelist[i].getName(), 0));
			}
		}

		listView.setAdapter(adapter);

		// 選択されたら
		listView.setOnItemClickListener(new ListView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view, int pos, long id){
				ListView lv = (ListView)parent;

				// Only names ending in .pdf, .jpg or .jpeg are opened; .png rows, though given
				// their own icon, get the dialog below.
				ListData item = (ListData) lv.getItemAtPosition(pos);

				// プレビューへ
				if (item.getTitle().toLowerCase().endsWith(".pdf") || item.getTitle().toLowerCase().endsWith(".jpg") || item.getTitle().toLowerCase().endsWith(".jpeg")) {
					Intent pIntent = new Intent(getApplicationContext(), DocPreviewActivity.class);
					pIntent.putExtra("FileName", langPath + "/" + item.getTitle());
					startActivity(pIntent);
				}
				else {
					new AlertDialog.Builder(DocSampleActivity.this)
					.setTitle(getString(R.string.app_name))
					.setMessage(R.string.MESS_NOTSUPPORTFILE)
					.setPositiveButton(R.string.button_ok, null)
					.show();
				}

			}
		});
	}

	// ListAdapter
	private class IconListAdapter extends BaseAdapter{
		LayoutInflater layoutInflater = null;
		Context context;
		ArrayList<ListData> listData;

		public IconListAdapter(Context context){
			this.context = context;
			this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public boolean isEnabled(int position) {
			return true;
		}

		/**
		 * Stores the caller's list by reference, so later additions change what getCount and
		 * getView report.
		 */
		public void setListData(ArrayList<ListData> listData){
			this.listData = listData;	
		}

		@Override
		public int getCount(){
			return listData.size();
		}

		@Override
		public Object getItem(int position){
			return listData.get(position);
		}

		@Override
		public long getItemId(int position){
			// onCreate never calls setId, so every row reports id 0.
			return listData.get(position).getId();
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView; the second image is the
		 * row's stored resource id, 0 for every row built in onCreate.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// レイアウト設定
			View rowView =
				layoutInflater.inflate(R.layout.list_icon, parent, false);

				// リストデータを設定
				TextView appInfoText = (TextView)rowView.findViewById(R.id.TextView);
				appInfoText.setText(listData.get(position).getTitle());

				ImageView image1 = (ImageView)rowView.findViewById(R.id.ImageView01);
				image1.setImageResource(listData.get(position).getImage());

				ImageView image2 = (ImageView)rowView.findViewById(R.id.ImageView02);
				image2.setImageResource(listData.get(position).getImage2());
				
				rowView.setBackgroundColor(Color.WHITE);

			return rowView;
		}
	}

	// ListData
	private class ListData{
		long id;
		int imageID1;
		int imageID2;
		String title;

		/**
		 * The title is the bare file name, which onItemClick joins to langPath.
		 */
		public ListData(int imageID1, String title, int imageID2){
			this.imageID1 = imageID1;
			this.title = title;
			this.imageID2 = imageID2;
		}

		public long getId(){
			return id;
		}

		public void setId(long id){
			this.id = id;
		}

		public int getImage(){
			return imageID1;
		}

		public void setImage(int imageID1){
			this.imageID1 = imageID1;
		}

		public String getTitle(){
			return title;
		}

		public void setTitle(String title){
			this.title = title;
		}

		public int getImage2(){
			return imageID2;
		}

		public void setImage2(int imageID2){
			this.imageID2 = imageID2;
		}
	}


}
