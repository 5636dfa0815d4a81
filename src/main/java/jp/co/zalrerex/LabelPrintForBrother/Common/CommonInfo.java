/*
 * Acts as the Application object: it publishes itself through getInstance, holds the on-device
 * folder paths the rest of the app reads, and prepares or removes those folders. The path fields
 * must be filled after init, which blanks them, and before copyAssetFilesAndWebLoad. That method
 * queues each missing folder for copying from assets into one CopyAssetThread while a wait view is
 * shown, then starts the thread once. The thread picks a JA or EN asset subfolder per item, copies
 * it recursively, unpacks .zip assets beside their target and closes the wait view when done.
 */
package jp.co.zalrerex.LabelPrintForBrother.Common;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.zalrerex.LabelPrintForBrother.R;

/**
 * デバイス共通情報クラス
 */
public class CommonInfo extends Application {
    /** インスタンス */
    private static CommonInfo sInstance;

    /** 待機中ビュー */
    private MessageView copyWaitView = null;


    /** パス群 */
    public String SampleAppPath;
    /**
     * Each path is a folder location; an empty string turns off the matching folder in
     * copyAssetFilesAndWebLoad, because new File("").getParentFile() is null.
     */
    public String UserAppPath;
    public String OutputFilesPath;
    public String TempletesPath;
    public String CustomPapersPath;
    public String DocumentsPath;
    public String NativeTempletesPath;
    public String FileSendPath;
    public String NativeCustomPapersPath;
    /**
     * Locale folder names set by init; addCopyItem uses its own literal "JA" and "EN" rather than
     * these fields.
     */
    public String ENFolder;
    public String JAFolder;


    /** フラグ */
    public Boolean mIsUserAppExist;

    /**
     * Resets every path to an empty string, clears the flag and sets the locale folder names;
     * callers must assign real paths afterwards or the copy and delete methods do nothing for
     * those folders.
     */
    public void init() {
        SampleAppPath = "";
        UserAppPath = "";
        OutputFilesPath = "";
        TempletesPath = "";
        CustomPapersPath = "";
        DocumentsPath = "";
        NativeTempletesPath = "";
        FileSendPath = "";
        NativeCustomPapersPath = "";

        mIsUserAppExist = false;

        copyWaitView = null;
        ENFolder = "EN";
        JAFolder = "JA";

    }

    /**
     * Stores this instance for getInstance; before this runs, getInstance returns null.
     */
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static synchronized CommonInfo getInstance() {
        return sInstance;
    }

