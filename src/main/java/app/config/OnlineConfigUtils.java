/*
 * Helpers shared by the config classes: encoding and decoding config text with a fixed key,
 * reading and writing private app files, and debug logging under two tags. encodeData and
 * decodeData form a pair: encodeData encrypts the text and prefixes it with the Umeng app key.
 * decodeData decrypts only text carrying that prefix and returns anything else unchanged. The key
 * is decrypted once when the class loads and reused by every call.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.AppContext;
import com.common.common.utils.CipherUtils;
import com.common.common.utils.Logger2;

import crypto.StringDecryptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class OnlineConfigUtils {

    private static final String decryptKey = StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    public static String decodeData(String oldDataContent) {
        String umengAppKey = AppContext.getUmengAppKey();
        // Example: stored text made of the app key followed by cipher text C has only C decrypted.
        // Plain JSON without the prefix, null, or empty input is returned exactly as given.
        if (!TextUtils.isEmpty(oldDataContent) && oldDataContent.startsWith(umengAppKey)) {
            return CipherUtils.decrypt(oldDataContent.substring(umengAppKey.length()), decryptKey, "0000000000000000");
        }
        return oldDataContent;
    }

    public static String decrypt(String dataContent) {
        // Unlike decodeData, this expects raw cipher text with no app-key prefix in front.
        return CipherUtils.decrypt(dataContent, decryptKey, "0000000000000000");
    }

    public static boolean deleteFile(Context context, String fileName) {
        return context.deleteFile(fileName);
    }

    public static String encodeData(String dataContent) {
        String content = CipherUtils.encrypt(dataContent, decryptKey);
        // The output is the app key followed by the cipher text, which is the form decodeData
        // recognises.
        return AppContext.getUmengAppKey() + content;
    }

    public static boolean isFileExisted(Context context, String fileName) {
        // Resolves against the app's private files directory, where openFileOutput writes.
        File file = new File(context.getFilesDir(), fileName);
        return file.exists();
    }

    public static void print(String str) {
        Logger2.LogD("COM-NewOnlineParams", str);
    }

    public static void printGame(String str) {
        Logger2.LogD("COM-NewOnlineParams_gameCallback", str);
    }

    public static void writeContentToFile(Context context, String fileName, String content) {
        FileOutputStream fos = null;

        try {
            // Overwrites any existing file, which stays private to the app.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, the same one readFile's
            // InputStreamReader uses, so a write and a later read match.
            fos.write(content.getBytes());
        } catch (Exception e) {
            // On any failure, including null content, the file is deleted so a half-written file
            // is not read back later. The error is only logged.
            deleteFile(context, fileName);
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String readFile(Context context, String fileName) {
        final StringBuilder fileReader = new StringBuilder();
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(fileName);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line;
            // Lines are joined with no separator, so a file written as two lines comes back as one
            // string.
            while ((line = br.readLine()) != null) {
                fileReader.append(line);
            }
        } catch (IOException e) {
            // A missing or unreadable file yields whatever was read so far, possibly an empty
            // string, never null.
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileReader.toString();
    }
}
