/*
 * Result of an asynchronous call: a value, or a code and message.
 */
package announcement.net;

public interface ResultCallback<T> {
    void onSuccess(T obj);

    void onFailed(String code, String message);
}
