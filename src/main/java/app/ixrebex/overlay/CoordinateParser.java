/*
 * Extracts an ordered list of latitude/longitude points from free pasted text. parseCoordinates
 * normalizes the text, gathers candidate matches from four patterns, each with a priority, sorts
 * them, and walks them once, skipping any candidate that starts before the end of the previously
 * taken one. Each taken candidate's two captured values go through parseCoordinate, which reads a
 * number and an optional hemisphere letter. The pair is then ordered, range-checked and appended
 * unless it repeats the last point. The result carries the points, the count of rejected
 * candidates and whether the point limit cut the list short.
 */
package app.ixrebex.overlay;

import app.ixrebex.WalkService;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

public final class CoordinateParser {

    // Two values separated by a comma, semicolon, pipe or slash.
    public static final v1.f_2 SEPARATED_PAIR = new v1.f_2(
            "(?<![\\d.])((?:(?<![A-Za-z])[NSEW](?![A-Za-z])[ \\t]*)?[+-]?\\d{1,3}(?:\\.\\d+)?[ \\t]*°?[ \\t]*(?:(?<![A-Za-z])[NSEW](?![A-Za-z]))?)\\s*[,;|/]\\s*((?:(?<![A-Za-z])[NSEW](?![A-Za-z])[ \\t]*)?[+-]?\\d{1,3}(?:\\.\\d+)?[ \\t]*°?[ \\t]*(?:(?<![A-Za-z])[NSEW](?![A-Za-z]))?)(?![\\d.])",
            0
    );

    // Two decimal values separated only by whitespace.
    public static final v1.f_2 SPACED_PAIR = new v1.f_2(
            "(?<![\\d.])((?:(?<![A-Za-z])[NSEW](?![A-Za-z])[ \\t]*)?[+-]?\\d{1,3}\\.\\d+[ \\t]*°?[ \\t]*(?:(?<![A-Za-z])[NSEW](?![A-Za-z]))?)\\s+((?:(?<![A-Za-z])[NSEW](?![A-Za-z])[ \\t]*)?[+-]?\\d{1,3}\\.\\d+[ \\t]*°?[ \\t]*(?:(?<![A-Za-z])[NSEW](?![A-Za-z]))?)(?![\\d.])",
            0
    );

    // Labeled latitude followed by labeled longitude.
    public static final v1.f_2 LAT_LNG_LABELED = new v1.f_2(
            "(?:lat(?:itude)?|緯度|纬度|위도)\\s*[:=]?\\s*((?:(?<![A-Za-z])[NSEW](?![A-Za-z])[ \\t]*)?[+-]?\\d{1,3}(?:\\.\\d+)?[ \\t]*°?[ \\t]*(?:(?<![A-Za-z])[NSEW](?![A-Za-z]))?)\\s*(?:[,;|/]\\s*)?(?:lng|lon(?:gitude)?|經度|经度|경도)\\s*[:=]?\\s*((?:(?<![A-Za-z])[NSEW](?![A-Za-z])[ \\t]*)?[+-]?\\d{1,3}(?:\\.\\d+)?[ \\t]*°?[ \\t]*(?:(?<![A-Za-z])[NSEW](?![A-Za-z]))?)",
            0
    );

    // Labeled longitude followed by labeled latitude.
    public static final v1.f_2 LNG_LAT_LABELED = new v1.f_2(
            "(?:lng|lon(?:gitude)?|經度|经度|경도)\\s*[:=]?\\s*((?:(?<![A-Za-z])[NSEW](?![A-Za-z])[ \\t]*)?[+-]?\\d{1,3}(?:\\.\\d+)?[ \\t]*°?[ \\t]*(?:(?<![A-Za-z])[NSEW](?![A-Za-z]))?)\\s*(?:[,;|/]\\s*)?(?:lat(?:itude)?|緯度|纬度|위도)\\s*[:=]?\\s*((?:(?<![A-Za-z])[NSEW](?![A-Za-z])[ \\t]*)?[+-]?\\d{1,3}(?:\\.\\d+)?[ \\t]*°?[ \\t]*(?:(?<![A-Za-z])[NSEW](?![A-Za-z]))?)",
            0
    );

    /**
     * Matches the numeric part of one captured value: an optional sign, one to three integer
     * digits and an optional fraction; parseCoordinate takes its first match, so "N 12.5" yields
     * 12.5.
     */
    public static final v1.f_2 NUMBER = new v1.f_2("[+-]?\\d{1,3}(?:\\.\\d+)?");

