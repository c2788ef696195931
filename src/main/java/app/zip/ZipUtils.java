/*
 * Unpacks a zip archive, read from the app's assets or from a file path, into a subdirectory named
 * after the archive, and packs a file or folder tree into a zip file. Each unzip entry point
 * validates paths with checkPaths, builds the target with createOutputDirectory, then streams
 * entries through extractEntries into the canonical target path. Unzip failures surface as
 * UnZipException, while zipFile signals an I/O failure by returning null.
 */
package app.zip;

import android.text.TextUtils;

import com.common.common.AppContext;
import com.common.common.utils.Logger2;
import com.common.common.zipfile.UnZipException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    private static final String TAG = "ZipUtils";

    /**
     * Strips the last extension and requires a dot that is neither the first nor the last
     * character: "pack.zip" gives "pack" and "a.b.zip" gives "a.b", while "pack", ".zip" and
     * "pack." throw UnZipException.
     */
    static String getFileNameWithoutExtension(String fileName) throws UnZipException {
        int extensionIndex = fileName.lastIndexOf(".");
        if(extensionIndex > 0 && extensionIndex < fileName.length()-1){
            return fileName.substring(0, extensionIndex);
        }else {
            throw new UnZipException("FileName without extension");
        }

    }

    /**
     * The output directory must already exist; a missing or non-directory output path is rejected
     * here rather than created.
     */
    static void checkPaths(String sourcePath, String outputPath) throws UnZipException {
        if(TextUtils.isEmpty(sourcePath)){
            throw new UnZipException("Source path Empty");
        }
        if(TextUtils.isEmpty(outputPath) || !new File(outputPath).isDirectory()){
            throw new UnZipException("Output path Empty or not directory");
        }
    }

    /**
     * Hidden files and folders are skipped, and folders recurse with entry names joined by
     * File.separator, so an empty folder yields no entry; a source folder "docs" holding "a.txt"
     * becomes the entry "docs/a.txt".
     */
    private static void addFileToZip(File file, String fileName, ZipOutputStream zos) throws IOException {
        if(file.isHidden()){
            return;
        }

        if(file.isDirectory()){
            File[] children = file.listFiles();
            if(children != null){
                for (File childFile : children) {
                    addFileToZip(childFile, fileName + File.separator + childFile.getName(), zos);
                }
            }
            return;
        }

        byte[] buffer = new byte[1024];
        // Opened before the try, so the finally only ever closes a stream that was opened.
        FileInputStream fis = new FileInputStream(file);
        try {
            zos.putNextEntry(new ZipEntry(fileName));
            int length;
            // A read of zero bytes writes nothing; the loop ends only when read returns -1 at end
            // of file.
            while ((length = fis.read(buffer)) >= 0) {
                zos.write(buffer, 0, length);
            }
        } finally {
            fis.close();
        }

    }

    static File createOutputDirectory(String sourcePath, String outputPath) throws UnZipException {
        File outputDir= new File(sourcePath);
        String fileName = getFileNameWithoutExtension(outputDir.getName());
        outputPath = outputPath + File.separator + fileName;
        outputDir = new File(outputPath);
        if(!outputDir.exists()) {
            outputDir.mkdirs();
        }

        return outputDir;
    }

    /**
     * Reads entries in archive order until getNextEntry returns null, then returns targetDirectory
     * unchanged.
     */
    static String extractEntries(ZipInputStream zipInputStream, String targetDirectory) throws UnZipException, IOException {
        ZipEntry entry = zipInputStream.getNextEntry();

        while (entry != null) {
            // Create file path and ensure it's within target directory
            File entryFile = new File(targetDirectory + File.separator, entry.getName());
            // Comparing the normalized path with the target plus a trailing separator rejects
            // entries such as "../x" that resolve outside the target, before anything is written
            // for them. The check assumes targetDirectory is itself canonical, which both unzip
            // callers ensure.
            String entryFilePath = entryFile.getCanonicalPath(); // Normalize the path
            if (!entryFilePath.startsWith(targetDirectory + File.separator)) {
                Logger2.LogD(TAG, "doOtherFileUnPack: file canonicalPath is outside of the target directory");
                throw new UnZipException("Entry is outside of the target directory");
            }

            if (entry.isDirectory()) {
                // An existing directory is accepted as is; mkdirs is only consulted when the
                // directory is missing.
                if (!entryFile.exists() && !entryFile.mkdirs()) {
                    Logger2.LogD(TAG, "doUnPack: can't create/delete dir");
                    throw new UnZipException("doUnPack: can't create/delete dir");
                }
            } else {
                File parentDir = entryFile.getParentFile();
                if (parentDir != null) {
                    if (!parentDir.exists()) {
                        if (!parentDir.mkdirs()) {
                            Logger2.LogD(TAG, "doUnPack: can't create parent directory");
                            throw new UnZipException("Cannot create parent directory");
                        }
                    } else {
                        // A plain file standing where the parent directory should be stops
                        // extraction.
                        if (!parentDir.isDirectory()) {
                            Logger2.LogD(TAG, "doUnPack: parent path is not a directory");
                            throw new UnZipException("Parent path is not a directory");
                        }
                    }
                }

                // Extract file content
                try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(entryFile))) {
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = zipInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
            }

            // closeEntry skips any unread bytes of this entry before the next entry header is
            // read.
            zipInputStream.closeEntry();
            entry = zipInputStream.getNextEntry();
        }

        return targetDirectory;
    }

    public static String unZipAssetsFile(String assetsFilePath, String destDir) throws UnZipException {
        checkPaths(assetsFilePath, destDir);
        File destinationFile = createOutputDirectory(assetsFilePath, destDir);
        assetsFilePath = assetsFilePath.replace("@assets/", "");
        try (ZipInputStream zipInputStream =
                     new ZipInputStream(AppContext.curApp().getResources().getAssets().open(assetsFilePath))) {
            // Canonical form is what the containment check in extractEntries compares against.
            String destinationDir = destinationFile.getCanonicalPath();
            destDir = extractEntries(zipInputStream, destinationDir);
        } catch (Exception e) {
            e.printStackTrace();
            throw new UnZipException("Failed to read or write file");
        }

        return destDir;
    }

    /**
     * Same flow as unZipAssetsFile, but cacheFilePath is opened directly from the file system.
     */
    public static String unZipCacheFile(String cacheFilePath, String destDir) throws UnZipException {
        checkPaths(cacheFilePath, destDir);
        File destinationFile = createOutputDirectory(cacheFilePath, destDir);
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(cacheFilePath))) {
            String destinationDir = destinationFile.getCanonicalPath();
            destDir = extractEntries(zipInputStream, destinationDir);
        } catch (Exception e) {
            e.printStackTrace();
            throw new UnZipException("Failed to read or write file");
        }

        return destDir;
    }

    /**
     * Creates or overwrites outputPath with the archive, and entry names start with the source's
     * own name. Empty paths throw, while any IOException, including a missing source, returns
     * null.
     */
    public static String zipFile(String sourcePath, String outputPath) throws UnZipException {
        if(TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(outputPath)){
            throw new UnZipException("Source or output path Empty");
        }

        File srcFile = new File(sourcePath);

        try (FileOutputStream fos = new FileOutputStream(outputPath);
             ZipOutputStream zos = new ZipOutputStream(fos)) {

            // Use recursive method to handle folder structure
            addFileToZip(srcFile, srcFile.getName(), zos);

        } catch (IOException e) {
            return null;
        }

        return outputPath;
    }

}
