/*
 * Builds each answer by string concatenation and calls WebServices.data for postal-codes.txt on
 * each lookup.
 */
package com.fenmenia.stubs;

import java.util.Locale;

/**
 * Stand-in (stubs/) for Google's Directions (XML) and Geocoding (JSON) web APIs: a route is the
 * straight line between its two points, driven at 40 km/h; postal codes come from
 * stubs/postal-codes.txt (postal code;lat;lng;address).
 */
final class Maps {

	static String directions(String origin, String destination) throws Exception {
		double[] a = point(origin), b = point(destination);
		// Only "lat,lng" text is read; anything else gets INVALID_REQUEST, where Google would
		// geocode a place name or address.
		if (a == null || b == null) {
			return "<DirectionsResponse><status>INVALID_REQUEST</status></DirectionsResponse>";
		}
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		long meters = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
		long seconds = Math.round(meters / (40 / 3.6));
		String distance = "<distance><value>" + meters + "</value><text>"
				+ String.format(Locale.ROOT, "%.1f km", meters / 1000.0) + "</text></distance>";
		String duration = "<duration><value>" + seconds + "</value><text>" + Math.max(1, Math.round(seconds / 60.0))
				+ " mins</text></duration>";
		String start = location("start_location", a), end = location("end_location", b);
		// The route has one leg of one step, whose duration, distance and ends are repeated at leg
		// level.
		return "<DirectionsResponse><status>OK</status><route><leg><step><travel_mode>DRIVING</travel_mode>" + start + end
				+ "<polyline><points>" + encode(a, b) + "</points></polyline>" + duration + distance + "</step>"
				+ duration + distance + start + end + "<start_address>" + address(a) + "</start_address><end_address>"
				+ address(b) + "</end_address></leg></route></DirectionsResponse>";
	}

	static String geocode(String components) throws Exception {
		String code = components.replace("postal_code:", "").replaceAll("\\D", "");
		for (String[] row : WebServices.data("postal-codes.txt")) {
			if (row[0].equals(code)) {
				return "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + row[3] + "\",\"geometry\":{\"location\":{\"lat\":"
						+ row[1] + ",\"lng\":" + row[2] + "}}}]}";
			}
		}
		return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
	}

	private static double[] point(String text) {
		try {
			String[] parts = text.split(",");
			return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String location(String tag, double[] p) {
		return "<" + tag + "><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + tag + ">";
	}

	/** The address of a known postal code at that point, else the point itself. */
	private static String address(double[] p) throws Exception {
		for (String[] row : WebServices.data("postal-codes.txt")) {
			if (Math.abs(Double.parseDouble(row[1]) - p[0]) < 1e-4 && Math.abs(Double.parseDouble(row[2]) - p[1]) < 1e-4) {
				return row[3];
			}
		}
		return p[0] + "," + p[1];
	}

	/** Encoded polyline of the two points: each value a delta in 1e-5 degrees, in 5-bit groups. */
	private static String encode(double[] a, double[] b) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : new double[][] {a, b}) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			for (long delta : new long[] {lat - lastLat, lng - lastLng}) {
				long v = delta < 0 ? ~(delta << 1) : delta << 1;
				while (v >= 0x20) {
					out.append((char) ((0x20 | (v & 0x1f)) + 63));
					v >>= 5;
				}
				out.append((char) (v + 63));
			}
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}
}
