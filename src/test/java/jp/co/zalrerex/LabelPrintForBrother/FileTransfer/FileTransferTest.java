/*
 * Walks the file transfer screens: the model list, then each model's or the user folder's file
 * list, then sending. Sending is gated by the port: BLF goes over the network only, and PDZ over
 * USB or Bluetooth only. A refused send shows its message and stores nothing. A BLF or PDZ that is
 * sent shows up as a template key in the printer's memory, and a PRN opens a hex dump preview
 * whose send prints it.
 */
package jp.co.zalrerex.LabelPrintForBrother.FileTransfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import jp.co.zalrerex.LabelPrintForBrother.AppTest;
import jp.co.zalrerex.LabelPrintForBrother.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listView);
    }

    /**
     * "PrinterType" names the folder under NativeApp/PrintFiles whose files are listed.
     */
    private FTFileListActivity files(String type) {
        return Robolectric.buildActivity(FTFileListActivity.class, new Intent().putExtra("PrinterType", type))
                .setup().get();
    }

    /** Picks the file row and confirms the send. */
    private void send(FTFileListActivity files, String name) {
        // Clicking a file row asks for confirmation before anything is sent.
        AppTest.clickRow(list(files), name);
        assertEquals(files.getString(R.string.Message_send_check), AppTest.dialogText());
        AppTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void modelsAndUsersLeadToTheirFiles() {
        Activity main = AppTest.startMain();
        // Row 2 of the main list opens file transfer.
        list(main).performItemClick(null, 2, 0);
        FileTransferActivity models = AppTest.next(main, FileTransferActivity.class);
        // A "Model" header, one row per model folder, and "Users" for the Custom folder.
        assertEquals(Arrays.asList("Model", "QL-720NW", "Users"), AppTest.rows(list(models)));
        AppTest.clickRow(list(models), "QL-720NW");
        FTFileListActivity files = AppTest.next(models, FTFileListActivity.class);
        List<String> rows = AppTest.rows(list(files));
        // Six rows: three type headers and one file under each. The headers can't be clicked.
        assertEquals(6, rows.size());
        assertTrue(rows.containsAll(Arrays.asList("PRN files", "Sample01.prn", "BLF files (network)", "Sample01.blf",
                "PDZ files (USB, Bluetooth)", "Sample01.pdz")));
        assertFalse(list(files).getAdapter().isEnabled(rows.indexOf("PRN files")));

        AppTest.clickRow(list(models), "Users");
        FTFileListActivity custom = AppTest.next(models, FTFileListActivity.class);
        assertEquals("Custom", custom.getIntent().getStringExtra("PrinterType"));
        assertTrue(AppTest.rows(list(custom)).contains("User01.prn"));

        // With no Custom folder every row is a model, the last one too.
        assertTrue(AppTest.files("NativeApp/PrintFiles/Custom").renameTo(AppTest.files("NativeApp/PrintFiles/PT-P750W")));
        models = Robolectric.buildActivity(FileTransferActivity.class).setup().get();
        for (String model : new String[] { "QL-720NW", "PT-P750W" }) {
            AppTest.clickRow(list(models), model);
            assertEquals(model, AppTest.next(models, FTFileListActivity.class).getIntent().getStringExtra("PrinterType"));
        }
    }

    @Test
    public void blfIsSentOverTheNetworkOnly() throws Exception {
        AppTest.startMain();
        // Over Bluetooth a BLF is refused. templateKey gives 0 when no template with that name is
        // stored.
        AppTest.settings("BLUETOOTH", "", "00:11:22:33:44:55");
        FTFileListActivity files = files("QL-720NW");
        send(files, "Sample01.blf");
        assertEquals(files.getString(R.string.MESS_NOTSUPPORTFILE_BLF), AppTest.dialogText());
        assertEquals(0, AppTest.templateKey("Sample01"));

        AppTest.settings("NET", "printer.local", "");
        send(files, "Sample01.blf");
        // The send runs in the background, so the test polls until the template appears.
        AppTest.waitFor(() -> AppTest.templateKey("Sample01") > 0);

        Files.copy(AppTest.files("NativeApp/PrintFiles/QL-720NW/BLF/Sample01.blf").toPath(),
                AppTest.files("NativeApp/PrintFiles/QL-720NW/BLF/SAMPLE02.BLF").toPath());
        // The upper-case extension is still treated as BLF.
        send(files("QL-720NW"), "SAMPLE02.BLF");
        AppTest.waitFor(() -> AppTest.templateKey("SAMPLE02") > 0);
    }

    @Test
    public void pdzIsSentOverUsbOrBluetoothOnly() throws Exception {
        AppTest.startMain();
        AppTest.settings("NET", "printer.local", "");
        FTFileListActivity files = files("Custom");
        send(files, "User01.pdz");
        assertEquals(files.getString(R.string.MESS_NOTSUPPORTFILE_PDZ), AppTest.dialogText());

        // USB with no device attached: the error, and nothing is sent.
        AppTest.settings("USB", "", "");
        // With no USB device, the error replaces the send.
        send(files, "User01.pdz");
        assertEquals(files.getString(R.string.ERROR_NO_USB), AppTest.dialogText());
        assertEquals(0, AppTest.templateKey("User01"));

        // A printer without permission yet: it is asked for, and the send after it goes.
        AppTest.usbPrinter(false);
        send(files, "User01.pdz");
        // The pause gives a send time to run; key 0 afterwards shows nothing went out while
        // permission was missing.
        Thread.sleep(300);
        assertEquals(0, AppTest.templateKey("User01"));
        // The same device name, now permitted, replaces the earlier entry.
        AppTest.usbPrinter(true);
        send(files, "User01.pdz");
        AppTest.waitFor(() -> AppTest.templateKey("User01") > 0);
    }

    @Test
    public void prnShowsAHexDumpAndPrints() {
        AppTest.startMain();
        AppTest.settings("NET", "printer.local", "");
        FTFileListActivity files = files("QL-720NW");
        AppTest.clickRow(list(files), "Sample01.prn");
        FTPreviewActivity preview = AppTest.next(files, FTPreviewActivity.class);
        // Gaining focus builds the dump list.
        preview.onWindowFocusChanged(true);
        // "PRN print data placeholder: Sample01\n" is 37 bytes: rows of 16, 16 and 5.
        assertEquals(3, list(preview).getCount());
        // Each row shows its offset in hex, up to 16 bytes with a double space after the eighth,
        // then the bytes as text.
        assertEquals("[000000] 50 52 4E 20 70 72 69 6E  74 20 64 61 74 61 20 70 PRN print data p",
                AppTest.rowText(list(preview), 0));
        // The third row starts at byte 32, 0x20, and the newline byte 0A shows as '.'.
        assertEquals("[000020] 6C 65 30 31 0A le01.", AppTest.rowText(list(preview), 2));

        // The send button prints the .prn file, which gives exactly one printed line.
        preview.findViewById(R.id.sendBTFT).performClick();
        AppTest.waitFor(() -> AppTest.printed().size() == 1);
        assertEquals("QL_720NW NET printer.local: file Sample01.prn page 1", AppTest.printed().get(0));
    }
}
