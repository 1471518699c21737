/*
 * Generates a randomised route through a city's hotspots. generateRoute looks up the city, picks a
 * random subset of its hotspots while keeping their order, and may reverse that order. It then
 * joins each consecutive pair with buildSegment, which adds interpolated points along a straight,
 * S-curve, detour or loop shape with small jitter. If the summed length is under 36000, it appends
 * a return pass over the hotspots. Finally it computes the mean centre and total length of all
 * points and packs them into a Result. One unseeded Random drives every choice, so repeated calls
 * give different routes.
 */
package app.ixrebex.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import com.esri.core.geometry.J0_2;
import s1.f_2;
import util.StringFormat;

public final class RouteGenerator {
   /**
    * Maps city keys to CityData; this class only reads it.
    */
   public final LinkedHashMap cities;
   public final Random random = new Random();

   public RouteGenerator(LinkedHashMap cities) {
      this.cities = cities;
   }

   // Uniform random offset in [-range, range).
   public final double randomJitter(double range) {
      // For example, a draw of 0.75 with range 2 gives 0.75*2*2-2 = 1.0.
      return this.random.nextDouble() * 2.0D * range - range;
   }

   // Builds the intermediate points between two hotspots using a randomly chosen path shape.
   public final ArrayList buildSegment(Hotspot from, Hotspot to, double scale) {
      double distance = J0_2.r(from.lat, from.lng, to.lat, to.lng);
      // Adds about one intermediate point per 120 units of distance, clamped to 3..15; distance
      // 900 gives 7, 5000 gives 15 and 100 gives 3.
      int steps = Math.min(15, Math.max(3, (int)(distance / 120)));
      double toLat = to.lat;
      double fromLat = from.lat;
      double deltaLat = toLat - fromLat;
      double toLng = to.lng;
      double fromLng = from.lng;
      double deltaLng = toLng - fromLng;
      // Perpendicular direction, normalised when the segment has a length.
      double normalLat = -deltaLng;
      // normalLat squared equals deltaLng squared, so this is the segment's length in degrees.
      double length = Math.sqrt(deltaLat * deltaLat + normalLat * normalLat);
      double normalLng;
      if (length > 0.0D) {
         normalLat /= length;
         normalLng = deltaLat / length;
      } else {
         // Reached only when both deltas are zero, so both normal components are 0 and no offset
         // moves a point.
         normalLng = deltaLat;
      }

      String pathType;
      // Segments under 200 are always straight. Longer ones roll 0..99 and get straight 25%,
      // S-curve 30%, detour 30% or loop 15% of the time.
      if (distance < 200.0D) {
         pathType = "straight";
      } else {
         int roll = this.random.nextInt(100);
         if (roll < 25) {
            pathType = "straight";
         } else if (roll < 55) {
            pathType = "scurve";
         } else if (roll < 85) {
            pathType = "detour";
         } else {
            pathType = "loop";
         }
      }

      // Jitter is capped at distance/1e6 degrees. For example, distance 500 caps it at 0.0005,
      // while scale 1 asks for 0.0006, so 0.0005 is used.
      double maxJitter = distance / 1000000;
      double jitter = Math.min(scale * 6.0E-4D, maxJitter);
      ArrayList points = new ArrayList();
      switch (pathType) {
         case "detour": {
            // The apex lies 200 to 400 times scale off the midpoint, but never more than half the
            // distance; dividing by 111000 turns the offset into degrees.
            double offset = Math.min((this.random.nextDouble() * 200 + 200) * scale, distance * 0.5D) / 111000;
            double side = this.random.nextBoolean() ? 1 : -1;
            double midLat = side * normalLat * offset + (deltaLat * 0.5D + fromLat);
            double midLng = side * normalLng * offset + (deltaLng * 0.5D + fromLng);
            // Each leg gets half the steps, with a minimum of 2. t stays strictly between 0 and 1,
            // so neither endpoint is repeated, and the apex is added unjittered between the two
            // legs.
            int legSteps = Math.max(2, steps / 2);
            for (int step = 1; step <= legSteps; step++) {
               double t = (double)step / (legSteps + 1);
               double lat = StringFormat.interpolate(midLat, fromLat, t, fromLat) + this.randomJitter(jitter);
               double lng = StringFormat.interpolate(midLng, fromLng, t, fromLng) + this.randomJitter(jitter);
               points.add(new Point(lat, lng));
            }

            points.add(new Point(midLat, midLng));
            for (int step = 1; step <= legSteps; step++) {
               double t = (double)step / (legSteps + 1);
               double lat = this.randomJitter(jitter) + StringFormat.interpolate(toLat, midLat, t, midLat);
               double lng = this.randomJitter(jitter) + StringFormat.interpolate(toLng, midLng, t, midLng);
               points.add(new Point(lat, lng));
            }
            break;
         }
         case "scurve": {
            // The amplitude is (100 + up to 200*scale)/111000 degrees, scaled by sin(t*pi) so the
            // bulge is zero at both ends. With 3 steps, t is 0.25, 0.5 and 0.75, giving sin 0.71,
            // 1 and 0.71.
            double amplitude = (this.random.nextDouble() * 200 * scale + 100) / 111000;
            int side = this.random.nextBoolean() ? 1 : -1;
            for (int step = 1; step <= steps; step++) {
               double t = (double)step / (steps + 1);
               double sin = Math.sin(t * Math.PI);
               double latJitter = this.randomJitter(jitter);
               double lng = this.randomJitter(jitter) + (side * normalLng * amplitude * sin + (deltaLng * t + fromLng));
               points.add(new Point(latJitter + (side * normalLat * amplitude * sin + (deltaLat * t + fromLat)), lng));
            }
            break;
         }
         case "loop": {
            // The loop radius is (80 + up to 100*scale)/111000 degrees around the segment
            // midpoint.
            double radius = (this.random.nextDouble() * 100 * scale + 80) / 111000;
            double centerLat = deltaLat * 0.5D + fromLat;
            double centerLng = deltaLng * 0.5D + fromLng;
            // The approach and exit legs each get a third of the steps, with a minimum of 2; 15
            // steps give 5 per leg.
            int legSteps = Math.max(2, steps / 3);
            for (int step = 1; step <= legSteps; step++) {
               double t = (double)step / (legSteps + 1);
               double lat = this.randomJitter(jitter) + StringFormat.interpolate(centerLat, fromLat, t, fromLat);
               double lng = this.randomJitter(jitter) + StringFormat.interpolate(centerLng, fromLng, t, fromLng);
               points.add(new Point(lat, lng));
            }

            // Adds 4 to 6 unjittered points evenly spaced around the circle, starting at a random
            // angle and turning in a random direction; sin sets the latitude and cos the
            // longitude.
            int loopPoints = this.random.nextInt(3) + 4;
            double startAngle = this.random.nextDouble() * 2 * Math.PI;
            int direction = this.random.nextBoolean() ? 1 : -1;
            for (int index = 0; index < loopPoints; index++) {
               double angle = (double)index / loopPoints * direction * 2 * Math.PI + startAngle;
               points.add(new Point(Math.sin(angle) * radius + centerLat, Math.cos(angle) * radius + centerLng));
            }

            for (int step = 1; step <= legSteps; step++) {
               double t = (double)step / (legSteps + 1);
               double lat = this.randomJitter(jitter) + StringFormat.interpolate(toLat, centerLat, t, centerLat);
               double lng = this.randomJitter(jitter) + StringFormat.interpolate(toLng, centerLng, t, centerLng);
               points.add(new Point(lat, lng));
            }
            break;
         }
         case "straight": {
            // Straight paths use their own noise cap of 0.0008*scale, still limited by maxJitter.
            // The offsets are drawn inline but fall in the same range as randomJitter: [-noise,
            // noise).
            double noise = Math.min(8.0E-4D * scale, maxJitter);
            for (int step = 1; step <= steps; step++) {
               double t = (double)step / (steps + 1);
               double baseLat = deltaLat * t + fromLat;
               double latNoise = this.random.nextDouble();
               double lng = this.random.nextDouble() * 2 * noise + (t * deltaLng + fromLng) - noise;
               points.add(new Point(latNoise * 2 * noise + baseLat - noise, lng));
            }
            break;
         }
         default:
            break;
      }

      // The returned points never include either endpoint; callers add the hotspots themselves.
      return points;
   }