    /**
     * Finds hemisphere letters inside one captured value; parseCoordinate rejects a value holding
     * more than one, such as "12 N E".
     */
    public static final v1.f_2 HEMISPHERE = new v1.f_2("[NSEW]", 0);

    /**
     * Appends one Candidate per match, recording the match span, the two captured values (groups 1
     * and 2) in textual order, the order rule to apply later and the priority used when sorting.
     */
    public static void collectCandidates(kotlin.collections.builders.ListBuilder candidates, v1.f_2 regex, String text, RouteOrder routeOrder, int priority) {
        k1.h matches = v1.f_2.a(regex, text);
        u1.f_2 matchIterator = new u1.f_2(matches);
        while (matchIterator.hasNext()) {
            v1.d_2 match = (v1.d_2) matchIterator.next();
            Matcher matcher = match.a;
            // The end is stored as exclusive (last index plus one), which is what parseCoordinates
            // compares the next candidate's start against.
            candidates.add(new Candidate(
                    RouteDialogs.toRangeExclusive(matcher.start(), matcher.end()).first,
                    RouteDialogs.toRangeExclusive(matcher.start(), matcher.end()).last + 1,
                    (String) ((v1.c_2) match.a()).get(1),
                    (String) ((v1.c_2) match.a()).get(2),
                    routeOrder,
                    priority
            ));
        }
    }

    // Drops points that repeat the previously kept point.
    public static List dedupeConsecutive(List points) {
        if (points.isEmpty()) {
            return b1.t_2.a;
        }
        // The first point is always kept, and each later point is compared only with the last kept
        // point, not with every earlier one, so the sequence A, B, A keeps all three.
        ArrayList result = kotlin.collections.CollectionsKt.arrayListOf(new LatLng[]{(LatLng) kotlin.collections.CollectionsKt.first(points)});
        for (LatLng point : (List<LatLng>) b1.l_2.x0(points)) {
            LatLng last = (LatLng) kotlin.collections.CollectionsKt.last(result);
            // A point is dropped only when both latitude and longitude lie within 1e-7 of the last
            // kept point; (10.00000005, 20) after (10, 20) is dropped, while (10, 20.000001) is
            // kept.
            if (!(Math.abs(point.lat - last.lat) >= 1e-07) && !(Math.abs(point.lng - last.lng) >= 1e-07)) {
                continue;
            }
            result.add(point);
        }
        return result;
    }