    /**
     * Assetsからファイルコピー
     * @param context 待機中ビューを表示するコンテキスト
     */
    public void copyAssetFilesAndWebLoad(Context context) {
        // Created lazily: the first missing folder that needs assets creates both the wait view
        // and the thread, later ones only add items, and nothing is shown if every such folder
        // already exists.
        CopyAssetThread copyThread = null;

        File SampleAppDir = new File(SampleAppPath);
        // A path with no parent, such as an empty string, is skipped entirely.
        if (SampleAppDir.getParentFile() != null){
            if (!SampleAppDir.exists()){
                if (copyThread == null){
                    copyWaitView = new MessageView(context);
                    copyWaitView.showMsgNoButton(getString(R.string.action_init), getString(R.string.MESSAGE_INITIALIZEING));
                    copyThread = new CopyAssetThread();
                }
                // Queues the asset folder WebApp/SampleApp; addCopyItem appends JA or EN to it.
                copyThread.addCopyItem("WebApp","SampleApp",SampleAppDir);
            }
        }

        // The user app and output folders get no assets; they are only created when missing.
        File UserAppDir = new File(UserAppPath);
        if (UserAppDir.getParentFile() != null){
            if (!UserAppDir.exists()){
                UserAppDir.mkdirs();
            }
        }

        File OutputFilesDir = new File(OutputFilesPath);
        if (OutputFilesDir.getParentFile() != null){
            if (!OutputFilesDir.exists()){
                OutputFilesDir.mkdirs();
            }
        }

        File TempletesDir = new File(TempletesPath);
        if (TempletesDir.getParentFile() != null){
            if (!TempletesDir.exists()){
                if (copyThread == null){
                    copyWaitView = new MessageView(context);
                    copyWaitView.showMsgNoButton(getString(R.string.action_init), getString(R.string.MESSAGE_INITIALIZEING));
                    copyThread = new CopyAssetThread();
                }
                copyThread.addCopyItem("WebApp","Templates",TempletesDir);
            }
        }

        File CustomPapersPathDir = new File(CustomPapersPath);
        if (CustomPapersPathDir.getParentFile() != null){
            if (!CustomPapersPathDir.exists()){
                if (copyThread == null){
                    copyWaitView = new MessageView(context);
                    copyWaitView.showMsgNoButton(getString(R.string.action_init), getString(R.string.MESSAGE_INITIALIZEING));
                    copyThread = new CopyAssetThread();
                }

                copyThread.addCopyItem("WebApp","CustomPapers",CustomPapersPathDir);
            }
        }

        File DocumentsPathDir = new File(DocumentsPath);
        if (DocumentsPathDir.getParentFile() != null){
            if (!DocumentsPathDir.exists()){
                if (copyThread == null){
                    copyWaitView = new MessageView(context);
                    copyWaitView.showMsgNoButton(getString(R.string.action_init), getString(R.string.MESSAGE_INITIALIZEING));
                    copyThread = new CopyAssetThread();
                }

                copyThread.addCopyItem("NativeApp","Documents",DocumentsPathDir);
            }
        }

        File NativeTempletesPathDir = new File(NativeTempletesPath);
        if (NativeTempletesPathDir.getParentFile() != null){
            if (!NativeTempletesPathDir.exists()){
                if (copyThread == null){
                    copyWaitView = new MessageView(context);
                    copyWaitView.showMsgNoButton(getString(R.string.action_init), getString(R.string.MESSAGE_INITIALIZEING));
                    copyThread = new CopyAssetThread();
                }

                copyThread.addCopyItem("NativeApp","Templetes",NativeTempletesPathDir);
            }
        }

        File FileSendPathDir = new File(FileSendPath);
        if (FileSendPathDir.getParentFile() != null){
            if (!FileSendPathDir.exists()){
                if (copyThread == null){
                    copyWaitView = new MessageView(context);
                    copyWaitView.showMsgNoButton(getString(R.string.action_init), getString(R.string.MESSAGE_INITIALIZEING));
                    copyThread = new CopyAssetThread();
                }

                copyThread.addCopyItem("NativeApp","PrintFiles",FileSendPathDir);
            }
        }

        File NativeCustomPapersPathDir = new File(NativeCustomPapersPath);
        if (NativeCustomPapersPathDir.getParentFile() != null){
            if (!NativeCustomPapersPathDir.exists()){
                if (copyThread == null){
                    copyWaitView = new MessageView(context);
                    copyWaitView.showMsgNoButton(getString(R.string.action_init), getString(R.string.MESSAGE_INITIALIZEING));
                    copyThread = new CopyAssetThread();
                }

                copyThread.addCopyItem("NativeApp","CustomPapers",NativeCustomPapersPathDir);
            }
        }

        // Started only after all items are queued, since run reads mCopyItemList without locking;
        // start() makes the queued items visible to the new thread.
        if (copyThread != null){
            copyThread.start();
        }
    }

    /**
     * True when index.html exists under UserAppPath, e.g. UserAppPath "/d/UserApp" checks
     * "/d/UserApp/index.html".
     */
    public boolean existsUserApp() {
        final File file = new File(getUserAppPath());
        return file.exists();
    }

    public String getUserAppPath(){
        File file = new File(UserAppPath + File.separator + "index.html");
        return file.getAbsolutePath();
    }

