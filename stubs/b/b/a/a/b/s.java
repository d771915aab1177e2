package b.b.a.a.b;

import com.github.kittinunf.fuel.core.Request;

/** Stand-in under its shrunk name for Fuel's {@code Request}: holds the real one. */
public final class s {
    public final Request request;

    public s(Request request) {
        this.request = request;
    }
}
