/*
 * Turns print-progress messages posted to a Handler into text and dialogs on one MessageView.
 * handleMessage switches on msg.what using the CommonDefine codes; for SDK events it compares the
 * text of msg.obj with each PrinterInfo.Msg value and shows the string resource of the same name.
 * The constructor implicitly calls Handler's no-argument constructor, so it must run on a thread
 * with a Looper, and every update then runs on that thread.
 */
package jp.co.zalrerex.LabelPrintForBrother.Common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brother.ptouch.sdk.PrinterInfo;

import jp.co.zalrerex.LabelPrintForBrother.R;

/**
 * Handler
 *
 */
public class MessageHandler extends Handler {

    /** コンテキスト */
    private Context mContext;

    /** メッセージボックス */
    private MessageView mMessageView = null;

    /** 結果格納 */
    @SuppressWarnings("unused")
    private String mResult;

    /**
     * コンストラクター
     *
     * @param context               コンテキスト
     * @param messageView           メッセージボックス
     */
    public MessageHandler(Context context,
                          MessageView messageView) {

        // Both are kept for the handler's lifetime; mMessageView must be non-null before any
        // handled message arrives, as every branch calls it.
        mContext = context;
        mMessageView = messageView;

    }

    /**
     * Stores the text in mResult; handleMessage does not read it.
     */
    public void setResult(String results){
        mResult = results;
    }

    /**
     * {@inheritDoc}<br>
     */
    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case CommonDefine.MSG_SDK_EVENT:
                // msg.obj must be non-null here; it is matched through toString(), so any object
                // whose text equals that of a PrinterInfo.Msg value is treated as that value.
                String strMsg = msg.obj.toString();

                // Example: text equal to MESSAGE_PAPER_EMPTY's replaces the current message with
                // R.string.MESSAGE_PAPER_EMPTY; text that matches none of the thirteen checks
                // leaves the message unchanged.
                if (strMsg
                        .equals(PrinterInfo.Msg.MESSAGE_START_COMMUNICATION
                                .toString())) {
                    mMessageView.setMessage(mContext
                            .getString(R.string.MESSAGE_START_COMMUNICATION));
                } else if (strMsg
                        .equals(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA
                                .toString())) {
                    mMessageView.setMessage(mContext
                            .getString(R.string.MESSAGE_START_CREATE_DATA));
                } else if (strMsg
                        .equals(PrinterInfo.Msg.MESSAGE_START_SEND_DATA
                                .toString())) {
                    mMessageView.setMessage(mContext
                            .getString(R.string.MESSAGE_START_SEND_DATA));
                } else if (strMsg
                        .equals(PrinterInfo.Msg.MESSAGE_START_SEND_TEMPLATE
                                .toString())) {
                    mMessageView.setMessage(mContext
                            .getString(R.string.MESSAGE_START_SEND_TEMPLATE));
                } else if (strMsg
                        .equals(PrinterInfo.Msg.MESSAGE_END_SEND_DATA
                                .toString())) {
                    mMessageView.setMessage(mContext
                            .getString(R.string.MESSAGE_END_SEND_DATA));
                } else if (strMsg
                        .equals(PrinterInfo.Msg.MESSAGE_END_SEND_TEMPLATE
                                .toString())) {
                    mMessageView.setMessage(mContext
                            .getString(R.string.MESSAGE_END_SEND_TEMPLATE));
                } else if (strMsg
                        .equals(PrinterInfo.Msg.MESSAGE_PRINT_COMPLETE
                                .toString())) {
                    mMessageView.setMessage(mContext
                            .getString(R.string.MESSAGE_PRINT_COMPLETE));
                } else if (strMsg
                        .equals(PrinterInfo.Msg.MESSAGE_PRINT_ERROR.toString())) {
                    mMessageView.setMessage(mContext
                            .getString(R.string.MESSAGE_PRINT_ERROR));
                } else if (strMsg
                        .equals(PrinterInfo.Msg.MESSAGE_END_COMMUNICATION
                                .toString())) {
                    mMessageView.setMessage(mContext
                            .getString(R.string.MESSAGE_END_COMMUNICATION));
                } else if (strMsg
                        .equals(PrinterInfo.Msg.MESSAGE_PAPER_EMPTY.toString())) {
                    mMessageView.setMessage(mContext
                            .getString(R.string.MESSAGE_PAPER_EMPTY));
                } else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_START_COOLING
                        .toString())) {
                    mMessageView.setMessage(mContext
                            .getString(R.string.MESSAGE_START_COOLING));
                } else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_END_COOLING
                        .toString())) {
                    mMessageView.setMessage(mContext
                            .getString(R.string.MESSAGE_END_COOLING));
                } else if (strMsg.equals(PrinterInfo.Msg.MESSAGE_WAIT_PEEL
                        .toString())) {
                    mMessageView.setMessage(mContext
                            .getString(R.string.MESSAGE_WAIT_PEEL));
                }

                break;

			// Opens the start dialog with the communication-start text; MSG_TRANSFER_START opens
			// the same dialog with transfer text instead.
			case CommonDefine.MSG_PRINT_START:
				mMessageView.showStartMsgDialog(mContext.getString(R.string.MESSAGE_START_COMMUNICATION));
				break;

            case CommonDefine.MSG_TRANSFER_START:
                mMessageView.showStartMsgDialog(mContext.getString(R.string.MESSAGE_TRANSFER_START));
                break;

			// Closes the view that the start dialog opened.
			case CommonDefine.MSG_PRINT_END:
				mMessageView.close();
				break;

			// Shows the cancel text, then disables the cancel control on the same view.
			case CommonDefine.MSG_PRINT_CANCEL:
				mMessageView.showMessageDialog(mContext.getString(R.string.MESSAGE_PRINT_CANCEL));
                mMessageView.disableCancel();
				break;

            // OS and USB errors reuse showMessageDialog with their own error strings.
            case CommonDefine.MSG_WROMG_OS:
                mMessageView.showMessageDialog(mContext.getString(R.string.ERROR_WRONG_OS));
                break;

            case CommonDefine.MSG_NO_USB:
                mMessageView.showMessageDialog(mContext.getString(R.string.ERROR_NO_USB));
                break;

            // Other codes, such as PRINTER_SEARCH, are ignored.
            default:
                break;

        }
    }
}
