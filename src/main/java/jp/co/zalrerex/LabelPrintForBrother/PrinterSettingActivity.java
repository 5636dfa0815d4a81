package jp.co.zalrerex.LabelPrintForBrother;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Printer settings screen. It stores the preferences that Print.setPrinterInfo reads.
 */
public class PrinterSettingActivity extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.printer_settings);
	}
}
