/*
 * Tests of the template screens. The model, paper-size and category lists lead to a template list
 * whose rows carry thumbnails, and picking a row starts the preview with .blf, .pdz and .png paths
 * that share one base name. Zip files in a category are unpacked before listing. The Users row
 * offers either the Custom folder as a list or a pick of a layout file followed by an image. The
 * preview transfers a template, which records a key, and then prints by key over the network or
 * from the .pdz on other ports, showing failures in a dialog.
 */
package jp.co.zalrerex.LabelPrintForBrother.Template;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.brother.ptouch.sdk.Printer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.zalrerex.LabelPrintForBrother.AppTest;
import jp.co.zalrerex.LabelPrintForBrother.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
    /**
     * This category folder is the one reached through the model, size and category rows, and
     * template paths are built from it.
     */
    private static final String CATEGORY = "NativeApp/Templetes/QL-720NW/62mm/Address";

    private TemplateActivity openTemplates() {
        Activity main = AppTest.startMain();
        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        return AppTest.next(main, TemplateActivity.class);
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listView);
    }

    @Test
    public void modelSizeCategoryAndTemplateLeadToThePreview() {
        TemplateActivity models = openTemplates();
        // The first row of each list is a heading and the rest are folder names; here "Users"
        // follows the model rows.
        assertEquals(Arrays.asList("Model", "QL-720NW", "Users"), AppTest.rows(list(models)));
        AppTest.clickRow(list(models), "QL-720NW");
        TemplateSizeActivity sizes = AppTest.next(models, TemplateSizeActivity.class);
        assertEquals(Arrays.asList("Paper size", "62mm"), AppTest.rows(list(sizes)));
        AppTest.clickRow(list(sizes), "62mm");
        TemplateCategoryActivity categories = AppTest.next(sizes, TemplateCategoryActivity.class);
        assertEquals(Arrays.asList("Category", "Address"), AppTest.rows(list(categories)));
        AppTest.clickRow(list(categories), "Address");
        TemplateListActivity templates = AppTest.next(categories, TemplateListActivity.class);
        // Row 0 is a disabled heading, and row 1 is the only template, Address01.
        assertEquals(2, list(templates).getCount());
        assertFalse(list(templates).getAdapter().isEnabled(0));
        // getView with no view to reuse builds the row afresh, so the thumbnail must be decoded
        // from the template's png.
        ImageView thumbnail = list(templates).getAdapter().getView(1, null, list(templates)).findViewById(R.id.ImageView01);
        assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

        list(templates).performItemClick(null, 1, 0);
        Intent preview = shadowOf(templates).getNextStartedActivity();
        // All three extras share this base path and differ only in extension.
        String base = AppTest.files(CATEGORY + "/Address01/Address01").getPath();
        assertEquals(base + ".blf", preview.getStringExtra("BLFPath"));
        assertEquals(base + ".pdz", preview.getStringExtra("PDZPath"));
        assertEquals(base + ".png", preview.getStringExtra("PNGPath"));
    }

    @Test
    public void zipTemplateIsExtractedAndListedOnce() throws Exception {
        AppTest.startMain();
        File png = AppTest.files(CATEGORY + "/Address01/Address01.png");
        // The zip holds a real png copied from Address01, so its thumbnail can decode, and a .blf
        // with placeholder bytes.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(AppTest.files(CATEGORY + "/Zipped.zip")))) {
            zip.putNextEntry(new ZipEntry("Zipped.png"));
            zip.write(Files.readAllBytes(png.toPath()));
            zip.putNextEntry(new ZipEntry("Zipped.blf"));
            zip.write("BLF".getBytes());
        }
        TemplateListActivity templates = Robolectric.buildActivity(TemplateListActivity.class, new Intent()
                .putExtra("PrinterType", "QL-720NW").putExtra("PaperSize", "62mm").putExtra("Category", "Address"))
                .setup().get();
        // Opening the list unpacks the zip into a Zipped folder beside it. The zip itself is not
        // listed as a row, so the list shows three rows: the heading, Address01 and Zipped.
        assertTrue(AppTest.files(CATEGORY + "/Zipped/Zipped.blf").isFile());
        assertEquals(3, list(templates).getCount());
        list(templates).performItemClick(null, 2, 0);
        Intent preview = shadowOf(templates).getNextStartedActivity();
        assertTrue(preview.getStringExtra("PNGPath").endsWith("Zipped/Zipped.png"));
    }

    @Test
    public void usersRowPicksCustomTemplatesFromListOrFile() throws Exception {
        Activity main = AppTest.startMain();
        assertTrue(AppTest.files("NativeApp/Templetes/notes.txt").createNewFile());
        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        TemplateActivity models = AppTest.next(main, TemplateActivity.class);
        AppTest.clickRow(list(models), "Users");
        // Users asks how to pick: positive opens the Custom folder as a template list, and neutral
        // opens the layout file selector.
        assertEquals(models.getString(R.string.MESS_TEMPLATE_SELECT), AppTest.dialogText());
        AppTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        TemplateListActivity fromList = AppTest.next(models, TemplateListActivity.class);
        assertEquals("Custom", fromList.getIntent().getStringExtra("Category"));
        assertEquals(4, list(fromList).getCount());

        // MYLABEL.BLF is listed and can be picked, so the .blf match ignores case.
        File upper = AppTest.files("NativeApp/Templetes/Custom/MYLABEL.BLF");
        Files.copy(AppTest.files("NativeApp/Templetes/Custom/MyLabel.blf").toPath(), upper.toPath());
        AppTest.clickRow(list(models), "Users");
        AppTest.clickDialog(DialogInterface.BUTTON_NEUTRAL);
        TpLayoutFileSelect layouts = AppTest.next(models, TpLayoutFileSelect.class);
        assertEquals(layouts.getString(R.string.MESS_SELECT_LAYOUT), AppTest.dialogText());
        assertEquals(3, list(layouts).getCount());
        AppTest.clickRow(list(layouts), "MYLABEL.BLF");
        assertEquals(upper.getPath(), AppTest.next(layouts, TpImageFileSelect.class).getIntent().getStringExtra("BLFPath"));
        // The same layout screen is clicked again, and each click starts a new image selector.
        AppTest.clickRow(list(layouts), "MyLabel.blf");
        TpImageFileSelect images = AppTest.next(layouts, TpImageFileSelect.class);
        assertEquals(Arrays.asList("MyLabel.png"), AppTest.rows(list(images)));
        AppTest.clickRow(list(images), "MyLabel.png");
        Intent preview = shadowOf(images).getNextStartedActivity();
        assertEquals(AppTest.files("NativeApp/Templetes/Custom/MyLabel.blf").getPath(), preview.getStringExtra("BLFPath"));
        // A layout picked by file has no .pdz, so the preview receives null for PDZPath.
        assertEquals(null, preview.getStringExtra("PDZPath"));
        assertEquals(AppTest.files("NativeApp/Templetes/Custom/MyLabel.png").getPath(), preview.getStringExtra("PNGPath"));
    }

    @Test
    public void missingCustomFolderIsReported() throws Exception {
        AppTest.startMain();
        File custom = AppTest.files("NativeApp/Templetes/Custom");
        // Emptying Custom makes the layout selector report that there are no template files.
        // Deleting the folder then makes the template list show the second message.
        for (File file : custom.listFiles()) {
            assertTrue(file.delete());
        }
        TpLayoutFileSelect layouts = Robolectric.buildActivity(TpLayoutFileSelect.class,
                new Intent().putExtra("Category", "Custom")).setup().get();
        assertEquals(layouts.getString(R.string.MESS_NOT_TEMPLATE_FILE), AppTest.dialogText());
        assertTrue(custom.delete());
        TemplateListActivity fromList = Robolectric.buildActivity(TemplateListActivity.class,
                new Intent().putExtra("Category", "Custom")).setup().get();
        assertEquals(fromList.getString(R.string.MESS_NOT_TEMPLATE_FILE2), AppTest.dialogText());
    }

    /**
     * The preview always gets Address01's png, and the blf and pdz paths are passed as given,
     * either of which may be null.
     */
    private TpPreviewActivity preview(String blf, String pdz) {
        String base = AppTest.files(CATEGORY + "/Address01/Address01").getPath();
        return Robolectric.buildActivity(TpPreviewActivity.class, new Intent().putExtra("BLFPath", blf)
                .putExtra("PDZPath", pdz).putExtra("PNGPath", base + ".png")).setup().get();
    }

    @Test
    public void transferThenPrintTheTemplateOverTheNetwork() throws Exception {
        AppTest.startMain();
        // The arguments are port, network address and MAC address, and unused ones are left empty.
        AppTest.settings("NET", "printer.local", "");
        String base = AppTest.files(CATEGORY + "/Address01/Address01").getPath();
        TpPreviewActivity preview = preview(base + ".blf", base + ".pdz");
        // The image is checked only after a window focus change is sent to the preview.
        preview.onWindowFocusChanged(true);
        assertNotNull(((BitmapDrawable) ((ImageView) preview.findViewById(R.id.image_view)).getDrawable()).getBitmap());

        preview.findViewById(R.id.sendBTTP).performClick();
        // Sending transfers the .blf and stores a key; the next preview prints by that key.
        AppTest.waitFor(() -> AppTest.templateKey("Address01") > 0);
        AppTest.waitForDialogToClose();

        preview = preview(base + ".blf", base + ".pdz");
        preview.findViewById(R.id.printBTTP).performClick();
        AppTest.waitFor(() -> AppTest.printed().size() == 1);
        // Over NET the print names the template and carries an empty replacement list.
        assertEquals("QL_720NW NET printer.local: template Address01 []", AppTest.printed().get(0));
        AppTest.waitForDialogToClose();

        // Once transferred, the next print sends no file: it prints with the .blf gone.
        Files.move(new File(base + ".blf").toPath(), new File(base + ".old").toPath());
        preview.findViewById(R.id.printBTTP).performClick();
        AppTest.waitFor(() -> AppTest.printed().size() == 2);
        AppTest.waitForDialogToClose();

        // A printer that was restarted holds no templates, and the print says so.
        Field memory = Printer.class.getDeclaredField("sTemplates");
        memory.setAccessible(true);
        ((Map<?, ?>) memory.get(null)).clear();
        TpPreviewActivity again = preview;
        again.findViewById(R.id.printBTTP).performClick();
        AppTest.waitFor(() -> again.getString(R.string.ERROR_TEMPLATE_NOT_EXIST).equals(AppTest.dialogText()));
        // The failed print records nothing, so the count stays at 2.
        assertEquals(2, AppTest.printed().size());
    }

    @Test
    public void otherPortsUseThePdzAndReportErrors() throws Exception {
        AppTest.startMain();
        // Over Bluetooth a preview with only a .blf is refused with MESS_NOTSUPPORTFILE_BLF, while
        // one with a .pdz prints.
        AppTest.settings("BLUETOOTH", "", "00:11:22:33:44:55");
        String custom = AppTest.files("NativeApp/Templetes/Custom/MyLabel").getPath();
        TpPreviewActivity preview = preview(custom + ".blf", null);
        preview.findViewById(R.id.printBTTP).performClick();
        assertEquals(preview.getString(R.string.MESS_NOTSUPPORTFILE_BLF), AppTest.dialogText());

        preview = preview(null, custom + ".pdz");
        preview.findViewById(R.id.printBTTP).performClick();
        AppTest.waitFor(() -> AppTest.printed().size() == 1);
        assertEquals("QL_720NW BLUETOOTH 00:11:22:33:44:55: template MyLabel []", AppTest.printed().get(0));

        // USB asks for permission first and prints on the next tap once it is given.
        AppTest.settings("USB", "", "");
        // While permission is withheld the first tap prints nothing, and the 300 ms sleep gives
        // any background print time to appear before the count is checked.
        AppTest.usbPrinter(false);
        TpPreviewActivity usb = preview(null, custom + ".pdz");
        usb.findViewById(R.id.printBTTP).performClick();
        Thread.sleep(300);
        assertEquals(1, AppTest.printed().size());
        AppTest.usbPrinter(true);
        usb.findViewById(R.id.printBTTP).performClick();
        AppTest.waitFor(() -> AppTest.printed().size() == 2);
        assertEquals("QL_720NW USB USB: template MyLabel []", AppTest.printed().get(1));

        // A .pdz path that does not exist fails the send with ERROR_FILE_NOT_FOUND, and no key is
        // recorded, so templateKey returns 0.
        TpPreviewActivity missing = preview(null, custom + ".missing.pdz");
        missing.findViewById(R.id.sendBTTP).performClick();
        AppTest.waitFor(() -> missing.getString(R.string.ERROR_FILE_NOT_FOUND).equals(AppTest.dialogText()));
        assertEquals(0, AppTest.templateKey("MyLabel.missing"));
    }
}
