/*
 * Keeps camera, markers and polylines for tests to read back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps (stubs/). A map is a renderer: this one draws nothing and keeps what it
 * is given (camera, markers, polylines) so that what the screen would show can be read back.
 */
public final class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
	private boolean myLocationEnabled;
	private OnCameraChangeListener cameraListener;
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void moveCamera(CameraUpdate update) {
		LatLng target = update.target;
		float zoom = update.zoom != null ? update.zoom : camera.zoom;
		// Bounds only recentre here and keep the old zoom; Google Maps also zooms to fit them.
		if (update.bounds != null) {
			target = update.bounds.getCenter();
		}
		camera = new CameraPosition(target != null ? target : camera.target, zoom);
		if (cameraListener != null) {
			cameraListener.onCameraChange(camera);
		}
	}

	/**
	 * Moves at once, with no animation.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public MarkerOptions addMarker(MarkerOptions options) {
		markers.add(options);
		return options;
	}

	public PolylineOptions addPolyline(PolylineOptions options) {
		polylines.add(options);
		return options;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}
}
