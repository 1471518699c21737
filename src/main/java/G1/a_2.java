package G1;

import java.util.ArrayList;

import json.JsonArray;

/** json.JsonArray under the short member names its G1 callers use. */
public class a_2 extends JsonArray {
    public final ArrayList<Object> a;

    public a_2() {
        a = values;
    }

    public a_2(String json) {
        super(json);
        a = values;
    }

    private a_2(ArrayList<Object> shared) {
        super(shared);
        a = values;
    }

    /** The array itself when it is an a_2, else an a_2 sharing its list. */
    public static a_2 of(JsonArray array) {
        return array == null || array instanceof a_2 ? (a_2) array : new a_2(array.values);
    }

    public final c_2 c(int index) {
        return c_2.of(getObject(index));
    }

    public final Object d(int index) {
        return get(index);
    }

    public final double f(int index) {
        return getDouble(index);
    }

    public final a_2 g(int index) {
        return of(getArray(index));
    }

    public final String j(int index) {
        return getString(index);
    }

    public final void l(Object value) {
        add(value);
    }
}
