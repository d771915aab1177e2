package e.z;

import kotlin.math.MathKt;

/** Stand-in under its shrunk name for kotlin.math.MathKt. */
public final class a_2 {
    private a_2() {
    }

    /** roundToInt */
    public static int a(double value) {
        return MathKt.roundToInt(value);
    }
}
