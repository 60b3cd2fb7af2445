/*
 * Builds a ListView that browses external storage one directory at a time. It lists subdirectories
 * first, then only the files whose lowercased name ending matches a configured extension.
 * getFileListView sets the current path and fills two parallel lists through getFileList:
 * mFileList holds raw names looked up by click position, and mFileListShow holds the shown text,
 * with directories ending in "/". Clicking a directory or ".." changes mPath and rebuilds both
 * lists and the adapter. Clicking a file hands its full path to the registered listener and leaves
 * the list as it is. setFilterExtensionNames must be called before getFileListView whenever a
 * directory holds entries that are not directories.
 */
package net.privavel.mediamanager;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * ファイル確認用にListViewを作成
 * 拡張子が一致した場合のみ,そのファイルへのパスを通知
 * ディレクトリも表示され,クリックすると,中にあるファイル一覧を表示
 *
 */
public class ExternalStorageBrowserListView {
    private static final String TAG = "===ExternalStorageBrowserListView===";
    private Context                 mContext;
    /**
     * Raw entry names, including "." and "..". Index i matches row i of mFileListShow, so both
     * lists must be filled in the same order.
     */
    private List<String>            mFileList = new ArrayList<String>();
    private List<String>            mFileListShow = new ArrayList<String>();
    private ArrayAdapter<String>    mAdapter;
    /**
     * Lowercase name endings to accept; an empty array accepts every file.
     */
    private String[]                mFilterFiles;
    /**
     * Read once at construction; used only to decide when the list omits "." and "..".
     */
    private String                  mExternalStorage = Environment.getExternalStorageDirectory().toString();
    private IOnItemClickListener    mListener;
    private Sort                    mSort = new Sort();
    /**
     * Current directory, always ending in "/" once getFileListView has run; filter and isDirectory
     * build full paths by appending a name to it.
     */
    private String                  mPath;
    private ListView                mListView;
    
    public ExternalStorageBrowserListView(Context context){
        mContext = context;
    }
    
    public void setFilterExtensionNames(String[] files) {
        mFilterFiles = files;
    }
    
    public void setOnItemClickListener(IOnItemClickListener listener) {
        mListener = listener;
    }
    
    /**
     * 外部ストレージのルートディレクトリの場合はtrue
     * それ以外はfalse
     * @param currentPath
     * @return
     */
    private boolean isExternalStorageRootDir(String currentPath) {
        // Examples with root R: R + "/" splits to ["", "/"], so true. R + "/Music/" splits to ["",
        // "/Music/"], so false. A path not containing R stays whole (length 1), so it is also
        // treated as the root.
        String[] path = currentPath.split(mExternalStorage);
        
        if (path.length < 2 || path[1].equals("/")) {
            return true;
        }
        return false;
    }
    
    /**
     * 現在のディレクトリ名を返す
     * @param currentPath
     * @return
     */
    private String getCurrentDirName(String currentPath) {
        // split drops trailing empty strings, so "/sdcard/Music/" gives ["", "sdcard", "Music"]
        // and the name returned is "Music".
        String[] path = currentPath.split("/");
        String dirName;
        
        if (path[path.length - 1].equals("/")) {
            dirName = path[path.length - 2];
        } else {
            dirName = path[path.length - 1];
        }
        
        return dirName;
    }
    
    /**
     * ファイルパスの末尾が/ではない場合
     * /を追加して返す
     * /ならそのまま返す
     * @param path
     * @return
     */
    private String addSlash(String path) {
        // Precondition: path is not empty. "/sdcard" becomes "/sdcard/", while "/sdcard/" is
        // returned unchanged.
        if (path.subSequence(path.length() - 1, path.length()).equals("/")) {
            return path;
        }
        
        return path + "/";
    }
    
