/*
 * Packs sixteen one-argument Kotlin functions into one Function1 class: each public constant fixes
 * a kind, and invoke switches on that kind to convert its argument. Seven kinds format a number as
 * two lowercase hex digits and four read a field from a JsonObject. The rest return a hotspot
 * name, a first upper-case character or a trimmed non-blank string, or return Unit.
 */
package app.ixrebex.overlay;

import java.util.Locale;
import java.util.NoSuchElementException;

import json.JsonObject;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ValueMapper extends Lambda implements Function1 {
    public static final ValueMapper HEX_BYTE_0 = new ValueMapper(1, 0);
    public static final ValueMapper HEX_BYTE_1 = new ValueMapper(1, 1);
    public static final ValueMapper HEX_BYTE_2 = new ValueMapper(1, 2);
    public static final ValueMapper HOTSPOT_NAME = new ValueMapper(1, 3);
    public static final ValueMapper FIRST_UPPER_0 = new ValueMapper(1, 4);
    public static final ValueMapper NON_BLANK_TRIMMED = new ValueMapper(1, 5);
    public static final ValueMapper HEX_BYTE_3 = new ValueMapper(1, 6);
    public static final ValueMapper IGNORE_FLAG_0 = new ValueMapper(1, 7);
    public static final ValueMapper IGNORE_FLAG_1 = new ValueMapper(1, 8);
    public static final ValueMapper TIMEZONE_OF = new ValueMapper(1, 9);
    public static final ValueMapper NAME_EN_OF = new ValueMapper(1, 10);
    public static final ValueMapper ORDER_OF = new ValueMapper(1, 11);
    public static final ValueMapper ID_OF = new ValueMapper(1, 12);
    public static final ValueMapper HEX_BYTE_4 = new ValueMapper(1, 13);
    public static final ValueMapper HEX_BYTE_5 = new ValueMapper(1, 14);
    public static final ValueMapper HEX_BYTE_6 = new ValueMapper(1, 15);

    /**
     * Selects the branch in invoke. The constants above use 0 through 15, and any value other than
     * 0 to 14 behaves like HEX_BYTE_6.
     */
    public final int kind;

    /**
     * arity is passed to Lambda; every constant here passes 1, matching invoke's single parameter.
     */
    public ValueMapper(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            // byteValue keeps only the low 8 bits, and %02x prints a negative Byte as its unsigned
            // value: 10 gives 0a, 300 gives 2c, -1 gives ff. An argument that is not a Number
            // fails with ClassCastException.
            case 0: { Number n = (Number) p1; return String.format("%02x", new Object[]{Byte.valueOf(n.byteValue())}); }
            case 1: { Number n = (Number) p1; return String.format("%02x", new Object[]{Byte.valueOf(n.byteValue())}); }
            case 2: { Number n = (Number) p1; return String.format("%02x", new Object[]{Byte.valueOf(n.byteValue())}); }
            case 3: {
                Hotspot h = (Hotspot) p1;
                return h.name;
            }
            case 4: {
                v1.d_2 m = (v1.d_2) p1;
                String value = m.a.group();
                Locale US = Locale.US;
                // Locale.US keeps the upper-casing independent of the device locale. Empty group
                // text throws NoSuchElementException instead of returning a value.
                String upper = value.toUpperCase(US);
                if (upper.length() == 0) {
                    throw new NoSuchElementException("Char sequence is empty.");
                }
                char c = upper.charAt(0);
                return Character.valueOf(c);
            }
            case 5: {
                String s = (String) p1;
                // Null input, or text that v1.q_2.X flags after trimming, yields null; any other
                // input yields the trimmed text.
                if (s != null) {
                    String trimmed = kotlin.text.StringsKt.trim(s).toString();
                    boolean isBlank = v1.q_2.X(trimmed);
                    if (!isBlank) return trimmed;
                }
                return null;
            }
            case 6: { Number n = (Number) p1; return String.format("%02x", new Object[]{Byte.valueOf(n.byteValue())}); }
            // Kinds 7 and 8 ignore their argument and return Unit.
            case 7: { return kotlin.Unit.INSTANCE; }
            case 8: { return kotlin.Unit.INSTANCE; }
            case 9: {
                JsonObject j = (JsonObject) p1;
                // Kinds 9 to 12 each read one key, falling back to an empty string, or to 0 for
                // order, which is boxed to Integer.
                return j.optString("timezone", "");
            }
            case 10: {
                JsonObject j = (JsonObject) p1;
                return j.optString("name_en", "");
            }
            case 11: {
                JsonObject j = (JsonObject) p1;
                int n = j.optInt(0, "order");
                return Integer.valueOf(n);
            }
            case 12: {
                JsonObject j = (JsonObject) p1;
                return j.optString("id", "");
            }
            case 13: { Number n = (Number) p1; return String.format("%02x", new Object[]{Byte.valueOf(n.byteValue())}); }
            case 14: { Number n = (Number) p1; return String.format("%02x", new Object[]{Byte.valueOf(n.byteValue())}); }
            default: { Number n = (Number) p1; return String.format("%02x", new Object[]{Byte.valueOf(n.byteValue())}); }
        }
    }
}
