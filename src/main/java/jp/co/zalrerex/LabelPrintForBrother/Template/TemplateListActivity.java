/*
 * Builds a list of label templates for one printer type, paper size and category, read from a
 * folder under the application's native template path, and opens a preview of the tapped template.
 * onCreate reads the three intent extras, derives sizePath, puts a text header row first and then
 * adds one thumbnail row per template folder. Zip archives found in the folder are first unpacked
 * into a same-named folder and listed as that folder, and a name check keeps a folder and its
 * archive from both appearing. Tapping a row hands TpPreviewActivity the template folder and its
 * .blf, .pdz and .png paths, each built as sizePath/name/name.ext.
 */
package jp.co.zalrerex.LabelPrintForBrother.Template;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.zalrerex.LabelPrintForBrother.Common.CommonInfo;
import jp.co.zalrerex.LabelPrintForBrother.LPBaseActivity;
import jp.co.zalrerex.LabelPrintForBrother.R;

public class TemplateListActivity extends LPBaseActivity {
	
	/**
	 * Folder whose entries are listed. It is set once in onCreate and reused by the click handler
	 * to rebuild each template's paths.
	 */
	private String sizePath;

	private String type;
	private String size;
	private String category;
	private int fileCount = 0;
	CommonInfo gInfo;			// Global Information
	
	/**
	 * Row index 0 is the header row. Rows with a title show text and can't be picked, and the
	 * others show a template thumbnail.
	 */
	private class ImageListAdapter extends BaseAdapter {
		ArrayList<ListImage> listData;
		LayoutInflater layoutInflater = null;
		Context context;

		public ImageListAdapter(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public boolean isEnabled(int position) {
			// Only rows without a title can be tapped, which keeps the header row at index 0 from
			// reaching the click handler.
			return listData.get(position).title == null;
		}

		//データをセット
		public void setListData(ArrayList<ListImage> listData) {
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
			View view = layoutInflater.inflate(R.layout.list_image, parent, false);
			// A new row is inflated on every call and convertView is ignored, so each branch sets
			// up the views it needs from scratch.
			TextView titleView = (TextView) view.findViewById(R.id.title);
			if (listData.get(position).title != null) {
				ImageView image1 = (ImageView) view.findViewById(R.id.ImageView01);
				image1.setVisibility(View.GONE);				
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(listData.get(position).getTitle());
			} else {
				ImageView image1 = (ImageView) view.findViewById(R.id.ImageView01);	
				
				// BitmapFactory.decodeFile returns null when the thumbnail is missing or can't be
				// decoded, which leaves the image empty rather than failing.
				image1.setImageBitmap(listData.get(position).getImage());				
				titleView.setVisibility(View.GONE);				
				view.setBackgroundColor(Color.WHITE);
			}
			return view;
		}
		
	}
	
	private class ListImage {
		long id;
		Bitmap image;
		/**
		 * Template folder name. It is both the key for the duplicate check and the name used to
		 * build the file paths on click, and it is null for the header row.
		 */
		String fileName;
		/**
		 * Set only for the header row; getView and isEnabled use a non-null title to mark a text
		 * row.
		 */
		String title;

