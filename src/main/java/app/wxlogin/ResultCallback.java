/*
 * Receives the outcome of an asynchronous fetch: either the parsed result or an exception.
 */
package app.wxlogin;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(Exception e);
}
