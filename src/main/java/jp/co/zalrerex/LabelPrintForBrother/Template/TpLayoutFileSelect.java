/*
 * First step of building a custom template: lists the layout files in the Custom template folder
 * and sends the chosen one on to image selection. onCreate collects every .blf and .pdz file in
 * base/Custom, then shows a dialog that either asks for a choice or says no file exists. The click
 * handler rebuilds the full path from the row title. Depending on its extension, it passes that
 * path to TpImageFileSelect as either BLFPath or PDZPath, never both.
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

public class TpLayoutFileSelect extends LPBaseActivity {

	private int fileCount = 0;
	private String Category;
	
	CommonInfo gInfo;			// Global Information
	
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
			// Every row is a file and there is no header, so all positions are tappable.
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
		setContentView(R.layout.activity_tp_layout_file_select);
		ListView listView;

		gInfo = ((CommonInfo) getApplication());

   	    Intent intent =getIntent();
    	Category = intent.getStringExtra("Category");
   	
		listView = (ListView) findViewById(R.id.listView);
		ArrayList<ListData> list = new ArrayList<ListData>();
		final IconListAdapter adapter = new IconListAdapter(this);
        adapter.setListData(list);
        listView.setAdapter(adapter);
        
		// Set once any matching file is found. A missing folder, where listFiles returns null,
		// leaves it false and shows the no-file dialog.
		Boolean isFile = false;
		File dir = new File(gInfo.NativeTempletesPath + "/Custom");
		File[] filelist = dir.listFiles();
		 
		if(filelist != null)
		{
		fileCount = filelist.length;
 
		for (int i = 0; i < fileCount; i++) {
			// Both extensions are matched without regard to letter case, so "Shop.BLF" and
			// "shop.pdz" are each listed; other files in the folder are ignored.
			if (true == filelist[i].getName().toLowerCase().endsWith(".blf") || true == filelist[i].getName().toLowerCase().endsWith(".pdz")) {
				// The row title is the bare file name, which the click handler joins back onto
				// base/Custom.
				list.add(new ListData(R.drawable.file, filelist[i].getName(), 0));
				isFile = true;
			}
		}

		//アダプタを設定
        listView.setAdapter(adapter);

		}
		
		
        // One of two messages is shown over the list, chosen only by whether any layout file was
        // found.
        if (isFile) {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.TITLE_LAYOUT))
			.setMessage(getString( R.string.MESS_SELECT_LAYOUT))
			.setPositiveButton(getString(R.string.button_ok), null)
			.show();
        } else {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.TITLE_LAYOUT))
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
				// For title "Shop.BLF" this is base/Custom/Shop.BLF.
				String layoutPath = gInfo.NativeTempletesPath + "/Custom" + "/" + item.getTitle();
				Intent intent = new Intent(TpLayoutFileSelect.this,TpImageFileSelect.class);
		        intent.putExtra("Category", "Custom");
    			
		        // The lowercased path decides the extra: "Shop.BLF" goes out as BLFPath and
		        // "shop.pdz" as PDZPath. Since only those two extensions are listed, one branch
		        // always applies.
		        if (layoutPath.toLowerCase().endsWith(".blf")) {
		        	intent.putExtra("BLFPath", layoutPath);
		        } else if (layoutPath.toLowerCase().endsWith(".pdz")) {
		        	intent.putExtra("PDZPath", layoutPath);
		        }
		        startActivity(intent);
    		}
    	});    

	} 
}
