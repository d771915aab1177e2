package e.y.c;

/** Stand-in under its shrunk name for kotlin.jvm.functions.Function3; {@code a} is invoke. */
public interface q {
    Object a(Object p1, Object p2, Object p3);
}
