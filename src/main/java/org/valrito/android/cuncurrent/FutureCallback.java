/*
 * Callback for an asynchronous result: one method receives the value, the other a throwable with a
 * message.
 */
package org.valrito.android.cuncurrent;

public interface FutureCallback<T> {
    public void onSuccess(T response);

    public void onFailure(Throwable t, String message);
}
