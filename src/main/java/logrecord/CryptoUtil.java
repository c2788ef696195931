/*
 * Keeps one lazily created, synchronized instance that opens log_record.txt in the app's files dir
 * for appending and hands the writer to Logger2, so later log output lands in the file.
 * getInstance must come before startRecord, and the settings argument is never read.
 */
package logrecord;

import android.content.Context;

import com.common.common.utils.Logger2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Records the app's log into a file of the app (log_record.txt), from startRecord on.
 */
public class CryptoUtil {
    private static CryptoUtil instance;
    private final File file;
    private FileWriter writer;

    private CryptoUtil(Context context) {
        file = new File(context.getFilesDir(), "log_record.txt");
    }

    public static synchronized CryptoUtil getInstance(Context context) {
        // A context whose files dir differs from the stored one gets a fresh instance with no
        // writer, so startRecord opens the file again.
        if (instance == null || !instance.file.getParentFile().equals(context.getFilesDir())) {
            instance = new CryptoUtil(context);
        }
        return instance;
    }

    /**
     * @param settings none are needed: null
     */
    public synchronized void startRecord(Object settings) {
        // A second call is a no-op while a writer exists; after an IOException the writer stays
        // null, so a later call tries again.
        if (writer != null) {
            return;
        }
        try {
            writer = new FileWriter(file, true);
            Logger2.setRecord(writer);
        } catch (IOException e) {
            Logger2.LogE("COM-LogRecord", "cannot record to " + file + ": " + e.getMessage());
        }
    }
}
