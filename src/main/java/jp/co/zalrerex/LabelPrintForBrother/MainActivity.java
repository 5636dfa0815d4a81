/*
 * Builds the app's start screen and fills the shared CommonInfo state that other screens read.
 * onCreate calls init on the CommonInfo application object. When external storage is mounted, it
 * sets the path fields to folders under the app-specific external files directory, records whether
 * a user web app exists and calls copyAssetFilesAndWebLoad; otherwise it shows a dialog whose OK
 * button finishes the activity. It then builds a four-row icon list whose row positions open the
 * document, template, file-transfer and sample-app screens, and asks for read-storage permission
 * when it is missing. A denied permission leads to the app's system settings page, and the Back
 * key asks before leaving.
 */
package jp.co.zalrerex.LabelPrintForBrother;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.co.zalrerex.LabelPrintForBrother.Common.CommonInfo;
import jp.co.zalrerex.LabelPrintForBrother.Document.DocActivity;
import jp.co.zalrerex.LabelPrintForBrother.FileTransfer.FileTransferActivity;
import jp.co.zalrerex.LabelPrintForBrother.SampleAPP.SampleAppActivity;
import jp.co.zalrerex.LabelPrintForBrother.Template.TemplateActivity;

/**
 * Inherits LPBaseActivity's options menu; because that class checks for this class's full name,
 * only here does the init item get an InitActionProvider instead of being disabled.
 */
public class MainActivity extends LPBaseActivity {
    // **************************************************************************************
    // メンバー変数
    // **************************************************************************************
    CommonInfo gInfo;
    /**
     * Request code for the storage permission request. onRequestPermissionsResult handles only
     * answers carrying this value (1) and passes any other code to the superclass.
     */
    private int REQUEST_CODE_STORAGE_PERMISSION = 1;

