package hospital.server;

import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the hospital server replacement: the referral map. From the {@link Store}'s referral
 * clinics, named places and shuttle-bus positions:
 * - {MobileWeb}/refhinfo?area=&lat=&lng=&zoom=: the clinics and pharmacies near the point (lat/lng,
 *   or the place that area names) within a radius that shrinks as the zoom grows, nearest first;
 *   an area that names no place picks the clinics whose name or address holds it;
 * - {MobileWeb}/map/location[?busid=]: the buses' reported positions, newest first;
 * - the Google Directions call (maps.googleapis.com /maps/api/directions/json): a leg from the
 *   origin through each waypoint to the destination, with its straight-line distance and the
 *   time a bus takes for it at {@link #SPEED}.
 */
final class Referral {
    /** Metres per second of a shuttle bus in town (20 km/h). */
    static final double SPEED = 20 / 3.6;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Referral() {
    }

    static void routes() {
        HospitalServer.route("/MobileWeb/refhinfo", Referral::refhinfo);
        HospitalServer.route("/MobileWeb/map/location", Referral::location);
        HospitalServer.route("/maps/api/directions/json", Referral::directions);
    }

    /** Metres between two points on the earth (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    private static void refhinfo(Exchange e) throws IOException {
        Store store = HospitalServer.store();
        String area = e.param("area") == null ? "" : e.param("area").trim();
        double[] center = e.param("lat") != null && e.param("lng") != null
                ? new double[]{Double.parseDouble(e.param("lat")), Double.parseDouble(e.param("lng"))} : null;
        Store.Place place = area.isEmpty() ? null : store.places.stream()
                .filter(p -> p.name().contains(area) || area.contains(p.name())).findFirst().orElse(null);
        if (place != null) center = new double[]{place.lat(), place.lng()};
        // about four map tiles' width at the zoom; 1.5 km when no zoom is given
        double radius = e.param("zoom") != null ? 4 * 40075016 / Math.pow(2, Double.parseDouble(e.param("zoom"))) : 1500;
        final double[] c = center;
        List<Map<String, Object>> records = new ArrayList<>();
        store.referralClinics.stream()
                .filter(r -> place != null || area.isEmpty() || r.name().contains(area) || r.address().contains(area))
                .filter(r -> c == null || distance(c[0], c[1], r.lat(), r.lng()) <= radius)
                .sorted(Comparator.comparingDouble(r -> c == null ? 0 : distance(c[0], c[1], r.lat(), r.lng())))
                .forEach(r -> {
                    Map<String, Object> record = new LinkedHashMap<>();
                    record.put("hosNo", r.hosNo());
                    record.put("hosName", r.name());
                    record.put("hosAddr", r.address());
                    record.put("LAT", r.lat());
                    record.put("LNG", r.lng());
                    record.put("hosPhone", r.phone());
                    record.put("hosSec", r.sections());
                    record.put("hoslevel", r.level());
                    record.put("NOTE", r.note());
                    records.add(record);
                });
        e.json(Map.of("RECORDS", records));
    }

    private static void location(Exchange e) throws IOException {
        String busid = e.param("busid");
        List<Map<String, Object>> resultList = new ArrayList<>();
        HospitalServer.store().buses.stream()
                .filter(b -> busid == null || busid.isEmpty() || b.busid().equalsIgnoreCase(busid))
                .sorted(Comparator.comparing(Store.BusPosition::time).reversed())
                .forEach(b -> resultList.add(Map.of("busid", b.busid(), "lat", b.lat(), "lng", b.lng(),
                        "willTo", b.willTo(), "date", b.time().format(TIME))));
        e.json(Map.of("resultList", resultList));
    }

    /**
     * Google also accepts addresses and place IDs for the origin, destination and waypoints. This
     * stub parses only lat,lng pairs: other text throws a NumberFormatException, and a single
     * number throws an index error.
     */
    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /**
     * Unlike the Google Directions API, which routes along roads and rejects keys it does not
     * know, this stub accepts any key that is not empty and not the text null. It measures each
     * leg as a straight line, and a leg's duration is that distance at SPEED.
     */
    private static void directions(Exchange e) throws IOException {
        if (e.param("key") == null || e.param("key").isEmpty() || "null".equals(e.param("key"))) {
            e.json(Map.of("status", "REQUEST_DENIED", "routes", List.of()));
            return;
        }
        if (e.param("origin") == null || e.param("destination") == null) {
            e.json(Map.of("status", "INVALID_REQUEST", "routes", List.of()));
            return;
        }
        List<double[]> points = new ArrayList<>();
        points.add(point(e.param("origin")));
        if (e.param("waypoints") != null) {
            for (String waypoint : e.param("waypoints").split("\\|")) points.add(point(waypoint));
        }
        points.add(point(e.param("destination")));
        List<Map<String, Object>> legs = new ArrayList<>();
        for (int i = 1; i < points.size(); i++) {
            double[] from = points.get(i - 1), to = points.get(i);
            long metres = Math.round(distance(from[0], from[1], to[0], to[1]));
            // In Google's answer each distance and duration also has a text field, and each step
            // has an end location, a polyline and instructions. Here they have only value, and
            // each leg has one step with only a start location.
            legs.add(Map.of("distance", Map.of("value", metres), "duration", Map.of("value", Math.round(metres / SPEED)),
                    "start_location", Map.of("lat", from[0], "lng", from[1]), "end_location", Map.of("lat", to[0], "lng", to[1]),
                    "steps", List.of(Map.of("start_location", Map.of("lat", from[0], "lng", from[1])))));
        }
        e.json(Map.of("status", "OK", "routes", List.of(Map.of("legs", legs))));
    }
}
