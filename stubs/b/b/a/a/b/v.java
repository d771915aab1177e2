package b.b.a.a.b;

import java.util.List;

/** Stand-in under its shrunk name for Fuel's {@code RequestFactory}. */
public interface v {

    /** RequestFactory.Convenience. */
    interface a_2 {
        s get(String path, List parameters);

        /** Its DefaultImpls: {@code a} is get with the parameters left at their default (mask bit 2). */
        final class a_3 {
            public static s a(a_2 factory, String path, List parameters, int mask, Object marker) {
                return factory.get(path, (mask & 2) != 0 ? null : parameters);
            }
        }
    }
}
