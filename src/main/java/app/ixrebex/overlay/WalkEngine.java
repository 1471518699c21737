/*
 * Moves a simulated position along a list of points on the thread that calls start, and blocks
 * until the walk ends. Each step reports the position, bearing and speed through
 * listener.applyLocation, and reports segment progress through lapListener. The constructor builds
 * a WalkRoute and the first snapshot. Other threads steer the walk through the volatile fields
 * speed, paused, reverse and stopped. They can read snapshot, index and traveledDistance while it
 * runs.
 */
package app.ixrebex.overlay;

import android.util.Log;

import java.util.List;

/**
 * 路徑移動引擎（執行緒版）
 *
 * 有 WalkRoute 時，每 500ms 依經過時間與速度沿路徑推進距離，反向時距離往回減。
 * 否則逐段在相鄰點間插值移動：
 * 正向到尾端時，loop=true 回到首端繼續，loop=false 結束；
 * 反向到首端時，loop=true 跳到尾端繼續反向，loop=false 停住等待 UI 切回正向。
 */
public final class WalkEngine {

    private static final String TAG = "IxrebexWalkEngine";

    public final List<LatLng> points;
    public final WalkRoute sampler;
    public final boolean loop;
    /**
     * Meters per second: distances are in meters and each tick moves speed × seconds. finiteWalk
     * accepts only 0.1–50.
     */
    public volatile double speed;
    /**
     * Last position on the route. finiteWalk uses its distance as the base for the next step.
     */
    public volatile WalkSnapshot snapshot;
    public final long startNanos;
    public final WalkLocationCallback listener;
    public final WalkProgressCallback lapListener;
    /**
     * Stop, pause and direction flags are checked on every tick or step, so changes from other
     * threads take effect within about one interval.
     */
    public volatile boolean stopped;
    public volatile boolean paused;
    public volatile boolean reverse;
    /**
     * Total meters moved in either direction, always added as a positive amount.
     */
    public volatile double traveledDistance = 0.0;
    // 目前所在段的起點索引（距離模式下為 WalkSnapshot 的 index）。
    public volatile int index;

    public WalkEngine(List<LatLng> points,
                      double speed,
                      boolean loop,
                      int startIndex,
                      boolean reverse,
                      boolean paused,
                      Integer repeatCount,
                      Double lapFraction,
                      WalkLocationCallback listener,
                      WalkProgressCallback lapListener) {
        this.points = points;
        this.speed = speed;
        this.loop = loop;
        this.listener = listener;
        this.lapListener = lapListener;
        this.startNanos = System.nanoTime();
        this.reverse = reverse;
        this.paused = paused;
        // Negative start indexes become 0. walk resets indexes past the end.
        this.index = Math.max(0, startIndex);
        this.sampler = new WalkRoute(repeatCount, points, loop);
        // A given lapFraction goes straight to positionAt as the start distance. Otherwise the
        // start is the distance of the start point, with startIndex clamped into the
        // cumulativeDistances range.
        double initialDistance = lapFraction != null
                ? lapFraction
                : sampler.cumulativeDistances[RouteDialogs.coerceInt(startIndex, 0, sampler.cumulativeDistances.length - 1)];
        // Gives readers a valid position before start is called.
        this.snapshot = sampler.positionAt(initialDistance);
    }

