package com.fenmenia.forcavenda;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.google.android.gms.maps.model.LatLng;

/**
 * Route between two points from Google's Directions web API (XML answer), read for MapaCliente.
 */
public class GMapV2Direction {

	/**
	 * Asks for the route between two "lat,lng" strings. Returns the XML answer, or null when it
	 * cannot be had.
	 */
	public Document getDocument(String start, String end, String mode) {
		String url = "https://maps.googleapis.com/maps/api/directions/xml?origin=" + start
				+ "&destination=" + end + "&sensor=false&units=metric&mode=" + mode;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean statusDirection(Document doc) {
		return doc != null && "OK".equals(getText(doc, "status", false));
	}

	public String getStartAddress(Document doc) {
		return getText(doc, "start_address", false);
	}

	public String getEndAddress(Document doc) {
		return getText(doc, "end_address", false);
	}

	/** The whole route's distance: the leg's, which follows its steps. */
	public String getDistanceFull(Document doc) {
		return getText(doc, "distance", true);
	}

	public String getDurationFull(Document doc) {
		return getText(doc, "duration", true);
	}

	/** The route's points: each step's start, its decoded polyline and its end. */
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			points.add(getLatLng(step, "start_location"));
			Element polyline = (Element) step.getElementsByTagName("polyline").item(0);
			points.addAll(decodePoly(polyline.getElementsByTagName("points").item(0).getTextContent()));
			points.add(getLatLng(step, "end_location"));
		}
		return points;
	}

	private LatLng getLatLng(Element parent, String tag) {
		Element location = (Element) parent.getElementsByTagName(tag).item(0);
		return new LatLng(Double.parseDouble(location.getElementsByTagName("lat").item(0).getTextContent()),
				Double.parseDouble(location.getElementsByTagName("lng").item(0).getTextContent()));
	}

	/** Text of the first (or last) element of that name; for distance and duration, their text. */
	private String getText(Document doc, String tag, boolean last) {
		NodeList nodes = doc.getElementsByTagName(tag);
		if (nodes.getLength() == 0) return "";
		Element node = (Element) nodes.item(last ? nodes.getLength() - 1 : 0);
		NodeList text = node.getElementsByTagName("text");
		return (text.getLength() > 0 ? text.item(0) : node).getTextContent();
	}

	/** Decodes an encoded polyline: per point, latitude then longitude deltas in 1e-5 degrees. */
	private ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int b, shift = 0, result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
