/*
 * Tests of the file browser. It opens on the folder given in the "fileName" extra and lists ".."
 * plus each entry, with folders marked by a trailing slash. It walks into and out of folders and
 * returns the picked path. OK stays disabled until a file is clicked; it then finishes with
 * RESULT_OK and also saves the path under "filePath" in the default preferences. Cancel finishes
 * with RESULT_CANCELED and no data.
 */
package jp.co.zalrerex.LabelPrintForBrother.SampleAPP;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import jp.co.zalrerex.LabelPrintForBrother.AppTest;
import jp.co.zalrerex.LabelPrintForBrother.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentsActivityTest {
    /**
     * The folder is passed with a trailing separator, the same form the sample app uses when it
     * starts the browser in SampleAppTest.
     */
    private DocumentsActivity browse(File folder) {
        return Robolectric.buildActivity(DocumentsActivity.class,
                new Intent().putExtra("fileName", folder.getPath() + File.separator)).setup().get();
    }

    /**
     * tvFolderName shows the current folder, or the full path of a clicked file, as the checks
     * below rely on.
     */
    private static String folder(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvFolderName)).getText().toString();
    }

    @Test
    public void walksFoldersAndReturnsThePickedFile() {
        AppTest.startMain();
        File documents = AppTest.files("NativeApp/Documents");
        DocumentsActivity browser = browse(documents);
        ListView list = browser.getListView();
        assertEquals(documents.getPath(), folder(browser));
        // Rows are compared as sets because their order follows the directory listing, which the
        // test does not fix.
        assertEquals(new HashSet<>(Arrays.asList("..", "QL-720NW/", "label.png")), new HashSet<>(AppTest.rows(list)));

        AppTest.clickRow(list, "QL-720NW/");
        // Entering a folder shows its path without the trailing slash, and ".." goes back to the
        // parent.
        assertEquals(documents.getPath() + "/QL-720NW", folder(browser));
        AppTest.clickRow(list, "..");
        assertEquals(documents.getPath(), folder(browser));

        assertFalse(browser.findViewById(R.id.btn_fileListOk).isEnabled());
        AppTest.clickRow(list, "label.png");
        assertTrue(browser.findViewById(R.id.btn_fileListOk).isEnabled());
        browser.findViewById(R.id.btn_fileListOk).performClick();
        String picked = documents.getPath() + "/label.png";
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(picked, shadowOf(browser).getResultIntent().getStringExtra("fileName"));
        assertEquals(picked, PreferenceManager.getDefaultSharedPreferences(browser).getString("filePath", null));
    }

    @Test
    public void unreadableFolderStaysAndCancelReturnsNothing() {
        AppTest.startMain();
        File documents = AppTest.files("NativeApp/Documents");
        DocumentsActivity browser = browse(documents);
        File gone = AppTest.files("NativeApp/Documents/QL-720NW");
        // The folder is emptied first because File.delete fails on a non-empty directory. The
        // screen still lists the folder because its rows were built before the deletion.
        for (File file : gone.listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(gone.delete());
        AppTest.clickRow(browser.getListView(), "QL-720NW/");
        // Opening a folder that can no longer be listed leaves the browser where it was and only
        // shows a toast.
        assertEquals("Unable Access", ShadowToast.getTextOfLatestToast());
        AppTest.clickRow(browser.getListView(), "label.png");
        assertEquals(documents.getPath() + "/label.png", folder(browser));
        // The parent can't be listed either: picks still come from the folder on screen.
        assertTrue(AppTest.files("NativeApp").renameTo(AppTest.files("Moved")));
        AppTest.clickRow(browser.getListView(), "..");
        AppTest.clickRow(browser.getListView(), "label.png");
        assertEquals(documents.getPath() + "/label.png", folder(browser));

        browser.findViewById(R.id.btn_fileListCancel).performClick();
        // Cancel must finish the activity, and a null result intent shows that no data was
        // attached.
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
        assertNull(shadowOf(browser).getResultIntent());
    }
}
