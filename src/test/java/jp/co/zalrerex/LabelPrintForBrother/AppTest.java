package jp.co.zalrerex.LabelPrintForBrother;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android does, follows its screens and waits for its background work. */
public class AppTest {
    /** Launches MainActivity with storage mounted and readable and waits for the data copy. */
    public static MainActivity startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return startMainAsked();
    }

    /** Launches MainActivity with storage mounted and waits until the bundled data is copied. */
    public static MainActivity startMainAsked() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForDialogToClose();
        return main;
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Clicks the list row whose text contains the given text. */
    public static void clickRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowText(list, i).contains(text)) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts of a list row, joined by spaces. */
    public static String rowText(AdapterView<?> list, int position) {
        StringBuilder text = new StringBuilder();
        collect(list.getAdapter().getView(position, null, list), text);
        return text.toString().trim();
    }

    private static void collect(android.view.View view, StringBuilder text) {
        if (view instanceof TextView && view.getVisibility() == android.view.View.VISIBLE) {
            text.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(rowText(list, i));
        }
        return rows;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String dialogText() {
        AlertDialog dialog = dialog();
        if (dialog instanceof android.app.ProgressDialog) {
            return shadowOf((android.app.ProgressDialog) dialog).getMessage().toString();
        }
        return shadowOf(dialog).getMessage().toString();
    }

    public static void clickDialog(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Waits until the latest dialog is gone, as the copy and print threads close theirs. */
    public static void waitForDialogToClose() {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || !dialog.isShowing();
        });
    }

    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The lines the printer stand-in has printed so far. */
    public static List<String> printed() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Printer")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The key of the template in the printer's memory, 0 when it is not there. */
    public static int templateKey(String name) {
        List<com.brother.ptouch.sdk.TemplateInfo> templates = new ArrayList<com.brother.ptouch.sdk.TemplateInfo>();
        new com.brother.ptouch.sdk.Printer().getTemplateList(templates);
        for (com.brother.ptouch.sdk.TemplateInfo info : templates) {
            if (info.fileName.equals(name)) {
                return info.key;
            }
        }
        return 0;
    }

    /** Saves printer settings as the settings screen does. */
    public static void settings(String port, String address, String macAddress) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("port", port).putString("address", address).putString("macAddress", macAddress).commit();
    }

    /** Attaches a USB printer, with or without the user's permission to use it. */
    public static void usbPrinter(boolean permitted) {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.USB_SERVICE);
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        shadowOf(usb).addOrUpdateUsbDevice(device, permitted);
    }

    public static File files(String path) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), path);
    }
}
