package b.b.a.a.c;

import b.b.a.a.b.l;
import b.b.a.a.b.s;
import b.b.a.a.b.w;
import com.github.kittinunf.fuel.json.FuelJson;
import com.github.kittinunf.fuel.json.FuelJsonKt;
import e.y.c.q;
import kotlin.Unit;

/** Stand-in under its shrunk name for fuel-json's {@code FuelJsonKt}, handing on to fuel-json 2.3.1. */
public final class b_2 {
    private b_2() {
    }

    /** responseJson: runs the request and calls the handler with the request, the response and the result. */
    public static Object a(s request, q handler) {
        return FuelJsonKt.responseJson(request.request, (req, response, result) -> {
            FuelJson json = result.component1();
            handler.a(new s(req), new w(response), new b.b.a.b.a_2<>(json == null ? null : new a_2(json),
                    result.component2() == null ? null : new l(result.component2())));
            return Unit.INSTANCE;
        });
    }
}
