/*
 * Converts routes between a JSON form and a plain-text share block made of a header marker, one
 * JSON metadata line, one coordinate line per point, a checksum line and a footer marker.
 * encodeSharedRoute fills defaults, validates and writes that layout. parseSharedRoute finds the
 * markers, verifies the checksum and metadata, rebuilds the JSON route and validates it with the
 * same validateRoute.
 */
package app.ixrebex.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import v1.f_2;

public abstract class RouteShareCodec {
    /**
     * Accepts two signed numbers of 1 to 3 integer digits and exactly six decimals, separated by a
     * comma and one space, which is the form encodeSharedRoute writes. Ranges are checked later.
     */
    public static final f_2 COORDINATE_PATTERN = new f_2("^-?\\d{1,3}\\.\\d{6}, -?\\d{1,3}\\.\\d{6}$");

    public static String computeChecksum(String value) {
        // 32-bit FNV-1a, written as 8 lowercase hex digits
        int hash = 0x811C9DC5;
        for (int index = 0; index < value.length(); index++) {
            hash = (hash ^ value.charAt(index)) * 0x01000193;
        }
        // Masking to a long reads the hash as unsigned, so no minus sign appears, and padding
        // keeps eight digits, e.g. hex abcd becomes 0000abcd.
        String hex = Long.toString(hash & 0xFFFFFFFFL, 16);
        StringBuilder padded = new StringBuilder(8);
        for (int index = hex.length(); index < 8; index++) {
            padded.append('0');
        }
        padded.append(hex);
        return padded.toString();
    }

    public static G1.c_2 parseSharedRoute(String text) {
        if (text.length() > 1_000_000) {
            throw new IllegalArgumentException("Shared route text is too large");
        }
        // Returns null when the case-sensitive marker text is absent, which separates plain text
        // from a damaged share that throws instead.
        if (!kotlin.text.StringsKt.contains(text, "IxreBex Route", false)) {
            return null;
        }

        ArrayList<String> lines = new ArrayList<>();
        List<String> splitLines = v1.i.t0(v1.q_2.a0(v1.q_2.b0(text, "\r\n", "\n"), '\r', '\n'), new char[]{'\n'});
        for (String line : splitLines) {
            lines.add(kotlin.text.StringsKt.trim(line).toString());
        }
        int start = lines.indexOf("[IxreBex Route v1]");
        int end = lines.indexOf("[/IxreBex Route]");
        // An end at least five lines after start leaves room for metadata, two coordinate lines
        // and the check line, matching validateRoute's two-point minimum. Each marker must also
        // appear exactly once.
        boolean hasEnvelope = start >= 0
            && end >= start + 5
            && lines.stream().filter("[IxreBex Route v1]"::equals).count() == 1L
            && lines.stream().filter("[/IxreBex Route]"::equals).count() == 1L;
        if (!hasEnvelope) {
            throw new IllegalArgumentException("Incomplete shared route");
        }

        // The body runs from the line after the header up to, but not including, the check line
        // just before the footer.
        List<String> body = lines.subList(start + 1, end - 1);
        // The check line must directly precede the footer and hash the body joined the same way
        // encodeSharedRoute builds its content.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(lines.get(end - 1), "check:" + computeChecksum(b1.l_2.E0(body, "\n", null, 62)))) {
            throw new IllegalArgumentException("Shared route integrity check failed");
        }

        G1.c_2 meta = new G1.c_2((String) kotlin.collections.CollectionsKt.first(body));
        Object countValue = meta.l("count");
        Object speedValue = meta.l("speed_kmh");
        // count must equal the number of coordinate lines, e.g. metadata plus three coordinates
        // needs count 3, and speed_kmh must be a finite number.
        boolean validMetadata = countValue instanceof Integer
            && kotlin.jvm.internal.Intrinsics.areEqual(countValue, body.size() - 1)
            && speedValue instanceof Number speed
            && Double.isFinite(speed.doubleValue());
        if (!validMetadata) {
            throw new IllegalArgumentException("Invalid shared route metadata");
        }

        G1.a_2 points = new G1.a_2();
        for (String line : (List<String>) b1.l_2.x0(body)) {
            if (!COORDINATE_PATTERN.b(line)) {
                throw new IllegalArgumentException("Invalid shared coordinate line");
            }
            List<String> parts = v1.i.u0(line, new String[]{", "});
            G1.c_2 point = new G1.c_2();
            point.v(Double.parseDouble(parts.get(0)), "lat");
            point.v(Double.parseDouble(parts.get(1)), "lng");
            points.l(point);
        }