   public final Result generateRoute(String cityKey) {
      CityData city = (CityData)this.cities.get(cityKey);
      if (city == null) {
         // For an unknown key, the failed Result carries only an error message built from the key.
         return new Result(false, "未知城市: ".concat(cityKey), (String)null, (String)null, (String)null, (ArrayList)null, 0.0D, 0.0D, 0, (ArrayList)null, 0, 0, 4092);
      } else {
         ArrayList hotspots = city.hotspots;
         int hotspotCount = hotspots.size();
         String cityName = city.name;
         if (hotspotCount < 2) {
            return new Result(false, cityName.concat(" 的散步節點不足"), (String)null, (String)null, (String)null, (ArrayList)null, 0.0D, 0.0D, 0, (ArrayList)null, 0, 0, 4092);
         } else {
            List selected;
            if (hotspotCount >= 3) {
               // Keeps a random 65-100% of the hotspots, at least 3. For example, 10 hotspots and
               // a draw of 0.5 give 10*0.825 = 8.25, rounded to 8.
               int pickCount = Math.max(3, RouteDialogs.roundToInt((double)hotspotCount * (this.random.nextDouble() * 0.35D + 0.65D)));
               f_2 range = RouteDialogs.toRangeExclusive(0, hotspotCount);
               List indices = kotlin.collections.CollectionsKt.toMutableList(range);
               // Shuffling the indices, taking the first pickCount and sorting them yields a
               // random subset in the city's own hotspot order.
               Collections.shuffle(indices, this.random);
               Iterable picked = kotlin.collections.CollectionsKt.sorted(kotlin.collections.CollectionsKt.take(indices, pickCount));
               ArrayList pickedHotspots = new ArrayList(collections.CollectionUtils.sizeOrDefault(picked));
               selected = pickedHotspots;
               for (Number index : (Iterable<Number>)picked) {
                  pickedHotspots.add((Hotspot)hotspots.get(index.intValue()));
               }
            } else {
               // Only a city with exactly 2 hotspots reaches this branch, and both hotspots are
               // used.
               selected = kotlin.collections.CollectionsKt.toList(hotspots);
            }

            // Half the time the whole visiting order is reversed.
            if (this.random.nextDouble() < 0.5D) {
               selected = kotlin.collections.CollectionsKt.reversed(selected);
            }

            ArrayList points = new ArrayList();
            int selectedCount = selected.size();

            for(int index = 0; index < selectedCount; ++index) {
               Hotspot hotspot = (Hotspot)selected.get(index);
               points.add(new Point(hotspot.lat, hotspot.lng));
               // Segments join consecutive hotspots only, so the last hotspot gets no trailing
               // segment.
               if (index < selected.size() - 1) {
                  points.addAll(this.buildSegment(hotspot, (Hotspot)selected.get(index + 1), 1.0D));
               }
            }

            double routeLength = 0.0D;
            int lastIndex = points.size() - 1;

            for(int index = 0; index < lastIndex; ++index) {
               routeLength += J0_2.r(((Point)points.get(index)).lat, ((Point)points.get(index)).lng, ((Point)points.get(index + 1)).lat, ((Point)points.get(index + 1)).lng);
            }

            // Routes shorter than 36 km are extended by walking the hotspots back in reverse.
            if (routeLength < 36000.0D) {
               double missing = 36000.0D - routeLength;
               // Walks the selected hotspots backwards from the route's last one. Each hotspot is
               // appended with up to ±0.0008 degrees of jitter, followed by a segment at scale
               // 1.4. If the whole reverse pass is shorter than the shortfall, the route stays
               // below 36000.
               List reversed = kotlin.collections.CollectionsKt.reversed(selected);
               ArrayList extension = new ArrayList();
               int reversedCount = reversed.size();
               double walked = 0.0D;

               for(int index = 0; index < reversedCount; ++index) {
                  Hotspot hotspot = (Hotspot)reversed.get(index);
                  double lat = hotspot.lat + (this.random.nextDouble() * 0.0016D - 0.0008D);
                  double lngOffset = this.random.nextDouble() * 0.0016D - 0.0008D;
                  double lng = hotspot.lng + lngOffset;
                  extension.add(new Point(lat, lng));
                  if (index < reversed.size() - 1) {
                     Hotspot next = (Hotspot)reversed.get(index + 1);
                     double step = J0_2.r(hotspot.lat, hotspot.lng, next.lat, next.lng);
                     extension.addAll(this.buildSegment(hotspot, next, 1.4D));
                     walked += step;
                     // walked sums straight hotspot-to-hotspot distances rather than the longer
                     // segment paths, so the added length can exceed the shortfall.
                     if (walked >= missing) {
                        break;
                     }
                  }
               }

               points.addAll(extension);
            }

            double latSum = 0.0D;
            int pointCount = points.size();
            for(int index = 0; index < pointCount; ++index) {
               latSum += ((Point)points.get(index)).lat;
            }

            // The centre is the plain mean of all point coordinates, extension included.
            double centerLat = latSum / (double)points.size();
            double lngSum = 0.0D;
            pointCount = points.size();
            for(int index = 0; index < pointCount; ++index) {
               lngSum += ((Point)points.get(index)).lng;
            }

            double centerLng = lngSum / (double)points.size();
            // Recomputed over the final list, so unlike routeLength it includes the extension.
            double totalDistance = 0.0D;
            lastIndex = points.size() - 1;

            for(int index = 0; index < lastIndex; ++index) {
               totalDistance += J0_2.r(((Point)points.get(index)).lat, ((Point)points.get(index)).lng, ((Point)points.get(index + 1)).lat, ((Point)points.get(index + 1)).lng);
            }

            String routeDescription = b1.l_2.E0(selected, " → ", ValueMapper.HOTSPOT_NAME, 30);
            String label = city.label;
            if (v1.q_2.X(label)) {
               label = routeDescription;
            }

            int distanceMeters = RouteDialogs.roundToInt(totalDistance);
            ArrayList names = new ArrayList(collections.CollectionUtils.sizeOrDefault(selected));

            for(Iterator iterator = selected.iterator(); iterator.hasNext(); ) {
               names.add(((Hotspot)iterator.next()).name);
            }

            // Reports the visited hotspot names and how many hotspots were used out of the city's
            // total.
            return new Result(true, (String)null, cityName, routeDescription, label, points, centerLat, centerLng, distanceMeters, names, selected.size(), hotspotCount, 2);
         }
      }
   }
}
