/*
 * Shows one dialog at a time and keeps it in mDialog, which every method reads or replaces. Each
 * public method hands its work to runOnMainThread, so worker threads can drive the dialogs. A call
 * made on the main thread runs at once, and a call from another thread is queued on the main
 * looper. The show methods dismiss the current dialog before creating theirs, setMessage and
 * disableCancel change whichever dialog is current, and close clears it. The Cancel listener is
 * read when Cancel is clicked, so it may be set before or after the dialog appears.
 */
package jp.co.zalrerex.LabelPrintForBrother.Common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import jp.co.zalrerex.LabelPrintForBrother.R;

/**
 * メッセージボックス<br>
 * Wait, progress and message dialogs. Every method may be called from any thread; the dialog work
 * runs on the main thread, in the order of the calls.
 */
public class MessageView {

    /** コンテキスト */
    private Context mContext;

    /** 表示中のダイアログ */
    private AlertDialog mDialog = null;

    /** Cancelボタンの処理 */
    private Runnable mCancelListener = null;

    /**
     * Bound to the main looper, so a task posted from any thread runs on the main thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public MessageView(Context context) {
        mContext = context;
    }

    /**
     * Cancelボタンが押された時の処理を設定する
     */
    public void setCancelListener(Runnable listener) {
        // Only stored here; showStartMsgDialog's click handler reads it at click time, and with
        // null a click does nothing.
        mCancelListener = listener;
    }

    /**
     * ボタンなしの待機ダイアログを表示する
     */
    public void showMsgNoButton(final String title, final String msg) {
        runOnMainThread(new Runnable() {
            public void run() {
                // The old dialog is closed first, because once mDialog is overwritten nothing
                // could close it any more.
                dismiss();
                // With setCancelable(false) the back key and outside touches don't close it; only
                // close() or another show call does.
                mDialog = new AlertDialog.Builder(mContext)
                        .setTitle(title)
                        .setMessage(msg)
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * Cancelボタン付きの進捗ダイアログを表示する
     */
    public void showStartMsgDialog(final String msg) {
        runOnMainThread(new Runnable() {
            public void run() {
                dismiss();
                ProgressDialog dialog = new ProgressDialog(mContext);
                dialog.setMessage(msg);
                dialog.setCancelable(false);
                // A null listener here still creates the button, but the button is reached only
                // after show(), because AlertDialog.getButton returns null until the dialog is
                // created.
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.button_cancel),
                        (DialogInterface.OnClickListener) null);
                dialog.show();
                // The dialog stays open after Cancel, so that the cancel text can be shown in it.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    // This replaces the dialog's default button handling, which would dismiss the
                    // dialog on a click.
                    public void onClick(View v) {
                        if (mCancelListener != null) {
                            mCancelListener.run();
                        }
                    }
                });
                // Stored only after show(), so setMessage and disableCancel act on a dialog that
                // already has its views.
                mDialog = dialog;
            }
        });
    }

    /**
     * 表示中のダイアログのメッセージを変更する
     */
    public void setMessage(final String msg) {
        runOnMainThread(new Runnable() {
            public void run() {
                // With no dialog the text is dropped, not queued for a later one.
                if (mDialog != null) {
                    mDialog.setMessage(msg);
                }
            }
        });
    }

    /**
     * 表示中のダイアログにメッセージを表示する。なければOKボタン付きで表示する
     */
    public void showMessageDialog(final String msg) {
        runOnMainThread(new Runnable() {
            public void run() {
                // A showing dialog keeps its buttons and only swaps text, e.g. the progress dialog
                // after Cancel; otherwise an OK dialog replaces mDialog without dismissing the old
                // reference.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.setMessage(msg);
                } else {
                    mDialog = new AlertDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.app_name))
                            .setMessage(msg)
                            .setPositiveButton(R.string.button_ok, null)
                            .show();
                }
            }
        });
    }

    /**
     * Cancelボタンを無効にする
     */
    public void disableCancel() {
        runOnMainThread(new Runnable() {
            public void run() {
                // Dialogs without a negative button, such as those from showMsgNoButton or the OK
                // dialog, return null here and stay unchanged.
                Button cancel = (mDialog == null) ? null : mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (cancel != null) {
                    cancel.setEnabled(false);
                }
            }
        });
    }

    /**
     * ダイアログを閉じる
     */
    public void close() {
        runOnMainThread(new Runnable() {
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * Runs only inside tasks on the main thread; clearing the field makes a second call do
     * nothing.
     */
    private void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void runOnMainThread(Runnable task) {
        // Running inline on the main thread means the dialog has already changed when the public
        // method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mMainHandler.post(task);
        }
    }
}
