/*
 * Lists the printer-model folders under the native template folder and routes a tap to the next
 * screen. onCreate builds one list of ListData rows: a header, one row per subfolder, and a users
 * row when a Custom subfolder exists. GroupListAdapter reads that list through a shared reference.
 * printerCount, fixed after the subfolder rows are added, splits taps. A model row opens
 * TemplateSizeActivity with its folder name as PrinterType. The users row opens a dialog that
 * chooses between TemplateListActivity and TpLayoutFileSelect, both given Category Custom. The
 * adapter disables titled rows, so the header never reaches the click handler.
 */
package jp.co.zalrerex.LabelPrintForBrother.Template;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class TemplateActivity extends LPBaseActivity {
	
	/**
	 * Application object; its NativeTempletesPath is the folder whose subfolders become model
	 * rows.
	 */
	CommonInfo gInfo;
	/**
	 * Counts the rows before the users row: the header and one per subfolder other than Custom.
	 */
	private int printerCount = 0;
	/**
	 * Set only when a subfolder named Custom is found; it gates the users row.
	 */
	private boolean isCustom = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template);
		
		gInfo = (CommonInfo) this.getApplication();
		ListView listView01 = (ListView) findViewById(R.id.listView);
		
		ArrayList<ListData> list = new ArrayList<ListData>();
		GroupListAdapter adapter = new GroupListAdapter(this);
		adapter.setListData(list);
		listView01.setAdapter(adapter);
		// Header row with a title, no name and icon 0; it is drawn as a title and cannot be
		// tapped.
		list.add(new ListData(0, getString(R.string.TABLE_HEADER_MODEL), null));

	   	File dir = new File(gInfo.NativeTempletesPath);
	   	// This is null when the folder is missing or unreadable; then only the header is shown.
	   	File [] filelist = dir.listFiles();
	   	if ( filelist !=null ) {
	   		// Holds the raw entry count, plain files included, only as the loop bound; it is
	   		// replaced after the loop.
	   		printerCount = filelist.length;
	   		for (int i = 0; i < printerCount ; i++ ) {
			   	// Plain files are skipped.
			   	if ( true == filelist[i].isDirectory() ) {
				   	if ( ! filelist[i].getName().equals("Custom") ) {  // We don't care Cistom folder.
				   		list.add(new ListData( R.drawable.folder, null, filelist[i].getName() ));
				   	} else {
				   		// Custom gets no row of its own here; the users row added after the loop
				   		// stands for it.
				   		isCustom = true;
				   	}
			   	}
			}
		}
	   	
	   	// Example: subfolders A, Custom and B plus one plain file give [header, A, B], so
	   	// printerCount is 3 and the users row lands at index 3.
	   	printerCount = list.size();
	   	if ( isCustom ) {
	   		// This row shows a localized label, so the dialog sends the fixed Category Custom
	   		// rather than reading a name from the row.
	   		list.add(new ListData(R.drawable.folder, null, getString(R.string.Z_USERS) ));
	   	}

	   	listView01.setAdapter(adapter);
   	
	   	listView01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
	        	// Index 0 is the header, so folder rows fill 1..printerCount-1 and the users row,
	        	// when Custom is present, lands at printerCount and takes the else branch.
	        	if ( pos >= 0 && printerCount > pos) {
	        		Intent intent = new Intent(TemplateActivity.this, TemplateSizeActivity.class);
					ListView listView = (ListView) parent;
					// The row's name is its folder name under NativeTempletesPath, which
					// TemplateSizeActivity receives as PrinterType.
					ListData item = (ListData) listView.getItemAtPosition(pos);
					intent.putExtra("PrinterType", item.getName());
					startActivity(intent);
	        	} else {
	        		// Offers three choices: pick from the list, pick from a file, or cancel.
	        		// Cancel has a null listener, so the dialog just closes.
	        		new AlertDialog.Builder(TemplateActivity.this)
	            	.setTitle(TemplateActivity.this.getString(R.string.TABLE_HEADER_TEMPLATE))
	                .setMessage(TemplateActivity.this.getString(R.string.MESS_TEMPLATE_SELECT))
	                .setPositiveButton(TemplateActivity.this.getString(R.string.BUTTON_FROMLIST),
	                        new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	 Intent intent = new Intent(TemplateActivity.this, TemplateListActivity.class);
	         				intent.putExtra("Category", "Custom");
	        				startActivity(intent);
	                    }
	                }).setNeutralButton(TemplateActivity.this.getString(R.string.BUTTON_FROMFILE),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both choices send the same Category and differ only in which
                                    // activity starts.
                                    Intent intent = new Intent(TemplateActivity.this, TpLayoutFileSelect.class);
                                    intent.putExtra("Category", "Custom");
                                    startActivity(intent);
                                }
                            })
	                .setNegativeButton(TemplateActivity.this.getString(R.string.button_cancel), null)
	               .show();
	        		
	        	}
	        }
	    });	   	
	
	}

	 /**
	  * Adapter over the shared ListData list; it draws header and folder rows from one layout.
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
		     // A title marks the header; only rows without one are enabled.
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
		   // No row's id is set in this file, so each row reports 0.
		   return listData.get(position).getId();
		  }
		 
		  @Override
		  public View getView(final int position, View convertView, ViewGroup parent){
		   // Every call inflates a fresh list_group view and does not use convertView.
		   View view = layoutInflater.inflate(R.layout.list_group, parent, false);
		   TextView titleView = (TextView)view.findViewById(R.id.title);
		   TextView line1View = (TextView)view.findViewById(R.id.item1);
		   
		   // Header rows hide the icon and name line and show only the title; other rows show the
		   // folder icon and name on white.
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
		  * Row record: a header row uses a title with icon 0, and a folder row uses an icon and a
		  * name in item1 with a null title.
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
