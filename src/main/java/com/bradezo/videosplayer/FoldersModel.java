/*
 * Holds one folder entry as a name, a path and an integer size, each with a getter and setter; the
 * constructor fills all three, and toString starts with a newline so a printed list puts each
 * folder on its own line.
 */
package com.bradezo.videosplayer;

public class FoldersModel {

    String folderName;
    String folderPath;
    /**
     * Kept exactly as passed in; nothing here checks its range or says what it counts.
     */
    int folderSize;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public int getFolderSize() {
        return folderSize;
    }

    public void setFolderSize(int folderSize) {
        this.folderSize = folderSize;
    }

    public FoldersModel(String folderName, String folderPath, int folderSize) {
        this.folderName = folderName;
        this.folderPath = folderPath;
        this.folderSize = folderSize;
    }

    @Override
    public String toString() {
        return "\nFolderName=" + folderName + "   FolderPath=" + folderPath + "   FolderSize=" + folderSize;
    }
}
