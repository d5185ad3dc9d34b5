package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2 (stubs/): an element's text.
 */
public class SoapPrimitive {
	final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
