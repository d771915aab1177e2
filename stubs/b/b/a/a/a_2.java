package b.b.a.a;

import b.b.a.a.b.s;
import b.b.a.a.b.v;
import com.github.kittinunf.fuel.Fuel;
import java.util.List;

/** Stand-in under its shrunk name for Fuel's {@code Fuel} object, handing on to Fuel 2.3.1. */
public final class a_2 implements v.a_2 {
    public static final a_2 c = new a_2();

    @Override
    public s get(String path, List parameters) {
        return new s(Fuel.INSTANCE.get(path, parameters));
    }
}
