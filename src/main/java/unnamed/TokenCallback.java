/*
 * A failure supplies both the thrown error and a message for display.
 */
package unnamed;

/**
 * Result of a token or user-info request.
 */
public interface TokenCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable error, String message);
}
