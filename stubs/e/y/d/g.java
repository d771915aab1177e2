package e.y.d;

/** Stand-in under its shrunk name for kotlin.jvm.internal.DefaultConstructorMarker. */
public final class g {
    private g() {
    }
}
