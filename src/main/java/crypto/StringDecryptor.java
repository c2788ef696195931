/*
 * decrypt reads neither array and always returns the empty string, whatever it is given.
 */
package crypto;

/**
 * The build's string hiding: the app's hidden strings are emptied in this copy, and nothing here
 * decodes them, so every hidden string is the empty string.
 */
public class StringDecryptor {
    public static String decrypt(byte[] data, byte[] key) {
        return "";
    }
}
