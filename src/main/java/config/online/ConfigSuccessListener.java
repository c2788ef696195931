/*
 * Callback contract with one method, invoked when online configuration succeeds.
 */
package config.online;

public interface ConfigSuccessListener {
    void onConfigSuccess();
}