    public static ParseResult parseCoordinates(String str) {
        // Null input, and input the v1.q_2.X check accepts, short-circuits to a result with no
        // invalid count, no points and no truncation.
        if (str == null || v1.q_2.X(str)) {
            return new ParseResult(0, b1.t_2.a, false);
        }
        // NFKC folds compatibility forms such as full-width digits and letters into their plain
        // forms, so the ASCII-only patterns can match them.
        String normalized = Normalizer.normalize(str, Normalizer.Form.NFKC);
        // Five specific characters are then rewritten to ASCII '-' (three of them), ';' and '|',
        // the sign and separator characters the patterns recognise.
        String cleaned = v1.q_2.a0(v1.q_2.a0(v1.q_2.a0(v1.q_2.a0(v1.q_2.a0(normalized, (char) 8722, '-'), (char) 8211, '-'), (char) 8212, '-'), (char) 65307, ';'), (char) 65372, '|');
        kotlin.collections.builders.ListBuilder candidates = new kotlin.collections.builders.ListBuilder();
        // Labeled patterns get priority 0 and take their order from the labels, so "lng 120 lat
        // 30" gives latitude 30. Unlabeled pairs get AUTO order, with priority 1 for separated
        // pairs and 2 for whitespace-only pairs. All four patterns scan the whole text, so one
        // span can yield several overlapping candidates.
        collectCandidates(candidates, LAT_LNG_LABELED, cleaned, RouteOrder.LAT_LNG, 0);
        collectCandidates(candidates, LNG_LAT_LABELED, cleaned, RouteOrder.LNG_LAT, 0);
        collectCandidates(candidates, SEPARATED_PAIR, cleaned, RouteOrder.AUTO, 1);
        collectCandidates(candidates, SPACED_PAIR, cleaned, RouteOrder.AUTO, 2);
        kotlin.collections.builders.ListBuilder builtCandidates = T.q_2.f(candidates);
        CandidateComparator candidateComparator = new CandidateComparator(0);
        // The sorted order decides which overlapping candidate claims a span; the overlap check
        // below discards later candidates that start inside it.
        List sortedCandidates = kotlin.collections.CollectionsKt.sortedWith(builtCandidates, new C0.d_2(
                        new C0.d_2(candidateComparator, 1),
                        2
                )
        );
        ArrayList points = new ArrayList();
        // Starting at -1 means the first candidate, whose start is at least 0, is always taken.
        int lastEnd = -1;
        int invalidCount = 0;
        for (Candidate candidate : (List<Candidate>) sortedCandidates) {
            int start = candidate.start;
            // Skip candidates overlapping an already consumed match.
            if (start >= lastEnd) {
                CoordinateToken firstToken = parseCoordinate(candidate.first);
                LatLng point = null;
                if (firstToken != null) {
                    CoordinateToken secondToken = parseCoordinate(candidate.second);
                    if (secondToken != null) {
                        // Ordinal 1 reads the values as latitude then longitude, and ordinal 2 as
                        // longitude then latitude, each rejecting the pair when a hemisphere
                        // letter contradicts that order; ordinal 0 infers the order from letters
                        // and magnitudes.
                        int orderIndex = candidate.order.ordinal();
                        a1.d_2 pair = null;
                        if (orderIndex != 0) {
                            CoordinateAxis longitude = CoordinateAxis.LONGITUDE;
                            CoordinateAxis latitude = CoordinateAxis.LATITUDE;
                            if (orderIndex != 1) {
                                if (orderIndex != 2) {
                                    throw new kotlin.NoWhenBranchMatchedException();
                                }
                                // The second value becomes the latitude; "E 120, N 30" passes
                                // because neither letter contradicts the swap, giving (30, 120).
                                if (firstToken.axis != latitude && secondToken.axis != longitude) {
                                    pair = new a1.d_2(secondToken.value, firstToken.value);
                                }
                            } else if (firstToken.axis != longitude && secondToken.axis != latitude) {
                                // The first value is the latitude, so "S 33, E 151" gives (-33,
                                // 151); a first value tagged E or W fails the check and leaves
                                // pair null.
                                pair = new a1.d_2(firstToken.value, secondToken.value);
                            }
                        } else {
                            CoordinateAxis firstAxis = firstToken.axis;
                            // Two values tagged with the same axis, such as "N 10, S 20", cannot
                            // form a point.
                            if (firstAxis != null && firstAxis == secondToken.axis) {
                                pair = null;
                            } else {
                                CoordinateAxis latitude = CoordinateAxis.LATITUDE;
                                // A latitude letter on the first value or a longitude letter on
                                // the second keeps the textual order.
                                if (firstAxis == latitude || secondToken.axis == CoordinateAxis.LONGITUDE) {
                                    pair = new a1.d_2(firstToken.value, secondToken.value);
                                } else {
                                    // This branch is reached only when the first value is not
                                    // latitude and the second is not longitude, so the condition
                                    // holds only when neither value carries a letter.
                                    if (firstAxis != CoordinateAxis.LONGITUDE && secondToken.axis != latitude) {
                                        // Without hemisphere letters, a first value beyond 90 can only be a longitude.
                                        if (Math.abs(firstToken.value) > 90.0d && Math.abs(secondToken.value) <= 90.0d) {
                                            // "120.5, 30.2" has 120.5 > 90 and 30.2 <= 90, so it
                                            // becomes latitude 30.2, longitude 120.5; "30.2,
                                            // 120.5" and "100, 120" keep the textual order.
                                            pair = new a1.d_2(secondToken.value, firstToken.value);
                                        } else {
                                            pair = new a1.d_2(firstToken.value, secondToken.value);
                                        }
                                    } else {
                                        // A longitude letter on the first value or a latitude
                                        // letter on the second swaps the values.
                                        pair = new a1.d_2(secondToken.value, firstToken.value);
                                    }
                                }
                            }
                        }
                        if (pair != null) {
                            double lat = ((Number) pair.a).doubleValue();
                            double lng = ((Number) pair.b).doubleValue();
                            // Non-finite values, or values outside ±90 latitude or ±180 longitude,
                            // leave point null, so the candidate is counted as invalid.
                            if (!Double.isInfinite(lat) && !Double.isNaN(lat) && !Double.isInfinite(lng) && !Double.isNaN(lng) && -90.0d <= lat && lat <= 90.0d && -180.0d <= lng && lng <= 180.0d) {
                                point = new LatLng(lat, lng);
                            }
                        }
                    }
                }
                // lastEnd advances even when the candidate is rejected, so an overlapping
                // lower-ranked match over the same text gets no second chance.
                lastEnd = candidate.endExclusive;
                if (point == null) {
                    invalidCount++;
                } else {
                    LatLng lastPoint = points.isEmpty() ? null : (LatLng) points.get(points.size() - 1);
                    // A valid point that repeats the previous accepted point within 1e-7 on both
                    // axes is skipped silently and is not counted as invalid.
                    boolean isNew = lastPoint == null || !(Math.abs(lastPoint.lat - point.lat) < 1.0E-7d) || !(Math.abs(lastPoint.lng - point.lng) < 1.0E-7d);
                    if (isNew) {
                        // Stop at the point limit and report the result as truncated.
                        if (points.size() == WalkService.MAX_ROUTE_POINTS) {
                            // This fires only when a further new point arrives after the list is
                            // full, so text with exactly MAX_ROUTE_POINTS distinct points returns
                            // untruncated.
                            return new ParseResult(invalidCount, points, true);
                        }
                        points.add(point);
                    }
                }
            }
        }
        return new ParseResult(invalidCount, points, false);
    }

