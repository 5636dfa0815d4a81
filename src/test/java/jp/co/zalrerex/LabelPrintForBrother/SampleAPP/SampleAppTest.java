/*
 * Tests of the web sample screen. It loads the bundled sample page, or the user page when
 * WebApp/UserApp/index.html exists, into a WebView and exposes the labelPrint and utilities bridge
 * objects, which the tests call directly. Printer settings go into and out of labelPrint as JSON
 * strings, and each print or query answers with JSON whose errorCode is checked. utilities keeps a
 * file list between calls, and its selectFile blocks until the file browser returns. Prints show
 * up in AppTest.printed, or in the output file when the port is FILE.
 */
package jp.co.zalrerex.LabelPrintForBrother.SampleAPP;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.FutureTask;

import jp.co.zalrerex.LabelPrintForBrother.AppTest;
import jp.co.zalrerex.LabelPrintForBrother.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SampleAppTest {
    /**
     * The row is found by the text "app", which reaches the fourth row whether it reads "Sample
     * app" or "User app". The test at 338 relies on this after writing a user page.
     */
    private SampleAppActivity open() {
        Activity main = AppTest.startMain();
        AppTest.clickRow(main.findViewById(R.id.listView), "app");
        return AppTest.next(main, SampleAppActivity.class);
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.webView1);
    }

    private static SampleAppActivity.JsLabelPrint labelPrint(SampleAppActivity activity) {
        // The shadow returns the object added under that name, cast to the screen's nested bridge
        // type.
        return (SampleAppActivity.JsLabelPrint) shadowOf(web(activity)).getJavascriptInterface("labelPrint");
    }

    private static SampleAppActivity.JsUtilities utilities(SampleAppActivity activity) {
        return (SampleAppActivity.JsUtilities) shadowOf(web(activity)).getJavascriptInterface("utilities");
    }

    /** Sets the printer through the page's bridge, as the sample page does. */
    private static boolean setPrinter(SampleAppActivity.JsLabelPrint bridge, String port, String address) throws Exception {
        // Starting from getPrinterInfo keeps every other field the bridge already holds, so only
        // port and ipAddress change. The boolean returned tells whether the settings were
        // accepted.
        JSONObject info = new JSONObject(bridge.getPrinterInfo());
        info.put("port", port).put("ipAddress", address);
        return bridge.setPrinterInfo(info.toString());
    }

    @Test
    public void loadsTheSamplePageOrTheUserPage() throws Exception {
        SampleAppActivity sample = open();
        assertEquals("file://" + AppTest.files("WebApp/SampleApp/index.html").getPath(),
                shadowOf(web(sample)).getLastLoadedUrl());

        // The user page affects only screens opened afterwards; the first screen keeps the URL it
        // already loaded.
        try (FileWriter page = new FileWriter(AppTest.files("WebApp/UserApp/index.html"))) {
            page.write("<html></html>");
        }
        SampleAppActivity user = open();
        assertEquals("file://" + AppTest.files("WebApp/UserApp/index.html").getPath(),
                shadowOf(web(user)).getLastLoadedUrl());

        // With a back history, the back key goes back once in the WebView instead of leaving the
        // screen.
        shadowOf(web(user)).setCanGoBack(true);
        user.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web(user)).getGoBackInvocations());
    }

    @Test
    public void printerInfoRoundTripAndFileOutput() throws Exception {
        SampleAppActivity.JsLabelPrint bridge = labelPrint(open());
        assertTrue(setPrinter(bridge, "FILE", ""));
        JSONObject info = new JSONObject(bridge.getPrinterInfo());
        assertEquals("FILE", info.getString("port"));
        // In FILE mode the output path is generated under WebApp/OutputFiles with an OUT prefix,
        // and only that prefix is fixed.
        assertTrue(info.getString("savePrnPath").startsWith(AppTest.files("WebApp/OutputFiles/OUT").getPath()));

        String jpg = AppTest.files("NativeApp/Documents/QL-720NW/photo.jpg").getPath();
        String png = AppTest.files("NativeApp/Documents/label.png").getPath();
        // The files print in order and the run stops at the missing path with
        // ERROR_FILE_NOT_FOUND. The single output file holds only the photo.jpg line, so
        // label.png, which comes after the failure, is not printed.
        JSONObject status = new JSONObject(bridge.printFiles(new String[] { jpg, png + ".missing", png }));
        assertEquals("ERROR_FILE_NOT_FOUND", status.getString("errorCode"));
        File[] output = AppTest.files("WebApp/OutputFiles").listFiles();
        assertEquals(1, output.length);
        assertEquals(Collections.singletonList("QL_720NW FILE " + output[0].getPath() + ": file photo.jpg page 1"),
                Files.readAllLines(output[0].toPath()));
    }

    @Test
    public void templatePrintDecodesTheJobsAndStopsAtTheFirstFailure() throws Exception {
        SampleAppActivity.JsLabelPrint bridge = labelPrint(open());
        setPrinter(bridge, "NET", "printer.local");
        File template = AppTest.files("NativeApp/Templetes/QL-720NW/62mm/Address/Address01/Address01.blf");
        // The copy is transferred under the name Bridge, which templateKey later looks up.
        Files.copy(template.toPath(), AppTest.files("WebApp/Templates/Bridge.blf").toPath());
        bridge.transfer(AppTest.files("WebApp/Templates/Bridge.blf").getPath());
        // transfer returns before the transfer ends, so the test waits for a nonzero key and for
        // the dialog to close before it builds jobs.
        AppTest.waitFor(() -> AppTest.templateKey("Bridge") > 0);
        AppTest.waitForDialogToClose();
        int key = AppTest.templateKey("Bridge");
        // A job gives the template key and its replacements: by index, by object name, or plain
        // text. The printed line shows them as [1]=Tokyo, name=Sato, plain.
        String job = "{\"templeteKeyNo\":" + key + ",\"encode\":\"NONE\",\"replaceData\":["
                + "{\"key\":\"index\",\"index\":1,\"replaceText\":\"Tokyo\"},"
                + "{\"key\":\"objname\",\"objName\":\"name\",\"replaceText\":\"Sato\"},"
                + "{\"key\":\"text\",\"replaceText\":\"plain\"}]}";
        // Key 0 is skipped without error, while 999 names no transferred template.
        String skipped = "{\"templeteKeyNo\":0,\"encode\":\"NONE\",\"replaceData\":[]}";
        String missing = "{\"templeteKeyNo\":999,\"encode\":\"NONE\",\"replaceData\":[]}";
        String unreadable = "{\"templeteKeyNo\":" + key + ",\"encode\":\"NONE\",\"replaceData\":[{\"key\":\"text\"}]}";
        // A replacement without replaceText fails the whole call with ERROR_INVALID_PARAMETER
        // before anything prints, even though a valid job follows. This shows every job is decoded
        // before printing starts.
        JSONObject refused = new JSONObject(bridge.printPTT(new String[] { unreadable, job }));
        assertEquals("ERROR_INVALID_PARAMETER", refused.getString("errorCode"));
        assertTrue(AppTest.printed().isEmpty());
        // The skipped job prints nothing and the first job prints. The unknown key then stops the
        // run, so the last job never prints and exactly one line is recorded.
        JSONObject status = new JSONObject(bridge.printPTT(new String[] { skipped, job, missing, job }));
        assertEquals("ERROR_TEMPLATE_NOT_EXIST", status.getString("errorCode"));
        assertEquals(Collections.singletonList("QL_720NW NET printer.local: template Bridge [[1]=Tokyo, name=Sato, plain]"),
                AppTest.printed());
    }

    @Test
    public void printerQueriesAnswerFromThePrinter() throws Exception {
        SampleAppActivity.JsLabelPrint bridge = labelPrint(open());
        // With no address set, the status query answers ERROR_NO_ADDRESS and getNetPrinter returns
        // null.
        assertEquals("ERROR_NO_ADDRESS", new JSONObject(bridge.getPrinterStatus()).getString("errorCode"));
        assertNull(bridge.getNetPrinter("QL_720NW"));

        setPrinter(bridge, "NET", "printer.local");
        assertEquals("ERROR_NONE", new JSONObject(bridge.getPrinterStatus()).getString("errorCode"));
        // getNetPrinter answers with a JSON array whose entry carries the configured address;
        // asking for a model that is not present returns null.
        assertEquals("printer.local", new org.json.JSONArray(bridge.getNetPrinter("QL_720NW")).getJSONObject(0).getString("ipAddress"));
        assertNull(bridge.getNetPrinters(new String[] { "RJ_4040" }));

        JSONObject label = new JSONObject(bridge.getLabelParam());
        assertEquals(62, label.getInt("paperWidth"));
        assertEquals(100, label.getInt("imageAreaLength"));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The bonded devices set on the shadow adapter are what getPairedBluetoothDevices lists,
        // each with its MAC under macAddress.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        assertEquals("00:11:22:33:44:55", new org.json.JSONArray(bridge.getPairedBluetoothDevices()).getJSONObject(0).getString("macAddress"));
    }

    @Test
    public void utilitiesAnswerFromTheFiles() throws Exception {
        SampleAppActivity sample = open();
        SampleAppActivity.JsUtilities utilities = utilities(sample);
        assertEquals(AppTest.files("WebApp/OutputFiles").getPath(), utilities.getPath("OUTPUTFILES"));
        assertEquals(AppTest.files("WebApp/SampleApp").getPath(), utilities.getPath("MYAPP"));
        // getFileList fills the stored list and returns its size. The index-based calls read that
        // list until clearFileList empties it, and a folder that does not exist gives 0.
        assertEquals(2, utilities.getFileList(AppTest.files("NativeApp/Documents").getPath()));
        assertEquals(2, utilities.getFilesCount());
        // The order of the two entries is not fixed, so the folder's index is found first and the
        // file takes the other index.
        int folder = utilities.isFolder(0) ? 0 : 1;
        assertEquals(AppTest.files("NativeApp/Documents/QL-720NW").getPath(), utilities.getFilePath(folder));
        assertFalse(utilities.isFolder(1 - folder));
        assertEquals("label.png", utilities.getFileNameFromPath(utilities.getFilePath(1 - folder)));
        utilities.clearFileList();
        assertEquals(0, utilities.getFilesCount());
        assertEquals(0, utilities.getFileList(AppTest.files("missing").getPath()));

        // selectFile waits for the file browser; the page calls it from its own thread.
        FutureTask<String> select = new FutureTask<>(() -> utilities.selectFile("OUTPUTFILES"));
        new Thread(select).start();
        // The test polls until the browser intent is queued, which shows selectFile has started.
        // receiveResult then delivers the picked path, and that unblocks the FutureTask.
        AppTest.waitFor(() -> shadowOf(sample).peekNextStartedActivity() != null);
        Intent browse = shadowOf(sample).getNextStartedActivity();
        // The browser starts on the OUTPUTFILES folder with a trailing slash.
        assertEquals(AppTest.files("WebApp/OutputFiles").getPath() + "/", browse.getStringExtra("fileName"));
        shadowOf(sample).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("fileName", "/picked/file.prn"));
        assertEquals("/picked/file.prn", select.get());
        // The picked path is kept, so getSelectFilePath returns it afterwards.
        assertEquals("/picked/file.prn", utilities.getSelectFilePath());
    }

    @Test
    public void initCopiesTheSamplePageAgainAndLoadsIt() {
        SampleAppActivity sample = open();
        File page = AppTest.files("WebApp/SampleApp/index.html");
        // Init asks for confirmation first. After the copy the WebView cache is cleared and the
        // page reloaded, so the test waits for clearCache before it checks the URL.
        sample.openActivity(R.id.action_init);
        AppTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        AppTest.waitForDialogToClose();
        AppTest.waitFor(() -> shadowOf(web(sample)).wasClearCacheCalled());
        assertTrue(page.isFile());
        assertEquals("file://" + page.getPath(), shadowOf(web(sample)).getLastLoadedUrl());
    }

    @Test
    public void informationMenuOpensHelp() {
        SampleAppActivity sample = open();
        sample.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_information, 0);
        HelpActivity help = AppTest.next(sample, HelpActivity.class);
        // Help loads version.html from the raw resources through the android_res file URL.
        assertEquals("file:///android_res/raw/version.html", shadowOf(web(help)).getLastLoadedUrl());
    }
}
