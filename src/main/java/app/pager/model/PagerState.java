/*
 * Creates one PagerConfig and a ConfigHolder that points at that same instance, so both fields
 * start out sharing it.
 */
package app.pager.model;

public class PagerState {
    public PagerConfig config;
    public ConfigHolder holder;

    public PagerState() {
        this.config = new PagerConfig();
        this.holder = new ConfigHolder(this.config);
    }

    public PagerConfig getConfig() {
        // A nulled config is recreated here, but the holder keeps its old reference.
        if (config == null)
            config = new PagerConfig();
        return config;
    }
}
