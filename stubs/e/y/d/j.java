package e.y.d;

import kotlin.jvm.internal.Lambda;

/** Stand-in under its shrunk name for kotlin.jvm.internal.Lambda. */
public abstract class j extends Lambda<Object> {
    protected j(int arity) {
        super(arity);
    }
}
