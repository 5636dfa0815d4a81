/*
 * Walks the documents part of the app over the files that startMain copies: the main list,
 * DocActivity's folder list, DocSampleActivity's model folder and DocPreviewActivity's pager and
 * Print button. Each activity is started from the Intent that the previous one asked for. Printing
 * is checked through the printer's log lines, or through the output file when the port is FILE.
 */
package jp.co.zalrerex.LabelPrintForBrother.Document;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.zalrerex.LabelPrintForBrother.AppTest;
import jp.co.zalrerex.LabelPrintForBrother.R;
import jp.co.zalrerex.LabelPrintForBrother.SampleAPP.DocumentsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    /**
     * Row 0 of the main list opens the documents screen. Main is returned so the caller can take
     * the Intent it started.
     */
    private Activity openFromMain() {
        Activity main = AppTest.startMain();
        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        return main;
    }

    @Test
    public void documentsListFoldersFilesAndOther() {
        DocActivity docs = AppTest.next(openFromMain(), DocActivity.class);
        ListView list = docs.findViewById(R.id.listView);
        // The top level holds one model folder and one image, and "Other" is always the last row;
        // a count of 3 means nothing else is listed.
        assertTrue(AppTest.rows(list).containsAll(Arrays.asList("QL-720NW", "label.png")));
        assertEquals("Other", AppTest.rowText(list, list.getCount() - 1));
        assertEquals(3, list.getCount());

        AppTest.clickRow(list, "QL-720NW");
        DocSampleActivity samples = AppTest.next(docs, DocSampleActivity.class);
        ListView files = samples.findViewById(R.id.listView);
        // The model folder holds the PDF and the JPEG used below.
        assertEquals(2, files.getCount());
        AppTest.clickRow(files, "sample.pdf");
        Intent preview = shadowOf(samples).getNextStartedActivity();
        assertEquals(AppTest.files("NativeApp/Documents/QL-720NW/sample.pdf").getPath(),
                preview.getStringExtra("FileName"));
    }

    @Test
    public void unsupportedFileIsRefused() throws Exception {
        Activity main = openFromMain();
        // Created after startMain's copy but before DocActivity starts, so the list includes it.
        assertTrue(AppTest.files("NativeApp/Documents/notes.txt").createNewFile());
        DocActivity docs = AppTest.next(main, DocActivity.class);
        AppTest.clickRow((ListView) docs.findViewById(R.id.listView), "notes.txt");
        assertEquals(docs.getString(R.string.MESS_NOTSUPPORTFILE), AppTest.dialogText());
        assertEquals(null, shadowOf(docs).getNextStartedActivity());
    }

    @Test
    public void otherPicksAFileWithTheBrowserAndPreviewsIt() {
        DocActivity docs = AppTest.next(openFromMain(), DocActivity.class);
        AppTest.clickRow((ListView) docs.findViewById(R.id.listView), "Other");
        Intent browse = shadowOf(docs).getNextStartedActivity();
        assertEquals(DocumentsActivity.class.getName(), browse.getComponent().getClassName());

        String jpg = AppTest.files("NativeApp/Documents/QL-720NW/photo.jpg").getPath();
        // The browser answers with "fileName", and DocActivity passes it on as "FileName" to the
        // preview.
        shadowOf(docs).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("fileName", jpg));
        assertEquals(jpg, shadowOf(docs).getNextStartedActivity().getStringExtra("FileName"));
    }

    /** Opens the preview of a bundled document, as DocActivity does. */
    private static DocPreviewActivity preview(String document) {
        // Only create(): the tests call onWindowFocusChanged themselves, and that builds the
        // pager.
        return org.robolectric.Robolectric.buildActivity(DocPreviewActivity.class,
                new Intent().putExtra("FileName", AppTest.files(document).getPath())).create().get();
    }

    @Test
    public void imagePreviewShowsOnePageAndPrintsIt() {
        AppTest.startMain();
        AppTest.settings("NET", "printer.local", "");
        DocPreviewActivity preview = preview("NativeApp/Documents/QL-720NW/photo.jpg");
        // Focus builds the pager. Losing focus and gaining it again keeps the same adapter, as the
        // assertSame checks.
        preview.onWindowFocusChanged(true);
        ViewPager pager = preview.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        PagerAdapter adapter = pager.getAdapter();
        preview.onWindowFocusChanged(false);
        preview.onWindowFocusChanged(true);
        assertSame(adapter, pager.getAdapter());

        preview.findViewById(R.id.printBT).performClick();
        AppTest.waitFor(() -> !AppTest.printed().isEmpty());
        AppTest.waitForDialogToClose();
        // A printed line reads model, port, address, then the file name and page number.
        assertEquals(Arrays.asList("QL_720NW NET printer.local: file photo.jpg page 1"), AppTest.printed());
    }

    @Test
    public void upperCaseNamesOpenThePreviewAndPrint() throws Exception {
        Activity main = openFromMain();
        AppTest.settings("NET", "printer.local", "");
        // Upper-case copies check that the extension match ignores case both at the top level and
        // in a model folder.
        Files.copy(AppTest.files("NativeApp/Documents/label.png").toPath(), AppTest.files("NativeApp/Documents/LABEL.PNG").toPath());
        Files.copy(AppTest.files("NativeApp/Documents/QL-720NW/photo.jpg").toPath(),
                AppTest.files("NativeApp/Documents/QL-720NW/PHOTO.JPG").toPath());
        DocActivity docs = AppTest.next(main, DocActivity.class);
        AppTest.clickRow((ListView) docs.findViewById(R.id.listView), "LABEL.PNG");
        AppTest.next(docs, DocPreviewActivity.class);

        AppTest.clickRow((ListView) docs.findViewById(R.id.listView), "QL-720NW");
        DocSampleActivity samples = AppTest.next(docs, DocSampleActivity.class);
        AppTest.clickRow((ListView) samples.findViewById(R.id.listView), "PHOTO.JPG");
        DocPreviewActivity preview = AppTest.next(samples, DocPreviewActivity.class);
        preview.onWindowFocusChanged(true);
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewpager)).getAdapter().getCount());
        preview.findViewById(R.id.printBT).performClick();
        AppTest.waitFor(() -> !AppTest.printed().isEmpty());
        assertEquals(Arrays.asList("QL_720NW NET printer.local: file PHOTO.JPG page 1"), AppTest.printed());
    }

    @Test
    public void pdfPrintsEveryPage() throws Exception {
        AppTest.startMain();
        // With port FILE, setOutputFolderPath sends the job into a new .prn file in the output
        // folder instead of a device.
        AppTest.settings("FILE", "", "");
        preview("NativeApp/Documents/QL-720NW/sample.pdf").findViewById(R.id.printBT).performClick();
        // Two lines, one per PDF page, mean the job has finished.
        AppTest.waitFor(() -> AppTest.printed().size() == 2);
        File[] output = AppTest.files("WebApp/OutputFiles").listFiles();
        // Both pages land in the same single file, line by line.
        assertEquals(1, output.length);
        String line = "QL_720NW FILE " + output[0].getPath() + ": file sample.pdf page ";
        assertEquals(Arrays.asList(line + 1, line + 2), Files.readAllLines(output[0].toPath()));
    }
}
