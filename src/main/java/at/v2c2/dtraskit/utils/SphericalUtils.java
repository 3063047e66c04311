package at.v2c2.dtraskit.utils;

import at.v2c2.dtraskit.models.Location;

import com.mapbox.geojson.Point;
import com.mapbox.turf.TurfMeasurement;

import java.util.ArrayList;
import java.util.List;

/**
 * Geodesic helpers. Latitude and longitude are in degrees unless a method converts them itself.
 */
public class SphericalUtils {
	private static  final double radiusEarthMeters = 6378137;

	/**
	 * Wraps the raw coordinates in Locations so the distance goes through the same Turf path as
	 * distanceMeters.
	 */
	public static double distanceInMeters(final double latitude1,
                                          final double longitude1,
                                          final double latitude2,
                                          final double longitude2) {
		Location l1 = new Location();
		l1.setLatitude(latitude1);
		l1.setLongitude(longitude1);

		Location l2 = new Location();
		l2.setLatitude(latitude2);
		l2.setLongitude(longitude2);


		return SphericalUtils.distanceMeters(l1, l2);
	}

	/**
	 * Returns the distance between two locations on Earth in meters.
	 */
	public static double distanceMeters(Location one, Location two){

		// Turf gives the great-circle distance. The unit string makes the result come back in
		// meters.
		double distance = TurfMeasurement.distance(pointMapboxFromLocation(one),
			pointMapboxFromLocation(two), "meters");
		return distance;
	}


	/** Returns a new Mapbox (GeoJSON) Point, from one Location,
	 * @return Mapbox point (in GeoJSON)
	 */
	public static Point pointMapboxFromLocation(Location l) {
		double latitude = l.getLatitude();
		double longitude = l.getLongitude();
		// GeoJSON order is longitude first, so the arguments are swapped compared to the Location
		// getters.
		return Point.fromLngLat(longitude, latitude);
	}


	/** Returns an arc polygon around a center, with a bearing, a range in degrees and a radius in meters;
	 * the center closes the polygon.
	 */
	public static ArrayList<Location> getArcPolygon(Location center, double bearing, double bearingRangeInDegrees, int radiusInMeters) {
		// Half the range goes to each side of the bearing. For example, bearing 90 with range 60
		// gives 60 to 120.
		double range = bearingRangeInDegrees / 2;
		double bearingLeft = bearing - range;
		double bearingRight = bearing + range;

		ArrayList<Location> points = new ArrayList<Location>();
		double bearingLeft2 = bearingRight;
		// Right minus left equals the full range, so this only triggers for a negative range.
		// Range -60 at bearing 90 gives 120 to 420, which sweeps the other 300 degrees.
		if(bearingLeft > bearingLeft2) {
			bearingLeft2 += 360;
		}
		double dif = bearingLeft2 - bearingLeft;
		// Steps run from 0 to 20 inclusive, so the arc has 21 points and the list has 22 with the
		// center. A range of 60 gives 3 degrees per step.
		int steps = 20;
		double step = dif/steps;
		for (int i = 0; i <= steps; i++) {
			double next = bearingLeft + step * i;
			Location circle = getPointInDirection(center, next, radiusInMeters);
			points.add(circle);
		}
		// The center is appended last so the arc edges join back to it.
		points.add(center);
		return points;
	}




	/**
	 * Destination point on a sphere of radius R. The bearing is in degrees clockwise from north
	 * and d is in meters. The resulting longitude is not wrapped into -180..180.
	 */
	public static Location getPointInDirection(Location center, double brng, double d) {
		double R = radiusEarthMeters; // Radius of the Earth
		double brngRad = toRad(brng); // Bearing converted to radians.
		double latRad = toRad(center.getLatitude());
		double lonRad = toRad(center.getLongitude());

// Calculate the new latitude
		double lat2 = Math.asin(Math.sin(latRad)*Math.cos(d/R) +
			Math.cos(latRad)*Math.sin(d/R)*Math.cos(brngRad));
		double lon2 = lonRad + Math.atan2(Math.sin(brngRad)*Math.sin(d/R)*Math.cos(latRad),
			Math.cos(d/R)-Math.sin(latRad)*Math.sin(lat2));
		Location location = new Location(toDeg(lat2), toDeg(lon2));
		return location;
	}



	public static double toDeg(double rad) {
		return rad * 180 / Math.PI;
	}

	public static double toRad(double deg) {
		return deg * Math.PI / 180;
	}



