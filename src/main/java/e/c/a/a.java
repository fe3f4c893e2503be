package e.c.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Set;

public abstract class a extends com.bumptech.glide.module.AppGlideModule {
    /**
     * Subclasses must supply this set. It has no default.
     */
    @NonNull
    public abstract Set<Class<?>> d();

    @Nullable
    public RequestManagerRetriever.RequestManagerFactory e() {
        return null;
    }
}