    /**
     * ファイル名の拡張子がfilterFiles内にあるかどうか
     * あった場合はtrue,なかった場合はfalse
     * @param fName
     * @return boolean
     */
    private boolean filter(String fName) {
        // ディレクトリの場合は無条件でtrue
        if (isDirectory(mPath + fName)) {
            return true;
        }
        
        // 拡張子指定がない場合は常にTRUE
        if (mFilterFiles.length == 0) return true;
        
        for (int i = 0; i < mFilterFiles.length; i++) {
            // A name must be strictly longer than the extension, so a file named exactly ".mp4" is
            // not matched. fName is the real name (the directory check above needs it); its
            // ending is lowercased here, so entries in mFilterFiles must be lowercase to match.
            if (fName.length() > mFilterFiles[i].length()) {
                // Example: with filter ".mp4" and name "Clip.MP4", the last four characters
                // lowercase to ".mp4" and match.
                String subName = fName.subSequence(fName.length() - mFilterFiles[i].length(), fName.length()).toString().toLowerCase();
                if (subName.equals(mFilterFiles[i])) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    private List<String> getFileList(String path, String[] files) {
        // Both lists are cleared first; the list returned is the mFileList field itself.
        mFileList.clear();
        mFileListShow.clear();
        // 外部ストレージのルートディレクトリの場合、.を追加しない
        if (!isExternalStorageRootDir(addSlash(path))) {
            mFileList.add(".");
            mFileList.add("..");
            mFileListShow.add("./");
            mFileListShow.add("../");
        }
        // 対象ディレクトリ内にファイルがあれば、1件ずつリストへ追加
        if (files != null && files.length >= 1) {
            // ソート
            Arrays.sort(files, mSort);
            // フォルダ
            for (int i = 0; i < files.length; i++) {
                // Directories pass filter unconditionally, so this pass lists every subdirectory,
                // and the second pass adds only matching files. Both passes follow the
                // case-insensitive order sorted above, so directories come first and each group is
                // alphabetical.
                String fName = files[i];
                if (filter(fName)) {
                    if (isDirectory(mPath + files[i])) {
                        mFileList.add(files[i]);
                        mFileListShow.add(files[i] + "/");
                    }
                }
            }
            // ファイル
            for (int i = 0; i < files.length; i++) {
                String fName = files[i];
                if (filter(fName)) {
                    if (!isDirectory(mPath + files[i])) {
                        mFileList.add(files[i]);
                        mFileListShow.add(files[i]);
                    }
                }
            }
            return mFileList;
        }
        
        // A null array (File.list gives null when the path is not a readable directory) or an
        // empty one leaves only "." and "..", or nothing at the root.
        return mFileList;
    }
    
    /**
     * 引数で渡されたファイル名がフォルダかどうかを判定
     * フォルダの場合は,true,そうでなければfalse
     * @param name
     * @return boolean
     */
    private boolean isDirectory(String name) {
        // A path that does not exist also yields false, so it is treated as a file.
        File file = new File(name);
        if (file.isDirectory()) return true;
        
        return false;
    }
    
    public ListView getFileListView(String path) {
        // 現在のディレクトリ
        mPath = path;
        // Example: "/sdcard" becomes "/sdcard/", so names can be appended directly.
        mPath = addSlash(mPath);
        // ListView生成
        mListView = new ListView(mContext);
        // FileListの更新
        File file = new File(mPath);
        // A missing path returns an empty ListView with no adapter and no click handling.
        if (!file.exists()) {
            return mListView;
        }
        mFileList = getFileList(mPath, file.list());
        mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, mFileListShow);
        
        // Positions index mFileList, which is refilled on every navigation, so the lookup reads
        // the entries of the directory now shown.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long num) {
                String fileName = mFileList.get(position);
                // "." leaves everything as is. For "..", with mPath "/sdcard/Music/" (14
                // characters) the current name "Music" has 5, so the first 14 - 5 - 1 = 8
                // characters, "/sdcard/", remain.
                if (fileName.equals(".")) {
                    return;
                } else if(fileName.equals("..")) {
                    // 一つ上のディレクトリへ戻る
                    mPath = mPath.subSequence(0, mPath.length() - getCurrentDirName(mPath).length() - 1).toString();
                } else if (isDirectory(mPath + fileName)) {
                    // Appending the name with "/" keeps mPath ending in a slash.
                    mPath += fileName + "/";
                } else {
                    // 選択されたファイルをコールバック
                    if (mListener != null) {
                        // The listener gets the full path, e.g. "/sdcard/Music/a.mp3"; with no
                        // listener set, the click is ignored.
                        mListener.onItemClick(mPath + fileName, v, position, num);
                    }
                    // ファイルが選択された場合は一覧を更新しない
                    return;
                }
                
                // ListViewに登録されたアイテムを消す
                // DO NOT TOUCH TO THIS OBJECT ORDER!
                mAdapter.clear();
                
                // FileListの更新
                File file = new File(mPath);
                // Refills the same mFileList and mFileListShow objects that the click lookup and
                // the new adapter read.
                mFileList = getFileList(mPath, file.list());
                // Like the first list, the adapter shows mFileListShow: directories keep their
                // trailing "/".
                mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, mFileListShow);
                mListView.setAdapter(mAdapter);
            }
        });
        
        // Adapter for the starting directory; later navigation replaces it inside the click
        // handler.
        mListView.setAdapter(mAdapter);

        return mListView;
    }
    
    /**
     * Orders names by their lowercase forms, so "apple" sorts before "Banana", though a plain
     * compareTo would put "B" first.
     */
    class Sort implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            // 小文字として扱う
            if (lhs.toLowerCase() != rhs.toLowerCase()) {
                return lhs.toLowerCase().compareTo(rhs.toLowerCase());
            }
            return 0;
        }
    }
}
