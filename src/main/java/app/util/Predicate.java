/*
 * A single test that callers implement to accept or reject a value of type T.
 */
package app.util;

public interface Predicate<T> {
    boolean accept(T data);
}