    // **************************************************************************************
    // ライフサイクルメソッドのオーバーライド
    // **************************************************************************************
    /*
     * アクティビティの生成 イベント
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 共通データを一度初期化する
        gInfo = ((CommonInfo) getApplication());
        // init runs on every creation of this activity, including recreation, and always before
        // the path fields below are assigned.
        gInfo.init();

        // **************************************************************************************
        // Applicationクラスのメンバー変数にパスを設定
        // **************************************************************************************
        // SDカードがマウントされているか確認
        // **************************************************************************************
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // NativeAppフォルダへのパスを設定
            File NativeDir = new File(this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "NativeApp");

            // NativeAppフォルダが存在しない場合は、旧アプリのデータを削除
            if (NativeDir == null || !NativeDir.exists()) {
                // Runs only when the NativeApp folder under the external files directory is
                // missing, and before the paths are assigned and copyAssetFilesAndWebLoad is
                // called.
                gInfo.deleteOldFilesAndDirectory();
            }

            // サンプルプログラムへのパスを設定
            gInfo.SampleAppPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "WebApp/SampleApp";
            // ユーザープログラムへのパスを設定
            gInfo.UserAppPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "WebApp/UserApp";
            // プリント処理用ファイルの出力先パスを設定
            gInfo.OutputFilesPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator
                    + "WebApp/OutputFiles";
            // テンプレートファイルへのパスを設定
            gInfo.TempletesPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator
                    + "WebApp/Templates";
            // カスタム用紙ファイルへのパスを設定
            gInfo.CustomPapersPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator
                    + "WebApp/CustomPapers";
            // **************************************************************************************
            // ドキュメントファイルへのパスを設定
            gInfo.DocumentsPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator
                    + "NativeApp/Documents";
            // テンプレートファイルへのパスを設定
            gInfo.NativeTempletesPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator
                    + "NativeApp/Templetes";
            // プリント処理用ファイルの出力元パスを設定
            gInfo.FileSendPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator
                    + "NativeApp/PrintFiles";
            // **************************************************************************************
            // カスタム用紙ファイルへのパスを設定
            gInfo.NativeCustomPapersPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator
                    + "NativeApp/CustomPapers";

            // デバッグ出力：
            Log.d("MainActivity:onCreate", "SampleAppPath: " + gInfo.SampleAppPath);
            // Every path is the same external files directory plus a fixed suffix; for a directory
            // of /storage/emulated/0/Android/data/pkg/files, UserAppPath is
            // .../files/WebApp/UserApp and DocumentsPath is .../files/NativeApp/Documents.
            Log.d("MainActivity:onCreate", "UserAppPath: " + gInfo.UserAppPath);
            Log.d("MainActivity:onCreate", "OutputFilesPath: " + gInfo.OutputFilesPath);
            Log.d("MainActivity:onCreate", "TempletesPath: " + gInfo.TempletesPath);
            Log.d("MainActivity:onCreate", "DocumentsPath: " + gInfo.DocumentsPath);
            Log.d("MainActivity:onCreate", "TempletesPath: " + gInfo.NativeTempletesPath);
            Log.d("MainActivity:onCreate", "FileSendPath: " + gInfo.FileSendPath);
            Log.d("MainActivity:onCreate", "NativeCustomPapersPath: " + gInfo.NativeCustomPapersPath);

            // existsUserApp reads gInfo.UserAppPath, so this call must come after that field is
            // set. It also comes before copyAssetFilesAndWebLoad, so mIsUserAppExist reflects the
            // folder as it was before that call.
            gInfo.mIsUserAppExist = existsUserApp();

            // assetsのWebAppファイルをSD内のWebAppフォルダにコピーしてロード
            gInfo.copyAssetFilesAndWebLoad(this);

        } else {
            // アラートダイアログ生成
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // show() below does not block, so even in this branch onCreate goes on to build the
            // list and check the permission; the activity ends only when OK is tapped.
            alertDialogBuilder.setTitle(getString(R.string.app_name));
            alertDialogBuilder.setMessage(getString(R.string.ERROR_STORAGE));
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.finish();
                }
            });

            // アラートダイアログ表示
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        ListView listView;
        ArrayList<ListData> listData;

        // ArrayList初期化
        listView = (ListView) findViewById(R.id.listView);
        listData = new ArrayList<ListData>();

        // Adapter作成
        IconListAdapter mAdapter = new IconListAdapter(this);
        // The adapter keeps a reference to this same list, so the rows added below become its
        // data.
        mAdapter.setListData(listData);
        listView.setAdapter(mAdapter);

        // アイテムを追加します
        listData.add(new ListData(R.drawable.document, getString(R.string.CAP_DOCUMENT), 0));
        listData.add(new ListData(R.drawable.template, getString(R.string.CAP_TEMPLATE), 0));
        listData.add(new ListData(R.drawable.filesend, getString(R.string.CAP_FILE), 0));

        // This repeats the index.html test in existsUserApp, but it only picks the label of the
        // fourth row, which opens SampleAppActivity either way.
        File UserApp = new File(gInfo.UserAppPath + File.separator + "index.html");
        if (UserApp.exists()) {
            listData.add(new ListData(R.drawable.sampleapp, getString(R.string.CAP_USERAPP), 0));
        } else {
            listData.add(new ListData(R.drawable.sampleapp, getString(R.string.CAP_SAMPLEAPP), 0));
        }

        // Needed because the rows were added after setAdapter, so the list must be told its data
        // changed.
        mAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos is the row position, not getItemId; any position beyond 3 falls to default
                // and does nothing.
                switch (pos) {
                case 0: {
                    Intent dIntent;
                    // ドキュメント印刷に画面遷移する
                    dIntent = new Intent(MainActivity.this, DocActivity.class);
                    startActivity(dIntent);
                    break;
                }
                case 1: {
                    Intent dIntent;
                    // テンプレート印刷に画面遷移する
                    dIntent = new Intent(MainActivity.this, TemplateActivity.class);
                    startActivity(dIntent);
                    break;
                }
                case 2: {
                    Intent dIntent;
                    // ファイル送信に画面遷移する
                    dIntent = new Intent(MainActivity.this, FileTransferActivity.class);
                    startActivity(dIntent);
                    break;
                }
                case 3: {
                    Intent dIntent;
                    // サンプル印刷に画面遷移する
                    dIntent = new Intent(MainActivity.this, SampleAppActivity.class);
                    startActivity(dIntent);
                    break;
                }
                default:
                    break;
                }
            }
        });
        /*********************************************************/
        // 端末内のファイル読み込み許可
        /*********************************************************/
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Asked on every creation while the permission is not granted, including after the
            // unmounted-storage dialog; the answer arrives later in onRequestPermissionsResult.
            requestStoragePermission();
        }
    }
    /*********************************************************/
    // ストレージ読み込み権限を要求する
    /*********************************************************/
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                    REQUEST_CODE_STORAGE_PERMISSION);
        } else {
            // Request the permission. The result will be received in onRequestPermissionsResult().
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                    REQUEST_CODE_STORAGE_PERMISSION);
        }
    }

    /************************************************/
    // アプリの設定画面を開く
    /************************************************/
    private void openSettings() {
        // Opens the system's app-details screen for this package so the user can grant the
        // permission by hand; the URI has the form package:<name>, e.g.
        // package:jp.co.zalrerex.LabelPrintForBrother.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /********************************************/
    // ユーザの入力に基づくコールバック
    /********************************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result with no entries or more than one, such as a cancelled request, counts as
        // denied, and the length check keeps grantResults[0] from being read out of range. The
        // dialog's only button calls openSettings; nothing here requests the permission again.
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
            // Request for storage permission.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Permission request was denied.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getString(R.string.permission_error_title));
                alertDialogBuilder.setMessage(getString(R.string.permission_error_message));
                alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSettings();
                    }
                });
                alertDialogBuilder.create().show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*
     * キーイベント
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
        // Back is always consumed by returning true, so the default finish does not happen;
        // whether the app leaves depends on the answer given in exit().
        case KeyEvent.KEYCODE_BACK:
            this.exit();
            ret = true;
            break;
        default:
            // Every other key keeps its default handling.
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }

    /**
     * 終了確認ダイアログを表示する
     */
    private void exit() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher)  // アイコン設定
                .setTitle(this.getString(R.string.app_name))      // タイトル設定
                .setMessage(R.string.WAERN_EXIT)  // メッセージ
                .setPositiveButton(this.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // OK ボタンをクリックしたときの処理
                        MainActivity.this.finish();
                        // moveTaskToBack(true) sends the whole task containing this activity to
                        // the back, not just this activity, after finish has been requested.
                        MainActivity.this.moveTaskToBack(true);
                    }
                })
                .setNegativeButton(this.getString(android.R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel ボタンをクリックしたときの処理
                    }
                })
                .show();
    }

    /**
     * Tests for UserAppPath/index.html rather than the folder, so a UserApp folder without
     * index.html counts as absent.
     */
    public boolean existsUserApp() {
        File file = new File(getUserAppPath());
        return file.exists();
    }

    /**
     * For example, UserAppPath .../files/WebApp/UserApp gives .../files/WebApp/UserApp/index.html
     * as an absolute path.
     */
    public String getUserAppPath() {
        // ユーザーアプリのindex.htmlのパスを返す
        File userPage = new File(gInfo.UserAppPath + File.separator + "index.html");
        return userPage.getAbsolutePath();
    }

    /************************************************/
    // メインメニューボタン変更 Private Class
    /************************************************/
    private class IconListAdapter extends BaseAdapter {
        /**
         * Set through setListData, which must be called before the adapter is attached, because
         * getCount reads this field directly.
         */
        ArrayList<ListData> listData;
        LayoutInflater layoutInflater = null;
        Context context;

        public IconListAdapter(Context context) {
            this.context = context;
            // The inflater is fetched once here and reused by every getView call.
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is clickable.
            return true;
        }

        public void setListData(ArrayList<ListData> listData) {
            this.listData = listData;
        }

        public int getCount() {
            return listData.size();
        }

        public Object getItem(int position) {
            return listData.get(position);
        }

        public long getItemId(int position) {
            // Returns the ListData id, which onCreate never sets, so every row reports 0; the
            // click handler works from the position instead.
            return listData.get(position).getId();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, replacing the incoming convertView; list_icon
            // must contain the TextView, ImageView01 and ImageView02 ids looked up below.
            convertView = layoutInflater.inflate(R.layout.list_icon, parent, false);
            TextView appInfoText = (TextView) convertView.findViewById(R.id.TextView);
            appInfoText.setText(listData.get(position).getTitle());

            ImageView image1 = (ImageView) convertView.findViewById(R.id.ImageView01);
            image1.setImageResource(listData.get(position).getImage());

            ImageView image2 = (ImageView) convertView.findViewById(R.id.ImageView02);
            image2.setImageResource(listData.get(position).getImage2());

            return convertView;
        }
    }

    /************************************************/
    // メインメニューボタン変更 Private Class
    /************************************************/
    private class ListData {
        /**
         * Resource id shown in ImageView01.
         */
        int imageID1;
        String title;
        /**
         * Resource id shown in ImageView02; 0 for all rows built in onCreate.
         */
        int imageID2;
        /**
         * Stays at its default of 0 unless setId is called.
         */
        long id;

        public ListData(int img1, String title, int img2) {
            this.imageID1 = img1;
            this.title = title;
            this.imageID2 = img2;
        }

        public long getId() {
            return this.id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getImage() {
            return this.imageID1;
        }

        public void setImage(int img) {
            this.imageID1 = img;
        }

        public String getTitle() {
            return this.title;
        }

        public void setTitle(String text) {
            this.title = text;
        }

        public int getImage2() {
            return this.imageID2;
        }

        public void setImage2(int img) {
            this.imageID2 = img;
        }
    }
}
