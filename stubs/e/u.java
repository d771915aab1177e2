package e;

import kotlin.Unit;

/** Stand-in under its shrunk name for kotlin.Unit. */
public final class u {
    public static final Unit a = Unit.INSTANCE;

    private u() {
    }
}
