/*
 * Shows a memory-mapped file as a hex dump in a list, sixteen bytes per row. getCount sizes the
 * list from the buffer's capacity, and getView formats one row's offset, hex bytes and printable
 * characters as the row is drawn. Each byte read first sets the shared buffer's position, so rows
 * do not depend on which row was read last.
 */
package jp.co.zalrerex.LabelPrintForBrother.FileTransfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.nio.MappedByteBuffer;

import jp.co.zalrerex.LabelPrintForBrother.R;

//バイナリリストのアダプタークラス
public class BinaryListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
	private MappedByteBuffer mBuffer;

    public BinaryListAdapter(Context context, MappedByteBuffer buffer) {
    	mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	mBuffer = buffer;
    }
    
    /**
     * アイテムの総数を返す
     */
	@Override
	public int getCount() {
    	int col = 16;
    	int length = mBuffer.capacity();

    	// Ceiling division into 16-byte rows: 33 bytes give 2 + 1 = 3 rows, 32 bytes give 2, and
    	// an empty file gives 0.
    	int result = ( length / col) + ((length % col != 0) ? 1 : 0);
		return result;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? 
				convertView : mInflater.inflate(R.layout.binary_list_cell, parent, false); 
		
		int byteCol = 16;
		int length = mBuffer.capacity();
		
		TextView addrTextView = (TextView)view.findViewById(R.id.addrTextView);
		TextView hexTextView = (TextView)view.findViewById(R.id.hexTextView);
		TextView asciiTextView = (TextView)view.findViewById(R.id.asciiTextView);
		
		// Row offset in bytes as six hex digits, e.g. row 2 gives [000020].
		String addrStr = String.format("[%06x]", position * byteCol);
		
		byte data;
		String str;
		String hexStr = new String();
		String asciiStr = new String();
		
		int cont = 0;
		// Stops at 16 bytes or at the end of the buffer, whichever comes first, so the last row
		// can be shorter.
		for( int i = position * byteCol; i < length && cont < byteCol; i++, cont++ ){
			mBuffer.position(i);
			data = mBuffer.get(); 
			str = String.format("%02X", data);
			if( cont != 0 ){
				hexStr += " ";
			}
			// A second space before the ninth byte splits the hex text into two groups of eight.
			if( cont == byteCol/2 ){
				hexStr += " ";
			}
			hexStr += str;
			
			// A byte is signed, so values 0x80 and above are negative and show as a dot, as
			// control characters do; %02X above still prints them unsigned, e.g. -1 as FF.
			if( data >= 0x20 && data < 0x7f ){
				str = String.format("%c", data);
			}else{
				str = ".";
			}
			asciiStr += str;
		}
		
		//画面形式にテキストをセット
		addrTextView.setText(addrStr);
		hexTextView.setText(hexStr);
		asciiTextView.setText(asciiStr);

		return view;
	}
}
