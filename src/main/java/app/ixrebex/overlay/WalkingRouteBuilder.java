/*
 * Builds a random closed walking loop from a park's walking network and returns it as simplified
 * points. It validates node coordinates and undirected edges, picks four to eight anchors from a
 * ranking by distance to anchors already chosen, and orders them by choosing at random among the
 * first entries of a distance ranking from the last anchor. Consecutive anchors are joined by
 * shortest paths weighted by haversine distance, every segment must satisfy a check built from the
 * park's boundary string, and points within 5 m of a straight shortcut are then dropped. Bad data
 * raises IllegalArgumentException.
 */
package app.ixrebex.overlay;

import collections.ArrayUtils;
import collections.ListUtils;

import core.Pair;

import json.JsonArray;
import json.JsonObject;

import ranges.IntRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.PriorityQueue;
import java.util.Random;

public final class WalkingRouteBuilder {
    /**
     * Unseeded and kept per builder, so successive calls on the same data produce different loops.
     */
    public final Random random = new Random();

    public final ArrayList<Point> buildWalkingRoute(JsonObject park) {
        if (!park.optBoolean("verifiedBoundary", false)) throw new IllegalArgumentException("此遊樂園尚未通過園區邊界與步行路網驗證");
        JsonObject network = park.optJsonObject("walk_network");
        if (network == null) throw new IllegalArgumentException("此遊樂園沒有可用步行路網");
        JsonArray nodeArray = network.optJsonArray("nodes");
        JsonArray edgeArray = network.optJsonArray("edges");
        if (nodeArray == null) throw new IllegalArgumentException("遊樂園步行節點遺失");
        if (edgeArray == null) throw new IllegalArgumentException("遊樂園步行連線遺失");
        if (nodeArray.values.size() < 20 || nodeArray.values.size() > 15000 ||
                edgeArray.values.size() < 1 || edgeArray.values.size() > 30000)
            throw new IllegalArgumentException("遊樂園步行路網資料不足");

        List<Point> points = new ArrayList<>();
        for (int index : RouteDialogs.toRangeExclusive(0, nodeArray.values.size())) {
            JsonArray node = nodeArray.optJsonArray(index);
            if (node == null) throw new IllegalArgumentException("遊樂園步行節點第 " + (index+1) + " 筆格式錯誤");
            // Each node must be exactly [latitude, longitude] as two JSON numbers.
            if (node.values.size() != 2 || !(node.opt(0) instanceof Number) || !(node.opt(1) instanceof Number))
                throw new IllegalArgumentException("Invalid walking coordinate types");
            double lat = node.optDouble(0), lng = node.optDouble(1);
            if (!Double.isFinite(lat) || lat < -90 || lat > 90 || !Double.isFinite(lng) ||
                    lng < -180 || lng > 180)
                throw new IllegalArgumentException("遊樂園步行節點第 " + (index + 1) + " 筆座標錯誤");
            points.add(new Point(lat, lng));
        }
        // Adjacency lists share indexes with points; each edge is added in both directions and
        // duplicate edges are kept.
        List<List<Integer>> adjacent = new ArrayList<>();
        for (int i=0;i<points.size();i++) adjacent.add(new ArrayList<>());
        for (int i=0;i<edgeArray.values.size();i++) {
            JsonArray edge = edgeArray.optJsonArray(i);
            if (edge == null) throw new IllegalArgumentException("遊樂園步行連線第 " + (i+1) + " 筆格式錯誤");
            if (edge.values.size() != 2) throw new IllegalArgumentException("Invalid walking edge types");
            IntRange edgeIndexes = new IntRange(0, 1, 1);
            // Edge ends must be integral JSON values, so a decimal such as 3.0 is rejected even if
            // it names a valid node.
            for (int v : edgeIndexes) { if (!(edge.opt(v) instanceof Integer ||
                    edge.opt(v) instanceof Long)) throw new IllegalArgumentException("Invalid walking edge types"); }
            Number a0 = edge.optNumber(0);
            Number a1 = edge.optNumber(1);
            int a = a0 == null ? -1 : a0.intValue();
            int b = a1 == null ? -1 : a1.intValue();
            // Self-loops and indexes outside the node list are rejected; a null number maps to -1
            // so it fails the same test.
            if (a == b || a < 0 || a >= points.size() || b < 0 || b >= points.size())
                throw new IllegalArgumentException(
                        "遊樂園步行連線第 " + (i + 1) + " 筆無效");
            adjacent.get(a).add(b);
            adjacent.get(b).add(a);
        }
        List<Integer> circuitCandidates = new ArrayList<>();
        // The first anchor comes only from nodes with at least two edge entries, counting
        // duplicates.
        for (int index : ArrayUtils.indices(adjacent))
            if (adjacent.get(index).size() >= 2) circuitCandidates.add(index);
        if (circuitCandidates.isEmpty()) throw new IllegalArgumentException("遊樂園步行路網沒有可用循環起點");
        List<Integer> circuit = ArrayUtils.mutableListOf(
                new Integer[]{circuitCandidates.get(random.nextInt(circuitCandidates.size()))});
        // Half the square root of the node count, clamped to 4..8: 100 nodes give 5, 20 nodes give
        // round(2.24)=2 raised to 4, 15000 nodes give 61 capped to 8.
        int anchorCount = Math.min(8,
                Math.max(4, RouteDialogs.roundToInt(
                        Math.sqrt(points.size()) / 2)));
        while (circuit.size() < anchorCount) {
            List<Integer> candidates = new ArrayList<Integer>();
            for (int index : ArrayUtils.indices(adjacent)) if (!circuit.contains(index)) candidates.add(index);
            // Pair each candidate with its distance to the closest anchor chosen so far
            List<Pair> spread = new ArrayList<>();
            for (int index : candidates) {
                Iterator<Integer> anchors = circuit.iterator();
                if (!anchors.hasNext()) throw new NoSuchElementException();
                double closest = haversineDistance(points.get(index), points.get(anchors.next()));
                while (anchors.hasNext())
                    closest = Math.min(closest, haversineDistance(points.get(index), points.get(anchors.next())));
                spread.add(new Pair(closest, index));
            }
            List<Pair> ranked = ListUtils.sortedWith(spread, new MatchOrderComparator(8));
            if (ranked.isEmpty()) break;
            // The pool is the first max(3, n/20) ranked entries: 500 candidates give 25, 40
            // candidates give 3.
            int rankLimit = Math.max(3, ranked.size() / 20);
            List<Pair> top = ListUtils.take(ranked, Math.min(rankLimit, ranked.size()));
            circuit.add((Integer) top.get(random.nextInt(top.size())).b);
        }
        // Reached only when the ranking ran out early, since anchorCount is at least 4; fewer than
        // three anchors cannot form a loop.
        if (circuit.size() < 3) throw new IllegalArgumentException("遊樂園步行路網無法建立廣域路線");
        // A random anchor starts the tour and is removed from the pool.
        List<Integer> ordered = ArrayUtils.mutableListOf(
                new Integer[]{circuit.remove(random.nextInt(circuit.size()))});
        while (!circuit.isEmpty()) {
            int previous = ordered.get(ordered.size() - 1);
            List<Pair> next = new ArrayList<>();
            for (int index : circuit)
                next.add(new Pair(haversineDistance(points.get(previous), points.get(index)), index));
            // Choosing at random among the first three ranked anchors, or fewer near the end,
            // keeps the tour varied.
            List<Pair> closest = ListUtils.take(
                    ListUtils.sortedWith(next, new MatchOrderComparator(7)), Math.min(3, circuit.size()));
            int selected = (Integer) closest.get(random.nextInt(closest.size())).b;
            // The Integer cast makes this remove by value; an int would remove by position.
            circuit.remove((Integer) selected);
            ordered.add(selected);
        }
        // Repeating the first anchor closes the loop, so zipWithNext yields a segment back to the
        // start, e.g. [a,b,c,a] gives (a,b),(b,c),(c,a).
        ordered.add(ordered.get(0));
        List<Integer> full = new ArrayList<>();
        for (Pair segment : (List<Pair>) ListUtils.zipWithNext(ordered)) {
            int start = (Integer) segment.a;
            int end = (Integer) segment.b;
            // Shortest walking path between two consecutive anchors
            LinkedHashMap<Integer, Double> distances = new LinkedHashMap<>();
            distances.put(start, 0.0);
            LinkedHashMap<Integer, Integer> previous = new LinkedHashMap<>();
            // Dijkstra with lazy deletion: a node may sit in the queue several times, and outdated
            // entries are skipped when popped.
            PriorityQueue<NodeDistance> queue = new PriorityQueue<>(new MatchOrderComparator(9));
            queue.add(new NodeDistance(start, 0.0));
            while (!queue.isEmpty()) {
                NodeDistance current = queue.remove();
                int vertex = current.node;
                // Stopping when the end is popped is correct because haversine weights are
                // non-negative, so its distance is final then.
                if (vertex == end) break;
                Double known = distances.get(vertex);
                // Entries whose distance no longer equals the best known one are stale.
                if (known == null || current.distance != known) continue;
                for (int neighbor : adjacent.get(vertex)) {
                    double candidate = haversineDistance(points.get(vertex), points.get(neighbor)) + current.distance;
                    if (candidate < distances.getOrDefault(neighbor, Double.POSITIVE_INFINITY)) {
                        distances.put(neighbor, candidate);
                        previous.put(neighbor, vertex);
                        queue.add(new NodeDistance(neighbor, candidate));
                    }
                }
            }
            List<Integer> path = List.of();
            // An unreachable end leaves the path empty and a broken predecessor chain clears it;
            // both reach the size check below and throw.
            if (distances.containsKey(end)) {
                List<Integer> restored = new ArrayList<>();
                restored.add(end);
                while ((Integer)restored.get(restored.size() - 1) != start) {
                    Integer step = previous.get(restored.get(restored.size() - 1));
                    if (step == null) { restored.clear(); break; }
                    restored.add(step);
                }
                Collections.reverse(restored);
                path = restored;
            }
            if (path.size() < 2) throw new IllegalArgumentException("遊樂園步行路網無法形成安全循環");
            // Later segments start at the previous segment's end, so their first node is dropped
            // to avoid a duplicate point.
            if (!full.isEmpty()) path = ListUtils.dropFirst(path);
            full.addAll(path);
        }
        com.esri.core.geometry.m0 verifiedBoundary =
                new com.esri.core.geometry.m0(park.optString("boundary"));
        List<Point> route = new ArrayList<>();
        for (int index : full) route.add(points.get(index));
        // The full route must have 2 to 50000 points and every consecutive pair must satisfy
        // verifiedBoundary.U.
        if (route.size() < 2 || route.size() > 50000 ||
                !((List<Pair>) ListUtils.zipWithNext(route)).stream().allMatch(segment ->
                        verifiedBoundary.U((Point) segment.a, (Point) segment.b)))
            throw new IllegalArgumentException("Walking segment is outside its boundary");
        // Skip ahead over points that stay within 5 m of the straight line from the anchor
        ArrayList<Point> simplified = new ArrayList<>(List.of(route.get(0)));
        int index = 0;
        while (index < ArrayUtils.lastIndex(route)) {
            int nextIndex = index + 1;
            Point anchor = route.get(index);
            // Local flat approximation: 111,195 m per degree of latitude, and longitude scaled by
            // the cosine of the anchor latitude, e.g. about 55,598 m per degree at 60°.
            double latMeters = 111_195, lngMeters = latMeters * Math.cos(Math.toRadians(anchor.lat));
            int candidate = index + 2;
            // A shortcut may skip at most 31 points, reaching up to 32 positions ahead of the
            // anchor.
            int limit = Math.min(route.size(), index + 33);
            index = nextIndex;
            extend:
            while (candidate < limit) {
                Point node = route.get(candidate);
                double dx = (node.lng-anchor.lng) * lngMeters, dy = (node.lat-anchor.lat) * latMeters;
                double dd = dx*dx + dy*dy;
                // dd is squared metres, so a candidate within 0.1 m of the anchor ends the search
                // before dividing by a near-zero length.
                if (dd < 0.01) break;
                for (int step : RouteDialogs.toRangeExclusive(nextIndex, candidate)) {
                    double sx = (route.get(step).lng-anchor.lng) * lngMeters;
                    double sy = (route.get(step).lat-anchor.lat) * latMeters;
                    // r is the projection fraction clamped to 0..1, so each skipped point is
                    // measured against the segment, not the infinite line.
                    double r = RouteDialogs.coerceDouble((sx*dx+sy*dy)/dd, 0, 1);
                    // Any skipped point more than 5 m off the shortcut, or a NaN distance, keeps
                    // the last accepted candidate.
                    if (!(Math.hypot(sx-r*dx, sy-r*dy) <= 5)) break extend;
                }
                if (!verifiedBoundary.U(anchor, node)) break;
                index = candidate++;
            }
            simplified.add(route.get(index));
        }
        if (simplified.size() < 3)
            throw new IllegalArgumentException("新生成的園內散步路線太短");
        return simplified;
    }

    /**
     * Great-circle distance in metres on a sphere of radius 6,371,000 m; 0.001° of latitude gives
     * about 111.2 m.
     */
    public static double haversineDistance(Point from, Point to) {
        double radius = 6_371_000, latitude = Math.toRadians(to.lat - from.lat),
                longitude = Math.toRadians(to.lng - from.lng);
        double value = Math.sin(longitude/2) * Math.sin(longitude/2) *
                (Math.cos(Math.toRadians(to.lat)) * Math.cos(Math.toRadians(from.lat))) +
                Math.sin(latitude/2) * Math.sin(latitude/2);
        return Math.atan2(Math.sqrt(value), Math.sqrt(1 - value)) * 2 * radius;
    }
}