    /**
     * Blocks the calling thread, so call it from a worker thread. An InterruptedException from
     * walk is rethrown unchecked. finiteWalk handles interruption itself.
     */
    public void start() {
        try {
            if (sampler != null) {
                finiteWalk(points, sampler, lapListener);
                return;
            }
            walk(points, listener);
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    // 把中斷例外原樣拋出，不包裝。
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Flips the direction and returns the new state. finiteWalk applies it on its next tick, and
     * walk at the next segment.
     */
    public boolean toggleReverse() {
        reverse = !reverse;
        Log.d(TAG, "toggleReverse -> " + (reverse ? "reverse" : "forward"));
        return reverse;
    }

    private void walk(List<LatLng> points,
                      WalkLocationCallback listener) throws InterruptedException {
        // 兩點距離小於 0.3 公尺的段直接跳過。
        final double minSegmentMeters = 0.3;

        // Fewer than two points means there is no segment to walk.
        int n = points.size();
        if (n < 2) {
            Log.w(TAG, "points < 2, exit");
            return;
        }
        if (index >= n) {
            index = 0;
        }

        while (!stopped) {
            // Direction is read once per segment, so a toggle mid-segment takes effect only at the
            // next one.
            boolean reversing = reverse;
            int from = index;
            int to;
            if (reversing) {
                to = from - 1;
                if (to < 0) {
                    if (!loop) {
                        // 不循環：停住等 UI 切回正向，不結束執行緒。
                        Log.d(TAG, "反向到路徑起點，等待 UI 切回正向");
                        // Polls every 300 ms. The continue then re-reads reverse and walks forward
                        // from index 0.
                        while (reverse && !stopped) {
                            Thread.sleep(300);
                        }
                        continue;
                    }
                    // 循環：反向續行，跳到尾端再倒退。
                    to = n - 1;
                }
            } else {
                to = from + 1;
                if (to >= n) {
                    if (!loop) {
                        Log.d(TAG, "正向到路徑終點，結束");
                        return;
                    }
                    // 循環：正向續行，跳到首端再前進。
                    to = 0;
                }
            }

            LatLng a = points.get(from);
            LatLng b = points.get(to);
            double segMeters = haversine(a.lat, a.lng, b.lat, b.lng);
            // 兩點太近：跳過不動
            if (segMeters < minSegmentMeters) {
                if (stopped) return;
                index = to;
                lapListener.e(index, n);
                continue;
            }
            // Example: 100 m at 1.4 m/s takes 71428 ms. That gives 142 steps of about 503 ms each.
            double segMs = segMeters / speed * 1000;
            // 每步約 500ms，至少一步。
            int steps = Math.max(1, (int) (segMs / 500));
            double stepMs = segMs / steps;

            // 同一段共用角度（由段起點 a 指向段終點 b）。
            float bearing = bearing(a.lat, a.lng, b.lat, b.lng);

            // Emits steps + 1 positions, both segment ends included. The end point of one segment
            // repeats as the start of the next.
            for (int i = 0; i <= steps; i++) {
                if (stopped) return;
                while (paused && !stopped) Thread.sleep(300);

                double frac = (double) i / steps;
                double lat = a.lat + (b.lat - a.lat) * frac;
                double lng = a.lng + (b.lng - a.lng) * frac;

                // ±0.000005 度的座標抖動
                double jm = 0.000005;
                lat += Math.random() * 2 * jm - jm;
                lng += Math.random() * 2 * jm - jm;

                listener.applyLocation(lat, lng, bearing, speed);

                // i = 0 在段首，這段沒走過；i = steps 在段尾，這段才走完。
                if (i > 0) traveledDistance += segMeters / steps;

                if (i < steps) {
                    // 步進間隔加入 ±15% 浮動，最少 100ms
                    long sleep = (long) Math.max(100, stepMs + (Math.random() * 0.3 - 0.15) * stepMs);
                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                        // An interrupt here ends only this segment's steps. The engine still
                        // advances the index and carries on with the next segment.
                        break;
                    }
                }
            }

            if (stopped) return;
            index = to;
            lapListener.e(index, n);
        }
    }

    private void finiteWalk(List<LatLng> points,
                            WalkRoute route,
                            WalkProgressCallback lapListener) {
        long lastElapsedNanos = System.nanoTime();
        try {
            while (!stopped) {
                // 每 500ms 推進一次。
                Thread.sleep(500);
                long nowNanos = System.nanoTime();
                // Elapsed time is clamped to 0–1 s, so a long stall moves at most speed × 1 s.
                double elapsedSeconds = RouteDialogs.coerceDouble((nowNanos - lastElapsedNanos) / 1_000_000_000.0, 0.0, 1.0);
                lastElapsedNanos = nowNanos;
                if (stopped) break;
                // lastElapsedNanos is already updated, so resuming does not jump forward by the
                // paused time.
                if (paused) continue;
                double speed = this.speed;
                // An invalid speed throws out of start and ends the walk.
                if (!Double.isFinite(speed) || speed < 0.1 || speed > 50) {
                    throw new IllegalStateException("Invalid walking speed");
                }
                WalkSnapshot current = snapshot;
                if (current == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                double baseDistance = current.distance;
                // 反向時距離往回減。
                double delta = speed * elapsedSeconds * (reverse ? -1 : 1);
                LatLng previousPoint = current.point;
                WalkSnapshot nextSnapshot = route.positionAt(baseDistance + delta);
                listener.applyLocation(nextSnapshot.point.lat, nextSnapshot.point.lng,
                        bearing(previousPoint.lat, previousPoint.lng, nextSnapshot.point.lat, nextSnapshot.point.lng), speed);
                if (stopped) break;
                // Counts the change in snapshot distance rather than delta, so only the movement
                // positionAt actually made is added.
                traveledDistance += Math.abs(nextSnapshot.distance - baseDistance);
                snapshot = nextSnapshot;
                index = nextSnapshot.index;
                lapListener.e(nextSnapshot.index, points.size());
                if (nextSnapshot.completed) break;
            }
        } catch (InterruptedException interrupted) {
            // Stop without resetting the lap progress.
            stopped = true;
            // Restores the interrupt flag so code above start can see the interruption.
            Thread.currentThread().interrupt();
            Log.d(TAG, "Finite walk interrupted; stopped without resetting lap progress");
            return;
        }
    }

    private static final double EARTH_RADIUS = 6371000.0;

    /**
     * Initial great-circle bearing in degrees, 0–360 clockwise from north. From (0, 0) to (0, 1),
     * y > 0 and x = 0, which gives 90, due east.
     */
    public static float bearing(double lat1, double lng1, double lat2, double lng2) {
        double lat1R = Math.toRadians(lat1), lat2R = Math.toRadians(lat2);
        double dLng = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dLng) * Math.cos(lat2R);
        double x = Math.cos(lat1R) * Math.sin(lat2R)
                - Math.sin(lat1R) * Math.cos(lat2R) * Math.cos(dLng);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /**
     * Great-circle distance in meters on a sphere of radius 6,371,000 m. One degree of longitude
     * at the equator is about 111,195 m.
     */
    private static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dPhi = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLng / 2) * Math.sin(dLng / 2) * (Math.cos(phi2) * Math.cos(phi1))
                + Math.sin(dPhi / 2) * Math.sin(dPhi / 2);
        return Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 2 * EARTH_RADIUS;
    }

}
