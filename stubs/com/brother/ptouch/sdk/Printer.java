/*
 * Stand-in for the label printer library (com.brother.ptouch.sdk) and the printer it drives.
 * No registry serves the library and the printer is a device, so this class does the printer's
 * part plainly: each job checks what it was given, posts its progress, and "prints" one line per
 * page or label to android.util.Log (tag "Printer"), and with port FILE also to savePrnPath.
 * Transferred templates are kept for the life of the process, as a printer's memory would keep
 * them. It never opens a network connection.
 */
package com.brother.ptouch.sdk;

import android.bluetooth.BluetoothAdapter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Printer {
    /** The printer's template memory, by file name. */
    private static final Map<String, TemplateInfo> sTemplates = new LinkedHashMap<String, TemplateInfo>();

    private PrinterInfo mInfo = new PrinterInfo();
    private Handler mHandler;
    private int mWhat;
    private volatile boolean mCancel;
    private int mTemplateKey;
    private final List<String> mTexts = new ArrayList<String>();

    public PrinterInfo getPrinterInfo() {
        return mInfo;
    }

    /**
     * Always accepts the settings and returns true, whereas the real library checks them and
     * returns false for settings it rejects.
     */
    public boolean setPrinterInfo(PrinterInfo info) {
        mInfo = info.copy();
        return true;
    }

    public void setMessageHandle(Handler handler, int what) {
        mHandler = handler;
        mWhat = what;
    }

    /** The stand-in sends nothing over Bluetooth, so it needs no adapter. */
    public void setBluetooth(BluetoothAdapter adapter) {
    }

    /**
     * In the real library this stops a job that is running; here it only sets a flag, which the
     * next job or status call turns into ERROR_CANCEL and then clears.
     */
    public void cancel() {
        mCancel = true;
    }

    /**
     * Returns true without opening anything, whereas the real library opens the connection to the
     * printer here and returns false when that fails, so a failed connection never shows up in
     * this stub.
     */
    public boolean startCommunication() {
        return true;
    }

    public boolean endCommunication() {
        return true;
    }

    public UsbDevice getUsbDevice(UsbManager usbManager) {
        Iterator<UsbDevice> devices = usbManager.getDeviceList().values().iterator();
        return devices.hasNext() ? devices.next() : null;
    }

    /**
     * Reports only what check derives from the settings, without asking a device, so it never
     * gives the paper, cover or battery state the real library reads from the printer, and
     * batteryLevel stays -1.
     */
    public PrinterStatus getPrinterStatus() {
        return check(null);
    }

    public LabelParam getLabelParam() {
        LabelParam param = new LabelParam();
        param.paperWidth = mInfo.customPaperWidth;
        param.paperLength = mInfo.customPaperLength;
        param.imageAreaWidth = mInfo.customPaperWidth - 2 * mInfo.margin.left;
        param.imageAreaLength = mInfo.customPaperLength - 2 * mInfo.margin.top;
        return param;
    }

    public NetPrinter[] getNetPrinters(String modelName) {
        return getNetPrinters(new String[] { modelName });
    }

    /** Only the printer set on this Printer answers, when it is on the network. */
    public NetPrinter[] getNetPrinters(String[] modelNames) {
        if (mInfo.port != PrinterInfo.Port.NET || mInfo.ipAddress.isEmpty()
                || !Arrays.asList(modelNames).contains(mInfo.printerModel.name())) {
            return new NetPrinter[0];
        }
        NetPrinter printer = new NetPrinter();
        printer.modelName = mInfo.printerModel.name();
        printer.ipAddress = mInfo.ipAddress;
        printer.macAddress = mInfo.macAddress;
        printer.serNo = "";
        printer.nodeName = "";
        return new NetPrinter[] { printer };
    }

    /** Counts the page objects of a PDF; 0 when it can't be read. */
    public int getPDFPages(String path) {
        try {
            String pdf = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
            Matcher page = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(pdf);
            int count = 0;
            while (page.find()) {
                count++;
            }
            return count;
        } catch (IOException e) {
            return 0;
        }
    }

    public PrinterStatus printFile(String path) {
        return job(path, false, "file " + new File(path).getName() + " page 1");
    }

    public PrinterStatus printPDF(String path, int page) {
        return job(path, false, "file " + new File(path).getName() + " page " + page);
    }

    /** Stores the template in the printer: keys from 1, named after the file without extension. */
    public PrinterStatus transfer(String path) {
        PrinterStatus status = job(path, true, null);
        if (status.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
            String name = new File(path).getName().replaceFirst("\\.[^.]*$", "");
            synchronized (sTemplates) {
                if (!sTemplates.containsKey(name)) {
                    TemplateInfo info = new TemplateInfo();
                    info.key = sTemplates.size() + 1;
                    info.fileName = name;
                    sTemplates.put(name, info);
                }
            }
        }
        return status;
    }

    public PrinterStatus getTemplateList(List<TemplateInfo> list) {
        PrinterStatus status = check(null);
        synchronized (sTemplates) {
            list.addAll(sTemplates.values());
        }
        return status;
    }

    public boolean startPTTPrint(int key, String encode) {
        mTemplateKey = key;
        mTexts.clear();
        return true;
    }

    public boolean replaceText(String data) {
        return mTexts.add(data);
    }

    public boolean replaceTextIndex(String data, int index) {
        return mTexts.add("[" + index + "]=" + data);
    }

    public boolean replaceTextName(String data, String objectName) {
        return mTexts.add(objectName + "=" + data);
    }

    public PrinterStatus flushPTTPrint() {
        TemplateInfo template = null;
        synchronized (sTemplates) {
            for (TemplateInfo info : sTemplates.values()) {
                if (info.key == mTemplateKey) {
                    template = info;
                }
            }
        }
        if (template == null) {
            PrinterStatus status = check(null);
            if (status.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                status.errorCode = PrinterInfo.ErrorCode.ERROR_TEMPLATE_NOT_EXIST;
            }
            return status;
        }
        return job(null, false, "template " + template.fileName + " " + mTexts);
    }

    private String address() {
        switch (mInfo.port) {
        case NET:
            return mInfo.ipAddress;
        case BLUETOOTH:
            return mInfo.macAddress;
        case FILE:
            return mInfo.savePrnPath;
        default:
            return "USB";
        }
    }

    private PrinterStatus check(String file) {
        if (mCancel) {
            mCancel = false;
            return new PrinterStatus(PrinterInfo.ErrorCode.ERROR_CANCEL);
        }
        boolean addressed = mInfo.port == PrinterInfo.Port.NET || mInfo.port == PrinterInfo.Port.BLUETOOTH;
        if (addressed && address().isEmpty()) {
            return new PrinterStatus(PrinterInfo.ErrorCode.ERROR_NO_ADDRESS);
        }
        if (file != null && !new File(file).isFile()) {
            return new PrinterStatus(PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND);
        }
        return new PrinterStatus();
    }

    /** Runs one job; printed is the line it prints, or null for a template transfer. */
    private PrinterStatus job(String file, boolean transfer, String printed) {
        post(PrinterInfo.Msg.MESSAGE_START_COMMUNICATION);
        PrinterStatus status = check(file);
        if (status.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
            post(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);
            post(transfer ? PrinterInfo.Msg.MESSAGE_START_SEND_TEMPLATE : PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
            if (printed != null) {
                String line = mInfo.printerModel + " " + mInfo.port + " " + address() + ": " + printed;
                Log.i("Printer", line);
                if (mInfo.port == PrinterInfo.Port.FILE) {
                    try (Writer out = new FileWriter(mInfo.savePrnPath, true)) {
                        out.write(line + "\n");
                    } catch (IOException e) {
                        status.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
                    }
                }
            }
            post(transfer ? PrinterInfo.Msg.MESSAGE_END_SEND_TEMPLATE : PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
            post(PrinterInfo.Msg.MESSAGE_PRINT_COMPLETE);
        } else {
            post(PrinterInfo.Msg.MESSAGE_PRINT_ERROR);
        }
        post(PrinterInfo.Msg.MESSAGE_END_COMMUNICATION);
        return status;
    }

    private void post(PrinterInfo.Msg msg) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(mWhat, msg));
        }
    }
}