        G1.c_2 route = new G1.c_2();
        route.v(meta.a("name"), "name");
        route.v(points, "points");
        // Dividing km/h by 3.6 gives the route speed unit, so 18 km/h becomes 5.0.
        route.v(((Number) speedValue).doubleValue() / 3.6, "speed");
        route.v(meta.a("repeat_count"), "repeat_count");
        route.v(meta.a("loop"), "loop");
        route.v("shared", "source");
        // Passing the envelope and checksum is not enough, since name, speed range, laps and
        // coordinate ranges must also hold.
        validateRoute(route);
        return route;
    }

    public static String encodeSharedRoute(json.JsonObject input) {
        G1.c_2 route = new G1.c_2(input.toString());
        // repeat_count defaults to 1 and loop to false only when absent, before validation.
        if (!route.a.containsKey("repeat_count")) {
            route.v(1, "repeat_count");
        }
        if (!route.a.containsKey("loop")) {
            route.w("loop", false);
        }
        validateRoute(route);

        G1.a_2 points = route.g("points");
        G1.c_2 meta = new G1.c_2();
        meta.v(route.i("name"), "name");
        // Speed is turned into km/h and rounded to six decimals by format and reparse, e.g. 1.25
        // becomes 4.5.
        meta.v(Double.parseDouble(String.format(Locale.US, "%.6f", route.e("speed") * 3.6)), "speed_kmh");
        meta.v(route.f("repeat_count"), "repeat_count");
        meta.w("loop", route.d("loop"));
        meta.v(points.a.size(), "count");

        ArrayList<String> body = new ArrayList<>();
        body.add(meta.toString());
        for (int index = 0; index < points.a.size(); index++) {
            G1.c_2 point = points.c(index);
            body.add(String.format(Locale.US, "%.6f, %.6f", point.e("lat"), point.e("lng")));
        }
        String content = b1.l_2.E0(body, "\n", null, 62);
        return "[IxreBex Route v1]\n" + content + "\ncheck:" + computeChecksum(content) + "\n[/IxreBex Route]";
    }

    public static void validateRoute(G1.c_2 route) {
        Object value = route.l("name");
        // Names must be non-blank after trimming, at most 80 characters, free of control
        // characters and DEL, and free of envelope marker text.
        if (!(value instanceof String nameValue)
            || kotlin.text.StringsKt.trim(nameValue).toString().length() <= 0
            || nameValue.length() > 80
            || nameValue.chars().anyMatch(c -> c < 0x20 || c == 0x7f)
            || kotlin.text.StringsKt.contains(nameValue, "[IxreBex Route", false)
            || kotlin.text.StringsKt.contains(nameValue, "[/IxreBex Route", false)) {
            throw new IllegalArgumentException("Invalid route name");
        }
        Object speedValue = route.l("speed");
        // Speed must lie from 0.3 to 30.0 inclusive, which is 1.08 to 108 km/h in share text.
        if (!(speedValue instanceof Number speed)
            || !Double.isFinite(speed.doubleValue())
            || speed.doubleValue() < 0.3
            || speed.doubleValue() > 30.0) {
            throw new IllegalArgumentException("Invalid route speed");
        }
        Object repeatValue = route.l("repeat_count");
        // Laps need an Integer from 1 to 100, and loop must be a Boolean.
        if (!(repeatValue instanceof Integer repeat)
            || repeat < 1
            || repeat >= 101
            || !(route.l("loop") instanceof Boolean)) {
            throw new IllegalArgumentException("Invalid route laps");
        }
        G1.a_2 pointArray = route.p("points");
        // Between 2 and 20,000 points inclusive.
        if (pointArray == null || pointArray.a.size() < 2 || pointArray.a.size() >= 20_001) {
            throw new IllegalArgumentException("Invalid route point count");
        }
        for (int index = 0; index < pointArray.a.size(); index++) {
            G1.c_2 point = pointArray.c(index);
            Object latValue = point.l("lat");
            Object lngValue = point.l("lng");
            // Each coordinate must be a finite number within latitude ±90 and longitude ±180.
            boolean validCoordinate = latValue instanceof Number latNumber
                && lngValue instanceof Number lngNumber
                && Double.isFinite(latNumber.doubleValue())
                && Double.isFinite(lngNumber.doubleValue())
                && latNumber.doubleValue() >= -90.0
                && latNumber.doubleValue() <= 90.0
                && lngNumber.doubleValue() >= -180.0
                && lngNumber.doubleValue() <= 180.0;
            if (!validCoordinate) {
                throw new IllegalArgumentException("Invalid route coordinate");
            }
        }
    }
}