		public ListImage(Bitmap image, String fileName, String title) {
			this.image = image;
			this.fileName = fileName;
			this.title = title;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public Bitmap getImage() {
			return image;
		}

		public void setImage(Bitmap image) {
			this.image = image;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getFileName() {
			return fileName;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}


	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_list);
		ListView listView;

		gInfo = ((CommonInfo) getApplication());

		final Intent intent =getIntent();
		// Category has to be non-null, since equals is called on it below.
		category = intent.getStringExtra("Category");
    	size = intent.getStringExtra("PaperSize");
   	    type = intent.getStringExtra("PrinterType");
   	 
   	    
		listView = (ListView) findViewById(R.id.listView);
		ArrayList<ListImage> list = new ArrayList<ListImage>();
		final ImageListAdapter adapter = new ImageListAdapter(this);
        // The adapter shares this list, so rows added further down appear without copying; the
        // adapter is set again after filling.
        adapter.setListData(list);
        listView.setAdapter(adapter);
        
        // With type "T", size "S" and category "C" this gives base/T/S/C. The Custom category
        // ignores type and size and uses base/Custom.
        sizePath = gInfo.NativeTempletesPath + "/" + type + "/" + size + "/" + category;
        if (category.equals("Custom")) {
            sizePath = gInfo.NativeTempletesPath + "/" + category;
        	
        }
		
        //行タイトル
        list.add(new ListImage(null, null, getString(R.string.TABLE_HEADER_TEMPLATE)));
        
		File dir = new File(sizePath);
		// listFiles returns null when the folder does not exist or can't be read, which sends
		// control to the dialog branch. Its order is not guaranteed, so rows follow the file
		// system's order.
		File[] filelist = dir.listFiles();

		if(filelist != null)
		{
		fileCount = filelist.length;
 
			for(int i=0;i<fileCount;i++) {
				Log.d("TemplateListActivity",filelist[i].getName());
				
				// Any entry not ending in .zip, in any letter case, is treated as a template
				// folder.
				if (true != filelist[i].getName().toLowerCase().endsWith(".zip")) {
					/** 同名Filecheck **/
					boolean same = false;
					// A folder is skipped when an earlier zip, such as "A.zip", was already
					// extracted and listed as "A".
					if(list.size()>0){
						for (int j = 0; j < list.size(); j++) {
							String dataname = list.get(j).getFileName();
							if (dataname != null) {
								if (filelist[i].getName().equals(list.get(j).getFileName())) {

									Log.d("TemplateListActivity", list
											.get(j).getFileName());
									same = true;
								}
							}
						}
					}
					
					if (!same) {
						
						// For a folder named "Tag" the thumbnail is sizePath/Tag/Tag.png.
						String pngpath = sizePath + "/" + filelist[i].getName() +  "/" + filelist[i].getName() +  ".png";
						Bitmap img = BitmapFactory.decodeFile(new File(pngpath).getPath());
					list.add(new ListImage(img, filelist[i].getName(), null));
					}
				} else {

					Log.d("TemplateListActivity", "zip file");

					// The folder name is the archive name up to its last dot, so "Tag.v2.zip"
					// unpacks into "Tag.v2".
					int point = filelist[i].getName().lastIndexOf(".");
					if (point != -1) {
					String foldername = filelist[i].getName().substring(0, point);
					Log.d("TemplateListActivity", foldername);
					
					/*  folder 作成 */
					File FolderDir = new File(sizePath + "/" + foldername);
					if (!FolderDir.exists()) {
						FolderDir.mkdirs();
					}

						Log.d("TemplateListActivity", sizePath);

						// The archive is unpacked on every visit to this screen. Any exception is
						// only logged, and the folder is still listed below.
						try {
							InputStream unzipstream;
							File targetstream;
							Log.d("TemplateListActivity", sizePath + "/" + filelist[i].getName());
							targetstream = new File(sizePath + "/" + filelist[i].getName());

							unzipstream = new FileInputStream(targetstream);
							CommonInfo.unzip(unzipstream, FolderDir);
						} catch (Exception e) {
							Log.d("TemplateListActivity", "catch");
						}
						// The extracted folder may have been listed before its zip.
						boolean same = false;
						for (int j = 0; j < list.size(); j++) {
							// The header row's null file name never matches, since equals returns
							// false for null.
							same |= foldername.equals(list.get(j).getFileName());
						}
						if (!same) {
							String pngpath = sizePath + "/"
									+ foldername + "/"
									+ foldername + ".png";
							Bitmap img = BitmapFactory.decodeFile(new File(pngpath).getPath());
							list.add(new ListImage(img, foldername, null));
						}

					}
				}
			}
		} else {
			// category = Custom ?
			if (category.equals("Custom")) {
				// The dialog appears only for Custom when its folder could not be listed; other
				// categories show just the header row.
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.TABLE_HEADER_TEMPLATE))
				.setMessage(getString(R.string.MESS_NOT_TEMPLATE_FILE2))
				.setPositiveButton(getString(R.string.button_ok), null)
				.show();
			}
		}

		//アダプタを設定
        listView.setAdapter(adapter);
        

        //リスト項目クリック時
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int pos, long id) {

                Intent pIntent = new Intent(TemplateListActivity.this, TpPreviewActivity.class);
    			
                ListView listView = (ListView) parent;
				// The header row is disabled, so the tapped item is always a template row with a
				// file name.
				final ListImage item = (ListImage) listView.getItemAtPosition(pos);
				pIntent.putExtra("selectTemplate", sizePath + "/" + item.getFileName());
		    	pIntent.putExtra("PaperSize",size);
		    	pIntent.putExtra("PrinterType",type);
				pIntent.putExtra("Category",category);
				pIntent.putExtra("BLFPath", sizePath + "/" + item.getFileName() + "/" + item.getFileName() + ".blf");
				pIntent.putExtra("PDZPath", sizePath + "/" + item.getFileName() + "/" + item.getFileName() + ".pdz");
				pIntent.putExtra("PNGPath", sizePath + "/" + item.getFileName() + "/" + item.getFileName() + ".png");
				startActivity(pIntent);
    		}
    	});    


	 	
	} 
	
}
