/*
 * Stand-in for the label printer library (com.brother.ptouch.sdk): the answer of a printer job.
 */
package com.brother.ptouch.sdk;

public class PrinterStatus {
    public PrinterInfo.ErrorCode errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
    public int batteryLevel = -1;

    PrinterStatus(PrinterInfo.ErrorCode code) {
        errorCode = code;
    }

    public PrinterStatus() {
    }
}
