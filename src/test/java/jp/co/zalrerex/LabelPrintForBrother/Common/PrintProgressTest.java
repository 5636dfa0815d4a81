/*
 * Checks the progress dialog, Cancel and error texts of a print job by calling
 * MessageHandler.handleMessage directly with the messages a job sends. It then runs FilePrint
 * itself, with and without an alert. The Printer object is shared, so the Cancel in the first part
 * makes the next print(true) fail with ERROR_CANCEL. The print(false) run after it then succeeds.
 */
package jp.co.zalrerex.LabelPrintForBrother.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zalrerex.LabelPrintForBrother.AppTest;
import jp.co.zalrerex.LabelPrintForBrother.Common.Print.FilePrint;
import jp.co.zalrerex.LabelPrintForBrother.Document.DocPreviewActivity;
import jp.co.zalrerex.LabelPrintForBrother.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrintProgressTest {
    @Test
    public void progressTextsCancelAndErrors() throws Exception {
        AppTest.startMain();
        AppTest.settings("NET", "printer.local", "");
        Activity activity = Robolectric.buildActivity(DocPreviewActivity.class,
                new Intent().putExtra("FileName", AppTest.files("NativeApp/Documents/label.png").getPath())).setup().get();
        // View and handler share the dialog. The FilePrint constructor gives the view a Cancel
        // listener that cancels the printer and sends MSG_PRINT_CANCEL.
        MessageView view = new MessageView(activity);
        MessageHandler handler = new MessageHandler(activity, view);
        Printer printer = new Printer();
        FilePrint print = new FilePrint(activity, printer, handler, view);
        print.setPrinterInfo();
        print.setFilePaths(new String[] { AppTest.files("NativeApp/Documents/label.png").getPath() });

        // Calling handleMessage directly, not sending, changes the dialog before the assertion
        // reads it.
        handler.handleMessage(Message.obtain(handler, CommonDefine.MSG_PRINT_START));
        assertEquals(activity.getString(R.string.MESSAGE_START_COMMUNICATION), AppTest.dialogText());
        handler.handleMessage(Message.obtain(handler, CommonDefine.MSG_SDK_EVENT, PrinterInfo.Msg.MESSAGE_START_SEND_DATA));
        assertEquals(activity.getString(R.string.MESSAGE_START_SEND_DATA), AppTest.dialogText());

        AlertDialog progress = AppTest.dialog();
        // Cancel runs the listener from the Print constructor. The dialog stays open with the
        // cancel text and its button disabled.
        AppTest.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.MESSAGE_PRINT_CANCEL), AppTest.dialogText());
        assertFalse(progress.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        // Only the end message closes the progress dialog.
        handler.handleMessage(Message.obtain(handler, CommonDefine.MSG_PRINT_END));
        assertFalse(progress.isShowing());

        // The cancelled printer refuses the job, and the alert tells why.
        print.print(true);
        AppTest.waitFor(() -> activity.getString(R.string.ERROR_CANCEL).equals(AppTest.dialogText()));
        assertTrue(AppTest.printed().isEmpty());

        // Without an alert, print joins the worker, so the status and the printed lines are final
        // when it returns. The handler's dialog closing still runs later, hence the wait below.
        print.print(false);
        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, print.getPrinterStatus().errorCode);
        assertEquals(1, AppTest.printed().size());
        AppTest.waitForDialogToClose();

        // The constant's spelling is kept as CommonDefine declares it.
        handler.handleMessage(Message.obtain(handler, CommonDefine.MSG_WROMG_OS));
        assertEquals(activity.getString(R.string.ERROR_WRONG_OS), AppTest.dialogText());
    }
}