	/**
	 * Calculate a bounding rectangle
	 * params
	 * lat : lng are the center point, distance in the same unit of measurement as earths radius
	 * returns the four corners of a bounding rectangle for non cross meridian/pole regions.
	 */
	public static ArrayList<Location> getBoundingRectangleDrupalEarthAlgo(double lat, double lng, int distanceKms) {
	   // earths radius is setup for kilometers
		ArrayList<Location> result = new ArrayList<>();

		double lng_rad = Math.toRadians(lng);
		double lat_rad = Math.toRadians(lat);
		double earth_radius = earth_radius(lat);
		List<Double> lat_range = earth_latitude_range(lat_rad, earth_radius, distanceKms);
		List<Double> longitude_range = earth_longitude_range(lat_rad, lng_rad, earth_radius, distanceKms);

		// Corners go SW, NW, NE, SE. After wrapping, the minimum longitude can be larger than the
		// maximum when the box crosses the antimeridian.
		result.add(new Location(Math.toDegrees(lat_range.get(0)), Math.toDegrees(longitude_range.get(0))));
		result.add(new Location(Math.toDegrees(lat_range.get(1)), Math.toDegrees(longitude_range.get(0))));
		result.add(new Location(Math.toDegrees(lat_range.get(1)), Math.toDegrees(longitude_range.get(1))));
		result.add(new Location(Math.toDegrees(lat_range.get(0)), Math.toDegrees(longitude_range.get(1))));
		return result;
	}


	/**
	 * Expects latitude in degrees and returns the WGS84 ellipse radius in kilometers. It gives
	 * 6378.137 at 0 and 6356.752 at 90.
	 */
	public static Double earth_radius(double lat) {
		double earth_a = 6378137;
		double earth_b = 6356752.314245179498;
		lat = Math.toRadians(lat);
		double an = Math.cos(lat) / earth_a;
		double bn = Math.sin(lat) / earth_b;

		return 1 / Math.sqrt((an*an)+(bn*bn)) / 1000;
	}


	/**
	 * Radius, dist and the result share one unit. The returned pair is min and max longitude in
	 * radians.
	 */
	public static List<Double> earth_longitude_range(double lat_radS, double lng_radS, double earth_radius, int dist){
		double lon;
		double min_lng;
		double max_lng;
		Double delta_lng;
		// This is the radius of the latitude circle, so dist/lon is the angle east or west. At the
		// equator, 100 km / 6378 km is about 0.0157 rad, roughly 0.9 degrees.
		lon = earth_radius * Math.cos(lat_radS);
		if (lon > 0) {
			// divide the actual distance by the horizontal distance in order to find theta
			delta_lng = Math.min(Math.abs(dist / lon), Math.PI);

		} else {
			// Near a pole the whole circle of longitudes is covered. The cap at PI above does the
			// same for huge distances.
			delta_lng = Math.PI;
		}
		min_lng = lng_radS - delta_lng;
		max_lng = lng_radS + delta_lng;

		// Wraps both ends back into -PI..PI.
		if (min_lng < -Math.PI) {
			min_lng += Math.PI * 2.0;  // 2*pi
		}
		if (max_lng > Math.PI) {
			max_lng -= Math.PI * 2.0;  // 2*pi
		}

		List<Double> result = new ArrayList<>();
		result.add(min_lng);
		result.add(max_lng);
		return result;
	}

	public static List<Double> earth_latitude_range(double lat_radS, double earthRadius, double dist){
		double min_lat;
		double max_lat;
		double tmpMax = 0.0;
		// This is the north-south angle in radians. Distance and radius must use the same unit.
		double latDeltaRad = dist / earthRadius;
		min_lat = lat_radS - latDeltaRad;
		max_lat = lat_radS + latDeltaRad;

		// The overshoot past the south pole is mirrored back north and may widen the maximum. The
		// minimum is then pinned to the pole.
		if (min_lat < -Math.PI / 2.0) {
			tmpMax = -Math.PI / 2.0 - (min_lat - -Math.PI / 2.0);
			if (tmpMax > max_lat) {
				max_lat = tmpMax;
			}
			min_lat = -Math.PI / 2.0;
		}
		// The same mirroring applies past the north pole, and it may lower the minimum.
		if (max_lat > Math.PI / 2.0) {
			tmpMax = Math.PI / 2.0 - (max_lat - Math.PI / 2);
			if (tmpMax < min_lat) {
				min_lat = tmpMax;
			}
			max_lat = Math.PI / 2.0;
		}
		List<Double> result = new ArrayList<>();
		result.add(min_lat);
		result.add(max_lat);
		return result;
	}




}
