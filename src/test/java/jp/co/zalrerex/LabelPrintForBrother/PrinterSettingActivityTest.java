/*
 * The printer settings screen's port, model and MAC address are set, and then a document preview
 * prints label.png, so the test passes only if the next print reads the saved values. The port
 * list must offer its four entry values in the given order.
 */
package jp.co.zalrerex.LabelPrintForBrother;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import jp.co.zalrerex.LabelPrintForBrother.Document.DocPreviewActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PrinterSettingActivityTest {
    @Test
    @SuppressWarnings("deprecation")
    public void settingsReachTheNextPrint() {
        // startMain runs first so that label.png exists under NativeApp/Documents for the preview.
        AppTest.startMain();
        PrinterSettingActivity settings = Robolectric.buildActivity(PrinterSettingActivity.class).setup().get();
        ListPreference port = (ListPreference) settings.findPreference("port");
        assertEquals(Arrays.asList("NET", "BLUETOOTH", "USB", "FILE"), Arrays.asList(port.getEntryValues()));
        port.setValue("BLUETOOTH");
        ((ListPreference) settings.findPreference("model")).setValue("RJ_4040");
        ((EditTextPreference) settings.findPreference("macAddress")).setText("00:11:22:33:44:55");

        DocPreviewActivity preview = Robolectric.buildActivity(DocPreviewActivity.class, new Intent()
                .putExtra("FileName", AppTest.files("NativeApp/Documents/label.png").getPath())).setup().get();
        preview.findViewById(R.id.printBT).performClick();
        // Printing finishes off the test thread, so the test polls for one recorded job. The
        // recorded line joins model, port and address, then the file name and page number.
        AppTest.waitFor(() -> AppTest.printed().size() == 1);
        assertEquals(Arrays.asList("RJ_4040 BLUETOOTH 00:11:22:33:44:55: file label.png page 1"), AppTest.printed());
    }
}
