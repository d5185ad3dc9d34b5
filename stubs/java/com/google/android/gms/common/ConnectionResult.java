package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (stubs/): the result codes that the app compares against.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
}