    /**
     * Extracts each entry under toDir, turning backslashes in entry names into the platform
     * separator; a file entry needs its parent folder to exist already, or FileOutputStream throws
     * and the remaining entries are not extracted.
     */
    public static void unzip(InputStream is, File toDir) throws IOException {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(is);

            ZipEntry entry;
            while( (entry = zis.getNextEntry() ) != null){
                String entryFilePath = entry.getName().replace('\\', File.separatorChar);
                final File outFile = new File(toDir, entryFilePath);

                if(entry.isDirectory()){
                    outFile.mkdirs();
                }else{
                    // writeData closes the FileOutputStream; closeEntry then moves the zip stream
                    // on to the next entry.
                    writeData(zis, new FileOutputStream(outFile));
                    zis.closeEntry();
                }
            }
        } finally {
            // Closing the zip stream also closes the given input stream; a close failure is
            // swallowed so it cannot replace an earlier exception.
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {};
            }
        }
    }

    /**
     * Copies is to os in 1024-byte chunks until read returns -1 at end of stream, then flushes and
     * closes os through the buffer; is stays open for the caller.
     */
    private static void writeData(InputStream is, OutputStream os) throws IOException{
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(os);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer, 0, buffer.length)) > 0) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {};
            }
        }
    }

    /**
     * Checks for SampleAppPath/index.html, the same way existsUserApp checks UserAppPath.
     */
    public boolean existsSampleApp() {
        final File file = new File(SampleAppPath + File.separator + "index.html");
        return file.exists();
    }

    /**
     * Webの読込エラー
     * @param context ダイアログを表示するアクティビティ
     */
    public void WebLoadError(Context context){
        // Shows the load error with a single button whose listener is empty; pressing it only
        // dismisses the dialog, which AlertDialog buttons do by default.
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(getString(R.string.app_name))
                .setMessage(R.string.ERROR_APPLOAD)
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();

    }

    /**
     * Deletes a file or, depth first, a folder tree: each entry is renamed to its path with the
     * current milliseconds appended and the renamed path is deleted; results are ignored, so a
     * failed rename leaves the entry in place.
     */
    private static void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                // Example: "/d/a.txt" becomes "/d/a.txt" followed by the millisecond count, such
                // as "/d/a.txt1234", and that path is then deleted.
                File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
                file.renameTo(to);
                to.delete();
            }
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                // Children are removed first so the folder is empty when its renamed copy is
                // deleted, since File.delete cannot remove a non-empty folder.
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
                File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
                file.renameTo(to);
                to.delete();
            }
        }

    }

    /**
     * Removes all nine current folders, including the user app and output folders that
     * copyAssetFilesAndWebLoad only creates; a blank path does not exist and is skipped.
     */
    public void deleteFilesAndDirectory() {

        //デバイスのローカルファイル保存場所を取得(サンプルアプリ)
        File SampleAppDir = new File(SampleAppPath);
        deleteFile(SampleAppDir);

        //デバイスのローカルファイル保存場所を取得(ユーザーカスタマイズアプリ)
        File UserAppDir = new File(UserAppPath);
        deleteFile(UserAppDir);

        //デバイスのローカルファイル保存場所を取得(支給ファイルの保存場所)
        File OutputFilesDir = new File(OutputFilesPath);
        deleteFile(OutputFilesDir);

        //デバイスのローカルファイル保存場所を取得(ファイルの保存場所)
        File TempletesDir = new File(TempletesPath);
        deleteFile(TempletesDir);

        //デバイスのローカルファイル保存場所を取得(CustomPapersの保存場所)
        File CustomPapersPathDir = new File(CustomPapersPath);
        deleteFile(CustomPapersPathDir);

        //デバイスのローカルファイル保存場所を取得(Documentsの保存場所)
        File DocumentsPathDir = new File(DocumentsPath);
        deleteFile(DocumentsPathDir);

        //デバイスのローカルファイル保存場所を取得(Templetesの保存場所)
        File NativeTempletesPathDir = new File(NativeTempletesPath);
        deleteFile(NativeTempletesPathDir);

        //デバイスのローカルファイル保存場所を取得(FileSendの保存場所)
        File FileSendPathDir = new File(FileSendPath);
        deleteFile(FileSendPathDir);

        //デバイスのローカルファイル保存場所を取得(NativeCustomPapersの保存場所)
        File NativeCustomPapersPathDir = new File(NativeCustomPapersPath);
        deleteFile(NativeCustomPapersPathDir);

    }

    public void deleteOldFilesAndDirectory() {

        // Older layout: five folders directly under the app's external files directory, fixed by
        // name rather than taken from the path fields.
        String OldSampleAppPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "SampleApp";
        String OldUserAppPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "UserApp";
        String OldOutputFilesPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "OutputFiles";
        String OldTempletesPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Templates";
        String OldCustomPapersPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "CustomPapers";

        File SampleAppDir = new File(OldSampleAppPath);
        deleteFile(SampleAppDir);

        //デバイスのローカルファイル保存場所を取得(ユーザーカスタマイズアプリ)
        File UserAppDir = new File(OldUserAppPath);
        deleteFile(UserAppDir);

        //デバイスのローカルファイル保存場所を取得(支給ファイルの保存場所)
        File OutputFilesDir = new File(OldOutputFilesPath);
        deleteFile(OutputFilesDir);

        //デバイスのローカルファイル保存場所を取得(ファイルの保存場所)
        File TempletesDir = new File(OldTempletesPath);
        deleteFile(TempletesDir);

        //デバイスのローカルファイル保存場所を取得(CustomPapersの保存場所)
        File CustomPapersPathDir = new File(OldCustomPapersPath);
        deleteFile(CustomPapersPathDir);

    }
    /**
     * Inner, non-static class so it can reach getResources and the outer copyWaitView; items are
     * queued with addCopyItem on the caller's thread and processed in order by run.
     */
    class CopyAssetThread extends Thread {
        List<CopyItem> mCopyItemList = new ArrayList<CopyItem>();
        private static final int BUFFER_SIZE = 1024;
        /**
         * Taken when the thread object is constructed, on the thread that calls
         * copyAssetFilesAndWebLoad.
         */
        private final AssetManager assetManager = getResources().getAssets();
        public CopyAssetThread(){
            //コンストラクタ
        }
        /**
         * One queued copy: asset folder in parentPath, locale subfolder name in filename, and
         * destination in toDir.
         */
        class CopyItem
        {
            String parentPath = null;
            String filename = "";
            File toDir = null;
        }
        public void addCopyItem(String parentPath,String filename,File toDir) {

            CopyItem copyItem = new CopyItem();

            //Localをチェック
            String localePath;

            // Locale.JAPAN is ja_JP, so a default locale of plain ja or another ja region takes
            // EN; under ja_JP, JA is kept only if the asset folder lists a JA child.
            if (Locale.JAPAN.equals(Locale.getDefault())) {
                localePath = "JA";
                AssetManager assetMgr = getResources().getAssets();
                // If list throws IOException, JA is kept without the check.
                try {
                    String[] list = assetMgr.list(parentPath+File.separator+filename);
                    if (!Arrays.asList(list).contains(localePath)) {
                        localePath = "EN";
                    }
                } catch (IOException e) {
                    //nothing to do
                }
            } else {
                localePath = "EN";
            }

            // Example: ("WebApp", "Templates", dir) under ja_JP with a JA child stores parentPath
            // "WebApp/Templates" and filename "JA", so copyFiles starts at asset
            // WebApp/Templates/JA.
            copyItem.parentPath = parentPath + File.separator + filename;
            copyItem.filename = localePath;
            copyItem.toDir = toDir;

            mCopyItemList.add(copyItem);

        }

        /**
         * Any IOException stops the loop, so later items are not copied; the wait view is closed
         * after either success or an IOException.
         */
        @Override
        public void run(){
            try {
                for(int i=0;i<mCopyItemList.size();i++){
                    CopyItem copyItem = mCopyItemList.get(i);
                    copyFiles(copyItem.parentPath,copyItem.filename,copyItem.toDir);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            copyWaitView.close();
        }

        /**
         * Recursive copy: for a folder asset, toDir is the target folder; for a file asset, toDir
         * is the target file path and the data goes to toDir's parent under the asset's name,
         * which is the same place.
         */
        public void copyFiles(String parentPath,String filename,File toDir) throws IOException {

            String assetpath;

            if (parentPath != null){
                assetpath = parentPath + File.separator + filename;
            }else{
                assetpath = filename;
            }

            Log.d("copyFiles", "assetpath: " + assetpath);

            // The locale folder itself maps onto toDir, so WebApp/Templates/JA/a.html lands at
            // TempletesDir/a.html.
            if(isDirectory(assetpath)) {
                if(!toDir.exists()){
                    toDir.mkdirs();
                }
                for(String child : assetManager.list(assetpath)){
                    this.copyFiles(assetpath, child, new File(toDir, child));
                }
            }else{
                // A .zip asset is not copied as a file but unpacked into the folder that holds its
                // target path; e.g. asset .../EN/app.zip with toDir SampleAppDir/app.zip extracts
                // into SampleAppDir.
                if(assetpath.toLowerCase().endsWith(".zip")){
                    Log.d("copyFiles", "unzip: ");
                    unzip(assetManager.open(assetpath, AssetManager.ACCESS_STREAMING), toDir.getParentFile());
                }else{
                    String path = toDir.getParentFile() + File.separator + filename;
                    // openFileOutputは区切り文字を含むパスを受け付けないため直接開く
                    copyData(assetManager.open(assetpath), new FileOutputStream(path));
                }
            }
        }

        /**
         * An asset path is a folder when list returns children; with no children, opening it
         * decides: success means a file, FileNotFoundException means an empty folder. Other
         * IOExceptions propagate.
         */
        private boolean isDirectory(final String path) throws IOException{
            boolean isDirectory = false;
            try{
                if (0 < assetManager.list(path).length)
                    isDirectory = true;
                else
                    assetManager.open(path).close();
            }catch(final FileNotFoundException e){
                isDirectory = true;
            }
            return isDirectory;
        }

        /**
         * Same extraction as the outer static unzip; this member shadows it inside the thread, and
         * its writeData uses BUFFER_SIZE.
         */
        private void unzip(InputStream is, File toDir) throws IOException {
            ZipInputStream zis = null;
            try {
                zis = new ZipInputStream(is);

                ZipEntry entry;
                while( (entry = zis.getNextEntry() ) != null){
                    String entryFilePath = entry.getName().replace('\\', File.separatorChar);
                    final File outFile = new File(toDir, entryFilePath);

                    if(entry.isDirectory()){
                        outFile.mkdirs();
                    }else{
                        writeData(zis, new FileOutputStream(outFile));
                        zis.closeEntry();
                    }
                }
            } finally {
                if (zis != null) {
                    try {
                        zis.close();
                    } catch (IOException e) {};
                }
            }
        }

        /**
         * Wraps the asset stream in a buffer, hands it to writeData, which closes out, and then
         * closes the input itself.
         */
        private void copyData(InputStream in, OutputStream out) throws IOException{
            BufferedInputStream bis = new BufferedInputStream(in);
            try{
                writeData(bis, out);
            }finally{
                if(bis != null){
                    try{
                        bis.close();
                    }catch (IOException e){}
                }
            }
        }

        /**
         * Same chunked copy as the outer writeData, sized by BUFFER_SIZE; it closes os but not is.
         */
        private void writeData(InputStream is, OutputStream os) throws IOException{
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(os);
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = is.read(buffer, 0, buffer.length)) > 0) {
                    bos.write(buffer, 0, len);
                }
                bos.flush();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {};
                }
            }
        }
    }
}
