package e.e0;

import java.util.List;
import kotlin.text.StringsKt;

/** Stand-in under its shrunk name for kotlin.text.StringsKt. */
public final class f_2 {
    private f_2() {
    }

    /** split$default: mask bits 2 and 4 leave ignoreCase and limit at their defaults. */
    public static List<String> a(CharSequence text, String[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        return StringsKt.split(text, delimiters, (mask & 2) == 0 && ignoreCase, (mask & 4) != 0 ? 0 : limit);
    }
}
