/*
 * Pairs a file array with an int index; both are set at construction and only read afterwards.
 */
package file.cache;

import java.io.File;

public class FileIndexHolder {
    private File[] files;
    private int index;

    public FileIndexHolder(File[] fileArr, int i) {
        this.files = fileArr;
        this.index = i;
    }

    public File[] getFiles() {
        return this.files;
    }

    public int getIndex() {
        return this.index;
    }
}
