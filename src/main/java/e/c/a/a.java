package e.c.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import e.c.a.p.l;

import java.util.Set;

public abstract class a extends e.c.a.q.a {
    /**
     * Subclasses must supply this set. It has no default.
     */
    @NonNull
    public abstract Set<Class<?>> d();

    @Nullable
    public l.b e() {
        return null;
    }
}
