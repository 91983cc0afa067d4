/*
 * Lists one directory's entries for a file picker: hidden names are skipped, folders come before
 * files, and each group is sorted by name. buildThum fills filelist from disk, reusing FileInfo
 * objects cached in filemap by absolute path. It turns an empty or unlistable directory into a
 * single type 2 placeholder that keeps the directory path. getCount reports 0 for that
 * placeholder, while onNext descends into an entry and onPre climbs to the parent by trimming the
 * last path segment; both rebuild the list and notify the view.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xm.csee.R;
import com.sydevia.data.FileInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * @function 文件列表
 */
public class FileAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<FileInfo> filelist;
    /**
     * One FileInfo per absolute path across every directory visited, so revisits reuse the object,
     * which keeps the level and parent name set on its first visit.
     */
    private HashMap<String, FileInfo> filemap;
    /**
     * Starting directory, replaced by the external storage root when the first build fails.
     */
    private String path;

    /**
     * Checks the disk for each entry; within folders or files, names compare by UTF-16 code units,
     * so "Zoo" comes before "apple".
     */
    private Comparator<FileInfo> comparator = new Comparator<FileInfo>() {

        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            String path1 = lhs.getPath() + File.separator + lhs.getFileName();
            String path2 = rhs.getPath() + File.separator + rhs.getFileName();
            File f1 = new File(path1);
            File f2 = new File(path2);
            // 判断是否为文件夹
            if (f1.isDirectory() && f2.isDirectory()) {
                return f1.getName().compareTo(f2.getName());
            } else if (f1.isDirectory() && !f2.isDirectory()) {
                return -1;
            } else if (f2.isDirectory() && !f1.isDirectory()) {
                return 1;
            }
            // 获得字母的unicode码比较
            return f1.getName().compareTo(f2.getName());
        }
    };

    /**
     * @param context
     * @param path 要显示的文件路径
     */
    public FileAdapter(Context context, String path) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.filelist = new ArrayList<FileInfo>();
        this.filemap = new HashMap<String, FileInfo>();
        this.path = path;
        try {
            // Here buildThum returns false only for an empty path, because a missing directory is
            // retried on its parents; external storage is then listed instead.
            if (!this.buildThum(new File(this.path), 1)) {
                Toast.makeText(context, "\ufffd\ufffd\u00b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
                this.path = Environment.getExternalStorageDirectory() + "";
                this.buildThum(new File(this.path), 1);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    class ViewHolder {
        ImageView icon;
        TextView filename;
    }

    @Override
    public int getCount() {

        // A placeholder at index 0 means the directory has no visible entries, so nothing is
        // shown.
        if(this.filelist!=null){
            if (this.filelist.size() > 0) {
                if(this.filelist.get(0).getType() == 2 ){
                    return 0;
                } else {
                    return this.filelist.size();
                }
            }else {
                return 0;
            }

        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.xm_ui_lib_filemanager_filelist, null);
            viewholder = new ViewHolder();
            viewholder.icon = (ImageView) convertView
                    .findViewById(butterknife.R.id.icon);
            viewholder.filename = (TextView) convertView
                    .findViewById(R.id.filename);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // Type 0 gets the folder icon and type 1 the file icon; the type 2 placeholder never
        // reaches here, since the count is 0 then.
        if (this.filelist.get(position).getType() == 0) {
            viewholder.icon.setImageResource(R.drawable.xm_ui_lib_folder);
        } else if (this.filelist.get(position).getType() == 1) {
            viewholder.icon.setImageResource(R.drawable.xm_ui_lib_file);
        }
        viewholder.filename.setText(this.filelist.get(position).getFileName());
        return convertView;
    }

    /**
     * @param file  要显示的文件路径
     * @param level 层级
     * @throws FileNotFoundException
     * @function 查找文件,是否有子文件
     */
    private boolean buildThum(File file, int level) throws FileNotFoundException {
        if (file == null || file.getPath().equals(""))
            return false;
        if (!file.exists()) {
            // A missing path is retried on its parent, e.g. /sdcard/a/b falls back to /sdcard/a
            // and then /sdcard; a path with no slash past index 0 has no parent and falls through,
            // listing nothing.
            String newpath = this.getPrePath(file.getPath());
            if (newpath != null) {
                return this.buildThum(new File(newpath), 1);
            }
        }
        File[] files = file.listFiles();
        // The old contents are replaced even when listFiles returns null, as it does for a file or
        // an unreadable directory.
        this.filelist.clear();

        // 列出文件夹里的文件，放到this.filelist
        if (files != null) {
            for (File file1 : files) {
                if (file1.getName().startsWith(".")) {
                    continue;
                }
                if (this.filemap.containsKey(file1.getAbsolutePath())) {
                    this.filelist.add(this.filemap.get(file1.getAbsolutePath())); // 直接从map中取出来
                    continue;
                }
                FileInfo fileinfo = new FileInfo();
                if (file1.isDirectory()) {
                    fileinfo.setType(0);
                } else {
                    fileinfo.setType(1);
                }
                fileinfo.setFileName(file1.getName());
                fileinfo.setPfileName(file.getName());
                fileinfo.setLevel(level);
                // Path holds the containing directory, so onPre can take its parent.
                fileinfo.setPath(file1.getParent());
                this.filemap.put(file1.getAbsolutePath(), fileinfo);
                this.filelist.add(fileinfo);
            }
        }
        // The placeholder stores the directory itself as its path, one level deeper than an
        // entry's path, so onPre from an empty folder returns to that folder's parent.
        if (this.filelist.isEmpty()) {
            FileInfo fileinfo = new FileInfo();
            fileinfo.setType(2);
            fileinfo.setPfileName(file.getName());
            fileinfo.setLevel(level);
            fileinfo.setPath(file.getPath());
            this.filelist.add(fileinfo);
        } else {
            Collections.sort(this.filelist, this.comparator); // 排序
        }
        return true;
    }

    /**
     * @function 点击下一级
     */
    public String onNext(int id) {
        int size=this.filelist.size();
        String path = null;
        // Ignores ids past the end and clicks on a placeholder, returning null; a negative id
        // would throw.
        if (id <size && this.filelist.get(0).getType() != 2) {
            try {
                path = this.filelist.get(id).getPath() + File.separator
                        + this.filelist.get(id).getFileName();

                // Opening a file instead of a folder yields a placeholder list holding the file's
                // path.
                this.buildThum(new File(path), this.filelist.get(id).getLevel() + 1);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            this.notifyDataSetChanged();
        }
        return path;
    }

    /**
     * @function 点击上一级
     */
    public String onPre() {
        // Entry paths name the current directory, so its parent is listed next: entries under
        // /sdcard/DCIM lead to /sdcard. With no parent it returns null and the list stays as it
        // was.
        if (this.filelist.size() > 0) {
            String prelevelpath = this.getPrePath(this.filelist.get(0).getPath());
            try {
                if (prelevelpath != null) {
                    this.buildThum(new File(prelevelpath), 0);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            this.notifyDataSetChanged();
            return prelevelpath;
        }
        return null;
    }

    /**
     * Cuts at the last slash; a slash only at index 0, or none at all, gives null, so /sdcard has
     * no parent here.
     */
    private String getPrePath(String path) {
        String prepath = path;
        int index = -1;
        index = prepath.lastIndexOf("/");
        if (index > 0) {
            prepath = prepath.substring(0, index);
            return prepath;
        } else {
            return null;
        }
    }

}
