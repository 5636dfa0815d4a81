/*
 * Shows the entries of the app's documents folder as an icon list and opens what the user taps.
 * onCreate reads gInfo.DocumentsPath, builds one ListData per entry with an icon chosen by type,
 * and appends an "Other" row. A tapped folder opens DocSampleActivity and a supported file opens
 * DocPreviewActivity. The "Other" row starts the DocumentsActivity picker through selectFile, and
 * its answer comes back in onActivityResult under request code 1. There the same extension check
 * decides between a preview and the not-supported alert.
 */
package jp.co.zalrerex.LabelPrintForBrother.Document;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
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
import java.util.ArrayList;

import jp.co.zalrerex.LabelPrintForBrother.Common.CommonInfo;
import jp.co.zalrerex.LabelPrintForBrother.LPBaseActivity;
import jp.co.zalrerex.LabelPrintForBrother.R;
import jp.co.zalrerex.LabelPrintForBrother.SampleAPP.DocumentsActivity;

/**
 * This class is to show the list of documents.
 */
public class DocActivity extends LPBaseActivity {

	/**
	 * The application object cast to CommonInfo; it supplies every folder path used here.
	 */
	CommonInfo gInfo;
	/**
	 * The folder listed by onCreate. Click paths are built as langPath + "/" + title.
	 */
	private String langPath;
	private boolean mIsActivityDone;
    private String mSelectFilePath;
 	private String currentDir;
	/**
	 * Number of folder entries shown before the "Other" row, or 0 if the folder could not be
	 * listed.
	 */
	private int fileCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doc);
		gInfo = (CommonInfo) getApplication();
		
		Log.d("DocActivity:onCreate", "DocumentsPath: " + gInfo.DocumentsPath);

		ListView listView = (ListView) findViewById(R.id.listView);
		ArrayList<ListData> list = new ArrayList<ListData>();
		IconListAdapter adapter = new IconListAdapter(this);
		// The adapter keeps this same list object, so rows added below show up without copying.
		adapter.setListData(list);
		listView.setAdapter(adapter);
		
		langPath = gInfo.DocumentsPath;
		
		File dir = new File(langPath);
		// listFiles returns null when the folder is missing or unreadable. fileCount then stays
		// 0 and the list shows only the "Other" row. The order of entries is not guaranteed.
		File[] filelist = dir.listFiles();
		
		if(filelist != null)
		{
			fileCount = filelist.length;
			for (int i = 0; i < fileCount; i++) {
				// Folders are tested first, so a folder named "x.pdf" still gets the folder icon.
				// Extension matching ignores case, so "IMG.JPEG" gets file_jpg. A .bmp file gets
				// the plain file icon here, though a tap on it opens a preview.
				if(true == filelist[i].isDirectory()){
					list.add(new ListData(R.drawable.folder,
							filelist[i].getName(), 0));
				}
				else if(filelist[i].getName().toLowerCase().endsWith(".pdf")){
					list.add(new ListData(R.drawable.file_pdf,
							filelist[i].getName(), 0));
				}
				else if(filelist[i].getName().toLowerCase().endsWith(".jpg")
						|| filelist[i].getName().toLowerCase().endsWith(".jpeg"))
				{
					list.add(new ListData(R.drawable.file_jpg,
							filelist[i].getName(), 0));
				}
				else if(filelist[i].getName().toLowerCase().endsWith(".png"))
				{
					list.add(new ListData(R.drawable.file_image,
							filelist[i].getName(), 0));
				}
				else{
				list.add(new ListData(R.drawable.file,
						filelist[i].getName(), 0));
				}
				Log.d("DocActivity:onCreate", "fileName : " + filelist[i].getName());
			}
		}
		// This row is always last, at position fileCount. Clicking it opens the file browser.
		list.add(new ListData(R.drawable.folder,
				getString(R.string.TITLE_OTHER), 0));
		// Set again so the ListView reads the list now that it holds every row.
		listView.setAdapter(adapter);
		
		// Set listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Positions 0 to fileCount-1 are the entries of DocumentsPath. Every other
				// position is the "Other" row.
				if (pos >= 0 && fileCount > pos) {
					ListView listView = (ListView) parent;
					ListData item = (ListData) listView
							.getItemAtPosition(pos);

					// Rebuilds the full path from the row title, so "Labels" becomes DocumentsPath
					// + "/Labels".
					String fileName = langPath + "/" + item.getTitle();
					File file = new File(fileName);
					if (true == file.isDirectory()) {
						{
							// show samples of the selected folder
							Intent data = new Intent(DocActivity.this,
									DocSampleActivity.class);
							// The folder's name is passed as the "PrinterType" extra.
							data.putExtra("PrinterType", item.getTitle());
							startActivity(data);
						}
					}
					else
					{
						// Only these extensions, in any case, open a preview. Anything else gets the
						// not-supported alert.
						if(item.getTitle().toLowerCase().endsWith(".pdf")
							 || item.getTitle().toLowerCase().endsWith(".png")
							 || item.getTitle().toLowerCase().endsWith(".bmp")
							 || item.getTitle().toLowerCase().endsWith(".jpg")
							 || item.getTitle().toLowerCase().endsWith(".jpeg")
							)
						{
							Intent pIntent = new Intent(getApplicationContext(),DocPreviewActivity.class);
							pIntent.putExtra("FileName", fileName);
							startActivity(pIntent);
						}
						else
						{
		        			new AlertDialog.Builder(DocActivity.this)
		    				.setTitle(getString(R.string.app_name))
		    				.setMessage(R.string.MESS_NOTSUPPORTFILE)
		    				.setPositiveButton(R.string.button_ok, null).show();
						}
					}
				}
				else
				{
					// Starts the picker at the root of external storage. That path is not a
					// keyword of getPath, so it is used as given.
					File pathExternalPublicDir = Environment
							.getExternalStorageDirectory();
					selectFile(pathExternalPublicDir.getPath());
			 	}
			}

		});
	}
		
	/**
	 * Starts the picker and returns at once, so the returned value is what mSelectFilePath held
	 * before this call (null until a first result). The new choice only arrives later in
	 * onActivityResult. An empty or null initFolder starts in the app's own external files folder,
	 * a keyword known to getPath starts in that keyword's folder, and any other value is taken as
	 * a path. A trailing separator is always appended.
	 */
	public String selectFile(String initFolder) {
        Intent intent = new Intent(DocActivity.this,
                DocumentsActivity.class);
 
        if (initFolder == null || initFolder.length() == 0 ) {
            String currentDir = getExternalFilesDir(null).getAbsolutePath();
            intent.putExtra("fileName", currentDir + File.separator);
        }
        else {
            String folderPath = getPath(initFolder);
            if (folderPath.length() == 0) {
                folderPath = initFolder;
            }
            intent.putExtra("fileName", folderPath + File.separator);
        }
        startActivityForResult(intent, 1);
        return mSelectFilePath;
    }
	   
    /**
     * Maps a folder keyword to a path from gInfo or to the public Pictures or Downloads folder.
     * "MYAPP" gives UserAppPath when gInfo.mIsUserAppExist is set, else SampleAppPath. Matching is
     * exact and case sensitive, and any other value returns "".
     */
    public String getPath(String folderType){
        String folderPath = "";
        if (folderType.equals("MYAPP")){
            if (gInfo.mIsUserAppExist) {
                folderPath = gInfo.UserAppPath;
            }
            else {
                folderPath = gInfo.SampleAppPath;
            }
        }
        else if (folderType.equals("SAMPLEAPP")) {
            folderPath = gInfo.SampleAppPath;
        }
        else if (folderType.equals("USERAPP")) {
            folderPath = gInfo.UserAppPath;
        }
        else if (folderType.equals("OUTPUTFILES")) {
            folderPath = gInfo.OutputFilesPath;
        }
        else if (folderType.equals("TEMPLATES")) {
            folderPath = gInfo.TempletesPath;
        }
        else if (folderType.equals("CUSTOMPAPERS")) {
            folderPath = gInfo.CustomPapersPath;
        }
        else if (folderType.equals("PICTURES")){
            folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        }
        else if (folderType.equals("DOWNLOAD")){
            folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        }
 
        return folderPath;
    }
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one selectFile uses, and the picker answers under the same
        // "fileName" key it was given.
        if (resultCode == RESULT_OK && requestCode == 1) {
            mIsActivityDone = true;
            mSelectFilePath = data.getStringExtra("fileName");
 
            //Retain the directory for the next browsing
            File file = new File(mSelectFilePath);
            // The parent folder is kept only when present. A bare name such as "a.pdf" has none
            // and leaves currentDir unchanged.
            String parentPath = file.getParent();
            if (parentPath != null && parentPath.length() != 0) {
                currentDir = parentPath;
            }
 
			// Same extension list as a tap in the folder list, so picked files and listed files
			// follow one rule.
			if(mSelectFilePath.toLowerCase().endsWith(".pdf")
					 || mSelectFilePath.toLowerCase().endsWith(".png")
					 || mSelectFilePath.toLowerCase().endsWith(".bmp")
					 || mSelectFilePath.toLowerCase().endsWith(".jpg")
					 || mSelectFilePath.toLowerCase().endsWith(".jpeg")
					)
			{
        		Intent intent = new Intent(this,DocPreviewActivity.class);
        		intent.putExtra("FileName", mSelectFilePath);
        		startActivity(intent);
			}
			else
			{
    			new AlertDialog.Builder(DocActivity.this)
				.setTitle(getString(R.string.app_name))
				.setMessage(R.string.MESS_NOTSUPPORTFILE)
				.setPositiveButton(R.string.button_ok, null).show();
			}
        }
        else if (resultCode == RESULT_CANCELED) {
            // A cancel from any request clears the selection.
            mSelectFilePath = "";
            mIsActivityDone = true;
        }
    }


	/**
	 * This class is to set Layout
	 */
	private class IconListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater = null;
		Context context;
		ArrayList<ListData> listData;

		public IconListAdapter(Context context) {
			this.context = context;
			// Instantiates a layout XML file into its corresponding
			// View objects
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Every row is clickable, the "Other" row included.
		 */
		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		public void setListData(ArrayList<ListData> listData) {
			this.listData = listData;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int index) {
			return listData.get(index);
		}

		/**
		 * Rows built here never call setId, so every id is 0.
		 */
		@Override
		public long getItemId(int index) {
			return listData.get(index).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call, and convertView is not reused.
			View view = null;
			view = layoutInflater.inflate(R.layout.list_icon, parent, false);
			// setting to textView
			TextView appInfoText = (TextView) view
					.findViewById(R.id.TextView);
			appInfoText.setText(listData.get(position).getTitle());

			// setting to 1st imageView
			ImageView image1 = (ImageView) view
					.findViewById(R.id.ImageView01);
			image1.setImageResource(listData.get(position).getImage());
		
			// setting to 2nd imageView
			ImageView image2 = (ImageView) view
					.findViewById(R.id.ImageView02);
			// Rows built in onCreate pass 0 for the second image.
			image2.setImageResource(listData.get(position).getImage2());
			// setting BackGroundColor
			view.setBackgroundColor(Color.WHITE);
			return view;
		}
	}

	/**
	 * This class is to store data related to view
	 */
	private class ListData {
		long id;
		int imageID1;
		String title;
		int imageID2;

		/**
		 * imageID1 and imageID2 are drawable resource ids. title is the text shown, and it is also
		 * the name used to build the path on a click.
		 */
		public ListData(int imageID1, String title, int imageID2) {
			this.imageID1 = imageID1;
			this.title = title;
			this.imageID2 = imageID2;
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

		public int getImage2() {
			return imageID2;
		}

		public void setImage2(int imageID2) {
			this.imageID2 = imageID2;
		}

	}
}
