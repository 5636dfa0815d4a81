/*
 * Lets the user pick a preview image from the Custom template folder after a layout file was
 * chosen, then opens the preview with both. onCreate reads the layout paths from the intent and
 * lists every .png file in base/Custom as a row. It then shows a dialog that either prompts for a
 * choice or reports that no file was found. The click handler passes the stored layout paths
 * through unchanged and adds the chosen image as PNGPath, with Category set to Custom.
 */
package jp.co.zalrerex.LabelPrintForBrother.Template;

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

public class TpImageFileSelect extends LPBaseActivity {
	CommonInfo gInfo;			// Global Information

	/**
	 * BLFPath and PDZPath are kept as received. When arriving from TpLayoutFileSelect only one of
	 * them is set, and the other is null because getStringExtra returns null for a missing extra.
	 */
	private String BLFPath;
	private String PDZPath;
	private String Category;
	private int fileCount = 0;


	private class IconListAdapter extends BaseAdapter {
		ArrayList<ListData> listData;
		LayoutInflater layoutInflater = null;
		Context context;

		public IconListAdapter(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public boolean isEnabled(int position) {
			// There is no header row here, so every row can be tapped.
			return true;
		}

		//データをセット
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
			// ビューを受け取る
			View view = layoutInflater.inflate(R.layout.list_icon, parent, false);

			TextView appInfoText = (TextView) view.findViewById(R.id.TextView);
			appInfoText.setText(listData.get(position).getTitle());
			
			ImageView image1 = (ImageView) view.findViewById(R.id.ImageView01);	
			image1.setImageResource(listData.get(position).getImage());
			ImageView image2 = (ImageView) view.findViewById(R.id.ImageView02);	
			// Rows are built with 0 as the second image, so this view is given resource 0 for each
			// row.
			image2.setImageResource(listData.get(position).getImage2());
				
			view.setBackgroundColor(Color.WHITE);

			return view;
		}
		
	}
	
	private class ListData {
		int image;
		long id;
		String title;
		int image2;

		public ListData(int image, String title, int image2) {
			this.image = image;
			this.title = title;
			this.image2 = image2;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public int getImage() {
			return image;
		}

		public void setImage(int image) {
			this.image = image;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getImage2() {
			return image2;
		}

		public void setImage2(int image2) {
			this.image2 = image2;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tp_image_file_select);
		ListView listView;

		gInfo = ((CommonInfo) getApplication());

		final Intent intent =getIntent();
		Category = intent.getStringExtra("Category");
		BLFPath = intent.getStringExtra("BLFPath");
		PDZPath = intent.getStringExtra("PDZPath");
		
		listView = (ListView) findViewById(R.id.listView);
		ArrayList<ListData> list = new ArrayList<ListData>();
		final IconListAdapter adapter = new IconListAdapter(this);
        adapter.setListData(list);
        listView.setAdapter(adapter);
        
		// Becomes true once at least one .png file is found; it alone picks which dialog is shown.
		Boolean isFile = false;
		File dir = new File(gInfo.NativeTempletesPath + "/Custom");

		File[] filelist = dir.listFiles();
		 

		if(filelist != null)
		{
		fileCount = filelist.length;
 
		for (int i = 0; i < fileCount; i++) {
			// The extension test ignores letter case, so "logo.PNG" is listed. Only the file name
			// is stored, and the full path is rebuilt on click.
			if (true == filelist[i].getName().toLowerCase().endsWith(".png")) {
				list.add(new ListData(R.drawable.file_image, filelist[i].getName(), 0));
				isFile = true;
			}
		}
		
		//アダプタを設定
        listView.setAdapter(adapter);
		
		}

        // A missing folder, or one that can't be read, leaves isFile false, so that case also
        // shows the no-file message.
        if (isFile) {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.TITLE_PREVIEWIMAGE))
		.setMessage(getString(R.string.MESS_SELECT_PREVIEWIMAGE))
		.setPositiveButton(getString(R.string.button_ok), null)
		.show();
        } else {
            new AlertDialog.Builder(this)
            .setTitle(getString(R.string.TITLE_PREVIEWIMAGE))
            .setMessage(getString(R.string.MESS_NOT_TEMPLATE_FILE))
            .setPositiveButton(getString(R.string.button_ok), null)
            .show();

        }
		
        //リスト項目クリック時
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int pos, long id) {

		        ListView listView = (ListView) parent;
				final ListData item = (ListData) listView.getItemAtPosition(pos);
				
		        Intent intent = new Intent(TpImageFileSelect.this, TpPreviewActivity.class);
		        // Category is fixed to Custom here rather than taken from the incoming Category
		        // field.
		        intent.putExtra("Category", "Custom");
		        intent.putExtra("BLFPath", BLFPath);
		        intent.putExtra("PDZPath", PDZPath);
		        // For a tapped row "logo.png" this is base/Custom/logo.png.
		        intent.putExtra("PNGPath", gInfo.NativeTempletesPath + "/Custom/" + item.getTitle());
		        startActivity(intent);
    		}
    	});    


	 	
	} 
	
}
