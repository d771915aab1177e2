package b.b.a.a.b;

import com.github.kittinunf.fuel.core.Response;

/** Stand-in under its shrunk name for Fuel's {@code Response}. */
public final class w {
    private final Response response;

    public w(Response response) {
        this.response = response;
    }

    /** The body's bytes. */
    public byte[] c() {
        return response.getData();
    }
}
