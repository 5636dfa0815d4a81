/*
 * Lists the category folders for one printer type and paper size and opens TemplateListActivity
 * for the one tapped. The type and size come from the PrinterType and PaperSize extras and select
 * the folder NativeTempletesPath/type/size. Its subfolders, other than Custom, become rows under a
 * category header. Both values are kept in fields so the click handler can pass them on along with
 * the tapped folder's name as Category. GroupListAdapter disables the header row, so a tap can
 * only come from a category row.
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

public class TemplateCategoryActivity extends LPBaseActivity {

	/**
	 * Application object; its NativeTempletesPath is the root that holds the type and size
	 * folders.
	 */
	CommonInfo gInfo;
	
	private int fileCount = 0;
	/**
	 * Read from the starting intent in onCreate and sent unchanged to TemplateListActivity
	 * together with type.
	 */
	private String  size;
	private String  type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_category);
		
		gInfo = (CommonInfo) this.getApplication();
		
    	Intent intent = getIntent();
    	// These two extras must be read before the path is built below, since they name its last
    	// two folders.
    	size = intent.getStringExtra("PaperSize");
    	type = intent.getStringExtra("PrinterType");

		ListView listView01 = (ListView) findViewById(R.id.listView);
		
		ArrayList<ListData> list = new ArrayList<ListData>();
		GroupListAdapter adapter = new GroupListAdapter(this);
		adapter.setListData(list);
		listView01.setAdapter(adapter);

		// gInfo.NativeTempletesPath/<Type>/<Size>/Category The extra items are the category folder. 
		String sizePath = gInfo.NativeTempletesPath+ "/"+type+"/"+size;
		list.add(new ListData(0, getString(R.string.TABLE_HEADER_CATEGORY), null ));

	   	// Example: with type T and size S, this lists NativeTempletesPath/T/S. A missing or
	   	// unreadable folder makes listFiles return null, so only the header row remains.
	   	File dir = new File(sizePath);
	   	File [] filelist = dir.listFiles();
	   	if ( filelist !=null ) {
	   		// fileCount is filled here, but the click handler does not check it.
	   		fileCount = filelist.length;
	   		for (int i = 0; i < fileCount ; i++ ) {
			   	// Custom and plain files are dropped here; Custom gets no replacement row, unlike the
			   	// model lists.
			   	if ( ! filelist[i].getName().equals("Custom") && filelist[i].isDirectory()) {  // We don't care Custom folder.
			   		// Each kept folder becomes a row named after the folder. Row order follows the
			   		// order listFiles returns, which the File API does not fix.
			   		list.add(new ListData( R.drawable.folder, null, filelist[i].getName() ));
			   	}
			}
		}

	   	listView01.setAdapter(adapter);
   	
	   	listView01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {

       		// Every enabled row is a category row, so the tapped row's name can go straight into
       		// Category without any position check.
       		Intent intent = new Intent(TemplateCategoryActivity.this, TemplateListActivity.class);
			ListView listView = (ListView) parent;
			ListData item = (ListData) listView.getItemAtPosition(pos);
			intent.putExtra("PaperSize", size);
			intent.putExtra("PrinterType", type);
			intent.putExtra("Category", item.getName());
			startActivity(intent);
	        	
	        }
	    });	   	
	
	}

	 /**
	  * Adapter over the shared ListData list; it draws the header and the category rows from one
	  * layout.
	  */
	 private class GroupListAdapter extends BaseAdapter {
		  ArrayList<ListData> listData;
		  LayoutInflater layoutInflater = null;
		  Context context;
		 
		  public GroupListAdapter(Context context){
		   this.context = context;
		   layoutInflater =
		      (LayoutInflater)context.getSystemService(
		              Context.LAYOUT_INFLATER_SERVICE);
		  }
		 
		  @Override
		  public boolean isEnabled(int position) {
		     // Only rows without a title are enabled, which keeps the header from reaching the
		     // click handler.
		     return (listData.get(position).title == null);
		  }
		  
		  public void setListData(ArrayList<ListData> listData){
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
		   // No row's id is set in this file, so every row reports 0.
		   return listData.get(position).getId();
		  }
		 
		  @Override
		  public View getView(final int position, View convertView, ViewGroup parent){
		   // A fresh list_group view is inflated on each call; convertView is not used.
		   View view = layoutInflater.inflate(R.layout.list_group, parent, false);
		   TextView titleView = (TextView)view.findViewById(R.id.title);
		   TextView line1View = (TextView)view.findViewById(R.id.item1);
		   
		   // A titled row shows only its title; other rows show the folder icon and name on a
		   // white background.
		   if ( listData.get(position).title != null ) {
		   		// Title exist so set title.
		    	ImageView image = (ImageView) view.findViewById(R.id.ImageView01);
		    	image.setVisibility(View.GONE);
		    	titleView.setVisibility(View.VISIBLE);
			    titleView.setText(listData.get(position).getTitle());
			    line1View.setVisibility(View.GONE);
		    } else {
		    	ImageView image = (ImageView) view.findViewById(R.id.ImageView01);
		    	image.setImageResource(listData.get(position).getImage());
		    	titleView.setVisibility(View.GONE);
			    line1View.setVisibility(View.VISIBLE);
			    line1View.setText(listData.get(position).getName());
			    view.setBackgroundColor(Color.WHITE);
		    }
		 
		   return view;
		  }
		 }

		 /**
		  * Row record: the header row carries a title and icon 0, and a category row carries an
		  * icon and a name in item1 with a null title.
		  */
		 private class ListData {
		  int imageID1;
		  String title;
		  String item1;
		  long id;
		  
		  public ListData(int imageID,String titleStr, String item1Str){
		    imageID1 = imageID;
		    title = titleStr;
		    item1 = item1Str;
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
		  public void setImage(int imageID) {
		    this.imageID1 = imageID;
		  }
		  public String getTitle() {
		    return title;
		  }
		  public void setTitle(String titleStr) {
		    this.title = titleStr;
		  }
		  public String getName() {
		    return item1;
		  }
		  public void setName(String item) {
		    this.item1 = item;
		  }
		 }
}
