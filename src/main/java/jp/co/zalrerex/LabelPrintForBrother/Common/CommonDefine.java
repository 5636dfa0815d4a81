/*
 * Gathers app-wide constants: request codes for the Wi-Fi and Bluetooth settings screens, keys for
 * stored printer settings, connection-type names, and the what codes that MessageHandler switches
 * on to update the progress view.
 */
package jp.co.zalrerex.LabelPrintForBrother.Common;

/**
 * ユーザー定義
 */
public class CommonDefine
{
    /**
     *Wifiの接続先選択の画面を呼び出す
     */
    public static final int ACTION_WIFI_SETTINGS = 10007;

    /**
     *BLuetoothの接続先選択の画面を呼び出す
     */
    public static final int ACTION_BLUETOOTH_SETTINGS = 10008;

    /**
     * Printer の保存情報のキー（機種）
     */
    public static final String SETTINGS_MODEL = "model";

    /**
     * Printer の保存情報のキー（ポート）
     */
    public static final String SETTINGS_PORT = "port";


    /**
     * Printerの保存情報のキー（用紙種別）
     */
    public static final String SETTINGS_PAPERSIZE = "papersize";

    public static final String MODEL_NAME = "modelName";

    // プリンター接続方法
    public static final String USB = "USB";
    /**
     * Connection types are plain strings, so they are compared by text, not by identity.
     */
    public static final String NET = "NET";
    public static final String BLUETOOTH = "BLUETOOTH";

    /**
     * Mutable and static, so one value is shared by all code in the process.
     */
    public static int mUsbRequest = 0;
    /**************************************************************************
     * ハンドラーメッセージ
     **************************************************************************/

    // 印刷進捗状況
    public static final int MSG_SDK_EVENT = 10001;
    public static final int MSG_PRINT_START = 10002;
    public static final int MSG_PRINT_END = 10003;
    public static final int MSG_PRINT_CANCEL = 10004;
    public static final int MSG_TRANSFER_START = 10005;

    // エラーメッセージ
    public static final int MSG_WROMG_OS = 10006;
    /**
     * This has the same number as ACTION_WIFI_SETTINGS, so MessageHandler treats any message whose
     * what is 10007 as this one.
     */
    public static final int MSG_NO_USB  = 10007;

    /**
     * MessageHandler has no case for this code, so its default branch ignores it.
     */
    public static final int PRINTER_SEARCH = 10014;

    public static final int SEARCH_TIMES = 10;

}
