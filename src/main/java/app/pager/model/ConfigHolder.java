/*
 * Holds one public, mutable PagerConfig reference that is set at construction and can be replaced
 * by any caller.
 */
package app.pager.model;

public class ConfigHolder {
    public PagerConfig config;
    public ConfigHolder(PagerConfig config) {
        this.config = config;
    }
}
