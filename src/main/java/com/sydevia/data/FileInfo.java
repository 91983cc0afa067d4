package com.sydevia.data;

/**
 * One entry of the file list (FileAdapter): its name, the folder it lies in (path) and that
 * folder's name, how deep the browsing had gone when it was listed, and its kind: 0 folder,
 * 1 file, 2 the placeholder of an empty folder.
 */
public class FileInfo {
    private String fileName;
    private String pfileName;
    private int level;
    private String path;
    private int type;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPfileName(String pfileName) {
        this.pfileName = pfileName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
