package b.b.a.a.c;

import com.github.kittinunf.fuel.json.FuelJson;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in under its shrunk name for Fuel's {@code FuelJson}, with the shrunk org.json calls made on it.
 * That org.json throws its JSONException unchecked, as these do.
 */
public final class a_2 {
    private final FuelJson json;

    public a_2(FuelJson json) {
        this.json = json;
    }

    /** obj() */
    public JsonObject a() {
        return new JsonObject(json.obj());
    }

    public static final class JsonObject {
        private final JSONObject object;

        JsonObject(JSONObject object) {
            this.object = object;
        }

        /** getJSONObject */
        public JsonObject f(String name) {
            return new JsonObject(unchecked(() -> object.getJSONObject(name)));
        }

        /** getJSONArray */
        public JsonArray e(String name) {
            return new JsonArray(unchecked(() -> object.getJSONArray(name)));
        }

        /** get */
        public Object a(String name) {
            return unchecked(() -> object.get(name));
        }
    }

    public static final class JsonArray {
        private final JSONArray array;

        JsonArray(JSONArray array) {
            this.array = array;
        }

        /** getJSONObject */
        public JsonObject k(int index) {
            return new JsonObject(unchecked(() -> array.getJSONObject(index)));
        }
    }

    interface JsonCall<T> {
        T run() throws JSONException;
    }

    static <T> T unchecked(JsonCall<T> call) {
        try {
            return call.run();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
