/*
 * Receives the outcome of an unzip run, keyed by a filter name.
 */
package app.zip;

public interface UnZipCallback {
    void onSuccess(String filterName, String outputDir);
    void onFailure(String filterName, String outputDir);
}
