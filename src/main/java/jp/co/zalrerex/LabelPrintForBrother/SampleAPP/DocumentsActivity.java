package jp.co.zalrerex.LabelPrintForBrother.SampleAPP;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jp.co.zalrerex.LabelPrintForBrother.R;

//Activity inherit
public class DocumentsActivity  extends ListActivity {

	//Memory
	private SharedPreferences mPrefs;

	private String topDir   = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LabelPrint" + File.separator + "Documents";

	//var of file path
	private ArrayList<String> mItems = null; 
	/**
	 * Current folder, kept without a trailing separator except at the root "/".
	 */
	private String mDirPath = ""; 
	/** The folder whose listing is on screen. */
	private String mListedPath = "";
	TextView tvFileName = null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		//Super
		super.onCreate(savedInstanceState);
		//Layout
		setContentView(R.layout.activity_filelist);

		//get setting info from SharedPreference
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		//get selected File Path
		String filePath = getIntent().getExtras().getString("fileName");

		Button buttonOk     = (Button) findViewById(R.id.btn_fileListOk);
		tvFileName          = (TextView) findViewById(R.id.tvFolderName);
		buttonOk.setEnabled(false);
		
		if(filePath==null || filePath.equals("")){
			//Start from the external storage root
			mDirPath = Environment.getExternalStorageDirectory().toString();
		}else{
			//Change the dir path
			mDirPath = getParentDirPath(filePath);
		}

		//fill the list
		fillList();
	}

	/**
	 * tvFileName holds a full file path here, since the OK button is enabled only after a file row
	 * is picked.
	 */
	public void buttonOkClicked(View view) {
		//Save into Shared Preferences
		saveFilePath(tvFileName.getText().toString());
		//Result return code
		Intent returnIntent = new Intent();
		//Add the result
		returnIntent.putExtra("fileName",tvFileName.getText().toString());
		//Return
		setResult(RESULT_OK,returnIntent);
		//Finish
		finish();
	}

	private void saveFilePath(String fileName){
		//Editor
		SharedPreferences.Editor editor = mPrefs.edit();
		//put
		editor.putString("filePath", fileName);
		//commit
		editor.commit();
	}

	public void buttonCancelClicked(View view) {
		//Finish
		finish();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		String strItem = (String) getListAdapter().getItem(position); 
		Button buttonOk = (Button) findViewById(R.id.btn_fileListOk);

		//if go parent path
		if(strItem.equals("..")){
			mDirPath = getParentDirPath(mDirPath);
			buttonOk.setEnabled(false);
			fillList();

			//if directory path, add to Filedir path
		}else if(strItem.substring(strItem.length()-1).equals(File.separator)){
			//add to file dir
			if(mDirPath.equals(File.separator)){
				mDirPath += strItem;
			}else{
				mDirPath = mDirPath + File.separator + strItem;
			}
			//substring
			mDirPath = mDirPath.substring(0,mDirPath.length()-1);

			buttonOk.setEnabled(false);
			fillList();

			//if file path, fill to textview
		}else {
			tvFileName.setText(mDirPath + File.separator + strItem);
			buttonOk.setEnabled(true);
		}
	}

	private void fillList(){
		//make a file path
		File[] files = (new File(mDirPath)).listFiles();

		if(files == null){
			//roll back the path, in case the path is Unable to access.
			Toast.makeText(this, "Unable Access", Toast.LENGTH_SHORT).show();
			// An unreadable folder leaves the old listing on screen; mDirPath goes back to the
			// folder of that listing.
			mDirPath = mListedPath;
			
		}else{
			mListedPath = mDirPath;
			tvFileName.setText(mDirPath);
			//clear mItems
			if(mItems != null)
				mItems.clear();
			mItems = new ArrayList<String>();
			//Add parent path unless at root
			if(!(mDirPath.equals(File.separator)) && !(mDirPath.equals("/mnt"))){
				mItems.add("..");
			}
			//add to mItems from files
			for(File file : files){
				if(file.isDirectory()){
					mItems.add(file.getName() + File.separator);
				}else{
					String filename = file.getName();
					mItems.add(filename);
				}
			}
			ArrayAdapter<String> fileList = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,mItems);
			setListAdapter(fileList);
		}
	}

	private String getParentDirPath(String strPath){
		// Cuts at the last separator, so "/mnt/sdcard/a.txt" gives "/mnt/sdcard". A separator at
		// index 0 is kept, so "/mnt" gives "/"; with no separator the result is "".
		return strPath.lastIndexOf(File.separator) <= 0 ? strPath.substring(0, strPath.lastIndexOf(File.separator)+1) : strPath.substring(0,strPath.lastIndexOf(File.separator));
	}
}
