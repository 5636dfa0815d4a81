/*
 * Robolectric tests of the launcher activity. Starting it must leave the bundled sample data on
 * disk and show four rows, each opening its own screen, and a later launch re-copies a removed
 * folder behind a wait dialog. The other cases drive its remaining entry points: the
 * storage-permission result, the unmounted-storage alert, the back key and the options-menu items.
 * Each checks the dialog text shown and the intent or finish that follows a positive click. Every
 * test starts through AppTest's start helpers, and later launches in the same test see files
 * changed by earlier steps.
 */
package jp.co.zalrerex.LabelPrintForBrother;

import android.Manifest;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import jp.co.zalrerex.LabelPrintForBrother.Document.DocActivity;
import jp.co.zalrerex.LabelPrintForBrother.FileTransfer.FileTransferActivity;
import jp.co.zalrerex.LabelPrintForBrother.SampleAPP.HelpActivity;
import jp.co.zalrerex.LabelPrintForBrother.SampleAPP.SampleAppActivity;
import jp.co.zalrerex.LabelPrintForBrother.Template.TemplateActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startCopiesBundledDataAndListsFourRows() {
        // The file checks below rely on startMain returning only after the bundled copy has
        // finished.
        MainActivity activity = AppTest.startMain();
        assertTrue(AppTest.files("WebApp/SampleApp/index.html").isFile());
        assertTrue(AppTest.files("NativeApp/Documents/QL-720NW/sample.pdf").isFile());
        assertTrue(AppTest.files("NativeApp/Templetes/Custom/MyLabel.blf").isFile());
        assertTrue(AppTest.files("NativeApp/PrintFiles/QL-720NW/prn_File/Sample01.prn").isFile());
        // Folders with nothing bundled must still exist as empty directories. The folder path is
        // also the assertion message, so a failure names the folder.
        for (String folder : new String[] { "WebApp/UserApp", "WebApp/OutputFiles", "WebApp/Templates",
                "WebApp/CustomPapers", "NativeApp/CustomPapers" }) {
            assertTrue(folder, AppTest.files(folder).isDirectory());
        }
        ListView list = activity.findViewById(R.id.listView);
        // The fourth row reads "Sample app" because WebApp/UserApp holds no page yet;
        // userPageRenamesTheFourthRow covers the other case.
        assertEquals(Arrays.asList("Document", "Template", "File transfer", "Sample app"), AppTest.rows(list));

        Class<?>[] screens = { DocActivity.class, TemplateActivity.class, FileTransferActivity.class,
                SampleAppActivity.class };
        // Each click queues one started intent and getNextStartedActivity consumes it, so position
        // i is checked against screens[i] in step.
        for (int i = 0; i < 4; i++) {
            list.performItemClick(null, i, 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void missingFolderIsCopiedAgainUnderTheActivitysWaitView() {
        AppTest.startMain();
        // Renaming instead of deleting moves NativeApp/Documents out of place while keeping its
        // files, and the second launch must notice the gap.
        assertTrue(AppTest.files("NativeApp/Documents").renameTo(AppTest.files("Moved")));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The latest dialog must belong to the new activity, which shows that the copy runs under
        // that activity's own wait view. The dialog's context is a wrapper, so its base context is
        // compared.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertSame(again, ((ContextWrapper) wait.getContext()).getBaseContext());
        // The file check is made only after the dialog closes, because the close marks the end of
        // the background copy.
        AppTest.waitForDialogToClose();
        assertTrue(AppTest.files("NativeApp/Documents/QL-720NW/sample.pdf").isFile());
    }

    @Test
    public void userPageRenamesTheFourthRow() throws Exception {
        AppTest.startMain();
        // Any index.html in WebApp/UserApp, even an empty page, renames row 3 (the fourth, counted
        // from zero) on the next launch.
        try (FileWriter page = new FileWriter(AppTest.files("WebApp/UserApp/index.html"))) {
            page.write("<html></html>");
        }
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("User app", AppTest.rowText(again.findViewById(R.id.listView), 3));
    }

    @Test
    public void deniedPermissionLeadsToTheAppSettings() {
        // startMainAsked launches in a state where the permission is requested, and the first
        // requested permission must be read access to external storage.
        MainActivity activity = AppTest.startMainAsked();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed by hand with request code 1, because Robolectric shows no system
        // prompt.
        activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(activity.getString(R.string.permission_error_message), AppTest.dialogText());
        AppTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI is package: plus the app's own id, so the details page opens for this app.
        assertEquals("package:jp.co.zalrerex.LabelPrintForBrother", settings.getData().toString());
    }

    @Test
    public void unmountedStorageAlertClosesTheApp() {
        // With storage set to MEDIA_REMOVED before setup, the activity shows the storage error,
        // and confirming that error finishes the activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.ERROR_STORAGE), AppTest.dialogText());
        AppTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeExit() {
        MainActivity activity = AppTest.startMain();
        // Back alone only asks: the activity stays open until the positive button is pressed.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.WAERN_EXIT), AppTest.dialogText());
        assertFalse(activity.isFinishing());
        AppTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void initDeletesTheDataAndCopiesItAgain() throws Exception {
        MainActivity activity = AppTest.startMain();
        // extra.txt is not bundled and sample.pdf is, so after init the first must be gone and the
        // second back, which shows init deletes the tree before copying it again.
        File extra = AppTest.files("NativeApp/Documents/extra.txt");
        assertTrue(extra.createNewFile());
        File pdf = AppTest.files("NativeApp/Documents/QL-720NW/sample.pdf");
        assertTrue(pdf.delete());

        // The menu item id is dispatched as if the item were picked from the options panel,
        // without the menu being shown.
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_init, 0);
        assertEquals(activity.getString(R.string.WAERN_INIT), AppTest.dialogText());
        AppTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        AppTest.waitForDialogToClose();
        assertFalse(extra.exists());
        assertTrue(pdf.isFile());
    }

    @Test
    public void menuOpensHelpAndPrinterSettings() {
        MainActivity activity = AppTest.startMain();
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_information, 0);
        // AppTest.next takes the next started intent and checks its target, so the second call
        // sees only the intent from the second menu item.
        AppTest.next(activity, HelpActivity.class);
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_printer_setting, 0);
        AppTest.next(activity, PrinterSettingActivity.class);
    }
}