    /**
     * Turns one captured value into a signed number and an optional axis, returning null when the
     * value has more than one hemisphere letter or no acceptable number.
     */
    public static CoordinateToken parseCoordinate(String str) {
        k1.h hemisphereMatches = v1.f_2.a(HEMISPHERE, str);
        ValueMapper toChar = ValueMapper.FIRST_UPPER_0;
        k1.h hemisphereLetters = new k1.h(hemisphereMatches, toChar);
        Iterator iterator = new u1.b_2(new u1.l_2(hemisphereLetters));
        List letters;
        if (!iterator.hasNext()) {
            letters = b1.t_2.a;
        } else {
            Object firstLetter = iterator.next();
            if (!iterator.hasNext()) {
                letters = T.q_2.N(firstLetter);
            } else {
                ArrayList list = new ArrayList<>();
                list.add(firstLetter);
                while (iterator.hasNext()) {
                    list.add(iterator.next());
                }
                letters = list;
            }
        }
        // Two or more letters, as in "12 N W", make the value ambiguous, which rejects its whole
        // candidate.
        if (letters.size() > 1) {
            return null;
        }
        Double number = null;
        Matcher matcher = NUMBER.a.matcher(str);
        // Only the first number in the value is read; a sign directly before the digits belongs to
        // that number.
        v1.d_2 numberMatch = RouteDialogs.findGroup(matcher, 0, str);
        if (numberMatch != null) {
            String numberText = numberMatch.a.group();
            try {
                // The number is parsed only when v1.h.a.b accepts the text, and a
                // NumberFormatException also leaves number null.
                if (v1.h.a.b(numberText)) {
                    number = Double.parseDouble(numberText);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        if (number == null) {
            return null;
        }
        double value = number.doubleValue();
        Character ch = letters.size() == 1 ? (Character) letters.get(0) : null;
        // A hemisphere letter overrides any written sign: S and W force a negative value, N and E
        // a positive one, so "-12 N" gives 12 and "45.1 W" gives -45.1.
        if (ch != null && ch.charValue() == 'S') {
            value = -Math.abs(value);
        } else if (ch != null && ch.charValue() == 'W') {
            value = -Math.abs(value);
        } else if (ch != null && ch.charValue() == 'N') {
            value = Math.abs(value);
        } else if (ch != null && ch.charValue() == 'E') {
            value = Math.abs(value);
        }
        // N and S tag the token as latitude, E and W as longitude; with no letter the axis is null
        // and parseCoordinates decides the order.
        return new CoordinateToken(
                value,
                ch != null && ch.charValue() == 'N' ? CoordinateAxis.LATITUDE :
                        ch != null && ch.charValue() == 'S' ? CoordinateAxis.LATITUDE :
                                ch != null && ch.charValue() == 'E' ? CoordinateAxis.LONGITUDE :
                                        ch != null && ch.charValue() == 'W' ? CoordinateAxis.LONGITUDE
                                                : null
        );
    }
}
