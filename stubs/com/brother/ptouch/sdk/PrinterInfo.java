/*
 * Stand-in for the label printer library (com.brother.ptouch.sdk), which no registry serves.
 * It holds only the settings, enums and messages that this app reads or sets.
 */
package com.brother.ptouch.sdk;

public class PrinterInfo implements Cloneable {
    /**
     * The real library's Model enum names many more printers; only these three exist here, so
     * Model.valueOf throws for any other model name.
     */
    public enum Model { QL_720NW, PT_P750W, RJ_4040 }
    public enum Port { NET, BLUETOOTH, USB, FILE }
    public enum PaperSize { CUSTOM, A4, LETTER }
    public enum Orientation { PORTRAIT, LANDSCAPE }
    public enum PrintMode { ORIGINAL, FIT_TO_PAGE }
    public enum Halftone { THRESHOLD, ERRORDIFFUSION, PATTERNDITHER }
    public enum Align { LEFT, CENTER, RIGHT }
    public enum VAlign { TOP, MIDDLE, BOTTOM }
    public enum PjFeedMode { FREE, FIXEDPAGE, ENDOFPAGE }

    public enum ErrorCode {
        ERROR_NONE, ERROR_FILE_NOT_FOUND, ERROR_NO_ADDRESS, ERROR_TEMPLATE_NOT_EXIST, ERROR_CANCEL, ERROR_INVALID_PARAMETER
    }

    /** Progress of a job, posted to the handler given to Printer.setMessageHandle. */
    public enum Msg {
        MESSAGE_START_COMMUNICATION, MESSAGE_START_CREATE_DATA, MESSAGE_START_SEND_DATA,
        MESSAGE_START_SEND_TEMPLATE, MESSAGE_END_SEND_DATA, MESSAGE_END_SEND_TEMPLATE,
        MESSAGE_PRINT_COMPLETE, MESSAGE_PRINT_ERROR, MESSAGE_END_COMMUNICATION, MESSAGE_PAPER_EMPTY,
        MESSAGE_START_COOLING, MESSAGE_END_COOLING, MESSAGE_WAIT_PEEL
    }

    public static class Margin {
        public int left;
        public int top;
    }

    public Model printerModel = Model.QL_720NW;
    public Port port = Port.NET;
    public String ipAddress = "";
    public String macAddress = "";
    public PaperSize paperSize = PaperSize.CUSTOM;
    public Orientation orientation = Orientation.PORTRAIT;
    public int numberOfCopies = 1;
    public PrintMode printMode = PrintMode.FIT_TO_PAGE;
    public double scaleValue = 1.0;
    public Halftone halftone = Halftone.THRESHOLD;
    public int thresholdingValue = 127;
    public Align align = Align.LEFT;
    public VAlign valign = VAlign.TOP;
    public Margin margin = new Margin();
    public boolean pjCarbon;
    public int pjDensity = 5;
    public PjFeedMode pjFeedMode = PjFeedMode.FREE;
    public int customPaperWidth = 62;
    public int customPaperLength = 100;
    public int customFeed;
    public int rjDensity;
    public boolean rotate180;
    public boolean peelMode;
    public Align paperPosition = Align.LEFT;
    public boolean isAutoCut = true;
    public boolean isCutAtEnd = true;
    public boolean isSpecialTape;
    public boolean isHalfCut;
    public boolean mode9 = true;
    public boolean skipStatusCheck;
    public String savePrnPath = "";
    public boolean overwrite = true;
    public int labelNameIndex;
    public String customPaper = "";

    PrinterInfo copy() {
        try {
            PrinterInfo info = (PrinterInfo) clone();
            info.margin = new Margin();
            info.margin.left = margin.left;
            info.margin.top = margin.top;
            return info;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
