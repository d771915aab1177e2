package e.y.d;

import kotlin.jvm.internal.Intrinsics;

/** Stand-in under its shrunk name for kotlin.jvm.internal.Intrinsics. */
public final class i {
    private i() {
    }

    /** areEqual */
    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    /** stringPlus */
    public static String a(String self, Object other) {
        return Intrinsics.stringPlus(self, other);
    }
}
