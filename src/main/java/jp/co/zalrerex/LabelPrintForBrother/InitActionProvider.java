/*
 * Menu action provider that asks for confirmation before re-running the app's setup through the
 * shared CommonInfo object. Selecting the item calls onPerformDefaultAction, which shows a yes/no
 * dialog. Yes calls deleteFilesAndDirectory and then copyAssetFilesAndWebLoad with the stored
 * context, and No does nothing. LPBaseActivity creates it only for MainActivity, passing the
 * application object as the CommonInfo.
 */
package jp.co.zalrerex.LabelPrintForBrother;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ActionProvider;
import android.view.View;

import jp.co.zalrerex.LabelPrintForBrother.Common.CommonInfo;

public class InitActionProvider extends ActionProvider {
    CommonInfo gInfo;
    private Context mContext;

    public InitActionProvider(Context context, CommonInfo eInfo) {
        super(context);
        mContext = context;
        gInfo = eInfo;
    }

    @Override
    public View onCreateActionView() {
        // Returning no custom view leaves the item drawn as an ordinary menu entry.
        return null;
    }

    @Override
    public boolean onPerformDefaultAction() {
        openActivity();
        // The dialog is shown without waiting for an answer, so this returns before the user
        // chooses; the real work happens later in the button callbacks.
        return super.onPerformDefaultAction();
    }

    private void openActivity() {
        new AlertDialog.Builder(mContext)
                .setIcon(R.drawable.ic_launcher)  // アイコン設定
                .setTitle(mContext.getString(R.string.app_name))      // タイトル設定
                .setMessage(R.string.WAERN_INIT)  // メッセージ
                .setPositiveButton(mContext.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // OK ボタンをクリックしたときの処理
                        gInfo.deleteFilesAndDirectory();
                        gInfo.copyAssetFilesAndWebLoad(mContext);
                    }
                })
                .setNegativeButton(mContext.getString(android.R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel ボタンをクリックしたときの処理
                    }
                })
                .show();

    }
}
