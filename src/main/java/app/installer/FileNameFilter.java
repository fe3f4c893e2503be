/*
 * One-method test of whether a file name is accepted.
 */
package app.installer;

public interface FileNameFilter {
  boolean accept(String fileName);
}
