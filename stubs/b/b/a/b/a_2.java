package b.b.a.b;

/** Stand-in under its shrunk name for the {@code Result} of com.github.kittinunf.result. */
public final class a_2<V, E> {
    private final V value;
    private final E error;

    public a_2(V value, E error) {
        this.value = value;
        this.error = error;
    }

    /** component1: the value, or null after a failure. */
    public V a() {
        return value;
    }

    /** component2: the error, or null after a success. */
    public E b() {
        return error;
    }
}
