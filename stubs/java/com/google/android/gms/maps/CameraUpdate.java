package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps (stubs/): a camera move, by target and zoom or by bounds to fit.
 */
public final class CameraUpdate {
	final LatLng target;
	final Float zoom;
	final LatLngBounds bounds;

	CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}
}
