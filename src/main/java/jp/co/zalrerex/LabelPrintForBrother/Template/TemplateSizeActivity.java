/*
 * Lists the paper-size folders available for the printer type passed in the launching intent and
 * moves on to category selection for the chosen one. onCreate adds a header row, then one folder
 * row per subdirectory of base/type. The click handler forwards the folder name as PaperSize,
 * together with PrinterType, to TemplateCategoryActivity. The adapter and the list share one
 * ArrayList, filled before the adapter is set the second time.
 */
package jp.co.zalrerex.LabelPrintForBrother.Template;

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

public class TemplateSizeActivity extends LPBaseActivity {
	CommonInfo gInfo;			// Global Information
	
	/**
	 * Printer type from the intent. It chooses the folder scanned and is passed on unchanged on
	 * click.
	 */
	private String type;
	private int fileCount = 0;
	
	private class GroupListAdapter extends BaseAdapter {
		ArrayList<ListData> listData;
		LayoutInflater layoutInflater = null;
		Context context;

		public GroupListAdapter(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public boolean isEnabled(int position) {
			// The header row carries a title and so can't be tapped; folder rows have a null
			// title.
			return listData.get(position).title == null;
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
			View view = layoutInflater.inflate(R.layout.list_group, parent, false);
			// The header branch hides the image and the name line, so the header's image value of
			// 0 is never shown.
			TextView titleView = (TextView) view.findViewById(R.id.title);
			TextView line1View = (TextView) view.findViewById(R.id.item1);
			if (listData.get(position).title != null) {
				ImageView image1 = (ImageView) view.findViewById(R.id.ImageView01);
				image1.setVisibility(View.GONE);				
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(listData.get(position).getTitle());
				line1View.setVisibility(View.GONE);				
			} else {
				ImageView image1 = (ImageView) view.findViewById(R.id.ImageView01);	
				image1.setImageResource(listData.get(position).getImage());
				
				titleView.setVisibility(View.GONE);				
				line1View.setVisibility(View.VISIBLE);
				line1View.setText(listData.get(position).getName());
				view.setBackgroundColor(Color.WHITE);
			}
			return view;
		}
		
	}
	
	private class ListData {
		int image;
		long id;
		String title;
		String name;

		public ListData(int image, String title, String name) {
			this.image = image;
			this.title = title;
			this.name = name;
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

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_size);
		ListView listView;

		gInfo = ((CommonInfo) getApplication());

    	Intent intent =getIntent();
  	
   	    type = intent.getStringExtra("PrinterType");
   	 
		listView = (ListView) findViewById(R.id.listView);
		ArrayList<ListData> list = new ArrayList<ListData>();
		final GroupListAdapter adapter = new GroupListAdapter(this);
        adapter.setListData(list);
        listView.setAdapter(adapter);
        
        // For type "T" the scanned folder is base/T, and each of its subfolders is treated as one
        // paper size.
        String sizePath = gInfo.NativeTempletesPath + "/" + type;
        //行タイトル
        list.add(new ListData(0, getString(R.string.TABLE_HEADER_PAPER), null));
        
		File dir = new File(sizePath);
		File[] filelist = dir.listFiles();
		 
		// When the folder is missing or can't be read, listFiles gives null and only the header
		// row is shown.
		if(filelist != null)
		{
		fileCount = filelist.length;
 
			for(int i=0;i<fileCount;i++) {
				// Plain files are skipped; only directories become paper-size rows.
				if (true == filelist[i].isDirectory()) {
					list.add(new ListData(R.drawable.folder, null, filelist[i].getName()));
				}
			}
		}
		//アダプタを設定
        listView.setAdapter(adapter);
        
        //リスト項目クリック時
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int pos, long id) {

    			Intent intent = new Intent(TemplateSizeActivity.this,TemplateCategoryActivity.class);
    			
		        ListView listView = (ListView) parent;
				ListData item = (ListData) listView.getItemAtPosition(pos);
    			// The folder name itself is sent as PaperSize, matching how TemplateListActivity
    			// builds base/type/size/category from the same extras.
    			intent.putExtra("PaperSize",item.getName());
		       	intent.putExtra("PrinterType",type);
		        startActivity(intent);
    		}
    	});    

	} 
	
}
