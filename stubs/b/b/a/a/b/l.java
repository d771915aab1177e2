package b.b.a.a.b;

import com.github.kittinunf.fuel.core.FuelError;

/** Stand-in under its shrunk name for Fuel's {@code FuelError}. */
public final class l {
    private final FuelError error;

    public l(FuelError error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return error.toString();
    }
}
