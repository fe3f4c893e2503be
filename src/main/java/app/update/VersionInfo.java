/*
 * Holds the parsed update config values; the defaults of 0 and the text null stay until
 * parseConfig replaces them.
 */
package app.update;

public class VersionInfo {

    public int updateType;
    public String version = "0";
    public String appName = "null";
    public String message = "null";
    public String url = "null";
}
