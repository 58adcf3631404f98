/*
 * Lets a caller receive an error described by one string.
 */
package callback;

public interface ErrorCallback {
    void onError(String error);
}
