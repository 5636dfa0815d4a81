/*
 * Prints a batch of templates already stored on the printer. A caller passes JSON job strings to
 * setPrintData, then startPrint opens one communication session. For each job, startPrint selects
 * the template by its key, applies the text replacements and flushes the job. It stores the
 * printer's status in mPrintResult, the field shared with the Print base class.
 */
package jp.co.zalrerex.LabelPrintForBrother.Common.Print;

import android.content.Context;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.brother.ptouch.sdk.PrinterStatus;

import jp.co.zalrerex.LabelPrintForBrother.Common.MessageHandler;
import jp.co.zalrerex.LabelPrintForBrother.Common.MessageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplatePrint extends Print
{
	public TemplatePrint(Context context, Printer printer,
			MessageHandler handler, MessageView view){
		super(context, printer, handler, view);
	}
	

	/**
	 * One JSON string per print job. It must be set before startPrint runs, since the loop reads
	 * its length.
	 */
	private String[] mPrintData = null;
	public void setPrintData(String[] data)
    {
    	mPrintData = data;
    }
	
	@Override
	protected void startPrint(){
		mPrinter.startCommunication();

		// Each element is one JSON job. Jobs print in order, and the loop stops at the first job
		// that can't be read or whose flush reports an error, leaving that status in mPrintResult.
		for (int j = 0; j < mPrintData.length; j++)
		{
        // Decode JsonPrintData
        try {
			JSONObject obj = new JSONObject(mPrintData[j]);
			int nKey = obj.getInt("templeteKeyNo");
			String strPasscord = obj.getString("encode");
			// The text "NONE" means no passcode, and the printer receives null for it.
			if(strPasscord.equals("NONE")) {strPasscord = null;}
			
         JSONArray recipes = obj.getJSONArray("replaceData");
         // A key of 0 skips the job without a flush, so mPrintResult keeps whatever value it held
         // before that job.
         if (nKey == 0){
        	 continue;
         }
         else
         {
         	mPrinter.startPTTPrint(nKey,strPasscord);
         	
	         for (int i = 0; i < recipes.length(); i++) {
	            JSONObject jsonObj = recipes.getJSONObject(i);
	            String strKey = jsonObj.getString("key");
	            String strData = jsonObj.getString("replaceText");
	            // "index" targets an object by position and "objname" targets it by its object
	            // name. Any other key value passes the text with no target.
	            if(strKey.equals("index")){
		            int nIndex = jsonObj.getInt("index");
		            mPrinter.replaceTextIndex(strData, nIndex);
	            }
	            else if(strKey.equals("objname")){
		            String strObjName = jsonObj.getString("objName");
		            mPrinter.replaceTextName(strData, strObjName);
	            }
	            else{
		            mPrinter.replaceText(strData);
	            }
	         }
	        } 
         } catch (JSONException e) {
         	// A malformed job becomes ERROR_INVALID_PARAMETER. Jobs before it have already
         	// printed, and the session is still closed after the loop.
         	mPrintResult = new PrinterStatus();
         	mPrintResult.errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
         	break;
         }		

    	mPrintResult = mPrinter.flushPTTPrint();
    	if(mPrintResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE){
    		break;
    	}

	}
	
	mPrinter.endCommunication();
}
}
